package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.PreferenceManager;

import gameserver.User;

import org.json.JSONObject;
import org.junit.Test;

/** Buddies, profiles, private chat, invites and sharing. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SocialJobsTest extends AppTestBase {

    @org.junit.Ignore @Test
    public void buddiesListAndActions() throws Exception {
        loginToLobby();
        User me = server.users.get(PreferenceManager.getId());
        User rani = server.addUser("Rani"), omar = server.addUser("Omar"), zara = server.addUser("Zara");
        befriend(me, rani);
        befriend(me, omar);
        app.tap("btnBuddies");
        app.runUntilShown(BuddiesScreen.class, WAIT);
        app.runUntil(() -> false, 1500);
        app.report("online");
        app.tap("buddies");
        app.runUntil(() -> row("Rani") != null, WAIT);
        app.report("buddies");
        // unfriend Omar
        app.runUntil(() -> false, 1100);
        row("Omar").findViewById(R.id.delete).performClick();
        app.runUntil(() -> false, 300);
        app.report("confirm");
        app.tap("button2");
        app.runUntil(() -> row("Omar") == null, WAIT);
        app.report("unfriended");
        System.out.println("buddies " + me.buddies);
        // block Rani
        app.runUntil(() -> false, 1100);
        row("Rani").findViewById(R.id.buddies_button).performClick();
        app.runUntil(() -> false, 300);
        app.report("confirmblock");
        app.tap("button1");
        app.runUntil(() -> false, 1500);
        app.report("blocked");
        System.out.println("blocked " + me.blocked);
        app.tap("blocked");
        app.runUntil(() -> row("Rani") != null, WAIT);
        app.report("blockedtab");
        app.runUntil(() -> false, 1100);
        row("Rani").findViewById(R.id.invite).performClick();
        app.runUntil(() -> false, 1500);
        app.report("unblocked");
        System.out.println("blocked " + me.blocked);
        app.tap("search_check");
        app.runUntil(() -> false, 300);
        ((android.widget.EditText) app.find("search")).setText(zara.uin);
        app.runUntil(() -> false, 1100);
        app.tap("btn_search");
        app.runUntil(() -> row("Zara") != null, WAIT);
        app.report("found");
        app.runUntil(() -> false, 1100);
        row("Zara").findViewById(R.id.txtadd_friend).performClick();
        app.runUntil(() -> false, 1500);
        app.report("added");
        System.out.println("sent " + me.requestsSent + " zara " + zara.notifications);
    }

    @org.junit.Ignore @Test
    public void joinBuddysTable() throws Exception {
        loginToLobby();
        User me = server.users.get(PreferenceManager.getId());
        User rani = server.addUser("Rani");
        befriend(me, rani);
        server.handleAs(rani, "PRTB", obj("id", rani.id, "bv", 100, "mode", "S", "pwf", 1, "mode_status", "public"));
        app.tap("btnBuddies");
        app.runUntilShown(BuddiesScreen.class, WAIT);
        app.tap("buddies");
        app.runUntil(() -> row("Rani") != null, WAIT);
        app.runUntil(() -> false, 1100);
        row("Rani").findViewById(R.id.join_table).performClick();
        app.runUntilShown(PlayingActivity.class, WAIT);
        app.report("table");
        System.out.println("me at " + me.table + " rani at " + rani.table);
    }

    @org.junit.Ignore @Test
    public void privateChatWithABuddy() throws Exception {
        loginToLobby();
        User me = server.users.get(PreferenceManager.getId());
        User rani = server.addUser("Rani");
        befriend(me, rani);
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Hello from Rani"));
        app.tap("btnBuddies");
        app.runUntilShown(BuddiesScreen.class, WAIT);
        app.tap("buddies");
        app.runUntil(() -> row("Rani") != null, WAIT);
        app.runUntil(() -> false, 1100);
        row("Rani").findViewById(R.id.send_msg).performClick();
        app.runUntil(() -> app.find("etChatMessage") != null, WAIT);
        app.report("chat");
        ((android.widget.EditText) app.find("etChatMessage")).setText("Hi Rani");
        app.tap("btnSend");
        System.out.println(serverGot("PRC"));
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Want to play?"));
        app.runUntil(() -> app.screenText().contains("Want to play?"), 5000);
        app.report("live");
    }

    @Test
    public void anotherPlayersProfile() throws Exception {
        loginToLobby();
        User me = server.users.get(PreferenceManager.getId());
        User rani = server.addUser("Rani");
        server.handleAs(rani, "PRTB", obj("id", rani.id, "bv", 100, "mode", "S", "pwf", 1, "mode_status", "public"));
        server.handleAs(me, "JTB", obj("t_id", rani.table.id, "from_tbl_link", false));
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        app.runUntil(() -> seat("Rani") != null, WAIT);
        seat("Rani").performClick();
        app.runUntil(() -> app.find("button2") != null, WAIT);
        app.report("seatdialog");
        app.tap("button2");
        app.runUntilShown(ProfileActivity.class, WAIT);
        app.runUntil(() -> app.screenText().contains(rani.uin), WAIT);
        app.report("profile");
        app.runUntil(() -> false, 1100);
        app.tap("add_friend");
        System.out.println(serverGot("ABR"));
        app.runUntil(() -> false, 1100);
        app.report("added");
        app.tap("send_message");
        app.runUntil(() -> app.find("etChatMessage") != null, WAIT);
        ((android.widget.EditText) app.find("etChatMessage")).setText("Hi Rani");
        app.tap("btnSend");
        System.out.println(serverGot("PRC"));
        server.handleAs(rani, "PRC", obj("tu", me.id, "m", "Want to play?"));
        app.runUntil(() -> app.screenText().contains("Want to play?"), 5000);
        app.report("chat");
        app.find("close").performClick();
        app.runUntil(() -> false, 1100);
        app.tap("block_user");
        app.runUntil(() -> app.find("button1") != null, WAIT);
        app.tap("button1");
        System.out.println(serverGot("BU"));
        app.runUntil(() -> false, 1100);
        app.report("blocked");
    }

    private View seat(String name) {
        for (String id : new String[]{"seat_0", "seat_1", "seat_2", "seat_3"}) {
            View s = app.find(id);
            if (s == null) continue;
            TextView n = s.findViewById(R.id.seat_name);
            if (n != null && n.getText().toString().equals(name)) return s;
        }
        return null;
    }

    /** Closes the screens as their own close would (a table left open keeps its static handler). */
    @org.junit.After
    public void closeScreens() throws Exception {
        for (int i = 0; i < 20 && app.top() != null; i++) {
            app.top().finish();
            app.runUntil(() -> false, 50);
        }
    }

    private void befriend(User a, User b) {
        server.handleAs(b, "ABR", obj("uid", b.id, "bdid", a.id));
        server.handleAs(a, "AB", obj("uid", a.id, "bdid", b.id));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** The shown list row that names the player. */
    private View row(String name) {
        View list = app.find("buddies_list_recycle");
        if (!(list instanceof RecyclerView)) return null;
        ViewGroup rv = (ViewGroup) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView n = rv.getChildAt(i).findViewById(R.id.name);
            if (n != null && n.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        return null;
    }
}
