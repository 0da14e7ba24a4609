/*
 * Seats the player at a public table on the test server and drives the screens opened from it:
 * round result, table info, chat, gifts, chip transfers, buddy invites and the tutorial started
 * from settings. sitAtTable sets the server's timing before login. fullTable and
 * secondPlayerAtMyTable wait until other players are both on the server's table and drawn at their
 * seats, and seatView maps a server seat number to the view showing it. Assertions pair what the
 * server received with its users' state and the table's views. After each test the app's socket is
 * closed and TableGift's cached list dropped, since both outlive the activity.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.events.ConnectionManager;

import gameserver.Table;
import gameserver.User;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The screens a seated player opens from the table: result, info, chat, gifts, chips, invites, the tutorial. */
public class TableScreensTest extends AppTestBase {

    /**
     * On a failing test, prints the server's received requests, the socket state, the UI handler,
     * the manual-disconnect flag and the top screen, tagged J12DIAG so the lines can be found in
     * the log.
     */
    @org.junit.Rule
    public org.junit.rules.TestWatcher j12diag = new org.junit.rules.TestWatcher() {
        @Override
        protected void failed(Throwable e, org.junit.runner.Description d) {
            System.out.println("J12DIAG " + d.getMethodName() + " got=" + server.received + " connected=" + (ConnectionManager.socket != null && ConnectionManager.socket.connected())
                    + " ui=" + GameSettings.getInstance().uiHandler + " manual=" + GameSettings.isManualDisconnect() + " top=" + app.top());
        }
    };

    /**
     * The gift list TableGift keeps for later openings goes, as with the process; and the app's socket is closed
     * before the server stops, or its reconnection attempts would later close the next test's socket.
     */
    @After
    public void forgetTheTable() throws Exception {
        GameSettings.getInstance().giftListJson = null;
        Socket socket = ConnectionManager.socket;
        // There is nothing to close if the app never connected or is already disconnected.
        if (socket == null || !socket.connected()) return;
        // The latch lets the test wait for the disconnect event rather than stop the server while
        // the socket is still open.
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        socket.on(Socket.EVENT_DISCONNECT, a -> closed.countDown());       // after ConnectionManager's own listener
        // Set before the disconnect, so the flag is already in place when ConnectionManager's
        // disconnect listener runs.
        GameSettings.setManualDisconnect(true);
        ConnectionManager.disconnectSocket();
        // The wait is capped at five seconds and its result ignored, so a socket that never
        // reports the close does not fail the test.
        closed.await(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** From the lobby to a public table (Play, the first stake's Select); the stand-in's game steps shortened. */
    private PlayingActivity sitAtTable() throws Exception {
        // 300 ms: the game starts soon after the player sits.
        return sitAtTable(300);
    }

    private PlayingActivity sitAtTable(long startDelayMs) throws Exception {
        // Set before login; botDelayMs and trickPauseMs at 50 ms speed up the computer players'
        // moves and the pause after each trick.
        server.startDelayMs = startDelayMs;
        server.botDelayMs = 50;
        server.trickPauseMs = 50;
        loginToLobby();
        app.tap("btnPlay");
        app.runUntilShown(PlayOnTable.class, WAIT);
        // The stake list fills after the screen shows, so select is tapped only once such a button
        // exists.
        app.runUntil(() -> app.find("select") != null, WAIT);
        app.tap("select");
        return app.runUntilShown(PlayingActivity.class, WAIT);
    }

    private User me() {
        return server.users.get(PreferenceManager.getId());
    }

    /** Waits until every seat of my table is taken and shown (the computer players sit when the game starts). */
    private Table fullTable() throws Exception {
        assertTrue(app.runUntil(() -> {
            // The server's table and the views must both show four players; a seat still labelled
            // Empty on screen fails the check.
            if (me().table == null) return false;
            for (int seat = 1; seat <= 4; seat++)
                if (me().table.seats[seat] == null || ((TextView) app.find(seatView(seat)).findViewById(R.id.seat_name)).getText().toString().equals("Empty"))
                    return false;
            return true;
        }, WAIT));
        return me().table;
    }

    /** The seat view (seat_0 is mine, then the order of play) of a seat number. */
    private String seatView(int seat) {
        // Adding 4 keeps the difference non-negative before the modulo: with my seat 3, seat 1
        // gives (1 - 3 + 4) % 4 = 2, so seat_2, and my own seat gives seat_0.
        return "seat_" + (seat - me().seat + 4) % 4;
    }

    private String seatInfo(PlayingActivity table, int seat) {
        // Finds the seat's view by its id name and reads its seat_info text, where chat messages
        // show.
        View v = table.findViewById(table.getResources().getIdentifier(seatView(seat), "id", table.getPackageName()));
        return ((TextView) v.findViewById(R.id.seat_info)).getText().toString();
    }

    /** Another player, signed in from a device of their own (a socket of theirs), so the server has them online. */
    private User onlinePlayer(Socket[] keep) throws Exception {
        User bob = server.addUser("Bob");
        bob.deviceId = "bob-device";
        IO.Options o = new IO.Options();
        // forceNew gives Bob a socket separate from the app's, and with reconnection off it stays
        // closed once disconnected.
        o.forceNew = true;
        o.reconnection = false;
        Socket s = IO.socket(server.url(), o);
        keep[0] = s;
        // On connect Bob signs in as a guest under his device id, with the same SP request the app
        // sends at login.
        s.on(Socket.EVENT_CONNECT, a -> s.emit("req", "{\"en\":\"SP\",\"data\":{\"ult\":\"guest\",\"dids\":\"bob-device\"}}"));
        s.connect();
        // Two SP requests means the app's own plus Bob's, so the server now has Bob online.
        assertTrue(app.runUntil(() -> server.received("SP").size() >= 2, WAIT));
        return bob;
    }

    /** Another player sits down at my table (before its game starts, while seats are free). */
    private User secondPlayerAtMyTable() throws Exception {
        User bob = server.addUser("Bob");
        // JTB with my table's id seats Bob; the caller's long start delay keeps the seats free.
        server.handleAs(bob, "JTB", new JSONObject().put("t_id", me().table.id));
        // Waits both for the server to seat Bob and for his name to show at the view mapped from
        // his seat.
        assertTrue(app.runUntil(() -> bob.table == me().table && ((TextView) app.find(seatView(bob.seat)).findViewById(R.id.seat_name)).getText().toString().equals("Bob"), WAIT));
        return bob;
    }

    @Test
    public void roundResultShowsTheScoreAndContinueResumesTheNextGame() throws Exception {
        // 60 ms turns let the round finish quickly, and a 5 second gap before the next game leaves
        // time to see the countdown and press continue.
        server.turnMs = 60;
        server.nextGameMs = 5000;
        sitAtTable();
        // Allows up to 30 seconds for a whole round to reach the result screen.
        GameStatus result = app.runUntilShown(GameStatus.class, 30000);
        String text = app.screenText();
        assertTrue(text, text.contains("Chips"));
        assertTrue(app.runUntil(() -> app.screenText().contains("New game start in"), WAIT));
        app.tap("continu");
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        assertTrue(((TextView) table.findViewById(R.id.tv_status)).getText().toString().startsWith("The game starts soon"));
    }

    @Test
    public void roundResultExitLeavesTheTableForTheLobby() throws Exception {
        server.turnMs = 60;
        server.nextGameMs = 5000;
        sitAtTable();
        app.runUntilShown(GameStatus.class, 30000);
        String tableId = me().table.id;
        app.tap("exit");
        app.runUntilShown(DashBoard.class, WAIT);
        // Leaving sends BL with the table's id, then LU.
        assertEquals(tableId, serverGot("BL").optString("t_id"));
        serverGot("LU");
        assertEquals(null, me().table);
    }

    @Test
    public void tableInfoShowsBootSpeedPlayersAndMode() throws Exception {
        sitAtTable();
        app.tap("btn_info");
        app.runUntilShown(HelpInfo.class, WAIT);
        String text = app.screenText();
        assertTrue(text.contains("Table Information"));
        // The first stake, 100, shows as the boot, along with Normal and Single Sir.
        assertTrue(text.contains("100"));
        assertTrue(text.contains("Normal"));
        assertTrue(text.contains("Single Sir"));
    }

    @Test
    public void chatMessageIsSentAndShowsAtTheTableForEveryoneSeated() throws Exception {
        // A one-minute start delay keeps the game from starting, so a seat stays free for Bob.
        PlayingActivity table = sitAtTable(60000);
        User bob = secondPlayerAtMyTable();
        app.tap("btn_chat");
        app.runUntilShown(ChatScreen.class, WAIT);
        app.runUntil(() -> app.find("button") != null, WAIT);
        // The preset message's own text is what gets sent, so the checks below compare against it.
        String said = ((TextView) app.find("button")).getText().toString();
        app.tap("button");
        assertEquals(said, serverGot("CM").optString("msg"));
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertTrue(app.runUntil(() -> seatInfo(table, me().seat).equals(said), WAIT));
        // Bob's public chat goes through the server to the player's table and shows at Bob's seat.
        server.handleAs(bob, "CM", new JSONObject().put("msg", "Well played!").put("type", "public"));
        assertTrue(app.runUntil(() -> seatInfo(table, bob.seat).equals("Well played!"), WAIT));
    }

    @Test
    public void giftToOnePlayerShowsAtTheirSeatAndCostsChips() throws Exception {
        PlayingActivity table = sitAtTable();
        Table t = fullTable();
        // The next seat in play order: seat % 4 + 1 turns 4 into 1 and any other seat into the
        // number after it.
        int other = me().seat % 4 + 1;
        long chips = me().chips;
        app.tap(seatView(other));
        // Tapping a seat opens a menu for that player; button1 there leads to the gift screen.
        app.runUntil(() -> app.find("button1") != null, WAIT);
        app.tap("button1");
        app.runUntilShown(TableGift.class, WAIT);
        // The gift screen asks the server for its list with GAGIF.
        serverGot("GAGIF");
        // The price label fills in once the list arrives, so it is polled until it is all digits.
        app.runUntil(() -> ((TextView) app.find("send_gift")).getText().toString().matches("\\d+"), WAIT);
        long price = Long.parseLong(((TextView) app.find("send_gift")).getText().toString());
        app.tap("send_gift");
        // SG carries the chosen player's id as rid.
        assertEquals(t.seats[other].id, serverGot("SG").optString("rid"));
        app.runUntilShown(PlayingActivity.class, WAIT);
        View gift = table.findViewById(table.getResources().getIdentifier(seatView(other), "id", table.getPackageName())).findViewById(R.id.seat_gift);
        assertTrue(app.runUntil(() -> gift.getVisibility() == View.VISIBLE, WAIT));
        // One gift is charged once, for its single receiver.
        assertEquals(chips - price, me().chips);
    }

    /** From the table: the other player's seat, Send Chips; the limits (SCI) show. */
    private void openSendChips(User bob) throws Exception {
        app.tap(seatView(bob.seat));
        app.runUntil(() -> app.find("button3") != null, WAIT);
        app.tap("button3");
        app.runUntilShown(SendChips.class, WAIT);
        assertTrue(app.runUntil(() -> ((TextView) app.find("textView4")).getText().toString().equals("(Min 100 - Max 5,000)"), WAIT));
    }

    @Test
    public void giftToAllShowsAtEveryOtherSeatAndCostsThePriceForEach() throws Exception {
        PlayingActivity table = sitAtTable();
        Table t = fullTable();
        long chips = me().chips;
        app.tap(seatView(me().seat % 4 + 1));
        app.runUntil(() -> app.find("button1") != null, WAIT);
        app.tap("button1");
        app.runUntilShown(TableGift.class, WAIT);
        app.runUntil(() -> ((TextView) app.find("send_gift")).getText().toString().matches("\\d+"), WAIT);
        long price = Long.parseLong(((TextView) app.find("send_gift")).getText().toString());
        // send_all shows three times one gift's price, one for each other player: a price of 20
        // would show 60.
        assertEquals("For All: the three other players", String.valueOf(3 * price), ((TextView) app.find("send_all")).getText().toString());
        app.tap("send_all");
        assertEquals("public", serverGot("SG").optString("type"));
        app.runUntilShown(PlayingActivity.class, WAIT);
        // Every seat but mine must show the gift.
        for (int seat = 1; seat <= 4; seat++) {
            if (seat == me().seat) continue;
            View gift = table.findViewById(table.getResources().getIdentifier(seatView(seat), "id", table.getPackageName())).findViewById(R.id.seat_gift);
            assertTrue(app.runUntil(() -> gift.getVisibility() == View.VISIBLE, WAIT));
        }
        assertEquals(chips - 3 * price, me().chips);
    }

    @Test
    public void sendChipsShowsTheLimitsAndTransfers() throws Exception {
        // Bob must sit before the game starts, so the start is held back a minute.
        sitAtTable(60000);
        User bob = secondPlayerAtMyTable();
        long bobChips = bob.chips;
        openSendChips(bob);
        ((EditText) app.find("input_sendchips")).setText("500");
        // Tapping no_thanks_btn sends the amount, and the server moves 500 chips to Bob.
        app.tap("no_thanks_btn");
        assertTrue(app.runUntil(() -> app.screenText().contains("500 chips successfully transfered"), WAIT));
        assertEquals(bobChips + 500, bob.chips);
        // button1 closes the success message and returns to the table.
        app.tap("button1");
        app.runUntilShown(PlayingActivity.class, WAIT);
    }

    @Test
    public void sendChipsRefusesAmountsOutsideTheLimits() throws Exception {
        sitAtTable(60000);
        User bob = secondPlayerAtMyTable();
        long bobChips = bob.chips;
        openSendChips(bob);
        ((EditText) app.find("input_sendchips")).setText("0");
        app.tap("no_thanks_btn");
        assertTrue(app.runUntil(() -> app.screenText().contains("Invalid Chips Value."), WAIT));
        // The amount 0 is refused before any SCTF request leaves the app.
        assertTrue(server.received("SCTF").isEmpty());
        // Waits 1.1 seconds with nothing to wait for before the second attempt.
        app.runUntil(() -> false, 1100);
        ((EditText) app.find("input_sendchips")).setText("6000");
        app.tap("no_thanks_btn");
        // 6000 is over the 5,000 maximum and gets the range message; Bob's chips stay as they
        // were.
        assertTrue(app.runUntil(() -> app.screenText().contains("You can send between 100 and 5000 chips."), WAIT));
        assertEquals(bobChips, bob.chips);
    }

    @Test
    public void inviteBuddiesToMyTableSendsTheInvitation() throws Exception {
        sitAtTable();
        User bob = server.addUser("Bob");
        // The buddy link is made on both users on the server before the invite screen lists them.
        me().buddies.add(bob.id);
        bob.buddies.add(me().id);
        app.tap("btn_invite");
        app.runUntilShown(InviteFriends.class, WAIT);
        assertTrue(app.runUntil(() -> app.screenText().contains("Bob"), WAIT));
        app.tap("invite");
        // ITJT carries the invited players' ids in bdids.
        assertEquals(bob.id, serverGot("ITJT").optJSONArray("bdids").optString(0));
        assertTrue(app.runUntil(() -> app.screenText().contains("Invitation sent to 1 friend."), WAIT));
        // The server stores the invite as Bob's first notification, holding my table's id.
        assertEquals(me().table.id, bob.notifications.get(0).optString("t_id"));
    }

    @Test
    public void inviteAnOnlineBuddyFromTheBuddiesScreenAtTheTable() throws Exception {
        Socket[] bobSocket = new Socket[1];
        sitAtTable();
        // Bob gets a socket of his own so the server has him online when the buddies screen lists
        // him.
        User bob = onlinePlayer(bobSocket);
        try {
            me().buddies.add(bob.id);
            bob.buddies.add(me().id);
            app.tap("btn_buddies");
            app.runUntilShown(BuddiesScreen.class, WAIT);
            assertTrue(app.runUntil(() -> app.screenText().contains("Bob") && app.find("invite") != null, WAIT));
            app.tap("invite");
            JSONObject got = serverGot("ITJT");
            assertEquals(bob.id, got.optJSONArray("bdids").optString(0));
            assertTrue(app.runUntil(() -> app.screenText().contains("Invitation sent to 1 friend."), WAIT));
            assertEquals(me().table.id, bob.notifications.get(0).optString("t_id"));
        } finally {
            // Bob's socket is closed even when an assertion fails, so it does not live on into
            // later tests.
            bobSocket[0].disconnect();
        }
    }

    @Test
    public void tutorialFromTheSettingsRunsToItsResult() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("how_to_text");
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        app.tap("trump_l");
        ViewGroup hand = table.findViewById(R.id.hand_layout);
        TextView status = table.findViewById(R.id.tv_status);
        assertTrue(app.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));      // the script's pauses, sped up
            // While the status says it is the player's turn, each visible card at full opacity is
            // clicked; cards drawn with lower alpha are skipped.
            for (int i = 0; status.getText().toString().startsWith("Your turn") && i < hand.getChildCount(); i++)
                if (hand.getChildAt(i).getVisibility() == View.VISIBLE && hand.getChildAt(i).getAlpha() == 1f)
                    hand.getChildAt(i).performClick();
            // The loop ends once the tutorial's result screen is on top, within a minute.
            return app.top() instanceof GameStatus;
        }, 60000));
        assertTrue(app.screenText().contains("RDX"));
        // close_tut leaves the tutorial's result for the lobby.
        app.tap("close_tut");
        app.runUntilShown(DashBoard.class, WAIT);
    }
}
