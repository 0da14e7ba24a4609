/*
 * Checks the ways from the lobby to a seat at a table against the test server. These are a stake
 * from the public list, a new private table, Play With Friends (by mode, by code or from its
 * public list) and an invitation banner. Most tests end by reading the request the app sent (MT,
 * PRTB, JTB) with serverGot, and the server's table for the player through me(). othersTable and
 * inviteMe set up a second player's waiting table before the player acts. The last three tests
 * check the help and rules screens and where their close buttons lead.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.PreferenceManager;


import gameserver.Table;
import gameserver.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Finding and joining a table, from the lobby. */
public class TableJobsTest extends AppTestBase {

    private User me() {
        // The player is found by the id the app saved at login, not by position in the server's
        // user map.
        return server.users.get(PreferenceManager.getId());
    }

    /** Another player's table with a code (PRTB, as PlayWithFriends sends it), waiting for players. */
    private Table othersTable(String visibility) throws Exception {
        // Both delays at a minute keep the new table waiting for players for the whole test.
        server.startDelayMs = server.privateBotDelayMs = 60000;
        User other = server.addUser("Rafi");
        // The request is shaped as PlayWithFriends sends it: boot 100, mode S, pwf 1 and the given
        // mode_status.
        server.handleAs(other, "PRTB", new JSONObject().put("bv", 100).put("mode", "S").put("pwf", 1).put("mode_status", visibility));
        return other.table;
    }

    private String tableInfo(PlayingActivity table) {
        return ((TextView) table.findViewById(R.id.tv_table_info)).getText().toString();
    }

    @Test
    public void aStakeFromThePublicListOpensItsTable() throws Exception {
        PlayOnTable stakes = openStakes();
        // openStakes asks the server for mode S's stakes with MTI.
        assertEquals("S", serverGot("MTI").optString("mode"));
        ListView list = stakes.findViewById(R.id.table_list);
        // Row 1 is the 500 stake; its cid in MT joins mode and stake as S-500.
        assertEquals("500", ((TextView) list.getChildAt(1).findViewById(R.id.value)).getText().toString());
        list.getChildAt(1).findViewById(R.id.select).performClick();
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals("S-500", serverGot("MT").optString("cid"));
        assertEquals(500, me().table.boot);
        assertTrue(tableInfo(table), tableInfo(table).contains("Boot 500"));
    }

    /** Each stake's row shows how many players sit at its public tables. */
    @Test
    public void eachStakeShowsItsPlayerCount() throws Exception {
        // A long start delay keeps Rafi seated at a waiting table while the list is read.
        server.startDelayMs = 60000;
        // Rafi takes the 100 stake, so row 0 counts 1 player and the 500 row counts 0.
        server.handleAs(server.addUser("Rafi"), "MT", new JSONObject().put("cid", "S-100"));
        ListView list = openStakes().findViewById(R.id.table_list);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.count)).getText().toString());
        assertEquals("0", ((TextView) list.getChildAt(1).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void aStakeAboveTheChipsShowsTheOutOfChipsDialog() throws Exception {
        PlayOnTable stakes = openStakes();
        // Chips drop to 50 on the server after the list shows, below row 0's 100 stake.
        me().chips = 50;
        ListView list = stakes.findViewById(R.id.table_list);
        // The row itself is clicked here, not its select button.
        list.getChildAt(0).performClick();
        assertTrue(app.runUntil(() -> app.screenText().contains("Buy Chips"), WAIT));
        assertTrue(app.screenText().contains("You need at least 100 chips"));
        assertTrue(app.top() instanceof PlayOnTable);
        assertEquals(null, me().table);
    }

    @Test
    public void aPrivateTableOpensWithItsCode() throws Exception {
        loginToLobby();
        app.tap("btnPrivateTable");
        app.runUntilShown(PrivateTable.class, WAIT);
        app.tap("create_table");
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        JSONObject sent = serverGot("PRTB");
        Table t = me().table;
        assertTrue(t.isPrivate);
        // The table's boot is the bv the screen sent in PRTB.
        assertEquals(sent.optLong("bv"), t.boot);
        assertTrue(tableInfo(table), tableInfo(table).contains(t.code));
    }

    @Test
    public void playWithFriendsCreatesAPublicTableInTheChosenMode() throws Exception {
        loginToLobby();
        app.tap("btnPlayWithFriends");
        app.runUntilShown(PlayWithFriends.class, WAIT);
        app.tap("DoubleSir");
        app.tap("selelction");
        app.runUntil(() -> false, 1100);                  // the screen takes one tap a second
        app.tap("Createtable");
        PlayingActivity table = app.runUntilShown(PlayingActivity.class, WAIT);
        Table t = me().table;
        // The Double Sir choice becomes mode DWA on the server and is named Double Sir in the
        // table info.
        assertEquals("DWA", t.mode);
        assertTrue(t.friends && !t.isPrivate);
        assertTrue(tableInfo(table), tableInfo(table).contains(t.code) && tableInfo(table).contains("Double Sir"));
    }

    @Test
    public void aTableCodeJoinsThatTable() throws Exception {
        loginToLobby();
        Table t = othersTable("private");
        app.tap("btnPlayWithFriends");
        app.runUntilShown(PlayWithFriends.class, WAIT);
        app.tap("JoinTable");
        assertTrue(app.runUntil(() -> app.find("EnterCode") != null, WAIT));
        ((EditText) app.find("EnterCode")).setText(t.code);
        // Jointable is the dialog's send button, distinct from the JoinTable button that opened
        // the dialog.
        app.tap("Jointable");
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals(t.code, serverGot("JTB").optString("tbl_code"));
        assertEquals(t, me().table);
    }

    @Test
    public void aWrongTableCodeShowsTheServersError() throws Exception {
        loginToLobby();
        app.tap("btnPlayWithFriends");
        app.runUntilShown(PlayWithFriends.class, WAIT);
        app.tap("JoinTable");
        assertTrue(app.runUntil(() -> app.find("EnterCode") != null, WAIT));
        ((EditText) app.find("EnterCode")).setText("99");
        app.tap("Jointable");
        // Code 99 matches no table; the server's error text shows and the screen stays open.
        assertTrue(app.runUntil(() -> app.screenText().contains("No table has the code 99."), WAIT));
        assertTrue(app.top() instanceof PlayWithFriends);
    }

    @Test
    public void aFriendsPublicTableFromTheListJoins() throws Exception {
        loginToLobby();
        Table t = othersTable("public");
        app.tap("btnPlayWithFriends");
        PlayWithFriends friends = app.runUntilShown(PlayWithFriends.class, WAIT);
        RecyclerView list = friends.findViewById(R.id.recylerMain);
        // The one row is Rafi's public table.
        assertTrue(app.runUntil(() -> list.getChildCount() == 1, WAIT));
        // GPTL asks for the public friends tables of mode S.
        assertEquals("S", serverGot("GPTL").optString("mode"));
        assertTrue(app.screenText().contains(t.name));
        list.getChildAt(0).findViewById(R.id.JoinMainTable).performClick();
        app.runUntilShown(PlayingActivity.class, WAIT);
        // Joining from the list sends the table's id as t_id, where a code join sends tbl_code.
        assertEquals(t.id, serverGot("JTB").optString("t_id"));
        assertEquals(t, me().table);
    }

    /** The other player, seated at their table, invites the user to seat 3 (ITJT -> NOTI). */
    private Table inviteMe(PlayOnTable screen) throws Exception {
        Table t = othersTable("private");
        // Rafi, in seat 1 of the table he created, invites the player to seat 3, and the server
        // delivers this as a notification that shows the request banner.
        server.handleAs(t.seats[1], "ITJT", new JSONObject().put("bdids", new JSONArray().put(me().id)).put("index", 3));
        View banner = screen.findViewById(R.id.request_frame);
        assertTrue(app.runUntil(() -> banner.getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Rafi request you to join the table", ((TextView) screen.findViewById(R.id.request_text)).getText().toString());
        return t;
    }

    @Test
    public void acceptingATableRequestJoinsThatTable() throws Exception {
        PlayOnTable screen = openStakes();
        Table t = inviteMe(screen);
        app.tap("accept_request");
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals(t.id, serverGot("JTB").optString("t_id"));
        // The offered seat index travels in JTB, so the player lands in seat 3.
        assertEquals(3, serverGot("JTB").optInt("index"));
        // DUN follows the join, after which the server holds no notification for the player.
        serverGot("DUN");
        assertEquals(t, me().table);
        assertEquals(me(), t.seats[3]);
        assertTrue(me().notifications.isEmpty());
    }

    @Test
    public void decliningATableRequestHidesTheBanner() throws Exception {
        PlayOnTable screen = openStakes();
        inviteMe(screen);
        app.tap("close_request");
        // Declining still sends DUN, but no JTB.
        serverGot("DUN");
        assertEquals(View.GONE, screen.findViewById(R.id.request_frame).getVisibility());
        // The server clears the notification only once DUN arrives, so this is polled.
        assertTrue(app.runUntil(() -> me().notifications.isEmpty(), WAIT));
        assertTrue(server.received("JTB").isEmpty());
        assertEquals(null, me().table);
    }

    @Test
    public void helpFromTheSettingsShowsTheRules() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("help_text");
        HelpInfo help = app.runUntilShown(HelpInfo.class, WAIT);
        ListView list = help.findViewById(R.id.list_view);
        assertNotNull(list);
        // The adapter arrives after the screen shows, and more than ten rows means the rules text
        // was loaded.
        assertTrue(app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10, WAIT));
        assertTrue(app.screenText().contains("Basic Rules"));
    }

    @Test
    public void theLobbysRulesShowHiddenRungAndCloseBack() throws Exception {
        loginToLobby();
        app.tap("btnRules");
        app.runUntilShown(HiddenRungRules.class, WAIT);
        assertTrue(app.screenText().contains("Four players play in two teams"));
        app.tap("btnClose");
        // btnClose returns to the screen the rules were opened from: the lobby here, the table in
        // the next test.
        app.runUntilShown(DashBoard.class, WAIT);
    }

    @Test
    public void theTablesRulesCloseBackToTheTable() throws Exception {
        loginToLobby();
        app.tap("btnPrivateTable");
        app.runUntilShown(PrivateTable.class, WAIT);
        app.tap("create_table");
        app.runUntilShown(PlayingActivity.class, WAIT);
        app.tap("btn_rules");
        app.runUntilShown(HiddenRungRules.class, WAIT);
        app.tap("btnClose");
        app.runUntilShown(PlayingActivity.class, WAIT);
    }
}
