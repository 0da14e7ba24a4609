/*
 * Runs the daily bonus screen. onCreate builds and scales the views, and loadBonusData fills the
 * spin wheel, day rows and friend rows from the JSON in the intent extra "DATA". spinWheel then
 * turns the wheel to the server's prize and reveals the collect panel. A collect goes out through
 * ServerEvents.sendDashboardCash: at once, after an interstitial ad, or after a successful
 * Facebook share. The handler's 1032 case reads a JSON reply with the new chip total, stores it
 * and flies coins to the chip counter; the first coin to land calls refreshChipsAndExit, which
 * notifies the dashboard and closes the screen. The static handler also carries the star pulses
 * and the delayed chip label and exit, and finish() clears and nulls it.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.PreferenceManager;
import com.utils.GameSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bonus.core.AnimationSequence;
import app.bonus.core.DailySpinSound;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import ads.AdCallback;

/**
 * The activity is its own click listener, so onClick tells the close button, shareLayout (plain
 * collect) and fbCollectFrame (share to collect) apart by comparing view identity.
 */
public class DailyBonus extends BaseActivity implements View.OnClickListener {

    ImageView closeButton;
    FrameLayout wheelFrame, wheelNumber;
    LinearLayout stopButton;
    ImageView wheelWin;
    ImageView wheelPointer;
    TextView stopText;
    TextView wheelText;
    FrameLayout mainFrame;

    TextView title;
    LinearLayout bottomLinear;

    TextView dayBonusValue, dayBonusText;
    TextView wheelBonusValue, wheelBonusText;
    TextView friendBonusValue;
    TextView friendBonusText;
    TextView totalBonusValue;
    TextView collectText;
    TextView collectText1;
    TextView[] plusTexts = new TextView[3];
    TextView shareText, shareAmountText;
    LinearLayout shareLayout;

    LinearLayout leftLinear, rightLinear;
    /**
     * The ten bonus rows share one index across these arrays. Rows 0 to 4 are day rows filled from
     * d_a in reverse, so row 4 holds d_a[0]. Rows 5 to 9 are friend rows, and row 5 + k takes
     * f_a[k]. The views are looked up by the names l, d, i and c followed by the row number.
     */
    LinearLayout[] rowLayouts = new LinearLayout[10];
    TextView[] rowDetailTexts = new TextView[10];
    ImageView[] rowIcons = new ImageView[10];
    TextView[] rowValueTexts = new TextView[10];
    /**
     * Coin images built in bindViews rather than taken from the layout; all of them fly at once in
     * animateCoins, and the array length sets the AnimationSequence count.
     */
    ImageView[] coinViews = new ImageView[10];

    int screenWidth;
    int screenHeight;
    FrameLayout magicBoxFrame;
    FrameLayout mainBgFrame;
    Button chipButton;
    ImageView chipsIconBuy;
    ImageView chipsIcon;
    FrameLayout chipsFrame;
    ImageView dailyBonusArrow;
    private FirebaseAnalytics analytics;

    private FrameLayout fbCollectFrame;
    CallbackManager facebookHelper;
    LinearLayout shareLinear;
    TextView shareRibbonText;
    Drawable coinIcon;

    SoundManager soundManager;

    Animation buttonClickAnimation;

    /**
     * Prize per wheel slot, indexed like wheelLabels. These defaults are shown only until
     * loadBonusData overwrites them with s_a reversed.
     */
    int[] wheelPrizes = {300, 10000, 100, 500, 600, 50000, 500, 10000, 1000, 800, 25000, 400, 5000, 600, 300, 700, 400, 500};

    /**
     * Slot number for each index, always 18 minus the index; spinWheel multiplies it by 20
     * degrees, and 18 slots of 20 degrees make one full turn.
     */
    final int[] wheelSlotNumbers = {18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
    TextView[] wheelLabels = new TextView[18];
    /**
     * Label positions per slot in a 400-unit wheel space. layoutViews uses wheelOffsetsX as the
     * bottom margin and wheelOffsetsY as the left margin, scaled by pointerSize / 400 and then
     * divided by 2.3.
     */
    final int[] wheelOffsetsX = {260, 240, 200, 130, 40, -40, -130, -200, -240, -260, -240, -200, -130, -40, 40, 130, 200, 240};
    final int[] wheelOffsetsY = {0, 85, 170, 230, 250, 250, 230, 170, 85, 0, -85, -170, -230, -250, -250, -230, -170, -85};
    /**
     * Label rotation per slot, 90 plus 20 times the index, so the labels turn in the same
     * 20-degree steps as the slots.
     */
    final int[] wheelRotations = {90, 110, 130, 150, 170, 190, 210, 230, 250, 270, 290, 310, 330, 350, 370, 390, 410, 430};

    /**
     * Static so other code can reach it. onResume copies it to settings.uiHandler and animateStars
     * posts through DailyBonus.handler. finish() clears and nulls it, and each post site checks
     * for null, so nothing new is scheduled on it after the screen ends.
     */
    public static Handler handler;
    FontProvider fontLoader;
    LoaderView loader;

    Animation shakeAnimation;
    /**
     * Shared singleton whose screenWidth and screenHeight, together with its scaling helpers, set
     * every size and margin in this class.
     */
    GameSettings settings = GameSettings.getInstance();

    int dimColor = Color.argb(150, 77, 77, 77);

    private LinearLayout leftStar1Container, leftStar2Container, leftStar3Container, leftStar4Container;
    private ImageView bonusPointer, friendsPointer;
    private TextView addedChipsText;
    /**
     * Coin flight points in pixels. The end point is fixed once in layoutViews; the start point is
     * reset by animateCoins before each flight.
     */
    private int coinEndX, coinEndY;
    private ImageView wheelPointerImage;

    /**
     * Pointer top margins on the 720-unit design height, one per row: day rows 0 to 4 here, and
     * friend rows 5 to 9 in friendsPointerTops.
     */
    int[] bonusPointerTops = {200, 290, 380, 470, 560};
    int[] friendsPointerTops = {175, 265, 355, 445, 535};
    /**
     * Twenty stars, looked up by the names ivStar1 to ivStar20, which animateStars pulses in four
     * groups of five.
     */
    ImageView[] starViews = new ImageView[20];

    private int coinStartX, coinStartY;

    /**
     * Defaults that hold only until loadBonusData replaces them: winChips becomes s_b and
     * lastTotal becomes the total. spinWheel recomputes winIndex, and if no slot matches winChips
     * it keeps 7 or its earlier value.
     */
    int winChips = 700;
    int lastTotal = 100;
    int winIndex = 7;

    /**
     * Moves the day pointer to the row for the day count and turns that row's texts white. Rows
     * run backwards, so a count c selects row 5 - c. For example, count 1 uses bonusPointerTops[4]
     * = 560, which is 560 px on a 720-px-high screen, beside row 4 that shows d_a[0]; count 5
     * selects row 0 at 200. A count of 0, a negative count or one above 5 hides the pointer and
     * highlights no row.
     */
    private void updateDayPointer(int count) {
        if (count > 0 && count <= 5) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bonusPointer.getLayoutParams();
            params.topMargin = (bonusPointerTops[5 - count] * settings.screenHeight) / 720;
            bonusPointer.setLayoutParams(params);
        } else {
            bonusPointer.setVisibility(View.GONE);
        }

        if (count == 1) {
            rowValueTexts[4].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[4].setTextColor(Color.parseColor("#ffffff"));
        }

        if (count == 2) {
            rowValueTexts[3].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[3].setTextColor(Color.parseColor("#ffffff"));
        }

        if (count == 3) {
            rowValueTexts[2].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[2].setTextColor(Color.parseColor("#ffffff"));
        }

        if (count == 4) {
            rowValueTexts[1].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[1].setTextColor(Color.parseColor("#ffffff"));
        }

        if (count == 5) {
            rowValueTexts[0].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[0].setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Finds the friend row whose shown value text equals text, the f_b string, and moves the
     * friends pointer to friendsPointerTops[offset] for row 5 + offset. The comparison is an exact
     * string match, so "500" matches a row set from 500, while "500.0" matches nothing and hides
     * the pointer. Every equal row turns white, but the last matching row decides where the
     * pointer goes.
     */
    private void updateFriendsPointer(String text) {
        int offset = -1;
        if (text.equals(rowValueTexts[5].getText().toString())) {
            offset = 0;
            rowValueTexts[5].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[5].setTextColor(Color.parseColor("#ffffff"));
        }
        if (text.equals(rowValueTexts[6].getText().toString())) {
            offset = 1;
            rowValueTexts[6].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[6].setTextColor(Color.parseColor("#ffffff"));
        }
        if (text.equals(rowValueTexts[7].getText().toString())) {
            offset = 2;
            rowValueTexts[7].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[7].setTextColor(Color.parseColor("#ffffff"));
        }
        if (text.equals(rowValueTexts[8].getText().toString())) {
            offset = 3;
            rowValueTexts[8].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[8].setTextColor(Color.parseColor("#ffffff"));
        }
        if (text.equals(rowValueTexts[9].getText().toString())) {
            offset = 4;
            rowValueTexts[9].setTextColor(Color.parseColor("#ffffff"));
            rowDetailTexts[9].setTextColor(Color.parseColor("#ffffff"));
        }
        if (offset != -1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) friendsPointer.getLayoutParams();
            params.topMargin = (friendsPointerTops[offset] * settings.screenHeight) / 720;
            friendsPointer.setLayoutParams(params);
        } else {
            friendsPointer.setVisibility(View.GONE);
        }

    }

    /**
     * Flies every coin view from a start point to (coinEndX, coinEndY). With serverRule, meaning
     * the reply held DBCS, the coins start at a fixed design point; otherwise they start at
     * chipsIcon's position summed up through its parents. One params object is shared, so all
     * coins begin stacked on the same spot. When coin 0 ends it shakes the chip icon and calls
     * refreshChipsAndExit, which schedules the exit. When the last coin ends, the shake is
     * cleared.
     */
    private void animateCoins(boolean serverRule, final long addedChips) {
        AnimationSequence sequence = new AnimationSequence();
        sequence.setAnimationCount(coinViews.length);

        // Coins are 48 units square on the 1280-wide design, so they are 72 px on a screen 1920 px
        // wide.
        int coinSize = 48 * settings.screenWidth / 1280;
        FrameLayout.LayoutParams coinParams = new FrameLayout.LayoutParams(coinSize, coinSize);
        if (serverRule) {
            coinStartX = (683 * settings.screenWidth) / 1280;
            // Y is taken from the height. At 1280 x 720 the start is (683, 653).
            coinStartY = (653 * settings.screenHeight) / 720;

            coinParams.leftMargin = coinStartX;
            coinParams.topMargin = coinStartY;
            for (ImageView coinView : coinViews) {
                coinView.setLayoutParams(coinParams);
            }

            sequence.buildAnimations(coinStartX, coinEndX, coinStartY, coinEndY);

        } else {
            int centerX = getAbsoluteLeft(chipsIcon);
            int centerY = getAbsoluteTop(chipsIcon);
            coinParams.leftMargin = centerX;
            coinParams.topMargin = centerY;
            for (ImageView coinView : coinViews) {
                coinView.setLayoutParams(coinParams);
            }

            sequence.buildAnimations(centerX, coinEndX, centerY, coinEndY);
        }
        if (soundManager != null) {
            soundManager.playMagicCollect();
        }

        for (int coinIndex = 0; coinIndex < coinViews.length; coinIndex++) {
            coinViews[coinIndex].setVisibility(View.VISIBLE);
            coinViews[coinIndex].startAnimation(sequence.animations[coinIndex]);
            final int idx = coinIndex;
            sequence.animations[coinIndex].setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    coinViews[idx].setVisibility(View.GONE);
                    if (idx == 0) {
                        chipsIconBuy.startAnimation(shakeAnimation);
                        // The stored chips were already set to the server total by the 1032 case,
                        // and lastTotal is the JSON total, so 5000 stored and a total of 1000 give
                        // 4000.
                        int actualDelta = (int) (PreferenceManager.getChips() - lastTotal);
                        refreshChipsAndExit(actualDelta, (int) PreferenceManager.getChips());
                    }
                    if (idx == coinViews.length - 1) {
                        if (chipsIconBuy.getAnimation() != null)
                            chipsIconBuy.clearAnimation();
                    }
                }
            });
        }
    }

    /**
     * Looks up every view, then sizes and styles them through applyTextStyles and layoutViews. It
     * must run after fontLoader exists and before any code reads the view fields. Numbered views
     * are found by resource name through getIdentifier (plus1 to plus3, l, d, i and c 1 to 10,
     * ivStar1 to ivStar20), so the array contents depend on those names existing in the
     * daily_bonus layout. It also shows the stored chip count and wires the click listeners.
     */
    private void bindViews(){
        leftStar1Container = findViewById(R.id.llLeft1StarContainer);
        leftStar2Container = findViewById(R.id.llLeft2StarContainer);
        leftStar3Container = findViewById(R.id.llLeft3StarContainer);
        leftStar4Container = findViewById(R.id.llLeft4StarContainer);
        bonusPointer = findViewById(R.id.ivPointerBonus);
        friendsPointer = findViewById(R.id.ivPointerFriends);
        shareLinear = findViewById(R.id.share_linear);
        fbCollectFrame = findViewById(R.id.fb_collect_linear);
        shareRibbonText = findViewById(R.id.share_ribin_text);
        addedChipsText = findViewById(R.id.added_chips);
        // The size is in raw pixels from settings.toWidthUnits, so this text follows screen width
        // rather than density.
        addedChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.toWidthUnits(28));
        addedChipsText.setTypeface(fontLoader.typeface, Typeface.BOLD);
        addedChipsText.setVisibility(View.GONE);
        wheelPointerImage = findViewById(R.id.ivWheelPointer);
        mainFrame = findViewById(R.id.main_frame);
        title = findViewById(R.id.title);
        closeButton = findViewById(R.id.close);
        wheelFrame = findViewById(R.id.wheel_frame);
        wheelNumber = findViewById(R.id.wheel_number);
        wheelWin = findViewById(R.id.wheel_win);
        wheelPointer = findViewById(R.id.wheel_pointer);
        stopButton = findViewById(R.id.stop_btn);
        stopText = findViewById(R.id.stop_text);
        wheelText = findViewById(R.id.wheel_text);
        bottomLinear = findViewById(R.id.bottom_linear);
        dayBonusValue = findViewById(R.id.day_bonus_value);
        dayBonusText = findViewById(R.id.day_bonus_text);
        wheelBonusValue = findViewById(R.id.wheel_bonus_value);
        wheelBonusText = findViewById(R.id.wheel_bonus_text);
        friendBonusValue = findViewById(R.id.friend_bonus_value);
        friendBonusText = findViewById(R.id.friend_bonus_text);
        totalBonusValue = findViewById(R.id.total_bonus_value);
        collectText = findViewById(R.id.collect_text);
        collectText.setPadding(0, settings.scaleToScaledHeight(12), 0, 0);
        collectText1 = findViewById(R.id.collect_text1);
        collectText1.setPadding(0, 0, 0, settings.scaleToScaledHeight(12));
        chipsIcon = findViewById(R.id.chips_icon);
        leftLinear = findViewById(R.id.left_linear);
        rightLinear = findViewById(R.id.right_linear);
        shareText = findViewById(R.id.share_text);
        shareAmountText = findViewById(R.id.share_text1);
        shareLayout = findViewById(R.id.llShare);
        mainBgFrame = findViewById(R.id.mainbgframe);
        dailyBonusArrow = findViewById(R.id.daily_bonus_arrow);
        magicBoxFrame = findViewById(R.id.magic_box_frame);
        chipsFrame = findViewById(R.id.chips_frame);
        chipButton = findViewById(R.id.chip_btn);
        chipsIconBuy = findViewById(R.id.chips_icon_buy);
        for (int plusIdx = 0; plusIdx < plusTexts.length; plusIdx++)
            plusTexts[plusIdx] = findViewById(getResources().getIdentifier("plus" + (plusIdx + 1), "id", getPackageName()));

        for (int rowIdx = 0; rowIdx < rowLayouts.length; rowIdx++) {
            rowLayouts[rowIdx] = findViewById(getResources().getIdentifier("l" + (rowIdx + 1), "id", getPackageName()));
            rowDetailTexts[rowIdx] = findViewById(getResources().getIdentifier("d" + (rowIdx + 1), "id", getPackageName()));
            rowIcons[rowIdx] = findViewById(getResources().getIdentifier("i" + (rowIdx + 1), "id", getPackageName()));
            rowValueTexts[rowIdx] = findViewById(getResources().getIdentifier("c" + (rowIdx + 1), "id", getPackageName()));
        }

        for (int i = 0; i < starViews.length; i++) {
            starViews[i] = findViewById(getResources().getIdentifier("ivStar" + (i + 1), "id", getPackageName()));
        }
        // The coins are added to magicBoxFrame hidden. layoutViews gives them a size and a resting
        // place, and animateCoins moves them again before each flight.
        for (int idx = 0; idx < coinViews.length; idx++) {
            coinViews[idx] = new ImageView(getApplicationContext());
            coinViews[idx].setImageResource(R.drawable.coin_icon);
            magicBoxFrame.addView(coinViews[idx]);
            coinViews[idx].setVisibility(View.GONE);
        }

        buttonClickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);

        applyTextStyles();
        layoutViews();
        String formattedCoins = String.format("%s", PreferenceManager.formatCompact(PreferenceManager.getChips()));
        chipButton.setText(formattedCoins);
        closeButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        wheelText.setOnClickListener(this);
        fbCollectFrame.setOnClickListener(this);
        // The close button starts hidden and nothing in this class makes it visible. Together with
        // the empty onBackPressed, this leaves no close or back exit while the wheel is shown.
        closeButton.setVisibility(View.GONE);

    }

    /**
     * Sizes and places the views from a 1280 × 720 design. X values and sizes scale by screenWidth
     * / 1280 and y values by screenHeight / 720, using integer division at each step. On a 1920 ×
     * 1080 screen the wheel frame is 600 × 1920 / 1280 = 900 px square, with a top margin of 100 ×
     * 1080 / 720 = 150 px. The method also creates the 18 wheel labels, so it must run once and
     * before loadBonusData writes to wheelLabels.
     */
    private void layoutViews() {
        int starSize = (40 * settings.screenWidth) / 1280;
        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);
        starParams.topMargin = (50 * settings.screenHeight) / 720;
        for (ImageView starView : starViews) {
            starView.setLayoutParams(starParams);
        }

        int arrowWidth = (61 * settings.screenWidth) / 1280;
        // The height keeps a 61:57 ratio to the width, giving 61 × 57 px at 1280 width; both
        // pointers use this size.
        int arrowHeight = (arrowWidth * 57) / 61;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(arrowWidth, arrowHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (bonusPointerTops[4] * settings.screenHeight) / 720;
        params.rightMargin = (395 * settings.screenWidth) / 1280;
        bonusPointer.setLayoutParams(params);

        FrameLayout.LayoutParams friendParams = new FrameLayout.LayoutParams(arrowWidth, arrowHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The final top margin is the one set three lines below, friendsPointerTops[4] scaled;
        // updateFriendsPointer later moves the pointer to the matched row.
        friendParams.topMargin = ((friendsPointerTops[4] - 15) * settings.screenHeight) / 720;
        friendParams.leftMargin = (395 * settings.screenWidth) / 1280;
        friendsPointer.setLayoutParams(friendParams);

        FrameLayout.LayoutParams friendPointerParams = (FrameLayout.LayoutParams) friendsPointer.getLayoutParams();
        friendPointerParams.topMargin = (friendsPointerTops[4] * settings.screenHeight) / 720;
        friendsPointer.setLayoutParams(friendPointerParams);

        int wheelSize = (600 * settings.screenWidth) / 1280;
        FrameLayout.LayoutParams wheelParams = new FrameLayout.LayoutParams(wheelSize, wheelSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        wheelParams.topMargin = (100 * settings.screenHeight) / 720;
        wheelFrame.setLayoutParams(wheelParams);


        // The pointer image fills the same square as the wheel frame, while the win, pointer and
        // number layers use the smaller 535-unit square centred inside it.
        FrameLayout.LayoutParams pointerSizeParams = new FrameLayout.LayoutParams(wheelSize, wheelSize, Gravity.CENTER);
        wheelPointerImage.setLayoutParams(pointerSizeParams);

        int centerSize = (535 * settings.screenWidth) / 1280;
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(centerSize, centerSize, Gravity.CENTER);
        wheelWin.setLayoutParams(centerParams);

        int pointerSize = (535 * settings.screenWidth) / 1280;
        FrameLayout.LayoutParams pointerParams = new FrameLayout.LayoutParams(pointerSize, pointerSize, Gravity.CENTER);
        wheelPointer.setLayoutParams(pointerParams);

        FrameLayout.LayoutParams numberParams = new FrameLayout.LayoutParams(pointerSize, pointerSize, Gravity.CENTER);
        wheelNumber.setLayoutParams(numberParams);

        // Each label is centred in wheelNumber and pushed out by its margins. For slot 0 on a
        // 1280-wide screen, (260 × 535) / 400 is 347 in integer math, and dividing by 2.3 gives a
        // bottom margin of 150 px with a left margin of 0. The labels are children of wheelNumber,
        // which spinWheel rotates, so they turn with the wheel.
        int labelWidth = (80 * settings.screenWidth) / 1280;
        for (int labelIdx = 0; labelIdx < wheelLabels.length; labelIdx++) {
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(labelWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            labelParams.bottomMargin = (int) ((wheelOffsetsX[labelIdx] * pointerSize) / 400 / 2.3);
            labelParams.leftMargin = (int) ((wheelOffsetsY[labelIdx] * pointerSize) / 400 / 2.3);

            wheelLabels[labelIdx] = new TextView(getApplicationContext());
            // The first text comes from the default prizes; loadBonusData replaces it with the
            // server's values.
            wheelLabels[labelIdx].setText(String.format("%s", PreferenceManager.formatStringNumber(wheelPrizes[labelIdx] + "")));
            wheelLabels[labelIdx].setLayoutParams(labelParams);
            wheelNumber.addView(wheelLabels[labelIdx]);
            wheelLabels[labelIdx].setRotation(wheelRotations[labelIdx]);
            wheelLabels[labelIdx].setTextColor(Color.parseColor("#FFFFFF"));
            wheelLabels[labelIdx].setTypeface(fontLoader.typeface, Typeface.BOLD);
            wheelLabels[labelIdx].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));
            wheelLabels[labelIdx].setGravity(Gravity.LEFT);
        }

        int stopSize = (118 * settings.screenWidth) / 1280;
        FrameLayout.LayoutParams stopParams = new FrameLayout.LayoutParams(stopSize, stopSize, Gravity.CENTER);
        stopButton.setLayoutParams(stopParams);

        // The share and collect buttons keep a 152:60 ratio, which is 152 × 60 px at 1280 width.
        int fbWidth = (152 * settings.screenWidth) / 1280;
        int fbHeight = (fbWidth * 60) / 152;

        LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(fbWidth, fbHeight);
        fbParams.leftMargin = fbWidth / 18;
        fbCollectFrame.setLayoutParams(fbParams);

        // This runs during onCreate before the first layout pass, so editing the existing params
        // in place without setLayoutParams still takes effect.
        FrameLayout.LayoutParams ribbonParams = (FrameLayout.LayoutParams) shareRibbonText.getLayoutParams();
        ribbonParams.topMargin = (11 * settings.screenWidth) / 1280;
        ribbonParams.leftMargin = (4 * settings.screenWidth) / 1280;

        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(fbWidth, fbHeight);
        shareLayout.setLayoutParams(shareParams);
        shareLayout.setOnClickListener(this);

        int dotSize = (2 * settings.screenWidth) / 1280;
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(dotSize, fbHeight);
        keyParams.leftMargin = keyParams.rightMargin = dotSize * 6;

        int padSize = (35 * settings.screenWidth) / 1280;
        int padHeight = (padSize * 30) / 35;
        LinearLayout.LayoutParams padParams = new LinearLayout.LayoutParams((int) ((padSize * 1.2)), (int) ((padHeight * 1.2)));
        padParams.rightMargin = padSize / 2;

        // One params object is shared by the chip icon and all ten row icons: 22 units wide with a
        // 22:21 ratio, so 22 × 21 px at 1280 width.
        int iconSize = (22 * settings.screenWidth) / 1280;
        int iconHeight = (iconSize * 21) / 22;
        LinearLayout.LayoutParams leftIconParams = new LinearLayout.LayoutParams(iconSize, iconHeight);
        leftIconParams.rightMargin = iconSize / 3;
        chipsIcon.setLayoutParams(leftIconParams);
        for (int rowIdx = 0; rowIdx < rowLayouts.length; rowIdx++) {
            rowIcons[rowIdx].setLayoutParams(leftIconParams);
        }

        LinearLayout.LayoutParams plusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plusParams.leftMargin = (int) (iconSize * 0.8f);
        plusParams.rightMargin = (int) (iconSize * 0.8f);

        plusTexts[0].setLayoutParams(plusParams);
        plusTexts[1].setLayoutParams(plusParams);
        plusTexts[2].setLayoutParams(plusParams);

        // Two 160 × 480 columns sit on either side of the centre. With CENTER_HORIZONTAL gravity,
        // a right margin shifts the left column left and a left margin shifts the right column
        // right, 470 units each way.
        int rectWidth = (160 * settings.screenWidth) / 1280;
        int rectHeight = 480 * rectWidth / 160;
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(rectWidth, rectHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftParams.topMargin = (150 * settings.screenHeight) / 720;
        leftParams.rightMargin = (470 * settings.screenWidth) / 1280;
        leftLinear.setLayoutParams(leftParams);

        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(rectWidth, rectHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rightParams.topMargin = (150 * settings.screenHeight) / 720;
        rightParams.leftMargin = (470 * settings.screenWidth) / 1280;
        rightLinear.setLayoutParams(rightParams);

        FrameLayout.LayoutParams leftStar1Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftStar1Params.topMargin = (150 * settings.screenHeight) / 720;
        leftStar1Params.rightMargin = (570 * settings.screenWidth) / 1280;
        leftStar1Container.setLayoutParams(leftStar1Params);

        FrameLayout.LayoutParams leftStar2Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftStar2Params.topMargin = (150 * settings.screenHeight) / 720;
        leftStar2Params.rightMargin = (370 * settings.screenWidth) / 1280;
        leftStar2Container.setLayoutParams(leftStar2Params);

        FrameLayout.LayoutParams leftStar3Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftStar3Params.topMargin = (150 * settings.screenHeight) / 720;
        leftStar3Params.leftMargin = (370 * settings.screenWidth) / 1280;
        leftStar3Container.setLayoutParams(leftStar3Params);

        FrameLayout.LayoutParams leftStar4Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftStar4Params.topMargin = (150 * settings.screenHeight) / 720;
        leftStar4Params.leftMargin = (570 * settings.screenWidth) / 1280;
        leftStar4Container.setLayoutParams(leftStar4Params);

        // Every row gets the same 160 × 83 size and a 12-unit top margin; the three params objects
        // carry identical values for different groups of rows.
        int rowSize = (160 * settings.screenWidth) / 1280;
        int rowHeight = (rowSize * 83) / 160;
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(rowSize, rowHeight);
        rowParams.topMargin = (12 * settings.screenHeight) / 720;
        rowLayouts[2].setLayoutParams(rowParams);
        rowLayouts[5].setLayoutParams(rowParams);
        rowLayouts[9].setLayoutParams(rowParams);

        LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(rowSize, rowHeight);
        row2Params.topMargin = (12 * settings.screenHeight) / 720;
        rowLayouts[0].setLayoutParams(row2Params);
        rowLayouts[4].setLayoutParams(row2Params);
        rowLayouts[7].setLayoutParams(row2Params);

        LinearLayout.LayoutParams shareLinearParams = (LinearLayout.LayoutParams) shareLinear.getLayoutParams();
        shareLinearParams.topMargin = (25 * settings.screenWidth) / 1280;

        LinearLayout.LayoutParams bottomViewParams = (LinearLayout.LayoutParams) findViewById(R.id.llWiningValueContainer).getLayoutParams();
        bottomViewParams.topMargin = (10 * settings.screenWidth) / 1280;
        LinearLayout.LayoutParams row3Params = new LinearLayout.LayoutParams(rowSize, rowHeight);
        row3Params.topMargin = (12 * settings.screenHeight) / 720;
        rowLayouts[1].setLayoutParams(row3Params);
        rowLayouts[3].setLayoutParams(row3Params);
        rowLayouts[6].setLayoutParams(row3Params);
        rowLayouts[8].setLayoutParams(row3Params);

        int bottomWidth = (686 * settings.screenWidth) / 1280;
        int bottomHeight = (bottomWidth * 160) / 686;
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(bottomWidth, bottomHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottomParams.bottomMargin = (settings.screenHeight * 15) / 720;
        bottomLinear.setLayoutParams(bottomParams);

        int chipsWidth = (307 * settings.screenWidth) / 1280;
        int chipsHeight = (chipsWidth * 83) / 307;
        FrameLayout.LayoutParams chipsParams = new FrameLayout.LayoutParams(chipsWidth, chipsHeight);
        chipsParams.leftMargin = (18 * settings.screenWidth) / 1280;
        chipsParams.topMargin = (14 * settings.screenHeight) / 720;
        chipsFrame.setLayoutParams(chipsParams);

        FrameLayout.LayoutParams chipButtonParams = new FrameLayout.LayoutParams(chipsWidth, chipsHeight, Gravity.CENTER);
        chipButton.setLayoutParams(chipButtonParams);

        int chipsIconSize = (37 * settings.screenWidth) / 1280;
        int chipsIconHeight = (chipsIconSize * 34) / 37;
        FrameLayout.LayoutParams chipsIconParams = new FrameLayout.LayoutParams(chipsIconSize, chipsIconHeight, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        chipsIconParams.leftMargin = (22 * settings.screenWidth) / 1280;
        chipsIconBuy.setLayoutParams(chipsIconParams);

        // These start values only park the hidden coins, because animateCoins overwrites
        // coinStartX and coinStartY before each flight. The end point, (60, 55) on the 1280 × 720
        // design, is where every flight finishes.
        coinStartX = (990 * settings.screenWidth) / 1280;
        coinStartY = (625 * settings.screenHeight) / 720;
        coinEndX = (60 * settings.screenWidth) / 1280;
        coinEndY = (55 * settings.screenHeight) / 720;

        int coinBatchWidth = (48 * settings.screenWidth) / 1280;
        FrameLayout.LayoutParams batchCoinParams = new FrameLayout.LayoutParams(coinBatchWidth, coinBatchWidth);
        batchCoinParams.leftMargin = coinStartX;
        batchCoinParams.topMargin = coinStartY;
        for (ImageView coinView : coinViews) {
            coinView.setLayoutParams(batchCoinParams);
        }

        dailyBonusArrow.bringToFront();
        int arrowWidth2 = (143 * settings.screenWidth) / 1280;
        int arrowHeight2 = (arrowWidth2 * 92) / 156;
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(arrowWidth2, arrowHeight2, Gravity.TOP | Gravity.LEFT);
        buttonParams.topMargin = (209 * settings.screenHeight) / 720;
        buttonParams.leftMargin = (470 * settings.screenWidth) / 1280;
        dailyBonusArrow.setLayoutParams(buttonParams);

        FrameLayout.LayoutParams addedChipsParams = (FrameLayout.LayoutParams) addedChipsText.getLayoutParams();
        addedChipsParams.leftMargin = settings.scaleIntToWidth(160);
        addedChipsText.bringToFront();
    }

    /**
     * Updates the chip counter and schedules the return to the dashboard. If the compact chip text
     * contains a decimal point, it is set now; otherwise it is set 600 ms later. At 800 ms the
     * dashboard receives message 2009 with arg1 1 and obj false, and the screen finishes with a
     * slide. Both delayed steps go through the static handler, so while it is null neither the
     * later label update nor the exit is scheduled.
     */
    @SuppressLint("SetTextI18n")
    private void refreshChipsAndExit(final int deltaChips, final int totalChips) {

        if (PreferenceManager.formatCompact(PreferenceManager.getChips()).contains(".")) {
            chipButton.setText("" + PreferenceManager.formatCompact(PreferenceManager.getChips()));
        } else {
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DebugLogger.log("WWWWWWWWWWWWWW INCREMENT COUNTER");
                        chipButton.setText("" + PreferenceManager.formatCompact(PreferenceManager.getChips()));
                    }
                }, 600);
            }
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {

                    Message message = new Message();
                    message.what = 2009;
                    message.arg1 = 1;
                    message.obj = false;
                    // With no dashboard handler the message is dropped, but the screen still
                    // closes.
                    if (DashBoard.mainHandler != null)
                        DashBoard.mainHandler.sendMessage(message);

                    // finish() here runs inside a handler callback and removes the remaining
                    // posts, including any pending star pulses.
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                }
            }, 800);
        }
    }

    /**
     * Creates the static handler on the calling thread, which is the main thread because onCreate
     * calls this, and routes work by msg.what. Case 1032 carries the collect reply; the other
     * listed codes only hide the loader, and any other code is ignored. Returning false lets
     * Handler.handleMessage run as well.
     */
    private void createHandler() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 1032:
                        loader.hideLoader();
                        // The shown flag and the day of the month are stored before the reply is
                        // parsed, so an error reply still records the bonus for today.
                        PreferenceManager.setDailyBonusShow(true);
                        PreferenceManager.setDailyBonusDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        try {
                            JSONObject buyJson = new JSONObject(msg.obj.toString());
                            if (!buyJson.getBoolean("err")) {

                                // newChips becomes the gain: a server total of 5000 with 1000
                                // stored gives 4000. It has to be taken before setChips overwrites
                                // the stored value.
                                long newChips = buyJson.getJSONObject("data").getLong("chips");
                                try {
                                    newChips = newChips - PreferenceManager.getChips();
                                } catch (Exception e) {
                                }

                                PreferenceManager.setChips(buyJson.getJSONObject("data").getLong("chips"));
                                Bundle params = new Bundle();
                                params.putString("chips", String.valueOf(buyJson.getJSONObject("data").getLong("chips")));
                                analytics.logEvent("dailybonus", params);
                                // DBCS in data selects the fixed coin start, (683, 653) on the
                                // design; without it the coins start at chipsIcon.
                                if (buyJson.getJSONObject("data").has("DBCS")) {
                                    animateCoins(true, newChips);
                                } else {
                                    animateCoins(false, newChips);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Some Problem Occur", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A failure while parsing or looking up, including a missing data or
                            // chips key, shows the same toast and leaves the screen open with the
                            // loader hidden.
                            Toast.makeText(getApplicationContext(), "Some Problem Occur", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1060:
                        loader.hideLoader();
                        break;
                    case 2010:
                        loader.hideLoader();
                        break;
                    case 2005:
                        loader.hideLoader();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Finds the slot of winChips and spins wheelNumber, which carries the labels, to it over 7 s
     * with a decelerating rotation; fillAfter keeps the wheel at its final angle. The loop has no
     * break, so when a prize repeats the last slot wins. With the default prizes, 500 sits at
     * indexes 3, 6 and 17, which gives wheelSlotNumbers[17] = 1 and 720 + 20 = 740 degrees. With
     * no match, winIndex keeps its earlier value.
     */
    private void spinWheel() {
        DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: WinChip:::" + " "  + winChips);
        for ( int slotIndex = 0 ; slotIndex < wheelPrizes.length ; slotIndex++) {
            if (winChips == wheelPrizes[slotIndex])
                winIndex = wheelSlotNumbers[slotIndex];
        }
        DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: 2222222:::" + " "  + winIndex);

        // two full turns, then 20 degrees per slot to land on the winning one
        final float degrees = winIndex * 20 + 720;
        final RotateAnimation anim = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatMode(0);
        anim.setFillAfter(true);
        anim.setDuration(7000);
        wheelNumber.startAnimation(anim);
        // The animation only starts on the next drawn frame, so a listener attached right after
        // startAnimation still receives the start callback.
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                DailySpinSound.playSpinSound(DailyBonus.this);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A new local Handler is used instead of the static one, so finish() does not
                // cancel this 1-second reveal.
                Handler handDelay = new Handler();
                handDelay.postDelayed(new Runnable() {
                    public void run() {
                        stopText.setBackgroundResource(R.drawable.you_won);
                        bottomLinear.setVisibility(View.VISIBLE);

                        wheelPointer.setBackgroundResource(R.drawable.daily_bonus_wheel);
                        // The cast needs daily_bonus_wheel to be an animation-list drawable, and
                        // the animation can only start after setBackgroundResource has attached
                        // it.
                        AnimationDrawable anim1 = (AnimationDrawable) wheelPointer.getBackground();
                        anim1.start();
                    }
                }, 1000);

            }
        });

    }

    /**
     * Fills the wheel, the day and friend rows and the totals from the server JSON, then spins. An
     * "err" reply closes the screen. Any exception also closes the screen, so later steps,
     * including the spin, do not run.
     */
    @SuppressLint("SetTextI18n")
    private void loadBonusData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.getBoolean("err")) {
                JSONObject bonusObject = jsonObject.getJSONObject("data");
                JSONArray bonusArray = bonusObject.getJSONArray("s_a");

                ArrayList<Integer> prizes = new ArrayList<>();
                for ( int pidx = 0; pidx < bonusArray.length(); pidx++) {
                    prizes.add(bonusArray.getInt(pidx));
                }
                // s_a is stored in reverse: with 18 entries, s_a[17] goes to slot 0 and s_a[0]
                // goes to slot 17. More than 18 entries write past wheelPrizes, and the exception
                // closes the screen. Fewer entries fill only the first slots, and the remaining
                // slots keep their earlier prizes.
                Collections.reverse(prizes);
                for (int index = 0; index < prizes.size(); index++) {
                    int prize = prizes.get(index);
                    wheelPrizes[index] = prize;
                }

                for ( int slotIndex = 0 ; slotIndex < wheelPrizes.length ; slotIndex++) {
                    wheelLabels[slotIndex].setText("" + PreferenceManager.formatStringNumber(wheelPrizes[slotIndex] + ""));
                }

                // winChips must be set before spinWheel, which looks it up among the new prizes.
                winChips = bonusObject.getInt("s_b");

                // d_a needs at least five entries and is written bottom-up, from d_a[0] in row 4
                // to d_a[4] in row 0.
                JSONArray dayArray = bonusObject.getJSONArray("d_a");
                rowValueTexts[4].setText("" + dayArray.getInt(0));
                rowValueTexts[3].setText("" + dayArray.getInt(1));
                rowValueTexts[2].setText("" + dayArray.getInt(2));
                rowValueTexts[1].setText("" + dayArray.getInt(3));
                rowValueTexts[0].setText("" + dayArray.getInt(4));

                // f_a needs five objects that each have value and cnt; f_a[k] fills row 5 + k.
                JSONArray friendsArray = bonusObject.getJSONArray("f_a");
                rowValueTexts[9].setText("" + friendsArray.getJSONObject(4).getInt("value"));
                rowValueTexts[8].setText("" + friendsArray.getJSONObject(3).getInt("value"));
                rowValueTexts[7].setText("" + friendsArray.getJSONObject(2).getInt("value"));
                rowValueTexts[6].setText("" + friendsArray.getJSONObject(1).getInt("value"));
                rowValueTexts[5].setText("" + friendsArray.getJSONObject(0).getInt("value"));

                rowDetailTexts[9].setText(friendsArray.getJSONObject(4).getInt("cnt") + " Friends");
                rowDetailTexts[8].setText(friendsArray.getJSONObject(3).getInt("cnt") + " Friends");
                rowDetailTexts[7].setText(friendsArray.getJSONObject(2).getInt("cnt") + " Friends");
                rowDetailTexts[6].setText(friendsArray.getJSONObject(1).getInt("cnt") + " Friends");
                rowDetailTexts[5].setText(friendsArray.getJSONObject(0).getInt("cnt") + " Friends");

                dayBonusValue.setText("" + PreferenceManager.formatStringNumber(bonusObject.getInt("d_b") + ""));
                friendBonusValue.setText("" + PreferenceManager.formatStringNumber(bonusObject.getInt("f_b") + ""));

                wheelBonusValue.setText("" + PreferenceManager.formatStringNumber(winChips + ""));
                totalBonusValue.setText("" + PreferenceManager.formatStringNumber(bonusObject.getString("total") + ""));

                shareAmountText.setText(PreferenceManager.formatStringNumber(bonusObject.getString("total")));
                shareAmountText.setCompoundDrawables(coinIcon, null, null, null);
                // The total plus 10%, computed in float: a total of 1000 shows 1100. A float keeps
                // about seven significant digits, so very large totals come out rounded.
                Long bonuxMult = (long) (Long.parseLong(bonusObject.getString("total")) * 1.1f);

                collectText.setText(PreferenceManager.formatStringNumber("" + (bonuxMult)));
                collectText.setCompoundDrawables(coinIcon, null, null, null);

                // lastTotal feeds the chip delta in animateCoins. A total outside int range throws
                // here and closes the screen before the spin.
                lastTotal = Integer.valueOf(bonusObject.getString("total"));

                // The pointers are set after the rows are filled, because updateFriendsPointer
                // compares against the rows' text.
                updateDayPointer(bonusObject.getInt("d_c"));
                updateFriendsPointer(bonusObject.getString("f_b"));

                spinWheel();
            } else {
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }
        } catch (Exception e) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }
    }

    /**
     * Sets pixel text sizes from settings.scaleFloatToWidth and applies fontLoader's typeface to
     * the screen's labels. It needs the lookups in bindViews to be done and fontLoader to be
     * created.
     */
    private void applyTextStyles() {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
        stopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(29));
        wheelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));

        dayBonusValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(24));
        wheelBonusValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(24));
        friendBonusValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(24));

        dayBonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(20));
        wheelBonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(20));
        friendBonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(20));

        totalBonusValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
        collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        collectText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        plusTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        plusTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        plusTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        shareAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        shareRibbonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(15));
        chipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

        for (int rowIdx = 0; rowIdx < rowLayouts.length; rowIdx++) {
            rowDetailTexts[rowIdx].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
            rowValueTexts[rowIdx].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
        }

        title.setTypeface(fontLoader.typeface);
        shareRibbonText.setTypeface(fontLoader.typeface);
        stopText.setTypeface(fontLoader.typeface);
        wheelText.setTypeface(fontLoader.typeface);
        dayBonusValue.setTypeface(fontLoader.typeface);
        wheelBonusValue.setTypeface(fontLoader.typeface);
        friendBonusValue.setTypeface(fontLoader.typeface);
        dayBonusText.setTypeface(fontLoader.typeface);
        wheelBonusText.setTypeface(fontLoader.typeface);
        friendBonusText.setTypeface(fontLoader.typeface);
        totalBonusValue.setTypeface(fontLoader.typeface);
        collectText.setTypeface(fontLoader.typeface);
        collectText1.setTypeface(fontLoader.typeface);
        plusTexts[0].setTypeface(fontLoader.typeface);
        plusTexts[1].setTypeface(fontLoader.typeface);
        plusTexts[2].setTypeface(fontLoader.typeface);
        shareText.setTypeface(fontLoader.typeface);
        shareAmountText.setTypeface(fontLoader.typeface);
        chipButton.setTypeface(fontLoader.typeface);

        for (int rowIdx = 0; rowIdx < rowLayouts.length; rowIdx++) {
            rowDetailTexts[rowIdx].setTypeface(fontLoader.typeface);
            rowValueTexts[rowIdx].setTypeface(fontLoader.typeface);
        }
    }

    /**
     * Adds getLeft up the parent chain until the parent is the root view, giving the left edge
     * relative to the root: a view at 10 inside a parent at 18 gives 28. The values come from the
     * last layout pass, so before any layout they are 0.
     */
    private int getAbsoluteLeft(View view) {
        if (view.getParent() == view.getRootView())
            return view.getLeft();
        else
            return view.getLeft() + getAbsoluteLeft((View) view.getParent());
    }

    /**
     * Same walk as getAbsoluteLeft, using getTop.
     */
    private int getAbsoluteTop(View view) {

        if (view.getParent() == view.getRootView())
            return view.getTop();
        else
            return view.getTop() + getAbsoluteTop((View) view.getParent());
    }

    /**
     * Pulses the 20 stars in four groups of five that all start together: 0 to 4 upward through
     * StarPulse, 9 down to 5, 10 to 14, and 19 down to 15, with each group lighting one star every
     * 2000 ms. Each pulse scales from 0 to 2 and back over 200 + 500 + 500 = 1200 ms, showing
     * star_2 while it runs and star_1 afterwards. When star 4 ends, at 8000 + 1200 = 9200 ms,
     * StarPulseListener calls this method again, so the cycle repeats until finish() nulls the
     * handler.
     */
    final void animateStars() {
        if (handler != null) {

            int k = 0;
            for ( int i = 0; i < 5; i++) {
                DailyBonus.handler.postDelayed(new StarPulse(this, i), i* 2000);
            }

            k = 0;
            for ( int i = 9; i >= 5; i--) {
                final int b = i;
                DailyBonus.handler.postDelayed(new Runnable() {
                    public void run() {
                        Animation animation = new ScaleAnimation(
                                0f, 2f, 0f, 2f,
                                Animation.RELATIVE_TO_SELF, .5f,
                                Animation.RELATIVE_TO_SELF, .5f);

                        animation.setRepeatCount(1);
                        animation.setStartOffset(200);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setDuration(500);
                        starViews[b].startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                starViews[b].setBackgroundResource(R.drawable.star_2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                starViews[b].setBackgroundResource(R.drawable.star_1);
                            }
                        });
                    }
                }, k * 2000);
                k++;
            }

            k = 0;
            for ( int i = 10; i < 15; i++) {
                final int b = i;
                DailyBonus.handler.postDelayed(new Runnable() {
                    public void run() {
                        Animation animation = new ScaleAnimation(
                                0f, 2f, 0f, 2f,
                                Animation.RELATIVE_TO_SELF, .5f,
                                Animation.RELATIVE_TO_SELF, .5f);

                        animation.setRepeatCount(1);
                        animation.setStartOffset(200);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setDuration(500);
                        starViews[b].startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                starViews[b].setBackgroundResource(R.drawable.star_2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                starViews[b].setBackgroundResource(R.drawable.star_1);
                            }
                        });
                    }
                }, k * 2000);
                k++;
            }

            k = 0;
            for ( int i = 19; i >= 15; i--) {
                final int b = i;
                DailyBonus.handler.postDelayed(new Runnable() {
                    public void run() {
                        Animation animation = new ScaleAnimation(
                                0f, 2f, 0f, 2f,
                                Animation.RELATIVE_TO_SELF, .5f,
                                Animation.RELATIVE_TO_SELF, .5f);
                        animation.setRepeatCount(1);
                        animation.setStartOffset(200);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setDuration(500);
                        starViews[b].startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                starViews[b].setBackgroundResource(R.drawable.star_2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                starViews[b].setBackgroundResource(R.drawable.star_1);
                            }
                        });
                    }
                }, k * 2000);
                k++;
            }
        }
    }

    /**
     * Removes every pending callback and message from the static handler and nulls it before
     * finishing. This stops the star pulses, the delayed chip label and a pending exit, and later
     * null checks then skip their work. The spin reveal uses its own handler and is not affected.
     */
    @Override
    public void finish() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.finish();
    }

    /**
     * Forwards results to the Facebook CallbackManager so that the ShareDialog callback registered
     * in shareToCollect fires. Results with null data are only logged, and any exception is caught
     * and logged.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        try {
            DebugLogger.log("WWW DB RESULT :: ");
            if (arg2 != null && facebookHelper != null) {
                super.onActivityResult(arg0, arg1, arg2);
                facebookHelper.onActivityResult(arg0, arg1, arg2);
                DebugLogger.log("WWW DB RESULT :: 11");
            } else {
                DebugLogger.log("WWW DB RESULT :: 2 ");
            }
        } catch (Exception e) {
            DebugLogger.log("WWW DB RESULT :: 3");
        }
    }

    /**
     * Back is ignored entirely: super is not called, so the key never closes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, shared by all buttons.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Any click within 2000 ms of the last accepted one, on any button, is dropped.
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect this check.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (v == closeButton) {
            try {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                closeButton.startAnimation(buttonClickAnimation);
            } catch (Exception e) {
            }

            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (v == shareLayout) {
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            // A disabled fbCollectFrame no longer fires its click listener, so the share path
            // cannot start once a plain collect is under way.
            fbCollectFrame.setEnabled(false);

            // An interstitial is shown first only when adShowCount is 1 and the dashboard's ad is
            // loaded. In that case the collect is sent from onAdClosed, so no request goes out if
            // the ad never closes. In every other case the collect is sent at once.
            if (settings.adShowCount == 1) {
                if (DashBoard.interstitialAd != null && DashBoard.interstitialAd.isLoaded()) {
                    settings.maybeShowAdWithCallback(DailyBonus.this, new AdCallback() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad(int error) {
                        }

                        @Override
                        public void onAdShown() {
                        }

                        @Override
                        public void onAdClosed() {
                            loader.showLoader();
                            ServerEvents.sendDashboardCash(false);
                        }

                        @Override
                        public void onAdOpened() {
                        }
                    });
                } else {
                    loader.showLoader();
                    ServerEvents.sendDashboardCash(false);
                }
            } else {
                loader.showLoader();
                ServerEvents.sendDashboardCash(false);
            }
        } else if (v == fbCollectFrame) {
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            shareToCollect();
        }
    }

    // "Share to collect" posts the referral link on Facebook; a post collects the total plus 10%
    // (DBCS). A cancelled or failed share collects nothing.
    private void shareToCollect() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(facebookHelper, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Disabled to stop a second collect while the request is pending.
                shareLayout.setEnabled(false);
                loader.showLoader();
                // true marks the share path, as opposed to the false sent by the plain collect
                // button.
                ServerEvents.sendDashboardCash(true);
            }

            @Override
            public void onCancel() {
                DebugLogger.log("DAILY BONUS : facebook share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                DebugLogger.log("DAILY BONUS : facebook share failed " + error.getMessage());
            }
        });
        // The content URL is the stored referral link, and the dialog's result comes back through
        // onActivityResult.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(PreferenceManager.getReferenceLink())).build());
    }

    /**
     * Order matters here. fontLoader must exist before bindViews, and bindViews must run before
     * loadBonusData because that method writes to the labels and rows. coinIcon needs its bounds
     * before loadBonusData uses it as a compound drawable, and createHandler must run before the
     * star timer is posted. If the layout cannot be inflated, the screen finishes and nothing else
     * runs.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Created first so it already exists when a share dialog result arrives through
        // onActivityResult.
        facebookHelper = CallbackManager.Factory.create();
        try {
            setContentView(R.layout.daily_bonus);
        } catch (Exception e) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loader = new LoaderView(this);
        fontLoader = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(this.getApplicationContext());
        bindViews();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        int iconSizeBonus = (25 * settings.screenWidth) / 1280;
        coinIcon = getResources().getDrawable(R.drawable.coin_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here: 25
        // units, which is 25 px on a 1280-wide screen.
        coinIcon.setBounds(0, 0, iconSizeBonus, iconSizeBonus);
        try {
            // A missing DATA extra throws here and is ignored, which leaves the default prizes and
            // no spin. loadBonusData handles its own JSON errors by closing the screen.
            loadBonusData(getIntent().getExtras().getString("DATA"));
        } catch (Exception e) {
        }
        createHandler();
        // The collect panel stays hidden until 1 s after the 7-second spin ends.
        bottomLinear.setVisibility(View.GONE);


        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    animateStars();
                }
            }, 500);
        }
        // The handler runs on this same thread, so no 1032 message can reach it before onCreate
        // returns and analytics is set.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the background and image drawables from the main views before destruction.
        // Everything sits in one try because the fields are null when onCreate stopped early, and
        // the first NullPointerException ends the clearing.
        try {
            mainBgFrame.setBackgroundResource(0);
            closeButton.setImageResource(0);
            chipButton.setBackgroundResource(0);
            chipsIconBuy.setBackgroundResource(0);
            wheelFrame.setBackgroundResource(0);
            wheelNumber.setBackgroundResource(0);
            wheelWin.setBackgroundResource(0);
            wheelPointer.setBackgroundResource(0);
            stopButton.setBackgroundResource(0);
            chipsIcon.setBackgroundResource(0);
            fbCollectFrame.setBackgroundResource(0);
            for (int rowIdx = 0; rowIdx < rowLayouts.length; rowIdx++) {
                rowLayouts[rowIdx].setBackgroundResource(0);
                rowIcons[rowIdx].setBackgroundResource(0);
            }
            dailyBonusArrow.setBackgroundResource(0);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes whatever the static handler currently is to settings.uiHandler each time the
        // screen resumes.
        settings.uiHandler = DailyBonus.handler;
        ConnectionManager.onActivityResume(this);

    }



}
