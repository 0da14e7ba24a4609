/*
 * Login and connection tests that run the app against the per-test GameServer and change the
 * device around it. A SecurityManager turns the app's System.exit into a counted exception, and
 * connectivity is cut through ConnectivityManager shadows and server.reachable. The live socket is
 * broken by calling its engine's onError by reflection. Each test starts from the launcher, from a
 * VIEW link or from the lobby, and waits with await, which on failure reports the front activity,
 * the socket state and the name of every event the server got. The manager is put back and the
 * static socket's listeners are removed after each test.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import app.events.ConnectionManager;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import gameserver.GameServer;
import gameserver.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;

/** The login jobs: launch, login and connection, from the launcher or the lobby. */
public class LoginJobsTest extends AppTestBase {

    // ---- the host's part: the app ends its process with System.exit (after starting LoginActivity
    // again). Here the JVM goes on: the exit is turned into an exception at the app's call, and the
    // next LoginActivity starts as in a new process, with the in-memory flags that a process start
    // resets (PreferenceManager.appOpenBlocked, GameSettings.isBannerShown) fresh.
    private SecurityManager before;
    /**
     * System.exit calls the app has made in this test; assertions expect 1.
     */
    private int exits;

    @Before
    public void endOfProcessEndsNoJvm() {
        // the device has an id, as a phone has (Robolectric's is empty): the server knows a guest by it
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b468");
        before = System.getSecurityManager();
        // Both checkPermission overloads do nothing, so only an exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Counted before the throw, so the count holds whether or not the exception
                // reaches the test.
                exits++;
                PreferenceManager.setAppOpenBlocked(false);
                GameSettings.getInstance().isBannerShown = false;
                // Throwing keeps System.exit from ending the JVM; the exception travels up through
                // the app's call.
                throw new SecurityException("the app ended its process");
            }
        });
    }

    @After
    public void endOfTheProcess() {
        // Puts back whatever manager was installed before the test, even after a failure.
        System.setSecurityManager(before);
        // the process's end takes its connection and its memory with it: no listener of this run acts on the next
        GameSettings.getInstance().giftCode = "";
        if (ConnectionManager.socket != null) {
            // off() removes every listener first, so the disconnect's own events reach none of
            // them.
            ConnectionManager.socket.off();
            ConnectionManager.socket.disconnect();
        }
    }

    /** The device's network fails under the app's connection: its transport ends in an error, as on a lost signal. */
    private static void loseNetwork() throws Exception {
        // Gets the private engine of the socket's Manager and calls the engine socket's private
        // onError on the library's event thread; the connection ends as on a transport error while
        // the server stays up.
        java.lang.reflect.Field engine = io.socket.client.Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Object transport = engine.get(ConnectionManager.socket.io());
        java.lang.reflect.Method error = io.socket.engineio.client.Socket.class.getDeclaredMethod("onError", Exception.class);
        error.setAccessible(true);
        io.socket.thread.EventThread.exec(() -> {
            try {
                error.invoke(transport, new java.io.IOException("Network is unreachable"));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Saved by loseInternet so internetBack can put the same infos back; both stay null until
     * loseInternet has run.
     */
    private android.net.NetworkInfo mobile, wifi;

    /** The device loses its internet: it reports no network, the game server can't be reached, and the app's connection ends in an error. */
    private void loseInternet() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With both set to null, the device reports neither a mobile nor a Wi-Fi network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        server.reachable(false);
        loseNetwork();
    }

    /** The device's internet comes back. */
    private void internetBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        server.reachable(true);
    }

    /** Runs the app until the condition holds; fails with what the app and the server show otherwise. */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        await(condition, WAIT);
    }

    private void await(java.util.function.BooleanSupplier condition, long limit) throws Exception {
        if (app.runUntil(condition, limit)) return;
        StringBuilder got = new StringBuilder();
        // The event names are collected under the list's lock in arrival order, such as " config
        // NM LDWL".
        synchronized (server.received) {
            for (JSONObject o : server.received) got.append(' ').append(o.optString("en"));
        }
        throw new AssertionError("not so after " + limit + " ms; in front: " + app.top() + ", connected: "
                + (ConnectionManager.socket != null && ConnectionManager.socket.connected()) + ", the server got:" + got + "\n" + app.screenText());
    }

    private User onlyUser() {
        // The first entry of server.users; the tests that call this expect a single user.
        return server.users.values().iterator().next();
    }

    private boolean inLobby() {
        // DailyBonus is accepted too, as in loginToLobby, since it can be in front right after the
        // login.
        return app.top() instanceof DashBoard || app.top() instanceof DailyBonus;
    }

    @Test
    public void guestLaunchSignsInAndKeepsTheServersUser() throws Exception {
        app.launchApp();
        // The loader text must show before the lobby, so the order of the screens is checked as
        // well.
        await(() -> app.screenText().contains("Connecting Server..."));
        await(this::inLobby);
        // Every name must reach the server, in any order; serverGot waits for each in turn.
        for (String en : new String[]{"config", "NM", "LDWL", "DB", "SO", "WW"}) serverGot(en);
        assertEquals("guest", serverGot("SP").optString("ult"));
        User u = onlyUser();
        assertEquals(u.id, PreferenceManager.getId());
        assertEquals(u.chips, PreferenceManager.getChips());
        assertEquals(u.coins, PreferenceManager.getCoins());
        // The saved picture is the server URL joined to the user's pp path.
        assertEquals(server.url() + "/" + u.pp, PreferenceManager.getUserPicture());
    }

    @Test
    public void newerServerVersionPromptsAnUpdateAndSkipContinues() throws Exception {
        server.latestVersion = "7.5";
        // With latestVersion above the server's default and updateMode 0, the prompt offers
        // button2.
        server.updateMode = 0;
        app.launchApp();
        await(() -> app.find("button2") != null);
        assertTrue(app.screenText().contains("New Version Available"));
        // config must not reach the server while the prompt shows; the login waits on the user's
        // choice.
        assertTrue(server.received("config").isEmpty());
        app.tap("button2");
        await(this::inLobby);
        assertEquals(onlyUser().id, PreferenceManager.getId());
    }

    @Test
    public void mandatoryUpdateHasNoSkip() throws Exception {
        server.latestVersion = "7.5";
        server.updateMode = 1;
        app.launchApp();
        await(() -> app.screenText().contains("Mandatory Version Available"));
        // Mode 1 shows no button2, and the login does not go on.
        assertNull(app.find("button2"));
        assertTrue(server.received("config").isEmpty());
    }

    @Test
    public void noInternetAtLaunchShowsTheDialogAndOkEndsTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the shadows change and the server stays reachable, so it is the app's own check
        // that fails.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.launchApp();
        await(() -> app.screenText().contains("Please make sure your device is connected to the internet."));
        app.tap("button1");
        // OK made exactly one System.exit call; the app then finishes its activities until nothing
        // is in front.
        assertEquals(1, exits);
        await(() -> app.top() == null);
        assertTrue(server.received.isEmpty());
    }

    /** A server-choice reply cut off mid-body takes the timeout path: the no-internet dialog shows. */
    @Test
    public void cutOffServerReplyShowsTheNoInternetDialog() throws Exception {
        // A listening socket with a backlog of one, on a free port, answers the first request with
        // a chunked header whose chunk size is hex 100 (256 bytes), sends only three bytes, then
        // closes.
        try (java.net.ServerSocket cut = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (java.net.Socket s = cut.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    // Reads the request up to its blank line before replying, so the client has
                    // sent its whole request first.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) ;
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nabc".getBytes());
                } catch (java.io.IOException ignored) {
                }
            }).start();
            // GameServer.SETTING points the app at this socket for the launch and is set back in
            // finally, so the teardown and later tests use the test's server again.
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + cut.getLocalPort());
            try {
                app.launchApp();
                await(() -> app.screenText().contains("Please make sure your device is connected to the internet."));
            } finally {
                System.setProperty(GameServer.SETTING, server.url());
            }
        }
    }

    @Test
    public void lostSocketShowsTheDialogAndOkReconnects() throws Exception {
        loginToLobby();
        loseInternet();
        // in front, the app first retries behind its loader: the dialog comes when its 5 attempts (5 s apart)
        // run out, or sooner when the lobby's heartbeat finds no connection
        await(() -> app.screenText().contains("Connect with internet and press ok"), 35000);
        internetBack();
        // Counted before OK, so the wait below sees only SP events sent after it; the first new
        // one must carry the saved device id as dids.
        int signUps = server.received("SP").size();
        app.tap("button1");
        await(() -> server.received("SP").size() > signUps);
        assertEquals(PreferenceManager.getSavedDeviceId(), server.received("SP").get(signUps).optString("dids"));
        await(() -> !app.screenText().contains("Connect with internet"));
        assertTrue(app.top() instanceof DashBoard);
    }

    @Test
    public void facebookUpgradeOfAGuestSignsInWithTheFacebookIdentityAndBonus() throws Exception {
        loginToLobby();
        User u = onlyUser();
        // Read before the upgrade so the bonus is checked as an increase: 10000 would have to
        // become 15000.
        long chips = u.chips;
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("fb_btn");
        // Waits on the server's own user record, not on the screen.
        await(() -> "FB".equals(u.loginType));
        JSONObject sp = serverGot("SP");
        assertEquals("FB", sp.optString("ult"));
        assertEquals(1, sp.optInt("sync"));
        assertEquals(u.id, sp.optString("uid"));
        assertEquals(System.getProperty("facebook.user.id", "10000000001"), u.fbId);
        // The upgrade changes the existing user in place and adds none.
        assertEquals(1, server.users.size());
        await(() -> PreferenceManager.getChips() == chips + 5000);
        assertEquals("FB", PreferenceManager.getLoginType());
        await(() -> app.screenText().contains("Facebook bonus"));
    }

    private void openLink(String link) {
        // Clears the open block as launchApp does, then starts LoginActivity straight from a VIEW
        // intent, as a tapped link would.
        PreferenceManager.setAppOpenBlocked(false);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.launch(view);
    }

    @Test
    public void referralLinkSendsTheReferrerAndBothGetTheBonus() throws Exception {
        User friend = server.addUser("Friend");
        openLink("https://courtpiece.example/invite?referrer=" + friend.referralCode);
        await(this::inLobby);
        // The friend's referral code goes in as the referrer parameter and must come back to the
        // server as giftCode.
        assertEquals(friend.referralCode, serverGot("SP").optString("giftCode"));
        User me = server.users.get(PreferenceManager.getId());
        assertNotEquals(friend, me);
        assertEquals(10000 + 2500, me.chips);       // the start chips and the referral bonus, for both
        assertEquals(10000 + 2500, friend.chips);
        assertEquals(me.chips, PreferenceManager.getChips());
    }

    @Test
    public void tableLinkJoinsTheTableFromTheLobby() throws Exception {
        loginToLobby();
        User host = server.addUser("Host");
        // The host's table is made through the server's own PRTB handling (bv 100, mode S, pwf 1),
        // so it exists before the link opens.
        server.handleAs(host, "PRTB", new JSONObject().put("bv", 100).put("mode", "S").put("pwf", 1));
        String code = host.table.code;
        // The table code follows an encoded '=' inside the query.
        openLink("https://courtpiece.example/table?link%3D" + code);
        app.runUntilShown(PlayingActivity.class, WAIT);
        assertEquals(code, serverGot("JTB").optString("tbl_code"));
        assertEquals(host.table, server.users.get(PreferenceManager.getId()).table);
        app.top().finish();     // leaves the table: PlayingActivity's static handler goes with it
        await(() -> app.top() instanceof DashBoard);
    }

    /** A link with no id, referrer or encoded "=" (the shape of the app's share link) starts the app as usual. */
    @Test
    public void linkWithoutParametersStartsTheAppAsUsual() throws Exception {
        openLink("https://cp.cardserver.example/r/abc");
        await(this::inLobby);
    }

    @Test
    public void facebookLogoutRestartsLoginAsAGuest() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("fb_btn");
        await(() -> app.screenText().contains("Facebook bonus"));      // the upgrade's last reply
        String fbUser = PreferenceManager.getId();
        // watch_now closes the bonus popup; the lobby must be in front again.
        app.tap("watch_now");
        app.runUntilShown(DashBoard.class, WAIT);
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        // A second tap on fb_btn, now signed in this way, logs out: LoginActivity returns, the fb
        // id is cleared, and the next SP must be a guest one for a new id.
        int signUps = server.received("SP").size();
        app.tap("fb_btn");
        app.runUntilShown(LoginActivity.class, WAIT);
        assertEquals("", PreferenceManager.getFbId());
        await(() -> server.received("SP").size() > signUps);
        assertEquals("guest", server.received("SP").get(signUps).optString("ult"));
        await(this::inLobby);
        assertNotEquals(fbUser, PreferenceManager.getId());
        assertEquals("guest", PreferenceManager.getLoginType());
    }

    @Test
    public void facebookSignInFromTheLobbyBecomesTheKnownFacebookAccount() throws Exception {
        // A known FB account with its bonus taken and 25000 chips; a sign-in from the guest lobby
        // must switch the app to this account's id and chips.
        User known = server.addUser("Known");
        known.loginType = "FB";
        known.fbId = System.getProperty("facebook.user.id", "10000000001");
        known.fbBonusTaken = true;
        known.chips = 25000;
        DashBoard lobby = loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
        app.tap("fb_btn");
        await(() -> known.id.equals(PreferenceManager.getId()));
        // The lobby's chips label follows the switch without the lobby being reopened.
        await(() -> ((android.widget.TextView) lobby.findViewById(R.id.tvChips)).getText().toString().equals(PreferenceManager.formatCompact(25000)));
        app.tap("btnProfile");
        // The UPIT sent after btnProfile must carry the switched account's uid.
        assertEquals(known.id, serverGot("UPIT").optString("uid"));
    }

    @Test
    public void maintenanceCountsDownAndRelaunchesLogin() throws Exception {
        // With 2, the app shows Maintenance counting from 00:02; -1 is set once it shows, and the
        // login started again must reach the lobby.
        server.maintenanceRemoveAfter = 2;
        app.launchApp();
        app.runUntilShown(Maintenance.class, WAIT);
        assertTrue(app.screenText().contains("Court Piece Game wil be up in 00:02"));
        server.maintenanceRemoveAfter = -1;
        await(this::inLobby);
        assertEquals(onlyUser().id, PreferenceManager.getId());
    }

    @Test
    public void liveMaintenanceOpensTheMaintenanceScreenAndLoginReturns() throws Exception {
        loginToLobby();
        // Maintenance begins while the lobby is open: the app must move to Maintenance by itself,
        // then to LoginActivity.
        server.beginMaintenance(1);
        app.runUntilShown(Maintenance.class, WAIT);
        assertTrue(app.screenText().contains("Court Piece Game wil be up in 00:01"));
        server.maintenanceRemoveAfter = -1;
        app.runUntilShown(LoginActivity.class, WAIT);
        await(this::inLobby);
    }

    @Test
    public void maintenanceNoticeShowsInTheLobby() throws Exception {
        loginToLobby();
        // 300 seconds shows as 05:00 in the lobby notice.
        server.announceMaintenance(300);
        await(() -> app.screenText().contains("The game goes into maintenance in 05:00."));
        assertTrue(app.top() instanceof DashBoard);
    }

    @Test
    public void idleLobbyAlertsAndItsButtonReturnsToLogin() throws Exception {
        loginToLobby();
        String me = PreferenceManager.getId();
        app.runUntil(() -> false, 500);     // the login's last replies are in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));     // ten quiet minutes (the heartbeat goes on)
        app.runUntilShown(AlertBox.class, WAIT);
        assertTrue(app.screenText().contains("You have been idle for a long time."));
        try {
            app.tap("button");
        } catch (SecurityException end) {
            // the app ended its process after restarting the login
        }
        // One exit, then the same id returns: the saved device id still leads to the same server
        // user.
        assertEquals(1, exits);
        app.runUntilShown(LoginActivity.class, WAIT);
        await(this::inLobby);
        assertEquals(me, PreferenceManager.getId());
    }

    @Test
    public void droppedConnectionShowsTheLoaderThenReconnectsAndSignsInAgain() throws Exception {
        loginToLobby();
        User u = onlyUser();
        int signUps = server.received("SP").size();
        // Only the transport fails while the network and the server stay up, so the app must
        // reconnect, send SP again and keep a single server user.
        loseNetwork();
        await(() -> app.screenText().contains("Reconnecting..."));
        await(() -> server.received("SP").size() > signUps);
        await(() -> !app.screenText().contains("Reconnecting..."));
        assertEquals(u.id, PreferenceManager.getId());
        assertEquals(1, server.users.size());
    }

    @Test
    public void secondDeviceSendsTheFirstBackToLoginWithTheServersMessage() throws Exception {
        loginToLobby();
        // A second client on the server's URL sends SP with this app's saved device id, as the
        // same device signing in elsewhere; the app must then exit once and show the server's
        // message on LoginActivity.
        io.socket.client.Socket other = io.socket.client.IO.socket(server.url());
        other.on("connect", a -> other.emit("req", "{\"en\":\"SP\",\"data\":{\"ult\":\"guest\",\"dids\":\"" + PreferenceManager.getSavedDeviceId() + "\"}}"));
        other.connect();
        try {
            await(() -> exits == 1);
            await(() -> app.screenText().contains("Your account was opened on another device."));
            assertTrue(app.top() instanceof LoginActivity);
            await(this::inLobby);
        } finally {
            // Closed in finally, so the second client never outlives the test.
            other.close();
        }
    }
}
