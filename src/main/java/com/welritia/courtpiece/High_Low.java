/*
 * Runs a one-screen high-or-low card game: the player sees a face-up card, taps high or low, and
 * the server's reply decides whether a hidden card flips over and which chip totals are shown.
 * onCreate sets up fonts, views, the static message handler and three card animations. It then
 * starts a round from the PRICE and CARD intent extras, or shows a loader and calls ServerEvents
 * for one. onResume hands messageHandler to GameSettings.uiHandler, and incoming messages, told
 * apart by their what codes, carry JSON that updates the card images, chip texts, free play count
 * and result views. A guess goes out through sendGuess with the gameKey from the last 2061 reply,
 * and the guess buttons stay disabled until a reply's animation chain or a new round enables them
 * again.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.bonus.core.AnalyticsTracker;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in initViews, layoutGameViews and
 * showHelpDialog. It is also the animation listener for the three card flip animations loaded in
 * onCreate; the rising reward text uses its own anonymous listener instead.
 */
public class High_Low extends BaseActivity implements View.OnClickListener,
        Animation.AnimationListener {
    /**
     * Sum of rewards won since the current round started. Cases 2019 and 2061 reset it to 0, and
     * each winning 2062 reply adds its reward through an int cast, so a reward of 500 after an
     * earlier 200 makes it 700.
     */
    int totalChips = 0;
    private FontProvider typefaces;
    /**
     * Three flip steps on closeCardImage: openAnimation first, fromMiddleAnimation next, and
     * closeAnimation only after a win. onAnimationEnd tells them apart by reference, so each must
     * stay the single instance loaded in onCreate.
     */
    private Animation closeAnimation, openAnimation, fromMiddleAnimation;
    private TranslateAnimation moveAnimation;
    /**
     * True while the hidden card still shows its back. Every guess reply sets it to true, and
     * onAnimationEnd paints the revealed face only while it is true, toggling it at the end of
     * every animation other than openAnimation.
     */
    private boolean faceDown = true;
    /**
     * Holds the text "true" or "false" from the latest guess reply; onAnimationEnd compares it
     * with equals("true") to decide whether closeAnimation follows the reveal.
     */
    private String winFlag = "false";
    private TextView animText;
    /**
     * Created in onCreate before onResume can register the handler, and hidden by nearly every
     * handler case, so it must exist before any message is delivered.
     */
    private LoaderView loader;
    private ImageView openCardImage, closeCardImage;
    private SoundManager soundManager;
    /**
     * Shared singleton holding the screen size, the free play count, the interstitial flag and the
     * uiHandler slot that onResume fills with this screen's handler.
     */
    private GameSettings settings = GameSettings.getInstance();
    private TextView lowButton, highButton, winChipsText, playForText,
            chipsWonText;
    private Button playAgainButton, coinButton, closeGameButton;
    private ImageView closeButton;
    private FrameLayout backgroundFrame, mainFrame;
    private FrameLayout firstFrame;

    private TextView playAgainText, playAgainChipText, resultWinLoseText,
            resultChipsText;
    private ImageView playAgainChipIcon, resultChipIcon, helpButton,
            helpCloseButton, coinIcon;

    /**
     * Set only from "winChips" in a losing 2062 reply. showWinDialog receives it, and the delayed
     * runnable of a losing 2020 reply reads it to choose between the congratulation and the
     * try-again text, so it is 0 until a 2062 loss has happened.
     */
    private long winAmount = 0;
    private TextView freeCountText, chipsText, titleText;
    private LinearLayout leftButtonLayout, freeCountLayout, cardLayout,
            playAgainLinear;
    private ImageView homeButton;

    /**
     * Card codes in the same order as cardDrawables: index i here selects drawable i there, so
     * both arrays must keep the same 52 entries in matching order. showCardImage and the
     * closeAnimation step match with contains, the openAnimation step with equalsIgnoreCase.
     */
    private String[] cardCodes = {"S-14", "S-2", "S-3", "S-4", "S-5", "S-6",
            "S-7", "S-8", "S-9", "S-10", "S-11", "S-12", "S-13", "F-14",
            "F-2", "F-3", "F-4", "F-5", "F-6", "F-7", "F-8", "F-9", "F-10",
            "F-11", "F-12", "F-13", "K-14", "K-2", "K-3", "K-4", "K-5",
            "K-6", "K-7", "K-8", "K-9", "K-10", "K-11", "K-12", "K-13",
            "L-14", "L-2", "L-3", "L-4", "L-5", "L-6", "L-7", "L-8", "L-9",
            "L-10", "L-11", "L-12", "L-13"};

    private int[] cardDrawables = {R.drawable.card_c_1, R.drawable.card_c_2,
            R.drawable.card_c_3, R.drawable.card_c_4, R.drawable.card_c_5,
            R.drawable.card_c_6, R.drawable.card_c_7, R.drawable.card_c_8,
            R.drawable.card_c_9, R.drawable.card_c_10, R.drawable.card_c_11,
            R.drawable.card_c_12, R.drawable.card_c_13, R.drawable.card_f_1,
            R.drawable.card_f_2, R.drawable.card_f_3, R.drawable.card_f_4,
            R.drawable.card_f_5, R.drawable.card_f_6, R.drawable.card_f_7,
            R.drawable.card_f_8, R.drawable.card_f_9, R.drawable.card_f_10,
            R.drawable.card_f_11, R.drawable.card_f_12, R.drawable.card_f_13,
            R.drawable.card_k_1, R.drawable.card_k_2, R.drawable.card_k_3,
            R.drawable.card_k_4, R.drawable.card_k_5, R.drawable.card_k_6,
            R.drawable.card_k_7, R.drawable.card_k_8, R.drawable.card_k_9,
            R.drawable.card_k_10, R.drawable.card_k_11, R.drawable.card_k_12,
            R.drawable.card_k_13, R.drawable.card_l_1, R.drawable.card_l_2,
            R.drawable.card_l_3, R.drawable.card_l_4, R.drawable.card_l_5,
            R.drawable.card_l_6, R.drawable.card_l_7, R.drawable.card_l_8,
            R.drawable.card_l_9, R.drawable.card_l_10, R.drawable.card_l_11,
            R.drawable.card_l_12, R.drawable.card_l_13};
    /**
     * Code of the card revealed by the latest guess reply, read from "nCard". After the flip it is
     * painted on closeCardImage, and once closeAnimation ends it moves to openCardImage, becoming
     * the face-up card for the next guess.
     */
    private String currentCard;
    /**
     * Copied from GameSettings in onCreate before initViews runs. scaleByBaseHeight and
     * scaleByBaseWidth read these fields, so any scaling done before they are set yields 0.
     */
    private int screenHeight, screenWidth;
    private ProgressBar progressBar;
    /**
     * helpDialog is built once and reused; watchVideoDialog is replaced by a new dialog on every
     * showWinDialog call and dismissed by case 2061.
     */
    private Dialog helpDialog, watchVideoDialog;
    /**
     * SystemClock.elapsedRealtime value of the last accepted click, used by the one-second
     * debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Round key read from "key" in a 2061 reply and sent with every guess through sendGuess; no
     * other case changes it.
     */
    private String gameKey = "";

    /**
     * Static so code outside this activity can post to it. onResume copies it into
     * settings.uiHandler, and both finish and releaseResources set it back to null.
     */
    public static Handler messageHandler;

    /**
     * Looks up the views of high__low, makes this activity the click listener of the main buttons,
     * applies the shared typeface and scales the high, low, close and play-for texts. It reads
     * typefaces and the screen size fields, so onCreate must set both before calling it.
     * mainFrame, firstFrame and freeCountLayout start hidden here until a round-start reply or the
     * PRICE extra shows them.
     */
    private void initViews() {
        /** LEFT TOP BUTTON */

        leftButtonLayout = (LinearLayout) findViewById(R.id.layout_Left_button);
        homeButton = (ImageView) findViewById(R.id.hi_lo_home);
        coinButton = (Button) findViewById(R.id.coin_icon);
        cardLayout = (LinearLayout) findViewById(R.id.layout_src_hi);
        playAgainLinear = (LinearLayout) findViewById(R.id.play_again_linear_hi);
        resultChipsText = (TextView) findViewById(R.id.resultchips_hi);
        playAgainChipIcon = (ImageView) findViewById(R.id.playagain_chip_icon_hi);
        resultChipIcon = (ImageView) findViewById(R.id.result_chip_icon_hi);
        playAgainChipText = (TextView) findViewById(R.id.playagain_chip_text_hi);
        playAgainText = (TextView) findViewById(R.id.play_again_text_hi);
        resultWinLoseText = (TextView) findViewById(R.id.resultwin_lose_hi);
        playAgainButton = (Button) findViewById(R.id.playagain_btn_hi);
        playAgainButton.setOnClickListener(this);
        freeCountLayout = (LinearLayout) findViewById(R.id.layout_Free_Count);
        freeCountLayout.setVisibility(View.GONE);
        freeCountText = (TextView) findViewById(R.id.da_hilowfreecount);
        freeCountText.setTypeface(typefaces.typeface);
        chipsWonText = (TextView) findViewById(R.id.da_hilowtextplaychipswon);

        backgroundFrame = (FrameLayout) findViewById(R.id.hilobg);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        titleText = (TextView) findViewById(R.id.hilopo_title);
        titleText.setTypeface(typefaces.typeface);
        mainFrame = (FrameLayout) findViewById(R.id.da_hilowmainFrame);
        mainFrame.setVisibility(View.GONE);
        firstFrame = (FrameLayout) findViewById(R.id.da_hilowFirstFrame);
        firstFrame.setVisibility(View.GONE);
        closeButton = (ImageView) findViewById(R.id.acthilo_close);
        closeButton.setOnClickListener(this);
        chipsText = (TextView) findViewById(R.id.da_hilowchiptxt);
        chipsText.setTypeface(typefaces.typeface);
        openCardImage = (ImageView) findViewById(R.id.da_highlow_opencard);
        closeCardImage = (ImageView) findViewById(R.id.da_highlow_closecard);

        coinIcon = (ImageView) findViewById(R.id.da_hilowcoinicon);

        winChipsText = (TextView) findViewById(R.id.da_hilow_winchips);
        winChipsText.setTypeface(typefaces.typeface);

        playForText = (TextView) findViewById(R.id.da_hilowtextplayfor);
        playForText.setTypeface(typefaces.typeface);

        highButton = (TextView) findViewById(R.id.da_high_btn);
        // With TypedValue.COMPLEX_UNIT_PX the text size is in raw pixels scaled from a
        // 1280-wide design. For example, 40 becomes 60 px on a 1920-wide screen.
        highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByBaseWidth(40));
        // Bottom padding of 20 units on the 720-high base, which is 30 px on a 1080-tall screen.
        highButton.setPadding(0, 0, 0, scaleByBaseHeight(20));
        highButton.setTypeface(typefaces.typeface);
        highButton.setOnClickListener(this);

        lowButton = (TextView) findViewById(R.id.da_low_btn);
        lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByBaseWidth(40));
        lowButton.setTypeface(typefaces.typeface);
        // Top padding of 4 units on the height base, 6 px on a 1080-tall screen.
        lowButton.setPadding(0, scaleByBaseHeight(4), 0, 0);
        lowButton.setOnClickListener(this);

        closeGameButton = (Button) findViewById(R.id.da_hilowclose_btn1);
        // 28 on the width base gives 42 px on a 1920-wide screen.
        closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByBaseWidth(28));
        closeGameButton.setTypeface(typefaces.typeface);
        closeGameButton.setOnClickListener(this);

        // Integer division truncates: 29 on a 1920-wide screen is 43.5, stored as 43 px.
        chipsWonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByBaseWidth(29));
        chipsWonText.setTypeface(typefaces.typeface);

        playForText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByBaseWidth(29));

        helpButton = (ImageView) findViewById(R.id.da_hilo_help);

    }

    /**
     * Replaces the characters from start up to end with a coin bitmap sized x by y, after both
     * pass through settings.scaleIntToWidth, and returns the same spannable it changed. The
     * coin_icon drawable must be a BitmapDrawable or the cast throws. SPAN_INCLUSIVE_INCLUSIVE
     * lets the span grow over text inserted at either edge.
     */
    private SpannableString addCoinSpan(TextView tv, SpannableString spannable,
                                        int start, int end, int x, int y) {

        x = settings.scaleIntToWidth(x);
        y = settings.scaleIntToWidth(y);

        Bitmap bmp1 = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.coin_icon)).getBitmap();
        // Scales the source bitmap to the computed size with filtering, so the image is smoothed
        // rather than pixel-copied.
        Bitmap bmp2 = Bitmap.createScaledBitmap(bmp1, x, y, true);

        ImageSpan is = new ImageSpan(this, bmp2, ImageSpan.ALIGN_BASELINE) {
        };
        spannable.setSpan(is, start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Sizes the help dialog's title, frames, 850-wide separator lines, 50-high text rows and close
     * button against settings.screenWidth and settings.screenHeight on the 1280 by 720 base. It
     * looks views up in helpDialog, so it only works after setContentView; showHelpDialog calls it
     * once while building the dialog. On 1920 by 1080 each separator becomes 1275 by 3 px and each
     * text row 75 px high.
     */
    private void resizeHelpViews() {
        LinearLayout.LayoutParams helpLayoutParams = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.hilo_hlp_title).getLayoutParams();
        helpLayoutParams.topMargin = scaleByHeight(20, settings.screenHeight);

        FrameLayout.LayoutParams helpMainLayoutParams = (FrameLayout.LayoutParams) helpDialog
                .findViewById(R.id.help_Main_layout).getLayoutParams();
        int scaledH = scaleByHeight(10, settings.screenHeight);
        helpMainLayoutParams.topMargin = helpMainLayoutParams.bottomMargin = scaledH;
        int scaledW = scaleByWidth(10, settings.screenWidth);
        helpMainLayoutParams.leftMargin = helpMainLayoutParams.rightMargin = scaledW;

        FrameLayout.LayoutParams helpChildLayoutParams = (FrameLayout.LayoutParams) helpDialog
                .findViewById(R.id.help_child_layout).getLayoutParams();
        // The child panel is 800 by 400 on the base, which is 1200 by 600 px on 1920 by 1080.
        int scaledHelpChildLayoutWidth = scaleByWidth(800, settings.screenWidth);
        int scaledHelpChildLayoutHeight = scaleByHeight(400,
                settings.screenHeight);
        helpChildLayoutParams.topMargin = scaleByHeight(20,
                settings.screenHeight);
        helpChildLayoutParams.width = scaledHelpChildLayoutWidth;// 800
        helpChildLayoutParams.height = scaledHelpChildLayoutHeight;// 400

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.lin1).getLayoutParams();
        int scaledLayoutWidth1 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeight1 = scaleByHeight(2, settings.screenHeight);
        layoutParams1.width = scaledLayoutWidth1;
        layoutParams1.height = scaledLayoutHeight1;// 2

        LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text1).getLayoutParams();
        int scaleHeight11 = scaleByHeight(50, settings.screenHeight);
        layoutParams11.height = scaleHeight11;

        LinearLayout.LayoutParams layoutParams01 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text2).getLayoutParams();
        int scaleHeight = scaleByHeight(50, settings.screenHeight);
        layoutParams01.height = scaleHeight;

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.lin2).getLayoutParams();
        int scaledLayoutWidth2 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeight2 = scaleByHeight(2, settings.screenHeight);
        layoutParams2.width = scaledLayoutWidth2;
        layoutParams2.height = scaledLayoutHeight2;// 2

        LinearLayout.LayoutParams layoutParams21 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text3).getLayoutParams();
        int scaleHeight1 = scaleByHeight(50, settings.screenHeight);
        layoutParams21.height = scaleHeight1;

        LinearLayout.LayoutParams layoutParamslen3 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.len3).getLayoutParams();
        int scaledLayoutWidthlen3 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeightlen3 = scaleByHeight(2, settings.screenHeight);
        layoutParamslen3.width = scaledLayoutWidthlen3;
        layoutParamslen3.height = scaledLayoutHeightlen3;// 2

        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text5).getLayoutParams();
        int scaleHeight2 = scaleByHeight(50, settings.screenHeight);
        layoutParams4.height = scaleHeight2;

        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.len4).getLayoutParams();
        int scaledLayoutWidth4 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeight4 = scaleByHeight(2, settings.screenHeight);
        layoutParams5.width = scaledLayoutWidth4;
        layoutParams5.height = scaledLayoutHeight4;// 2

        LinearLayout.LayoutParams layoutParams50 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text7).getLayoutParams();
        int scaleHeight3 = scaleByHeight(50, settings.screenHeight);
        layoutParams50.height = scaleHeight3;

        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.len5).getLayoutParams();
        int scaledLayoutWidth7 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeight7 = scaleByHeight(2, settings.screenHeight);
        layoutParams7.width = scaledLayoutWidth7;
        layoutParams7.height = scaledLayoutHeight7;// 2

        LinearLayout.LayoutParams layoutParams60 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text8).getLayoutParams();
        int scaleHeight4 = scaleByHeight(50, settings.screenHeight);
        layoutParams60.height = scaleHeight4;

        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.len6).getLayoutParams();
        int scaledLayoutWidth6 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeight6 = scaleByHeight(2, settings.screenHeight);
        layoutParams6.width = scaledLayoutWidth6;
        layoutParams6.height = scaledLayoutHeight6;// 2

        LinearLayout.LayoutParams layoutParams80 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.layout_hilo_hlp_text9).getLayoutParams();
        int scaleHeight5 = scaleByHeight(50, settings.screenHeight);
        layoutParams80.height = scaleHeight5;

        LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) helpDialog
                .findViewById(R.id.len7).getLayoutParams();
        int scaledLayoutWidth8 = scaleByWidth(850, settings.screenWidth);
        int scaledLayoutHeight8 = scaleByHeight(2, settings.screenHeight);
        layoutParams8.width = scaledLayoutWidth8;
        layoutParams8.height = scaledLayoutHeight8;// 2

        // 81 by 81 on the base, the same size layoutGameViews gives the close, help and home icons
        // of the main screen.
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) helpDialog
                .findViewById(R.id.hilow_help_close).getLayoutParams();
        closeParams.leftMargin = scaleByWidth(20, settings.screenWidth);
        closeParams.topMargin = scaleByHeight(20, settings.screenHeight);
        int closeHelpParamsWidth = scaleByWidth(81, settings.screenWidth);
        int closeHelpParamsHeight = scaleByHeight(81, settings.screenHeight);
        closeParams.width = closeHelpParamsWidth;
        closeParams.height = closeHelpParamsHeight;

    }

    /**
     * Builds the help dialog on the first call and keeps it in helpDialog, so later calls only
     * show it again. Construction sets the layout, the close listener, fonts and text sizes, then
     * runs resizeHelpViews and sizes the chip icons. Showing is skipped while the activity is
     * finishing or the dialog is already on screen.
     */
    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new Dialog(this, R.style.AppTheme);
            helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            helpDialog.setContentView(R.layout.activity_hilowhelp);
            // Not cancelable, so the back key does not close it; only helpCloseButton does,
            // through onClick.
            helpDialog.setCancelable(false);

            helpCloseButton = (ImageView) helpDialog
                    .findViewById(R.id.hilow_help_close);
            helpCloseButton.setOnClickListener(this);

            TextView hlpTxt1 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text1);
            TextView hlpTxt2 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text2);
            TextView hlpTxt3 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text3);
            TextView hlpTxt4 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text4);
            TextView hlpTxt5 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text5);
            TextView hlpTxt6 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text6);
            TextView hlpTxt7 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text7);
            TextView hlpTxt8 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text8);
            TextView hlpTxt9 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text9);
            TextView hlpTxt10 = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_text10);

            ImageView chipsIcon3 = (ImageView) helpDialog
                    .findViewById(R.id.text3chips);
            ImageView chipsIcon4 = (ImageView) helpDialog
                    .findViewById(R.id.text4chips);
            ImageView chipsIcon5 = (ImageView) helpDialog
                    .findViewById(R.id.text5chips);
            ImageView chipsIcon6 = (ImageView) helpDialog
                    .findViewById(R.id.text6chips);
            ImageView chipsIcon7 = (ImageView) helpDialog
                    .findViewById(R.id.text7chips);
            ImageView chipsIcon8 = (ImageView) helpDialog
                    .findViewById(R.id.text8chips);
            ImageView chipsIcon9 = (ImageView) helpDialog
                    .findViewById(R.id.text9chips);
            ImageView chipsIcon10 = (ImageView) helpDialog
                    .findViewById(R.id.text10chips);
            TextView helpTitle = (TextView) helpDialog
                    .findViewById(R.id.hilo_hlp_title);
            TextView helpBlank = (TextView) helpDialog
                    .findViewById(R.id.blank);
            TextView helpBlank1 = (TextView) helpDialog
                    .findViewById(R.id.blank1);


            hlpTxt1.setTypeface(typefaces.typeface);
            hlpTxt2.setTypeface(typefaces.typeface);
            hlpTxt3.setTypeface(typefaces.typeface);
            hlpTxt4.setTypeface(typefaces.typeface);
            hlpTxt5.setTypeface(typefaces.typeface);
            hlpTxt6.setTypeface(typefaces.typeface);
            hlpTxt7.setTypeface(typefaces.typeface);
            hlpTxt8.setTypeface(typefaces.typeface);
            hlpTxt9.setTypeface(typefaces.typeface);
            hlpTxt10.setTypeface(typefaces.typeface);
            helpTitle.setTypeface(typefaces.typeface);

            // The first two lines use 28 on the width base and the rest 26, which is 42 and 39 px
            // on a 1920-wide screen.
            hlpTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, settings.screenWidth));
            hlpTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, settings.screenWidth));
            hlpTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt6.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt7.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt8.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            helpBlank.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            helpBlank1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt9.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));
            hlpTxt10.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, settings.screenWidth));

            // Runs after setContentView, because every view it resizes is looked up in helpDialog.
            resizeHelpViews();

            LinearLayout.LayoutParams chipiconParams = (LinearLayout.LayoutParams) chipsIcon3
                    .getLayoutParams();
            // chipsIcon4 to chipsIcon10 receive the single LayoutParams object taken from
            // chipsIcon3, so all eight share one width and height; 25 on the base is 37 px on a
            // 1920-wide screen.
            int size=scaleByBaseWidth(25);
            chipiconParams.width=size;
            chipiconParams.height=size;
            chipsIcon4.setLayoutParams(chipiconParams);
            chipsIcon5.setLayoutParams(chipiconParams);
            chipsIcon6.setLayoutParams(chipiconParams);
            chipsIcon7.setLayoutParams(chipiconParams);
            chipsIcon8.setLayoutParams(chipiconParams);
            chipsIcon9.setLayoutParams(chipiconParams);
            chipsIcon10.setLayoutParams(chipiconParams);
        }

        // The dialog is handed to ConnectionManager.showDialog only when it is not already
        // showing, so a repeated tap does not show it twice.
        if (!isFinishing() && helpDialog != null) {
            if (!helpDialog.isShowing()) {
                ConnectionManager.showDialog(helpDialog);
            }
        }
    }

    /**
     * update free count
     */

    private void updateFreeCount() {
        // Shows the remaining free plays and hides the coin icon. refreshChipsDisplay calls this
        // only while freeHighLowPlays is above 0.
        freeCountText.setText("Free Play Count : " + settings.freeHighLowPlays);
        // Hides the coin icon so the free play text shows without a cost symbol next to it.
        coinIcon.setVisibility(View.GONE);
    }

    /**
     * Initialize handler for incoming messages.
     */

    private void initHandler() {
        // Builds the handler's callback, which switches on msg.what. Each JSON case parses
        // msg.obj.toString() and acts only when "err" is false. Any JSONException, including a
        // missing required key, drops the rest of that update without notice. The Handler is
        // constructed without a Looper, so it binds to the thread running onCreate, the main
        // thread, which lets every case touch views directly.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            @SuppressLint("SetTextI18n")
            public boolean handleMessage(Message msg) {
                switch(msg.what){
                    // Starts a round from a reply carrying "price" and "card". It shows the game
                    // frame, enables both guess buttons, shows the balance, turns the hidden card
                    // face down and paints the face-up card. It does not read "key", so gameKey
                    // keeps the value from the last 2061 reply.
                    case 2019:
                        loader.hideLoader();
                        // Reset before parsing, so even a reply with "err" true or unreadable JSON
                        // clears the running total.
                        totalChips = 0;
                        try {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            boolean err = result.getBoolean("err");
                            if (!err) {
                                JSONObject data = result.getJSONObject("data");
                                long totalCoin = data.getLong("price");
                                String card = data.getString("card");
                                mainFrame.setVisibility(View.VISIBLE);
                                freeCountLayout.setVisibility(View.VISIBLE);
                                lowButton.setAlpha(1f);
                                highButton.setAlpha(1f);
                                lowButton.setClickable(true);
                                highButton.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                loader.hideLoader();
                                firstFrame.setVisibility(View.GONE);
                                // Appending an empty string turns the formatted value into a
                                // String for setText.
                                chipsText.setText(PreferenceManager.formatCompact(totalCoin)+"");
                                refreshChipsDisplay();
                                closeCardImage.setImageResource(R.drawable.back_card);
                                faceDown = true;
                                showCardImage(card);
                                resultWinLoseText
                                        .setText("Play High-Low game and Win up to Millions of Chips!");
                                showResultViews();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    // Closes the screen with a slide-out transition and releases its images,
                    // skipped once the activity is already finishing; any exception is swallowed.
                    case 2009:
                        try {
                            if (!isFinishing()) {
                                loader.hideLoader();
                                finish();
                                overridePendingTransition(R.anim.none,
                                        R.anim.to_lefttoright);
                                releaseResources();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // Refreshes the coin and free count views 100 ms later, through a new Handler
                    // created on the main thread, and logs the payload.
                    case 2018:
                        loader.hideLoader();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshChipsDisplay();
                            }

                        }, 100);
                        DebugLogger.log("WWWW : HI_LO_INFORMATION"+msg.obj.toString());
                        break;
                    // Refreshes the coin and free count views at once, without parsing the
                    // message.
                    case 1053:
                        refreshChipsDisplay();
                        break;
                    case 1060:
                        loader.hideLoader();
                        break;
                    case 1006:
                        loader.hideLoader();
                        break;
                    // Round start like 2019, but the balance comes from "chips", the round key
                    // from "key", and the free play count from an optional "dfhl". It first
                    // dismisses watchVideoDialog, so a result dialog left open from the previous
                    // round is closed before the new board shows.
                    case 2061:
                        loader.hideLoader();
                        ConnectionManager.dismissDialog(watchVideoDialog);
                        try {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            boolean err = result.getBoolean("err");
                            if (!err) {
                                totalChips = 0;
                                // Cleared to 0 here; refreshChipsDisplay below replaces it with
                                // the free play text only when freeHighLowPlays is above 0.
                                freeCountText.setText("0");
                                JSONObject data = result.getJSONObject("data");
                                long chips = data.getLong("chips");
                                String card = data.getString("card");
                                data.getLong("coin");
                                gameKey = data.getString("key");
                                // "dfhl" is optional. When it is absent, freeHighLowPlays keeps its
                                // current value.
                                if (data.has("dfhl")) {
                                    settings.freeHighLowPlays = data.getInt("dfhl");
                                }
                                mainFrame.setVisibility(View.VISIBLE);
                                freeCountLayout.setVisibility(View.VISIBLE);
                                lowButton.setAlpha(1f);
                                highButton.setAlpha(1f);
                                lowButton.setClickable(true);
                                highButton.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                loader.hideLoader();
                                firstFrame.setVisibility(View.GONE);
                                chipsText.setText(PreferenceManager.formatCompact(chips) + "");
                                refreshChipsDisplay();
                                closeCardImage.setImageResource(R.drawable.back_card);
                                faceDown = true;
                                showCardImage(card);
                                resultWinLoseText
                                        .setText("Play High-Low game and Win up to Millions of Chips!");
                                showResultViews();
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    // Result of a guess. It updates the free play count, starts the flip of
                    // closeCardImage toward the card in "nCard", and then splits on "win". A loss
                    // writes the "chips" balance into playAgainChipText and opens showWinDialog
                    // after 1000 ms. A win shows the new balance and a rising +reward text. Either
                    // way, the coin and free count views refresh 100 ms later.
                    case 2062:
                        progressBar.setVisibility(View.GONE);
                        loader.hideLoader();
                        try {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            boolean err = result.getBoolean("err");
                            if(!err) {
                                JSONObject data = result.getJSONObject("data");
                                boolean isWin = data.getBoolean("win");

                                if(data.has("dfhl")) {
                                    settings.freeHighLowPlays = data.getInt("dfhl");
                                }

                                // A present "dfhl" replaces the local count, then one play is
                                // taken off whenever the count is above 0. For example, "dfhl" 3
                                // leaves 2; with no "dfhl" and 1 stored, the result is 0, so
                                // updateFreeCount is not called here and the later refresh shows
                                // the coin icon.
                                if (settings.freeHighLowPlays > 0) {
                                    if (settings.freeHighLowPlays != 0) {
                                        settings.freeHighLowPlays--;
                                    }
                                }
                                if (settings.freeHighLowPlays > 0) {
                                    updateFreeCount();
                                }

                                // "chips" is optional: a missing key leaves coins at 0 instead of
                                // aborting the update.
                                long coins = 0;
                                try {
                                    coins = data.getLong("chips");
                                } catch (JSONException e) {
                                }

                                String card = data.getString("nCard");
                                faceDown = true;
                                currentCard = card;
                                DebugLogger.log("HIGH_LO_CARD_REQUEST 1  ::");
                                // Starting openAnimation begins the flip; its end in
                                // onAnimationEnd paints currentCard on the hidden card and
                                // continues the chain.
                                if (currentCard != null) {
                                    DebugLogger.log("HIGH_LO_CARD_REQUEST 2  ::");
                                    closeCardImage.clearAnimation();
                                    closeCardImage.setAnimation(openAnimation);
                                    closeCardImage.startAnimation(openAnimation);
                                    try {
                                        soundManager.playHukumOpen();
                                    } catch (Exception e) {
                                    }

                                }
                                long reward = 0;
                                if (!isWin) {
                                    winFlag = "false";
                                    long total = data.getLong("winChips");
                                    winAmount = total;
                                    playAgainChipText.setText(PreferenceManager
                                            .formatStringNumber(String
                                                    .valueOf(coins)));
                                    // After 150 ms, the lose sound plays and showReadyState shows
                                    // the card area and updates the help and coin buttons.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                soundManager.playLose();
                                            } catch (Exception e) {
                                            }

                                            if (settings.freeHighLowPlays == 0) {
                                                showReadyState();

                                            } else {
                                                showReadyState();

                                            }
                                        }
                                    }, 150);

                                    // Opens the result dialog one second after the reply, leaving
                                    // time for the flip. The runnable sits on its own Handler,
                                    // which finish does not clear, so the isFinishing check guards
                                    // it. A positive winAmount gives the congratulation text, and
                                    // 0 or less the try-again line.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) {
                                                showWinDialog(winAmount != 0,
                                                        winAmount);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    reward = data.getLong("reward");
                                    winFlag = "true";
                                    // The long sum is cast to int, and the running total is what
                                    // freeCountText shows a few lines below.
                                    totalChips = (int) (totalChips + reward);
                                    try {
                                        soundManager.playHukumOpen();
                                    } catch (Exception e) {
                                    }

                                    chipsText.setText(PreferenceManager
                                            .formatCompact(coins));
                                    animText = (TextView) findViewById(R.id.da_hilow_animtext);
                                    animText.setVisibility(View.VISIBLE);
                                    animText.setText("+" + reward);
                                    DebugLogger.log("HIGH_LO_CARD_REQUEST Anim End ::    ::"
                                            + totalChips);
                                    // This field normally shows the free play count.
                                    // refreshChipsDisplay 100 ms later overwrites it with the
                                    // count again whenever freeHighLowPlays is above 0.
                                    freeCountText.setText(PreferenceManager
                                            .formatStringNumber(String
                                                    .valueOf(totalChips)));
                                    // measure(0, 0) measures with unspecified specs, so a height
                                    // exists even while firstFrame is gone. The reward text then
                                    // rises a third of that height over 2000 ms: a measured height
                                    // of 300 px gives a 100 px rise.
                                    firstFrame.measure(0, 0);
                                    int height = firstFrame
                                            .getMeasuredHeight();
                                    moveAnimation = new TranslateAnimation(0, 0,
                                            0, -height / 3);
                                    moveAnimation.setDuration(2000);
                                    animText.setAnimation(moveAnimation);
                                    // Without fill-after, the text returns to its start position
                                    // when the move ends, and the listener below hides it at that
                                    // moment.
                                    moveAnimation.setFillAfter(false);
                                    moveAnimation
                                            .setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    animText.setVisibility(View.GONE);

                                                }
                                            });
                                }
                                // Runs 100 ms after the reply on both the win and the loss path,
                                // so the free count text and the coin button settle after the
                                // other updates above.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshChipsDisplay();
                                    }

                                }, 100);
                            }
                        } catch (JSONException e) {
                        }
                        break;

                    // Handled like 2062, except the balance comes from "price", freeHighLowPlays is not
                    // touched and no result dialog opens.
                    case 2020:
                        progressBar.setVisibility(View.GONE);
                        loader.hideLoader();
                        // Unlike 2062, this case needs no "dfhl" or "winChips" key; only "win",
                        // "nCard" and, on a win, "reward" are required.
                        DebugLogger.log("HIGH_LO_CARD_REQUEST 0  ::");
                        try {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            boolean err = result.getBoolean("err");
                            if (!err) {
                                JSONObject data = result.getJSONObject("data");
                                boolean isWin = data.getBoolean("win");
                                long coins = 0;
                                try {
                                    // A missing "price" leaves coins at 0 and the update
                                    // continues.
                                    coins = data.getLong("price");
                                } catch (JSONException e) {
                                }

                                String card = data.getString("nCard");
                                faceDown = true;
                                currentCard = card;
                                DebugLogger.log("HIGH_LO_CARD_REQUEST 1  ::");
                                if (currentCard != null) {
                                    DebugLogger.log("HIGH_LO_CARD_REQUEST 2  ::");
                                    closeCardImage.clearAnimation();
                                    closeCardImage.setAnimation(openAnimation);
                                    closeCardImage.startAnimation(openAnimation);
                                    try {
                                        soundManager.playHukumOpen();
                                    } catch (Exception e) {
                                    }

                                }
                                long reward = 0;
                                DebugLogger.log("HIGH_LO_CARD_REQUEST 123 ::    ::"
                                        + isWin);
                                // A losing 2020 reply writes the "price" balance into
                                // playAgainChipText at once. 150 ms later it sets the result text
                                // from the winAmount left by an earlier 2062 loss, and it opens no
                                // result dialog.
                                if (!isWin) {
                                    long total = coins;
                                    winFlag = "false";
                                    playAgainChipText.setText(PreferenceManager
                                            .formatStringNumber(String
                                                    .valueOf(total)));
                                    final long chipsAmount = total;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (winAmount == 0) {
                                                resultWinLoseText.setText("Oops! Better Luck Next Time!");
                                                resultChipsText.setVisibility(View.GONE);
                                                resultChipIcon.setVisibility(View.GONE);
                                            } else {
                                                resultWinLoseText.setText("Congratulations! You won  ");
                                                resultChipsText.setText(String.format("%s chips!!", PreferenceManager.formatStringNumber(String.valueOf(winAmount))));
                                                resultChipsText.setVisibility(View.VISIBLE);
                                                resultWinLoseText.setVisibility(View.VISIBLE);
                                                resultChipIcon.setVisibility(View.VISIBLE);
                                            }
                                            try {
                                                soundManager.playLose();
                                            } catch (Exception e) {
                                            }

                                            // A positive balance is rewritten in compact form with
                                            // a "chips" suffix; at 0 or below, the plain number
                                            // written above stays.
                                            if (chipsAmount > 0) {
                                                playAgainChipText.setText(String.format("%s chips", PreferenceManager.formatCompact(chipsAmount)));
                                                showReadyState();
                                            } else {
                                                showReadyState();
                                            }
                                        }
                                    }, 150);

                                } else {
                                    reward = data.getLong("reward");
                                    winFlag = "true";
                                    try {
                                        soundManager.playHukumOpen();
                                    } catch (Exception e) {
                                    }

                                    chipsText.setText(PreferenceManager
                                            .formatCompact(coins));
                                    animText = (TextView) findViewById(R.id.da_hilow_animtext);
                                    animText.setVisibility(View.VISIBLE);
                                    // %d formats the long reward as plain decimal digits, the same
                                    // text the concatenation in case 2062 produces.
                                    animText.setText(String.format("+%d", reward));
                                    firstFrame.measure(0, 0);
                                    int height = firstFrame
                                            .getMeasuredHeight();
                                    moveAnimation = new TranslateAnimation(0, 0,
                                            0, -height / 3);
                                    moveAnimation.setDuration(2000);
                                    animText.setAnimation(moveAnimation);
                                    moveAnimation.setFillAfter(false);
                                    moveAnimation
                                            .setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    animText.setVisibility(View.GONE);

                                                }
                                            });
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshChipsDisplay();
                                    }

                                }, 100);
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    // Clears the flag that the watch-video button sets before showing a rewarded
                    // ad.
                    case 7546:
                        settings.isInterstitialShown = false;
                        break;
                    // Clears the interstitial flag and resets the board the way the Play Again?
                    // button does: loader on, play-again button hidden, both guess buttons
                    // enabled, card face down. A new round is then requested through
                    // ServerEvents.sendShowLeaderboard.
                    case 8453:
                        settings.isInterstitialShown = false;
                        loader.showLoader();
                        playAgainButton.setVisibility(View.GONE);
                        chipsText.setText(" ");
                        lowButton.setAlpha(1f);
                        highButton.setAlpha(1f);
                        lowButton.setClickable(true);
                        highButton.setClickable(true);
                        firstFrame.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        faceDown = true;
                        ServerEvents.sendShowLeaderboard();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    /**
     * show card image
     */

    private void showCardImage(String card) {
        for (int i = 0; i < cardCodes.length; i++) {
            try {
                if (card.contains(cardCodes[i])) {
                    openCardImage.setImageResource(cardDrawables[i]);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Coin icon or free count follows freeHighLowPlays, and the help and coin buttons follow
     * getCoins. The same visibility rule is repeated in layoutGameViews and
     * showReadyState, so changes need to be made in all three places.
     */
    private void refreshChipsDisplay() {
        if (settings.freeHighLowPlays <= 0) {
            coinIcon.setVisibility(View.VISIBLE);
        } else {
            updateFreeCount();
        }
        if (PreferenceManager.getCoins() > 0) {
            helpButton.setVisibility(View.VISIBLE);
            coinButton.setVisibility(View.VISIBLE);
            coinButton.setText(String.format("%s", PreferenceManager
                    .formatCompact(PreferenceManager.getCoins())));

        } else {
            helpButton.setVisibility(View.GONE);
            coinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes and styles the main screen on the 1280 by 720 base and wires the home, coin and help
     * clicks; onCreate calls it once, last. Up to the title block it scales with the screenWidth
     * field copied from GameSettings. From there on, local screenHeight and screenWidth read from
     * the display metrics shadow the fields, so the two halves can use different sizes when
     * GameSettings holds another size than the current display.
     */
    private void layoutGameViews() {
        FrameLayout.LayoutParams cardLayoutParms = (FrameLayout.LayoutParams) cardLayout
                .getLayoutParams();
        cardLayoutParms.bottomMargin = scaleByBaseHeight(130);

        FrameLayout.LayoutParams playAgainLinearParms = (FrameLayout.LayoutParams) playAgainLinear
                .getLayoutParams();
        playAgainLinearParms.bottomMargin = scaleByBaseHeight(80);

        LinearLayout.LayoutParams playAgainChipIconParms = (LinearLayout.LayoutParams) playAgainChipIcon
                .getLayoutParams();
        playAgainChipIconParms.width = scaleByBaseWidth(23);
        playAgainChipIconParms.height = scaleByBaseWidth(23);

        LinearLayout.LayoutParams resultChipIconParms = (LinearLayout.LayoutParams) resultChipIcon
                .getLayoutParams();
        resultChipIconParms.width = scaleByBaseWidth(23);
        resultChipIconParms.height = scaleByBaseWidth(23);

        FrameLayout.LayoutParams playAgainButtonParms = (FrameLayout.LayoutParams) playAgainButton
                .getLayoutParams();
        playAgainButtonParms.width = scaleByBaseWidth(200);
        playAgainButtonParms.topMargin = scaleByBaseWidth(10);
        // Height is the width divided by 2.5 and truncated: 200 on the base is 300 px wide on a
        // 1920-wide screen and 120 px high.
        playAgainButtonParms.height = (int) ((double) (playAgainButtonParms.width) / 2.5);

        resultWinLoseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));
        resultChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));
        playAgainButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, screenWidth));
        freeCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(26, screenWidth));

        resultWinLoseText.setTypeface(typefaces.typeface);
        resultChipsText.setTypeface(typefaces.typeface);
        playAgainText.setTypeface(typefaces.typeface);
        playAgainChipText.setTypeface(typefaces.typeface);
        playAgainButton.setTypeface(typefaces.typeface);
        freeCountText.setTypeface(typefaces.typeface);

        playAgainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));
        playAgainChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));


        // the remaining views are scaled to the current display size
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(
                R.id.hilopo_title).getLayoutParams();
        layoutParams.topMargin = scaleByHeight(30, screenHeight);

        TextView text = (TextView) findViewById(R.id.hilopo_title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(40, screenWidth));

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) findViewById(
                R.id.line3).getLayoutParams();
        layoutParams2.topMargin = scaleByHeight(10, screenHeight);
        int scaledLayoutWidth = scaleByWidth(850, screenWidth);
        int scaledLayoutHeight = scaleByHeight(8, screenHeight);
        layoutParams2.width = scaledLayoutWidth;

        /** RIGHT BUTTONS */

        FrameLayout.LayoutParams rightButtonParms = (FrameLayout.LayoutParams) findViewById(
                R.id.layout_Right_button).getLayoutParams();
        rightButtonParms.topMargin = scaleByHeight(10, screenHeight);
        rightButtonParms.rightMargin = scaleByWidth(20, screenWidth);

        FrameLayout.LayoutParams leftButtonParms = (FrameLayout.LayoutParams) leftButtonLayout
                .getLayoutParams();
        leftButtonParms.topMargin = scaleByHeight(10, screenHeight);
        leftButtonParms.leftMargin = scaleByWidth(20, screenWidth);

        LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) findViewById(
                R.id.acthilo_close).getLayoutParams();
        int closeParamsWidth = scaleByWidth(81, screenWidth);
        int closeParamsHeight = scaleByHeight(81, screenHeight);
        closeParams.width = closeParamsWidth;
        closeParams.height = closeParamsHeight;

        LinearLayout.LayoutParams helpParams = (LinearLayout.LayoutParams) findViewById(
                R.id.da_hilo_help).getLayoutParams();
        int helpParamsWidth = scaleByWidth(81, screenWidth);
        int helpParamsHeight = scaleByHeight(81, screenHeight);
        helpParams.width = helpParamsWidth;
        helpParams.height = helpParamsHeight;
        // Gives the same value as scaleByWidth(10, settings.screenWidth): 15 px on a 1920-wide
        // screen.
        int maergin = settings.screenWidth * 10 / 1280;
        helpParams.rightMargin = maergin;
        // setLayoutParams applies the changed margins and size to the help button.
        helpButton.setLayoutParams(helpParams);

        LinearLayout.LayoutParams homeParams = (LinearLayout.LayoutParams) homeButton
                .getLayoutParams();
        int hoemParamsWidth = scaleByWidth(81, screenWidth);
        int hoemParamsHeight = scaleByHeight(81, screenHeight);
        homeParams.width = hoemParamsWidth;
        homeParams.height = hoemParamsHeight;
        homeButton.setLayoutParams(homeParams);

        int coinParamsWidth = scaleByWidth(220, screenWidth);
        int coinParamsHeight = scaleByHeight(81, screenHeight);
        LinearLayout.LayoutParams coinParams = (LinearLayout.LayoutParams) coinButton
                .getLayoutParams();
        coinParams.width = coinParamsWidth;
        coinParams.height = coinParamsHeight;
        coinButton.setLayoutParams(coinParams);
        coinButton.setTypeface(typefaces.typeface);
        coinButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                settings.scaleFloatToWidth(28f));

        homeButton.setOnClickListener(this);

        coinButton.setOnClickListener(this);

        helpButton.setOnClickListener(this);

        if (PreferenceManager.getCoins() > 0) {
            helpButton.setVisibility(View.VISIBLE);
            coinButton.setVisibility(View.VISIBLE);
            coinButton.setText(String.format("%s", PreferenceManager
                    .formatCompact(PreferenceManager.getCoins())));

        } else {
            helpButton.setVisibility(View.GONE);
            coinButton.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams freeCountLayoutParams = (FrameLayout.LayoutParams) findViewById(
                R.id.layout_Free_Count).getLayoutParams();
        freeCountLayoutParams.topMargin = scaleByHeight(125, screenHeight);

        LinearLayout.LayoutParams coinIconParams = (LinearLayout.LayoutParams) findViewById(
                R.id.da_hilowcoinicon).getLayoutParams();
        coinIconParams.rightMargin = scaleByWidth(6, screenWidth);
        int coinIconParamsWidth = scaleByWidth(25, screenWidth);
        int coinIconParamsHeight = scaleByHeight(25, screenHeight);
        // Both sides take the width-scaled 25, so the coin icon stays square whatever the screen's
        // aspect ratio.
        coinIconParams.height = coinIconParamsWidth;
        coinIconParams.width = coinIconParamsWidth;

        FrameLayout.LayoutParams rightLayoutParmas = (FrameLayout.LayoutParams) findViewById(
                R.id.layout_left_Button).getLayoutParams();
        rightLayoutParmas.topMargin = scaleByHeight(10, screenHeight);
        rightLayoutParmas.rightMargin = scaleByWidth(20, screenWidth);

        /** BODY STARTS **/

        FrameLayout.LayoutParams mainFrameParams = (FrameLayout.LayoutParams) findViewById(
                R.id.da_hilowmainFrame).getLayoutParams();
        int mainFrameParamsWidth = scaleByWidth(700, screenWidth);
        int mainFrameParamsHeight = scaleByHeight(600, screenHeight);
        mainFrameParams.width = mainFrameParamsWidth;
        mainFrameParams.height = mainFrameParamsHeight;

        FrameLayout.LayoutParams openCardParams = (FrameLayout.LayoutParams) findViewById(
                R.id.da_highlow_opencard).getLayoutParams();
        // The open card is 150 by 190 on the base, which is 225 by 285 px on 1920 by 1080.
        int width = scaleByWidth(150, screenWidth);
        int height = scaleByHeight(190, screenHeight);
        openCardParams.width = width;
        openCardParams.height = height;

        LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) findViewById(
                R.id.card_bg_highlow).getLayoutParams();
        width = scaleByWidth(150, screenWidth);
        height = scaleByHeight(190, screenHeight);
        cardParams.width = width;
        cardParams.height = height;

        LinearLayout.LayoutParams highBtnParams = (LinearLayout.LayoutParams) findViewById(
                R.id.da_high_btn).getLayoutParams();
        int highBtnParamsWidth = scaleByWidth(200, screenWidth);
        int highBtnParamsHeight = scaleByHeight(108, screenHeight);
        highBtnParams.width = highBtnParamsWidth;
        highBtnParams.height = highBtnParamsHeight;

        LinearLayout.LayoutParams layoutCoinParams = (LinearLayout.LayoutParams) findViewById(
                R.id.da_hilowchiptxt).getLayoutParams();
        TextView chipText = (TextView) findViewById(R.id.da_hilowchiptxt);
        int chipTextPadding = scaleByWidth(20, screenWidth);
        chipText.setPadding(chipTextPadding, 0, 0, 0);
        chipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));
        chipText.setTypeface(typefaces.typeface);
        int layoutCoinParamsWidth = scaleByWidth(137, screenWidth);
        int layoutCoinParamsHeight = scaleByHeight(45, screenHeight);
        layoutCoinParams.width = layoutCoinParamsWidth;
        layoutCoinParams.height = layoutCoinParamsHeight;

        LinearLayout.LayoutParams lowBtnParams = (LinearLayout.LayoutParams) findViewById(
                R.id.da_low_btn).getLayoutParams();
        int lowBtnParamsWidth = scaleByWidth(196, screenWidth);
        int lowBtnParamsHeight = scaleByHeight(103, screenHeight);
        lowBtnParams.width = lowBtnParamsWidth;
        lowBtnParams.height = lowBtnParamsHeight;
        lowBtnParams.topMargin = scaleByHeight(12, screenHeight);

        FrameLayout.LayoutParams closeCardParams = (FrameLayout.LayoutParams) findViewById(
                R.id.da_highlow_closecard).getLayoutParams();
        // The hidden card is 145 by 185 on the base; on 1920 by 1080 the halves truncate to 217 by
        // 277 px.
        width = scaleByWidth(145, screenWidth);
        height = scaleByHeight(185, screenHeight);
        closeCardParams.width = width;
        closeCardParams.height = height;

        closeCardParams.topMargin = scaleByBaseHeight(2);
        closeCardParams.leftMargin = scaleByBaseWidth(2);
        closeCardParams.rightMargin = scaleByBaseHeight(2);
        closeCardParams.bottomMargin = scaleByBaseWidth(2);

        // This local is the rising reward text, R.id.da_hilow_animtext, and shadows the
        // winChipsText field, which points at da_hilow_winchips.
        TextView winChipsText = (TextView) findViewById(R.id.da_hilow_animtext);
        winChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(24, screenWidth));

        FrameLayout.LayoutParams animTextLayoutParams = (FrameLayout.LayoutParams) findViewById(
                R.id.da_hilow_winchips).getLayoutParams();
        animTextLayoutParams.topMargin = scaleByHeight(160, screenHeight);

        TextView textAnim = (TextView) findViewById(R.id.da_hilow_winchips);
        textAnim.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        animTextLayoutParams.leftMargin = scaleByHeight(6, screenHeight);

        RelativeLayout.LayoutParams layoutPlayParams = (RelativeLayout.LayoutParams) findViewById(
                R.id.layout_pay_for).getLayoutParams();
        // The top margin is scaled on the width base: 30 becomes 45 px on a 1920-wide screen.
        layoutPlayParams.topMargin = scaleByWidth(30, screenWidth);

        TextView playForText = (TextView) findViewById(R.id.da_hilowtextplayfor);
        playForText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(36, screenWidth));

        LinearLayout.LayoutParams layoutCoinParams1 = (LinearLayout.LayoutParams) findViewById(
                R.id.da_hilowcoinimage)
                .getLayoutParams();
        int layoutCoinParamsWidth1 = scaleByWidth(25, screenWidth);
        int layoutCoinParamsHeight1 = scaleByHeight(25, screenHeight);
        layoutCoinParams1.width = layoutCoinParamsWidth1;
        layoutCoinParams1.height = layoutCoinParamsHeight1;
        layoutCoinParams1.leftMargin = scaleByWidth(2, screenWidth);

        RelativeLayout.LayoutParams startBtnParams = (RelativeLayout.LayoutParams) findViewById(
                R.id.layout_da_hilowstart_btn).getLayoutParams();
        startBtnParams.topMargin = scaleByHeight(100, screenHeight);

        LinearLayout.LayoutParams startBtnParams1 = (LinearLayout.LayoutParams) findViewById(
                R.id.da_hilowstart_btn).getLayoutParams();
        startBtnParams1.topMargin = scaleByHeight(10, screenHeight);

        int startBtnParamsWidth = scaleByWidth(180, screenWidth);
        int startBtnParams1Height = scaleByHeight(70, screenHeight);
        startBtnParams1.width = startBtnParamsWidth;
        startBtnParams1.height = startBtnParams1Height;

        LinearLayout.LayoutParams closeBtnParams = (LinearLayout.LayoutParams) findViewById(
                R.id.da_hilowclose_btn1).getLayoutParams();
        closeBtnParams.topMargin = scaleByHeight(10, screenHeight);

        int closeBtnParamsWidth = scaleByWidth(180, screenWidth);
        int closeBtnParamsHeight = scaleByHeight(70, screenHeight);
        closeBtnParams.width = closeBtnParamsWidth;
        closeBtnParams.height = closeBtnParamsHeight;

    }

    /**
     * Show result dialog
     */

    private void showWinDialog(boolean isWon, final long winAmount2) {
        watchVideoDialog = new Dialog(this, R.style.Theme_Transparent);
        watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watchVideoDialog.setContentView(R.layout.watch_video_dialog);
        watchVideoDialog.setCancelable(false);
        // requireNonNull throws a NullPointerException if the dialog has no window, before
        // anything is shown.
        Objects.requireNonNull(watchVideoDialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        Button watchVideoButton = (Button) watchVideoDialog
                .findViewById(R.id.btnWatchVideo);
        Button closeButton = (Button) watchVideoDialog
                .findViewById(R.id.btnClose);

        TextView text = (TextView) watchVideoDialog
                .findViewById(R.id.message);
        if (isWon && winAmount2 > 0) {
            try {
                soundManager.playHukumOpen();
            } catch (Exception e) {
            }

            SpannableString spannableString2 = new SpannableString(
                    "Congratulations! You won   "
                            + String.format(" %s Chips", PreferenceManager
                            .formatCompact(winAmount2)));
            // In the prefix "Congratulations! You won   ", "won" ends at index 23 and three spaces
            // fill 24 to 26. The span from 25 to 27 puts the coin image over the last two spaces,
            // just before the formatted amount. Changing the prefix text shifts these indexes.
            addCoinSpan(text, spannableString2, 25, 27, 20, 20);
            text.setText(spannableString2);

        } else {
            try {
                soundManager.playLose();
            } catch (Exception e) {
            }

            text.setText("Oops!! Better Luck for Next Time!!");
        }
        // Sets settings.isInterstitialShown before any ad is shown; cases 7546 and 8453 clear it
        // again. With no ad loaded, a load starts and an alert appears; when DashBoard.rewardedAd
        // is null, nothing is shown and the flag stays set.
        watchVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AnalyticsTracker.getInstance(High_Low.this)
                        .logEvent("hi_lo_watch_video");
                settings.isInterstitialShown = true;
                if (DashBoard.rewardedAd !=null && DashBoard.rewardedAd.isLoaded()) {
                    DashBoard.rewardedAd.show(High_Low.this);
                } else {
                    if (DashBoard.rewardedAd != null) {
                        DashBoard.rewardedAd.loadAd();
                        ConnectionManager
                                .showAlert(
                                        High_Low.this,
                                        false,
                                        true,
                                        getResources().getString(
                                                R.string.videonotavailable),
                                        "Alert");
                    }
                }
            }
        });
        // Closes the dialog and finishes the activity without calling releaseResources; finish
        // still clears and nulls messageHandler.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                soundManager.playButtonClick();
                watchVideoDialog.dismiss();
                finish();
            }
        });
        watchVideoDialog.show();


    }

    /**
     * Resets the result area for a new round: the heading and card area are shown, while the
     * amount, its chip icon and the play-again button are hidden.
     */
    private void showResultViews() {
        resultWinLoseText.setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.VISIBLE);
        resultChipIcon.setVisibility(View.GONE);
        resultChipsText.setVisibility(View.GONE);
        playAgainButton.setVisibility(View.GONE);
    }

    /**
     * Drops the static handler, calls ServerEvents.highlightCards and clears backgrounds and
     * images by setting resource 0, which removes the drawable. All steps share one try block, so
     * the first exception silently skips the rest. Callers run it right after finish.
     */
    private void releaseResources() {
        try {
            if (messageHandler != null)
                messageHandler = null;
            ServerEvents.highlightCards();
            highButton.setBackgroundResource(0);
            lowButton.setBackgroundResource(0);
            openCardImage.setImageResource(0);
            closeCardImage.setImageResource(0);
            closeGameButton.setBackgroundResource(0);
            backgroundFrame.setBackgroundResource(0);
        } catch (Exception ignored) {
        }

    }

    /**
     * Sends the guess letter from onClick, "H" or "L", together with the current gameKey.
     */
    private void sendGuess(String value) {
        ServerEvents.sendHighLowGuess(value,gameKey);
    }

    /**
     * Shows the card area after a loss reply and updates the help and coin buttons from the
     * current balance.
     */
    private void showReadyState() {
        cardLayout.setVisibility(View.VISIBLE);

        if (PreferenceManager.getCoins() > 0) {
            helpButton.setVisibility(View.VISIBLE);
            coinButton.setVisibility(View.VISIBLE);
            coinButton.setText(String.format("%s", PreferenceManager
                    .formatCompact(PreferenceManager.getCoins())));

        } else {
            helpButton.setVisibility(View.GONE);
            coinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Scales a length from the 720-high design to the screenHeight field with truncating integer
     * division: 20 on a 1080-tall screen is 30, and 25 is 37.
     */
    public int scaleByBaseHeight(int height) {
        return ((height * screenHeight) / 720);
    }

    /**
     * Like scaleByBaseHeight, but against the size passed as the second argument, whatever its
     * name: 10 against 1080 gives 15.
     */
    public int scaleByHeight(int height, int screenWidth) {
        return ((height * screenWidth) / 720);
    }

    /**
     * Scales a length from the 1280-wide design to the screenWidth field: 200 on a 1920-wide
     * screen is 300.
     */
    public int scaleByBaseWidth(int width) {
        return ((width * screenWidth) / 1280);
    }

    /**
     * Like scaleByBaseWidth, but against the width passed in, so callers can supply a size read
     * from the display metrics.
     */
    public int scaleByWidth(int width, int screenWidth) {
        return ((width * screenWidth) / 1280);
    }

    /**
     * Removes every pending message and callback on messageHandler and nulls it before finishing,
     * so no queued reply is handled through it afterwards. Runnables posted on the separate new
     * Handler() instances are not affected; the one-second dialog runnable has its own isFinishing
     * check.
     */
    @Override
    public void finish() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.finish();
    }

    /**
     * Drives the flip chain on closeCardImage. When openAnimation ends with faceDown set,
     * closeCardImage takes the drawable whose code equals currentCard ignoring case, and
     * fromMiddleAnimation starts. When fromMiddleAnimation ends after a win, closeAnimation runs;
     * when that ends, the hidden card shows its back again, openCardImage shows currentCard and
     * both guess buttons are enabled. After a loss the chain stops at fromMiddleAnimation, so the
     * buttons stay disabled until a new round starts.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        DebugLogger.log("HIGH_LO_CARD_REQUEST 3  ::");
        if (animation == openAnimation) {
            if (faceDown) {
                DebugLogger.log("HIGH_LO_CARD_REQUEST 4  ::");
                for (int i = 0; i < cardCodes.length; i++) {
                    try {
                        if (currentCard.equalsIgnoreCase(cardCodes[i])) {
                            DebugLogger
                                    .log("HIGH_LO_CARD_REQUEST 5  ::");
                            closeCardImage.setImageResource(cardDrawables[i]);

                        }
                    } catch (Exception e) {
                    }
                }

            }
            DebugLogger.log("HIGH_LO_CARD_REQUEST 6  ::");
            // clearAnimation drops openAnimation before fromMiddleAnimation is attached, so only
            // one animation is on the view at a time.
            closeCardImage.clearAnimation();
            closeCardImage.setAnimation(fromMiddleAnimation);
            closeCardImage.startAnimation(fromMiddleAnimation);

        } else {
            // Trace for a win: a reply sets faceDown true, the end of fromMiddleAnimation makes it
            // false, and the end of closeAnimation makes it true again, ready for the next reveal.
            faceDown = !faceDown;
            DebugLogger.log("HIGH_LO_CARD_REQUEST 7  ::");
        }

        if (animation == fromMiddleAnimation) {
            if (winFlag.equals("true")) {
                DebugLogger.log("HIGH_LO_CARD_REQUEST 8  ::");
                closeCardImage.startAnimation(closeAnimation);
            }
        }
        if (animation == closeAnimation) {
            DebugLogger.log("HIGH_LO_CARD_REQUEST 9  ::");
            // The hidden card goes back to its back image while currentCard moves to the face-up
            // card, so the next guess compares against it.
            closeCardImage.setImageResource(R.drawable.back_card);
            for (int i = 0; i < cardCodes.length; i++) {
                try {
                    if (currentCard.contains(cardCodes[i])) {
                        openCardImage.setImageResource(cardDrawables[i]);
                        DebugLogger.log("HIGH_LO_CARD_REQUEST 10  ::");
                    }
                } catch (Exception e) {
                }

            }
            lowButton.setAlpha(1f);
            highButton.setAlpha(1f);
            lowButton.setClickable(true);
            highButton.setClickable(true);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Left empty without calling super, so the back key never leaves this screen; the close,
     * close-game and home buttons are the way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Ignores any click that comes less than 1000 ms after the last accepted one: a tap at 5000 ms
     * followed by one at 5800 ms is dropped, while one at 6000 ms is taken. Close, help and
     * help-close work at any time. High, low, close-game, play-again, coin and home respond only
     * while mainFrame is visible.
     */
    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (view == closeButton) {
            try {
                soundManager.playButtonClick();
            } catch (Exception e) {
            }

            // finish clears the handler first, then the slide-out transition is set and the images
            // are released.
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            releaseResources();
        } else if (view == helpCloseButton) {
            soundManager.playButtonClick();
            if (helpDialog!=null && helpDialog.isShowing()) {
                ConnectionManager.dismissDialog(helpDialog);
            }
        } else if (view == helpButton) {
            soundManager.playButtonClick();
            showHelpDialog();
        }
        if (mainFrame.getVisibility() == View.VISIBLE) {

            if (view == highButton) {
                try {
                    soundManager.playButtonClick();
                } catch (Exception e) {
                }

                AnalyticsTracker.getInstance(this)
                        .logEvent("hi_lo_play");
                loader.showLoader();
                // Both guess buttons are dimmed to 0.4 and made unclickable until a handler case
                // or the end of closeAnimation restores them, so a second guess cannot go out
                // while one is pending.
                sendGuess("H");
                lowButton.setAlpha(0.4f);
                lowButton.setClickable(false);
                highButton.setAlpha(0.4f);
                highButton.setClickable(false);

            }
            if (view == lowButton) {
                try {
                    soundManager.playButtonClick();
                } catch (Exception e) {
                }

                AnalyticsTracker.getInstance(this)
                        .logEvent("hi_lo_play");
                loader.showLoader();
                sendGuess("L");
                highButton.setAlpha(0.4f);
                highButton.setClickable(false);
                lowButton.setAlpha(0.4f);
                lowButton.setClickable(false);
            }
            if (view == closeGameButton) {
                try {
                    soundManager.playButtonClick();
                } catch (Exception e) {
                }

                mainFrame.setVisibility(View.GONE);
                freeCountLayout.setVisibility(View.GONE);
                // Unlike the top close button, this path also hides the game frame and free count
                // before leaving.
                ServerEvents.highlightCards();
                finish();
                overridePendingTransition(0,
                        android.R.anim.slide_out_right);
                releaseResources();

            }
            if (view == playAgainButton) {
                try {
                    soundManager.playButtonClick();
                } catch (Exception e) {
                }

                // The button's own text decides the action. "Play Again?", compared ignoring case,
                // starts a new round on this screen. Any other text opens CoinStore, sends what
                // 2009 to MiniGame's handler when one exists, and closes this screen.
                if (playAgainButton.getText().toString()
                        .equalsIgnoreCase("Play Again?")) {
                    loader.showLoader();
                    playAgainButton.setVisibility(View.GONE);
                    chipsText.setText(" ");
                    lowButton.setAlpha(1f);
                    highButton.setAlpha(1f);
                    lowButton.setClickable(true);
                    highButton.setClickable(true);
                    firstFrame.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    faceDown = true;
                    ServerEvents.sendShowLeaderboard();
                } else {
                    startActivity(new Intent(this, CoinStore.class));
                    overridePendingTransition(R.anim.from_righttoleft,
                            R.anim.none);
                    if (MiniGame.handler != null)
                        MiniGame.handler.sendEmptyMessage(2009);
                    ServerEvents.highlightCards();
                    finish();
                    overridePendingTransition(R.anim.none,
                            R.anim.to_lefttoright);
                    releaseResources();
                }
            } else if (view == coinButton) {
                soundManager.playButtonClick();
                // Opens the coin store while keeping this screen alive underneath; onResume
                // registers the handler again when the player returns.
                startActivity(new Intent(getApplicationContext(), CoinStore.class));
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            } else if (view == homeButton) {
                soundManager.playButtonClick();
                // Sends what 2009 to MiniGame's handler, when one exists, before this screen
                // closes.
                if (MiniGame.handler != null)
                    MiniGame.handler.sendEmptyMessage(2009);
                finish();
                releaseResources();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }
        }
    }

    /**
     * The order of steps matters. typefaces and the screen size fields must exist before
     * initViews, and loader is created before onResume can route any message here. With a "PRICE"
     * extra, the round starts at once from "PRICE" and "CARD"; without it, the loader shows and
     * ServerEvents.sendShowLeaderboard is called. The animations and layoutGameViews come last,
     * once every view has been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high__low);
        typefaces = new FontProvider(this.getAssets());

        screenHeight = settings.screenHeight;
        screenWidth = settings.screenWidth;
        initViews();
        initHandler();
        soundManager = SoundManager.getInstance(getApplicationContext());
        if (mainFrame.getVisibility() == View.VISIBLE) {
            mainFrame.setVisibility(View.GONE);
        } else {
            chipsText.setText("");

            loader = new LoaderView(this);

            lowButton.setAlpha(1f);
            highButton.setAlpha(1f);
            lowButton.setClickable(true);
            highButton.setClickable(true);
            faceDown = true;
            closeCardImage.setImageResource(R.drawable.back_card);
            if (getIntent().hasExtra("PRICE")) {
                long totalCoin = getIntent().getExtras().getLong("PRICE");
                // A missing "CARD" extra gives null, which showCardImage absorbs through its
                // catch, leaving the open card image unchanged.
                String card = getIntent().getExtras().getString("CARD");
                mainFrame.setVisibility(View.VISIBLE);
                freeCountLayout.setVisibility(View.VISIBLE);
                lowButton.setAlpha(1f);
                highButton.setAlpha(1f);
                lowButton.setClickable(true);
                highButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
                loader.hideLoader();
                firstFrame.setVisibility(View.GONE);
                chipsText.setText(PreferenceManager.formatCompact(totalCoin) + "");
                refreshChipsDisplay();
                showCardImage(card);
            } else {
                loader.showLoader();
                ServerEvents.sendShowLeaderboard();
            }
        }
        // Each animation reports to this activity, whose onAnimationEnd tells them apart by
        // reference to run the flip chain.
        fromMiddleAnimation = AnimationUtils.loadAnimation(this,
                R.anim.from_middle);
        fromMiddleAnimation.setAnimationListener(this);
        openAnimation = AnimationUtils
                .loadAnimation(this, R.anim.to_middle);
        openAnimation.setAnimationListener(this);
        closeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.hilowcard_trans);
        closeAnimation.setAnimationListener(this);
        layoutGameViews();
    }

    /**
     * Registers messageHandler as settings.uiHandler on every resume, so replies reach this screen
     * again after CoinStore or a dialog returns; any exception is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            ConnectionManager.onActivityResume(this);
            settings.uiHandler = messageHandler;
        } catch (Exception ignored) {
        }
    }


}
