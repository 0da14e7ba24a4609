/*
 * Runs the start-up screen: it sets device and per-day settings, asks an HTTP endpoint which game
 * server to use, then follows the server's replies on the way to DashBoard. Every reply reaches
 * one static Handler, created in initialize, as a message code. 2011 sets the socket address and
 * may show an update dialog before connecting. 2001 asks for the config, 1071 fills GameSettings
 * from it and sends the sign-up, and 1022 stores the user and chooses whether to open the
 * dashboard. GameSettings, PreferenceManager and ConnectionManager hold the shared state these
 * steps write, while a progress bar driven by repeated handler posts cycles until finish() clears
 * the handler.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.androidnetworking.error.ANError;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.utils.AppOpenManager;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import ads.QualityUrlSet;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SegmentedBase64Decoder;
import app.events.ConnectionManager;
import app.events.HttpRequestThread;
import app.events.MessageCodes;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {

    /**
     * Draws the bar through its image level, set from progressValue on the same 0 to progressMax
     * scale (10000 at full).
     */
    ImageView progressBarBg;
    /**
     * Status line whose text animateProgress picks from how far progressValue has moved along
     * progressMax.
     */
    TextView noteText;


    /**
     * progressValue is the level shown now, progressMax the full level (10000), and progressTarget
     * a percentage from 0 to 100 that setProgressTarget only raises.
     */
    private int progressValue, progressMax, progressTarget;

    /**
     * Container of the bar; completeProgress makes it visible, and resetProgress does nothing
     * until bindViews has found it.
     */
    Group progressGroup;


    GameSettings appData;
    /**
     * Static, so showReconnectDialog can see a dialog already on screen and return instead of
     * stacking a second one.
     */
    static Dialog reconnectDialog;

    /**
     * The handler HttpRequestThread is given in fetchServerInfo and that onResume publishes as
     * appData.uiHandler. finish() sets it to null, after which the null checks stop further
     * progress ticks and delayed posts.
     */
    public static Handler messageHandler;



    ConstraintLayout mainFrame;
    FontProvider fonts;

    /**
     * Read from the isFromMaintanance extra in initialize; while true, onResume dismisses the
     * ConnectionManager loader.
     */
    private boolean fromMaintenance;

    /**
     * Set by loginAsGuest so that its server lookup starts once per instance; the 2009 codes 2009
     * and 11 call useDefaultServer directly and are not held back by it.
     */
    boolean guestStarted;
    /**
     * progressStep is the level added per tick; progressRecalc marks a new target, so the next
     * animateProgress call works the step out again from the remaining distance.
     */
    private float progressStep;
    private boolean progressRecalc;

    private AppOpenManager appOpenManager;
    ImageView splashBg, bgLogo;
    /**
     * Set just before the chooseServer request thread starts, so the 1022 handler can measure the
     * seconds since then.
     */
    long requestStartTime;
    ImageView splashImage;
    /**
     * Created in onCreate; onActivityResult passes every result to it, which is how the Facebook
     * login callback registered in loginWithFacebook gets its answer.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;


    /**
     * Starts with no target and a full scale of 10000, so the first setProgressTarget(100) sweeps
     * the level from 0 to 10000.
     */
    public LoginActivity() {
        this.guestStarted  = false;
        this.appData  = GameSettings.getInstance();
        this.fromMaintenance  = false;
        this.progressValue  = 0;
        this.progressStep  = 0.0f;
        this.progressMax  = 10000;
        this.progressTarget  = 0;
        this.progressRecalc  = false;
    }

    /**
     * Stores "guest" only when no login type is saved, so a saved "FB" type survives this call.
     * When guestStarted is already true, as after initialize, a later call (such as the one from
     * the Facebook Graph callback) does nothing.
     */
    private void loginAsGuest() {
        if (!guestStarted) {
            if (TextUtils.isEmpty(PreferenceManager.getLoginType())) {
                Objects.requireNonNull(appData);
                PreferenceManager.setLoginType("guest");
            }
            guestStarted = true;
            useDefaultServer();
        }
    }

    private void prepareLogin() {
    }

    /**
     * Only puts the full scale back to 10000; the current level and target stay, so the bar keeps
     * its place. Several handler codes call it when a step ends without moving on.
     */
    private void resetProgress() {
        if (progressGroup != null) {
            progressMax = 10000;
        }
    }

    /**
     * Any exception from completeProgress, for example an unbound progressGroup, is dropped so
     * that the handler case calling it goes on to its next step.
     */
    private void finishProgress() {
        try {
            completeProgress();


        } catch (Exception ignored) {
        }
    }

    /**
     * Runs only while the app-open-blocked flag is clear and sets it at once, so a second instance
     * started meanwhile takes the else branch and finishes. fonts must exist before bindViews,
     * which reads fonts.typeface, and createHandler must run before loginAsGuest, because
     * fetchServerInfo hands messageHandler to the request thread.
     */
    private void initialize() {
        if (!PreferenceManager.isAppOpenBlocked()) {
            PreferenceManager.setAppOpenBlocked(true);
            fromMaintenance = getIntent().getBooleanExtra("isFromMaintanance", false);
            // Holds the Settings.Secure.ANDROID_ID value, saved as the device id.
            String macAddr = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferenceManager.setDeviceId(macAddr);
            appData.init(getApplicationContext());
            fonts = new FontProvider(getAssets());
            // Cleared so that only an OfferImage in a later 1022 reply sets the avatar address;
            // loginStartTime uses elapsedRealtime, which keeps counting through sleep and ignores
            // clock changes.
            appData.avatarUrl = "";
            appData.loginStartTime = SystemClock.elapsedRealtime();

            bindViews();
            createHandler();
            try {
                PreferenceManager.setUserLanguage(Locale.getDefault().getLanguage());
            } catch (Exception ignored) {


            }
            DebugLogger.log("HHHHHHHHHHHH:: " + appData.screenHeight + ",,, WWWWWWWWWWWWW:: " + appData.screenWidth);
            try {
                // The 2011 case compares this with the server's LV after removing dots, so "7.4"
                // is taken as 74.
                appData.versionNumber = "7.4";

            } catch (Exception ignored) {
            }
            splashImage.setVisibility(View.VISIBLE);
            // Holds the day of the month, 1 to 31. When it differs from the stored day, the daily
            // bonus and weekly winner flags are cleared so that those screens may show again on
            // the new day.
            int millisInSeconds = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (millisInSeconds != PreferenceManager.getDate()) {
                System.out.println("www .... not last time match");
                PreferenceManager.setDate(millisInSeconds);
                PreferenceManager.setDailyBonusShow(false);
                PreferenceManager.setWeeklyWinnerShow(false);
            }

            // Given a TITLE extra, the saved identity is wiped and the Facebook session is logged
            // out before the dialog shows TITLE and MESSAGE; start-up then carries on below as a
            // fresh login.
            if (getIntent().hasExtra("TITLE")) {
                String title = getIntent().getExtras().getString("TITLE");
                String message = getIntent().getExtras().getString("MESSAGE");
                LoginManager.getInstance().logOut();
                PreferenceManager.setLoginType("");
                PreferenceManager.setAccessToken("");
                PreferenceManager.setId("");
                PreferenceManager.setUserName("");
                PreferenceManager.setUserEmail("");
                PreferenceManager.setFbId("");
                PreferenceManager.setUserPicture("");
                showReconnectDialog(title, message, "Retry");

            }


            // Without a network, no server lookup is made; the dialog's only button ends the
            // process.
            if (ConnectionManager.isNetworkConnected(this)) {
                prepareLogin();
                loginAsGuest();
            } else {
                showNoInternetDialog();
            }
            // Both branches turn sound off. The splash views are hidden at once unless sound was
            // on and no isshowsplash extra was given; in that case they stay until the runnable
            // below hides them after 1000 ms.
            if (appData.isSoundOn && !getIntent().hasExtra("isshowsplash")) {
                appData.isSoundOn = false;
            } else {
                splashBg.setVisibility(View.GONE);
                bgLogo.setVisibility(View.GONE);
                appData.isSoundOn = false;
            }

            // The post happens only if createHandler has run and finish() has not cleared the
            // handler.
            if (messageHandler != null) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashBg.setVisibility(View.GONE);
                        bgLogo.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        } else {
            // Another instance already holds the app-open flag, so this one closes without
            // touching settings.
            finish();
        }
    }

    // Steps the progress bar towards the current target percentage every few milliseconds.
    private void animateProgress() {
        // Every step is wrapped so that a view missing during teardown stops the animation instead
        // of throwing on the main thread.
        try {
            progressBarBg.setVisibility(View.VISIBLE);
            // The target percentage becomes a level: with a target of 100 and a scale of 10000
            // this gives 10000, and a target of 40 gives 4000.
            final int target = progressTarget * progressMax / 100;
            if (progressRecalc) {
                // The step covers the remaining distance in 2000 ms of 5 ms ticks. From level 0 to
                // 10000 it is 5 * 10000 / 2000 = 25 per tick, so 400 ticks take about 2 seconds.
                progressStep = (float) ((5) * (target - progressValue)) / 2000;
                progressRecalc = false;
            }
            int time = 5;
            // The note changes at each fifth of the scale. With progressMax 10000: below 2000,
            // 4000, 6000, 8000 and 10000, and no branch matches at exactly 10000, so the last text
            // stays.
            if (progressValue < (progressMax * 20 / 100)) {
                noteText.setText("Connecting Server...");
            } else if (progressValue < (progressMax * 40 / 100)) {
                noteText.setText("Getting Your Chips...");
            } else if (progressValue < (progressMax * 60 / 100)) {
                noteText.setText("Getting Online Users...");
            } else if (progressValue < (progressMax * 80 / 100)) {
                noteText.setText("Getting Leaderboard...");
            } else if (progressValue < (progressMax * 100 / 100)) {
                noteText.setText("Getting Active Tables...");
            }
            if (messageHandler != null) {
                // Each tick posts one runnable that captures this call's target. At the full level
                // it starts the sweep again from 0 with a new target of 100, so the bar loops for
                // as long as the handler exists. Below the target it moves one step and calls back
                // in; otherwise the chain stops.
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (progressValue >= progressMax) {
                            progressTarget = 0;
                            progressRecalc = false;
                            progressValue = 0;
                            if (progressBarBg != null) {
                                progressBarBg.setImageLevel(progressValue);
                            }
                            setProgressTarget(100);

                        } else if (progressValue < target) {
                            // ceil rounds a fractional step up. With a level of 9990 and a step of
                            // 25 the level becomes 10015, so the next tick sees a full bar and
                            // restarts.
                            int newVal = (int) Math.ceil(progressValue + progressStep);
                            if (progressBarBg != null) {
                                progressBarBg.setImageLevel(newVal);
                            }

                            progressValue = newVal;
                            animateProgress();

                        }
                    }
                }, time);
            }
        } catch (Exception ignored) {
        }


    }

    /**
     * A lower target than the current one is ignored, so the bar never moves back; an equal or
     * higher one marks the step for recalculation and starts a tick chain.
     */
    private void setProgressTarget(int target) {
        try {

            // Before any target is set progressTarget is 0, so the first call always passes this
            // check.
            if (progressTarget > target) {
                return;

            }
            noteText.setVisibility(View.VISIBLE);
            progressTarget = target;
            progressRecalc = true;
            animateProgress();
        } catch (Exception ignored) {
        }
    }


    /**
     * Needs setContentView from onCreate and fonts from initialize; the bar starts at level 0,
     * empty.
     */
    private void bindViews() {
        progressBarBg = findViewById(R.id.progressbarbg);
        progressGroup = findViewById(R.id.progressbar_cont);
        progressBarBg.setImageLevel(0);

        noteText = findViewById(R.id.note);
        noteText.setTypeface(fonts.typeface);
        splashImage = findViewById(R.id.splash);
        mainFrame = findViewById(R.id.main_frame);
        splashBg = findViewById(R.id.splash_bg);

        bgLogo = findViewById(R.id.bg_logo);
    }

    @SuppressLint("SetTextI18n")
    private void showUpdateDialog(boolean isMandatory) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        FrameLayout main_frame = dialog.findViewById(R.id.main_frame);
        LinearLayout main_linear = dialog.findViewById(R.id.main_linear);
        TextView tvTitle = dialog.findViewById(R.id.title);
        ImageView line = dialog.findViewById(R.id.line);
        final TextView message = dialog.findViewById(R.id.message);
        Button btnDownload = dialog.findViewById(R.id.button1);
        Button btnSkip = dialog.findViewById(R.id.button2);
        // Sizes are given in pixels from appData.scaledSize, so the text follows the screen scale
        // GameSettings works out rather than the system font setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(40));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        btnSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        tvTitle.setTypeface(fonts.typeface);
        message.setTypeface(fonts.typeface);
        btnDownload.setTypeface(fonts.typeface);
        btnSkip.setTypeface(fonts.typeface);
        if (isMandatory) {
            tvTitle.setText("Mandatory Version Available");
            btnSkip.setVisibility(View.GONE);
            message.setText("This is mandatory update to the game. Please download to have more fun with awesome features added.");
            btnDownload.setText("Download");
        } else {
            tvTitle.setText("New Version Available");
            btnSkip.setVisibility(View.VISIBLE);
            message.setText("New version is available! Please download to have more fun with awesome features added.");
            btnDownload.setText("Download");
            btnSkip.setText("Skip");
        }

        // Sizes are fractions of a 1280 by 720 design; multiplying by 1280 / 1280 and 720 / 720
        // gives the full screen width and height.
        int width = appData.screenWidth * 1280 / 1280;
        int height = appData.screenHeight * 720 / 720;
        main_frame.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));


        // The dialog body is 650/1280 of the width: on a 1920-pixel-wide screen, 1920 * 650 / 1280
        // = 975 pixels.
        width = appData.screenWidth * 650 / 1280;
        main_linear.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        // The divider is 160/1280 of the width and 6/160 of that in height: for 1920 it is 240 by
        // 9 pixels, with fixed 15-pixel margins.
        width = appData.screenWidth * 160 / 1280;
        height = 6 * width / 160;
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, height);
        ll.topMargin = ll.bottomMargin = 15;
        line.setLayoutParams(ll);


        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message margins are 15/720 of the height: 1080 * 15 / 720 = 22 pixels.
        ll.topMargin = ll.bottomMargin = appData.screenHeight * 15 / 720;
        message.setLayoutParams(ll);

        // Buttons keep a 177:77 shape. For a width of 1920: 1920 * 177 / 1280 = 265 wide, 265 * 77
        // / 177 = 115 tall, a top margin of 23 and a left gap for Skip of 26.
        width = appData.screenWidth * 177 / 1280;
        height = width * 77 / 177;
        ll = new LinearLayout.LayoutParams(width, height);
        ll.topMargin = height / 5;
        btnDownload.setLayoutParams(ll);
        ll = new LinearLayout.LayoutParams(width, height);
        ll.topMargin = height / 5;
        ll.leftMargin = width / 10;
        btnSkip.setLayoutParams(ll);

        btnDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The market scheme opens the store app on this package; when no app handles
                    // it, ActivityNotFoundException leads to the store's web page for the fixed
                    // package name instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welritia.courtpiece"));
                    startActivity(intent);
                }
                // After handing over to the store, the activity, its process and the VM all end,
                // so no half-started session is left.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        btnSkip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes the same path as a reply with no newer version: the bar completes and the
                // socket connects.
                ConnectionManager.dismissDialog(dialog);
                finishProgress();
                ConnectionManager.connectSocket(false, null);
            }
        });
        ConnectionManager.showDialog(dialog);
    }

    private void loginWithFacebook() {
        // Reached only from the 2009 message with arg1 2008. The result comes back through
        // onActivityResult and callbackManager, so the callback registered just after the login
        // request still receives it.
        loginManager = LoginManager.getInstance();
        loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email"));

        loginManager.registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token string is saved before the profile request, so it stays even if the
                // Graph call below fails.
                PreferenceManager.setAccessToken(loginResult.getAccessToken().getToken());
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object != null) {
                                // Email depends on the permission granted; when it is missing, an
                                // empty email is stored so an address from an earlier account does
                                // not remain.
                                if (object.has("email") && object.getString("email") != null) {
                                    PreferenceManager.setUserEmail(object.getString("email"));
                                } else {
                                    PreferenceManager.setUserEmail("");
                                }

                                DebugLogger.log("DDDDDDDDDD FACEBOOK::::::: ");
                                String id = object.getString("id");
                                String name = object.getString("name");
                                // The picture address is built from the Facebook id at 140 by 140
                                // pixels.
                                String imagePath = "https://graph.facebook.com/" + id + "/picture?width=140&height=140";
                                PreferenceManager.setFbId(id);
                                PreferenceManager.setUserName(name);
                                PreferenceManager.setUserPicture(imagePath);

                                Objects.requireNonNull(appData);
                                // Setting "FB" here means loginAsGuest, which only fills an empty
                                // type, leaves it in place.
                                PreferenceManager.setLoginType("FB");
                            } else {
                                DebugLogger.log("FFFFFFFFFFFFFFFF FACEBOOK::::::: ");

                            }
                            // Reached even when the Graph object is null. A JSONException from a
                            // missing id or name skips both calls, leaving the login where it
                            // stopped.
                            finishProgress();
                            loginAsGuest();

                        } catch (JSONException ignore) {
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error only log; no dialog, retry or progress change follows.
                DebugLogger.log("FACEBOOK ONCANCEL");
            }

            @Override
            public void onError(FacebookException error) {
                DebugLogger.log("FACEBOOK ONEmyDataOR:: " + error.getMessage());
            }
        });
    }

    private void createHandler() {
        // The handler is bound to the looper of the thread calling createHandler, the main thread
        // from onCreate, so every case runs on the UI thread and may touch views. Messages are
        // handled only after onCreate returns, by which time appOpenManager is set.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Clears connectPending and asks the server for its config; the config is
                    // parsed under 1071.
                    case 2001: {
                        appData.connectPending = false;
                        DebugLogger.log("SSSSSSSSSSSSS CONNECT IN LOGIN SCREEN");
                        ServerEvents.sendConfigRequest();
                    }
                    break;
                    // Codes 1060, 2005, 2003, 1006 and 2010 only reset the scale.
                    case 1060: {
                        resetProgress();
                    }
                    break;
                    case 2005: {
                        resetProgress();
                    }
                    break;
                    // Marks a tournament first, then reads the config. Keys read with get* but no
                    // has() check (IMAGE_BASE_URL, BASE_URL, FB_REQUEST_ID, GAME_POINT, WIN_POINT,
                    // CHAT_MESSAGE, PRIVATE_SLOT) throw when missing, and the catch then skips
                    // everything after, including the sign-up event.
                    case 1071: {
                        try {
                            appData.isTournament = true;
                            // The message object is a JSON text whose data member holds the
                            // config.
                            JSONObject object = new JSONObject(msg.obj.toString()).getJSONObject("data");
                            appData.imageBaseUrl = object.getString("IMAGE_BASE_URL");
                            GameSettings.baseUrl = object.getString("BASE_URL");

                            appData.facebookAppId = object.getString("FB_REQUEST_ID");
                            appData.roundCount = object.getInt("GAME_POINT");
                            appData.turnTimeout = object.getInt("WIN_POINT");
                            JSONArray array = object.getJSONArray("CHAT_MESSAGE");
                            // An empty CHAT_MESSAGE array keeps the earlier permissions array; a
                            // non-empty one replaces it with exactly that many strings.
                            if (array.length() > 0) {
                                appData.permissions = new String[array.length()];
                                for (int i = 0; i < array.length(); ++i) {
                                    appData.permissions[i] = array.getString(i);
                                }
                            }
                            // Keys behind has() are optional: when absent, the GameSettings field
                            // keeps its current value.
                            if (object.has("IS_CANVAS"))
                                appData.adLoadCount = object.getInt("IS_CANVAS");
                            if (object.has("Gift_Link"))
                                appData.tableName = object.getString("Gift_Link");
                            if (object.has("Pramotional_Gift"))
                                appData.promotionalGift = object.getInt("Pramotional_Gift");
                            if (object.has("FWWR"))
                                appData.firstWeeklyWinnerReward = object.getInt("FWWR");
                            // Flag keys count as on only when their value is 1; 0, 2 or any other
                            // number turns them off.
                            if (object.has("Slot_flag"))
                                appData.isPremium = object.has("Slot_flag") && object.getInt("Slot_flag") == 1;
                            if (object.has("Scratch_Video")) {
                                appData.pageIndex = (object.getInt("Scratch_Video"));
                            }
                            if (object.has("SVD")) {
                                appData.offsetValue = (object.getInt("SVD"));
                            }
                            if (object.has("LD")) {
                                appData.selectedIndex = (object.getInt("LD"));
                            }
                            if (object.has("Luckycard_Video"))
                                appData.luckyAdsNeeded = (object.getInt("Luckycard_Video"));
                            if (object.has("MGA"))
                                appData.isRotating = object.has("MGA") && object.getInt("MGA") == 1;
                            if (object.has("MGAS"))
                                appData.scratchEnabled = object.has("MGAS") && object.getInt("MGAS") == 1;

                            if (object.has("MGAHL"))
                                appData.highLowEnabled = (object.has("MGAHL") && object.getInt("MGAHL") == 1);

                            if (object.has("MGAAB"))
                                appData.andarBaharEnabled = (object.has("MGAAB") && object.getInt("MGAAB") == 1);

                            if (object.has("LCA"))
                                appData.isNetworkOn = (object.has("LCA") && object.getInt("LCA") == 1);

                            if (object.has("FCA"))
                                appData.isDarkTheme = (object.has("FCA") && object.getInt("FCA") == 1);
                            // The server's ad settings: remoteConfig answers first_few_games; the
                            // frequency patterns (1 where an ad shows) of the interstitials, of the
                            // first few games and of the app-open ad on return; the ad units of the
                            // app-open and native ads per price floor.
                            appData.remoteConfig = object;
                            readPattern(object.optJSONArray("ad_frequency"), appData.interstitialPattern);
                            readPattern(object.optJSONArray("first_few_games_ad_frequency"), appData.firstGamesAdPattern);
                            readPattern(object.optJSONArray("app_open_frequency"), appData.appOpenPattern);
                            appData.appOpenAdUnits = readAdUnits(object.optJSONObject("app_open_ad_units"));
                            appData.nativeAdUnits = readAdUnits(object.optJSONObject("native_ad_units"));



                            if (object.has("SWWR"))
                                appData.secondWeeklyWinnerReward = object.getInt("SWWR");
                            if (object.has("TWWR"))
                                appData.thirdWeeklyWinnerReward = object.getInt("TWWR");
                            if (object.has("RATE_BONUS"))
                                appData.rateBonus = object.getInt("RATE_BONUS");
                            if (object.has("FB_LOGIN_BONUS"))
                                appData.fbLoginBonus = object.getInt("FB_LOGIN_BONUS");
                            if (object.has("FBCOIN"))
                                appData.fbLoginDiamonds = object.getInt("FBCOIN");
                            if (object.has("PR_Penalty"))
                                appData.privateTablePenaltyPercent = object.getInt("PR_Penalty");
                            if (object.has("PING_COUNT"))
                                appData.reconnectLimit = object.getInt("PING_COUNT");
                            if (object.has("SUPER_SONIC_AD"))
                                appData.superSonicAd = object.getInt("SUPER_SONIC_AD");
                            if (object.has("VIDEO_BONUS"))
                                appData.videoBonus = object.getInt("VIDEO_BONUS");
                            if (object.has("VIDEO_SECONDS"))
                                appData.refreshRate = object.getInt("VIDEO_SECONDS");
                            if (object.has("BG_FLAG"))
                                GameSettings.sessionCounter = (object.getInt("BG_FLAG"));
                            if (object.has("BG_AND"))
                                GameSettings.lastError = object.getString("BG_AND");
                            if (object.has("FBIB"))
                                appData.fbInviteBonus = object.getLong("FBIB");
                            if (object.has("LCPC"))
                                appData.luckyGamesNeeded = object.getInt("LCPC");
                            if (object.has("LCPPC"))
                                appData.luckySelectTableLimit = object.getInt("LCPPC");
                            if (object.has("BCCW"))
                                appData.boughtCardBonusMultiplier = object.getInt("BCCW");
                            if (object.has("LWR"))
                                appData.luckyCardReward = object.getLong("LWR");
                            if (object.has("isStaticlog"))
                                GameSettings.isLoading = object.getInt("isStaticlog") == 1;
                            if (object.has("ANDROID_MORE_GAME_NEW")) {
                                // The more-games list is fetched in the background and replaces
                                // moreAppsList when it arrives. A 2013 reply also replaces
                                // moreAppsList, so whichever comes last wins.
                                com.androidnetworking.AndroidNetworking.get(object.getString("ANDROID_MORE_GAME_NEW")).setTag("moreGameCall").doNotCacheResponse().setPriority(com.androidnetworking.common.Priority.HIGH).build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                                    @Override
                                    public void onResponse(String res) {
                                        // The list is cleared only after the reply parses down to
                                        // the moreGames array, so a malformed reply leaves the old
                                        // list. A failure partway through leaves a partial list.
                                        if (res != null) {
                                            try {
                                                DebugLogger.log("More games data :; " + " 111 " + res);
                                                JSONObject jObj = new JSONObject(res).getJSONObject("game");
                                                JSONArray array = jObj.getJSONArray("moreGames");
                                                DebugLogger.log("More games data :; " + array.toString());
                                                GameSettings game = GameSettings.getInstance();
                                                // The whole reply also holds the banner NewGameProm shows.
                                                game.moreGamesJson = res;

                                                game.moreAppsList.clear();
                                                for (int i = 0; i < array.length(); i++) {
                                                    String tag = array.getJSONObject(i).getString("pn");
                                                    // The app's own package is left out, so the list
                                                    // never offers this game.
                                                    if (!tag.equals("com.welritia.courtpiece")) {
                                                        String name = array.getJSONObject(i).getString("gname");
                                                        String icon = array.getJSONObject(i).getString("gicon");
                                                        HashMap<String, String> item = new HashMap<>();
                                                        item.put("name", name);
                                                        item.put(game.imageColumn, icon);
                                                        item.put("tag", tag);
                                                        game.moreAppsList.add(item);
                                                    }
                                                }
                                                DebugLogger.log("<<< more game " + res);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {

                                        anError.printStackTrace();
                                    }
                                });
                            }
                            if (object.has("VIDEO_FLAG"))
                                appData.adClickCount = object.getInt("VIDEO_FLAG");
                            if (object.has("IF_BTN_AND"))
                                appData.dpiScale = object.getInt("IF_BTN_AND");
                            if (object.has("IFR_BIMG_AND"))
                                appData.themeName = object.getString("IFR_BIMG_AND");
                            if (object.has("FC_BIMG_AND"))
                                appData.localeTag = object.getString("FC_BIMG_AND");
                            // StartAfter is read only when maintenance mode is true, and negative
                            // values become 0, so -5 is stored as 0.
                            if (object.has("MAINTAINANCE_MODE") && object.getBoolean("MAINTAINANCE_MODE")) {
                                if (object.has("MAINTAINANCE_DATA")) {
                                    appData.sessionCount = object.getJSONObject("MAINTAINANCE_DATA").getInt("StartAfter");
                                    if (appData.sessionCount < 0)
                                        appData.sessionCount = 0;
                                }
                            }
                            // Both bet tables get the same values. An empty array keeps the
                            // earlier tables, and getInt throws on a non-numeric entry, which
                            // skips the rest of the case.
                            JSONArray PRIVATE_SLOT = object.getJSONArray("PRIVATE_SLOT");
                            if (PRIVATE_SLOT != null && (PRIVATE_SLOT.length()) > 0) {
                                PrivateTable.BET_VALUES = new int[PRIVATE_SLOT.length()];
                                for (int i = 0; i < PRIVATE_SLOT.length(); i++)
                                    PrivateTable.BET_VALUES[i] = PRIVATE_SLOT.getInt(i);//converting json array to int array.

                                PlayWithFriends.prizeValues = new int[PRIVATE_SLOT.length()];
                                for (int i = 0; i < PRIVATE_SLOT.length(); i++)
                                    PlayWithFriends.prizeValues[i] = PRIVATE_SLOT.getInt(i);//converting json array to int array.
                            }
                            // The sign-up event goes out only after every config field above was
                            // read without an exception.
                            finishProgress();
                            ServerEvents.sendSignUpEvent();
                        } catch (Exception e) {

                        }
                        break;
                    }

                    case 2003: {
                        resetProgress();
                    }
                    break;
                    // Stores the message text in appData.email and keeps the flow where it is.
                    case 2035: {
                        appData.email = msg.obj.toString();
                        DebugLogger.log("NEW MESSAGE GOT IN LOGIN ");
                        break;

                    }
                    // Completes the bar, keeps the daily bonus text for later screens, then sends
                    // the sign-out event.
                    case 1031: {
                        finishProgress();
                        appData.dailyBonusData = msg.obj.toString();
                        ServerEvents.sendSignOut();
                        break;
                    }
                    // resetProgress runs before the dashboard opens; sendWinnerWall goes out after
                    // showAdThenDashboard, which may have called finish() already.
                    case 1073: {
                        resetProgress();
                        appData.specialOfferData = msg.obj.toString();
                        appData.autoLogin = true;
                        showAdThenDashboard();
                        ServerEvents.sendWinnerWall();
                        break;

                    }
                    // arg1 chooses the next step: 1 exits the app, 2 opens the dashboard, 2009
                    // forces a guest login, 2008 starts Facebook login, 11 repeats the server
                    // lookup, and any other value is ignored.
                    case 2009: {
                        int dptcode = msg.arg1;
                        if (dptcode == 1) {
                            // The only place in this class that clears the flag initialize sets,
                            // so the next launch will run initialize again.
                            PreferenceManager.setAppOpenBlocked(false);
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        } else if (dptcode == 2) {
                            appData.autoLogin = true;
                            showAdThenDashboard();
                        } else if (dptcode == 2009) {
                            Objects.requireNonNull(appData);
                            PreferenceManager.setLoginType("guest");
                            finishProgress();
                            useDefaultServer();
                        } else if (dptcode == 2008) {
                            loginWithFacebook();
                        } else if (dptcode == 11) {
                            useDefaultServer();
                        }
                        break;
                    }
                    // Codes 2083 and 1063 only keep the reply text; 1063 also sets autoLogin but
                    // opens nothing.
                    case 2083:{
                        appData.luckyDrawWinners = msg.obj.toString();
                        break;
                    }

                    // Accepted and ignored.
                    case 2012: {
                        break;

                    }
                    case 1063: {
                        DebugLogger.log("wwwwwwwwww WEKLY IN LOGIN");
                        appData.weeklyWinnersData = msg.obj.toString();
                        appData.autoLogin = true;
                        break;
                    }
                    // Replaces moreAppsList with the "games" entries, using the keys n, i and pn;
                    // unlike the fetched list, its own package is not filtered out. A failure
                    // partway leaves a partial list.
                    case 2013: {
                        try {
                            DebugLogger.log("______MORE APPPP : " + msg.obj.toString());
                            JSONArray array = new JSONObject(msg.obj.toString()).getJSONArray("games");
                            appData.moreAppsList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                String name = array.getJSONObject(i).getString("n");
                                String icon = array.getJSONObject(i).getString("i");
                                String tag = array.getJSONObject(i).getString("pn");
                                HashMap<String, String> item = new HashMap<>();
                                item.put("name", name);

                                item.put(appData.imageColumn, icon);
                                item.put("tag", tag);
                                appData.moreAppsList.add(item);
                            }

                        } catch (Exception e) {

                        }
                        break;
                    }

                    // The sign-up reply. Nothing is read unless err is false, and any exception,
                    // such as a missing required key, ends the case silently with whatever was
                    // stored up to that point.
                    case 1022: {
                        long rspTime = System.currentTimeMillis();
                        double time = (double) (rspTime - requestStartTime) / 1000;

                        try {
                            String response = msg.obj.toString();
                            JSONObject rootObj = new JSONObject(response);

                            if (!rootObj.getBoolean("err")) {
                                JSONObject dataObj = rootObj.getJSONObject("data");

                                // All offer fields are optional and only overwrite values the
                                // reply contains.
                                if (dataObj.has("offerData")) {
                                    JSONObject jObj = dataObj.getJSONObject("offerData");
                                    if (jObj.has("FreeItems"))
                                        appData.lastSyncTime = jObj.getLong("FreeItems");
                                    if (jObj.has("InAppId"))
                                        appData.bannerUrl = jObj.getString("InAppId");
                                    if (jObj.has("Items"))
                                        appData.lastPingTime = jObj.getLong("Items");
                                    if (jObj.has("OfferImage"))
                                        appData.avatarUrl = jObj.getString("OfferImage");
                                    if (jObj.has("_id"))
                                        appData.referrer = jObj.getString("_id");
                                }

                                // Any failure while reading the web offer resets the config, link
                                // and image to empty, so later screens never see half of an offer.
                                try {


                                    if (dataObj.has("dscln")) {
                                        appData.pageCount = dataObj.getInt("dscln");
                                    }
                                    if (dataObj.has("luckyCount")) {
                                        appData.luckyAdsWatched = dataObj.getInt("luckyCount");
                                    }
                                    if (dataObj.has("luckyV")) {
                                        appData.playForFreeCardCount = dataObj.getInt("luckyV");
                                    }
                                    if (dataObj.has("WebOffer")) {
                                        appData.webOfferConfig = dataObj.getJSONObject("WebOffer");
                                        if (appData.webOfferConfig.length() > 0) {
                                            appData.webOfferLink = (dataObj.getJSONObject("WebOffer").optString("weblink"));
                                            // The image address joins imageBaseUrl, which the 1071
                                            // config sets, with DashboardImage; an empty WebOffer
                                            // object instead clears all three values.
                                            appData.webOfferImageUrl = (GameSettings.getInstance()).imageBaseUrl + dataObj.getJSONObject("WebOffer").optString("DashboardImage");
                                        } else {
                                            appData.webOfferConfig = (new JSONObject());


                                            appData.webOfferLink = ("");
                                            appData.webOfferImageUrl = ("");
                                        }
                                        DebugLogger.log("CP_OFFER_PLAN --> " + appData.webOfferConfig
                                                + "\nCP_OFFER_WEB_LINK --> " + appData.webOfferLink
                                                + "\nCP_OFFER_DB_IMAGE --> " + appData.webOfferImageUrl);
                                    } else {
                                        appData.webOfferConfig = (new JSONObject());


                                        appData.webOfferLink = ("");
                                        appData.webOfferImageUrl = ("");
                                    }


                                } catch (Exception e) {
                                    appData.webOfferConfig = (new JSONObject());


                                    appData.webOfferLink = ("");
                                    appData.webOfferImageUrl = ("");
                                    DebugLogger.log("EXCEPTION --> " + "CP_OFFER_PLAN --> " + appData.webOfferConfig
                                            + "\nCP_OFFER_WEB_LINK --> " + appData.webOfferLink
                                            + "\nCP_OFFER_DB_IMAGE --> " + appData.webOfferImageUrl);
                                }
                                // The lucky-hand counters are read only when luckyD exists; gp at
                                // the top level is read with optInt, so it becomes 0 when absent.
                                if (dataObj.has("luckyD")) {
                                    JSONObject luckyObj = dataObj.getJSONObject("luckyD");

                                    if (luckyObj.has("gp")) {
                                        appData.luckyGamesPlayed = (luckyObj.getLong("gp"));
                                    }
                                    if (luckyObj.has("pgp")) {
                                        appData.lastRewardMs = (luckyObj.getLong("pgp"));
                                    }
                                    if (luckyObj.has("gpc")) {
                                        appData.loadEndMs = (luckyObj.getLong("gpc"));
                                    }
                                    if (luckyObj.has("pgpc")) {
                                        appData.loadStartMs = (luckyObj.getLong("pgpc"));
                                    }
                                    appData.gamesPlayed = (dataObj.optInt("gp"));
                                    DebugLogger.log("LUCKY HAND 11-------1111111111111122 " + appData.luckyGamesNeeded + " , " + appData.luckyGamesPlayed + " , " + appData.luckySelectTableLimit + " , " + appData.lastRewardMs);
                                }
                                // storeUser throws when a required user field is missing; the
                                // catch then skips everything below, including the navigation.
                                storeUser(dataObj);
                                if (dataObj.has("notiBonusChips")) {
                                    appData.queueTime = (dataObj.getLong("notiBonusChips"));
                                    appData.deviceModel = (dataObj.getString("notiBonusMsg"));
                                }
                                // adFlag sets both the launch and the enabled preference, which
                                // together allow the app-open ad in showAdThenDashboard: 1 allows
                                // it, any other value blocks it.
                                if (dataObj.has("adFlag")) {
                                    appData.adShowCount = (dataObj.getInt("adFlag"));
                                    PreferenceManager.setLaunchAppOpen(appData.adShowCount == 1);
                                    if (dataObj.getInt("adFlag") == 1) {
                                        PreferenceManager.setAdsEnabled(true);
                                        DebugLogger.logWithTag("LoginActivity", "ADS CAN SHOW, adFlag: " + PreferenceManager.isAdsEnabled());
                                    } else {
                                        PreferenceManager.setAdsEnabled(false);
                                        DebugLogger.logWithTag("LoginActivity", "ADS CAN NOT SHOW, adFlag: " + PreferenceManager.isAdsEnabled());
                                    }
                                }

                                // Only 0 turns the new tag on; a nonzero value leaves the saved
                                // preference as it was.
                                if (dataObj.has("isHiddenNewTag")) {
                                    appData.hiddenNewTag = (dataObj.getInt("isHiddenNewTag"));
                                    if (appData.hiddenNewTag == 0) {
                                        PreferenceManager.setShowNewTag(true);
                                    }
                                }
                                if (dataObj.has("videoFlag")) {
                                    appData.adPriority = (dataObj.getInt("videoFlag"));
                                }
                                if (dataObj.has("referAndEarnBanner")) {
                                    appData.searchQuery = (dataObj.getString("referAndEarnBanner"));
                                    DebugLogger.log("refere" + appData.searchQuery);
                                }

                                if (dataObj.has("dscl"))
                                    appData.freeScratchPlays = (dataObj.getInt("dscl"));
                                if (dataObj.has("dfhl"))
                                    appData.freeHighLowPlays = (dataObj.getInt("dfhl"));
                                if (dataObj.has("dfab"))
                                    appData.freeAndarBaharPlays = (dataObj.getInt("dfab"));
                                if (dataObj.has("fbLikeLink")) {
                                    appData.userName = (dataObj.getString("fbLikeLink"));
                                    DebugLogger.log("FBLIKE LINK : " + appData.userName);
                                }

                                // vi, su and noti are required; 1 turns each setting on and any
                                // other number turns it off.
                                if (dataObj.getInt("vi") == 1) {
                                    PreferenceManager.setVibrate(true);
                                } else {
                                    PreferenceManager.setVibrate(false);
                                }

                                if (dataObj.getInt("su") == 1) {
                                    PreferenceManager.setSound(true);

                                } else {
                                    PreferenceManager.setSound(false);

                                }

                                if (dataObj.getInt("noti") == 1) {
                                    PreferenceManager.setPushNoti(true);
                                } else {
                                    PreferenceManager.setPushNoti(false);

                                }
                                if (dataObj.has("isRated"))
                                    PreferenceManager.setRate(dataObj.getInt("isRated"));
                                if (dataObj.has("vtr")) {
                                    appData.frameLimit = (dataObj.getInt("vtr"));
                                }
                                if (dataObj.has("rjgame")) {
                                    appData.appVersion = (dataObj.getString("rjgame"));
                                }
                                if (dataObj.has("tbl_code")) {
                                    appData.simOperator = dataObj.getString("tbl_code");
                                }

                                // isTrack is required; the tutorial step sent depends on whether
                                // the saved login type is exactly "guest".
                                appData.tutorialTrackMode = (dataObj.getInt("isTrack"));
                                String loginType = PreferenceManager.getLoginType();
                                if (loginType.equals("guest")) {
                                    ServerEvents.sendTutorialStep(appData.eventGuest);
                                } else {
                                    ServerEvents.sendTutorialStep(appData.eventIdle);
                                }

                                ServerEvents.sendNotifyMessages();
                                ServerEvents.sendLoadDailyWinList();
                                // A saved direct-login value of 1 opens the dashboard at once.
                                // Otherwise an empty appVersion with isVerified false sends a
                                // dashboard request to the server, and any other case opens the
                                // dashboard.
                                if (PreferenceManager.getDirectLogin() == 1) {
                                    appData.autoLogin = true;
                                    showAdThenDashboard();
                                } else {

                                    if (appData.appVersion.equals("") && !appData.isVerified) {

                                        if(PreferenceManager.isSignedUp()) {
                                            ServerEvents.sendDashboard();
                                        } else {

                                            System.out.println("www ... sign up called");
                                            ServerEvents.sendDashboard();

                                        }




                                    } else {

                                        showAdThenDashboard();
                                    }
                                }
                                // Sent on every successful reply, after the navigation call.
                                ServerEvents.sendQuickCancel();
                            }


                        } catch (Exception e) {

                        }
                        break;
                    }
                    // Only arg1 1060 acts: the disconnect is marked as manual before dropping and
                    // then reopening the socket.
                    case 2006: {
                        try {

                            if (msg.arg1 == 1060) {

                                GameSettings.setManualDisconnect(true);
                                ConnectionManager.disconnectSocket();

                                ConnectionManager.connectSocket(false, null);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 1006:
                        resetProgress();
                        break;
                    case 2010:
                        resetProgress();
                        break;
                    // The chooseServer reply requested by fetchServerInfo. A missing or malformed
                    // key ends the case silently with no socket started.
                    case 2011: {
                        try {
                            // The reply text goes through SegmentedBase64Decoder.decode before
                            // being parsed as JSON.
                            String response = SegmentedBase64Decoder.decode(msg.obj.toString());
                            JSONObject rootObj = new JSONObject(response);
                            // In maintenance mode the Maintenance screen gets RemoveAfter (0 when
                            // absent) and no socket connect follows.
                            if (rootObj.getBoolean("m_mode")) {

                                DebugLogger.log("MAINTENMODE TRUE");
                                int time = 0;
                                if (rootObj.has("RemoveAfter")) {
                                    time = rootObj.getInt("RemoveAfter");
                                }
                                resetProgress();
                                Intent intent = new Intent(getApplicationContext(), Maintenance.class);
                                intent.putExtra("DATA", time);
                                startActivity(intent);
                                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                                break;
                            }

                            // The encryption key is left out of the logged response.
                            JSONObject loggedObj = new JSONObject(rootObj.toString());
                            loggedObj.remove("encKey");
                            DebugLogger.log("data of responce  :: " + loggedObj);

                            String protocol = rootObj.getString("proto");
                            String host = rootObj.getString("host");
                            String port = rootObj.getString("port");
                            if (rootObj.has("encKey"))
                                ConnectionManager.encryptionKey = (rootObj.getString("encKey"));
                            ConnectionManager.serverUrl = (protocol + "://" + host + ":" + port);
                            DebugLogger.log("WWWWWWWWWWW SOCKET URL:: " + ConnectionManager.serverUrl);

                            // Version numbers are compared with the dots removed, e.g. "7.4" -> 74.
                            int LV = Integer.parseInt(rootObj.getString("LV").replace(".", ""));
                            int rateLV = Integer.parseInt(appData.versionNumber.replace(".", ""));
                            // With LV "7.5" the server gives 75, above 74, so AFDNV 1 shows the
                            // mandatory dialog and any other AFDNV the skippable one. With no
                            // AFDNV key, or no newer version, the socket connects straight away.
                            if (rootObj.has("AFDNV")) {
                                if (rootObj.getInt("AFDNV") == 1) {
                                    if (LV > rateLV) {
                                        resetProgress();
                                        showUpdateDialog(true);
                                    } else {
                                        finishProgress();
                                        ConnectionManager.connectSocket(false, null);
                                    }
                                } else {
                                    if (LV > rateLV) {
                                        resetProgress();
                                        showUpdateDialog(false);
                                    } else {
                                        finishProgress();
                                        ConnectionManager.connectSocket(false, null);
                                    }
                                }
                            } else {
                                finishProgress();
                                ConnectionManager.connectSocket(false, null);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    }
                    // SIGNATURE_CODE is not a fixed case label, so it is matched here and its text
                    // kept.
                    default:
                        if (msg.what == MessageCodes.SIGNATURE_CODE) {
                            appData.signature = msg.obj.toString();
                        }
                        break;

                }
                // Returning false lets Handler.handleMessage run as well, after this callback.
                return false;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showNoInternetDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        FrameLayout main_frame = dialog.findViewById(R.id.main_frame);
        LinearLayout main_linear = dialog.findViewById(R.id.main_linear);
        TextView tvTitle = dialog.findViewById(R.id.title);
        ImageView line = dialog.findViewById(R.id.line);
        final TextView message = dialog.findViewById(R.id.message);
        Button btnDownload = dialog.findViewById(R.id.button1);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(40));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        tvTitle.setTypeface(fonts.typeface);
        message.setTypeface(fonts.typeface);
        btnDownload.setTypeface(fonts.typeface);
        tvTitle.setText("Attention!");
        message.setText("Please make sure your device is connected to the internet.");
        btnDownload.setText("Ok");

        // The same 1280 by 720 design fractions as in showUpdateDialog.
        int w = appData.screenWidth * 1280 / 1280;
        int h = appData.screenHeight * 720 / 720;
        main_frame.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));


        w = appData.screenWidth * 650 / 1280;
        main_linear.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        w = appData.screenWidth * 160 / 1280;
        h = 6 * w / 160;
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
        // The divider margins are five times its height here: on a 1920-wide screen the divider is
        // 9 tall, so the margins are 45 pixels.
        ll.topMargin = ll.bottomMargin = h * 5;
        line.setLayoutParams(ll);


        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = ll.bottomMargin = appData.screenHeight * 15 / 720;
        message.setLayoutParams(ll);

        // The button is 167/1280 of the width with a 167:77 shape: 1920 gives 250 by 115 pixels,
        // with a top margin of 23.
        w = appData.screenWidth * 167 / 1280;
        h = w * 77 / 167;
        ll = new LinearLayout.LayoutParams(w, h);
        ll.topMargin = h / 5;
        btnDownload.setLayoutParams(ll);

        btnDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLogger.log("Click ok on InternetNotAvailable Dialog.");
                // The check stops a second tap during teardown from acting again; any exception is
                // dropped.
                try {
                    if (!isFinishing()) {
                        ConnectionManager.dismissDialog(dialog);
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                } catch (Exception e) {

                }
            }
        });
        // The dialog is shown only while the activity is not finishing, so it is not attached to a
        // window on its way out.
        if (!isFinishing()) {
            ConnectionManager.showDialog(dialog);
        }
    }


    /**
     * The installed versionName goes in the query. The HTTP thread delivers its answer to
     * messageHandler as code 2011, and the time is taken just before the thread starts.
     */
    private void fetchServerInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String app_version = pInfo.versionName;
            String url = ConnectionManager.defaultServerUrl + "/chooseServer?DeviceType=android&v=" + app_version + "&new_encryption=1";
            HttpRequestThread client = new HttpRequestThread(this, url, messageHandler, 2011, true);
            requestStartTime = System.currentTimeMillis();
            client.start();
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Returns at once when the static dialog is still on screen, so repeated calls keep the first
     * one.
     */
    private void showReconnectDialog(String title, String msg, String btn) {
        DebugLogger.log("_RECONNECT : 1");
        if (reconnectDialog != null)
            if (reconnectDialog.isShowing()) {
                return;
            }
        DebugLogger.log("_RECONNECT : 4");
        reconnectDialog = new Dialog(this, R.style.Theme_Transparent);
        reconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reconnectDialog.setContentView(R.layout.alert_dialog);
        reconnectDialog.setCancelable(false);
        reconnectDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        FrameLayout main_frame = reconnectDialog.findViewById(R.id.main_frame);
        LinearLayout main_linear = reconnectDialog.findViewById(R.id.main_linear);
        TextView tvTitle = reconnectDialog.findViewById(R.id.title);
        ImageView line = reconnectDialog.findViewById(R.id.line);
        final TextView tvMessage = reconnectDialog.findViewById(R.id.message);
        Button btnDownload = reconnectDialog.findViewById(R.id.button1);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(40));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.scaledSize(30));
        tvTitle.setTypeface(fonts.typeface);
        tvMessage.setTypeface(fonts.typeface);
        btnDownload.setTypeface(fonts.typeface);
        // Formatting with "%s" prints a null title, message or button label as the text "null".
        tvTitle.setText(String.format("%s", title));
        tvMessage.setText(String.format("%s", msg));
        btnDownload.setText(String.format("%s", btn));


        int w = appData.screenWidth * 1280 / 1280;
        int h = appData.screenHeight * 720 / 720;
        main_frame.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));


        w = appData.screenWidth * 650 / 1280;
        main_linear.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        w = appData.screenWidth * 160 / 1280;
        h = 6 * w / 160;
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
        ll.topMargin = ll.bottomMargin = 15;
        line.setLayoutParams(ll);


        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = ll.bottomMargin = appData.screenHeight * 15 / 720;
        tvMessage.setLayoutParams(ll);

        w = appData.screenWidth * 167 / 1280;
        h = w * 77 / 167;
        ll = new LinearLayout.LayoutParams(w, h);
        ll.topMargin = h / 5;
        btnDownload.setLayoutParams(ll);

        btnDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog and marks the disconnect as manual before dropping the
                // socket; this handler starts no new connection itself.
                ConnectionManager.dismissDialog(reconnectDialog);
                GameSettings.setManualDisconnect(true);
                ConnectionManager.disconnectSocket();

                DebugLogger.log("www disconnect 14");

            }
        });
        if (reconnectDialog != null && !reconnectDialog.isShowing()) {

            ConnectionManager.showDialog(reconnectDialog);


        }
    }


    /**
     * Resets both URLs to the default host (or the one the system property courtpiece.server
     * names) before asking which server to use. serverUrl is replaced again once the 2011 reply
     * arrives.
     */
    private void useDefaultServer() {
        ConnectionManager.defaultServerUrl = "https://cp.cardserver.example";
        ConnectionManager.serverUrl = "https://cp.cardserver.example";
        // The system property, when set, replaces both addresses; otherwise both keep the default
        // just assigned.
        ConnectionManager.defaultServerUrl = ConnectionManager.serverUrl = System.getProperty("courtpiece.server", ConnectionManager.defaultServerUrl);
        fetchServerInfo();
    }



    /**
     * Puts the scale back to 10000, shows the bar and aims it at 100%; progressGroup must already
     * be bound.
     */
    private void completeProgress() {
        progressMax = 10000;
        progressGroup.setVisibility(View.VISIBLE);
        setProgressTarget(100);
    }

    /**
     * finish() here clears messageHandler, so replies that arrive afterwards are no longer handled
     * by this screen.
     */
    public void openDashBoard() {
        startActivity(new Intent(getApplicationContext(), DashBoard.class));
        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        finish();
    }

    /**
     * When an app-open ad is allowed and showAdIfAvailable reports true, the dashboard opens only
     * when the ad is dismissed or fails to show. When it reports false, the dashboard opens at once.
     */
    public void showAdThenDashboard(){
        // Both preferences come from adFlag in the 1022 reply; without them the dashboard opens
        // with no ad.
        if(PreferenceManager.isLaunchAppOpen() && PreferenceManager.isAdsEnabled()){
            if (!appOpenManager.showAdIfAvailable(
                    new FullScreenContentCallback() {
                        @Override public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            openDashBoard();
                        }
                        @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            openDashBoard();
                        }
                    }
            )) {
                openDashBoard();
            }
        } else {
            openDashBoard();
        }
    }

    @Override
    public void finish() {
        if (messageHandler != null) {
            // Drops pending progress ticks and the splash-hide runnable; setting the static to
            // null then stops animateProgress from posting new ones.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        super.finish();
    }


    /**
     * runOnUiThread lets a caller on another thread show the no-internet dialog, which has to be
     * built on the main thread.
     */
    public void onTimeout() {
        System.out.println("TIME OUT..... !!!!!!");

        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    System.out.println("TIME OUT..... 22222222");
                    showNoInternetDialog();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
        }
    }

    // The signed-in user from the sign-up reply (SP): the login's and the lobby's (DashBoard) 1022.
    static void storeUser(JSONObject dataObj) throws JSONException {
        // The picture goes through getFullImageUrl before storing. pp, un, _id, chips, rfc, level,
        // l_name, l_p, rfl and _ftp are required, and a missing one throws after the earlier
        // setters already ran.
        PreferenceManager.setUserPicture((PreferenceManager.getFullImageUrl(dataObj.getString("pp"))));
        PreferenceManager.setUserName(dataObj.getString("un"));
        PreferenceManager.setId(dataObj.getString("_id"));
        PreferenceManager.setChips(dataObj.getLong("chips"));
        // Coins are optional and keep their stored value when absent.
        if (dataObj.has("coin"))
            PreferenceManager.setCoins(dataObj.getLong("coin"));

        PreferenceManager.setReferenceCode(dataObj.getString("rfc"));
        PreferenceManager.setLevel(dataObj.getInt("level"));
        PreferenceManager.setLevelName(dataObj.getString("l_name"));
        PreferenceManager.setLevelProgress(dataObj.getInt("l_p"));

        PreferenceManager.setReferenceLink(dataObj.getString("rfl"));
        PreferenceManager.setFirstTime(dataObj.getInt("_ftp"));
    }

    // A frequency pattern from the config; a missing one leaves the pool empty (no ad).
    private static void readPattern(JSONArray pattern, java.util.ArrayList<Integer> pool) throws JSONException {
        // Clearing first means an old pattern never outlives a new config; a null array leaves the
        // pool empty.
        pool.clear();
        for (int i = 0; pattern != null && i < pattern.length(); i++)
            pool.add(pattern.getInt(i));
    }

    // Ad units per price floor ("high", "medium", "low"); null when the config names none.
    private static QualityUrlSet readAdUnits(JSONObject units) {
        // optString with a null fallback gives null for each floor the object lacks.
        return units == null ? null : new QualityUrlSet(units.optString("high", null), units.optString("medium", null), units.optString("low", null));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        // A launcher start on top of an existing task just closes, bringing back the running task;
        // return skips all set-up, including the ad manager.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Created before any login can start, so onActivityResult always has a manager to pass
        // results to.
        callbackManager = CallbackManager.Factory.create();

        // A start from recents runs no initialize, so no handler, views or login are set up in
        // that case.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            DebugLogger.log(" onCreate ::: LogIN launch from history-------------");
        } else {
            //Get Intent Data
            if (getIntent().getData() != null) {
                DebugLogger.log("Intent Data is Come::" + getIntent().getDataString());
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // The id parameter wins over referrer; either one becomes the gift code.
                    String s = uri.getQueryParameter("id") == null ? uri.getQueryParameter("referrer") : uri.getQueryParameter("id");
                    if (uri.getQueryParameter("id") == null && uri.getQueryParameter("referrer") == null) {
                        // When the data string contains "%3D" (an encoded "="), the text after its
                        // first occurrence is forwarded to a live dashboard as message 21254; without
                        // it, or with no dashboard, the normal start-up runs.
                        String[] parts = getIntent().getDataString().split("%3D");
                        String result = parts.length > 1 ? parts[1] : null;
                        if (result != null && DashBoard.mainHandler != null) {
                            Message msg = new Message();
                            msg.what = 21254;
                            msg.obj = result;
                            DashBoard.mainHandler.sendMessage(msg);
                            finish();
                        } else {
                            initialize();
                        }
                    } else {
                        // The gift code is stored before initialize, so it is in place for later
                        // screens.
                        appData.giftCode = s;
                        DebugLogger.log("GIFT CODE :::::    -->> " + appData.giftCode);
                        initialize();
                    }
                } else {
                    initialize();
                }
            } else {
                initialize();
            }

        }
        // The application object is cast to PreferenceManager to build the ad manager; the ad load
        // starts even on paths that have just called finish().
        appOpenManager = AppOpenManager.getInstance((PreferenceManager) getApplicationContext());
        appOpenManager.loadAd();


    }

    @Override
    protected void onDestroy() {
        try {
            if (progressBarBg != null) {
                progressBarBg.setImageResource(0);
            }
            if (mainFrame != null) {
                mainFrame.setBackgroundResource(0);
            }
            if (splashImage != null) {
                splashImage.setBackgroundResource(0);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appData.uiHandler = messageHandler;
        ConnectionManager.onActivityResume(this);

        try {
            // Only a start that came from maintenance dismisses the loader left by that screen.
            if (fromMaintenance) {
                ConnectionManager.dismissLoader();
            }
        } catch (Exception ignored) {
        }

    }
}
