package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.billing.BillingActivity;

import gameserver.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The store's jobs: the chips and diamonds stores, the Remove Ads pack and its restore, the special
 * offer, the web offer and the out-of-chips dialogs. The billing stand-in answers unpaid; a test that
 * buys makes the next purchase succeed, signed with the store's key pair whose public half the app
 * holds as its own key (GameSettings.publicKey), so the app's signature check stays in force.
 */
public class StoreJobsTest extends AppTestBase {
    /** The store's key pair for this app, one per test JVM. */
    private static KeyPair storeKeys;
    private String appKey;

    @Before
    public void giveTheAppTheStoresKey() throws Exception {
        if (storeKeys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            storeKeys = g.generateKeyPair();
        }
        appKey = GameSettings.getInstance().publicKey;
        GameSettings.getInstance().publicKey = Base64.getEncoder().encodeToString(storeKeys.getPublic().getEncoded());
        forgetFetchedKey();
    }

    @After
    public void restoreTheAppsKey() throws Exception {
        GameSettings.getInstance().publicKey = appKey;
        forgetFetchedKey();
    }

    /** The billing screens fetch the key once per process; a new process starts without it. */
    private static void forgetFetchedKey() throws Exception {
        java.lang.reflect.Field f = BillingActivity.class.getDeclaredField("publicKey");
        f.setAccessible(true);
        f.set(null, "");
    }

    private User me() {
        return server.users.values().iterator().next();
    }

    /** The texts of a grid's tiles with that id, tile by tile. */
    private static List<String> tileTexts(GridView grid, String idName) {
        List<String> texts = new ArrayList<>();
        int id = grid.getResources().getIdentifier(idName, "id", grid.getContext().getPackageName());
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private static View tile(GridView grid, int index) {
        return ((ViewGroup) grid.getChildAt(index)).findViewById(R.id.chipsContainer);
    }

    // ---- 1. buy chips

    @Test
    public void buyChipsShowsThePlansAtTheStoresPricesAndABoughtPlanCreditsItsChips() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnBuyChips");
        BuyChips store = app.runUntilShown(BuyChips.class, WAIT);
        GridView grid = store.findViewById(R.id.chips_list);
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6 && tileTexts(grid, "price").stream().allMatch(p -> p.matches("\\$\\d+\\.99")), WAIT));
        assertEquals("1,000,000", tileTexts(grid, "chips_text").get(0));      // the server's last plan first
        BillingClient.succeedNextPurchase(storeKeys.getPrivate());
        tile(grid, 5).performClick();
        assertEquals("chip_store", serverGot("HP").optString("StoreType"));
        app.runUntilShown(EarnFreeChips.class, WAIT);
        assertEquals(before + 10000, me().chips);
        assertTrue(app.runUntil(() -> PreferenceManager.getFirstSessionTime() == before + 10000, WAIT));
    }
}
