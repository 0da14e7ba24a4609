/*
 * Runs one Andar-Bahar card round on a single screen, driven by server events. createHandler's
 * static messageHandler receives JSON replies keyed by event code; those replies open the begin
 * dialog, start the deal and show the result dialog. showBeginDialog records the round's card id
 * in the shared GameSettings singleton and lets the player pick side "A" or "B"; resetTable then
 * builds the four match keys and highlights that side. When a card list arrives,
 * startCardAnimation deals cards alternately to the andar and bahar slots, each reveal chaining
 * the next flight, until a dealt code equals one of the keys and the hit is sent through
 * ServerEvents.sendAbWinResult. Sizes are scaled from a 1280x720 design, card screen positions are
 * captured once after the first layout, and the exit paths all call finish, most of them also
 * calling resetState to clear the shared settings.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.ui.BaseActivity;
import app.bonus.core.AnalyticsTracker;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for closeButton and the help dialog's close button; the
 * dialogs built later install their own anonymous listeners instead.
 */
public class Andar_Bahar extends BaseActivity implements OnClickListener {
    FrameLayout mainFrame;
    LinearLayout betAmountLinear;
    LinearLayout winAmountLinear;
    FrameLayout betFrame, winFrame, deckFrame, andarFrame, baharFrame;
    ImageView betBorder, winBorder;

    /**
     * animatedCard is the deck card whose on-screen position becomes startX/startY; flyingCard is
     * the view actually animated toward the andar or bahar slot on every deal.
     */
    ImageView betCard1, betCard2, betCard3, betCard4, coin1, coin2, deckBunch, andarLine, baharLine, andarCard, baharCard, animatedCard, flyingCard;
    ImageView helpCloseButton, closeButton;
    TextView winAmountView;
    TextView betAmountView;
    TextView betText, winText, andarText, baharText;

    LinearLayout andarBaharLinear, cardLinear;
    /**
     * Zero-based position in cardList of the card being dealt. startCardAnimation resets it to 0,
     * each non-matching reveal advances it by one, and its value at a hit is what sendAbWinResult
     * reports.
     */
    private int cardIndex = 0;
    /**
     * kaliKey, heartKey, fullyKey and circuitKey are the four codes that end the deal. resetTable
     * fills them; until then they are "", so no dealt code equals them.
     */
    private String kaliKey = "";
    private String heartKey = "";

    /**
     * Screen coordinates captured once by the global-layout listeners in layoutViews. They stay 0
     * until the first layout pass completes, so a flight started earlier would use 0 for start and
     * target.
     */
    int andarTargetX, andarTargetY, baharTargetX, baharTargetY, startX, startY;

    /**
     * Shared singleton that carries round state between this screen and the rest of the app: side,
     * card id, free plays, fast mode and the win figure in timeoutMs. For this reason resetState
     * blanks several of its fields on exit.
     */
    GameSettings settings = GameSettings.getInstance();
    private android.app.Dialog beginDialog;
    /**
     * Replaced each time showBeginDialog builds a new dialog, so toggleFastMode always changes the
     * button in the dialog built most recently.
     */
    private Button fastButton;
    /**
     * Holds the result dialog built by showResultDialog; event 2067 dismisses it when a new round
     * is granted.
     */
    private android.app.Dialog watchVideoDialog;

    private String fullyKey = "";
    private String circuitKey = "";

    /**
     * Static so that code outside this activity can post events here. It is created in
     * createHandler, published through settings.uiHandler in onResume, and set to null by finish
     * and resetState.
     */
    public static Handler messageHandler;
    /**
     * Set to true in onResume and to false in resetState. animateAndarCard and animateBaharCard
     * bail out only when this is false and the socket is also disconnected.
     */
    private boolean resumed = false;

    /**
     * Round key from event 2067. It is sent back with the chosen side and with the win result, so
     * both requests refer to the same round. It stays "" if 2067 never arrives.
     */
    private String gameKey = "";


    @Override
    public void finish() {


        // removeCallbacksAndMessages(null) drops every pending message and runnable on
        // messageHandler, so nothing already queued is handled after finishing. Setting the static
        // field to null stops new posts through this reference.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.finish();
    }

    FontProvider fontLoader;
    LoaderView requestLoader;
    /**
     * Flight time in ms for the rotation and translation, and also the delay before each card is
     * revealed. shortAnimDuration is the scale time. The defaults are 600 and 500; toggleFastMode
     * and showBeginDialog rewrite both.
     */
    int longAnimDuration = 600;
    int shortAnimDuration = longAnimDuration - 100;

    /**
     * Codes of the cards to deal, in order, filled by event 2069. Several events and resetTable
     * clear it, and a running deal then stops at its next size check.
     */
    ArrayList<String> cardList = new ArrayList<String>();
    /**
     * Parallel to cardDrawables: cardCodes[i] names the card whose image is cardDrawables[i], 52
     * entries in four rows of 13. Every lookup scans this array and uses the matching index, so
     * the two arrays must keep the same order and length.
     */
    String[] cardCodes = new String[]{
            "S-14", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10", "S-11", "S-12", "S-13",
            "F-14", "F-2", "F-3", "F-4", "F-5", "F-6", "F-7", "F-8", "F-9", "F-10", "F-11", "F-12", "F-13",
            "K-14", "K-2", "K-3", "K-4", "K-5", "K-6", "K-7", "K-8", "K-9", "K-10", "K-11", "K-12", "K-13",
            "L-14", "L-2", "L-3", "L-4", "L-5", "L-6", "L-7", "L-8", "L-9", "L-10", "L-11", "L-12", "L-13"
    };
    int[] cardDrawables = new int[]{
            R.drawable.card_c_1, R.drawable.card_c_2, R.drawable.card_c_3, R.drawable.card_c_4, R.drawable.card_c_5, R.drawable.card_c_6,
            R.drawable.card_c_7, R.drawable.card_c_8, R.drawable.card_c_9, R.drawable.card_c_10, R.drawable.card_c_11, R.drawable.card_c_12, R.drawable.card_c_13,
            R.drawable.card_f_1, R.drawable.card_f_2, R.drawable.card_f_3, R.drawable.card_f_4, R.drawable.card_f_5, R.drawable.card_f_6,
            R.drawable.card_f_7, R.drawable.card_f_8, R.drawable.card_f_9, R.drawable.card_f_10, R.drawable.card_f_11, R.drawable.card_f_12, R.drawable.card_f_13,
            R.drawable.card_k_1, R.drawable.card_k_2, R.drawable.card_k_3, R.drawable.card_k_4, R.drawable.card_k_5, R.drawable.card_k_6,
            R.drawable.card_k_7, R.drawable.card_k_8, R.drawable.card_k_9, R.drawable.card_k_10, R.drawable.card_k_11, R.drawable.card_k_12, R.drawable.card_k_13,
            R.drawable.card_l_1, R.drawable.card_l_2, R.drawable.card_l_3, R.drawable.card_l_4, R.drawable.card_l_5, R.drawable.card_l_6,
            R.drawable.card_l_7, R.drawable.card_l_8, R.drawable.card_l_9, R.drawable.card_l_10, R.drawable.card_l_11, R.drawable.card_l_12, R.drawable.card_l_13
    };

    SoundManager soundPlayer;
    /**
     * Holds data.winc from event 2067.
     */
    int winMultiplier = 0;
    /**
     * Shared timestamp for the one-second click debounce in onClick and in the begin dialog's side
     * buttons, so an accepted tap on either one blocks the other for a second.
     */
    private long lastClickTime=0;

    /**
     * Fast mode is stored in settings.andarBaharFastMode, so it carries across rounds and showBeginDialog
     * re-applies it. Fast mode uses a 300 ms flight and a 150 ms scale; normal mode uses 600 ms
     * and 500 ms.
     */
    private void toggleFastMode() {
        if (!settings.andarBaharFastMode) {
            settings.andarBaharFastMode = true;
            // The dimmed 0.4 alpha marks fast mode as on; full alpha marks normal speed.
            fastButton.setAlpha(0.4f);
            longAnimDuration = 300;
            // 300 - 150 gives a 150 ms scale phase, half of the flight, against 500 of 600 in
            // normal mode.
            shortAnimDuration = longAnimDuration - 150;
        } else {
            settings.andarBaharFastMode = false;
            fastButton.setAlpha(1.0f);
            longAnimDuration = 600;
            shortAnimDuration = longAnimDuration - 100;
        }
    }

/**
 * Replaces the characters from start to end of text with the coin icon, sized width by height in
 * design units on the width scale. It returns the same SpannableString so the caller can set it on
 * a TextView.
 */
private SpannableString addCoinSpan(TextView view, SpannableString text, int start, int end, int width, int height) {

    // Both sides use scaleIntToWidth, so a 20x20 request stays square on any aspect ratio.
    int w = settings.scaleIntToWidth(width);
    int h = settings.scaleIntToWidth(height);

    Drawable drawable = getResources().getDrawable(R.drawable.coin_icon);
    // The cast requires coin_icon to resolve to a BitmapDrawable; any other drawable type throws
    // ClassCastException here.
    Bitmap resized = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), w, h, true);

    // ALIGN_BASELINE places the icon's bottom on the text baseline rather than on the line's
    // descent.
    ImageSpan span = new ImageSpan(this, resized, ImageSpan.ALIGN_BASELINE) {};

    // INCLUSIVE_INCLUSIVE lets text inserted at either edge of the range join the span.
    text.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    return text;
}


    @Override
    protected void onCreate(Bundle icicle) {
        // Builds the screen in a fixed order: content view, font and loader, then the views, which
        // bindViews also sizes and styles, and then the handler, so event replies have bound views
        // to update.
        super.onCreate(icicle);
        setContentView(R.layout.andar__bahar);
        fontLoader = new FontProvider(getAssets());
        requestLoader = new LoaderView(this);
        soundPlayer = SoundManager.getInstance(getApplicationContext());
        bindViews();
        createHandler();
        requestLoader.showLoader();
        // The balance request goes out 500 ms later, after messageHandler exists. The loader shown
        // above stays up until one of the event cases hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServerEvents.sendAccountBalance();
            }
        }, 500);

        // The bet row is shown only when getCoins() is positive.
        if (PreferenceManager.getCoins() > 0) {
            betAmountLinear.setVisibility(View.VISIBLE);
            betFrame.setVisibility(View.VISIBLE);
        } else {
            betAmountLinear.setVisibility(View.GONE);
            betFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Clears per-round values in the shared GameSettings singleton (andarBaharSide, andarBaharCardId, timeoutMs),
     * which would otherwise carry into the next session. It also sends message 0 to
     * MiniGame.handler when that handler exists, stops both card animations, and drops the
     * background drawables of this screen's views.
     */
    private void resetState() {
        if (messageHandler != null) {
            messageHandler = null;
        }
        // Sends message 0 to MiniGame.handler only when that handler exists.
        if (MiniGame.handler != null) {
            MiniGame.handler.sendEmptyMessage(0);
        }
        // With resumed false and the socket disconnected, the next chained animateAndarCard or
        // animateBaharCard call returns early and the deal ends.
        resumed = false;

        // Clearing a running animation before hiding stops the card from being drawn mid-flight
        // while the views lose their backgrounds.
        if (animatedCard.getAnimation() != null) {
            animatedCard.clearAnimation();
        }
        if (flyingCard.getAnimation() != null) {
            flyingCard.clearAnimation();
        }

        flyingCard.setVisibility(View.GONE);
        animatedCard.setVisibility(View.GONE);
        // Resource 0 removes each view's background drawable, so the frame and card images are no
        // longer held by these views.
        mainFrame.setBackgroundResource(0);
        betFrame.setBackgroundResource(0);
        winFrame.setBackgroundResource(0);
        deckFrame.setBackgroundResource(0);
        andarFrame.setBackgroundResource(0);
        baharFrame.setBackgroundResource(0);
        betCard1.setBackgroundResource(0);
        betCard2.setBackgroundResource(0);
        betCard3.setBackgroundResource(0);
        betCard4.setBackgroundResource(0);
        betBorder.setBackgroundResource(0);
        winBorder.setBackgroundResource(0);
        coin1.setBackgroundResource(0);
        coin2.setBackgroundResource(0);
        deckBunch.setBackgroundResource(0);
        andarLine.setBackgroundResource(0);
        baharLine.setBackgroundResource(0);
        andarCard.setBackgroundResource(0);
        baharCard.setBackgroundResource(0);
        animatedCard.setBackgroundResource(0);
        // Blank values make resetTable's side highlight skip and reduce its keys to bare prefixes,
        // until showBeginDialog sets a new card id.
        settings.andarBaharSide = "";
        settings.andarBaharCardId = "";
        settings.timeoutMs = 0;
    }

    /**
     * Maps a length on the 720-high design to pixels with integer division. scaleHeight(20, 1080)
     * is 20*1080/720 = 30, and results truncate toward zero.
     */
    public int scaleHeight(int size, int screenHeight) {
        return (size * screenHeight) / 720;
    }

    /**
     * Same mapping on the 1280-wide design: scaleWidth(745) on a 1920-wide screen is 745*1920/1280
     * = 1117 after truncation.
     */
    private int scaleWidth(int size) {
        return (size * settings.screenWidth) / 1280;
    }

    /**
     * Sizes the cached help dialog's views from the 1280x720 design. It must run after
     * showHelpDialog has set the dialog's content view, since every lookup goes through
     * helpDialog.findViewById.
     */
    private void layoutHelpDialog() {
        LinearLayout.LayoutParams hlp_Title = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.hilo_hlp_title).getLayoutParams();
        hlp_Title.topMargin = scaleHeight(20, settings.screenHeight);

        hlp_Title = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.hilo_hlp_title).getLayoutParams();
        hlp_Title.topMargin = scaleHeight(20, settings.screenHeight);

        // The outer frame gets 10-unit margins on each side, height-scaled at top and bottom and
        // width-scaled at left and right.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) helpDialog.findViewById(R.id.help_Main_layout).getLayoutParams();
        int margin = scaleHeight(10, settings.screenHeight);
        frameParams.bottomMargin = frameParams.topMargin = margin;
        margin = scaleWidth(10);
        frameParams.leftMargin = frameParams.rightMargin = margin;

        // The content panel is 800x400 design units, which is 1200x600 pixels on a 1920x1080
        // screen.
        frameParams = (FrameLayout.LayoutParams) helpDialog.findViewById(R.id.help_child_layout).getLayoutParams();
        int w = scaleWidth(800);
        int h = scaleHeight(400, settings.screenHeight);
        frameParams.topMargin = scaleHeight(20, settings.screenHeight);
        frameParams.width = w;
        frameParams.height = h;

        // Divider lines are 850 design units wide and 2 high, which becomes 1275x3 pixels at
        // 1920x1080.
        LinearLayout.LayoutParams layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.lin1).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl1.width = w;
        layoutl1.height = h;

        // Each help text row gets a fixed 50-unit height, so rows do not grow with their text.
        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text1).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);

        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text2).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);

        LinearLayout.LayoutParams layoutl2 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.lin2).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl2.width = w;
        layoutl2.height = h;

        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text3).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);

        layoutl2 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.len3).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl2.width = w;
        layoutl2.height = h;

        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text5).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);

        layoutl2 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.len4).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl2.width = w;
        layoutl2.height = h;

        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text7).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);

        layoutl2 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.len5).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl2.width = w;
        layoutl2.height = h;
        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text8).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);

        layoutl2 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.len6).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl2.width = w;
        layoutl2.height = h;
        layoutl1 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.layout_hilo_hlp_text9).getLayoutParams();
        layoutl1.height = scaleHeight(50, settings.screenHeight);


        layoutl2 = (LinearLayout.LayoutParams) helpDialog.findViewById(R.id.len7).getLayoutParams();
        w = scaleWidth(850);
        h = scaleHeight(2, settings.screenHeight);
        layoutl2.width = w;
        layoutl2.height = h;


        // The close button is an 81-unit square inset 20 units from the top and left.
        frameParams = (FrameLayout.LayoutParams) helpDialog.findViewById(R.id.hilow_help_close).getLayoutParams();
        w = scaleWidth(81);
        h = scaleHeight(81, settings.screenHeight);
        frameParams.leftMargin = scaleWidth(20);
        frameParams.topMargin = scaleHeight(20, settings.screenHeight);
        frameParams.width = w;
        frameParams.height = h;
    }

    /**
     * Built once on first request and kept for later openings; layout and fonts are applied only
     * at that first build.
     */
    private Dialog helpDialog;

    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new Dialog(this, R.style.AppTheme);
            helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            helpDialog.setContentView(R.layout.activity_hilowhelp);
            // Not cancelable, so back presses and outside touches leave it open; helpCloseButton
            // is the way to close it.
            helpDialog.setCancelable(false);

            helpCloseButton = (ImageView) helpDialog.findViewById(R.id.hilow_help_close);


            // Routes to the activity's onClick, which applies the shared one-second debounce
            // before dismissing.
            helpCloseButton.setOnClickListener(this);

            TextView hlp_text1 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text1);
            TextView hlp_text2 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text2);
            TextView hlp_text3 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text3);
            TextView hlp_text4 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text4);
            TextView hlp_text5 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text5);

            TextView hlp_text6 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text6);
            TextView hlp_text7 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text7);
            TextView hlp_text8 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text8);
            TextView hlp_text9 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text9);
            TextView hlp_text10 = (TextView) helpDialog.findViewById(R.id.hilo_hlp_text10);

            ImageView text3chips = (ImageView) helpDialog.findViewById(R.id.text3chips);
            ImageView text4chips = (ImageView) helpDialog.findViewById(R.id.text4chips);
            ImageView text5chips = (ImageView) helpDialog.findViewById(R.id.text5chips);
            ImageView text6chips = (ImageView) helpDialog.findViewById(R.id.text6chips);
            ImageView text7chips = (ImageView) helpDialog.findViewById(R.id.text7chips);
            ImageView text8chips = (ImageView) helpDialog.findViewById(R.id.text8chips);
            ImageView text9chips = (ImageView) helpDialog.findViewById(R.id.text9chips);
            ImageView text10chips = (ImageView) helpDialog.findViewById(R.id.text10chips);


            TextView hlp_title = (TextView) helpDialog.findViewById(R.id.hilo_hlp_title);
            TextView blank1 = (TextView) helpDialog.findViewById(R.id.blank);
            TextView blank2 = (TextView) helpDialog.findViewById(R.id.blank1);


            hlp_text1.setTypeface(fontLoader.typeface);
            hlp_text2.setTypeface(fontLoader.typeface);
            hlp_text3.setTypeface(fontLoader.typeface);
            hlp_text4.setTypeface(fontLoader.typeface);
            hlp_text5.setTypeface(fontLoader.typeface);
            hlp_text6.setTypeface(fontLoader.typeface);
            hlp_text7.setTypeface(fontLoader.typeface);
            hlp_text8.setTypeface(fontLoader.typeface);
            hlp_text9.setTypeface(fontLoader.typeface);
            hlp_text10.setTypeface(fontLoader.typeface);

            hlp_title.setTypeface(fontLoader.typeface);


            hlp_title.setText("Andar-Bahar Reward");

            // Body text sizes are pixel values from the design width: 28 for the first two lines
            // and 26 for the rest.
            int scale = scaleWidth(28);
            hlp_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

            scale = scaleWidth(26);
            hlp_text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text5.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text6.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text7.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text8.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            blank1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            blank2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text9.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            hlp_text10.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);


            layoutHelpDialog();

            // All chip icons share the LayoutParams object of text3chips, sized once to a 25-unit
            // square, so changing it resizes every icon together.
            LinearLayout.LayoutParams layoutd1 = (LinearLayout.LayoutParams) text3chips.getLayoutParams();
            int h = scaleWidth(25);
            layoutd1.width = h;
            layoutd1.height = h;
            text4chips.setLayoutParams(layoutd1);
            text5chips.setLayoutParams(layoutd1);
            text6chips.setLayoutParams(layoutd1);
            text7chips.setLayoutParams(layoutd1);
            text8chips.setLayoutParams(layoutd1);
            text9chips.setLayoutParams(layoutd1);
            text10chips.setLayoutParams(layoutd1);
        }
        // Shown only while the activity is not finishing and the dialog is not already up, so
        // repeated taps do not show it again.
        if (!isFinishing() && helpDialog != null && !helpDialog.isShowing()) {
            ConnectionManager.showDialog(helpDialog);
        }
    }

    /**
     * The back key is swallowed. Leaving goes through the close buttons, the dialogs, or events
     * 2009 and 2030.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    public void onClick(View v) {
        // Ignores any click less than 1000 ms after the previous accepted one. A tap at 5000 ms
        // followed by one at 5600 ms is dropped, and lastClickTime stays at 5000.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (v == closeButton) {
            // Sends the clear request, finishes with a left-to-right exit transition, then clears
            // the shared state; any exception on this path is swallowed.
            try {
                if (!isFinishing()) {
                    soundPlayer.playButtonClick();
                    ServerEvents.sendClearBuddies();
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                    resetState();
                }
            } catch (Exception e) {
            }

        } else if (v == helpCloseButton) {

            soundPlayer.playButtonClick();
            if (helpDialog != null && helpDialog.isShowing()) {
                ConnectionManager.dismissDialog(helpDialog);
            }
        }
    }

    /**
     * Must run after setContentView in onCreate. It ends by sizing (layoutViews) and styling text
     * (applyTextStyles), and both need these fields bound.
     */
    private void bindViews() {

        betFrame = (FrameLayout) findViewById(R.id.bet_frame);
        winFrame = (FrameLayout) findViewById(R.id.win_frame);
        deckFrame = (FrameLayout) findViewById(R.id.deck_frame);
        andarFrame = (FrameLayout) findViewById(R.id.andar_frame);
        baharFrame = (FrameLayout) findViewById(R.id.bahar_frame);
        mainFrame = (FrameLayout) findViewById(R.id.main_frame_layout);

        cardLinear = (LinearLayout) findViewById(R.id.card_linear);
        andarBaharLinear = (LinearLayout) findViewById(R.id.andar_bahar_linear);
        betAmountLinear = (LinearLayout) findViewById(R.id.bet_amount_linear);
        winAmountLinear = (LinearLayout) findViewById(R.id.win_amount_linear);

        betCard1 = (ImageView) findViewById(R.id.card11);
        betCard2 = (ImageView) findViewById(R.id.card12);
        betCard3 = (ImageView) findViewById(R.id.card13);
        betCard4 = (ImageView) findViewById(R.id.card14);

        betBorder = (ImageView) findViewById(R.id.bet_border);
        winBorder = (ImageView) findViewById(R.id.win_border);

        coin1 = (ImageView) findViewById(R.id.coin1);

        coin2 = (ImageView) findViewById(R.id.coin2);
        deckBunch = (ImageView) findViewById(R.id.deck_bunch);

        andarLine = (ImageView) findViewById(R.id.andar_line);
        baharLine = (ImageView) findViewById(R.id.bahar_line);

        andarCard = (ImageView) findViewById(R.id.andar_card);
        baharCard = (ImageView) findViewById(R.id.bahar_card);

        betAmountView = (TextView) findViewById(R.id.bet_amount);
        winAmountView = (TextView) findViewById(R.id.win_amount);

        andarText = (TextView) findViewById(R.id.andar_text);
        baharText = (TextView) findViewById(R.id.bahar_text);

        betText = (TextView) findViewById(R.id.bet_text);
        winText = (TextView) findViewById(R.id.win_text);

        animatedCard = (ImageView) findViewById(R.id.animatedcard);
        flyingCard = (ImageView) findViewById(R.id.animatedcard1);

        closeButton = (ImageView) findViewById(R.id.close_andar_bahar_screen);
        layoutViews();
        applyTextStyles();
    }

    /**
     * Prepares the table once a side is picked: bet-card images, side highlight, hidden result
     * slots, bet and win labels, and an empty card list.
     */
    private void resetTable() {

        // Builds one key per suit from settings.andarBaharCardId, which showBeginDialog sets to the
        // round's card id, so showBeginDialog must run first. With andarBaharCardId "7" the keys are
        // "K-7", "L-7", "F-7" and "S-7", and any dealt card equal to one of them ends the deal.
        kaliKey = "K-" + settings.andarBaharCardId;
        heartKey = "L-" + settings.andarBaharCardId;
        fullyKey = "F-" + settings.andarBaharCardId;
        circuitKey = "S-" + settings.andarBaharCardId;

        // Fills the four bet-card slots. For andarBaharCardId "7" the loop gives betCard1 the
        // image paired with "K-7", betCard2 the one for "L-7", betCard3 the one for "F-7" and
        // betCard4 the one for "S-7".
        for (int i = 0; i < cardCodes.length; i++) {
            if (kaliKey.contains(cardCodes[i])) {
                betCard1.setBackgroundResource(cardDrawables[i]);
            } else if (heartKey.contains(cardCodes[i])) {
                betCard2.setBackgroundResource(cardDrawables[i]);
            } else if (fullyKey.contains(cardCodes[i])) {
                betCard3.setBackgroundResource(cardDrawables[i]);
            } else if (circuitKey.contains(cardCodes[i])) {
                betCard4.setBackgroundResource(cardDrawables[i]);
            }
        }

        // Highlights the side chosen in showBeginDialog. Any other andarBaharSide, including the "" set by
        // resetState, leaves both frames unchanged.
        if (settings.andarBaharSide.equals("A")) {
            // Both frames are cleared before the new backgrounds are set; the chosen side gets the
            // select drawable and the other gets the plain one.
            andarFrame.setBackgroundResource(0);
            baharFrame.setBackgroundResource(0);
            andarFrame.setBackgroundResource(R.drawable.andar_bahar_bg_select);
            baharFrame.setBackgroundResource(R.drawable.andar_bahar_bg);
        } else if (settings.andarBaharSide.equals("B")) {
            andarFrame.setBackgroundResource(0);
            baharFrame.setBackgroundResource(0);
            baharFrame.setBackgroundResource(R.drawable.andar_bahar_bg_select);
            andarFrame.setBackgroundResource(R.drawable.andar_bahar_bg);
        }

        // Result slots stay hidden until the first dealt card lands.
        andarCard.setVisibility(View.INVISIBLE);
        baharCard.setVisibility(View.INVISIBLE);

        // A positive freeAndarBaharPlays shows the bet as "Free" and hides its coin; otherwise the bet
        // shown is 1.
        if (settings.freeAndarBaharPlays > 0) {
            betAmountView.setText("Free");
            coin1.setVisibility(View.GONE);
        } else {
            coin1.setVisibility(View.VISIBLE);
            betAmountView.setText(PreferenceManager.formatCompact(1L));
        }

        // The win label shows settings.timeoutMs, which event 2067 sets to the round's chips;
        // after resetState it shows 0.
        winAmountView.setText(PreferenceManager.formatCompact(settings.timeoutMs));

        // A reveal still pending reads the cardList field when it checks its size, so it finds
        // this fresh empty list and stops chaining.
        if (cardList != null) {
            cardList.clear();
            cardList = new ArrayList<String>();
        }

        // Stops a flight still running from the previous round.
        if (flyingCard.getAnimation() != null) {
            flyingCard.clearAnimation();
        }
    }

    /**
     * Sizes the table from the 1280x720 design, deriving heights from scaled widths to keep aspect
     * ratios. It then registers one-shot listeners that record the card screen positions.
     */
    private void layoutViews() {

        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) andarBaharLinear.getLayoutParams();

        int w = scaleWidth(745);
        // Height follows the 745:435 ratio of the scaled width. On a 1920-wide screen w is 1117, h
        // is 1117*435/745 = 652, and the top margin is 1117*25/745 = 37.
        int h = ((w * (435)) / 745);
        layout.width = w;
        layout.height = h;
        layout.topMargin = (w * 25) / 745;

        layout = (LinearLayout.LayoutParams) betFrame.getLayoutParams();
        w = scaleWidth(150);
        layout.width = w;
        layout.topMargin = (w * 15) / 150;
        // winFrame receives the same LayoutParams instance as betFrame, so both frames share one
        // width and margin object.
        winFrame.setLayoutParams(layout);

        layout = (LinearLayout.LayoutParams) betAmountLinear.getLayoutParams();
        w = scaleWidth(150);
        layout.width = w;
        layout.topMargin = (w * 5) / 150;
        winAmountLinear.setLayoutParams(layout);

        layout = (LinearLayout.LayoutParams) deckFrame.getLayoutParams();
        w = scaleWidth(170);
        h = ((w * (204)) / 170);
        layout.width = w;
        layout.height = h;
        layout.topMargin = (w * 10) / 170;

        // Bet cards use an 88:118 ratio with a right margin of 5/88 of the width; betCard2 to
        // betCard4 share the same params object.
        layout = (LinearLayout.LayoutParams) betCard1.getLayoutParams();
        w = scaleWidth(88);
        h = ((w * (118)) / 88);
        layout.width = w;
        layout.height = h;
        layout.rightMargin = (w * 5) / 88;

        betCard2.setLayoutParams(layout);
        betCard3.setLayoutParams(layout);
        betCard4.setLayoutParams(layout);

        layout = (LinearLayout.LayoutParams) andarLine.getLayoutParams();
        w = scaleWidth(110);
        layout.width = w;

        baharLine.setLayoutParams(layout);

        layout = (LinearLayout.LayoutParams) andarText.getLayoutParams();
        layout.topMargin = scaleWidth(20);

        baharText.setLayoutParams(layout);


        layout = (LinearLayout.LayoutParams) andarFrame.getLayoutParams();
        w = scaleWidth(220);
        h = ((w * (148)) / 220);
        layout.width = w;
        layout.height = h;


        baharFrame.setLayoutParams(layout);

        layout = (LinearLayout.LayoutParams) coin1.getLayoutParams();
        w = scaleWidth(30);
        layout.width = w;
        layout.height = w;
        coin2.setLayoutParams(layout);

        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) betBorder.getLayoutParams();
        w = scaleWidth(166);
        frame.width = w;

        winBorder.setLayoutParams(frame);

        frame = (FrameLayout.LayoutParams) deckBunch.getLayoutParams();
        w = scaleWidth(138);
        h = ((w * (168)) / 138);
        frame.width = w;
        frame.height = h;

        frame = (FrameLayout.LayoutParams) animatedCard.getLayoutParams();
        w = scaleWidth(118);
        // animatedCard and flyingCard are 118 units wide but take the deck bunch height,
        // scaleWidth(138)*168/138, which is 168 pixels on a 1280-wide screen.
        h = ((scaleWidth(138) * (168)) / 138);
        frame.width = w;
        frame.height = h;

        frame.rightMargin = scaleWidth(13);

        frame = (FrameLayout.LayoutParams) andarCard.getLayoutParams();
        w = scaleWidth(86);
        h = ((w * (120)) / 86);
        frame.width = w;
        frame.height = h;

        baharCard.setLayoutParams(frame);

        frame = (FrameLayout.LayoutParams) flyingCard.getLayoutParams();
        w = scaleWidth(118);
        h = ((scaleWidth(138) * (168)) / 138);
        frame.width = w;
        frame.height = h;

        // The close button is 84 design units wide with an 84:83 ratio, at the top right. At
        // 1920x1080 that gives 126x124 pixels, with a right margin of 27 and a top margin of 21.
        w = (84 * settings.screenWidth) / 1280;
        h = (w * 83) / 84;
        frame = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.RIGHT);
        frame.rightMargin = (18 * (settings.screenWidth)) / 1280;
        frame.topMargin = (14 * (settings.screenHeight)) / 720;

        closeButton.setLayoutParams(frame);
        closeButton.setOnClickListener(this);

        // Each listener removes itself on its first call, so positions are read once, after the
        // first layout, when getLocationOnScreen returns laid-out coordinates.
        andarCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                andarCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] loc = new int[2];
                andarCard.getLocationOnScreen(loc);
                // The target is the slot's screen position shifted left by 17 and up by 23
                // width-scaled units; on a 1280-wide screen that is exactly 17 and 23 pixels.
                andarTargetX = loc[0] - scaleWidth(17);
                andarTargetY = loc[1] - scaleWidth(23);
            }
        });

        baharCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                baharCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] loc = new int[2];
                baharCard.getLocationOnScreen(loc);
                baharTargetX = loc[0] - scaleWidth(17);
                baharTargetY = loc[1] - scaleWidth(23);
            }
        });

        animatedCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animatedCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] loc = new int[2];
                animatedCard.getLocationOnScreen(loc);
                // The flight starting point is the deck card's screen position, without any
                // offset.
                startX = loc[0];
                startY = loc[1];

            }
        });

    }

    private void createHandler() {
        // Creates the handler that drives a round; the cases that parse JSON read it from msg.obj
        // as text.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject jsonObject;
                boolean err;
                int tcid;

                // msg.what holds the event code delivered by the connection layer
                switch (msg.what) {

                    // Clears miniGameVideoPending, shows the loader and sends a new balance
                    // request.
                    case 8453:
                        settings.miniGameVideoPending = false;
                        requestLoader.showLoader();
                        ServerEvents.sendAccountBalance();
                        break;

                    // Clears the pending flag and sends no request.
                    case 7546:

                        settings.miniGameVideoPending = false;
                        break;


                    case 2025:
                        requestLoader.hideLoader();
                        break;

                    // Opens the begin dialog with data.price as the coin value and data.discard as
                    // the card id. The winAmount of 0 makes the dialog show coin*2 as the win
                    // figure. A parse error is swallowed, leaving the loader hidden and no dialog
                    // shown.
                    case 2024:
                        requestLoader.hideLoader();
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            err = jsonObject.getBoolean("err");

                            cardList.clear();

                            if (!err) {
                                long coin = jsonObject.getJSONObject("data").getLong("price");
                                int card = jsonObject.getJSONObject("data").getInt("discard");
                                showBeginDialog(coin, card, 0);
                            }
                        } catch (JSONException e) {
                        }
                        break;

                    // Animates one card from data.gCard toward the side given by data.tc: 0 for
                    // andar, 1 for bahar, and no action for any other value.
                    case 2026:
                        requestLoader.hideLoader();
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            err = jsonObject.getBoolean("err");

                            if (!err) {
                                tcid = jsonObject.getJSONObject("data").getInt("tc");
                                String card = jsonObject.getJSONObject("data").getString("gCard");

                                if (tcid == 0) {
                                    animateAndarCard(card);
                                } else if (tcid == 1) {
                                    animateBaharCard(card);
                                }
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    // Reads data.winchips and data.status. Only status "win" shows the winning
                    // result and every other status shows the losing one, 50 ms after any running
                    // flight is cleared.
                    case 2027:
                        requestLoader.hideLoader();

                        cardList.clear();

                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            err = jsonObject.getBoolean("err");

                            if (!err) {

                                if (flyingCard.getAnimation() != null) {
                                    flyingCard.clearAnimation();
                                }

                                final long winchips = jsonObject.getJSONObject("data").getLong("winchips");
                                final String status = jsonObject.getJSONObject("data").getString("status");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (status.equals("win")) {
                                            showResultDialog(true, winchips);
                                        } else {
                                            showResultDialog(false, winchips);
                                        }
                                    }
                                }, 50);
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    // Sends sendAddBuddyCheck, then closes this screen and clears the shared
                    // state.
                    case 2009:
                        requestLoader.hideLoader();
                        ServerEvents.sendAddBuddyCheck();
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        resetState();

                        break;

                    case 2030:
                        requestLoader.hideLoader();
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        resetState();
                        break;

                    // Delivers data.allCard, the ordered list of card codes to deal. It becomes
                    // cardList, and the deal starts 200 ms later from index 0 on the andar side.
                    case 2069:
                        requestLoader.hideLoader();
                        try {
                            final JSONArray jsonArray = new JSONObject(msg.obj.toString())
                                    .getJSONObject("data").getJSONArray("allCard");
                            // A positive freeAndarBaharPlays marks a free round (shown as "Free"). It is
                            // decremented only while positive, so 0 and negative values stay as
                            // they are.
                            if (settings.freeAndarBaharPlays != 0) {
                                if (settings.freeAndarBaharPlays > 0) {
                                    settings.freeAndarBaharPlays = settings.freeAndarBaharPlays - 1;
                                }
                            }

                            // Codes are copied in array order; the deal reads them by cardIndex,
                            // so position 0 lands on andar, 1 on bahar, 2 on andar, and so on.
                            cardList = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String c = jsonArray.getString(i);
                                cardList.add(c);
                            }

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    startCardAnimation();
                                }
                            }, 200);

                        } catch (JSONException e) {
                        }
                        break;
                    case 1060:
                        requestLoader.hideLoader();
                        break;
                    // Starts a round. It dismisses the result dialog and stores data.dfab as the
                    // free-play count, data.winc, data.chips as the win figure in timeoutMs and
                    // data.key as gameKey. It then opens the begin dialog with coin, card and
                    // chips.
                    case 2067:
                        requestLoader.hideLoader();
                        ConnectionManager.dismissDialog(watchVideoDialog);
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            err = jsonObject.getBoolean("err");

                            cardList.clear();

                            if (!err) {

                                final long coin = jsonObject.getJSONObject("data").getLong("coin");
                                final long chips = jsonObject.getJSONObject("data").getLong("chips");
                                settings.freeAndarBaharPlays = jsonObject.getJSONObject("data").getInt("dfab");
                                winMultiplier = jsonObject.getJSONObject("data").getInt("winc");
                                settings.timeoutMs = chips;
                                int card = jsonObject.getJSONObject("data").getInt("card");
                                gameKey = jsonObject.getJSONObject("data").getString("key");
                                showBeginDialog(coin, card, chips);

                            } else {
                                // Only a message containing this exact text raises the buy alert;
                                // any other error text is dropped.
                                if (jsonObject.getJSONObject("data").getString("msg")
                                        .contains("You don't have enough diamonds! Buy more diamonds to play!")) {
                                    showAlertDialog("Not Enough Diamonds!", jsonObject.getJSONObject("data").getString("msg"), "Buy Now");
                                }
                            }
                        } catch (JSONException e) {
                        }
                        break;

                    // Shows the result from data.win, using as the amount the chips that event
                    // 2067 stored in timeoutMs.
                    case 2068:
                        requestLoader.hideLoader();
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            err = jsonObject.getBoolean("err");

                            cardList.clear();

                            if (!err) {

                                final boolean win = jsonObject.getJSONObject("data").getBoolean("win");

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showResultDialog(win, settings.timeoutMs);
                                    }
                                }, 50);
                            }
                        } catch (JSONException e) {
                        }
                        break;

                }
                // Returning false lets the Handler also call its own handleMessage, which does
                // nothing on a plain Handler.
                return false;
            }
        });
    }

    /**
     * Builds a modal alert with a title, a message and one action button. The action opens
     * CoinStore while this screen stays open, and the close icon leaves this screen.
     */
    private void showAlertDialog(String title, String message, String buttonCaption) {

        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        FrameLayout mainFrame = (FrameLayout) dialog.findViewById(R.id.main_frame);
        LinearLayout mainLinear = (LinearLayout) dialog.findViewById(R.id.main_linear);


        TextView alertTitle = (TextView) dialog.findViewById(R.id.title);
        ImageView lineView = (ImageView) dialog.findViewById(R.id.line);
        TextView alertMessage = (TextView) dialog.findViewById(R.id.message);
        Button okButton = (Button) dialog.findViewById(R.id.button1);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close);


        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
        alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));


        alertTitle.setTypeface(fontLoader.typeface);
        alertMessage.setTypeface(fontLoader.typeface);
        okButton.setTypeface(fontLoader.typeface);


        alertTitle.setText(title + "");
        alertMessage.setText(message + "");
        okButton.setText(buttonCaption + "");


        // (1280*w)/1280 is the full screen width, and likewise for the height, so the transparent
        // frame covers the whole screen and centers the 650-unit panel.
        int w = (1280 * settings.screenWidth) / 1280;
        int h = (720 * settings.screenHeight) / 720;
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);

        mainFrame.setLayoutParams(frame);

        w = (650 * settings.screenWidth) / 1280;
        h = ViewGroup.LayoutParams.WRAP_CONTENT;
        frame = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);

        mainLinear.setLayoutParams(frame);

        w = (160 * settings.screenWidth) / 1280;
        h = (w * (6)) / 160;
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(w, h);
        // These two margins are 15 raw pixels, unlike the scaled message margins below.
        layout.bottomMargin = 15;
        layout.topMargin = 15;

        lineView.setLayoutParams(layout);


        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.bottomMargin = (15 * settings.screenHeight) / 720;
        layout.topMargin = (15 * settings.screenHeight) / 720;
        alertMessage.setLayoutParams(layout);

        w = (84 * settings.screenWidth) / 1280;
        h = (w * 83) / 84;
        frame = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.RIGHT);
        frame.rightMargin = (18 * (settings.screenWidth)) / 1280;
        frame.topMargin = (14 * (settings.screenHeight)) / 720;

        closeButton.setLayoutParams(frame);


        // The button is 177 units wide at a 177:77 ratio with a top gap of one fifth of its
        // height: at 1280 wide that is 177x77 pixels and a 15-pixel gap.
        w = (177 * settings.screenWidth) / 1280;
        h = (w * (77)) / 177;
        layout = new LinearLayout.LayoutParams(w, h);
        layout.topMargin = h / 5;

        okButton.setLayoutParams(layout);



        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                try {
                    ConnectionManager.dismissDialog(dialog);
                } catch (Exception e) {
                }

                // The OK path does not finish this activity; it starts CoinStore on top of it.
                Intent mainActivity = new Intent(getApplicationContext(), CoinStore.class);
                startActivity(mainActivity);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    soundPlayer.playButtonClick();
                } catch (Exception e) {
                }

                ConnectionManager.dismissDialog(dialog);

                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                resetState();
            }
        });


        // Skipped when the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing()) {
            ConnectionManager.showDialog(dialog);
        }
    }

    private void showResultDialog(final boolean win, final long winAmount) {
        // Shows the round's outcome in a new dialog stored in watchVideoDialog, offering a
        // rewarded video or a close that leaves the screen.
        watchVideoDialog = new Dialog(this, R.style.Theme_Transparent);

        watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watchVideoDialog.setContentView(R.layout.watch_video_dialog);
        watchVideoDialog.setCancelable(false);

        // requireNonNull throws NullPointerException here if the dialog has no window.
        Objects.requireNonNull(watchVideoDialog.getWindow())
                .getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        Button btnWatchVideo = (Button) watchVideoDialog.findViewById(R.id.btnWatchVideo);
        Button btnClose = (Button) watchVideoDialog.findViewById(R.id.btnClose);
        TextView messageText = (TextView) watchVideoDialog.findViewById(R.id.message);

        // The win text appears only when win is true and the amount is positive; a win of 0 gets
        // the losing message and sound.
        if (win && winAmount > 0) {
            try {
                soundPlayer.playHukumOpen();
            } catch (Exception e) {
               
            }
            // The string is "You Won  " plus " N Chips", so index 8 is the second space after
            // "Won". The span over 8..9 replaces that space with the coin icon, giving "You Won",
            // a space, the icon, then " N Chips".
            String resultText = "You Won  "+String.format(" %s Chips",PreferenceManager.formatCompact(winAmount));
            SpannableString spannableString = new SpannableString(resultText);
            spannableString = addCoinSpan(messageText,spannableString, 8,9,20,20);
            messageText.setText(spannableString);
        } else {
            try {
                soundPlayer.playLose();
            } catch (Exception e) {
               
            }

            messageText.setText("Oops!! Better Luck for Next Time!!");
        }

        btnWatchVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(Andar_Bahar.this).logEvent("andar_bahar_watch_video");
                // miniGameVideoPending stays true while the ad flow runs. Events 8453 and 7546 set it back to
                // false.
                settings.miniGameVideoPending = true;
                // Shows the shared rewarded ad only when it is loaded; otherwise it asks the ad to
                // load and tells the user no video is available. With a null ad object nothing
                // visible happens, though the pending flag is already set.
                if (DashBoard.rewardedAd != null && DashBoard.rewardedAd.isLoaded()) {
                    DashBoard.rewardedAd.show(Andar_Bahar.this);
                } else {
                    if (DashBoard.rewardedAd != null) {
                        DashBoard.rewardedAd.loadAd();
                        ConnectionManager.showAlert(Andar_Bahar.this, false, true, getResources().getString(R.string.videonotavailable), "Alert");
                    }
                }

            }
        });

// Add ClickListener for Close Button
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle Close Button Click
                soundPlayer.playButtonClick();
                // Unlike most other exits this does not call resetState, so the shared round
                // fields keep their values.
                watchVideoDialog.dismiss();
                finish();


            }
        });

        // Show the dialog
        watchVideoDialog.show();
    }

    /**
     * Text sizes are pixel values from the design width through scaleFloatToWidth. All six labels
     * use the font loaded in onCreate, so fontLoader must be set before bindViews runs.
     */
    private void applyTextStyles() {

        betText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));
        winText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));
        betAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));
        winAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));

        andarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));
        baharText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));

        betText.setTypeface(fontLoader.typeface);
        winText.setTypeface(fontLoader.typeface);
        betAmountView.setTypeface(fontLoader.typeface);
        winAmountView.setTypeface(fontLoader.typeface);

        andarText.setTypeface(fontLoader.typeface);
        baharText.setTypeface(fontLoader.typeface);

    }

    @SuppressLint("SetTextI18n")
    private void showBeginDialog(long coin, int cardid, long winAmount) {

        // Everything is inside one try. Any exception while building is swallowed, and if it comes
        // before showDialog the dialog never appears.
        try {

            // Stored first so that resetTable, run later from the side buttons, builds its keys
            // from this round's id.
            settings.andarBaharCardId = String.valueOf(cardid);
            String kali = "K-" + String.valueOf(cardid);
            String heart = "L-" + String.valueOf(cardid);
            String fully = "F-" + String.valueOf(cardid);
            String circuit = "S-" + String.valueOf(cardid);


            beginDialog = new Dialog(this, R.style.Theme_Transparent);

            beginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            beginDialog.setContentView(R.layout.andar_bahar_begin);
            beginDialog.setCancelable(false);

            // 0 turns off the window enter and exit animation for this dialog.
            beginDialog.getWindow().getAttributes().windowAnimations = 0;

            LinearLayout mainLinear = (LinearLayout) beginDialog.findViewById(R.id.main_andar_bahar);

            LinearLayout betLinear = (LinearLayout) beginDialog.findViewById(R.id.bet_linear);
            LinearLayout chipLinear = (LinearLayout) beginDialog.findViewById(R.id.chip_linear_main);

            ImageView homeImage = (ImageView) beginDialog.findViewById(R.id.andr_bahar_home);
            Button coinImage = (Button) beginDialog.findViewById(R.id.andr_bahar_help);
            LinearLayout leftButtonLayout = (LinearLayout) beginDialog.findViewById(R.id.layout_Left_button);
            Button coinImageView = (Button) beginDialog.findViewById(R.id.coin_icon);
            leftButtonLayout.setVisibility(View.VISIBLE);

            LinearLayout cardLinear = (LinearLayout) beginDialog.findViewById(R.id.card_linear_main);

            LinearLayout buttonLinear = (LinearLayout) beginDialog.findViewById(R.id.andar_bahar_button_linear);


            ImageView betBorderImg = (ImageView) beginDialog.findViewById(R.id.img_bet_border);
            ImageView winBorderImg = (ImageView) beginDialog.findViewById(R.id.img_win_border);

            ImageView coin1Image = (ImageView) beginDialog.findViewById(R.id.coin1);
            ImageView coin2Image = (ImageView) beginDialog.findViewById(R.id.coin2);

            ImageView card1 = (ImageView) beginDialog.findViewById(R.id.card1);
            ImageView card2 = (ImageView) beginDialog.findViewById(R.id.card2);
            ImageView card3 = (ImageView) beginDialog.findViewById(R.id.card3);
            ImageView card4 = (ImageView) beginDialog.findViewById(R.id.card4);

            FrameLayout betFrame = (FrameLayout) beginDialog.findViewById(R.id.bet_frame);
            LinearLayout chipLinear1 = (LinearLayout) beginDialog.findViewById(R.id.chip_linear_1);


            TextView betTextAndar = (TextView) beginDialog.findViewById(R.id.bet_text_andar);

            TextView winTextAndar = (TextView) beginDialog.findViewById(R.id.win_text_andar);

            TextView betAmountText1 = (TextView) beginDialog.findViewById(R.id.betamount_text1);
            TextView winAmountText2 = (TextView) beginDialog.findViewById(R.id.winamount_text2);

            TextView helpText1 = (TextView) beginDialog.findViewById(R.id.help_andar_bahar1);
            TextView helpText2 = (TextView) beginDialog.findViewById(R.id.help_andar_bahar2);
            TextView message = (TextView) beginDialog.findViewById(R.id.andr_message);

            Button andarTextButton = (Button) beginDialog.findViewById(R.id.btn_andar);
            Button baharTextButton = (Button) beginDialog.findViewById(R.id.btn_bahar);
            fastButton = (Button) beginDialog.findViewById(R.id.btn_Fast);

            ImageView close = (ImageView) beginDialog.findViewById(R.id.close_andar_bahar);

            FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) mainLinear.getLayoutParams();
            int w = scaleWidth(815);
            int h = (w * 490 / 815);
            frameLayout.width = w;
            frameLayout.height = h;
            frameLayout.gravity = Gravity.CENTER;

            // This button opens the help dialog. It is an 81-unit square placed 105 design units
            // from the right edge.
            FrameLayout.LayoutParams layhelp = (FrameLayout.LayoutParams) coinImage.getLayoutParams();

            layhelp.width = scaleWidth(81);
            layhelp.height = scaleWidth(81);
            layhelp.topMargin = (11 * (settings.screenHeight)) / 720;
            layhelp.rightMargin = (105 * (settings.screenWidth)) / 1280;


            coinImage.setLayoutParams(layhelp);
            coinImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    soundPlayer.playButtonClick();
                    showHelpDialog();
                }
            });


            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) betLinear.getLayoutParams();


            layout.bottomMargin = scaleWidth(2);


            int heightToSet;

            heightToSet = settings.scaleIntToWidth(80);
            settings.scaleToScaledHeight(78);
            layout = (LinearLayout.LayoutParams) homeImage.getLayoutParams();
            layout.width = heightToSet;
            layout.height = heightToSet;

            homeImage.setLayoutParams(layout);

            // The balance button, help button, bet frame and its chip row appear only when
            // getCoins() is positive.
            if (PreferenceManager.getCoins() > 0) {
                coinImageView.setVisibility(View.VISIBLE);
                coinImage.setVisibility(View.VISIBLE);
                betFrame.setVisibility(View.VISIBLE);
                chipLinear1.setVisibility(View.VISIBLE);
                coinImageView.setText(String.format("%s", PreferenceManager.formatCompact(PreferenceManager.getCoins())));
            } else {
                coinImage.setVisibility(View.GONE);
                coinImageView.setVisibility(View.GONE);
                betFrame.setVisibility(View.GONE);
                chipLinear1.setVisibility(View.GONE);
            }


            int depositCoinSize;
            int depositCoinHeight;

            depositCoinSize = settings.scaleIntToWidth(229);
            depositCoinHeight = settings.scaleIntToWidth(80);

            layout = (LinearLayout.LayoutParams) coinImageView.getLayoutParams();
            layout.width = depositCoinSize;
            layout.height = depositCoinHeight;
            coinImageView.setLayoutParams(layout);
            coinImageView.setTypeface(fontLoader.typeface);

            coinImageView.setTextSize((TypedValue.COMPLEX_UNIT_PX), settings.scaleFloatToWidth(24));


            OnClickListener onClickListener = new OnClickListener() {

                public void onClick(View v) {

                    // The balance button dismisses the dialog and goes to CoinStore, finishing
                    // this screen without resetState.
                    if (v == coinImageView) {
                        soundPlayer.playButtonClick();

                        ConnectionManager.dismissDialog(beginDialog);
                        ServerEvents.sendClearBuddies();

                        finish();

                        Intent mainActivity = new Intent(getApplicationContext(), CoinStore.class);
                        startActivity(mainActivity);
                        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    } else if (v == homeImage) {
                        soundPlayer.playButtonClick();
                        ConnectionManager.dismissDialog(beginDialog);

                        if (MiniGame.handler != null)
                            MiniGame.handler.sendEmptyMessage(2009);

                        ServerEvents.sendClearBuddies();

                        resetState();
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);


                    }
                }
            };

            homeImage.setOnClickListener(onClickListener);
            coinImageView.setOnClickListener(onClickListener);


            layout = (LinearLayout.LayoutParams) chipLinear.getLayoutParams();
            layout.bottomMargin = scaleWidth(15);

            layout = (LinearLayout.LayoutParams) cardLinear.getLayoutParams();
            layout.bottomMargin = scaleWidth(15);

            layout = (LinearLayout.LayoutParams) buttonLinear.getLayoutParams();
            layout.topMargin = scaleWidth(20);

            layout = (LinearLayout.LayoutParams) message.getLayoutParams();
            layout.topMargin = scaleWidth(5);


            layout = (LinearLayout.LayoutParams) coin1Image.getLayoutParams();
            w = scaleWidth(28);
            h = (w);
            layout.width = h;
            layout.height = h;
            layout.rightMargin = scaleWidth(2);
            coin2Image.setLayoutParams(layout);


            // card1 to card3 share one params object; card4 gets a copy with right margin 0, so
            // the last card has no trailing gap. The height uses 94:138 on scaleWidth(94), which
            // is 138 pixels at 1280 wide.
            layout = (LinearLayout.LayoutParams) card1.getLayoutParams();
            w = scaleWidth(95);
            h = (scaleWidth(94) * (138)) / 94;
            layout.width = w;
            layout.height = h;
            layout.rightMargin = scaleWidth(5);
            card2.setLayoutParams(layout);
            card3.setLayoutParams(layout);
            layout = new LinearLayout.LayoutParams(layout);
            layout.rightMargin = 0;
            card4.setLayoutParams(layout);


            layout = (LinearLayout.LayoutParams) andarTextButton.getLayoutParams();
            w = scaleWidth(151);
            h = ((w * (63)) / 151);
            layout.width = w;
            layout.height = h;
            layout.rightMargin = scaleWidth(12);

            layout = (LinearLayout.LayoutParams) baharTextButton.getLayoutParams();
            w = scaleWidth(151);
            h = ((w * (63)) / 151);
            layout.width = w;
            layout.height = h;
            layout.leftMargin = scaleWidth(12);


            layout = (LinearLayout.LayoutParams) fastButton.getLayoutParams();

            w = scaleWidth(151);
            h = ((w * (63)) / 151);
            layout.width = w;
            layout.height = h;


            w = scaleWidth(80);
            h = (w * 79) / 80;
            frameLayout = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.RIGHT);

            frameLayout.rightMargin = (18 * (settings.screenWidth)) / 1280;
            frameLayout.topMargin = (14 * (settings.screenHeight)) / 720;


            close.setLayoutParams(frameLayout);


            //Bet Card Text

            betTextAndar.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));


            betTextAndar.setTypeface(fontLoader.typeface);

            //Win Card Text

            winTextAndar.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
            winTextAndar.setTypeface(fontLoader.typeface);

            betAmountText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
            betAmountText1.setTypeface(fontLoader.typeface);

            winAmountText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
            winAmountText2.setTypeface(fontLoader.typeface);


            helpText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));
            helpText1.setTypeface(fontLoader.typeface);

            helpText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));
            helpText2.setTypeface(fontLoader.typeface);

            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));
            message.setTypeface(fontLoader.typeface);

            baharTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
            baharTextButton.setTypeface(fontLoader.typeface);
            andarTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
            andarTextButton.setTypeface(fontLoader.typeface);
            fastButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
            fastButton.setTypeface(fontLoader.typeface);
            // A positive freeAndarBaharPlays offers a free round. Otherwise the message depends on whether
            // getCoins() is positive.
            if (settings.freeAndarBaharPlays > 0) {
                message.setText("Play for free");
                betAmountText1.setText("Free");
                coin1Image.setVisibility(View.GONE);
            } else {
                if (PreferenceManager.getCoins() > 0) {
                    message.setText("Use diamonds to play Andar-Bahar game and win up to 1 Million chips");
                    betAmountText1.setText("1");
                } else {
                    message.setText("Play Andar-Bahar game and win up to 1 Million chips");
                }
            }

            // A zero winAmount, as event 2024 passes, shows twice the coin value, so coin 500
            // displays formatCompact(1000); otherwise the given amount is shown.
            if (winAmount == 0) {
                winAmountText2.setText(PreferenceManager.formatCompact(coin * 2));
            } else {
                winAmountText2.setText(PreferenceManager.formatCompact(winAmount));
            }

            OnClickListener onClickListener1 = new OnClickListener() {

                public void onClick(View v) {
                    // Same one-second debounce as onClick, sharing lastClickTime with it.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (v == andarTextButton) {
                        soundPlayer.playButtonClick();
                        requestLoader.showLoader();
                        // andarBaharSide must be set before resetTable, because resetTable reads it to
                        // highlight the chosen side.
                        settings.andarBaharSide = "A";
                        AnalyticsTracker.getInstance(Andar_Bahar.this).logEvent("andar_bahar_play");
                        // The side is sent with the round key from event 2067; createHandler's
                        // case 2069 starts the deal once a card list arrives.
                        ServerEvents.sendAddBuddyAction(gameKey);
                        resetTable();
                        if (!isFinishing()) {
                            try {
                                ConnectionManager.dismissDialog(beginDialog);
                            } catch (Exception e) {
                            }
                        }
                    } else if (v == baharTextButton) {
                        AnalyticsTracker.getInstance(Andar_Bahar.this).logEvent("andar_bahar_play");
                        soundPlayer.playButtonClick();
                        requestLoader.showLoader();
                        settings.andarBaharSide = "B";
                        ServerEvents.sendAddBuddyAction(gameKey);
                        resetTable();
                        if (!isFinishing()) {
                            ConnectionManager.dismissDialog(beginDialog);
                        }
                    } else if (v == fastButton) {
                        // The fast button leaves the dialog open; only the speed and the button
                        // alpha change.
                        toggleFastMode();
                    }
                   
                }
            };

            andarTextButton.setOnClickListener(onClickListener1);
            baharTextButton.setOnClickListener(onClickListener1);
            fastButton.setOnClickListener(onClickListener1);

            close.setOnClickListener(new OnClickListener() {
                // Sends the clear request every time, but leaves only when the activity is not
                // already finishing.
                public void onClick(View v) {
                    soundPlayer.playButtonClick();
                    ServerEvents.sendClearBuddies();

                    if (!isFinishing()) {

                        try {
                            ConnectionManager.dismissDialog(beginDialog);
                        } catch (Exception e) {
                        }

                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        resetState();
                    }
                }
            });

            // Same prefix-by-prefix lookup as resetTable, but into the dialog's four card views.
            for (int i = 0; i < cardCodes.length; i++) {
                if (kali.contains(cardCodes[i])) {
                    card1.setBackgroundResource(cardDrawables[i]);
                } else if (heart.contains(cardCodes[i])) {
                    card2.setBackgroundResource(cardDrawables[i]);
                } else if (fully.contains(cardCodes[i])) {
                    card3.setBackgroundResource(cardDrawables[i]);
                } else if (circuit.contains(cardCodes[i])) {
                    card4.setBackgroundResource(cardDrawables[i]);
                }
            }

            ConnectionManager.showDialog(beginDialog);
            // Fast mode is read from settings after showing the dialog, so a mode chosen in an
            // earlier round carries over. Here fast mode dims the button to 0.7 alpha, while
            // toggleFastMode uses 0.4.
            if (!settings.andarBaharFastMode) {
                fastButton.setAlpha(1.0f);
                longAnimDuration = 600;
                shortAnimDuration = longAnimDuration - 100;
            } else {
                fastButton.setAlpha(0.7f);
                longAnimDuration = 300;
                shortAnimDuration = longAnimDuration - 150;
            }
        } catch (Exception e) {
           
        }
    }

    /**
     * Starts a deal from cardList position 0 on the andar side; an empty list starts nothing.
     */
    private void startCardAnimation() {
        cardIndex = 0;
        if (flyingCard.getAnimation() != null) {
            flyingCard.clearAnimation();
        }
        if (cardList.size() > cardIndex) {
            // Posted to flyingCard's message queue, so the first flight starts after work already
            // queued there.
            flyingCard.post(new Runnable() {
                @Override
                public void run() {
                    animateAndarCard(cardList.get(cardIndex));
                }
            });
        }
    }

    /**
     * Flies flyingCard to the andar slot. After longAnimDuration it reveals cardCode there and
     * either reports a hit or hands the next card to animateBaharCard.
     */
    private void animateAndarCard(final String cardCode) {
        // Proceeds when the socket is connected or the activity has resumed. With both false there
        // is no flight and no reveal, which also ends a deal chain.
        if (!ConnectionManager.socket.connected() && !resumed) return;
        flyingCard.setVisibility(View.VISIBLE);

        // true shares one interpolator across rotation, scale and translation. Fill-after false
        // drops the transform at the end, and the delayed reveal then hides the card.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(false);
        DebugLogger.log("WWWWWWWWWWWWW  X:::::::  ::::Y  " + startX + " , " + andarTargetX + " , " + startY + " , " + andarTargetY);
        // Arguments are the start and end X, then the start and end Y, taken from the coordinates
        // captured in layoutViews.
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, andarTargetX, startY, andarTargetY);
        translateAnimation.setDuration(longAnimDuration);

        Animation scaleAnim = new ScaleAnimation(
                1f, .68f, // Start and end values for the X axis scaling
                1f, .68f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        scaleAnim.setDuration(shortAnimDuration);

        // Rotate animation
        Animation rotateAnim = new RotateAnimation(
                0, 360, // Start and end angles
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point X
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point Y
        rotateAnim.setDuration(longAnimDuration);

        animSet.addAnimation(rotateAnim);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(translateAnimation);
        // bringToFront draws the card above its siblings during the flight.
        flyingCard.bringToFront();
        flyingCard.startAnimation(animSet);

        try {
            soundPlayer.playDealtCard();
        } catch (Exception e) {
           
        }

        // The reveal is timed to the flight length: 600 ms normally and 300 ms in fast mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flyingCard.setVisibility(View.INVISIBLE);
                // Finds the image by scanning cardCodes with contains. A code matching no entry
                // leaves the slot unchanged and does not advance the deal.
                for (int i = 0; i < cardCodes.length; i++) {
                    if (cardCode.contains(cardCodes[i])) {
                        andarCard.setBackgroundResource(cardDrawables[i]);
                        andarCard.setVisibility(View.VISIBLE);

                        // Uses equals against the four keys, so only the exact card id under one
                        // of the four prefixes stops the deal. With id 7 and cardList ["S-3",
                        // "K-9", "L-7"], S-3 misses on andar, K-9 misses on bahar, and L-7 hits on
                        // andar and sends ("A", 2, "L-7", gameKey).
                        if (cardCode.equals(kaliKey) || cardCode.equals(fullyKey) || cardCode.equals(heartKey) || cardCode.equals(circuitKey)) {
                            DebugLogger.log("andarbahar :: kali " + kaliKey + " fully " + fullyKey + " heart " + heartKey + " circuit " + circuitKey + " ::card " + cardCode);
                            if (ConnectionManager.socket.connected() && !isFinishing()) {
                                requestLoader.showLoader();
                                // cardIndex is the zero-based position of the hit in cardList, and
                                // cardCode is the card dealt at that position.
                                ServerEvents.sendAbWinResult("A", cardIndex, cardCode, gameKey);
                                cardList.clear();
                            }
                            // The return stops the chain even when the request was skipped because
                            // the socket was down or the activity was finishing.
                            return;
                        } else {
                            cardIndex++;
                            // When the list runs out without a hit, the chain stops and nothing is
                            // sent.
                            if (cardIndex < cardList.size()) {
                                animateBaharCard(cardList.get(cardIndex));
                            }
                        }
                    }
                }
            }
        }, longAnimDuration);
    }

    /**
     * Mirror of animateAndarCard for the bahar slot: a hit reports side "B", and a miss passes the
     * next card back to animateAndarCard, so the two alternate.
     */
    private void animateBaharCard(final String cardCode) {
        if (!ConnectionManager.socket.connected() && !resumed) return;
        flyingCard.setVisibility(View.VISIBLE);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(false);

        DebugLogger.log("WWWWWWWWWWWWW  X:::::::  ::::Y  " + startX + " , " + andarTargetX + " , " + startY + " , " + andarTargetY);
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, baharTargetX, startY, baharTargetY);
        translateAnimation.setDuration(longAnimDuration);

        Animation scaleAnim = new ScaleAnimation(
                1f, .68f, // Start and end values for the X axis scaling
                1f, .68f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        scaleAnim.setDuration(shortAnimDuration);

        // Rotate animation
        Animation rotateAnim = new RotateAnimation(
                0, 360, // Start and end angles
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point X
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point Y
        rotateAnim.setDuration(longAnimDuration);

        animSet.addAnimation(rotateAnim);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(translateAnimation);
        flyingCard.bringToFront();
        flyingCard.startAnimation(animSet);

        try {
            soundPlayer.playDealtCard();
        } catch (Exception e) {
           
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                flyingCard.setVisibility(View.INVISIBLE);

                for (int i = 0; i < cardCodes.length; i++) {
                    if (cardCode.contains(cardCodes[i])) {
                        baharCard.setBackgroundResource(cardDrawables[i]);
                        baharCard.setVisibility(View.VISIBLE);

                        if (cardCode.equals(kaliKey) || cardCode.equals(fullyKey) || cardCode.equals(heartKey) || cardCode.equals(circuitKey)) {
                            DebugLogger.log("andarbahar 1 :: kali " + kaliKey + " fully " + fullyKey + " heart " + heartKey + " circuit " + circuitKey + " ::card " + cardCode);
                            if (ConnectionManager.socket.connected() && !isFinishing()) {
                                requestLoader.showLoader();
                                // cardIndex here counts every card dealt so far on both sides, not
                                // only the bahar ones.
                                ServerEvents.sendAbWinResult("B", cardIndex, cardCode, gameKey);
                                cardList.clear();
                            }
                            return;
                        } else {
                            cardIndex++;
                            if (cardIndex < cardList.size()) {
                                animateAndarCard(cardList.get(cardIndex));
                            }
                        }
                    }
                }
            }
        }, longAnimDuration);
    }

    @Override
    protected void onResume() {
        // Marks the screen resumed, notifies ConnectionManager, and points settings.uiHandler at
        // this screen's messageHandler on every resume.
        super.onResume();
        try {
            resumed = true;
            ConnectionManager.onActivityResume(this);
            settings.uiHandler = messageHandler;
        } catch (Exception e) {

        }

    }
}
