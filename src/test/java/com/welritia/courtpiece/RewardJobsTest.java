/*
 * Drives the app's reward screens end to end against the test server from AppTestBase. Each test
 * launches or logs in, taps views by id name, and waits with runUntil or runUntilShown. It then
 * checks both the server's User record and the app's PreferenceManager copy of it. The helpers tie
 * these together: me finds the server user by the id the app stored, serverGot waits for an event
 * the app sent and returns its JSON data, and text reads a view's text by id name. endConnection
 * runs after every test so no socket or stored gift code carries into the next one.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.events.ConnectionManager;
import gameserver.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

/** The reward jobs: daily bonus, free chips, Facebook bonus, celebrations, quests, levels, rating, promo codes, contests, leaderboard. */
public class RewardJobsTest extends AppTestBase {

    @Test
    public void dailyBonusSpinsToTheServersPrizeAndCollectCreditsIt() throws Exception {
        app.launchApp();
        DailyBonus bonus = app.runUntilShown(DailyBonus.class, WAIT);
        // The offer comes from the DATA extra of the intent that opened DailyBonus, so the
        // expected prize and total follow whatever the server sent rather than fixed numbers.
        JSONObject offer = new JSONObject(bonus.getIntent().getStringExtra("DATA")).getJSONObject("data");
        assertTrue("the wheel stops", app.runUntil(() -> app.find("llShare") != null, WAIT));
        String prize = PreferenceManager.formatStringNumber(offer.getString("s_b"));
        // The winning label is read at index 18 minus winIndex; for example, a winIndex of 5 means
        // label 13 must carry the formatted prize.
        assertEquals(prize, bonus.wheelLabels[18 - bonus.winIndex].getText().toString());
        assertEquals(prize, text("wheel_bonus_value"));
        long before = me().chips;

        app.tap("llShare");
        serverGot("DBC");
        assertTrue(app.runUntil(() -> !(app.top() instanceof DailyBonus), WAIT));
        // The credit is checked against the offer's total field, not against the formatted prize
        // shown on the wheel.
        assertEquals(before + offer.getLong("total"), me().chips);
        assertEquals(me().chips, PreferenceManager.getChips());
        // After the bonus closes, the special offer is expected as the next popup in the start-up
        // order.
        assertTrue("the next start-up popup", app.top() instanceof Activity_Special_Offer);
    }

    @Test
    public void dailyBonusShareToCollectPostsOnFacebookAndCreditsTheSharedAmount() throws Exception {
        app.launchApp();
        app.runUntilShown(DailyBonus.class, WAIT);
        assertTrue("the wheel stops", app.runUntil(() -> app.find("fb_collect_linear") != null, WAIT));
        // Commas are stripped before parsing, so a shown "1,500" becomes 1500.
        long shown = Long.parseLong(text("collect_text").replace(",", ""));
        long before = me().chips;

        app.tap("fb_collect_linear");
        // On this path the DBC data must carry DBCS as true, unlike the plain collect path.
        assertTrue(serverGot("DBC").getBoolean("DBCS"));
        assertTrue(app.runUntil(() -> !(app.top() instanceof DailyBonus), WAIT));
        assertEquals(before + shown, me().chips);
        assertEquals(me().chips, PreferenceManager.getChips());
    }

    @Test
    public void freeChipsVideoEarnsTheVideoBonusThenCountsDown() throws Exception {
        loginToLobby();
        app.tap("btnFreeChips");
        app.runUntilShown(Activity_Free_Chips.class, WAIT);
        long before = me().chips;
        app.tap("clWatchVideo");
        serverGot("VB");
        app.runUntilShown(EarnFreeChips.class, WAIT);
        app.tap("watch_now");
        app.runUntilShown(Activity_Free_Chips.class, WAIT);
        assertTrue(me().chips > before);
        assertEquals(me().chips, PreferenceManager.getChips());
        // The button turns into a countdown such as "00:45", and the watch card stays disabled
        // while it runs.
        assertTrue(app.runUntil(() -> text("btnWatchVideo").matches("00:\\d\\d"), WAIT));
        assertFalse(app.find("clWatchVideo").isEnabled());
    }

    @Test
    public void connectingFacebookGivesTheBonusChipsAndCoins() throws Exception {
        loginToLobby();
        app.tap("btnFreeChips");
        app.runUntilShown(Activity_Free_Chips.class, WAIT);
        app.tap("clFbShare");
        app.runUntilShown(Activity_Connect_With_Facebook.class, WAIT);
        // The same User object is kept, so the checks below rely on the server changing that
        // record in place.
        User guest = me();
        long chips = guest.chips, coins = guest.coins;
        app.tap("btnFacebook");
        serverGot("FBB");
        assertEquals("FB", guest.loginType);
        assertTrue(guest.chips > chips);
        assertTrue(guest.coins > coins);
        assertEquals("FB", PreferenceManager.getLoginType());
        // The stored chips are polled rather than compared at once, because the preference catches
        // up with the server record later.
        assertTrue(app.runUntil(() -> PreferenceManager.getChips() == guest.chips, WAIT));
        app.runUntilShown(EarnFreeChips.class, WAIT);
    }

    @Test
    public void rewardCelebrationFliesCoinsToTheNewBalance() throws Exception {
        loginToLobby();
        app.tap("btnRateUs");
        app.tap("btnRateUs");
        serverGot("RGB");
        app.runUntilShown(EarnFreeChips.class, WAIT);
        app.tap("watch_now");
        // The lobby's chip button must end on the compact form of the server's new balance once
        // the coins have flown.
        assertTrue(app.runUntil(() -> text("chip_btn").equals(PreferenceManager.formatCompact(me().chips)), WAIT));
        app.runUntilShown(DashBoard.class, WAIT);
    }

    @Test
    public void questClaimCreditsTheRewardAndRefreshesTheList() throws Exception {
        loginToLobby();
        User user = me();
        // The counter key is today's ISO date plus "|play"; setting it to 3 makes the "Play 3
        // games" quest show as complete.
        user.counters.put(LocalDate.now() + "|play", 3);
        app.tap("btnQuests");
        ActivityQuestAchivement quests = app.runUntilShown(ActivityQuestAchivement.class, WAIT);
        assertTrue(app.runUntil(() -> app.screenText().contains("Completed 3 / 3"), WAIT));
        long before = user.chips;
        View row = quests.questGrid.getChildAt(0);
        assertEquals("Play 3 games", ((TextView) row.findViewById(R.id.taskname)).getText().toString());
        row.findViewById(R.id.btnclaim).performClick();
        assertEquals("play", serverGot("QRC").optString("sub_type"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Play 3 games (claimed)"), WAIT));
        // The quest reward this test fixes is 1500 chips.
        assertEquals(before + 1500, user.chips);
        assertEquals(user.chips, PreferenceManager.getChips());
    }

    @Test
    public void levelUpShowsTheNewLevelThenTheTierStrip() throws Exception {
        loginToLobby();
        // The level is raised directly on the server record; leaving the MoreApps screen is what
        // brings LevelUp up here.
        me().level = 3;
        app.tap("btnMoreApps");
        app.runUntilShown(MoreApps.class, WAIT);
        app.tap("close");
        app.runUntilShown(LevelUp.class, WAIT);
        assertEquals("Gold", text("label_text"));
        assertTrue(text("text").contains("1,500 Chips"));
        assertEquals(3, PreferenceManager.getLevel());
        app.tap("button");
        app.runUntilShown(DashBoard.class, WAIT);

        app.tap("btnProfile");
        app.runUntilShown(ProfileActivity.class, WAIT);
        app.tap("info_btn");
        app.runUntilShown(LevelInfo.class, WAIT);
        assertEquals("Gold", text("tvCurrentLevel"));
        assertEquals("Platinum", text("tvNextLevel"));
        assertEquals("Gamet", text("t27"));
    }

    @Test
    public void rateUsCardBelowTheThresholdOpensFeedbackAndGetsTheBonus() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnFreeChips");
        app.runUntilShown(Activity_Free_Chips.class, WAIT);
        app.tap("clRateUs");
        app.runUntilShown(DashBoard.class, WAIT);
        // The star row only appears after the rate card opens on the lobby, so the test waits for
        // star2 before tapping it.
        assertTrue(app.runUntil(() -> app.find("star2") != null, WAIT));
        app.tap("star2");
        app.tap("btnRateUs");
        serverGot("RGB");
        app.runUntilShown(EarnFreeChips.class, WAIT);
        app.tap("watch_now");
        app.runUntilShown(Feedback.class, WAIT);
        // Below the threshold, the server still marks the user as rated and credits 2000, while
        // the stored rate preference stays 0 and Feedback opens.
        assertEquals(1, me().rated);
        assertEquals(before + 2000, me().chips);
        assertEquals(0, PreferenceManager.getRate());
    }

    @Test
    public void ratingBonusIsGivenOnce() throws Exception {
        loginToLobby();
        // Marking the user as already rated means the same taps must leave the balance unchanged
        // and show the refusal text.
        me().rated = 1;
        long before = me().chips;
        app.tap("btnRateUs");
        app.tap("btnRateUs");
        serverGot("RGB");
        assertTrue(app.runUntil(() -> app.screenText().contains("You already got the rating bonus."), WAIT));
        assertEquals(before, me().chips);
    }

    @Test
    public void promoCodeGoesToTheServerAndItsRewardShows() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnPromoCode");
        ((TextView) app.find("etPromoCode")).setText("WELCOME");
        app.tap("btnSubmit");
        // The second SP event is the one that carries the typed code, so serverGot waits for two.
        assertEquals("WELCOME", serverGot("SP", 2).optString("giftCode"));
        app.runUntilShown(EarnFreeChips.class, WAIT);
        assertTrue(app.screenText().contains("Promo code accepted"));
        assertEquals(before + 2000, me().chips);
        assertEquals(me().chips, PreferenceManager.getChips());
    }

    @Test
    public void anUnknownPromoCodeShowsTheServersError() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnPromoCode");
        ((TextView) app.find("etPromoCode")).setText("NOSUCHCODE");
        app.tap("btnSubmit");
        assertTrue(app.runUntil(() -> app.screenText().contains("The code NOSUCHCODE is not valid."), WAIT));
        // A rejected code leaves the user on the lobby rather than opening a reward popup.
        assertTrue(app.top() instanceof DashBoard);
        assertEquals(before, me().chips);
    }

    @Test
    public void weeklyWinnersPopupShowsLastWeeksWinners() throws Exception {
        User winner = server.addUser("Winner");
        // The winner's entry is keyed by last week, which is what the popup lists, and is set
        // before launch so the first fetch includes it.
        winner.weekWins.put(week(1), 90000L);
        app.launchApp();
        app.runUntilShown(DailyBonus.class, WAIT).finish();
        // Posts the same message to DashBoard's static handler that brings the special offer;
        // closing that offer is what shows the weekly winners.
        DashBoard.mainHandler.obtainMessage(2009, 1, 0, false).sendToTarget();
        app.runUntilShown(Activity_Special_Offer.class, WAIT);
        app.tap("btnClose");
        app.runUntilShown(WeeklyWinners.class, WAIT);
        assertTrue(app.screenText().contains("Winner"));
        app.tap("close");
        app.runUntilShown(DashBoard.class, WAIT);
    }

    /** The weekly winners popup shows the user's own winnings in full, past what an int holds. */
    @Test
    public void weeklyWinnersShowTheUsersWinningsInFull() throws Exception {
        app.launchApp();
        app.runUntilShown(DailyBonus.class, WAIT).finish();
        // Locks the server while the user's map changes, so the edit does not interleave with
        // server code that synchronizes on the same object.
        synchronized (server) {
            // 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647); held in an int, it would
            // wrap to -1,294,967,296.
            me().weekWins.put(week(1), 3000000000L);
        }
        // Replays WW as if this user had asked, and the next line waits until the reply has
        // reached GameSettings before opening the popup.
        server.handleAs(me(), "WW", new JSONObject());
        assertTrue(app.runUntil(() -> String.valueOf(GameSettings.getInstance().weeklyWinnersData).contains("3000000000"), WAIT));
        DashBoard.mainHandler.obtainMessage(2009, 1, 0, false).sendToTarget();
        app.runUntilShown(Activity_Special_Offer.class, WAIT);
        app.tap("btnClose");
        app.runUntilShown(WeeklyWinners.class, WAIT);
        // The exact digits are expected, with no grouping commas and no int wrap.
        assertEquals("3000000000", text("text_detail4"));
    }

    @Test
    public void weeklyContestListsThisAndLastWeek() throws Exception {
        User winner = server.addUser("Champion");
        winner.weekWins.put(week(0), 50000L);
        loginToLobby();
        app.tap("btnWeeklyContest");
        app.runUntilShown(WeeklyContest.class, WAIT);
        assertTrue(app.runUntil(() -> app.screenText().contains("Champion"), WAIT));
        app.tap("last_week");
        // Tapping last_week sends a second WWN event, and that one must carry the "lw" filter.
        assertEquals("lw", serverGot("WWN", 2).optString("Filter"));
    }

    @Test
    public void leaderBoardMarksTheTopThree() throws Exception {
        // Player1 to Player4 get 100000 times their number, so Player4 leads with 400000, then
        // Player3 with 300000, then Player2 with 200000.
        for (int i = 1; i <= 4; i++) server.addUser("Player" + i).chips = 100000L * i;
        loginToLobby();
        app.tap("btnLeaderBoard");
        app.runUntilShown(LeaderBoard.class, WAIT);
        app.tap("alltime_selected");
        assertEquals("LB", serverGot("LB", 2).optString("type"));
        LeaderBoard board = (LeaderBoard) app.top();
        // The first place sits at index 1 of topPlayerNames, the second at 0 and the third at 2,
        // and two entries remain in the list below them.
        assertTrue(app.runUntil(() -> board.topPlayerNames[1].getText().toString().equals("Player4"), WAIT));
        assertEquals("Player3", board.topPlayerNames[0].getText().toString());
        assertEquals("Player2", board.topPlayerNames[2].getText().toString());
        assertEquals(2, board.leaderList.getAdapter().getCount());
    }

    // ---- helpers

    /**
     * Ends the app's connection as the app's own logout would, so that no later test sees this one's
     * socket drop, and forgets a promo code, which the process keeps for its later sign-ups.
     */
    @After
    public void endConnection() {
        // The flag is set before the disconnect so the drop is handled as a manual one, not as a
        // lost connection.
        GameSettings.setManualDisconnect(true);
        ConnectionManager.disconnectSocket();
        GameSettings.getInstance().giftCode = "";
    }

    /** Waits until the server got the event that many times; returns that one's data. */
    private JSONObject serverGot(String en, int times) throws Exception {
        // Counts the events every time the loop checks, so earlier sends of the same event count
        // toward times.
        if (!app.runUntil(() -> server.received(en).size() >= times, WAIT))
            throw new AssertionError("the server got " + en + " fewer than " + times + " times");
        // Returns the times-th event received, so a times of 2 gives the second one.
        return server.received(en).get(times - 1);
    }

    private User me() {
        // Looks up the server's own record through the id the app keeps in preferences, so its
        // fields reflect the server's state.
        return server.users.get(PreferenceManager.getId());
    }

    private String text(String id) {
        View v = app.find(id);
        // A missing view, or one that is not a TextView, gives an empty string, so equality checks
        // fail rather than throw.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static String week(int back) {
        // Uses the ISO week-based year instead of the calendar year, so days near New Year land in
        // the same week key the server uses.
        LocalDate d = LocalDate.now().minusWeeks(back);
        // The week is not zero-padded, so week 5 becomes "-W5".
        return d.get(IsoFields.WEEK_BASED_YEAR) + "-W" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }
}
