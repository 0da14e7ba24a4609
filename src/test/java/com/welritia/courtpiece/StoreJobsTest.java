/*
 * Drives the app's store screens end to end against the test server, and checks both what the
 * screens show and what the server records. Each purchase test arms BillingClient for one
 * successful purchase signed with storeKeys and then taps a tile or button. It then reads the
 * server's HP report and the chips, coins or removeAds flag credited to the server's user. @Before
 * swaps GameSettings.publicKey for the Base64 public half of storeKeys and clears
 * BillingActivity's fetched copy; @After puts the app's key back and clears it again. The last
 * three tests cover refusals: an unpaid purchase, a foreign signature and a restore with nothing
 * bought.
 */
package com.welritia.courtpiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.billing.BillingActivity;

import gameserver.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store's jobs: the chips and diamonds stores, the Remove Ads pack and its restore, the special
 * offer, the web offer and the out-of-chips dialogs. The billing stand-in answers unpaid; a test that
 * buys makes the next purchase succeed, signed with the store's key pair whose public half the app
 * holds as its own key (GameSettings.publicKey), so the app's signature check stays in force.
 */
public class StoreJobsTest extends AppTestBase {
    /** The store's key pair for this app, one per test JVM. */
    private static KeyPair storeKeys;
    /**
     * The app's own public key, saved before each test and put back after it so later test classes
     * see GameSettings unchanged.
     */
    private String appKey;

    @Before
    public void giveTheAppTheStoresKey() throws Exception {
        // The field is static, so the RSA pair is made on the first test only and every later test
        // in this JVM signs with that same pair.
        if (storeKeys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            storeKeys = g.generateKeyPair();
        }
        appKey = GameSettings.getInstance().publicKey;
        // getEncoded gives the X.509 form of the RSA public key, and its Base64 text is the form
        // the app holds as its key in GameSettings.
        GameSettings.getInstance().publicKey = Base64.getEncoder().encodeToString(storeKeys.getPublic().getEncoded());
        // Clearing the copy BillingActivity already fetched makes the next billing screen read the
        // swapped key rather than one fetched in an earlier test.
        forgetFetchedKey();
    }

    @After
    public void restoreTheAppsKey() throws Exception {
        // The key is restored before the fetched copy is cleared, so whichever test runs next
        // fetches the app's own key.
        GameSettings.getInstance().publicKey = appKey;
        forgetFetchedKey();
    }

    /** The billing screens fetch the key once per process; a new process starts without it. */
    private static void forgetFetchedKey() throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // target.
        java.lang.reflect.Field f = BillingActivity.class.getDeclaredField("publicKey");
        f.setAccessible(true);
        f.set(null, "");
    }

    private User me() {
        // Takes the first user the server's map yields; these tests rely on the logged-in player
        // being that one after loginToLobby.
        return server.users.values().iterator().next();
    }

    /** The texts of a grid's tiles with that id, tile by tile. */
    private static List<String> tileTexts(GridView grid, String idName) {
        List<String> texts = new ArrayList<>();
        // The id is looked up by name at run time, so one helper serves both the price and the
        // chips_text labels.
        int id = grid.getResources().getIdentifier(idName, "id", grid.getContext().getPackageName());
        // Only the grid's attached child views are read, so the list follows the tiles laid out,
        // in screen order.
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private static View tile(GridView grid, int index) {
        // Callers wait for six children first, since getChildAt gives null for a tile not yet laid
        // out.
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
        // Six tiles whose prices all have the $N.99 shape means the billing prices have reached
        // the grid, not just the tile layout.
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6 && tileTexts(grid, "price").stream().allMatch(p -> p.matches("\\$\\d+\\.99")), WAIT));
        assertEquals("1,000,000", tileTexts(grid, "chips_text").get(0));      // the server's last plan first
        // Arms the next purchase to succeed; without this the click below would end unpaid, as in
        // the refusal tests at the end.
        BillingClient.succeedNextPurchase(storeKeys.getPrivate());
        // Tile 5 is the last tile, which with the plans reversed is the server's first plan; it
        // credits 10,000 chips.
        tile(grid, 5).performClick();
        // HP is the purchase report the app sends after the signature check passes; its StoreType
        // names the chips store.
        assertEquals("chip_store", serverGot("HP").optString("StoreType"));
        app.runUntilShown(EarnFreeChips.class, WAIT);
        assertEquals(before + 10000, me().chips);
        // The app's saved chip count follows the server's reply later, so it is polled rather than
        // read once.
        assertTrue(app.runUntil(() -> PreferenceManager.getChips() == before + 10000, WAIT));
    }

    // ---- 2. buy diamonds

    @Test
    public void coinStoreShowsTheCoinPlansAndABoughtPlanCreditsItsCoins() throws Exception {
        loginToLobby();
        long before = me().coins;
        app.tap("btnCoinStore");
        CoinStore store = app.runUntilShown(CoinStore.class, WAIT);
        GridView grid = store.findViewById(R.id.coin_listview);
        // Only tile 0's price is awaited, the plan bought below.
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6 && tileTexts(grid, "price").get(0).matches("\\$\\d+\\.99"), WAIT));
        // Tiles 4 and 5 are the Remove Ads and Restore entries, so the coin plans take tiles 0 to
        // 3.
        assertEquals("Remove Ads", tileTexts(grid, "chips_text").get(4));
        assertEquals("Restore", tileTexts(grid, "chips_text").get(5));
        BillingClient.succeedNextPurchase(storeKeys.getPrivate());
        tile(grid, 0).performClick();
        assertEquals("coin_store", serverGot("HP").optString("StoreType"));
        EarnFreeChips reward = app.runUntilShown(EarnFreeChips.class, WAIT);
        // The reward screen opens with Referell set to 4, and tile 0's plan adds 10 coins on the
        // server.
        assertEquals(4, reward.getIntent().getIntExtra("Referell", 0));
        assertEquals(before + 10, me().coins);
    }

    // ---- 3. remove ads, restore

    @Test
    public void removeAdsPackTurnsTheAdsOffAndRestoreConfirmsIt() throws Exception {
        loginToLobby();
        app.tap("btnCoinStore");
        CoinStore store = app.runUntilShown(CoinStore.class, WAIT);
        GridView grid = store.findViewById(R.id.coin_listview);
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6 && tileTexts(grid, "price").get(4).matches("\\$\\d+\\.99"), WAIT));
        BillingClient.succeedNextPurchase(storeKeys.getPrivate());
        // Tile 4 is the Remove Ads pack, reported with StoreType other_store rather than the coin
        // store's type.
        tile(grid, 4).performClick();
        assertEquals("other_store", serverGot("HP").optString("StoreType"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Remove Ads Successfully"), WAIT));
        assertTrue(me().removeAds);
        // The server's removeAds flag is set at once, while the app's local ads setting turns off
        // later and is polled.
        assertTrue(app.runUntil(() -> !PreferenceManager.isAdsEnabled(), WAIT));
        // button2 dismisses the success dialog and leads back to the lobby.
        app.tap("button2");
        app.runUntilShown(DashBoard.class, WAIT);

        app.tap("btnCoinStore");
        CoinStore again = app.runUntilShown(CoinStore.class, WAIT);
        GridView tiles = again.findViewById(R.id.coin_listview);
        assertTrue(app.runUntil(() -> tiles.getChildCount() == 6, WAIT));
        // Restore (tile 5) is answered by way of the server's RA request; since the flag is now
        // set, the same success text shows again.
        tile(tiles, 5).performClick();
        assertEquals(me().id, serverGot("RA").optString("uid"));
        assertTrue(app.screenText().contains("Remove Ads Successfully"));
    }

    // ---- 4. special offer

    @Test
    public void specialOfferShowsTheServersOfferAndBuyingItCreditsTheChips() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnSpecialOffer");
        Activity_Special_Offer offer = app.runUntilShown(Activity_Special_Offer.class, WAIT);
        // The offer shows 50,000 chips plus 25,000 free in the app's compact format, and buying it
        // credits both, 75,000 in all.
        assertEquals(PreferenceManager.formatCompact(50000), ((TextView) offer.findViewById(R.id.tvChips)).getText().toString());
        assertEquals(PreferenceManager.formatCompact(25000), ((TextView) offer.findViewById(R.id.tvFreeChips)).getText().toString());
        TextView price = offer.findViewById(R.id.tvPrice);
        // The price text is awaited because the billing price arrives after the screen shows.
        assertTrue(app.runUntil(() -> price.getText().toString().matches("For \\$\\d+\\.99"), WAIT));
        BillingClient.succeedNextPurchase(storeKeys.getPrivate());
        app.tap("btnBuy");
        // This purchase is reported with PlanId special_offer, where the stores report a
        // StoreType.
        assertEquals("special_offer", serverGot("HP").optString("PlanId"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Purchase success."), WAIT));
        assertEquals(before + 75000, me().chips);
    }

    // ---- 5. web offer

    @Test
    public void webOfferLoadsTheServersPageAndAPlanLinkBuysThatPlan() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnWebOffer");
        WebOffer offer = app.runUntilShown(WebOffer.class, WAIT);
        WebView page = (WebView) ((ViewGroup) offer.findViewById(android.R.id.content)).getChildAt(0);
        // The page is the server's /weboffer, loaded into the WebView that is the first child of
        // the activity's content view.
        assertEquals(server.url() + "/weboffer", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView renders nothing, so the same page is fetched over HTTP from the
        // test server to read its links.
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The first href in the page is the plan link used below, and the test fails if the page
        // has none.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        BillingClient.succeedNextPurchase(storeKeys.getPrivate());
        // HTML writes & in attribute values as &amp;, so it is turned back before the link is
        // handed to the app.
        tapLink(page, link.group(1).replace("&amp;", "&"));
        JSONObject hp = serverGot("HP");
        // The link buys plan chips_1, which credits 10,000 chips.
        assertEquals("chips_1", hp.optString("PlanId"));
        assertTrue(app.runUntil(() -> app.screenText().contains("Purchase success."), WAIT));
        assertEquals(before + 10000, me().chips);
    }

    /** What the page's WebView does when a link is tapped: asks its client. */
    private static void tapLink(WebView page, String url) {
        // A request for a main-frame GET with a user gesture and no headers, as a tap on a link
        // would produce.
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // Hands the request to the two-argument shouldOverrideUrlLoading of the client the offer
        // screen installed on its WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap);
    }

    // ---- 6. out of chips

    /** The server's out-of-chips error while the lobby shows (a spin the player cannot pay). */
    private void runOutOfChips() throws Exception {
        loginToLobby();
        // With zero chips on the server, the SPIN of 500 chips sent below as the player gets the
        // out-of-chips error.
        me().chips = 0;
        server.handleAs(me(), "SPIN", new JSONObject().put("chips", 500));
        // button4 is the dialog's free-chips button, and its presence shows the dialog is up.
        assertTrue(app.runUntil(() -> app.find("button4") != null, WAIT));
    }

    @Test
    public void outOfChipsStoreOpensBuyChips() throws Exception {
        runOutOfChips();
        assertTrue(app.screenText().contains("Out of Chips"));
        // button2 of this dialog is its store button.
        app.tap("button2");
        app.runUntilShown(BuyChips.class, WAIT);
    }

    @Test
    public void outOfChipsFreeChipsRunsTheRewardedVideo() throws Exception {
        runOutOfChips();
        // The lobby must already have a rewarded video loaded, so the test can see it consumed by
        // the tap.
        assertTrue(DashBoard.rewardedAd.isLoaded());
        app.tap("button4");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Main-looper tasks run one at a time, up to 50, and stop as soon as showing the video
        // clears the loaded flag, before the next load can set it again.
        for (int i = 0; i < 50 && DashBoard.rewardedAd.isLoaded(); i++) main.runOneTask();
        assertFalse("the loaded video was shown", DashBoard.rewardedAd.isLoaded());
        assertTrue("the next one loads after it", app.runUntil(() -> DashBoard.rewardedAd.isLoaded(), WAIT));
        assertTrue(app.top() instanceof DashBoard);
        assertEquals(null, app.find("button4"));
    }

    @Test
    public void outOfChipsCloseClosesTheDialog() throws Exception {
        runOutOfChips();
        // close dismisses the dialog and leaves the lobby on top.
        app.tap("close");
        assertTrue(app.runUntil(() -> app.find("button4") == null, WAIT));
        assertTrue(app.top() instanceof DashBoard);
    }

    @Test
    public void miniGamesOutOfChipsPromptOpensTheStoreAndKeepsTheOfferwallHidden() throws Exception {
        loginToLobby();
        app.tap("btnMiniGame");
        app.runUntilShown(MiniGame.class, WAIT);
        // Tapping the chips count opens the diamonds store; going back from it brings up the mini
        // game's out-of-chips prompt.
        app.tap("userchips_button");
        app.runUntilShown(CoinStore.class, WAIT).onBackPressed();
        assertTrue(app.runUntil(() -> app.top() instanceof MiniGame && app.find("store_btn") != null, WAIT));
        assertEquals(null, app.find("offerwall_btn"));
        app.tap("store_btn");
        app.runUntilShown(BuyChips.class, WAIT);
    }

    // ---- the rules the jobs rest on

    @Test
    public void unpaidPurchaseEndsWithoutOneAndTheStoreSaysSo() throws Exception {
        loginToLobby();
        app.tap("btnBuyChips");
        BuyChips store = app.runUntilShown(BuyChips.class, WAIT);
        GridView grid = store.findViewById(R.id.chips_list);
        // No succeedNextPurchase here, so the purchase below ends unpaid.
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6 && tileTexts(grid, "price").get(0).startsWith("$1"), WAIT));
        tile(grid, 1).performClick();
        assertTrue(app.runUntil(() -> app.screenText().contains("Your chips could not be added."), WAIT));
        // No HP report reached the server.
        assertTrue(server.received("HP").isEmpty());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNotReported() throws Exception {
        loginToLobby();
        long before = me().chips;
        app.tap("btnBuyChips");
        BuyChips store = app.runUntilShown(BuyChips.class, WAIT);
        GridView grid = store.findViewById(R.id.chips_list);
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6 && tileTexts(grid, "price").get(0).startsWith("$1"), WAIT));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        // A fresh RSA pair unrelated to storeKeys, so the signature is valid for its own key but
        // fails against the key the app holds.
        BillingClient.succeedNextPurchase(g.generateKeyPair().getPrivate());
        tile(grid, 0).performClick();                           // a plan no other test buys: it stays unconsumed
        // Nothing on screen marks the rejection, so the test waits a fixed 1.5 seconds before
        // checking that nothing was reported.
        app.runUntil(() -> false, 1500);
        assertTrue(server.received("HP").isEmpty());
        assertEquals(before, me().chips);
        // The store stays on top, with no success screen replacing it.
        assertTrue(app.top() instanceof BuyChips);
    }

    @Test
    public void restoreWithoutTheRemoveAdsPackSaysItWasNotBought() throws Exception {
        loginToLobby();
        app.tap("btnCoinStore");
        CoinStore store = app.runUntilShown(CoinStore.class, WAIT);
        GridView grid = store.findViewById(R.id.coin_listview);
        assertTrue(app.runUntil(() -> grid.getChildCount() == 6, WAIT));
        // Restore with no Remove Ads bought: the server still gets RA with the player's id and
        // answers that the pack was not purchased.
        tile(grid, 5).performClick();
        assertEquals(me().id, serverGot("RA").optString("uid"));
        assertTrue(app.screenText().contains("You have not purchased \"Remove Ads\" pack"));
        assertFalse(me().removeAds);
    }
}
