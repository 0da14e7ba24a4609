/*
 * Checks the profile, avatar, photo, settings, chips history and feedback screens end to end
 * against the test server. Each test asserts both the request a tap sends and the state the server
 * and PreferenceManager hold afterwards. Every test logs in first, and most taps go through
 * tapAfterGuard, which lets a second pass so the screens accept the tap. The photo tests hand a
 * generated bitmap back as the gallery or camera result. A @Before hook empties FileProvider's
 * static path cache so that each test's files directory is resolved afresh.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.events.ConnectionManager;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import gameserver.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

/** My profile, name, avatar and photo; the settings, chips history and feedback. */
public class ProfileJobsTest extends AppTestBase {

    @Test
    public void myProfileShowsTheServersStats() throws Exception {
        loginToLobby();
        User u = me();
        u.gamesPlayed = 12;
        u.gamesWon = 7;
        u.biggestWin = 45000;
        u.chips = 23000;
        u.levelPoints = 40;             // level 1 runs from 0 to 100 points
        u.lastResults.add("W");
        u.lastResults.add("L");
        openMyProfile();
        // Opening the profile sends UPIT with the user's own id; the values set above come back
        // from that reply.
        assertEquals(u.id, serverGot("UPIT").optString("uid"));
        assertEquals("7", text("game_won_count"));
        assertEquals(PreferenceManager.formatStringNumber("45000"), text("biggest_chips_count"));
        assertEquals(u.uin, text("barcode").trim());
        assertEquals(PreferenceManager.formatCompact(23000), text("chips_text"));
        assertEquals(23000, PreferenceManager.getChips());
        assertNotNull(app.find("win_lost_2"));       // the W/L strip: two games
        assertNull(app.find("win_lost_3"));
        assertEquals(40, ((android.widget.SeekBar) app.find("profile_progress")).getProgress());
    }

    /** Six or more last results still show the W/L strip's five badges. */
    @Test
    public void sixLastResultsShowAllFiveWinLostBadges() throws Exception {
        loginToLobby();
        // Six results alternating W and L, one more than the strip's five badges.
        for (int i = 0; i < 6; i++) me().lastResults.add(i % 2 == 0 ? "W" : "L");
        openMyProfile();
        for (int i = 1; i <= 5; i++) assertNotNull("badge win_lost_" + i + " not shown", app.find("win_lost_" + i));
    }

    @Test
    public void changedNameGoesToTheServerAndShowsInTheLobby() throws Exception {
        loginToLobby();
        openMyProfile();
        app.tap("change_name");
        ((EditText) app.find("edttitle")).setText("Rustam");
        // tapAfterGuard lets the guard second pass so that the confirming tap is accepted.
        tapAfterGuard("change_name");
        // EN carries the new name in its un field.
        assertEquals("Rustam", serverGot("EN").optString("un"));
        // The server records the name before the profile text is checked.
        assertTrue(app.runUntil(() -> me().name.equals("Rustam"), WAIT));
        assertEquals("Rustam", text("username_txt"));
        tapAfterGuard("close");
        DashBoard lobby = app.runUntilShown(DashBoard.class, WAIT);
        assertEquals("Rustam", ((TextView) lobby.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void anEmptyNameIsNotSentAndFacebookPlayersCannotRename() throws Exception {
        loginToLobby();
        String name = PreferenceManager.getUserName();
        openMyProfile();
        app.tap("change_name");
        ((EditText) app.find("edttitle")).setText("   ");
        tapAfterGuard("change_name");
        // Lets 300 ms pass so that an EN send, had there been one, would have reached the server
        // before the check.
        app.runUntil(() -> false, 300);
        assertTrue(server.received("EN").isEmpty());
        assertEquals(name, text("username_txt"));
        tapAfterGuard("close");
        app.runUntilShown(DashBoard.class, WAIT);
        // The stored login type is switched to FB before the profile is reopened; the rename
        // control must then be absent.
        PreferenceManager.setLoginType("FB");
        openMyProfile();
        assertNull(app.find("change_name"));
    }

    @Test
    public void pickingAnAvatarSetsThePictureAndAPaidOneCostsChips() throws Exception {
        loginToLobby();
        openMyProfile();
        app.tap("change_profile");
        // The picker dialog's buttons appear later; button2 opens the avatar list, which sends
        // GAA.
        app.runUntil(() -> app.find("button2") != null, WAIT);
        app.tap("button2");
        assertNotNull(serverGot("GAA"));
        AvatarScreen avatars = app.runUntilShown(AvatarScreen.class, WAIT);
        long chips = me().chips;
        int avatar = paidAvatarNotMine();
        // Grid positions start at 0, so avatar 7 sits at position 6.
        tapAvatar(avatars, avatar - 1);
        // CA names the avatar as "a" plus its number.
        assertEquals("a" + avatar, serverGot("CA").optString("aid"));
        assertTrue(app.runUntil(() -> PreferenceManager.getUserPicture().endsWith("avatars/" + avatar + ".png"), WAIT));
        assertEquals("avatars/" + avatar + ".png", me().pp);
        // Each step above avatar 6 costs 1000 chips: avatar 7 costs 1000, avatar 8 costs 2000.
        assertEquals(chips - 1000 * (avatar - 6), me().chips);
        // The app's stored chips must catch up with the server's new value.
        assertTrue(app.runUntil(() -> PreferenceManager.getChips() == me().chips, WAIT));
    }

    @Test
    public void anAvatarDearerThanMyChipsIsNotBought() throws Exception {
        loginToLobby();
        me().chips = 500;
        openMyProfile();
        // Waits until the app holds 500 chips, so the purchase check sees the reduced amount.
        assertTrue(app.runUntil(() -> PreferenceManager.getChips() == 500, WAIT));
        app.tap("change_profile");
        app.runUntil(() -> app.find("button2") != null, WAIT);
        app.tap("button2");
        AvatarScreen avatars = app.runUntilShown(AvatarScreen.class, WAIT);
        tapAvatar(avatars, paidAvatarNotMine() - 1);
        assertTrue(app.runUntil(() -> app.screenText().contains("Out of Chips"), WAIT));
        // A refused purchase sends no CA, and the server's chips stay at 500.
        assertTrue(server.received("CA").isEmpty());
        assertEquals(500, me().chips);
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        loginToLobby();
        ProfileActivity profile = openMyProfile();
        app.tap("change_profile");
        app.runUntil(() -> app.find("button3") != null, WAIT);
        app.tap("button3");
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");     // as the gallery answers
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 120 by 80 image, not square, so the upload's square shape shows that a crop took
        // place.
        bitmap(120, 80).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver hands out this PNG when the picked Uri is opened.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
        // Delivers the gallery result to the profile, as the picker would on success.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(app.runUntil(() -> PreferenceManager.getUserPicture().contains("/uploads/"), WAIT));
        User u = me();
        assertTrue(u.pp.startsWith("uploads/" + u.id));
        // The stored picture is the server url, a slash, and the server's relative pp path.
        assertEquals(server.url() + "/" + u.pp, PreferenceManager.getUserPicture());
        Bitmap stored;
        // The app leaves the image it uploaded in temp_photo.jpg under the files directory, which
        // is read back here.
        try (java.io.InputStream in = new java.io.FileInputStream(new File(profile.getFilesDir(), "temp_photo.jpg"))) {
            stored = android.graphics.BitmapFactory.decodeStream(in);
        }
        assertEquals(stored.getWidth(), stored.getHeight());    // the square crop was uploaded
    }

    /** A failed photo upload closes its progress dialog. */
    @Test
    public void aFailedPhotoUploadClosesItsProgressDialog() throws Exception {
        loginToLobby();
        ProfileActivity profile = openMyProfile();
        String url = ConnectionManager.serverUrl;
        ConnectionManager.serverUrl = "http://127.0.0.1:1";      // nothing listens there
        try {
            app.tap("change_profile");
            app.runUntil(() -> app.find("button3") != null, WAIT);
            app.tap("button3");
            ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
            Uri picked = Uri.parse("content://media/external/images/media/7");
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            bitmap(120, 80).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(profile.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
            shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            // Waits for the progress dialog to appear before checking that it closes.
            assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog, WAIT));
            android.app.Dialog upload = ShadowDialog.getLatestDialog();
            assertTrue("the upload's dialog still shows", app.runUntil(() -> !upload.isShowing(), WAIT));
        } finally {
            // Restoring the static url in finally keeps later tests on the test server even when
            // an assert fails.
            ConnectionManager.serverUrl = url;
        }
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        loginToLobby();
        ProfileActivity profile = openMyProfile();
        app.tap("change_profile");
        app.runUntil(() -> app.find("button4") != null, WAIT);
        app.tap("button4");
        ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.welritia.courtpiece.provider", out.getAuthority());
        File behind = new File(profile.getFilesDir(), "temp_photo.jpg");        // the camera writes the file the Uri names
        // Equality with getUriForFile checks the provider's path mapping for the current files
        // directory, which is why the cache is cleared before each test.
        assertEquals(androidx.core.content.FileProvider.getUriForFile(profile, out.getAuthority(), behind), out);
        try (OutputStream o = new java.io.FileOutputStream(behind)) {
            // A 90 by 160 JPEG, written where the camera would write it.
            bitmap(90, 160).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The camera result carries no data intent; the image can only come from the file behind
        // the output Uri.
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(app.runUntil(() -> PreferenceManager.getUserPicture().contains("/uploads/"), WAIT));
        assertTrue(me().pp.startsWith("uploads/"));
    }

    @Test
    public void settingsToggleAndSendThemAndShowThePolicyPagesAndVersion() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        SettingScreen settings = app.runUntilShown(SettingScreen.class, WAIT);
        assertEquals("App Version : 7.4", text("app_version_text"));
        boolean vibrate = PreferenceManager.isVibrate();
        tapAfterGuard("llVibrate");
        // ST carries vi as the toggled value: 0 when vibrate was on, 1 when it was off.
        assertEquals(vibrate ? 0 : 1, serverGot("ST").optInt("vi"));
        assertTrue(app.runUntil(() -> me().vibrate == (vibrate ? 0 : 1), WAIT));
        assertEquals(vibrate ? "Vibrate OFF" : "Vibrate ON", text("vibrate_text"));
        boolean sound = PreferenceManager.isSound();
        tapAfterGuard("llSounds");
        assertTrue(app.runUntil(() -> me().sound == (sound ? 0 : 1), WAIT));
        assertEquals(sound ? "Sound OFF" : "Sound ON", text("sound_text"));
        boolean push = PreferenceManager.isPushNoti();
        tapAfterGuard("llPushNotification");
        assertTrue(app.runUntil(() -> me().notify == (push ? 0 : 1), WAIT));
        // Challenge is set on first, so the tap turns it off through a confirm dialog whose
        // button2 accepts.
        PreferenceManager.setChallenge(true);
        tapAfterGuard("llChallenge");
        assertTrue(app.runUntil(() -> app.find("button2") != null, WAIT));
        app.tap("button2");
        assertTrue(app.runUntil(() -> me().challenge == 0, WAIT));
        assertEquals("Challenge OFF", text("challenge_text"));
        tapAfterGuard("privacy_text");
        WebView web = settings.findViewById(R.id.webView);
        String privacy = shadowOf(web).getLastLoadedUrl();
        assertEquals(GameSettings.baseUrl + "/privacy_policy", privacy);
        // The page is loaded from GameSettings.baseUrl, which must point at the test server.
        assertTrue(privacy.startsWith(server.url()));
        // The policy text is checked in the page the server returns, not in the WebView.
        assertTrue(fetch(privacy).contains("Privacy Policy"));
        tapAfterGuard("dialogclose");
        tapAfterGuard("terms_text");
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("Terms and Conditions"));
    }

    @Test
    public void chipsHistoryAsksTheServerForTheTransactions() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        SettingScreen settings = app.runUntilShown(SettingScreen.class, WAIT);
        View row = settings.findViewById(R.id.chips_history_txt);
        assertFalse(row.isShown());     // the code hides its row; its listener is still set
        long from = android.os.SystemClock.elapsedRealtime();
        app.runUntil(() -> android.os.SystemClock.elapsedRealtime() - from > 1000, WAIT);    // the screen's tap guard
        // performClick reaches the listener even though the row is hidden.
        row.performClick();
        assertEquals(me().id, serverGot("CT").optString("uid"));    // sent by ChipsHistory.onResume
        // The reply closes the screen (ChipsHistory.onHistoryReceived), and the settings closed behind it.
        app.runUntilShown(DashBoard.class, WAIT);
        // ChipsHistory's static handler must be null once its screen has closed.
        assertNull(ChipsHistory.historyHandler);
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        tapAfterGuard("feedback_text");
        app.runUntilShown(Feedback.class, WAIT);
        // The feedback form comes prefilled with the stored user name.
        assertEquals(PreferenceManager.getUserName(), text("name"));
        ((EditText) app.find("email")).setText("me@example.com");
        tapAfterGuard("send_now");
        app.runUntil(() -> false, 300);
        assertTrue(server.received("FDBK").isEmpty());          // no comment yet
        // getError gives a CharSequence; valueOf turns a null error into "null", so a missing
        // error fails the comparison plainly.
        assertEquals("Please enter your comment", String.valueOf(((EditText) app.find("comment")).getError()));
        ((EditText) app.find("comment")).setText("Nice game");
        tapAfterGuard("send_now");
        assertEquals("Nice game", serverGot("FDBK").optString("msg"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Thank you for your feedback!"), WAIT));
        assertTrue(app.screenText().contains("Thank You"));
        // Exactly one feedback entry is stored on the server.
        assertEquals(1, server.feedback.size());
        // button1 closes the thank-you dialog and leads back to the lobby.
        app.tap("button1");
        app.runUntilShown(DashBoard.class, WAIT);
    }

    // ---- helpers

    /** FileProvider keeps its paths in a static cache, which a process's end would clear: drop an earlier test's data directory. */
    @Before
    public void forgetEarlierFileProviderPaths() throws Exception {
        // Reflection reaches the private static sCache field; get(null) reads it because the field
        // is static.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private User me() {
        // Returns the first user the server's map yields, which is the logged-in user only while
        // no other user exists.
        return server.users.values().iterator().next();
    }

    private String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    private ProfileActivity openMyProfile() throws Exception {
        app.tap("btnProfile");
        ProfileActivity p = app.runUntilShown(ProfileActivity.class, WAIT);
        // The played count is filled in only from the server's profile reply; on timeout the error
        // carries the received messages, the screen text and both handlers.
        if (!app.runUntil(() -> text("game_played_count").length() > 0, WAIT)) throw new AssertionError("no profile from the server " + server.received + "\n" + app.screenText() + GameSettings.getInstance().uiHandler + " " + ProfileActivity.handler);
        return p;
    }

    /** Taps after the screens' one-second tap guard has passed. */
    private void tapAfterGuard(String idName) throws Exception {
        long from = android.os.SystemClock.elapsedRealtime();
        app.runUntil(() -> android.os.SystemClock.elapsedRealtime() - from > 1000, WAIT);
        app.tap(idName);
    }

    /** Avatar 7 (1000 chips), or 8 (2000) when the server gave me 7 at sign-up: the grid ignores a tap on my own. */
    private static int paidAvatarNotMine() {
        return PreferenceManager.getUserPicture().endsWith("/avatars/7.png") ? 8 : 7;
    }

    private void tapAvatar(AvatarScreen screen, int position) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.recycler_view_avatar);
        // The view holder exists only once the grid has laid out that position.
        app.runUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, WAIT);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    /** The page as a browser would get it. */
    private static String fetch(String url) throws Exception {
        // A plain HTTP GET made outside the app, so the check sees the page the server serves.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static Bitmap bitmap(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel gets the same colour.
        b.eraseColor(Color.rgb(30, 120, 200));
        return b;
    }

}
