package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.events.ConnectionManager;

import gameserver.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Random;

/** The mini-games hub and its games, the slot machine, the lucky card and the lucky-draw win. */
public class MiniGameJobsTest extends AppTestBase {

    /**
     * The connection layer keeps one static socket, and a dropped socket retries for half a minute
     * and then hangs up whatever socket is current. So the previous test's socket is hung up before
     * this test starts, and this test's before the base class stops the server, as on a sign-out.
     */
    @Before
    @After
    public void hangUp() {
        GameSettings.setManualDisconnect(true);
        if (ConnectionManager.socket != null) ConnectionManager.socket.disconnect();
    }

    @Test
    public void hubShowsTheGamesWithTheServersPricesAndTheCoins() throws Exception {
        loginToLobby();
        MiniGame hub = openHub();
        assertEquals("500", text(hub, R.id.hi_lo_chip2));
        assertEquals("1,000", text(hub, R.id.andar_chip2));
        assertEquals(String.valueOf(me().coins), text(hub, R.id.userchips_button));
        for (String game : new String[]{"play_hi_lo", "play_scratch_game", "play_andar_bahar", "play_slot_machine"})
            assertTrue(game, app.find(game) != null);
    }

    @Test
    public void andarBaharRoundDealsUntilTheJokerAndPaysTheWinner() throws Exception {
        loginToLobby();
        // The joker is a 2, and the first 2 comes out as the 12th card, on Bahar's side.
        server.random = drawing(bound -> 0);
        openHub();
        app.tap("play_andar_bahar");
        app.runUntilShown(Andar_Bahar.class, WAIT);
        assertTrue(app.runUntil(() -> app.find("btn_bahar") != null, WAIT));
        app.tap("btn_bahar");
        JSONObject win = serverGot("ABWIN");
        assertEquals(11, win.optInt("mycardIndex"));
        assertEquals(1, win.optInt("AB"));
        assertTrue(app.runUntil(() -> app.screenText().contains("You Won"), WAIT));
        assertTrue(app.screenText().contains("1,000 Chips"));
        assertEquals(10000 - 1000 + 2000, me().chips);
    }

    @Test
    public void highLowGuessRevealsTheNextCardAndPlaysOnUntilClosed() throws Exception {
        loginToLobby();
        // The first card is a 7, every later one an ace: High wins.
        server.random = new Random() {
            int ranks;

            @Override
            public int nextInt(int bound) {
                return bound == 13 ? (ranks++ == 0 ? 5 : 12) : 0;
            }
        };
        openHub();
        app.tap("play_hi_lo");
        High_Low hiLo = app.runUntilShown(High_Low.class, WAIT);
        assertTrue(app.runUntil(() -> app.find("da_high_btn") != null, WAIT));
        app.tap("da_high_btn");
        assertEquals("H", serverGot("HLACT").optString("act"));
        // a win turns the card over and lets the next guess follow; a loss would end the round
        assertTrue(app.runUntil(() -> hiLo.findViewById(R.id.da_high_btn).isClickable(), WAIT));
        assertFalse(app.screenText().contains("Oops"));
        assertEquals(10000, me().chips);
        app.runUntil(() -> false, 1000);
        app.tap("acthilo_close");
        serverGot("HLC");
        app.runUntilShown(MiniGame.class, WAIT);
    }

    @Test
    public void scratchCardRevealsAllCardsAndOpensTheWinScreen() throws Exception {
        loginToLobby();
        // every card of the round wins 1,000
        server.random = drawing(bound -> 0);
        openHub();
        app.tap("play_scratch_game");
        ScratchGame scratch = app.runUntilShown(ScratchGame.class, WAIT);
        app.runUntil(() -> false, 1000);
        app.tap("scr_startBtn");
        serverGot("GSCB");
        assertTrue(app.runUntil(() -> app.find("scr_startBtn") == null, WAIT));      // the round has begun
        scratchOff(app.find("scratch_view2"));
        assertEquals(1, serverGot("SCRES").optInt("index"));
        assertTrue(app.runUntil(scratch::isFinishing, WAIT));
        startTheWinScreen(scratch);
        EarnFreeChips won = app.runUntilShown(EarnFreeChips.class, WAIT);
        assertEquals(1000, won.getIntent().getLongExtra("chips", 0));
        assertTrue(app.screenText().contains("1,000"));
        assertEquals(10000 + 1000, me().chips);
    }

    @Test
    public void withoutCoinsAVideoOpensAFreeAndarBaharRound() throws Exception {
        User player = returningPlayer("NoCoins");
        player.coins = 0;
        watchTheVideoForAndarBahar();
        assertTrue(app.runUntil(() -> app.screenText().contains("Play for free"), WAIT));
        assertEquals(0, player.coins);
    }

    @Test
    public void andarBaharWithoutFreeRoundsOrCoinsSaysNotEnoughDiamonds() throws Exception {
        User player = returningPlayer("NoDiamonds");
        player.coins = 0;
        player.freeAB = 0;
        watchTheVideoForAndarBahar();
        assertTrue(app.runUntil(() -> app.screenText().contains("Not Enough Diamonds!"), WAIT));
        assertTrue(app.screenText().contains("You don't have enough diamonds! Buy more diamonds to play!"));
    }

    /** From the lobby, Andar-Bahar's video offer in the hub; returns once the server got the start (SAB). */
    private void watchTheVideoForAndarBahar() throws Exception {
        returnToLobby();
        openHub();
        app.tap("play_andar_bahar");
        assertTrue(app.runUntil(() -> app.find("btnWatchVideo") != null, WAIT));
        app.tap("btnWatchVideo");
        app.runUntilShown(Andar_Bahar.class, WAIT);
        serverGot("SAB");
    }

    @Test
    public void scratchWithTooFewCoinsOffersOnlyTheVideoRound() throws Exception {
        User player = returningPlayer("OneCoin");
        player.coins = 1;
        player.freeScratch = 0;
        returnToLobby();
        openHub();
        app.tap("play_scratch_game");
        app.runUntilShown(ScratchGame.class, WAIT);
        app.runUntil(() -> false, 1000);
        assertTrue(app.find("scr_startBtn") == null);
        app.tap("fl_video");
        assertEquals(1, serverGot("GSCBN").optInt("scratchVideo"));
        assertTrue(app.runUntil(() -> app.find("fl_video") == null, WAIT));          // the round has begun
        scratchOff(app.find("scratch_view1"));
        assertEquals(1, serverGot("SCRES").optInt("scratchVideo"));
        assertEquals(1, player.coins);
    }

    @Test
    public void slotMachineStopsOnTheServersReelsAndCreditsTheWin() throws Exception {
        loginToLobby();
        // three equal reels: ten times the bet
        server.random = drawing(bound -> 0);
        openHub();
        app.tap("play_slot_machine");
        SlotMachine slot = app.runUntilShown(SlotMachine.class, WAIT);
        app.tap("btnSpin");
        assertEquals(100, serverGot("SPIN").optLong("bet"));
        assertTrue(app.runUntil(() -> text(slot, R.id.tvSlotWin).equals("You won 1,000"), WAIT));
        assertEquals(10000 - 100 + 1000, me().chips);
        assertEquals("10,900", text(slot, R.id.tvSlotChips));
        assertTrue(slot.findViewById(R.id.btnSpin).isEnabled());
    }

    @Test
    public void slotSpinWithoutEnoughChipsStopsTheReelsAndSaysOutOfChips() throws Exception {
        User player = returningPlayer("Broke");
        player.chips = 50;
        returnToLobby();
        openHub();
        app.tap("play_slot_machine");
        SlotMachine slot = app.runUntilShown(SlotMachine.class, WAIT);
        app.tap("btnSpin");
        serverGot("SPIN");
        assertTrue(app.runUntil(() -> app.screenText().contains("Out of Chips"), WAIT));
        assertTrue(app.runUntil(() -> slot.findViewById(R.id.btnSpin).isEnabled(), WAIT));
        assertEquals(50, player.chips);
    }

    @Test
    public void luckyCardByVideoIsClaimedAndTheWinnersTabListsTheDraw() throws Exception {
        loginToLobby();
        app.tap("btnLuckyCard");
        LuckyCard lucky = app.runUntilShown(LuckyCard.class, WAIT);
        serverGot("GMLC");
        assertTrue(app.runUntil(() -> text(lucky, R.id.luckydraw_video_txt).equals("Watch Ad: 0/2"), WAIT));
        app.tap("luckydraw_video_btn");
        serverGot("LDWAD");
        assertTrue(app.runUntil(() -> text(lucky, R.id.luckydraw_playnow).equals("Get Free Card"), WAIT));
        assertEquals("Games : 3/3", text(lucky, R.id.luckydraw_playnow_txt));
        app.tap("rdb_spade");
        waitOutTheTapGuard();
        lucky.findViewById(413).performClick();               // the king of spades, k-13
        waitOutTheTapGuard();
        app.tap("luckydraw_playnow");
        JSONObject claim = serverGot("CLC");
        assertEquals("k-13", claim.optString("card"));
        assertEquals("n_play", claim.optString("type"));
        assertTrue(app.runUntil(() -> lucky.findViewById(R.id.mycard_layout).isShown(), WAIT));
        assertEquals(1, ((android.view.ViewGroup) lucky.findViewById(R.id.mycard_list)).getChildCount());
        assertTrue(me().luckyCards.contains("k-13"));

        server.random = drawing(bound -> bound - 1);   // the draw picks k-13
        server.luckyDraw();
        waitOutTheTapGuard();
        app.tap("rdb_winner");
        serverGot("LWL");
        assertTrue(app.runUntil(() -> lucky.findViewById(R.id.my_winner_layout).isShown(), WAIT));
        assertEquals(me().name, text(lucky, R.id.winner_name));
        assertEquals("25,000", text(lucky, R.id.winner_chip_value));
    }

    @Test
    public void luckyDrawWinIsCollectedAndShared() throws Exception {
        User player = returningPlayer("Lucky");
        player.luckyCards.add("k-13");
        server.random = drawing(bound -> bound - 1);
        server.luckyDraw();
        app.launchApp();
        closePopupsUntil(Lucky_winner_ownuser.class);
        assertTrue(app.screenText().contains("25,000"));
        app.runUntil(() -> false, 1000);
        app.tap("button_lin_collect");
        serverGot("CR");
        app.runUntilShown(DashBoard.class, WAIT);           // a winner's screen closes when the share reports back
        assertEquals(10000 + 25000, player.chips);
        assertEquals(0, player.luckyPrize);
        assertEquals(35000, PreferenceManager.getChips());
    }

    // ---- helpers

    /** The stand-in's draws: each picks what the function gives for its bound. */
    private static Random drawing(java.util.function.IntUnaryOperator pick) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return pick.applyAsInt(bound);
            }
        };
    }

    private MiniGame openHub() throws Exception {
        app.tap("btnMiniGame");
        MiniGame hub = app.runUntilShown(MiniGame.class, WAIT);
        app.runUntil(() -> false, 1000);          // the hub ignores taps within a second of the last
        return hub;
    }

    private User me() {
        return server.users.get(PreferenceManager.getId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A player who played on this device before, today's daily bonus already taken. */
    private User returningPlayer(String name) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + name);
        User u = server.addUser(name);
        u.deviceId = "device-" + name;
        u.bonusDay = LocalDate.now(server.clock).toString();
        return u;
    }

    /**
     * ScratchGame starts itself anew and then the win screen, both from the finishing screen; the
     * driver starts only what the front screen starts, so the win screen is started here, as Android would.
     */
    private void startTheWinScreen(Activity finishing) {
        for (Intent i; (i = shadowOf(finishing).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(EarnFreeChips.class.getName())) app.launch(i);
    }

    /** A returning player's start: the start-up popups in turn, each closed with its own button. */
    private void returnToLobby() throws Exception {
        app.launchApp();
        closePopupsUntil(DashBoard.class);
    }

    private void closePopupsUntil(Class<? extends Activity> screen) throws Exception {
        assertTrue(app.runUntil(() -> {
            if (app.top() instanceof Activity_Special_Offer && !app.top().isFinishing()) app.tap("btnClose");
            if (app.top() instanceof WeeklyWinners && !app.top().isFinishing()) app.tap("close");
            return screen.isInstance(app.top()) && !(app.top() instanceof DashBoard && DashBoard.mainHandler.hasMessages(2009));
        }, WAIT));
    }

    /** LuckyCard takes one button tap in 1.5 seconds. */
    private void waitOutTheTapGuard() throws Exception {
        app.runUntil(() -> false, 1600);
    }

    /** A finger drawn over the whole card, row by row. */
    private static void scratchOff(View card) {
        long t = SystemClock.uptimeMillis();
        int w = card.getWidth(), h = card.getHeight();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= h; y += Math.max(1, h / 10))
            for (int x = 0; x <= w; x += Math.max(1, w / 10))
                card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, h, 0));
    }
}
