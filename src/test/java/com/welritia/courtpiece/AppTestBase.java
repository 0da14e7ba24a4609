package com.welritia.courtpiece;

import com.utils.GameSettings;

import app.events.ConnectionManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A job's test: the game server stand-in on 127.0.0.1 and the app started from its launcher
 * (AppDriver), as a user starts it. Each test waits on what the screen or the server shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class AppTestBase {
    protected static final long WAIT = 20000;
    protected GameServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.startForApp();
        app = new AppDriver(server);
    }

    @After
    public void stopAll() throws Exception {
        app.close();
        // The table's handler is static and outlives the activities the host ends: the next login would report to it.
        PlayingActivity.handler = null;
        // The app keeps one static socket: hang it up, so that it does not retry this server into the next test.
        GameSettings.setManualDisconnect(true);
        ConnectionManager.disconnectSocket();
        server.stop();
    }

    /** Launches the app and logs in as a guest; returns when the lobby is in front, its start-up popups closed. */
    protected DashBoard loginToLobby() throws Exception {
        app.launchApp();
        app.runUntil(() -> app.top() instanceof DashBoard || app.top() instanceof DailyBonus, WAIT);
        for (int i = 0; i < 10 && app.top() != null && !(app.top() instanceof DashBoard); i++) {
            app.top().finish();
            app.runUntil(() -> false, 300);
        }
        return app.runUntilShown(DashBoard.class, 1000);
    }

    /** Logs in and opens the public tables (Play); returns once the stakes list shows. */
    protected PlayOnTable openStakes() throws Exception {
        loginToLobby();
        app.tap("btnPlay");
        PlayOnTable stakes = app.runUntilShown(PlayOnTable.class, WAIT);
        android.widget.ListView list = stakes.findViewById(R.id.table_list);
        org.junit.Assert.assertTrue(app.runUntil(() -> list.getChildCount() > 1, WAIT));
        return stakes;
    }

    /** Waits until the server got the event; returns its data. */
    protected org.json.JSONObject serverGot(String en) throws Exception {
        if (!app.runUntil(() -> !server.received(en).isEmpty(), WAIT))
            throw new AssertionError("the server never got " + en);
        java.util.List<org.json.JSONObject> got = server.received(en);
        return got.get(got.size() - 1);
    }
}
