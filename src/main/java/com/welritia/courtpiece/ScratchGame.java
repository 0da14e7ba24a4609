/*
 * Runs a five-card scratch round in one activity and reports the player's pick to the server.
 * onCreate binds and sizes the views, builds the static messageHandler and the reveal listeners,
 * then either starts a round from the START_CARD extra or shows the pre-round buttons. onResume
 * hands messageHandler to settings.uiHandler, so server replies arrive as Messages keyed by
 * msg.what. Scratching a card sends its index with cardKey and entryMode once, and the touch gate
 * in onTouch then locks play to that card. The result appears only after both a reveal and the
 * reply that sets hasCardData, in either order; openResultScreen then relaunches the activity and
 * shows the win or loss.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.bonus.core.AnalyticsTracker;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.cooltechworks.views.ScratchTextView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchGame extends BaseActivity implements View.OnClickListener,
        Animation.AnimationListener, View.OnTouchListener {

    FrameLayout layoutImage1, layoutImage2, layoutImage3, layoutImage4, layoutImage5;
    LinearLayout startButtonLayout, playAgainLayout, sourceLayout;
    LoaderView loader;
    ImageView closeButton, homeButton, resultChipIcon, cardImage1, cardImage2, cardImage3, cardImage4, cardImage5, coinIcon, playAgainChipIcon, backIcon, adImage;
    TextView resultText, chipText1, chipText2, chipText3, chipText4, chipText5;
    private TextView orText, playAgainText;
    TextView scratchButtonText, titleText, resultChipsText;
    FrameLayout videoLayout;
    TextView playAgainChipText;
    JSONArray cardValues;
    GameSettings settings = GameSettings.getInstance();
    FontProvider fontLoader;
    private ScratchTextView scratchView1, scratchView2, scratchView3, scratchView4, scratchView5;
    Button userChipsButton;
    SoundManager soundManager;
    /**
     * How the round was entered, sent with every scratch report: onClick sets 0 for the start
     * button and 1 for the video option.
     */
    public int entryMode = 0;
    /**
     * selectedIndex and lastRevealRow are written by revealCard; selectedIndex then picks
     * selectedValue out of cardAmounts when the card faces are filled.
     */
    int selectedValue, selectedIndex, lastRevealRow;
    /**
     * Round key taken from the "key" field of a 2063 or 2092 reply and passed to
     * ServerEvents.sendScratchResult; it stays an empty string until such a reply arrives.
     */
    public String cardKey = "";
    /**
     * Per-card touch gates read by onTouch. A false flag lets touches reach that scratch view, and
     * a true flag makes onTouch consume them, so true blocks scratching. setCardsEnabled sets all
     * five together.
     */
    boolean touchable1 = true;
    boolean touchable2 = true;
    boolean touchable3 = true;
    boolean touchable4 = true;
    boolean touchable5 = true;
    Boolean revealPending = false;
    Boolean firstLaunch = true;
    ArrayList<String> keyList = new ArrayList<String>();
    /**
     * One entry per card, true where the card's amount is nonzero; rebuilt each time the card
     * faces are filled.
     */
    boolean[] revealedFlags;
    /**
     * Integer copy of cardValues. The handler branches and onCreate allocate it at the JSON
     * array's length, and showRevealedCards or startGame fill it by index.
     */
    int[] cardAmounts;
    Boolean anyRevealed = false;
    int screenHeight;
    int screenWidth;
    Boolean cardStarted = false;
    Boolean resultShown = false;
    boolean ready = true;
    boolean hideOnStart = true;
    /**
     * Static so other classes can reach the current instance's handler; createHandler assigns it,
     * onResume copies it to settings.uiHandler, and finish clears and nulls it.
     */
    public static Handler messageHandler = null;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, used by onClick to drop
     * taps less than 1000 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Index of the first card the player scratched; openResultScreen reads the won amount from
     * cardValues at this index.
     */
    private int selectedCardIndex = 0;
    /**
     * Shared by all five percent-changed callbacks so the server hears about exactly one card per
     * activity instance, whichever is scratched first.
     */
    private boolean resultReported = false;
    /**
     * Set only by the 2065 reply that carries the "slots" array; openResultScreen and
     * showRevealedCards return early while it is false.
     */
    private boolean hasCardData = false;
    /**
     * Set by every onRevealed callback as soon as any single card counts as revealed, not after
     * all five; openResultScreen also returns early while it is false.
     */
    private boolean allRevealed = false;

    /**
     * Binds the views of the scratch_game layout and sets their listeners,
     * fonts, colors and text sizes.
     */
    private void bindViews() {
        orText = (TextView) findViewById(R.id.tv_or);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        videoLayout = (FrameLayout) findViewById(R.id.fl_video);
        layoutImage1 = (FrameLayout) findViewById(R.id.layout_image1);
        layoutImage2 = (FrameLayout) findViewById(R.id.layout_image2);
        layoutImage3 = (FrameLayout) findViewById(R.id.layout_image3);
        layoutImage4 = (FrameLayout) findViewById(R.id.layout_image4);
        layoutImage5 = (FrameLayout) findViewById(R.id.layout_image5);
        playAgainLayout = (LinearLayout) findViewById(R.id.play_again_linear);
        resultChipsText = (TextView) findViewById(R.id.resultchips);
        playAgainChipIcon = (ImageView) findViewById(R.id.playagain_chip_icon);
        resultChipIcon = (ImageView) findViewById(R.id.result_chip_icon);
        playAgainChipText = (TextView) findViewById(R.id.playagain_chip_text);
        sourceLayout = (LinearLayout) findViewById(R.id.layout_src);
        userChipsButton = (Button) findViewById(R.id.userchips_button);
        userChipsButton.setOnClickListener(this);
        videoLayout.setOnClickListener(this);

        homeButton = (ImageView) findViewById(R.id.scratch_home);
        homeButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(fontLoader.typeface);

        resultText = (TextView) findViewById(R.id.resultwin_lose);
        scratchButtonText = (TextView) findViewById(R.id.scr_txtonbtn);
        scratchButtonText.setTypeface(fontLoader.typeface, Typeface.BOLD);
        coinIcon = (ImageView) findViewById(R.id.scr_coinicon);
        startButtonLayout = (LinearLayout) findViewById(R.id.scr_startBtn);
        startButtonLayout.setOnClickListener(this);
        chipText1 = (TextView) findViewById(R.id.scratch_chiptxt1);
        chipText2 = (TextView) findViewById(R.id.scratch_chiptxt2);
        chipText3 = (TextView) findViewById(R.id.scratch_chiptxt3);
        chipText4 = (TextView) findViewById(R.id.scratch_chiptxt4);
        chipText5 = (TextView) findViewById(R.id.scratch_chiptxt5);
        closeButton = (ImageView) findViewById(R.id.close_btn_scratch);
        closeButton.setOnClickListener(this);
        cardImage1 = (ImageView) findViewById(R.id.image1);
        cardImage2 = (ImageView) findViewById(R.id.image2);
        cardImage3 = (ImageView) findViewById(R.id.image3);
        cardImage4 = (ImageView) findViewById(R.id.image4);
        cardImage5 = (ImageView) findViewById(R.id.image5);

        // The scratch views are held as the library's ScratchTextView type so setRevealListeners
        // can attach reveal listeners to them.
        scratchView1 = (ScratchTextView) findViewById(R.id.scratch_view1);
        scratchView2 = (ScratchTextView) findViewById(R.id.scratch_view2);
        scratchView3 = (ScratchTextView) findViewById(R.id.scratch_view3);
        scratchView4 = (ScratchTextView) findViewById(R.id.scratch_view4);
        scratchView5 = (ScratchTextView) findViewById(R.id.scratch_view5);

        scratchView1.setVisibility(View.VISIBLE);
        scratchView2.setVisibility(View.VISIBLE);
        scratchView3.setVisibility(View.VISIBLE);
        scratchView4.setVisibility(View.VISIBLE);
        scratchView5.setVisibility(View.VISIBLE);
        scratchView1.setTextColor(getResources().getColor(R.color.red_text));
        scratchView2.setTextColor(getResources().getColor(R.color.red_text));
        scratchView3.setTextColor(getResources().getColor(R.color.red_text));
        scratchView4.setTextColor(getResources().getColor(R.color.red_text));
        scratchView5.setTextColor(getResources().getColor(R.color.red_text));
        // Text size is screenWidth/1280 px with integer division: a 1280 px wide screen gives 1 px
        // and a 720 px wide one gives 0, so the scratch-view text stays effectively invisible over
        // the card.
        scratchView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(1, screenWidth));
        scratchView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(1, screenWidth));
        scratchView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(1, screenWidth));
        scratchView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(1, screenWidth));
        scratchView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(1, screenWidth));
        // Touches go through onTouch first, which decides by the touchable flags whether the
        // scratch view gets to handle them.
        scratchView1.setOnTouchListener(this);
        scratchView2.setOnTouchListener(this);
        scratchView3.setOnTouchListener(this);
        scratchView4.setOnTouchListener(this);
        scratchView5.setOnTouchListener(this);

    }

    /**
     * Scales a 1280-wide design value by settings.screenWidth rather than the screenWidth field.
     * For example, width 1920 and value 7 give 13440 / 1280, which integer division truncates to
     * 10.
     */
    private int scaleToDesign(int value) {
        return (settings.screenWidth * value) / 1280;
    }

    /**
     * The params objects are changed in place and setLayoutParams is never called; this relies on
     * running from onCreate before the first layout pass reads them.
     */
    private void applyLayoutSizes() {

        // These paddings use the screenHeight that onCreate copied from settings, because the
        // field is only re-read from the display metrics in the next step.
        scratchView1.setPadding(0, 0, 0, scaleByHeight(30, screenHeight));
        scratchView2.setPadding(0, 0, 0, scaleByHeight(30, screenHeight));
        scratchView3.setPadding(0, 0, 0, scaleByHeight(30, screenHeight));
        scratchView4.setPadding(0, 0, 0, scaleByHeight(30, screenHeight));
        scratchView5.setPadding(0, 0, 0, scaleByHeight(30, screenHeight));

        // From here on, the screenWidth and screenHeight fields hold the raw display metrics,
        // which may differ from the settings values that scaleToDesign and the chip button use.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams chipButtonParams = (FrameLayout.LayoutParams) userChipsButton
                .getLayoutParams();
        // The button takes 240/1280 of the width, and its height keeps a 240:78 ratio. On a 1920
        // px screen that is 360 px wide and 360 × 78 / 240 = 117 px tall.
        chipButtonParams.width = (settings.screenWidth * 240) / 1280;
        chipButtonParams.height = (chipButtonParams.width * 78) / 240;
        chipButtonParams.topMargin = scaleToDesign(7);
        chipButtonParams.leftMargin = scaleToDesign(88);
        userChipsButton.setTypeface(fontLoader.typeface);
        userChipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(24.0F));

        FrameLayout.LayoutParams homeParams = (FrameLayout.LayoutParams) homeButton
                .getLayoutParams();
        // Square home button of 78/1280 of the width, for example 117 × 117 px on a 1920 px
        // screen.
        homeParams.width = (settings.screenWidth * 78) / 1280;
        homeParams.height = homeParams.width;
        homeParams.topMargin = scaleToDesign(7);
        homeParams.leftMargin = scaleToDesign(7);

        // Each cast must match the parent layout type declared in scratch_game, because
        // LayoutParams are typed by the parent; a mismatch throws ClassCastException here.
        FrameLayout.LayoutParams card1Params = (FrameLayout.LayoutParams) findViewById(
                R.id.layout_frame1).getLayoutParams();
        // Pushes the card row down by 200/720 of the height, 300 px on a 1080 px tall screen.
        card1Params.topMargin = scaleByHeight(200, screenHeight);

        FrameLayout.LayoutParams card2Params = (FrameLayout.LayoutParams) findViewById(
                R.id.frmae_child).getLayoutParams();
        card2Params.leftMargin = scaleByHeight(30, screenHeight);
        card2Params.rightMargin = scaleByHeight(30, screenHeight);

        // Card 1 of five identical blocks. Each container is 240/720 of the height tall, and its
        // image and scratch view both get 180/1280 of the width by 220/720 of the height, so the
        // scratch surface exactly covers the image. On 1920×1080 this gives a 360 px container
        // with a 270×330 image.
        LinearLayout.LayoutParams imageContainerParams = (LinearLayout.LayoutParams) findViewById(
                R.id.layout_image1).getLayoutParams();
        int containerHeight = scaleByHeight(240, screenHeight);
        imageContainerParams.leftMargin = scaleByHeight(10, screenHeight);
        imageContainerParams.rightMargin = scaleByHeight(10, screenHeight);
        imageContainerParams.height = containerHeight;

        FrameLayout.LayoutParams outputImageParams = (FrameLayout.LayoutParams) findViewById(
                R.id.image1).getLayoutParams();
        int imageWidth = scaleByWidth(180, screenWidth);
        int imageHeight = scaleByHeight(220, screenHeight);
        outputImageParams.width = imageWidth;
        outputImageParams.height = imageHeight;

        FrameLayout.LayoutParams chipTextParams = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_chiptxt1).getLayoutParams();
        chipTextParams.bottomMargin = scaleByHeight(30, screenHeight);
        TextView chipTextView = (TextView) findViewById(R.id.scratch_chiptxt1);
        // Chip amount text is 30/1280 of the width, 45 px on a 1920 px screen; the view is looked
        // up again by id rather than through chipText1.
        chipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        // Uses the same 180×220 design size as image1 so the cover and the revealed image line up.
        FrameLayout.LayoutParams scratchContainerParams = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_view1).getLayoutParams();
        int layoutWidth = scaleByWidth(180, screenWidth);
        int layoutHeight = scaleByHeight(220, screenHeight);
        scratchContainerParams.width = layoutWidth;
        scratchContainerParams.height = layoutHeight;

        // Card 2 repeats card 1's sizing so all five slots match.
        LinearLayout.LayoutParams imageContainerParams2 = (LinearLayout.LayoutParams) findViewById(
                R.id.layout_image2).getLayoutParams();
        int containerHeight2 = scaleByHeight(240, screenHeight);
        imageContainerParams2.leftMargin = scaleByHeight(10, screenHeight);
        imageContainerParams2.rightMargin = scaleByHeight(10, screenHeight);
        imageContainerParams2.height = containerHeight2;

        FrameLayout.LayoutParams outputImageParams2 = (FrameLayout.LayoutParams) findViewById(
                R.id.image2).getLayoutParams();
        int imageWidth2 = scaleByWidth(180, screenWidth);
        int imageHeight2 = scaleByHeight(220, screenHeight);
        outputImageParams2.width = imageWidth2;
        outputImageParams2.height = imageHeight2;

        FrameLayout.LayoutParams chipTextParams2 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_chiptxt2).getLayoutParams();
        chipTextParams2.bottomMargin = scaleByHeight(30, screenHeight);
        TextView chipTextView2 = (TextView) findViewById(R.id.scratch_chiptxt2);
        chipTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        FrameLayout.LayoutParams scratchContainerParams2 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_view2).getLayoutParams();
        int layoutWidth2 = scaleByWidth(180, screenWidth);
        int layoutHeight2 = scaleByHeight(220, screenHeight);
        scratchContainerParams2.width = layoutWidth2;
        scratchContainerParams2.height = layoutHeight2;

        // Card 3 repeats card 1's sizing.
        LinearLayout.LayoutParams imageContainerParams3 = (LinearLayout.LayoutParams) findViewById(
                R.id.layout_image3).getLayoutParams();
        int containerHeight3 = scaleByHeight(240, screenHeight);
        imageContainerParams3.leftMargin = scaleByHeight(10, screenHeight);
        imageContainerParams3.rightMargin = scaleByHeight(10, screenHeight);
        imageContainerParams3.height = containerHeight3;

        FrameLayout.LayoutParams outputImageParams3 = (FrameLayout.LayoutParams) findViewById(
                R.id.image3).getLayoutParams();
        int imageWidth3 = scaleByWidth(180, screenWidth);
        int imageHeight3 = scaleByHeight(220, screenHeight);
        outputImageParams3.width = imageWidth3;
        outputImageParams3.height = imageHeight3;

        FrameLayout.LayoutParams chipTextParams3 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_chiptxt3).getLayoutParams();
        chipTextParams3.bottomMargin = scaleByHeight(30, screenHeight);
        TextView chipTextView3 = (TextView) findViewById(R.id.scratch_chiptxt3);
        chipTextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        FrameLayout.LayoutParams scratchContainerParams3 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_view3).getLayoutParams();
        int layoutWidth3 = scaleByWidth(180, screenWidth);
        int layoutHeight3 = scaleByHeight(220, screenHeight);
        scratchContainerParams3.width = layoutWidth3;
        scratchContainerParams3.height = layoutHeight3;

        // Card 4 repeats card 1's sizing.
        LinearLayout.LayoutParams imageContainerParams4 = (LinearLayout.LayoutParams) findViewById(
                R.id.layout_image4).getLayoutParams();
        int containerHeight4 = scaleByHeight(240, screenHeight);
        imageContainerParams4.leftMargin = scaleByHeight(10, screenHeight);
        imageContainerParams4.rightMargin = scaleByHeight(10, screenHeight);
        imageContainerParams4.height = containerHeight4;

        FrameLayout.LayoutParams outputImageParams4 = (FrameLayout.LayoutParams) findViewById(
                R.id.image4).getLayoutParams();
        int imageWidth4 = scaleByWidth(180, screenWidth);
        int imageHeight4 = scaleByHeight(220, screenHeight);
        outputImageParams4.width = imageWidth4;
        outputImageParams4.height = imageHeight4;

        FrameLayout.LayoutParams chipTextParams4 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_chiptxt4).getLayoutParams();
        chipTextParams4.bottomMargin = scaleByHeight(30, screenHeight);
        TextView chipTextView4 = (TextView) findViewById(R.id.scratch_chiptxt4);
        chipTextView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        FrameLayout.LayoutParams scratchContainerParams4 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_view4).getLayoutParams();
        int layoutWidth4 = scaleByWidth(180, screenWidth);
        int layoutHeight4 = scaleByHeight(220, screenHeight);
        scratchContainerParams4.width = layoutWidth4;
        scratchContainerParams4.height = layoutHeight4;

        // Card 5 repeats card 1's sizing; its left margin is overwritten further down.
        LinearLayout.LayoutParams imageContainerParams5 = (LinearLayout.LayoutParams) findViewById(
                R.id.layout_image5).getLayoutParams();
        int containerHeight5 = scaleByHeight(240, screenHeight);
        imageContainerParams5.leftMargin = scaleByHeight(10, screenHeight);
        imageContainerParams5.rightMargin = scaleByHeight(10, screenHeight);
        imageContainerParams5.height = containerHeight5;

        FrameLayout.LayoutParams outputImageParams5 = (FrameLayout.LayoutParams) findViewById(
                R.id.image5).getLayoutParams();
        int imageWidth5 = scaleByWidth(180, screenWidth);
        int imageHeight5 = scaleByHeight(220, screenHeight);
        outputImageParams5.width = imageWidth5;
        outputImageParams5.height = imageHeight5;

        FrameLayout.LayoutParams chipTextParams5 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_chiptxt5).getLayoutParams();
        chipTextParams5.bottomMargin = scaleByHeight(30, screenHeight);
        TextView chipTextView5 = (TextView) findViewById(R.id.scratch_chiptxt5);
        chipTextView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        FrameLayout.LayoutParams scratchContainerParams5 = (FrameLayout.LayoutParams) findViewById(
                R.id.scratch_view5).getLayoutParams();
        int layoutWidth5 = scaleByWidth(180, screenWidth);
        int layoutHeight5 = scaleByHeight(220, screenHeight);
        scratchContainerParams5.width = layoutWidth5;
        scratchContainerParams5.height = layoutHeight5;

        FrameLayout.LayoutParams sourceLayoutParams = (FrameLayout.LayoutParams) findViewById(
                R.id.layout_src).getLayoutParams();
        // Lifts the source layout 210/720 of the height above the bottom edge.
        sourceLayoutParams.bottomMargin = scaleByHeight(210, screenHeight);

        playAgainText = (TextView) findViewById(R.id.play_again_text);
        playAgainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        playAgainChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(30, screenWidth));

        FrameLayout.LayoutParams playAgainParams = (FrameLayout.LayoutParams) playAgainLayout
                .getLayoutParams();
        // The play-again row sits 160/720 of the height above the bottom, below the source
        // layout's 210.
        playAgainParams.bottomMargin = scaleByHeight(160, screenHeight);

        // Replaces card 5's height-based left margin with a width-based one: 10/1280 of the width
        // instead of 10/720 of the height. Both give 15 px on 1920×1080, but they differ on other
        // aspect ratios.
        imageContainerParams5.leftMargin = scaleByWidth(10, screenWidth);

        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));
        resultChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(28, screenWidth));
        resultText.setTypeface(fontLoader.typeface);
        resultChipsText.setTypeface(fontLoader.typeface);
        playAgainText.setTypeface(fontLoader.typeface);
        playAgainChipText.setTypeface(fontLoader.typeface);
        AppCompatTextView scrButtonText = (AppCompatTextView) findViewById(R.id.scr_txtonbtn);

        LinearLayout.LayoutParams coinIconParams = (LinearLayout.LayoutParams) findViewById(
                R.id.scr_coinicon).getLayoutParams();
        // Square coin icon of 36/1280 of the width, 54 px on a 1920 px screen.
        coinIconParams.width = scaleByWidth(36, screenWidth);
        coinIconParams.height = coinIconParams.width;

        LinearLayout.LayoutParams playAgainIconParams = (LinearLayout.LayoutParams) playAgainChipIcon
                .getLayoutParams();
        // Both chip icons use scaleToDesign(25), so they follow settings.screenWidth rather than
        // the screenWidth field.
        playAgainIconParams.width = scaleToDesign(25);
        playAgainIconParams.height = playAgainIconParams.width;

        LinearLayout.LayoutParams resultIconParams = (LinearLayout.LayoutParams) resultChipIcon
                .getLayoutParams();
        resultIconParams.width = scaleToDesign(25);
        resultIconParams.height = resultIconParams.width;

    }

    /**
     * Removes all five scratch covers so the card images and chip amounts beneath show. Any
     * exception, for example from a view not yet bound, is swallowed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void hideScratchViews() {
        try {
            scratchView1.setVisibility(View.GONE);
            scratchView2.setVisibility(View.GONE);
            scratchView3.setVisibility(View.GONE);
            scratchView4.setVisibility(View.GONE);
            scratchView5.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from every onRevealed with row equal to index. It clears revealPending, records the
     * revealed card, hides all covers, and then calls setCardsEnabled(true), which dims the cards
     * and makes onTouch consume further touches.
     */
    private void revealCard(int index, int row) {
        revealPending = false;
        selectedIndex = index;
        lastRevealRow = row;
        hideScratchViews();
        setCardsEnabled(true);
    }

    /**
     * Registers the reveal listeners of the five scratch cards. The first
     * scratch on a card reports the chosen card to the server.
     */
    private void setRevealListeners() {
        // Each card's listener has two callbacks: the percent-changed one fires while the finger
        // scratches, and onRevealed fires once the library counts the card as revealed.
        scratchView1.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
                try {
                    anyRevealed = true;
                    // Any one revealed card satisfies openResultScreen's allRevealed check.
                    allRevealed = true;
                    revealCard(0, 0);
                    // If the 2065 slots reply has already arrived, the result is shown now;
                    // otherwise that reply's branch calls openResultScreen when it lands, because
                    // allRevealed is already true.
                    if (hasCardData) {
                        openResultScreen();
                    }
                    // Card 1 turns off clicks on the other four cards after the result check;
                    // cards 2 to 5 do it before.
                    scratchView2.setClickable(false);
                    scratchView3.setClickable(false);
                    scratchView4.setClickable(false);
                    scratchView5.setClickable(false);
                    scratchView5.setClickable(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView scratchTextView, float f) {
                // Any positive percentage means the first stroke. For example, if card 3 is
                // scratched first, selectedCardIndex becomes 2 and sendScratchResult(2, cardKey,
                // entryMode) is sent; later strokes on any card send nothing because
                // resultReported is already true.
                if (f > 0 && !resultReported) {
                    resultReported = true;
                    selectedCardIndex = 0;
                    ServerEvents.sendScratchResult(0, cardKey, entryMode);
                    AnalyticsTracker.getInstance(ScratchGame.this).logEvent("scratch_play");
                }
            }
        });
        // Mirrors card 1 with index 1.
        scratchView2.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
                try {
                    anyRevealed = true;
                    allRevealed = true;
                    revealCard(1, 1);
                    scratchView1.setClickable(false);
                    scratchView3.setClickable(false);
                    scratchView4.setClickable(false);
                    scratchView5.setClickable(false);
                    if (hasCardData) {
                        openResultScreen();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView scratchTextView, float f) {
                if (f > 0 && !resultReported) {
                    resultReported = true;
                    selectedCardIndex = 1;
                    ServerEvents.sendScratchResult(1, cardKey, entryMode);
                    AnalyticsTracker.getInstance(ScratchGame.this).logEvent("scratch_play");
                }
            }
        });
        // Mirrors card 1 with index 2.
        scratchView3.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
                try {
                    anyRevealed = true;
                    allRevealed = true;
                    revealCard(2, 2);
                    scratchView2.setClickable(false);
                    scratchView1.setClickable(false);
                    scratchView4.setClickable(false);
                    scratchView5.setClickable(false);
                    if (hasCardData) {
                        openResultScreen();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView scratchTextView, float f) {
                if (f > 0 && !resultReported) {
                    resultReported = true;
                    selectedCardIndex = 2;
                    ServerEvents.sendScratchResult(2, cardKey, entryMode);
                    AnalyticsTracker.getInstance(ScratchGame.this).logEvent("scratch_play");
                }
            }
        });
        // Mirrors card 1 with index 3.
        scratchView4.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
                try {
                    anyRevealed = true;
                    allRevealed = true;
                    revealCard(3, 3);
                    scratchView2.setClickable(false);
                    scratchView3.setClickable(false);
                    scratchView1.setClickable(false);
                    scratchView5.setClickable(false);
                    if (hasCardData) {
                        openResultScreen();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView scratchTextView, float f) {
                if (f > 0 && !resultReported) {
                    resultReported = true;
                    selectedCardIndex = 3;
                    ServerEvents.sendScratchResult(3, cardKey, entryMode);
                    AnalyticsTracker.getInstance(ScratchGame.this).logEvent("scratch_play");
                }
            }
        });
        // Mirrors card 1 with index 4.
        scratchView5.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
                try {
                    anyRevealed = true;
                    allRevealed = true;
                    revealCard(4, 4);
                    scratchView2.setClickable(false);
                    scratchView3.setClickable(false);
                    scratchView1.setClickable(false);
                    scratchView4.setClickable(false);
                    if (hasCardData) {
                        openResultScreen();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView scratchTextView, float f) {
                if (f > 0 && !resultReported) {
                    resultReported = true;
                    selectedCardIndex = 4;
                    ServerEvents.sendScratchResult(4, cardKey, entryMode);
                    AnalyticsTracker.getInstance(ScratchGame.this).logEvent("scratch_play");
                }
            }
        });
    }

    /**
     * Fills the card faces from cardValues once the slots reply has arrived. It returns early
     * while hasCardData is false or cardAmounts has not been allocated.
     */
    private void showRevealedCards() {
        if (!hasCardData || cardAmounts == null) {
            return;
        }
        try {
            revealedFlags = new boolean[cardAmounts.length];
            // The loop is bounded by cardAmounts, which the 2065 branch allocates at the slots
            // array's length, so every index read from cardValues exists.
            for (int i = 0; i < cardAmounts.length; i++) {
                cardAmounts[i] = (Integer) cardValues.get(i);
                revealedFlags[i] = false;
            }

            // For example, amounts [0, 500, 0, 0, 1000] give flags [false, true, false, false,
            // true].
            for (int i = 0; i < cardAmounts.length; i++) {
                revealedFlags[i] = cardAmounts[i] != 0;
            }
            // selectedIndex comes from revealCard. If it is out of range, the last amount is used
            // instead: with three slots and selectedIndex 4, selectedValue becomes cardAmounts[2].
            try {
                selectedValue = cardAmounts[selectedIndex];
            } catch (Exception e) {
                try {
                    selectedValue = cardAmounts[cardAmounts.length - 1];
                } catch (Exception ignored) {
                    DebugLogger.log(":p");
                }
            }
            // Indexes 0 to 4 are read directly, so there must be at least five amounts. A nonzero
            // amount shows its compact text over the coin image; zero hides the text and shows the
            // better-luck image.
            if (cardAmounts[0] != 0) {
                chipText1.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[0])));
                scratchView1.setText("0");
                chipText1.setVisibility(View.VISIBLE);
                cardImage1.setBackgroundResource(R.drawable.scratch_coinimage);
            } else {
                chipText1.setVisibility(View.INVISIBLE);
                cardImage1.setBackgroundResource(R.drawable.betterluck);
                scratchView1.setText("0");

                // Only card 1 also puts the better-luck drawable on its scratch view; cards 2 to 5
                // clear the scratch view background with 0 instead.
                scratchView1.setBackgroundResource(R.drawable.betterluck);

            }

            if (cardAmounts[1] != 0) {
                scratchView2.setText("0");
                chipText2.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[1])));
                chipText2.setVisibility(View.VISIBLE);
                cardImage2.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText2.setVisibility(View.INVISIBLE);
                cardImage2.setBackgroundResource(R.drawable.betterluck);
                scratchView2.setText("0");
                scratchView2.setBackgroundResource(0);
            }
            if (cardAmounts[2] != 0) {
                scratchView3.setText("0");
                chipText3.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[2])));
                chipText3.setVisibility(View.VISIBLE);
                cardImage3.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText3.setVisibility(View.INVISIBLE);
                cardImage3.setBackgroundResource(R.drawable.betterluck);
                scratchView3.setText("0");
                scratchView3.setBackgroundResource(0);
            }
            if (cardAmounts[3] != 0) {
                scratchView4.setText("0");
                chipText4.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[3])));
                chipText4.setVisibility(View.VISIBLE);
                cardImage4.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText4.setVisibility(View.INVISIBLE);
                cardImage4.setBackgroundResource(R.drawable.betterluck);
                scratchView4.setText("0");
                scratchView4.setBackgroundResource(0);
            }
            if (cardAmounts[4] != 0) {
                scratchView5.setText("0");
                chipText5.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[4])));
                chipText5.setVisibility(View.VISIBLE);
                cardImage5.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText5.setVisibility(View.INVISIBLE);
                cardImage5.setBackgroundResource(R.drawable.betterluck);
                scratchView5.setText("0");
                scratchView5.setBackgroundResource(0);
            }

        } catch (JSONException ignored) {
        }

    }

    /**
     * true dims the five cards to 0.6 alpha and sets every touchable flag, so onTouch consumes
     * touches and no card can be scratched; false restores full alpha and clears the flags, so
     * touches reach the scratch views. Clickability follows the same argument.
     */
    private void setCardsEnabled(boolean enabled) {
        DebugLogger.log("SetscratchFalse method :: " + enabled);
        if (!enabled) {
            layoutImage1.setAlpha(1.0f);
            layoutImage2.setAlpha(1.0f);
            layoutImage3.setAlpha(1.0f);
            layoutImage4.setAlpha(1.0f);
            layoutImage5.setAlpha(1.0f);

        } else {
            layoutImage1.setAlpha(0.6f);
            layoutImage2.setAlpha(0.6f);
            layoutImage3.setAlpha(0.6f);
            layoutImage4.setAlpha(0.6f);
            layoutImage5.setAlpha(0.6f);
        }
        touchable1 = enabled;
        touchable2 = enabled;
        touchable3 = enabled;
        touchable4 = enabled;
        touchable5 = enabled;
        scratchView1.setClickable(enabled);
        scratchView2.setClickable(enabled);
        scratchView3.setClickable(enabled);
        scratchView4.setClickable(enabled);
        scratchView5.setClickable(enabled);
    }

    /**
     * Runs once the card data and a reveal are both present. It first relaunches the activity with
     * the same intent, then reads the amount at selectedCardIndex: a positive amount opens
     * EarnFreeChips with that amount as the "chips" extra, and zero or less shows the lose text.
     */
    private void openResultScreen() {
        if (!hasCardData) {
            return;
        }
        if (!allRevealed) {
            return;
        }
        try {
            // The relaunch is requested before the result is read; the finishing instance still
            // updates its own views and starts EarnFreeChips from here.
            restartActivity();
            // The amount is read as an Integer here but passed on as a long through getLong below.
            int amount = (Integer) cardValues.get(selectedCardIndex);
            if (amount > 0) {
                try {
                    soundManager.playHukumOpen();
                } catch (Exception ignored) {
                }
                try {
                    resultChipsText.setVisibility(View.GONE);
                    resultChipIcon.setVisibility(View.GONE);
                    Intent intent = new Intent(this, EarnFreeChips.class);
                    intent.putExtra("ScratchResult", true);
                    intent.putExtra("Tmsg", "Scratch Card");
                    intent.putExtra("isShare", true);
                    intent.putExtra("chips", cardValues.getLong(selectedCardIndex));
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                } catch (JSONException ignored) {
                }
            } else {
                try {
                    soundManager.playLose();
                } catch (Exception ignored) {
                }
                resultText.setText("Oops!! Better Luck for Next Time!!");
                resultChipsText.setVisibility(View.GONE);
                resultChipIcon.setVisibility(View.GONE);
            }

        } catch (JSONException ignored) {
        }
        // Marks the round done and switches the bottom controls back to the pre-round choices for
        // another play.
        resultShown = true;
        showPlayState();
    }

    /**
     * Shows the start button together with the price of a card.
     */
    private void showCardInfo(String title, long reward) {
        startButtonLayout.setVisibility(View.VISIBLE);
        playAgainChipText.setVisibility(View.VISIBLE);
        playAgainText.setVisibility(View.VISIBLE);
        playAgainChipIcon.setVisibility(View.VISIBLE);
        // The price is run through PreferenceManager.formatCompact and then followed by " chips?".
        playAgainChipText.setText(String.format("%s chips?",
                PreferenceManager.formatCompact(reward)));
        playAgainChipText.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses one of three pre-round states. With getCoins() at 2 or more and a
     * positive freeScratchPlays, the button reads "Play for Free". With 2 or more but no balance, it
     * reads "Play for 2" with the coin icon. Below 2, only the video option is offered. The video
     * option appears only when offsetValue is 1.
     */
    @SuppressLint("SetTextI18n")
    private void showPlayState() {
        playAgainText.setVisibility(View.VISIBLE);
        // Uses the same threshold of 2 as the start-button click, so a visible start button always
        // leads to sendGetScratchBonus rather than the coin store.
        if (PreferenceManager.getCoins() >= 2) {
            if (settings.freeScratchPlays > 0) {
                sourceLayout.setVisibility(View.GONE);
                playAgainChipText.setVisibility(View.VISIBLE);
                playAgainChipIcon.setVisibility(View.VISIBLE);
                playAgainLayout.setVisibility(View.VISIBLE);
                playAgainText.setVisibility(View.GONE);
                playAgainChipText.setText("Scratch the card and Get a chance to win Millions chips!");
                playAgainChipIcon.setVisibility(View.GONE);
                startButtonLayout.setVisibility(View.VISIBLE);
                if (settings.offsetValue == 1) {
                    videoLayout.setVisibility(View.VISIBLE);
                    orText.setVisibility(View.VISIBLE);
                }
                scratchButtonText.setText("Play for Free");
            } else {
                sourceLayout.setVisibility(View.GONE);
                playAgainChipText.setVisibility(View.VISIBLE);
                playAgainChipIcon.setVisibility(View.VISIBLE);
                playAgainLayout.setVisibility(View.VISIBLE);
                startButtonLayout.setVisibility(View.VISIBLE);
                if (settings.offsetValue == 1) {
                    videoLayout.setVisibility(View.VISIBLE);
                    orText.setVisibility(View.VISIBLE);
                }
                playAgainChipText.setText("Scratch the card and Get a chance to win Millions chips!");
                scratchButtonText.setText("Play for 2 ");
                coinIcon.setVisibility(View.VISIBLE);
            }
        } else {
            sourceLayout.setVisibility(View.GONE);
            playAgainChipText.setVisibility(View.VISIBLE);
            playAgainChipIcon.setVisibility(View.VISIBLE);
            playAgainLayout.setVisibility(View.VISIBLE);
            playAgainText.setVisibility(View.GONE);
            playAgainChipText.setText("Watch video & play interesting scratch card game and see how lucky you are. You can win thousands of chips.");
            playAgainChipIcon.setVisibility(View.GONE);

            // Below 2 coins, the video option is re-anchored to the bottom center because the
            // start button beside it is hidden.
            if (settings.offsetValue == 1) {
                videoLayout.setVisibility(View.VISIBLE);
                orText.setVisibility(View.VISIBLE);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoLayout
                    .getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.rightMargin = 0;


            startButtonLayout.setVisibility(View.GONE);
            // This cancels the orText shown a few lines above, so in this branch the separator
            // ends up hidden even when the video option is visible.
            orText.setVisibility(View.GONE);
        }
        // Refreshes the chips button from the stored coin count after every state change.
        updateUserChips(PreferenceManager.getCoins());

    }

    /**
     * The button is shown only for a positive balance; zero or negative hides it.
     */
    private void updateUserChips(long availableChips) {
        if (availableChips > 0) {
            userChipsButton.setVisibility(View.VISIBLE);
            userChipsButton.setText(String.format("%s",
                    PreferenceManager.formatCompact(availableChips)));
        } else {
            userChipsButton.setVisibility(View.GONE);
        }
    }

    /**
     * A single callback dispatches on msg.what, and msg.obj carries the reply as JSON text. The
     * handler is built in onCreate on the main thread, so it binds to that thread's looper and its
     * branches may touch views. Every branch returns false.
     */
    @SuppressLint({"HandlerLeak", "SetTextI18n"})
    private void createHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2022) {
                    loader.hideLoader();
                    try {
                        DebugLogger.log("WWW :::IN SCRATCH SCRATCH_CARD_START");
                        // Code 2022: the card amounts come from data.cardvalue. hasCardData is not
                        // set here, so startGame skips filling the faces.
                        JSONObject dataObject = new JSONObject(msg.obj.toString()).getJSONObject("data");
                        cardValues = dataObject.getJSONArray("cardvalue");
                        cardAmounts = new int[dataObject.getJSONArray("cardvalue").length()];
                        startGame();
                    } catch (Exception ignored) {
                    }
                } else if (msg.what == 2023) {
                    loader.hideLoader();
                    DebugLogger.log("WWWW : SCRATCH_CARD_RESULT IN SCRATCH GAME ");
                    JSONObject mainObject;
                    // Code 2023: a reply with err true is ignored. Otherwise data.winchips chooses
                    // between the win text with its amount and the lose text.
                    long winChips;
                    try {
                        mainObject = new JSONObject(msg.obj.toString());
                        if (mainObject.getBoolean("err")) {
                            return false;
                        }
                        winChips = mainObject.getJSONObject("data").getLong("winchips");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                    } catch (JSONException ex) {
                        return false;
                    }
                    if (winChips > 0) {
                        try {
                            soundManager.playHukumOpen();
                        } catch (Exception ignored) {
                        }
                        resultText.setText("Congratulations! You Won ");
                        resultChipsText.setText(String.format("%s Chips",
                                PreferenceManager.formatCompact(winChips)));
                        resultChipIcon.setVisibility(View.VISIBLE);
                        resultChipsText.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            soundManager.playLose();
                        } catch (Exception ignored) {
                        }
                        resultText.setText("Oops!! Better Luck for Next Time!!");
                        resultChipsText.setVisibility(View.GONE);
                        resultChipIcon.setVisibility(View.GONE);
                    }
                    // price stays 0 when the reply has no "price" field, and then only
                    // showPlayState runs.
                    long price = 0;
                    try {
                        try {
                            price = mainObject.getJSONObject("data").getLong("price");
                        } catch (JSONException ignored) {
                        }
                        // The "uc" value feeds updateUserChips. A missing "uc" throws before
                        // resultShown is set, so the play state is not redrawn in that case.
                        updateUserChips(mainObject.getJSONObject("data").getLong("uc"));
                        selectedValue = (int) winChips;
                        resultShown = true;
                        // Both paths redraw the pre-round controls; with a positive price, the
                        // chip text that showPlayState wrote is then replaced by the formatted
                        // price.
                        if (price > 0) {
                            showPlayState();
                            playAgainChipText.setText(PreferenceManager.formatCompact(price));
                        } else {
                            showPlayState();
                        }
                    } catch (JSONException ignored) {
                    }
                } else if (msg.what == 2065) {
                    // Code 2065 delivers the card amounts as data.slots and unlocks the result
                    // screen.
                    loader.hideLoader();
                    DebugLogger.log("WWWW : SCRATCH_CARD_RESULT IN SCRATCH GAME ");
                    try {
                        JSONObject mainObject = new JSONObject(msg.obj.toString());
                        if (!mainObject.getBoolean("err")) {
                            hasCardData = true;
                            JSONObject dataObject = mainObject.getJSONObject("data");
                            cardValues = dataObject.getJSONArray("slots");
                            cardAmounts = new int[dataObject.getJSONArray("slots").length()];
                            // "dscl" and "dscln" are optional and update the shared settings only
                            // when present; freeScratchPlays decides the Free label in
                            // showPlayState.
                            if (dataObject.has("dscl")) {
                                settings.freeScratchPlays = dataObject.getInt("dscl");
                            }
                            if (dataObject.has("dscln")) {
                                settings.pageCount = dataObject.getInt("dscln");
                            }
                            showRevealedCards();
                            // Covers the case where the reveal came before this reply: onRevealed
                            // skipped the result because hasCardData was false, so it is shown
                            // now.
                            if (allRevealed) {
                                openResultScreen();
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                } else if (msg.what == 2063 || msg.what == 2092) {
                    // Codes 2063 and 2092 start a round: they store the round key, optionally
                    // refresh the balance and the free-play settings, then call startGame.
                    loader.hideLoader();
                    try {
                        DebugLogger.log("WWW :::IN SCRATCH SCRATCH_CARD_START");
                        JSONObject mainObject = new JSONObject(msg.obj.toString());
                        if (!mainObject.getBoolean("err")) {
                            JSONObject dataObject = mainObject.getJSONObject("data");
                            cardKey = dataObject.getString("key");
                            if (dataObject.has("coin")) {
                                long coinValue = dataObject.getLong("coin");
                                updateUserChips(coinValue);
                            }
                            if (dataObject.has("dscl")) {
                                settings.freeScratchPlays = dataObject.getInt("dscl");
                            }
                            if (dataObject.has("dscln")) {
                                settings.pageCount = dataObject.getInt("dscln");
                            }
                            startGame();

                        }


                    } catch (Exception ignored) {
                    }
                } else if (msg.what == 6584) {
                    // The next codes only toggle the shared settings flags; 8452 also clears them
                    // before requesting the next card with sendGetScratchBonusNew.
                    settings.isRoaming = true;
                } else if (msg.what == 65844) {
                    settings.isSoundOn = true;
                } else if (msg.what == 7545) {
                    settings.isRoaming = false;
                    settings.isSoundOn = false;
                    settings.isFullscreen = false;
                } else if (msg.what == 1053) {
                    // Code 1053 redraws the chips button from the stored balance.
                    updateUserChips(PreferenceManager.getCoins());
                } else if (msg.what == 8452) {
                    settings.isRoaming = false;
                    settings.isSoundOn = false;
                    settings.isFullscreen = false;
                    ServerEvents.sendGetScratchBonusNew();
                } else if (msg.what == 2021) {
                    loader.hideLoader();
                    DebugLogger.log("WWWW : SCRATCH_CARD_INFORMATION IN SCRATCH GAME ");
                    try {
                        JSONObject mainObject = new JSONObject(msg.obj.toString());
                        if (!mainObject.getBoolean("err")) {
                            JSONObject dataObject = mainObject.getJSONObject("data");
                            // Code 2021: price comes from data, but title comes from the top level
                            // of the reply.
                            long price = dataObject.getLong("price");
                            String title = mainObject.getString("title");
                            showCardInfo(title, price);
                        }
                    } catch (JSONException ignored) {
                    }

                } else if (msg.what == 2009) {
                    // Code 2009 closes the activity with the slide-out animation.
                    loader.hideLoader();
                    ServerEvents.doNothing();
                    DebugLogger.log("wwww : SCRATCH FINISH 1");
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                } else if (msg.what == 1060) {
                    // Codes 1060 and 1006 only hide the loader; any other code falls through
                    // untouched.
                    loader.hideLoader();
                } else if (msg.what == 1006) {
                    loader.hideLoader();
                }
                return false;
            }
        });
    }

    /**
     * Puts the screen into play mode: the prompt text shows, the start, play-again, video and
     * separator controls hide, the faces are filled when data is present, and finally scratching
     * is unlocked. Any exception is swallowed, so a failure partway leaves the earlier visibility
     * changes in place.
     */
    private void startGame() {
        try {

            updateUserChips(PreferenceManager.getCoins());
            resultText.setVisibility(View.VISIBLE);
            resultChipIcon.setVisibility(View.GONE);
            resultChipsText.setVisibility(View.GONE);
            startButtonLayout.setVisibility(View.GONE);
            playAgainLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);
            resultText.setText("Scratch the card and Get Chance to win Millions chips!");
            // Everything down to the fifth card face runs inside this check, so without the slots
            // data the covers stay blank.
            if (hasCardData && cardAmounts != null) {
                revealedFlags = new boolean[cardAmounts.length];
                for (int i = 0; i < cardAmounts.length; i++) {
                    cardAmounts[i] = (Integer) cardValues.get(i);
                    revealedFlags[i] = false;
                }

            for (int i = 0; i < cardAmounts.length; i++) {
                revealedFlags[i] = cardAmounts[i] != 0;
            }
            // selectedIndex must be within cardAmounts here; there is no fallback as there is in
            // showRevealedCards.
            selectedValue = cardAmounts[selectedIndex];
            if (cardAmounts[0] != 0) {
                chipText1.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[0])));
                scratchView1.setText("0");
                chipText1.setVisibility(View.VISIBLE);
                cardImage1.setBackgroundResource(R.drawable.scratch_coinimage);
            } else {
                chipText1.setVisibility(View.INVISIBLE);
                cardImage1.setBackgroundResource(R.drawable.betterluck);
                scratchView1.setText("0");

                scratchView1.setBackgroundResource(R.drawable.betterluck);

            }

            if (cardAmounts[1] != 0) {
                scratchView2.setText("0");
                chipText2.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[1])));
                chipText2.setVisibility(View.VISIBLE);
                cardImage2.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText2.setVisibility(View.INVISIBLE);
                cardImage2.setBackgroundResource(R.drawable.betterluck);
                scratchView2.setText("0");
                scratchView2.setBackgroundResource(0);
            }
            if (cardAmounts[2] != 0) {
                scratchView3.setText("0");
                chipText3.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[2])));
                chipText3.setVisibility(View.VISIBLE);
                cardImage3.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText3.setVisibility(View.INVISIBLE);
                cardImage3.setBackgroundResource(R.drawable.betterluck);
                scratchView3.setText("0");
                scratchView3.setBackgroundResource(0);
            }
            if (cardAmounts[3] != 0) {
                scratchView4.setText("0");
                chipText4.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[3])));
                chipText4.setVisibility(View.VISIBLE);
                cardImage4.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText4.setVisibility(View.INVISIBLE);
                cardImage4.setBackgroundResource(R.drawable.betterluck);
                scratchView4.setText("0");
                scratchView4.setBackgroundResource(0);
            }
            if (cardAmounts[4] != 0) {
                scratchView5.setText("0");
                chipText5.setText(String.format("%s",
                        PreferenceManager.formatCompact(cardAmounts[4])));
                chipText5.setVisibility(View.VISIBLE);
                cardImage5.setBackgroundResource(R.drawable.scratch_coinimage);

            } else {
                chipText5.setVisibility(View.INVISIBLE);
                cardImage5.setBackgroundResource(R.drawable.betterluck);
                scratchView5.setText("0");
                scratchView5.setBackgroundResource(0);
            }
            }
            // With hideOnStart at its initial true, the covers stay in place for scratching.
            if (!hideOnStart) {
                hideScratchViews();
            }
            DebugLogger.log("WWWW :: GAME START");

            // Clearing every touchable flag is what lets onTouch pass strokes through to the
            // scratch views.
            setCardsEnabled(false);

        } catch (Exception ignored) {
        }
    }

    /**
     * Scales a 720-high design value by the given height, multiplying first so integer division
     * truncates only once: 30 at 1080 px gives 32400 / 720 = 45.
     */
    public int scaleByHeight(int value, int screenHeight) {

        return (screenHeight * value) / 720;

    }

    /**
     * Scales a 1280-wide design value the same way: 180 at 1920 px gives 345600 / 1280 = 270.
     */
    public int scaleByWidth(int value, int screenWidth) {

        return (screenWidth * value) / 1280;
    }

    /**
     * Relaunches the activity with the intent that started it, so the new instance runs onCreate
     * again with the same extras, including any START_CARD.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        // FLAG_ACTIVITY_NO_ANIMATION and the two zero transitions, around both finish and
        // startActivity, keep the relaunch from animating.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // This goes through the overridden finish, so messageHandler is nulled now; the new
        // instance assigns its own handler later in its onCreate.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        try {
            // The loader is shown on the finishing instance; any failure to show it is ignored.
            loader.showLoader();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void finish() {
        // Dropping queued messages and nulling the static field keeps replies meant for the next
        // instance out of this one; the null check lets finish run twice, as relaunch paths can.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        super.finish();
    }


    /**
     * The three animation callbacks are empty, so the listener registered in onCreate reacts to no
     * animation event.
     */
    @Override
    public void onAnimationEnd(Animation anim) {
    }

    @Override
    public void onAnimationRepeat(Animation anim) {

    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    /**
     * super is not called, so the back key does nothing; the screen is left only through the
     * close, home or start paths.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    public void onClick(View v) {

        // Taps less than 1000 ms after the last accepted one are dropped: with an accepted tap at
        // 5000 ms, a tap at 5600 ms is ignored and one at 6100 ms goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (v == startButtonLayout) {
            try {
                soundManager.playButtonClick();
            } catch (Exception ignored) {
            }
            DebugLogger.log("WWWWWW  START CLICKED  " + scratchButtonText.getText().toString());
            // With 2 or more coins, the next round is requested and the start reply triggers
            // startGame. Otherwise the coin store opens, MiniGame is sent code 2009 if its handler
            // exists, and this screen closes.
            if (PreferenceManager.getCoins() >= 2) {
                ServerEvents.sendGetScratchBonus();
                DebugLogger.log("SCRATCG FINISH 5 11");
                entryMode = 0;
            } else {
                startActivity(new Intent(this, CoinStore.class));
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                if(MiniGame.handler  != null){
                    MiniGame.handler.sendEmptyMessage(2009);
                }
                ServerEvents.doNothing();
                finish();
                DebugLogger.log("SCRATCG FINISH 5 22");
            }
            DebugLogger.log("wwww : SCRATCH FINISH 5");
        } else if (v == homeButton) {
            soundManager.playButtonClick();
            // Notifies MiniGame with code 2009 before closing, as the low-coin start path does.
            if(MiniGame.handler  != null){
                MiniGame.handler.sendEmptyMessage(2009);
            }
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (v == closeButton || v == backIcon) {
            // The isFinishing check stops a second close from replaying the sound and transition
            // on an activity already going away.
            if (!isFinishing()) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                DebugLogger.log("wwww : SCRATCH FINISH 6");
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }
        } else if (v == userChipsButton) {
            soundManager.playButtonClick();

            // Opens the coin store on top without closing this screen, so onResume later points
            // settings.uiHandler back here.
            startActivity(new Intent(getApplicationContext(), CoinStore.class));
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        } else if (v == videoLayout) {
            // Marks the round as video-entered before the ad is shown, so the scratch report
            // carries entryMode 1.
            entryMode = 1;
            soundManager.playButtonClick();

            settings.isFullscreen = true;
            if (DashBoard.rewardedAd != null && DashBoard.rewardedAd.isLoaded()) {
                settings.isSoundOn = true;
                AnalyticsTracker.getInstance(this).logEvent("scratch_watch_video");
                DashBoard.rewardedAd.show(this);
            } else {
                // When the ad is not ready, a load is started and an alert is shown; when no ad
                // object exists, the tap does nothing beyond the sound and flags.
                if (DashBoard.rewardedAd != null) {
                    DashBoard.rewardedAd.loadAd();
                    ConnectionManager.showAlert(this, false, true, getResources().getString(R.string.videonotavailable), "Alert");
                }

            }
        }
    }

    /**
     * The order matters: display size before the screen fields are read, fontLoader before
     * bindViews uses its typeface, bindViews before anything touches the views, and createHandler
     * before onResume publishes messageHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_game);
        settings.calculateDisplaySize(getApplicationContext());
        screenHeight = settings.screenHeight;
        screenWidth = settings.screenWidth;
        fontLoader = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());
        loader = new LoaderView(this);
        bindViews();
        // Starts with scratching blocked and the cards dimmed until startGame clears the gates.
        setCardsEnabled(true);
        createHandler();
        setRevealListeners();
        AnimationUtils.loadAnimation(this, R.anim.to_middle).setAnimationListener(this);

        Collections.shuffle(keyList);
        for (int i = 0; i < 5; i++) {
            keyList.add(String.valueOf(i));
        }
        applyLayoutSizes();
        // A START_CARD extra starts play at once. If the extra fails to parse, startGame still
        // runs with whatever cardValues and cardAmounts hold.
        if (getIntent().hasExtra("START_CARD")) {
            try {
                cardValues = new JSONArray(getIntent().getExtras().getString("START_CARD"));
                cardAmounts = new int[cardValues.length()];
            } catch (JSONException ignored) {
            }
            startGame();

        } else {
            showPlayState();
        }
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        // Starts a load only when an ad object exists and has not loaded yet, so the video option
        // is ready sooner.
        if (DashBoard.rewardedAd != null && !DashBoard.rewardedAd.isLoaded()) {
            DashBoard.rewardedAd.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only logs; the handler cleanup happens in finish.
        DebugLogger.log("wwww : SCRATCH DESTROY 1");
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        try {
            DebugLogger.log("wwww : SCRATCH RESUME 1");

            ConnectionManager.onActivityResume(ScratchGame.this);
            // Re-publishes this instance's handler on every resume, so server replies reach this
            // screen again after the coin store or an ad returns.
            settings.uiHandler = messageHandler;


        } catch (Exception ignored) {
        }


    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getX() < 1
                || motionEvent.getY() < 0) {
            // Touches at the left or top edge are consumed without scratching
            return true;
        }
        // Returning false hands the event to the scratch view so it scratches, and returning true
        // consumes it. For example, after startGame clears all flags, touching card 3 sets the
        // other four flags and returns false, so card 3 scratches; a later touch on card 1 finds
        // touchable1 true and reaches the final return true.
        if (view == scratchView1) {
            if (!touchable1) {
                touchable2 = true;
                touchable3 = true;
                touchable4 = true;
                touchable5 = true;

                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getX());
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getY());
                DebugLogger.log("wwwwwwwwwwwwwwww tttttttttttt111111tttttttt");

                // touchable1 is false inside this branch, so the stroke goes to card 1's scratch
                // view.
                return touchable1;
            }

        } else if (view == scratchView2) {

            if (!touchable2) {
                touchable1 = true;
                touchable3 = true;
                touchable4 = true;
                touchable5 = true;

                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getX());
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getY());
                DebugLogger.log("wwwwwwwwwwwwwwww tttttttttttttttttttt222222222");

                return touchable2;
            }
        } else if (view == scratchView3) {
            if (!touchable3) {
                touchable2 = true;
                touchable1 = true;
                touchable4 = true;
                touchable5 = true;
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getX());
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getY());
                DebugLogger.log("wwwwwwwwwwwwwwww tttttttttttttttttttt33333333333");

                return touchable3;
            }

        } else if (view == scratchView4) {
            if (!touchable4) {
                touchable2 = true;
                touchable3 = true;
                touchable1 = true;
                touchable5 = true;
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getX());
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getY());
                DebugLogger.log("wwwwwwwwwwwwwwww tttttttttttttttttttt4444444444444");
                return touchable4;
            }

        } else if (view == scratchView5) {

            if (!touchable5) {
                touchable2 = true;
                touchable3 = true;
                touchable4 = true;
                touchable1 = true;
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getX());
                DebugLogger.log("wwwwwwwwwwwwwwww " + motionEvent.getY());
                DebugLogger.log("wwwwwwwwwwwwwwww tttttttttttttttttttt5555555555");
                return touchable5;
            }

        }

        // Reached when the touched card's flag is true, including while setCardsEnabled(true)
        // holds; the event is consumed and nothing is scratched.
        return true;

    }
}
