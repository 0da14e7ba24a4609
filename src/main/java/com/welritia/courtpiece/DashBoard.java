/*
 * Runs the lobby. onCreate builds the views, the two shared ads and mainHandler, and starts the
 * start-up popup chain once after an auto login. onResume makes mainHandler the current UI handler
 * and restarts the heartbeat and idle timers. Clicks open screens through open, and server replies
 * and other screens' messages land in mainHandler. There they refresh the user header, route table
 * joins, celebrate rewards, and drive the popup chain and the free-video countdown. Facebook login
 * and sharing report through callbackManager, so activity results must reach it. finish clears
 * mainHandler, which ends the self-rescheduling runnables.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

import ads.InterstitialAd;
import ads.RewardedAd;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.GameCallback;
import app.bonus.core.LoaderView;
import app.bonus.core.ShareDialog;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import app.ui.ConnectionListener;
import app.ui.ProgressListener;

/**
 * The lobby. LoginActivity opens it after the login; the screens it opens and the connection layer
 * talk back to it through mainHandler. After a login it shows the start-up popups in turn, each
 * from the reply LoginActivity cached: daily bonus (DB), special offer (SO), weekly winners (WW)
 * and the lucky-draw result (LDWL). A popup reports its close with 2009 (arg1 1, 6, 9) or 2087.
 */
public class DashBoard extends BaseActivity implements View.OnClickListener {

    // The lobby's handler, non-null from onCreate until finish.
    public static Handler mainHandler;
    // True while one of the lobby's dialogs (rate us, promo code, share) is showing.
    public static boolean isDialogOpen;
    public static boolean adsEnabled;
    /**
     * Static so other screens can show the lobby's ads. Both ads are created in onCreate and are
     * null before the lobby first opens.
     */
    public static RewardedAd rewardedAd;
    public static InterstitialAd interstitialAd;

    // Start-up popups, in the order they are shown.
    private static final int POPUP_DAILY_BONUS = 1, POPUP_SPECIAL_OFFER = 6, POPUP_WEEKLY_WINNERS = 9, POPUP_LUCKY_DRAW = 10;

    // True while the start-up popups are being shown: a popup's close (2009, 2087) opens the next one.
    // The chain ends after its last popup, or when the lobby itself is used.
    private boolean startUpPopups;

    /**
     * The shared settings singleton; RewardedAd and the other screens read the same flags and
     * cached replies from it.
     */
    private final GameSettings appData = GameSettings.getInstance();
    private SoundManager soundManager;
    private Animation clickAnimation;
    private LoaderView loader;
    /**
     * Created once per lobby. The Facebook login and share callbacks register on it, and
     * onActivityResult feeds it.
     */
    private CallbackManager callbackManager;
    private TextView nameText, chipsText, coinsText, levelText, onlineText;
    private CircularImageView userImage;
    // The mini-game prices from the server's MGPL (it arrives with the login, before the lobby opens).
    public static String miniGamePrices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. createHandler sets mainHandler before anything can post to it, and
        // bindViews must run before refreshUser writes into the text views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        soundManager = SoundManager.getInstance(this);
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.button_click);
        loader = new LoaderView(this);
        callbackManager = CallbackManager.Factory.create();
        createHandler();
        bindViews();
        refreshUser();

        rewardedAd = new RewardedAd(this);
        // Both ads start loading at once so a video or interstitial is likely ready by the time a
        // screen asks for it; each load call returns early if an ad is already loaded or loading.
        rewardedAd.loadAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.load();

        if (appData.autoLogin) {
            // The flag is cleared before the chain starts, so recreating the lobby later does not
            // replay the start-up popups.
            appData.autoLogin = false;
            startUpPopups = true;
            // 0 means no popup has closed yet, so the chain begins its search at the daily bonus.
            showPopupAfter(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionManager.onActivityResume(this);
        // Makes the lobby the front screen. openTable compares against this to decide whether it
        // opens the table itself, and RewardedAd posts its outcome codes here.
        appData.uiHandler = mainHandler;
        refreshUser();
        // Each runnable is removed before it is posted, so repeated resumes keep one pending
        // heartbeat and one idle timer instead of stacking copies.
        mainHandler.removeCallbacks(heartBeat);
        mainHandler.postDelayed(heartBeat, HEART_BEAT_MS);
        mainHandler.removeCallbacks(idleAlert);
        mainHandler.postDelayed(idleAlert, IDLE_MS);
    }

    // While the lobby runs it tells the server every half minute that the user is still here (HB).
    private static final long HEART_BEAT_MS = 30000;
    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            ServerEvents.sendHeartBeat();
            // Reschedules itself only while the handler exists. After finish sets mainHandler to
            // null, the chain stops at its next run.
            if (mainHandler != null)
                mainHandler.postDelayed(this, HEART_BEAT_MS);
        }
    };

    // Every event to or from the server but the heartbeat comes here as 2012. After this long without one the
    // idle alert opens (AlertBox, code 2012): its button ends the session and returns to the login.
    private static final long IDLE_MS = 10 * 60 * 1000;
    private final Runnable idleAlert = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> alert = new HashMap<>();
            alert.put("title", "Are you there?");
            alert.put("message", "You have been idle for a long time. Please log in again.");
            alert.put("btn", "Ok");
            // Opened with code 2012, and only if no 2012 event has pushed this runnable back
            // within IDLE_MS.
            open(new Intent(DashBoard.this, AlertBox.class).putExtra("DATA", alert).putExtra("Code", 2012));
        }
    };

    @Override
    public void finish() {
        if (mainHandler != null) {
            // Drops every pending message and runnable, including the heartbeat, idle alert and
            // countdown. Nulling the field then stops the runnables that check it, and lets other
            // screens see that the lobby is gone.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook login and share dialogs would never report success,
        // cancel or error.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each id must be a TextView in R.layout.dashboard. A missing one makes findViewById return
     * null, and bindViews fails at setTypeface.
     */
    private static final int[] MENU = {R.id.btnPlay, R.id.btnPrivateTable, R.id.btnPlayWithFriends, R.id.btnMiniGame,
            R.id.btnLuckyCard, R.id.btnBuyChips, R.id.btnCoinStore, R.id.btnSpecialOffer, R.id.btnWebOffer,
            R.id.btnFreeChips, R.id.btnDailyBonus, R.id.btnQuests, R.id.btnLeaderBoard, R.id.btnWeeklyContest,
            R.id.btnBuddies, R.id.btnInbox, R.id.btnNotifications, R.id.btnInviteFriends, R.id.btnInviteFacebook,
            R.id.btnProfile, R.id.btnSettings, R.id.btnRules, R.id.btnMoreApps, R.id.btnNewGame, R.id.btnPromoCode,
            R.id.btnShare, R.id.btnRateUs};

    private void bindViews() {
        nameText = findViewById(R.id.tvUserName);
        chipsText = findViewById(R.id.tvChips);
        coinsText = findViewById(R.id.tvCoins);
        levelText = findViewById(R.id.tvLevel);
        onlineText = findViewById(R.id.tvOnline);
        userImage = findViewById(R.id.ivUserImage);
        userImage.setOnClickListener(this);
        FontProvider fonts = new FontProvider(getAssets());
        for (TextView text : new TextView[]{nameText, chipsText, coinsText, levelText, onlineText}) {
            text.setTypeface(fonts.typeface);
            // Header text is sized in raw pixels from appData.scaleFloatToWidth(30); the menu
            // buttons use 22 the same way.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaleFloatToWidth(30));
        }
        for (int id : MENU) {
            TextView button = findViewById(id);
            button.setTypeface(fonts.typeface);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaleFloatToWidth(22));
            button.setOnClickListener(this);
        }
    }

    // The user's name, picture, chips, coins and level as the server last sent them.
    private void refreshUser() {
        // Reads only the cached preferences, so the header shows whatever LoginActivity.storeUser
        // or showReward last saved.
        nameText.setText(PreferenceManager.getUserName());
        chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        coinsText.setText(PreferenceManager.formatCompact(PreferenceManager.getCoins()));
        levelText.setText(String.format("%s %s", PreferenceManager.getLevel(), PreferenceManager.getLevelName()));
        String picture = PreferenceManager.getUserPicture();
        // With no stored picture the previous image stays; a relative path is expanded by
        // PreferenceManager.toFullUrl before Glide loads it.
        if (picture != null && !picture.isEmpty())
            Glide.with(this).load(PreferenceManager.toFullUrl(picture)).placeholder(R.drawable.user_default).into(userImage);
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(clickAnimation);
        soundManager.playButtonClick();
        // Any use of the lobby ends the start-up chain, so closing what the user opened does not
        // bring up the next start-up popup.
        startUpPopups = false;      // the lobby is in use: what it opens closes back to it
        int id = view.getId();
        // Each id matches at most one branch. btnDailyBonus after the bonus is collected matches
        // none, so that click only plays the sound and animation.
        if (id == R.id.btnPlay) open(new Intent(this, PlayOnTable.class));
        else if (id == R.id.btnPrivateTable) open(new Intent(this, PrivateTable.class));
        else if (id == R.id.btnPlayWithFriends) open(new Intent(this, PlayWithFriends.class));
        else if (id == R.id.btnMiniGame) openMiniGame();
        else if (id == R.id.btnLuckyCard) open(new Intent(this, LuckyCard.class));
        else if (id == R.id.btnBuyChips) open(new Intent(this, BuyChips.class));
        else if (id == R.id.btnCoinStore) open(new Intent(this, CoinStore.class));
        else if (id == R.id.btnSpecialOffer) open(new Intent(this, Activity_Special_Offer.class));
        else if (id == R.id.btnWebOffer) open(new Intent(this, WebOffer.class));
        else if (id == R.id.btnFreeChips) open(new Intent(this, Activity_Free_Chips.class));
        else if (id == R.id.btnDailyBonus && !PreferenceManager.isDailyBonusShow())   // not yet collected today
            open(new Intent(this, DailyBonus.class).putExtra("DATA", appData.dailyBonusData));
        else if (id == R.id.btnQuests) open(new Intent(this, ActivityQuestAchivement.class));
        else if (id == R.id.btnLeaderBoard) open(new Intent(this, LeaderBoard.class));
        else if (id == R.id.btnWeeklyContest) open(new Intent(this, WeeklyContest.class));
        else if (id == R.id.btnBuddies) open(new Intent(this, BuddiesScreen.class).putExtra("Playing", false));
        else if (id == R.id.btnInbox) open(new Intent(this, Activity_Inbox.class));
        else if (id == R.id.btnNotifications) open(new Intent(this, Notifications.class).putExtra("Playing", false));
        else if (id == R.id.btnInviteFriends) open(new Intent(this, InviteFriends.class).putExtra("Facebook", true));
        else if (id == R.id.btnInviteFacebook) open(new Intent(this, InviteFacebookFriends.class));
        else if (id == R.id.btnProfile || id == R.id.ivUserImage)
            open(new Intent(this, ProfileActivity.class).putExtra("MyProfile", true).putExtra("FromWhere", false));
        else if (id == R.id.btnSettings) open(new Intent(this, SettingScreen.class));
        else if (id == R.id.btnRules) open(new Intent(this, HiddenRungRules.class).putExtra("isFromDashboard", true));
        else if (id == R.id.btnMoreApps) open(new Intent(this, MoreApps.class));
        else if (id == R.id.btnNewGame) open(new Intent(this, NewGameProm.class));
        else if (id == R.id.btnPromoCode) showPromoCode();
        else if (id == R.id.btnShare) showShare();
        else if (id == R.id.btnRateUs) showRateUs();
    }

    private void open(Intent intent) {
        startActivity(intent);
        // Every screen the lobby opens slides in from the right, while the lobby itself stays put
        // (R.anim.none).
        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
    }

    private void openMiniGame() {
        Intent intent = new Intent(this, MiniGame.class);
        // MGPL may not have arrived yet, in which case MiniGame opens without the "Data" extra.
        if (miniGamePrices != null)
            intent.putExtra("Data", miniGamePrices);
        open(intent);
    }

    /**
     * Shows the first start-up popup after the one that just closed (0: none yet) whose cached
     * reply has something to show; the others are skipped. After the last one the chain ends.
     */
    private void showPopupAfter(int closed) {
        // Once the chain has ended, a late 2009 or 2087 from a popup opened by hand does nothing
        // here.
        if (!startUpPopups)
            return;
        // The popup number that closed picks where the search resumes. For example, closed 6 skips
        // the daily bonus and special offer, tries the weekly winners (6 < 9), then the lucky draw
        // (6 < 10). Closed 10 matches no branch and ends the chain.
        if (closed < POPUP_DAILY_BONUS && hasData(appData.dailyBonusData)) {
            open(new Intent(this, DailyBonus.class).putExtra("DATA", appData.dailyBonusData));
        } else if (closed < POPUP_SPECIAL_OFFER && hasData(appData.specialOfferData)) {
            open(new Intent(this, Activity_Special_Offer.class));
        } else if (closed < POPUP_WEEKLY_WINNERS && hasData(appData.weeklyWinnersData)) {
            open(new Intent(this, WeeklyWinners.class).putExtra("DATA", appData.weeklyWinnersData));
        } else if (closed < POPUP_LUCKY_DRAW && hasWinners(appData.luckyDrawWinners)) {
            open(new Intent(this, Lucky_winner_ownuser.class));
        } else {
            startUpPopups = false;
        }
    }

    // A cached reply has something to show when it is JSON with err false.
    private static boolean hasData(String reply) {
        try {
            // optBoolean defaults to true, so a reply without an "err" key counts as an error.
            // Null or unparsable text also gives false.
            return reply != null && !new JSONObject(reply).optBoolean("err", true);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasWinners(String reply) {
        try {
            // Malformed JSON, a missing "data" or "users" key, or an empty array all give false,
            // so the lucky-draw popup is skipped.
            JSONArray users = new JSONObject(reply).getJSONObject("data").getJSONArray("users");
            return users.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void createHandler() {
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DebugLogger.log("DASHBOARD : message " + msg.what);
                // msg.obj is read with toString in most cases, so those codes expect a non-null
                // obj. A null obj would throw out of handleMessage.
                switch (msg.what) {
                    case 2009:
                        // arg1 is the popup number that just closed (1, 6 or 9), so the chain
                        // resumes after it.
                        showPopupAfter(msg.arg1);
                        break;
                    case 2087:
                        // 2087 comes from the lucky-draw popup, the last one, so passing
                        // POPUP_LUCKY_DRAW ends the chain.
                        showPopupAfter(POPUP_LUCKY_DRAW);
                        break;
                    case 1063:
                        // The weekly winners arrive after the lobby opened (WW is sent with it).
                        appData.weeklyWinnersData = msg.obj.toString();
                        break;
                    case 2083:
                        appData.luckyDrawWinners = msg.obj.toString();
                        break;
                    case 2041:
                        try {
                            JSONObject prices = new JSONObject(msg.obj.toString());
                            // Only a non-error reply replaces the cached prices; a parse failure
                            // leaves the previous value.
                            if (!prices.getBoolean("err"))
                                miniGamePrices = prices.getJSONObject("data").toString();
                        } catch (Exception ignored) {
                        }
                        break;
                    case 1018:
                        // The join reply goes through openTable, which routes it to whichever
                        // screen is in front.
                        openTable(msg.obj.toString());
                        break;
                    case 2070:
                        open(new Intent(DashBoard.this, LevelUp.class).putExtra("DATA", msg.obj.toString()));
                        break;
                    case 1083:
                        showRateUs();
                        break;
                    case 1022:
                        // A sign-up while the lobby runs (Facebook connect, promo code) answers the signed-in user.
                        try {
                            // Stores the returned user; refreshUser runs even if parsing fails,
                            // keeping the header at its last stored values.
                            LoginActivity.storeUser(new JSONObject(msg.obj.toString()).getJSONObject("data"));
                        } catch (Exception ignored) {
                        }
                        refreshUser();
                        break;
                    case 1053:
                    case 1800:
                    case 1056:
                        // These codes only need the header redrawn from preferences, which other
                        // code has already updated.
                        refreshUser();
                        break;
                    case 1066:
                    case 1078:
                        // 1066 and 1078 are celebrated as a gift (kind 1) with the server's
                        // message.
                        showReward(msg.obj.toString(), 1);
                        break;
                    case 1080:
                        // The video bonus: the free-chips screen counts down to the next video.
                        if (hasData(msg.obj.toString())) {
                            // For example, a refreshRate of 60 sets the next video 60 000 ms from
                            // now. Removing the old runnable first keeps a single countdown chain.
                            nextVideoAt = SystemClock.elapsedRealtime() + appData.refreshRate * 1000L;
                            mainHandler.removeCallbacks(videoCountdown);
                            videoCountdown.run();
                        }
                        showReward(msg.obj.toString(), 2);
                        break;
                    case 2091:
                        try {
                            // A reply without data.count shows "Online: " with an empty count,
                            // because optString returns "".
                            onlineText.setText(String.format("Online: %s", new JSONObject(msg.obj.toString()).getJSONObject("data").optString("count")));
                        } catch (Exception ignored) {
                        }
                        break;
                    case 2008:
                        loginWithFacebook();
                        break;
                    case 2017:
                        signUpWithFacebook();
                        break;
                    case 2074:
                        // When no video is loaded the request is dropped; no load is started from
                        // here.
                        if (rewardedAd.isLoaded())
                            rewardedAd.show(DashBoard.this);
                        break;
                    case 2038:
                        loader.hideLoader();
                        break;
                    case 2034:
                        finish();
                        break;
                    case 2012:
                        // Any server event but the heartbeat pushes the idle alert a full IDLE_MS
                        // further away.
                        mainHandler.removeCallbacks(idleAlert);
                        mainHandler.postDelayed(idleAlert, IDLE_MS);
                        break;
                    case 1076:
                        // The server's maintenance notice (Mmn): it begins in StartAfter seconds.
                        try {
                            int startAfter = new JSONObject(msg.obj.toString()).getJSONObject("data").getInt("StartAfter");
                            // StartAfter is in seconds, shown as minutes and seconds. For example,
                            // 125 becomes 02:05.
                            new MessageDialog.Builder().setTitle("Maintenance").setMessage(String.format("The game goes into maintenance in %02d:%02d.",
                                    startAfter / 60, startAfter % 60)).setButtonOne("OK", null).create(DashBoard.this).show();
                        } catch (Exception ignored) {
                        }
                        break;
                    case 21254:
                        // A table link opened while the lobby runs: join that table.
                        ServerEvents.sendJoinTableByCode("", msg.obj.toString(), true);
                        break;
                    case 1005:
                        open(new Intent(DashBoard.this, PlayOnTable.class));
                        break;
                }
                // Returning false lets Handler.handleMessage run as well after this callback.
                return false;
            }
        });
    }

    /**
     * The table reply goes to the screen in front when that is not the lobby (each screen opens the
     * table itself); with the lobby in front the table opens from here.
     */
    private void openTable(String data) {
        Handler front = appData.uiHandler;
        // The lobby handles the reply only when it is itself in front or no screen has registered
        // a handler.
        if (front != null && front != mainHandler) {
            // A new Message is built because the one being handled is still in use and cannot be
            // sent again.
            Message copy = new Message();
            copy.what = 1018;
            copy.obj = data;
            front.sendMessage(copy);
            return;
        }
        // The loader is hidden only on this path; a screen that gets the forwarded copy handles
        // its own loader.
        loader.hideLoader();
        Intent intent = new Intent(this, PlayingActivity.class);
        // TUT 0 opens PlayingActivity as a normal game rather than a tutorial.
        intent.putExtra("TUT", 0);
        intent.putExtra("DATA", data);
        open(intent);
    }

    // Seconds to the next video go to the free-chips screen (3078) once a second until 0.
    private long nextVideoAt;
    private final Runnable videoCountdown = new Runnable() {
        @Override
        public void run() {
            // Adding 999 rounds up to whole seconds. For example, 1 500 ms left gives (1 500 +
            // 999) / 1000 = 2, and a past time gives 0 through Math.max.
            int left = (int) Math.max(0, (nextVideoAt - SystemClock.elapsedRealtime() + 999) / 1000);
            // If the free-chips screen is closed the tick is skipped, but the countdown keeps
            // running until it reaches 0.
            if (Activity_Free_Chips.messageHandler != null)
                Activity_Free_Chips.messageHandler.obtainMessage(3078, left).sendToTarget();
            // The last message sent carries 0, after which the chain stops without posting again.
            if (left > 0 && mainHandler != null)
                mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A credited reward opens the celebration (EarnFreeChips "Referell" 1: a gift with the server's
     * message, 2: the video bonus); an error shows its message.
     */
    private void showReward(String reply, int kind) {
        try {
            JSONObject object = new JSONObject(reply);
            JSONObject data = object.getJSONObject("data");
            // An error reply shows data.title (default "Reward") and data.msg. A reply without
            // "data" throws and is silently ignored.
            if (object.getBoolean("err")) {
                new MessageDialog.Builder().setTitle(data.optString("title", "Reward")).setMessage(data.optString("msg")).setButtonOne("OK", null).create(this).show();
                return;
            }
            // "chips" is required and "coin" optional. The new totals are saved before refreshUser
            // so the header shows them.
            PreferenceManager.setChips(data.getLong("chips"));
            if (data.has("coin"))
                PreferenceManager.setCoins(data.getLong("coin"));
            refreshUser();
            Intent intent = new Intent(this, EarnFreeChips.class).putExtra("Referell", kind);
            // The video bonus screen gets the cached appData.videoBonus; a gift gets the server's
            // message.
            if (kind == 2)
                intent.putExtra("DATA", appData.videoBonus);
            else
                intent.putExtra("msg", data.optString("msg"));
            open(intent);
        } catch (Exception ignored) {
        }
    }

    private void loginWithFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is saved first, then the socket is closed and reopened with the login
                // result so the server signs in under the Facebook identity.
                PreferenceManager.setAccessToken(loginResult.getAccessToken().getToken());
                // A new connection signs in under the Facebook identity (2017 when connected).
                GameSettings.setManualDisconnect(true);
                ConnectionManager.disconnectSocket();
                ConnectionManager.connectSocket(true, loginResult);
            }

            @Override
            public void onCancel() {
                DebugLogger.log("DASHBOARD : facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                DebugLogger.log("DASHBOARD : facebook login failed " + error.getMessage());
            }
        });
        // The outcome arrives through onActivityResult, which hands it to callbackManager and so
        // to the callback above.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }

    // The account sync: the guest's uid goes with the Facebook identity (SP with sync 1).
    private void signUpWithFacebook() {
        // Uses the token the earlier login stored in the SDK; with none, the request cannot return
        // a profile.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                // On a failed request the profile object can be null; the exception is caught and
                // logged, and nothing is saved.
                try {
                    String id = object.getString("id");
                    PreferenceManager.setFbId(id);
                    PreferenceManager.setUserName(object.getString("name"));
                    PreferenceManager.setUserEmail(object.optString("email"));
                    // The picture is the Graph API profile image for this id at 140 by 140 pixels.
                    PreferenceManager.setUserPicture("https://graph.facebook.com/" + id + "/picture?width=140&height=140");
                    PreferenceManager.setLoginType("FB");
                    PreferenceManager.setConnectWithFb(true);
                    // The preferences are written before the sign-up so the event carries the
                    // Facebook identity; the Facebook bonus follows it.
                    ServerEvents.sendSignUpEvent();
                    ServerEvents.sendFacebookBonus();
                } catch (Exception e) {
                    DebugLogger.log("DASHBOARD : facebook profile " + e.getMessage());
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void showRateUs() {
        // A one-element array lets the listener refer to the dialog being built, since a local
        // cannot be read before it is assigned.
        final RateUsDialog[] dialog = new RateUsDialog[1];
        dialog[0] = new RateUsDialog(this, new ProgressListener() {
            @Override
            public void onReset() {
                // Both callbacks only close the dialog; no result is reported to the lobby.
                dialog[0].dismiss();
            }

            @Override
            public void onProgress(int progressPercent) {
                dialog[0].dismiss();
            }
        });
        dialog[0].show();
    }

    private void showPromoCode() {
        final PromoCodeDialog[] dialog = new PromoCodeDialog[1];
        dialog[0] = new PromoCodeDialog(this, new ConnectionListener() {
            @Override
            public void onMessage(String message) {
                // The code goes to the server as the sign-up's gift code; its reply (1022) or
                // error comes back to this screen.
                appData.giftCode = message;
                // The server's answer comes back as 1022, where the user is stored and the header
                // redrawn.
                ServerEvents.sendSignUpEvent();
            }

            @Override
            public void onRetry() {
                dialog[0].dismiss();
            }

            @Override
            public void onOpen() {
                // Opening, closing and cancelling all offer the referral link through the system
                // share sheet.
                shareText();
            }

            @Override
            public void onClose() {
                shareText();
            }

            @Override
            public void onCancel() {
                shareText();
            }
        });
        dialog[0].show();
    }

    private void showShare() {
        final ShareDialog[] dialog = new ShareDialog[1];
        dialog[0] = new ShareDialog(this, new GameCallback() {
            @Override
            public void onOpen() {
                // The share dialog hides before the Facebook share dialog opens over the lobby.
                dialog[0].hideDialog();
                shareOnFacebook();
            }

            @Override
            public void onClose() {
                dialog[0].hideDialog();
            }
        });
        // The dialog shows the user's referral link, the same one both share paths send.
        dialog[0].setDescription(PreferenceManager.getReferenceLink());
        dialog[0].showDialog();
    }

    // The lobby's share (share_with_facebook) posts the referral link on Facebook; a post earns the share reward (FSR).
    private void shareOnFacebook() {
        com.facebook.share.widget.ShareDialog facebookShare = new com.facebook.share.widget.ShareDialog(this);
        facebookShare.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
            @Override
            public void onSuccess(com.facebook.share.Sharer.Result result) {
                // Only a completed post asks for the share reward; cancel and error are only
                // logged.
                ServerEvents.sendFbShareReward();
            }

            @Override
            public void onCancel() {
                DebugLogger.log("DASHBOARD : facebook share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                DebugLogger.log("DASHBOARD : facebook share failed " + error.getMessage());
            }
        });
        facebookShare.show(new com.facebook.share.model.ShareLinkContent.Builder()
                .setContentUrl(android.net.Uri.parse(PreferenceManager.getReferenceLink())).build());
    }

    private void shareText() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, PreferenceManager.getReferenceLink());
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(share, "Share"));
    }
}
