/*
 * Drives the app through notification, inbox, push, ad and more-games flows, each against the test
 * server from the base class. Most tests enter through loginToLobby(). Others enter the way the
 * system would: by handing an FCM intent to the messaging service, by starting a notification's
 * saved intent, or by reporting the process lifecycle by hand. A test acts with app.tap, app.step
 * or performClick on a row's view. It then checks what the app sent with serverGot, and the
 * resulting state on the server's User records through me(). The helpers build JSON payloads,
 * count list rows, read app-open impressions from logged analytics events, and take the intent a
 * tap sends outside the app.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.utils.AppOpenManager;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import ads.AdCallback;

import gameserver.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of notifications, the inbox, push messages, the ads and the more-games screens, each
 * from the lobby or from the system's own entry (a push message, the app's return to the front).
 */
public class NotificationAdJobsTest extends AppTestBase {

    /**
     * Takes the first value server.users iterates. Each test calls loginToLobby or opens the lobby
     * before adding other users, so the tests rely on that iteration yielding the signed-in
     * player; a test that added users first would get someone else.
     */
    private User me() {
        return server.users.values().iterator().next();
    }

    /**
     * Pairs alternate keys and values, so data("bdid", id, "index", 2) gives {"bdid": id, "index":
     * 2}. Keys must be Strings or the cast throws. An odd number of arguments reads past the end
     * of kv and throws ArrayIndexOutOfBoundsException.
     */
    private static JSONObject data(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The row views a list shows now. */
    private static int rows(ListView list) {
        // Counts adapter items, not laid-out views, and gives 0 before an adapter is set. Callers
        // pair it with getChildCount, because the two agree only once layout has caught up with
        // the data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * getChildAt indexes the views laid out on screen, not adapter positions, and returns null
     * past the last laid-out row. Callers therefore wait for getChildCount to reach the expected
     * count before calling this.
     */
    private static View rowView(ListView list, int index, int id) {
        return list.getChildAt(index).findViewById(id);
    }

    // ---- 1. notifications

    @Test
    public void notificationsListBuddyRequestAndAcceptingItMakesABuddyAndTheRowGoes() throws Exception {
        loginToLobby();
        User friend = server.addUser("Friend");
        // The friend sends ABR naming the player, so the buddy request is already on the server
        // when the notifications screen loads.
        server.handleAs(friend, "ABR", data("bdid", me().id));
        app.tap("btnNotifications");
        Notifications screen = app.runUntilShown(Notifications.class, WAIT);
        ListView list = screen.findViewById(R.id.list_view);
        // Both counts must reach 1: the adapter's item and its laid-out row, which rowView needs
        // in order to find the accept button.
        assertTrue(app.runUntil(() -> rows(list) == 1 && list.getChildCount() == 1, WAIT));
        assertTrue(app.screenText().contains("sent a buddy request"));
        rowView(list, 0, R.id.accept).performClick();
        // Accepting sends AB naming the requester, and the test then expects DUN as well.
        assertEquals(friend.id, serverGot("AB").optString("bdid"));
        serverGot("DUN");
        assertTrue(app.runUntil(() -> me().buddies.contains(friend.id), WAIT));
        assertEquals(0, rows(list));
        assertTrue(app.runUntil(() -> app.screenText().contains("is now your buddy"), WAIT));
    }

    /** Opens the notifications from the lobby; returns their list once it shows that many rows. */
    private ListView openNotifications(int count) throws Exception {
        app.tap("btnNotifications");
        ListView list = app.runUntilShown(Notifications.class, WAIT).findViewById(R.id.list_view);
        assertTrue(app.runUntil(() -> rows(list) == count && list.getChildCount() == count, WAIT));
        return list;
    }

    /** A row's close icon removes that row and leaves the others. */
    @Test
    public void notificationsCloseIconRemovesItsOwnRow() throws Exception {
        loginToLobby();
        User friend = server.addUser("Friend"), giver = server.addUser("Giver");
        // Two notifications arrive, a private chat message and a 500-chip gift, so the list opens
        // with two rows.
        server.handleAs(friend, "CM", data("rid", me().id, "msg", "hello there", "type", "private"));
        server.handleAs(giver, "SCTF", data("ToUserId", me().id, "chips", 500));
        ListView list = openNotifications(2);
        assertTrue(app.screenText().contains("500 chips"));
        // Row 1 is the gift here: after its close icon is tapped, the chat row stays and the "500
        // chips" text goes.
        rowView(list, 1, R.id.message).performClick();
        serverGot("DUN");
        assertTrue(app.runUntil(() -> rows(list) == 1 && list.getChildCount() == 1, WAIT));
        assertTrue(app.screenText(), app.screenText().contains("sent a message to you."));
        assertFalse(app.screenText().contains("500 chips"));
    }

    @Test
    public void notificationsReplyToAChatOpensTheMessagesAndSendsTheAnswer() throws Exception {
        loginToLobby();
        User friend = server.addUser("Friend");
        server.handleAs(friend, "CM", data("rid", me().id, "msg", "hello there", "type", "private"));
        // The second message comes from the same friend and still yields one notification row
        // (openNotifications(1)). Its comma and quotes check that the chat keeps such text as one
        // message.
        server.handleAs(friend, "CM", data("rid", me().id, "msg", "free at 5, \"ok\"?", "type", "private"));
        ListView list = openNotifications(1);
        assertTrue(app.screenText().contains("sent a message to you."));
        rowView(list, 0, R.id.accept).performClick();
        MessageScreen chat = app.runUntilShown(MessageScreen.class, WAIT);
        assertTrue(app.screenText().contains("hello there"));
        // each message is one row, its comma and quotes kept
        assertEquals(2, ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount());
        assertTrue(app.screenText().contains("free at 5, \"ok\"?"));
        serverGot("DUN");
        // Types the reply into edit_chat. The comma in the reply is sent back unchanged, as the
        // assertion on "msg" checks.
        app.step("edit_chat:fine, thanks");
        app.tap("send");
        JSONObject sent = serverGot("CM");
        assertEquals(friend.id, sent.optString("rid"));
        assertEquals("fine, thanks", sent.optString("msg"));
        // Sending the reply clears the player's notifications on the server, and the notifications
        // screen returns with an empty list.
        assertTrue(me().notifications.isEmpty());
        Notifications back = app.runUntilShown(Notifications.class, WAIT);
        assertEquals(0, rows(back.findViewById(R.id.list_view)));
    }

    @Test
    public void notificationsJoinAnInvitedTableOpensThatTable() throws Exception {
        loginToLobby();
        User friend = server.addUser("Friend");
        // PRTB first gives the friend a private table, so the ITJT invite that follows has a table
        // to point at. The accept then joins friend.table by its id.
        server.handleAs(friend, "PRTB", data("bv", 100, "mode", "S", "mode_status", "private"));
        server.handleAs(friend, "ITJT", data("bdids", new JSONArray().put(me().id), "index", 2));
        ListView list = openNotifications(1);
        assertTrue(app.screenText().contains("invited you on private table"));
        rowView(list, 0, R.id.accept).performClick();
        assertEquals(friend.table.id, serverGot("JTB").optString("t_id"));
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals(friend.table, me().table);
        // The failure message carries the leftover notifications and the DUN requests the server
        // received, to show why the list did not empty.
        assertTrue(me().notifications.toString() + server.received("DUN"), app.runUntil(() -> me().notifications.isEmpty(), WAIT));
    }

    @Test
    public void notificationsBlockIgnoreAndDismissEachRemoveTheirRow() throws Exception {
        loginToLobby();
        User pest = server.addUser("Pest"), other = server.addUser("Other"), giver = server.addUser("Giver");
        // Three rows in arrival order: row 0 is Pest's request, row 1 Other's, row 2 the gift.
        server.handleAs(pest, "ABR", data("bdid", me().id));
        server.handleAs(other, "ABR", data("bdid", me().id));
        server.handleAs(giver, "SCTF", data("ToUserId", me().id, "chips", 500));
        ListView list = openNotifications(3);
        // Blocking sends BU and then RBR, both naming Pest, and drops that row. That leaves
        // Other's request at row 0.
        rowView(list, 0, R.id.block).performClick();
        assertEquals(pest.id, serverGot("BU").optString("bdid"));
        assertEquals(pest.id, serverGot("RBR").optString("bdid"));
        assertTrue(app.runUntil(() -> me().blocked.contains(pest.id) && rows(list) == 2 && list.getChildCount() == 2, WAIT));
        // Ignoring sends a second RBR, so two in all, and leaves no pending request from Other to
        // the player.
        rowView(list, 0, R.id.ignore).performClick();
        assertTrue(app.runUntil(() -> server.received("RBR").size() == 2 && rows(list) == 1 && list.getChildCount() == 1, WAIT));
        assertFalse(other.requestsSent.contains(me().id));
        assertTrue(app.screenText().contains("500 chips"));
        // The gift's close icon removes the last row, and the empty-state view no_data appears.
        rowView(list, 0, R.id.message).performClick();
        assertTrue(app.runUntil(() -> me().notifications.isEmpty(), WAIT));
        assertEquals(0, rows(list));
        assertTrue(app.find("no_data") != null);
    }

    // ---- 2. inbox

    @Test
    public void inboxListsUnreadChatsOpensRepliesAndDeletes() throws Exception {
        loginToLobby();
        User friend = server.addUser("Friend");
        // PRC with "tu" set to the player delivers one unread chat before the inbox is opened.
        server.handleAs(friend, "PRC", data("tu", me().id, "m", "are you there"));
        app.tap("btnInbox");
        ListView list = app.runUntilShown(Activity_Inbox.class, WAIT).findViewById(R.id.message_list);
        assertTrue(app.runUntil(() -> list.getChildCount() == 1, WAIT));
        assertTrue(app.screenText().contains("Unread Messages"));
        assertTrue(app.screenText().contains("Friend : are you there"));
        // Opening the chat asks the server for its history with GCTH, naming the friend in "fu".
        rowView(list, 0, R.id.go_btn).performClick();
        assertEquals(friend.id, serverGot("GCTH").optString("fu"));
        assertTrue(app.runUntil(() -> app.find("lvMessages") != null && app.screenText().contains("are you there"), WAIT));
        app.step("etChatMessage:yes, here");
        app.tap("btnSend");
        JSONObject sent = serverGot("PRC");
        assertEquals(friend.id, sent.optString("tu"));
        assertEquals("yes, here", sent.optString("m"));
        app.tap("close");
        // Closing the chat makes the inbox load again (a second GGCH). The row now shows the
        // latest message, and the unread header is gone.
        assertTrue(app.runUntil(() -> server.received("GGCH").size() == 2 && list.getChildCount() == 1
                && !app.screenText().contains("Unread Messages") && app.screenText().contains("Friend : yes, here"), WAIT));
        // Declining sends DCM with the friend's id under "_id". The third GGCH reload finds no
        // chats, so the empty view message_nulldata shows.
        rowView(list, 0, R.id.decline_btn).performClick();
        assertEquals(friend.id, serverGot("DCM").optString("_id"));
        assertTrue(app.runUntil(() -> server.received("GGCH").size() == 3 && app.find("message_nulldata") != null, WAIT));
        assertEquals(0, list.getChildCount());
    }

    // ---- 3. push messages

    /** Hands the service an intent as FCM does on this device (a message or a new token). */
    private static void deliver(Intent intent) {
        // Builds, starts and destroys a fresh service for each delivery, so no service instance or
        // its state carries over from one message to the next.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps a notification while the app is not running: the system starts its intent in a new process. */
    private void tap(Notification n) {
        PreferenceManager.setAppOpenBlocked(false);
        // getSavedIntent gives the Intent the notification's PendingIntent wraps, so the driver
        // starts exactly what the tap would start.
        app.launch(shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void pushTokenIsWhatTheSignUpSends() throws Exception {
        // The token arrives before any login, and the sign-up request SP later carries it in "sn".
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "device-token-1"));
        loginToLobby();
        assertEquals("device-token-1", serverGot("SP").optString("sn"));
    }

    @Test
    public void pushWebOfferShowsItsImageNotificationAndATapOpensTheApp() throws Exception {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "server")
                .putExtra("otherData", data("Type", "image", "Image", server.url() + "/images/weboffer.png", "Alert", "Weekend offer", "Text", "Double chips").toString()));
        // The notification is waited for rather than read at once: it is posted only after its
        // image, served from server.url(), has been handled.
        assertTrue(app.runUntil(() -> shadowOf(notifications()).getNotification(10001) != null, WAIT));
        Notification n = shadowOf(notifications()).getNotification(10001);
        // contentView is a RemoteViews. Applying it inflates the real layout, so its title, text
        // and image can be read.
        View content = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Weekend offer", ((TextView) content.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Double chips", ((TextView) content.findViewById(R.id.message_text)).getText().toString());
        assertTrue(((ImageView) content.findViewById(R.id.image_bg)).getDrawable() instanceof BitmapDrawable);
        tap(n);
        // The tap first shows LoginActivity, which then moves on to the lobby or to the daily
        // bonus screen.
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.runUntil(() -> app.top() instanceof DashBoard || app.top() instanceof DailyBonus, WAIT));
    }

    @Test
    public void pushMessageInTheBackgroundShowsANotificationThatOpensTheApp() throws Exception {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "server")
                .putExtra("gcm.notification.title", "Court Piece").putExtra("gcm.notification.body", "Your friends are playing"));
        // A message with a notification title and body is posted under id 0 and read without
        // waiting.
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Your friends are playing", n.extras.getString(Notification.EXTRA_TEXT));
        tap(n);
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.runUntil(() -> app.top() instanceof DashBoard || app.top() instanceof DailyBonus, WAIT));
    }

    // ---- 4. the app-open ad

    /** The app-open ads shown so far (the app-open manager reports each impression to analytics). */
    private static List<String> appOpenImpressions() {
        List<String> units = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents())
            if (e.first.equals("paid_ad_impression")) units.add(e.second.getString("adunitid"));
        return units;
    }

    /**
     * The user leaves the app (home) and comes back to the screen in front: the process's
     * lifecycle (ProcessLifecycleOwner) reports stop and start, as it does when the last activity
     * stops and one starts again. (The host keeps library statics between tests: ProcessLifecycleOwner
     * stays attached to the first test's application with that run's counts, so the process
     * lifecycle is reported here rather than counted from this run's activities.)
     */
    @SuppressWarnings("unchecked")
    private void leaveAndReturn() throws Exception {
        // AppDriver keeps its screens in a private "stack" list. Its last entry is the screen in
        // front, the one the user would leave and return to.
        java.lang.reflect.Field f = AppDriver.class.getDeclaredField("stack");
        f.setAccessible(true);
        List<ActivityController<? extends Activity>> stack = (List<ActivityController<? extends Activity>>) f.get(app);
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The order follows Android's own: the front activity stops before the process reports
        // ON_STOP, and it restarts before the process reports ON_START. Resume comes last, so
        // whatever reacts to the process start does so while that activity is started but not yet
        // resumed.
        front.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        front.restart();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        front.resume().visible();
    }

    @Test
    public void appOpenAdShowsBeforeTheLobbyAndOnReturnToTheApp() throws Exception {
        // Impressions are counted from a baseline taken here, because the logged events read back
        // may already hold ones from before this test.
        int before = appOpenImpressions().size();
        loginToLobby();
        assertEquals(before + 1, appOpenImpressions().size());
        assertTrue(PreferenceManager.isLaunchAppOpen());
        // one app-open manager watches the process: one ad on each return
        assertEquals(1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
        AppOpenManager manager = AppOpenManager.getInstance((PreferenceManager) RuntimeEnvironment.getApplication());
        // With a baseline of 3, login brings the count to 4. The first return then expects 5 and
        // the second 6, each reporting the high app-open unit.
        for (int r = 1; r <= 2; r++) {
            int shown = before + 1 + r;
            // The return happens only once an ad is loaded; without one, no impression could
            // follow the ON_START.
            assertTrue(app.runUntil(manager::isAdAvailable, WAIT));   // the next ad has loaded
            leaveAndReturn();
            assertTrue(app.runUntil(() -> appOpenImpressions().size() >= shown, WAIT));
            assertEquals(shown, appOpenImpressions().size());
            assertEquals("standin/app-open/high", appOpenImpressions().get(shown - 1));
        }
    }

    @Test
    public void appOpenAdOnReturnFollowsTheServersFrequency() throws Exception {
        // With a frequency list of just 0 from the server, a return must show no ad. The assertion
        // checks that the count stays put for two seconds.
        server.appOpenFrequency = List.of(0);
        loginToLobby();
        int shown = appOpenImpressions().size();
        leaveAndReturn();
        assertFalse(app.runUntil(() -> appOpenImpressions().size() > shown, 2000));
    }

    // ---- 5. interstitials

    /** The lobby's interstitial (the app's own wrapper), counting the ads it shows. */
    private static class CountedInterstitial extends ads.InterstitialAd {
        /**
         * Counts calls to show, each one before delegating to the real show.
         */
        int shown;

        CountedInterstitial(Context context) {
            super(context);
            // Loads at construction so that isLoaded can turn true before the quests screen is
            // opened.
            load();
        }

        @Override
        public void show(Activity activity, AdCallback callback) {
            shown++;
            super.show(activity, callback);
        }
    }

    /** Opens the quests with the daily play quest complete; returns the lobby's interstitial, loaded. */
    private CountedInterstitial openQuestsWithAClaim() throws Exception {
        DashBoard lobby = loginToLobby();
        CountedInterstitial ad = new CountedInterstitial(lobby);
        // Replaces the lobby's static interstitial, so the quest screen's claim goes through this
        // counting instance.
        DashBoard.interstitialAd = ad;
        assertTrue(app.runUntil(ad::isLoaded, WAIT));
        // The counter key is today's date with "|play". Setting it to 3 makes the daily play quest
        // show "Completed 3 / 3", with its claim button active.
        me().counters.put(LocalDate.now() + "|play", 3);
        app.tap("btnQuests");
        app.runUntilShown(ActivityQuestAchivement.class, WAIT);
        assertTrue(app.runUntil(() -> app.screenText().contains("Completed 3 / 3"), WAIT));
        return ad;
    }

    @Test
    public void questClaimShowsAnInterstitialThenClaims() throws Exception {
        CountedInterstitial ad = openQuestsWithAClaim();
        ((ActivityQuestAchivement) app.top()).questGrid.getChildAt(0).findViewById(R.id.btnclaim).performClick();
        // The claim shows exactly one interstitial before QRC goes out for the "play" quest.
        assertEquals(1, ad.shown);
        assertEquals("play", serverGot("QRC").optString("sub_type"));
        // After the ad, another is loaded in its place.
        assertTrue(app.runUntil(ad::isLoaded, WAIT));
    }

    /** A first-games count in the config without a first-games pattern leaves the claim to the usual frequency. */
    @Test
    public void questClaimWithAFirstGamesCountButNoFirstGamesPatternClaims() throws Exception {
        CountedInterstitial ad = openQuestsWithAClaim();
        // first_few_games is set in remote config after the quests open and just before the claim,
        // so only the claim sees it.
        GameSettings.getInstance().remoteConfig.put("first_few_games", 3);
        ((ActivityQuestAchivement) app.top()).questGrid.getChildAt(0).findViewById(R.id.btnclaim).performClick();
        assertEquals("play", serverGot("QRC").optString("sub_type"));
        assertEquals(1, ad.shown);
    }

    @Test
    public void interstitialsFollowTheServersFrequency() throws Exception {
        // An ad frequency of 0 lets the claim through with no interstitial shown.
        server.adFrequency = List.of(0);
        CountedInterstitial ad = openQuestsWithAClaim();
        ((ActivityQuestAchivement) app.top()).questGrid.getChildAt(0).findViewById(R.id.btnclaim).performClick();
        assertEquals("play", serverGot("QRC").optString("sub_type"));
        assertEquals(0, ad.shown);
    }

    // ---- 6. rewarded videos

    @Test
    public void miniGameWithoutDiamondsPlaysAVideoThenOpensTheGame() throws Exception {
        loginToLobby();
        // Coins are cleared both on the server and in the local preference, so the hub offers the
        // video in place of a paid round.
        me().coins = 0;
        PreferenceManager.setCoins(0);
        app.tap("btnMiniGame");
        app.runUntilShown(MiniGame.class, WAIT);
        assertTrue(app.runUntil(() -> DashBoard.rewardedAd.isLoaded() && app.find("play_hi_lo") != null, WAIT));
        app.tap("play_hi_lo");
        assertTrue(app.runUntil(() -> app.find("btnWatchVideo") != null, WAIT));
        app.tap("btnWatchVideo");
        app.runUntilShown(High_Low.class, WAIT);
        serverGot("SHL");
        // Watching the video uses up the rewarded ad, and another has to load after the game
        // starts SHL.
        assertTrue(app.runUntil(() -> DashBoard.rewardedAd.isLoaded(), WAIT));
    }

    // ---- 7. native ad

    @Test
    public void myProfileShowsTheNativeAdOfTheServersUnit() throws Exception {
        loginToLobby();
        app.tap("btnProfile");
        ProfileActivity profile = app.runUntilShown(ProfileActivity.class, WAIT);
        TemplateView template = profile.findViewById(R.id.my_template);
        // The template waits both to become visible and to hold an ad. The body text names the
        // unit the server configured.
        assertTrue(app.runUntil(() -> template.getVisibility() == View.VISIBLE && template.getNativeAd() != null, WAIT));
        assertEquals("Ad unit standin/native/high", template.getNativeAd().getBody());
    }

    // ---- 8. more games

    /** Taps a view; returns the intent it started outside the app (before the host takes it). */
    private static Intent tapToOutside(View v) {
        v.performClick();
        // peekNextStartedActivity reads the intent without removing it from the application's
        // started queue.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void moreGamesListsTheServersGamesAndATapOpensItsStorePage() throws Exception {
        loginToLobby();
        app.tap("btnMoreApps");
        MoreApps screen = app.runUntilShown(MoreApps.class, WAIT);
        ViewGroup tiles = screen.findViewById(R.id.hsl_btn_layout);
        assertTrue(app.screenText().contains("Rummy"));
        assertTrue(app.screenText().contains("Ludo"));
        // The list leaves out Court Piece while showing the server's other games.
        assertFalse(app.screenText().contains("Court Piece"));
        // Tile 2's tap starts an ACTION_VIEW intent for its market page.
        Intent store = tapToOutside(tiles.getChildAt(2).findViewById(R.id.main_linear));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.teenpatti", store.getDataString());
    }

    @Test
    public void aTableRequestOnMoreGamesJoinsThatTable() throws Exception {
        loginToLobby();
        app.tap("btnMoreApps");
        MoreApps screen = app.runUntilShown(MoreApps.class, WAIT);
        User friend = server.addUser("Friend");
        server.handleAs(friend, "PRTB", data("bv", 100, "mode", "S", "mode_status", "private"));
        server.handleAs(friend, "ITJT", data("bdids", new JSONArray().put(me().id), "index", 2));
        View banner = screen.findViewById(R.id.request_frame);
        // An invite that arrives while the more-games screen is open shows the request banner in
        // place.
        assertTrue(app.runUntil(() -> banner.getVisibility() == View.VISIBLE, WAIT));
        assertTrue(app.screenText().contains("Friend request you to join the table"));
        app.tap("accept_request");
        assertEquals(friend.table.id, serverGot("JTB").optString("t_id"));
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals(friend.table, me().table);
    }

    @Test
    public void newGameBannerShowsAndATapOpensItsStorePage() throws Exception {
        loginToLobby();
        app.tap("btnNewGame");
        NewGameProm screen = app.runUntilShown(NewGameProm.class, WAIT);
        ImageView banner = screen.findViewById(R.id.banner_Image);
        // The banner counts as shown only once its image has loaded and the server has received a
        // "display" track.
        assertTrue(app.runUntil(() -> banner.getDrawable() != null && server.tracked.contains("display"), WAIT));
        Intent store = tapToOutside(banner);
        assertEquals("market://details?id=com.example.rummy", store.getDataString());
        // The tap reports "click" to the server and closes the promotion screen.
        assertTrue(app.runUntil(() -> server.tracked.contains("click") && !(app.top() instanceof NewGameProm), WAIT));
    }
}
