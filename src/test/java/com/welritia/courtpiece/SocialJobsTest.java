/*
 * Exercises the lobby's social screens against the test server: buddies lists and their row
 * buttons, another player's profile, private chat, Facebook invites, and the share chooser. Tests
 * set up server state directly by adding users and replaying events with server.handleAs as if
 * those users had sent them. They then drive the app by tapping and check both the events it sent
 * and the server's User sets. Screens that take one tap a second go through tapSlowly and
 * tapInRow, which share the lastTap reading of the app's clock. row and seat find a player's view
 * by its shown name, and closeScreens finishes leftover screens and drops the static socket after
 * each test.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.events.ConnectionManager;

import gameserver.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Buddies, other players' profiles, private chat, Facebook invites and sharing, from the lobby. */
public class SocialJobsTest extends AppTestBase {

    @Test
    public void buddiesListsAndActions() throws Exception {
        User me = lobbyUser();
        User rani = server.addUser("Rani"), omar = server.addUser("Omar"), zara = server.addUser("Zara");
        befriend(me, rani);
        befriend(me, omar);
        openBuddies();
        // Neither buddy is online, so the first list, the online one, shows its empty message.
        assertTrue(app.screenText().contains("You don't have any friends online"));
        // Switches to the full buddies list, where offline buddies appear.
        tapSlowly("buddies");
        assertTrue(app.runUntil(() -> row("Rani") != null && row("Omar") != null, WAIT));

        tapInRow("Omar", R.id.delete);
        // Here the dialog's button2 confirms the removal, while the block below is confirmed with
        // button1.
        tapWhenShown("button2");
        assertEquals(omar.id, serverGot("RB").optString("bdid"));
        assertTrue(app.runUntil(() -> row("Omar") == null, WAIT));
        assertFalse(me.buddies.contains(omar.id));

        tapInRow("Rani", R.id.buddies_button);
        tapWhenShown("button1");
        assertEquals(rani.id, serverGot("BU").optString("bdid"));
        // The server's blocked set is read straight after the BU event, so the block must already
        // be recorded when the event is seen.
        assertTrue(me.blocked.contains(rani.id));

        tapSlowly("blocked");
        assertTrue(app.runUntil(() -> row("Rani") != null, WAIT));
        tapInRow("Rani", R.id.invite);
        assertEquals(rani.id, serverGot("UBU").optString("bdid"));
        assertTrue(app.runUntil(() -> row("Rani") == null, WAIT));
        assertFalse(me.blocked.contains(rani.id));

        tapSlowly("search_check");
        ((EditText) app.find("search")).setText(zara.uin);
        tapSlowly("btn_search");
        assertTrue(app.runUntil(() -> row("Zara") != null, WAIT));
        // A stranger found by search offers the add label, and tapping it sends the ABR request
        // and adds Zara to the sent requests.
        assertEquals("Add As Friend", ((TextView) row("Zara").findViewById(R.id.txtadd_friend)).getText().toString());
        tapInRow("Zara", R.id.txtadd_friend);
        assertEquals(zara.id, serverGot("ABR").optString("bdid"));
        assertTrue(me.requestsSent.contains(zara.id));
        assertTrue(app.screenText().contains("Your buddies request sent"));
    }

    /** Deleting a buddy the name filter found removes that buddy, not the one at its place in the whole list. */
    @Test
    public void deletingAFilteredBuddyRemovesThatBuddy() throws Exception {
        User me = lobbyUser();
        User zara = server.addUser("Zara");
        befriend(me, server.addUser("Rani"));
        befriend(me, server.addUser("Omar"));
        befriend(me, zara);
        openBuddies();
        tapSlowly("buddies");
        assertTrue(app.runUntil(() -> row("Rani") != null && row("Omar") != null && row("Zara") != null, WAIT));
        ((EditText) app.find("search")).setText("Zara");
        // The name filter must hide Rani and keep Zara, so Zara's row now sits at a different
        // position from its place in the full list.
        assertTrue(app.runUntil(() -> row("Rani") == null && row("Zara") != null, WAIT));
        tapInRow("Zara", R.id.delete);
        tapWhenShown("button2");
        // The RB event must name Zara, showing that the removal follows the filtered row and not
        // the index in the whole list.
        assertEquals(zara.id, serverGot("RB").optString("bdid"));
    }

    @Test
    public void joinABuddysTable() throws Exception {
        User me = lobbyUser();
        User rani = server.addUser("Rani");
        befriend(me, rani);
        // Rani opens a table server-side first, so rani.table is set and the row's join button has
        // a table to send.
        server.handleAs(rani, "PRTB", obj("id", rani.id, "bv", 100, "mode", "S", "pwf", 1, "mode_status", "public"));
        openBuddies();
        tapSlowly("buddies");
        assertTrue(app.runUntil(() -> row("Rani") != null, WAIT));
        tapInRow("Rani", R.id.join_table);
        // The join sends the id of Rani's table, and the table screen then names it as Rani's.
        assertEquals(rani.table.id, serverGot("JTB").optString("t_id"));
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        assertTrue(((TextView) table.findViewById(R.id.tv_table_info)).getText().toString().contains("Rani's table"));
        assertEquals(rani.table, me.table);
    }

    @Test
    public void privateChatWithABuddy() throws Exception {
        User me = lobbyUser();
        User rani = server.addUser("Rani");
        befriend(me, rani);
        // Rani's message is sent before the chat opens, so it must arrive as history through the
        // GCTH request that names Rani as fu.
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Hello from Rani"));
        openBuddies();
        tapSlowly("buddies");
        assertTrue(app.runUntil(() -> row("Rani") != null, WAIT));
        tapInRow("Rani", R.id.send_msg);
        assertEquals(rani.id, serverGot("GCTH").optString("fu"));
        assertTrue(app.runUntil(() -> app.find("etChatMessage") != null && app.screenText().contains("Hello from Rani"), WAIT));

        sendChat("See you at the table");
        JSONObject sent = serverGot("PRC");
        assertEquals(rani.id, sent.optString("tu"));
        assertEquals("See you at the table", sent.optString("m"));
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Deal a game?"));
        // A message from Rani while the chat is open must show without reopening it.
        assertTrue(app.runUntil(() -> app.screenText().contains("Deal a game?"), WAIT));
    }

    @Test
    public void anotherPlayersProfileAddMessageBlock() throws Exception {
        User me = lobbyUser();
        User rani = server.addUser("Rani");
        server.handleAs(rani, "PRTB", obj("id", rani.id, "bv", 100, "mode", "S", "pwf", 1, "mode_status", "public"));
        // The join is replayed server-side, so the app moves to the table without any taps from
        // the test.
        server.handleAs(me, "JTB", obj("t_id", rani.table.id, "from_tbl_link", false));
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertTrue(app.runUntil(() -> seat("Rani") != null, WAIT));
        seat("Rani").performClick();
        // A seat tap opens a dialog whose button2 leads to the player's profile, which fetches it
        // with UPIT.
        tapWhenShown("button2");
        ProfileActivity profile = app.runUntilShown(ProfileActivity.class, WAIT);
        assertEquals(rani.id, serverGot("UPIT").optString("uid"));
        assertTrue(app.runUntil(() -> app.screenText().contains(rani.uin), WAIT));
        assertEquals("Rani", ((TextView) profile.findViewById(R.id.profile_title)).getText().toString());
        assertEquals("Add as a Friend", ((TextView) profile.findViewById(R.id.add_friend)).getText().toString());

        tapSlowly("add_friend");
        assertEquals(rani.id, serverGot("ABR").optString("bdid"));
        assertTrue(me.requestsSent.contains(rani.id));

        tapSlowly("send_message");
        assertEquals(rani.id, serverGot("GCTH").optString("fu"));
        assertTrue(app.runUntil(() -> app.find("etChatMessage") != null, WAIT));
        sendChat("Good game");
        assertEquals("Good game", serverGot("PRC").optString("m"));
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Thanks!"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Thanks!"), WAIT));
        // Closes the chat to return to the profile, whose block button is used next.
        app.find("close").performClick();

        tapSlowly("block_user");
        tapWhenShown("button1");
        assertEquals(rani.id, serverGot("BU").optString("bdid"));
        assertTrue(me.blocked.contains(rani.id));
        assertEquals("Unblock", ((TextView) profile.findViewById(R.id.block_user)).getText().toString());
    }

    @Test
    public void inviteFacebookFriendsForAReward() throws Exception {
        User me = lobbyUser();
        app.tap("btnInviteFacebook");
        app.runUntilShown(InviteFacebookFriends.class, WAIT);
        app.tap("facebook_btn");
        // The invite screen's Facebook button signs the user in first and returns to the lobby,
        // where the Facebook bonus popup follows.
        assertTrue(app.runUntil(() -> "FB".equals(me.loginType) && app.top() instanceof DashBoard, WAIT));
        assertTrue(app.runUntil(() -> app.screenText().contains("Facebook bonus"), WAIT));
        // The balance is read before watch_now, so the later check covers only the invite reward.
        long chips = me.chips;
        app.tap("watch_now");
        app.runUntilShown(DashBoard.class, WAIT);
        app.tap("btnInviteFacebook");
        app.runUntilShown(InviteFacebookFriends.class, WAIT);
        assertTrue(app.runUntil(() -> app.screenText().contains("Friend 3"), WAIT));
        app.tap("invite_all");
        assertEquals(3, serverGot("IFB").optJSONArray("fbid").length());
        assertEquals(3, serverGot("QUI").optInt("i_count"));
        // The three invited friends must produce a reward of 600 chips, checked both in the
        // message and on the server balance.
        assertTrue(app.runUntil(() -> app.screenText().contains("You got 600 chips for inviting friends."), WAIT));
        assertEquals(chips + 600, me.chips);
        app.top().finish();
        app.runUntilShown(DashBoard.class, WAIT);
        app.tap("btnInviteFriends");
        app.runUntilShown(InviteFriends.class, WAIT);
        assertTrue(app.runUntil(() -> app.screenText().contains("Friend 3"), WAIT));
        tapSlowly("invite");
        // The plain invite screen lists the same three friends and reports that they were invited.
        assertTrue(app.runUntil(() -> app.screenText().contains("friends are invited!"), WAIT));
    }

    @Test
    public void shareTheAppLink() throws Exception {
        User me = lobbyUser();
        app.tap("btnFreeChips");
        app.runUntilShown(Activity_Free_Chips.class, WAIT);
        app.tap("clShareOther");
        // Both share entries must send the same link: the server url, "/r/", then the user's
        // referral code.
        assertTrue(sharedText().endsWith(server.url() + "/r/" + me.referralCode));
        app.top().finish();
        app.runUntilShown(DashBoard.class, WAIT);
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("share_text");
        assertTrue(sharedText().endsWith(server.url() + "/r/" + me.referralCode));
    }

    @Test
    public void shareOnFacebookFromTheLobbyEarnsTheShareReward() throws Exception {
        User me = lobbyUser();
        long chips = me.chips;
        app.tap("btnShare");
        // The first tap opens the share popup; the second btnShare belongs to that popup and is
        // what sends FSR.
        assertTrue(app.runUntil(() -> app.find("btnClose") != null, WAIT));
        app.tap("btnShare");
        assertEquals("share", serverGot("FSR").optString("sub_type"));
        // Waits until both the server balance and the chip text on the screen in front show the
        // 1000 reward.
        assertTrue(app.runUntil(() -> me.chips == chips + 1000
                && ((TextView) app.top().findViewById(R.id.tvChips)).getText().toString().equals(PreferenceManager.formatCompact(chips + 1000)), WAIT));
    }

    @Test
    public void shareALevelUpOnFacebook() throws Exception {
        User me = lobbyUser();
        // Locks the server while the level fields change, so the edit does not interleave with
        // server code that synchronizes on it.
        synchronized (server) {
            me.level = 2;
            me.levelPoints = 120;
        }
        // Replaying LU makes the server send the level change that opens LevelUp.
        server.handleAs(me, "LU", obj("level", 1));
        LevelUp levelUp = app.runUntilShown(LevelUp.class, WAIT);
        app.tap("button");
        assertTrue(app.runUntil(() -> app.top() instanceof DashBoard, WAIT));
        // The LevelUp button must finish that screen and return to the lobby.
        assertTrue(levelUp.isFinishing());
    }

    @Test
    public void searchForAnUnknownNumberShowsTheServersMessage() throws Exception {
        lobbyUser();
        openBuddies();
        tapSlowly("search_check");
        ((EditText) app.find("search")).setText("999999");
        tapSlowly("btn_search");
        assertEquals("999999", serverGot("IU").optString("uin"));
        // An unknown number shows the server's message and keeps the buddies screen in front.
        assertTrue(app.runUntil(() -> app.screenText().contains("No player has the number 999999."), WAIT));
        assertTrue(app.top() instanceof BuddiesScreen);
    }

    @Test
    public void aBuddyAtNoTableCannotBeJoined() throws Exception {
        User me = lobbyUser();
        befriend(me, server.addUser("Rani"));
        openBuddies();
        tapSlowly("buddies");
        assertTrue(app.runUntil(() -> row("Rani") != null, WAIT));
        tapInRow("Rani", R.id.join_table);
        assertTrue(app.runUntil(() -> app.screenText().contains("Your friend is not on the playing table"), WAIT));
        // A buddy with no table must stop the join inside the app, so no JTB event reaches the
        // server at all.
        assertTrue(server.received("JTB").isEmpty());
    }

    @Test
    public void anOpenChatTakesOnlyItsPartnersMessages() throws Exception {
        User me = lobbyUser();
        User rani = server.addUser("Rani"), omar = server.addUser("Omar");
        befriend(me, rani);
        openBuddies();
        tapSlowly("buddies");
        assertTrue(app.runUntil(() -> row("Rani") != null, WAIT));
        tapInRow("Rani", R.id.send_msg);
        assertTrue(app.runUntil(() -> app.find("etChatMessage") != null, WAIT));
        server.handleAs(omar, "PRC", obj("tu", me.id, "m", "Omar here"));
        // Omar's message is replayed first, so waiting for Rani's text gives Omar's message the
        // same chance to show.
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Rani here"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Rani here"), WAIT));
        assertFalse(app.screenText().contains("Omar here"));
    }

    /**
     * Closes what is still open as its own close would (a table left open keeps its static handler),
     * and hangs up the connection as the user's sign-out would: a socket left to retry a stopped
     * server would later disconnect the next test's socket (ConnectionManager keeps one static socket).
     */
    @After
    public void closeScreens() throws Exception {
        // Stops after 20 screens even if more keep appearing, so teardown stays bounded.
        for (int i = 0; i < 20 && app.top() != null; i++) {
            app.top().finish();
            // The condition never holds, so the app runs for the whole 50 wait and each finish
            // takes effect before top() is checked again.
            app.runUntil(() -> false, 50);
        }
        // The flag is set before the disconnect so the drop is handled as manual.
        GameSettings.setManualDisconnect(true);
        ConnectionManager.disconnectSocket();
    }

    private User lobbyUser() throws Exception {
        loginToLobby();
        return server.users.get(PreferenceManager.getId());
    }

    private void befriend(User a, User b) {
        // b first sends the request event that Add As Friend sends, and then a sends AB naming b,
        // in that order.
        server.handleAs(b, "ABR", obj("uid", b.id, "bdid", a.id));
        server.handleAs(a, "AB", obj("uid", a.id, "bdid", b.id));
    }

    private void sendChat(String text) {
        ((EditText) app.find("etChatMessage")).setText(text);
        app.tap("btnSend");
    }

    /** The text of the share chooser the screen in front just asked for. */
    private String sharedText() {
        // Peeks at the started activity without consuming it, and asserts that it is a chooser
        // wrapping ACTION_SEND.
        Intent chooser = shadowOf(app.top()).peekNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            // Reads the arguments as alternating key and value; an odd count or a key that is not
            // a String ends in the IllegalStateException below.
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            // Rewraps the checked JSONException so obj can be used inside expressions without a
            // throws clause.
            throw new IllegalStateException(e);
        }
        return o;
    }

    /**
     * Starts at -1000, so the first slow tap only waits until the app's clock has passed zero, not
     * for a full second.
     */
    private long lastTap = -1000;

    /** Opens the buddies from the lobby; returns once its first list (the online buddies) has arrived. */
    private void openBuddies() throws Exception {
        app.tap("btnBuddies");
        app.runUntilShown(BuddiesScreen.class, WAIT);
        // The screen text is the failure message, so a timeout shows what was on screen instead.
        assertTrue(app.screenText(), app.runUntil(() -> app.screenText().contains("You don't have any friends"), WAIT));
    }

    /** Taps a view of a screen that takes one tap a second (by the app's clock). */
    private void tapSlowly(String idName) throws Exception {
        // Waits until more than 1000 of the app's clock has passed since the previous slow tap,
        // for example until 2001 after a tap at 1000.
        app.runUntil(() -> SystemClock.elapsedRealtime() - lastTap > 1000, WAIT);
        app.tap(idName);
        // Records the time after the tap, so the next wait counts from when this tap landed.
        lastTap = SystemClock.elapsedRealtime();
    }

    /** Taps a button in a player's list row (the list takes one tap a second too). */
    private void tapInRow(String name, int id) throws Exception {
        app.runUntil(() -> SystemClock.elapsedRealtime() - lastTap > 1000, WAIT);
        row(name).findViewById(id).performClick();
        // Shares lastTap with tapSlowly, so list taps and screen taps space out against the same
        // clock.
        lastTap = SystemClock.elapsedRealtime();
    }

    private void tapWhenShown(String idName) throws Exception {
        // Waits for the dialog button to exist before tapping, because dialogs appear after the
        // tap that opens them.
        app.runUntil(() -> app.find(idName) != null, WAIT);
        app.tap(idName);
    }

    /** The shown buddies-list row that names the player. */
    private View row(String name) {
        View list = app.find("buddies_list_recycle");
        // Also gives null when the list is not on screen, since instanceof is false for null.
        if (!(list instanceof RecyclerView)) return null;
        ViewGroup rows = (ViewGroup) list;
        // Only looks through the RecyclerView's current children, so a player whose row is not
        // laid out is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView n = rows.getChildAt(i).findViewById(R.id.name);
            if (n != null && n.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /** The table seat that shows the player. */
    private View seat(String name) {
        // Looks through the four seat views in turn, skipping any that are missing or have no
        // seat_name text.
        for (String id : new String[]{"seat_0", "seat_1", "seat_2", "seat_3"}) {
            View s = app.find(id);
            TextView n = s == null ? null : s.findViewById(R.id.seat_name);
            if (n != null && n.getText().toString().equals(name)) return s;
        }
        return null;
    }
}
