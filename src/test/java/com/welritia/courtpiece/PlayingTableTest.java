/*
 * Drives a whole game at a public table through the screen and checks it against the server's own
 * table state. joinTable shortens the server's delays and opens the first stake. hand turns the
 * visible card images back into suit-rank strings, and legalCard picks the first card of the led
 * suit, or else the first card. playUntilMyTurn waits for the user's turn or the result screen,
 * tests the hand, taps a legal card and waits for the hand to shrink. Every test but the
 * private-table one starts with joinTable.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.PreferenceManager;


import gameserver.Table;
import gameserver.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A game at a public table, played by tapping cards against the stand-in's computer players. */
public class PlayingTableTest extends AppTestBase {
    /**
     * The game screen once it is shown; joinTable or the private-table test sets it, and text and
     * hand read from it.
     */
    private PlayingActivity table;

    /**
     * Looks the user up in the server's map by the id the app stored, so table, seat and chips
     * come from the server's current view.
     */
    private User me() {
        return server.users.get(PreferenceManager.getId());
    }

    private String text(int id) {
        return ((TextView) table.findViewById(id)).getText().toString();
    }

    /** From the lobby: the first stake of the public list; the game starts at once and runs fast. */
    private void joinTable() throws Exception {
        server.startDelayMs = 2000;                  // the deal goes to the table once it is open
        server.botDelayMs = 20;
        server.trickPauseMs = 50;
        server.nextGameMs = 60000;
        ListView list = openStakes().findViewById(R.id.table_list);
        // Tapping the first row joins that table; runUntilShown then waits up to WAIT for the game
        // screen.
        list.getChildAt(0).performClick();
        table = app.runUntilShown(PlayingActivity.class, WAIT);
    }

    /** The cards the hand shows, as "<suit>-<rank>" (suit L, K, S or F; the ace is 14), with their views. */
    private List<String> hand(List<View> views) {
        List<String> cards = new ArrayList<>();
        LinearLayout layout = table.findViewById(R.id.hand_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView v = (ImageView) layout.getChildAt(i);
            // Hidden slots are skipped, so played cards drop out of the list and its indexes match
            // the views added below.
            if (v.getVisibility() != View.VISIBLE) continue;
            // The card is known by the drawable resource the view was created from, as Robolectric
            // records it, not by any text.
            String name = table.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
            String[] p = name.split("_");                                    // card_<l|k|c|f>_<1..13>
            int rank = Integer.parseInt(p[2]);
            // Example: "card_c_1" gives p[1] "c" at index 2 of "lkcf", hence 'S', and rank 1
            // becomes 14, giving "S-14".
            cards.add("LKSF".charAt("lkcf".indexOf(p[1])) + "-" + (rank == 1 ? 14 : rank));
            // views may be null when only the names are wanted; otherwise it gets each visible
            // view in the same order as the names.
            if (views != null) views.add(v);
        }
        return cards;
    }

    /** The user's turn, as the server holds it and the screen shows it (its countdown runs). */
    private boolean myTurn() {
        Table t = me().table;
        // All conditions must hold, so a turn the server has already moved past, or a screen not
        // yet updated, does not count.
        return t != null && t.state.equals("PLAY") && t.turn == me().seat && text(R.id.tv_status).startsWith("Your turn (");
    }

    /** A card the rules allow: of the led suit when the hand holds one. */
    private int legalCard(List<String> cards) {
        String led = me().table.leadSuit;
        // With an empty leadSuit, or no card of that suit in hand, index 0 is returned.
        for (int i = 0; i < cards.size(); i++) if (!led.isEmpty() && cards.get(i).startsWith(led)) return i;
        return 0;
    }

    /** Plays a legal card at each of the user's turns until the condition holds at one of them (or the game ends). */
    private boolean playUntilMyTurn(Predicate<List<String>> stop) throws Exception {
        while (true) {
            // The assert fails if neither the user's turn nor the result screen comes within WAIT.
            assertTrue(app.runUntil(() -> myTurn() || app.top() instanceof GameStatus, WAIT));
            // A false return means the game ended before the condition held.
            if (app.top() instanceof GameStatus) return false;
            List<View> views = new ArrayList<>();
            List<String> cards = hand(views);
            // The condition sees the hand before this turn's card is played, so on true the turn
            // is left to the caller.
            if (stop.test(cards)) return true;
            views.get(legalCard(cards)).performClick();
            // Waiting for the hand to shrink keeps the next pass from reading the same turn again.
            assertTrue(app.runUntil(() -> hand(null).size() < cards.size(), WAIT));
        }
    }

    @Test
    public void joiningShowsTheTableAndTheDealtCards() throws Exception {
        joinTable();
        Table t = me().table;
        assertTrue(text(R.id.tv_table_info).contains("Boot 100"));
        // The deal reaches the screen after the table opens, so the 13 cards are waited for.
        assertTrue(app.runUntil(() -> hand(null).size() == 13, WAIT));
        // The names the server holds for seats 2 to 4 must all appear on the screen.
        for (int seat = 2; seat <= 4; seat++) assertTrue(app.screenText().contains(t.seats[seat].name));
        assertEquals(me().name, ((TextView) table.findViewById(R.id.seat_0).findViewById(R.id.seat_name)).getText().toString());
        // This passes while trump is hidden; once it is open the label must read exactly Trump,
        // and a failure shows the label.
        assertTrue(text(R.id.tv_trump), !t.trumpOpen || text(R.id.tv_trump).equals("Trump"));
    }

    @Test
    public void aLegalCardIsPlayedOnTheTable() throws Exception {
        joinTable();
        playUntilMyTurn(cards -> true);
        List<View> views = new ArrayList<>();
        List<String> cards = hand(views);
        String card = cards.get(legalCard(cards));
        views.get(legalCard(cards)).performClick();
        // The server's card string starts with the hand's suit-rank plus a dash, so a prefix match
        // is used.
        assertTrue(serverGot("MOVE").optString("card").startsWith(card + "-"));
        assertTrue(app.runUntil(() -> !hand(null).contains(card), WAIT));
        assertEquals(12, hand(null).size());
        Table t = me().table;
        // Either the table slot shows a card, or the server's played count has already reached 1.
        assertTrue(app.runUntil(() -> table.findViewById(R.id.table_card_0).getVisibility() == View.VISIBLE || t.played == 1, WAIT));
    }

    @Test
    public void anOffSuitCardIsRefusedWhileTheLedSuitIsHeld() throws Exception {
        joinTable();
        // Plays on until a turn where a suit was led and the hand holds both that suit and
        // another, so an off-suit tap breaks the rule.
        assertTrue(playUntilMyTurn(cards -> {
            String led = me().table.leadSuit;
            return !led.isEmpty() && cards.stream().anyMatch(c -> c.startsWith(led)) && cards.stream().anyMatch(c -> !c.startsWith(led));
        }));
        List<View> views = new ArrayList<>();
        List<String> cards = hand(views);
        int offSuit = 0;
        while (cards.get(offSuit).startsWith(me().table.leadSuit)) offSuit++;
        // Counted before the tap, so any MOVE the refused tap sent would show as a larger count.
        int moves = server.received("MOVE").size();
        views.get(offSuit).performClick();
        assertEquals("You must follow the suit that was led", ShadowToast.getTextOfLatestToast());
        // A condition that never holds just lets 300 ms of queued work run before the checks.
        app.runUntil(() -> false, 300);
        assertEquals(moves, server.received("MOVE").size());
        assertEquals(cards, hand(null));
        assertTrue(myTurn());
    }

    @Test
    public void aTricksWinnerAndTheCountShow() throws Exception {
        joinTable();
        playUntilMyTurn(cards -> true);
        List<View> views = new ArrayList<>();
        List<String> cards = hand(views);
        views.get(legalCard(cards)).performClick();
        Table t = me().table;
        // The score text leaves its starting form once the first trick is decided.
        assertTrue(app.runUntil(() -> !text(R.id.tv_score).startsWith("Tricks  Us 0 : 0"), WAIT));
        assertEquals(1, t.played);
        // Seats of equal parity are taken as one side: winner seat 3 with the user at seat 1
        // counts for Us.
        boolean ours = t.lastWinner % 2 == me().seat % 2;
        assertTrue(text(R.id.tv_score), text(R.id.tv_score).startsWith(ours ? "Tricks  Us 1 : 0 Them" : "Tricks  Us 0 : 1 Them"));
    }

    @Test
    public void aPlayerShortOfTheBootAtTheStartIsTakenOffTheTable() throws Exception {
        // The longer private-table delay is set before login, so the new table is still in WAIT at
        // the check below.
        server.privateBotDelayMs = 4000;
        loginToLobby();
        app.tap("btnPrivateTable");
        app.runUntilShown(PrivateTable.class, WAIT);
        app.tap("create_table");
        table = app.runUntilShown(PlayingActivity.class, WAIT);
        Table t = me().table;
        assertEquals("WAIT", t.state);
        // Chips are cut on the server only; the screen can learn of it only from the server.
        me().chips = 50;
        assertTrue(app.runUntil(() -> text(R.id.tv_status).equals("You are no longer at this table"), WAIT));
        assertTrue(app.screenText().contains("Out of Chips"));
        assertTrue(app.screenText().contains("Buy Chips"));
        assertEquals(null, me().table);
        // After the removal, seat 1 is either empty or held by a robot.
        assertTrue(t.seats[1] == null || t.seats[1].robot);
    }

    @Test
    public void theGamesEndShowsTheResultAndExitLeadsToTheLobby() throws Exception {
        joinTable();
        // A condition that never holds plays the whole game, so the loop can only end by returning
        // false at the result screen.
        assertTrue(!playUntilMyTurn(cards -> false));
        GameStatus result = app.runUntilShown(GameStatus.class, WAIT);
        User me = me();
        assertEquals(1, me.gamesPlayed);
        assertNotNull(result.getIntent().getStringExtra("DATA"));
        assertTrue(app.screenText().contains(PreferenceManager.formatUserName(me.name)));
        // From 10000 chips less the boot of 100: a win ends at 10000 - 100 + 180 = 10080, a loss
        // at 9900.
        assertEquals(me.gamesWon == 1 ? 10000 - 100 + 180 : 10000 - 100, me.chips);
        int seat = me.seat;
        app.tap("exit");
        app.runUntilShown(DashBoard.class, WAIT);
        // BL must carry the seat the user held, which was read before exit.
        assertEquals(seat, serverGot("BL").optInt("s_no"));
        assertEquals(null, me.table);
    }
}
