/*
 * Lobby tests on AppTestBase. Each test reaches the lobby through loginToLobby, or from the
 * launcher, and waits on the front activity. The lobby's name and chips labels and the saved id
 * are compared with the server's first user, and checks are made on the last event data the server
 * got.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.utils.PreferenceManager;

import gameserver.User;

import org.junit.Test;

/** The lobby's own jobs: landing after the login, the start-up popups, opening a screen. */
public class LobbyTest extends AppTestBase {

    @Test
    public void guestLoginLandsInTheLobbyWithTheServersUser() throws Exception {
        DashBoard lobby = loginToLobby();
        // The first entry of server.users is taken as the user this login signed in as.
        User user = server.users.values().iterator().next();
        assertEquals(user.id, PreferenceManager.getId());
        assertEquals(user.name, ((TextView) lobby.findViewById(R.id.tvUserName)).getText().toString());
        // Compared with formatCompact's output, not the raw number, so the expected text follows
        // that formatting.
        assertEquals(PreferenceManager.formatCompact(user.chips), ((TextView) lobby.findViewById(R.id.tvChips)).getText().toString());
        assertEquals(user.id, serverGot("DB").optString("uid"));
    }

    @Test
    public void dailyBonusOpensFirstAndItsCloseLeadsBackToTheLobby() throws Exception {
        app.launchApp();
        DailyBonus bonus = app.runUntilShown(DailyBonus.class, WAIT);
        assertTrue(bonus.getIntent().getStringExtra("DATA").contains("s_b"));
        // Message 2009 (arg1 1, obj false) goes to the lobby's static handler before the bonus
        // closes; any of the lobby or its start-up popups may then be in front.
        DashBoard.mainHandler.obtainMessage(2009, 1, 0, false).sendToTarget();
        bonus.finish();
        assertTrue(app.runUntil(() -> app.top() instanceof DashBoard || app.top() instanceof Activity_Special_Offer
                || app.top() instanceof WeeklyWinners || app.top() instanceof Lucky_winner_ownuser, WAIT));
    }

    @Test
    public void specialOfferFromTheMenuClosesBackToTheLobby() throws Exception {
        loginToLobby();
        app.tap("btnSpecialOffer");
        app.runUntilShown(Activity_Special_Offer.class, WAIT);
        app.tap("btnClose");
        app.runUntilShown(DashBoard.class, WAIT);       // not the weekly winners: the start-up popups are over
    }

    @Test
    public void menuOpensTheSettings() throws Exception {
        loginToLobby();
        app.tap("btnSettings");
        app.runUntilShown(SettingScreen.class, WAIT);
    }
}
