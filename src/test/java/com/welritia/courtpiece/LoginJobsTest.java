package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import app.events.ConnectionManager;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import gameserver.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.Collections;

/** Issue 10's jobs: launch, login and connection (jobs 1-8), from the launcher or the lobby. */
public class LoginJobsTest extends AppTestBase {

    // ---- the host's part: the app ends its process with System.exit (after starting LoginActivity
    // again). Here the JVM goes on: the exit is turned into an exception at the app's call, and the
    // next LoginActivity starts as in a new process, with the in-memory flags that a process start
    // resets (PreferenceManager.appOpenBlocked, GameSettings.isBannerShown) fresh.
    private SecurityManager before;
    private int exits;

    @Before
    public void endOfProcessEndsNoJvm() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b468");
        before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                PreferenceManager.setAppOpenBlocked(false);
                GameSettings.getInstance().isBannerShown = false;
                throw new SecurityException("the app ended its process");
            }
        });
    }

    @After
    public void restoreExit() {
        System.setSecurityManager(before);
    }

    private User onlyUser() {
        return server.users.values().iterator().next();
    }

    private boolean inLobby() {
        return app.top() instanceof DashBoard || app.top() instanceof DailyBonus;
    }

    // ---- job 1

    @Test
    public void guestLaunchSignsInAndKeepsTheServersUser() throws Exception {
        app.launchApp();
        assertTrue(app.runUntil(() -> app.screenText().contains("Connecting Server..."), WAIT));
        assertTrue(app.runUntil(this::inLobby, WAIT));
        for (String en : new String[]{"config", "NM", "LDWL", "DB", "SO", "WW"}) serverGot(en);
        assertEquals("guest", serverGot("SP").optString("ult"));
        User u = onlyUser();
        assertEquals(u.id, PreferenceManager.getId());
        assertEquals(u.chips, PreferenceManager.getFirstSessionTime());
        assertEquals(u.coins, PreferenceManager.getSecondSessionTime());
        assertEquals(server.url() + "/" + u.pp, PreferenceManager.getUserPicture());
    }

    // ---- job 2

    @Test
    public void newerServerVersionPromptsAnUpdateAndSkipContinues() throws Exception {
        server.latestVersion = "7.5";
        server.updateMode = 0;
        app.launchApp();
        assertTrue(app.runUntil(() -> app.find("button2") != null, WAIT));
        assertTrue(app.screenText().contains("New Version Available"));
        assertTrue(server.received("config").isEmpty());
        app.tap("button2");
        assertTrue(app.runUntil(this::inLobby, WAIT));
        assertEquals(onlyUser().id, PreferenceManager.getId());
    }

    @Test
    public void mandatoryUpdateHasNoSkip() throws Exception {
        server.latestVersion = "7.5";
        server.updateMode = 1;
        app.launchApp();
        assertTrue(app.runUntil(() -> app.screenText().contains("Mandatory Version Available"), WAIT));
        assertNull(app.find("button2"));
        assertTrue(server.received("config").isEmpty());
    }

    // ---- job 3

    @Test
    public void noInternetAtLaunchShowsTheDialogAndOkEndsTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.launchApp();
        assertTrue(app.runUntil(() -> app.screenText().contains("Please make sure your device is connected to the internet."), WAIT));
        app.tap("button1");
        assertEquals(1, exits);
        assertTrue(app.runUntil(() -> app.top() == null, WAIT));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void lostSocketShowsTheDialogAndOkReconnects() throws Exception {
        loginToLobby();
        User u = onlyUser();
        server.drop(u);
        assertTrue(app.runUntil(() -> app.screenText().contains("Connect with internet and press ok"), WAIT));
        int signUps = server.received("SP").size();
        app.tap("button1");
        assertTrue(app.runUntil(() -> server.received("SP").size() > signUps, WAIT));
        assertEquals(PreferenceManager.getSavedDeviceId(), server.received("SP").get(signUps).optString("dids"));
        assertTrue(app.runUntil(() -> !app.screenText().contains("Connect with internet"), WAIT));
        assertTrue(app.top() instanceof DashBoard);
    }

    // ---- job 4

    @Test
    public void facebookUpgradeOfAGuestSignsInWithTheFacebookIdentityAndBonus() throws Exception {
        loginToLobby();
        User u = onlyUser();
        long chips = u.chips;
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("fb_btn");
        assertTrue(app.runUntil(() -> "FB".equals(u.loginType), WAIT));
        JSONObject sp = serverGot("SP");
        assertEquals("FB", sp.optString("ult"));
        assertEquals(1, sp.optInt("sync"));
        assertEquals(u.id, sp.optString("uid"));
        assertEquals(System.getProperty("facebook.user.id", "10000000001"), u.fbId);
        assertEquals(1, server.users.size());
        assertTrue(app.runUntil(() -> PreferenceManager.getFirstSessionTime() == chips + 5000, WAIT));
        assertEquals("FB", PreferenceManager.getLoginType());
        assertTrue(app.runUntil(() -> app.screenText().contains("Facebook bonus"), WAIT));
    }

    // ---- job 5

    private void openLink(String link) {
        PreferenceManager.setAppOpenBlocked(false);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.launch(view);
    }

    @Test
    public void referralLinkSendsTheReferrerAndBothGetTheBonus() throws Exception {
        User friend = server.addUser("Friend");
        openLink("https://courtpiece.example/invite?referrer=" + friend.referralCode);
        assertTrue(app.runUntil(this::inLobby, WAIT));
        assertEquals(friend.referralCode, serverGot("SP").optString("giftCode"));
        User me = server.users.get(PreferenceManager.getId());
        assertNotEquals(friend, me);
        assertEquals(12500, me.chips);
        assertEquals(12500, friend.chips);
        assertEquals(me.chips, PreferenceManager.getFirstSessionTime());
    }

    @Test
    public void tableLinkJoinsTheTableFromTheLobby() throws Exception {
        loginToLobby();
        User host = server.addUser("Host");
        server.handleAs(host, "PRTB", new JSONObject().put("bv", 100).put("mode", "S").put("pwf", 1));
        String code = host.table.code;
        openLink("https://courtpiece.example/table?link%3D" + code);
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals(code, serverGot("JTB").optString("tbl_code"));
        assertEquals(host.table, server.users.get(PreferenceManager.getId()).table);
        app.top().finish();     // leaves the table: PlayingActivity's static handler goes with it
        assertTrue(app.runUntil(() -> app.top() instanceof DashBoard, WAIT));
    }

    // ---- job 6

    @Test
    public void facebookLogoutRestartsLoginAsAGuest() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("fb_btn");
        assertTrue(app.runUntil(() -> "FB".equals(PreferenceManager.getLoginType()) && app.top() instanceof DashBoard, WAIT));
        String fbUser = PreferenceManager.getId();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        int signUps = server.received("SP").size();
        app.tap("fb_btn");
        app.runUntilShown(LoginActivity.class, WAIT);
        assertEquals("", PreferenceManager.getFbId());
        assertTrue(app.runUntil(() -> server.received("SP").size() > signUps, WAIT));
        assertEquals("guest", server.received("SP").get(signUps).optString("ult"));
        assertTrue(app.runUntil(this::inLobby, WAIT));
        assertNotEquals(fbUser, PreferenceManager.getId());
        assertEquals("guest", PreferenceManager.getLoginType());
    }

    // ---- job 7

    @Test
    public void maintenanceCountsDownAndRelaunchesLogin() throws Exception {
        server.maintenanceRemoveAfter = 2;
        app.launchApp();
        app.runUntilShown(Maintenance.class, WAIT);
        assertTrue(app.screenText().contains("Court Piece Game wil be up in 00:02"));
        server.maintenanceRemoveAfter = -1;
        assertTrue(app.runUntil(this::inLobby, WAIT));
        assertEquals(onlyUser().id, PreferenceManager.getId());
    }

    @Test
    public void liveMaintenanceOpensTheMaintenanceScreenAndLoginReturns() throws Exception {
        loginToLobby();
        server.beginMaintenance(1);
        app.runUntilShown(Maintenance.class, WAIT);
        assertTrue(app.screenText().contains("Court Piece Game wil be up in 00:01"));
        server.maintenanceRemoveAfter = -1;
        app.runUntilShown(LoginActivity.class, WAIT);
        assertTrue(app.runUntil(this::inLobby, WAIT));
    }

    // ---- job 8

    @Test
    public void secondDeviceSendsTheFirstBackToLoginWithTheServersMessage() throws Exception {
        loginToLobby();
        io.socket.client.Socket other = io.socket.client.IO.socket(server.url());
        other.on("connect", a -> other.emit("req", "{\"en\":\"SP\",\"data\":{\"ult\":\"guest\",\"dids\":\"" + PreferenceManager.getSavedDeviceId() + "\"}}"));
        other.connect();
        try {
            assertTrue(app.runUntil(() -> exits == 1, WAIT));
            assertTrue(app.runUntil(() -> app.screenText().contains("Your account was opened on another device."), WAIT));
            assertTrue(app.top() instanceof LoginActivity);
            assertTrue(app.runUntil(this::inLobby, WAIT));
        } finally {
            other.close();
        }
    }
}

