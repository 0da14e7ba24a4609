/*
 * Runs the mini-game menu screen: it sizes and styles a fixed layout from the screen dimensions,
 * shows per-game prices, and turns button taps into launches of the Andar Bahar, Hi-Lo, scratch,
 * slot and coin-store screens. Server replies reach it as Messages on the static handler built in
 * createHandler, which onResume publishes through GameSettings.uiHandler; each reply code hides
 * the loader and may open a confirmation dialog or start a game. Setup must run in the order
 * onCreate uses: font, loader and sound objects first, then view lookup, then layout and text
 * styling, then the handler. Taps are ignored until onResume sets ready, and a shared one-second
 * debounce guards every button. When a player has no coins, Andar Bahar and Hi-Lo go through a
 * rewarded-video dialog, and the handler starts the chosen game once the video result message
 * arrives.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.bonus.core.AnalyticsTracker;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own six menu buttons; the dialogs it builds attach their own anonymous
 * listeners instead.
 */
public class MiniGame extends BaseActivity implements View.OnClickListener {
    /**
     * Static so other screens can post to this one; createHandler assigns it, onResume copies it
     * into gameSettings.uiHandler, and finish or clearHandler set it back to null, so it is null
     * once this screen has closed.
     */
    public static Handler handler;

    /**
     * Process-wide settings object: onCreate reads feature flags from it, and the click paths
     * write fields such as andarBaharSide and andarBaharFastMode into it before starting a game.
     */
    GameSettings gameSettings = GameSettings.getInstance();
    /**
     * Stays false until onResume completes its setup, so onClick drops any tap made before the
     * screen is resumed.
     */
    boolean ready = false;

    FontProvider fontHelper;

    LoaderView loader;
    SoundManager soundManager;

    LinearLayout mainLinear;
    LinearLayout hiLoLinear, scratchGameLinear, andarBaharLinear, slotLinear;
    LinearLayout titleLinear;

    TextView titleText;
    TextView andarBaharTitle, scratchTitle, hiLoTitle, slotTitle;

    ImageView hiLoGame, scratchGameImage, andarBaharImage, slotImage;
    ImageView line1, line2, line3;

    Button playAndarBaharButton, playScratchButton, playHiLoButton, playSlotButton;
    Button closeButton, userChipsButton;

    LinearLayout hiLoChipLinear, scratchChipLinear, andarChipLinear, slotChipLinear;
    TextView hiLoChip1, hiLoChip2;
    TextView scratchChip1, scratchChip2;
    TextView andarChip1, andarChip2;
    TextView slotChip1, slotChip2;

    ImageView hiLoChipIcon, scratchChipIcon, andarChipIcon, slotChipIcon;

    private Animation clickAnimation;
    private Dialog watchVideoDialog;

    /**
     * Shared by onClick and the Andar Bahar dialog's Andar/Bahar buttons, so a tap on any of them
     * restarts the same one-second window for all of them.
     */
    private long lastClickTime = 0;
    /**
     * Cleared for one second by handler message 0; only the Andar Bahar menu button checks it.
     */
    private boolean buttonEnabled = true;
    /**
     * Stays -1 until a coin-less tap chooses a game: 0 for Andar Bahar and 1 for Hi-Lo; the video
     * dialog text, its analytics events and the game opened after the video all branch on it.
     */
    private int gameType = -1;

    /**
     * Parallel to cardDrawables: entry i names the card drawn by cardDrawables[i]. Each row of 13
     * has one letter prefix and runs 14, then 2 to 13, so the four rows cover 52 cards.
     */
    String[] cardCodes = {
            "S-14", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10", "S-11", "S-12", "S-13",
            "F-14", "F-2", "F-3", "F-4", "F-5", "F-6", "F-7", "F-8", "F-9", "F-10", "F-11", "F-12", "F-13",
            "K-14", "K-2", "K-3", "K-4", "K-5", "K-6", "K-7", "K-8", "K-9", "K-10", "K-11", "K-12", "K-13",
            "L-14", "L-2", "L-3", "L-4", "L-5", "L-6", "L-7", "L-8", "L-9", "L-10", "L-11", "L-12", "L-13"
    };

    /**
     * Index-matched to cardCodes, so code 14 in a row pairs with that row's _1 drawable; for
     * example "K-5" is index 30, which is card_k_5, and "K-14" is index 26, which is card_k_1.
     * Reordering either array breaks the pairing.
     */
    int[] cardDrawables = {
            R.drawable.card_c_1, R.drawable.card_c_2, R.drawable.card_c_3, R.drawable.card_c_4, R.drawable.card_c_5,
            R.drawable.card_c_6, R.drawable.card_c_7, R.drawable.card_c_8, R.drawable.card_c_9, R.drawable.card_c_10,
            R.drawable.card_c_11, R.drawable.card_c_12, R.drawable.card_c_13,
            R.drawable.card_f_1, R.drawable.card_f_2, R.drawable.card_f_3, R.drawable.card_f_4, R.drawable.card_f_5,
            R.drawable.card_f_6, R.drawable.card_f_7, R.drawable.card_f_8, R.drawable.card_f_9, R.drawable.card_f_10,
            R.drawable.card_f_11, R.drawable.card_f_12, R.drawable.card_f_13,
            R.drawable.card_k_1, R.drawable.card_k_2, R.drawable.card_k_3, R.drawable.card_k_4, R.drawable.card_k_5,
            R.drawable.card_k_6, R.drawable.card_k_7, R.drawable.card_k_8, R.drawable.card_k_9, R.drawable.card_k_10,
            R.drawable.card_k_11, R.drawable.card_k_12, R.drawable.card_k_13,
            R.drawable.card_l_1, R.drawable.card_l_2, R.drawable.card_l_3, R.drawable.card_l_4, R.drawable.card_l_5,
            R.drawable.card_l_6, R.drawable.card_l_7, R.drawable.card_l_8, R.drawable.card_l_9, R.drawable.card_l_10,
            R.drawable.card_l_11, R.drawable.card_l_12, R.drawable.card_l_13
    };

    /**
     * Must run before applyLayoutParams and applyTextStyles, which dereference every field set
     * here; it also registers this activity as click listener for the four play buttons, the close
     * button and the chips button.
     */
    private void initViews() {
        hiLoChipLinear = findViewById(R.id.hi_lo_chip_linear);
        andarChipLinear = findViewById(R.id.andar_chip_linear);
        scratchChipLinear = findViewById(R.id.scratch_chip_linear);
        slotChipLinear = findViewById(R.id.slot_chip_linear);
        hiLoChip1 = findViewById(R.id.hi_lo_chip1);
        hiLoChip2 = findViewById(R.id.hi_lo_chip2);
        scratchChip1 = findViewById(R.id.scratch_chip1);
        scratchChip2 = findViewById(R.id.scratch_chip2);
        andarChip1 = findViewById(R.id.andar_chip1);
        andarChip2 = findViewById(R.id.andar_chip2);
        slotChip1 = findViewById(R.id.slot_chip1);
        slotChip2 = findViewById(R.id.slot_chip2);
        hiLoChipIcon = findViewById(R.id.hi_lo_chip_icon);
        andarChipIcon = findViewById(R.id.andar_chip_icon);
        scratchChipIcon = findViewById(R.id.scratch_chip_icon);
        slotChipIcon = findViewById(R.id.slot_chip_icon);
        mainLinear = findViewById(R.id.main_linear);
        hiLoLinear = findViewById(R.id.hi_lo_linear);
        scratchGameLinear = findViewById(R.id.scratch_game_linear);
        andarBaharLinear = findViewById(R.id.andar_bahar_linear);
        slotLinear = findViewById(R.id.slot_linear);
        titleLinear = findViewById(R.id.title_linear);
        userChipsButton = findViewById(R.id.userchips_button);
        titleText = findViewById(R.id.mini_game_title);
        andarBaharTitle = findViewById(R.id.tvAndarBahar);
        scratchTitle = findViewById(R.id.tvScratch);
        hiLoTitle = findViewById(R.id.tvHighLow);
        slotTitle = findViewById(R.id.tvSlot);
        hiLoGame = findViewById(R.id.hi_lo_game);
        scratchGameImage = findViewById(R.id.scratch_game);
        andarBaharImage = findViewById(R.id.andar_bahar_game);
        slotImage = findViewById(R.id.slot_game);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        playAndarBaharButton = findViewById(R.id.play_andar_bahar);
        playScratchButton = findViewById(R.id.play_scratch_game);
        playHiLoButton = findViewById(R.id.play_hi_lo);
        playSlotButton = findViewById(R.id.play_slot_machine);
        closeButton = findViewById(R.id.close_mini);

        playAndarBaharButton.setOnClickListener(this);
        playScratchButton.setOnClickListener(this);
        playHiLoButton.setOnClickListener(this);
        playSlotButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        userChipsButton.setOnClickListener(this);
    }

    /**
     * Sizes everything against a 1280 x 720 design through scaleWidth and scaleHeight, so layouts
     * keep their proportions on any screen; it runs once from onCreate, before the first layout
     * pass.
     */
    private void applyLayoutParams() {

        /* title linear params */
        FrameLayout.LayoutParams titleLinearParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP
                );

        titleLinear.setLayoutParams(titleLinearParams);

        // Both sides scale by width so the image keeps its 225:200 shape; on a 1920-wide screen
        // game1Width = 1920 * 225 / 1280 = 337 and game1Height = 300.
        int game1Width = scaleWidth(225);
        int game1Height = scaleWidth(200);

        LinearLayout.LayoutParams gameImageParams =
                new LinearLayout.LayoutParams(game1Width, game1Height);

        gameImageParams.gravity = Gravity.CENTER;
        // Margin is tied to the image width: 337 * 30 / 160 = 63 px on a 1920-wide screen.
        gameImageParams.topMargin = (int) ((float) (game1Width * 30) / 160);

        // The chips button shows PreferenceManager.getCoins() in compact form, and
        // onResume refreshes it.
        userChipsButton.setText(PreferenceManager.formatCompact(PreferenceManager.getCoins()));

        // One LayoutParams object is shared by all four game images, so editing it later changes
        // every image at once.
        hiLoGame.setLayoutParams(gameImageParams);
        scratchGameImage.setLayoutParams(gameImageParams);
        andarBaharImage.setLayoutParams(gameImageParams);
        slotImage.setLayoutParams(gameImageParams);

        // Edits the params object hiLoChipIcon already holds, which resizes that icon too, then
        // hands the same object to the other three icons.
        LinearLayout.LayoutParams chipIconParams =
                (LinearLayout.LayoutParams) hiLoChipIcon.getLayoutParams();

        chipIconParams.height = scaleWidth(20);
        chipIconParams.width = scaleWidth(20);

        scratchChipIcon.setLayoutParams(chipIconParams);
        andarChipIcon.setLayoutParams(chipIconParams);
        slotChipIcon.setLayoutParams(chipIconParams);


        LinearLayout.LayoutParams chipLinearParams =
                (LinearLayout.LayoutParams) hiLoChipLinear.getLayoutParams();

        // With game1Width 337 the chip row sits 337 * 22 / 60 = 123 px below the image above it.
        chipLinearParams.topMargin = (int) ((float) (game1Width * 22) / 60);

        scratchChipLinear.setLayoutParams(chipLinearParams);
        andarChipLinear.setLayoutParams(chipLinearParams);
        slotChipLinear.setLayoutParams(chipLinearParams);


        hiLoChip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));
        hiLoChip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));

        scratchChip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));
        scratchChip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(20.0f));

        andarChip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));
        andarChip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));

        slotChip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));
        slotChip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(22.0f));


        hiLoChip1.setTypeface(fontHelper.typeface);
        hiLoChip2.setTypeface(fontHelper.typeface);

        scratchChip1.setTypeface(fontHelper.typeface);
        scratchChip2.setTypeface(fontHelper.typeface);

        andarChip1.setTypeface(fontHelper.typeface);
        andarChip2.setTypeface(fontHelper.typeface);

        slotChip1.setTypeface(fontHelper.typeface);
        slotChip2.setTypeface(fontHelper.typeface);

        // Chips button is 240 x 75 in design units: on a 1920-wide screen that is 360 wide and 360
        // * 75 / 240 = 112 high.
        int UserChipsWidth = gameSettings.screenWidth * 240 / 1280;
        int UserChipsHeight = UserChipsWidth * 75 / 240;

        FrameLayout.LayoutParams user_chips_Params =
                (FrameLayout.LayoutParams) userChipsButton.getLayoutParams();

        // Changed in place with no setLayoutParams call; the values take effect because this runs
        // from onCreate, before the view is first measured.
        user_chips_Params.height = UserChipsHeight;
        user_chips_Params.width = UserChipsWidth;
        user_chips_Params.topMargin = scaleWidth(7);
        user_chips_Params.leftMargin = scaleWidth(7);


        int gameButtonWidth = scaleWidth(200);
        // Height keeps the 200:64 button shape: scaleWidth(200) = 300 on a 1920-wide screen gives
        // 96 high and a top margin of 300 * 20 / 64 = 93.
        int gameButtonHeight = gameButtonWidth * 64 / 200;

        LinearLayout.LayoutParams gameButtonParams =
                new LinearLayout.LayoutParams(gameButtonWidth, gameButtonHeight);

        gameButtonParams.gravity = Gravity.CENTER;
        gameButtonParams.topMargin = (int) ((float) (gameButtonWidth * 20) / 64);


        playHiLoButton.setLayoutParams(gameButtonParams);
        playScratchButton.setLayoutParams(gameButtonParams);
        playAndarBaharButton.setLayoutParams(gameButtonParams);
        playSlotButton.setLayoutParams(gameButtonParams);


        // The only height-based size in this method; on a 1080-high screen the divider lines are
        // 1080 * 400 / 720 = 600 px tall.
        int lineHeight = scaleHeight(400);

        LinearLayout.LayoutParams game1LineParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, lineHeight);

        game1LineParams.gravity = Gravity.CENTER;
        game1LineParams.leftMargin = scaleWidth(40);
        game1LineParams.rightMargin = scaleWidth(40);

        line1.setLayoutParams(game1LineParams);
        line2.setLayoutParams(game1LineParams);
        line3.setLayoutParams(game1LineParams);

        // Starts the Andar Bahar button fully opaque; handler message 0 dims it to 0.7 and
        // restores it to 1 a second later.
        playAndarBaharButton.setAlpha(1f);


    }

    /**
     * Only drops the static reference; pending messages are removed by finish, which callers
     * invoke just before this.
     */
    private void clearHandler() {
        handler = null;
    }

    /**
     * Expects a JSON object with HI_LO, SCRATCH and A_B children, each holding a numeric "price",
     * and writes them into the second text of the matching chip row. The slot row's text is not
     * touched here.
     */
    private void setPrices(String data) {

        try {

            JSONObject parentJSONObject = new JSONObject(data);

            JSONObject hiLoJSONObject = parentJSONObject.getJSONObject("HI_LO");

            JSONObject scratchJSONObject = parentJSONObject.getJSONObject("SCRATCH");

            JSONObject andarJSONObject = parentJSONObject.getJSONObject("A_B");

            // Every value is read before any text is set, so a missing key or bad number throws
            // JSONException first and leaves all three labels as they were.
            long hiLo_bet = hiLoJSONObject.getLong("price");

            long scratches_bet = scratchJSONObject.getLong("price");

            long andar_bahar_bet = andarJSONObject.getLong("price");

            hiLoChip2.setText(String.format("%s", PreferenceManager.formatCompact(hiLo_bet)));

            scratchChip2.setText(String.format("%s", PreferenceManager.formatCompact(scratches_bet)));

            andarChip2.setText(String.format("%s", PreferenceManager.formatCompact(andar_bahar_bet)));


        } catch (JSONException e) {

        }
    }

    /**
     * Empty override, so the system back action does nothing here; the screen closes only through
     * the close button or handler messages 2009 and 1006.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Uses the same width-based text scaling as the rest of the screen; it needs fontHelper and
     * the views, so it must follow initViews in onCreate.
     */
    private void applyTextStyles() {

        andarBaharTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(30));
        scratchTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(30));
        hiLoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(30));
        slotTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(30));


        playAndarBaharButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(28));
        playScratchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(28));
        playHiLoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(28));
        playSlotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(28));
        userChipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(28));

        titleText.setTypeface(fontHelper.typeface);
        andarBaharTitle.setTypeface(fontHelper.typeface);
        scratchTitle.setTypeface(fontHelper.typeface);
        hiLoTitle.setTypeface(fontHelper.typeface);
        slotTitle.setTypeface(fontHelper.typeface);

        userChipsButton.setTypeface(fontHelper.typeface);
        playAndarBaharButton.setTypeface(fontHelper.typeface);
        playScratchButton.setTypeface(fontHelper.typeface);
        playHiLoButton.setTypeface(fontHelper.typeface);
        playSlotButton.setTypeface(fontHelper.typeface);

    }

    /**
     * Builds and shows the Andar Bahar confirmation dialog for reply 2024: x picks one card rank
     * to show in four suits, and betPrice fills the bet and win amounts. Choosing Andar or Bahar
     * records the side and starts the game.
     */
    private void showAndarBaharDialog(long betPrice, int x) {

        // Stored before the dialog is built, so the chosen rank is already in the shared settings
        // whichever button is pressed later.
        gameSettings.andarBaharCardId = String.valueOf(x);
        // Turns x into a code for each of the four prefixes; for x = 5 these are "K-5", "L-5",
        // "F-5" and "S-5", matched against cardCodes in the loop below.
        String Kings = "K-" + x;
        String Lions = "L-" + x;
        String Flowers = "F-" + x;
        String Stars = "S-" + x;

        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.andar_bahar_begin);
        dialog.setCancelable(false);
        // Dialog.getWindow can return null, so requireNonNull fails fast here instead of at the
        // attribute access.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations =
                R.style.PauseDialogAnimation;

        LinearLayout mainAndarBahar = dialog.findViewById(R.id.main_andar_bahar);
        LinearLayout betLinear = dialog.findViewById(R.id.bet_linear);
        LinearLayout chipLinear = dialog.findViewById(R.id.chip_linear_main);
        LinearLayout cardLinear = dialog.findViewById(R.id.card_linear_main);
        LinearLayout buttonLinear = dialog.findViewById(R.id.andar_bahar_button_linear);

        ImageView betImg = dialog.findViewById(R.id.img_bet_border);
        ImageView winImg = dialog.findViewById(R.id.img_win_border);
        ImageView andar_chip = dialog.findViewById(R.id.coin1);
        ImageView bahar_chip = dialog.findViewById(R.id.coin2);
        ImageView img1 = dialog.findViewById(R.id.card1);
        ImageView img2 = dialog.findViewById(R.id.card2);
        ImageView img3 = dialog.findViewById(R.id.card3);
        ImageView img4 = dialog.findViewById(R.id.card4);

        TextView tvBetAndar = dialog.findViewById(R.id.bet_text_andar);
        TextView tvWinAndar = dialog.findViewById(R.id.win_text_andar);
        TextView tvBetNumber = dialog.findViewById(R.id.betamount_text1);
        TextView tvWinNumber = dialog.findViewById(R.id.winamount_text2);
        TextView tvHelpText1 = dialog.findViewById(R.id.help_andar_bahar1);
        TextView tvHelpText2 = dialog.findViewById(R.id.help_andar_bahar2);
        Button btnAndar = dialog.findViewById(R.id.btn_andar);
        Button btnBahar = dialog.findViewById(R.id.btn_bahar);
        ImageView cancel = dialog.findViewById(R.id.close_andar_bahar);


        FrameLayout.LayoutParams mainAndarBaharParams =
                (FrameLayout.LayoutParams) mainAndarBahar.getLayoutParams();

        // Panel keeps an 815:400 shape; on a 1920-wide screen it is 1222 wide and 1222 * 400 / 815
        // = 599 high.
        mainAndarBaharParams.width = scaleWidth(815);
        mainAndarBaharParams.height = scaleWidth(815) * 400 / 815;
        mainAndarBaharParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams betLinearParams =
                (LinearLayout.LayoutParams) betLinear.getLayoutParams();

        betLinearParams.bottomMargin = scaleWidth(2);

        LinearLayout.LayoutParams chipLinearParams =
                (LinearLayout.LayoutParams) chipLinear.getLayoutParams();

        chipLinearParams.bottomMargin = scaleWidth(15);

        LinearLayout.LayoutParams cardLinearParams =
                (LinearLayout.LayoutParams) cardLinear.getLayoutParams();

        cardLinearParams.bottomMargin = scaleWidth(15);

        LinearLayout.LayoutParams buttonLinearParams =
                (LinearLayout.LayoutParams) buttonLinear.getLayoutParams();

        buttonLinearParams.topMargin = scaleWidth(20);

        FrameLayout.LayoutParams borderImgParams =
                (FrameLayout.LayoutParams) betImg.getLayoutParams();

        borderImgParams.width = scaleWidth(170);

        betImg.setLayoutParams(borderImgParams);
        winImg.setLayoutParams(borderImgParams);

        LinearLayout.LayoutParams chipParams =
                (LinearLayout.LayoutParams) andar_chip.getLayoutParams();

        // Both coin images share this one square params object, taken from andar_chip and changed
        // in place.
        chipParams.width = chipParams.height = scaleWidth(32);
        chipParams.rightMargin = scaleWidth(2);

        bahar_chip.setLayoutParams(chipParams);

        LinearLayout.LayoutParams cardImgParams =
                (LinearLayout.LayoutParams) img1.getLayoutParams();

        cardImgParams.width = scaleWidth(95);
        // Height follows a 94:138 card shape but starts from 94 while the width uses 95; on a
        // 1920-wide screen that gives 142 wide and 141 * 138 / 94 = 207 high.
        cardImgParams.height = scaleWidth(94) * 138 / 94;
        cardImgParams.rightMargin = scaleWidth(5);

        img2.setLayoutParams(cardImgParams);
        img3.setLayoutParams(cardImgParams);

        // A copy, so zeroing the right margin for the last card leaves the 5-unit gap on the first
        // three cards.
        LinearLayout.LayoutParams lastCardImgParams = new LinearLayout.LayoutParams(cardImgParams);
        lastCardImgParams.rightMargin = 0;

        img4.setLayoutParams(lastCardImgParams);

        LinearLayout.LayoutParams btnLinearParams =
                (LinearLayout.LayoutParams) btnAndar.getLayoutParams();

        btnLinearParams.width = scaleWidth(151);
        // Both choice buttons keep a 151:63 shape: scaleWidth(151) = 226 on a 1920-wide screen
        // gives 226 * 63 / 151 = 94 high.
        btnLinearParams.height = scaleWidth(151) * 63 / 151;
        btnLinearParams.rightMargin = scaleWidth(12);


        LinearLayout.LayoutParams btnBaharParams =
                (LinearLayout.LayoutParams) btnBahar.getLayoutParams();

        btnBaharParams.width = scaleWidth(151);
        btnBaharParams.height = scaleWidth(151) * 63 / 151;
        btnBaharParams.leftMargin = scaleWidth(12);

        // Close icon is 80 x 79 design units pinned top-right; on 1920 x 1080 that is 120 x 118
        // with a 27 px right margin and a 21 px top margin.
        int cancelButtonWidth = gameSettings.screenWidth * 80 / 1280;
        int cancelButtonHeight = cancelButtonWidth * 79 / 80;

        FrameLayout.LayoutParams cancelImageParams =
                new FrameLayout.LayoutParams(
                        cancelButtonWidth,
                        cancelButtonHeight,
                        Gravity.TOP | Gravity.RIGHT
                );

        cancelImageParams.rightMargin = gameSettings.screenWidth * 18 / 1280;
        cancelImageParams.topMargin = gameSettings.screenHeight * 14 / 720;

        cancel.setLayoutParams(cancelImageParams);


        tvBetAndar.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(15.0f));
        tvWinAndar.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(15.0f));

        tvBetNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(23.0f));
        tvWinNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(23.0f));

        tvHelpText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(21.0f));
        tvHelpText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(21.0f));

        btnBahar.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(19.0f));
        btnAndar.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(19.0f));

        tvBetNumber.setText(PreferenceManager.formatCompact(betPrice));
        // Win amount shown is always double the bet, formatted the same way as the bet.
        tvWinNumber.setText(PreferenceManager.formatCompact(betPrice * 2));


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-second debounce as onClick and the same lastClickTime, so a quick
                // second tap right after opening the dialog can be dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Both branches start the same Andar_Bahar screen; the only difference is the side
                // letter written into gameSettings first.
                if (v == btnAndar) {

                    soundManager.playButtonClick();
                    // andarBaharSide records the chosen side, A or B, before Andar_Bahar starts.
                    gameSettings.andarBaharSide = "A";
                    Intent intent = new Intent(getApplicationContext(), Andar_Bahar.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    // Dismissed after startActivity and only while this activity is not finishing;
                    // any exception from dismissing is swallowed so the game launch still stands.
                    try {
                        if (!isFinishing()) {
                            ConnectionManager.dismissDialog(dialog);
                        }
                    } catch (Exception ignore) {
                    }

                } else if (v == btnBahar) {

                    soundManager.playButtonClick();
                    gameSettings.andarBaharSide = "B";
                    Intent intent = new Intent(getApplicationContext(), Andar_Bahar.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    try {
                        if (!isFinishing()) {
                            ConnectionManager.dismissDialog(dialog);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        };

        btnAndar.setOnClickListener(listener);
        btnBahar.setOnClickListener(listener);

        // Closing notifies the server through sendAddBuddyCheck, then dismisses; it has no
        // debounce, unlike the Andar/Bahar buttons.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                soundManager.playButtonClick();
                ServerEvents.sendAddBuddyCheck();
                if (!isFinishing()) {
                    ConnectionManager.dismissDialog(dialog);
                }
            }
        });

        // Each built code is tested with contains against every card code; for x from 2 to 14 each
        // code matches exactly one entry, so img1 to img4 get that rank in K, L, F and S order. An
        // x with no match leaves that image without a card background.
        for (int i = 0; i < cardCodes.length; i++) {

            if (Kings.contains(cardCodes[i])) {
                img1.setBackgroundResource(cardDrawables[i]);
            } else if (Lions.contains(cardCodes[i])) {
                img2.setBackgroundResource(cardDrawables[i]);
            } else if (Flowers.contains(cardCodes[i])) {
                img3.setBackgroundResource(cardDrawables[i]);
            } else if (Stars.contains(cardCodes[i])) {
                img4.setBackgroundResource(cardDrawables[i]);
            }
        }

        // Any failure while showing is swallowed, so the dialog simply does not appear.
        try {
            ConnectionManager.showDialog(dialog);
        } catch (Exception ignore) {
        }

    }

    /**
     * Builds and shows the scratch-game confirmation for reply 2021: the heading and message are
     * fixed English text, the bet is betPrice, and the win line reads "Upto" twice the bet. OK
     * starts ScratchGame, and both cancel controls only dismiss.
     */
    @SuppressLint("SetTextI18n")
    private void showScratchDialog(String title, long betPrice) {

        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bet_layout);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        LinearLayout mainLinear = dialog.findViewById(R.id.main_linear_bet);
        LinearLayout titleLinear = dialog.findViewById(R.id.title_linear_bet);
        LinearLayout betAmountLinear = dialog.findViewById(R.id.bet_amount_linear_bet);
        LinearLayout betLinear = dialog.findViewById(R.id.bet_linear_bet);
        LinearLayout winLinear = dialog.findViewById(R.id.win_linear_bet);
        LinearLayout msgLinear = dialog.findViewById(R.id.msg_linear);
        LinearLayout buttonLinear = dialog.findViewById(R.id.button_linear_bet);

        TextView bet = dialog.findViewById(R.id.tvtitle_bet);
        TextView msg = dialog.findViewById(R.id.msg_txt);
        TextView textWhite = dialog.findViewById(R.id.whitebet);
        TextView tvBetPrice = dialog.findViewById(R.id.bet_amount_bet);
        TextView tvWinPrice = dialog.findViewById(R.id.win_amount_bet);
        TextView winWhite = dialog.findViewById(R.id.winwhite);

        Button tvCancel = dialog.findViewById(R.id.cancel_bet);
        Button tvOk = dialog.findViewById(R.id.ok_bet);

        ImageView underline = dialog.findViewById(R.id.bet_underline_bet);
        ImageView cancel = dialog.findViewById(R.id.close_bet);

        FrameLayout.LayoutParams mainLinearParams =
                (FrameLayout.LayoutParams) mainLinear.getLayoutParams();

        mainLinearParams.width = scaleWidth(680);
        // Panel keeps a 680:370 shape; scaleWidth(680) = 1020 on a 1920-wide screen gives 1020 *
        // 370 / 680 = 555 high.
        mainLinearParams.height = scaleWidth(680) * 370 / 680;

        LinearLayout.LayoutParams titleLinearParams =
                (LinearLayout.LayoutParams) titleLinear.getLayoutParams();

        titleLinearParams.width = scaleWidth(680);
        // Float division before the int cast truncates once: 1020 * 50 / 680 = 75.0, which becomes
        // 75.
        titleLinearParams.height = (int) ((float) (scaleWidth(680) * 50) / 680);

        LinearLayout.LayoutParams centerLinearParams =
                (LinearLayout.LayoutParams) betAmountLinear.getLayoutParams();

        centerLinearParams.width = scaleWidth(680);
        centerLinearParams.height = (int) ((float) (scaleWidth(680) * 65) / 680);
        centerLinearParams.topMargin = scaleWidth(30);

        LinearLayout.LayoutParams betLinearParams =
                (LinearLayout.LayoutParams) betLinear.getLayoutParams();

        // Bet and win columns are each 270 wide with 50-unit margins facing each other, leaving a
        // 100-unit gap between them.
        betLinearParams.width = scaleWidth(270);
        betLinearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        betLinearParams.rightMargin = scaleWidth(50);

        LinearLayout.LayoutParams winLinearParams =
                (LinearLayout.LayoutParams) winLinear.getLayoutParams();

        winLinearParams.width = scaleWidth(270);
        winLinearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        winLinearParams.leftMargin = scaleWidth(50);

        LinearLayout.LayoutParams msgLinearParams =
                (LinearLayout.LayoutParams) msgLinear.getLayoutParams();

        msgLinearParams.width = scaleWidth(552);
        msgLinearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        msgLinearParams.topMargin = scaleWidth(20);

        LinearLayout.LayoutParams buttonLinearParams =
                (LinearLayout.LayoutParams) buttonLinear.getLayoutParams();
        buttonLinearParams.width = scaleWidth(680);
        buttonLinearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        buttonLinearParams.topMargin = scaleWidth(25);

        LinearLayout.LayoutParams underlineParams =
                (LinearLayout.LayoutParams) underline.getLayoutParams();

        underlineParams.width = scaleWidth(160);
        underlineParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams okButtonParams =
                (LinearLayout.LayoutParams) tvOk.getLayoutParams();

        okButtonParams.width = scaleWidth(148);
        okButtonParams.height = (int) ((float) (scaleWidth(148) * 68) / 148);
        okButtonParams.leftMargin = scaleWidth(25);

        LinearLayout.LayoutParams cancelButtonParams =
                (LinearLayout.LayoutParams) tvCancel.getLayoutParams();

        cancelButtonParams.width = scaleWidth(148);
        cancelButtonParams.height = (int) ((float) (scaleWidth(148) * 68) / 148);
        cancelButtonParams.rightMargin = scaleWidth(25);

        // Same close-icon sizing and top-right placement as the Andar Bahar dialog, so both
        // dialogs put their close button in the same spot.
        int cancelWidth = gameSettings.screenWidth * 80 / 1280;
        int cancelHeight = cancelWidth * 79 / 80;

        FrameLayout.LayoutParams cancelParams =
                new FrameLayout.LayoutParams(
                        cancelWidth,
                        cancelHeight,
                        Gravity.TOP | Gravity.RIGHT);

        cancelParams.rightMargin = gameSettings.screenWidth * 18 / 1280;
        cancelParams.topMargin = gameSettings.screenHeight * 14 / 720;
        cancel.setLayoutParams(cancelParams);


        bet.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(35.0f));

        textWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(29.0f));
        winWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(29.0f));

        tvWinPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(29.0f));
        tvBetPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(29.0f));

        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(28.0f));

        tvOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(23.0f));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth(23.0f));

        bet.setTypeface(fontHelper.typeface);

        textWhite.setTypeface(fontHelper.typeface);
        winWhite.setTypeface(fontHelper.typeface);

        tvWinPrice.setTypeface(fontHelper.typeface);
        tvBetPrice.setTypeface(fontHelper.typeface);

        msg.setTypeface(fontHelper.typeface);

        tvOk.setTypeface(fontHelper.typeface);
        tvCancel.setTypeface(fontHelper.typeface);

        bet.setText("Scratch Game");
        msg.setText("Assume Random card and scratch them to win chips! Want to try your Luck?");
        // Bet text is the compact price; the win text doubles it, so a price of 500 shows as the
        // compact forms of 500 and 1000.
        tvBetPrice.setText(String.format("%s", PreferenceManager.formatCompact(betPrice)));
        tvWinPrice.setText(String.format("Upto %s", PreferenceManager.formatCompact(betPrice * 2)));

        // Both cancel paths play the click sound, call ServerEvents.doNothing and dismiss,
        // swallowing any dismiss error.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playButtonClick();
                ServerEvents.doNothing();
                try {
                    ConnectionManager.dismissDialog(dialog);
                } catch (Exception ignore) {
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playButtonClick();
                ServerEvents.doNothing();
                try {
                    ConnectionManager.dismissDialog(dialog);
                } catch (Exception ignore) {
                }
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before ScratchGame starts, so it does not stay open over
                // this screen when the player returns.
                try {
                    ConnectionManager.dismissDialog(dialog);
                } catch (Exception ignore) {
                }
                soundManager.playButtonClick();
                Intent intent = new Intent(getApplicationContext(), ScratchGame.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        });
        // Shown through ConnectionManager only while this activity is not finishing.
        if (!dialog.isShowing()) {
            DebugLogger.log("WWWWWWWWWWWWW DIALOG OPEN");
            if (!isFinishing()) {
                ConnectionManager.showDialog(dialog);
            }
        }
    }

    /**
     * Maps a height in 720-unit design space to pixels, truncating: 400 on a 1080-high screen is
     * 600.
     */
    private int scaleHeight(int value) {
        return gameSettings.screenHeight * value / 720;
    }

    /**
     * Maps a width in 1280-unit design space to pixels, truncating: 225 on a 1920-wide screen is
     * 337 (337.5 before truncation).
     */
    private int scaleWidth(int value) {
        return gameSettings.screenWidth * value / 1280;
    }

    /**
     * The callback runs on the thread that called this method, the main thread from onCreate, so
     * every branch may touch views directly. Branches are chosen by msg.what alone; most hide the
     * loader, and those carrying data parse msg.obj as JSON and act only when its "err" flag is
     * false.
     */
    private void createHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 7546) {

                    // Clears the pending-video flag set by the watch button without opening any
                    // game.
                    gameSettings.miniGameVideoPending = false;

                } else if (msg.what == 8453) {

                    // Clears the pending-video flag, then dismisses the dialog made by the latest
                    // showWatchVideoDialog call and opens the game recorded in gameType; any other
                    // gameType value opens nothing.
                    gameSettings.miniGameVideoPending = false;
                    watchVideoDialog.dismiss();

                    if (gameType == 0) {

                        Intent intent = new Intent(MiniGame.this, Andar_Bahar.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                    } else if (gameType == 1) {

                        Intent intent = new Intent(MiniGame.this, High_Low.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    }

                } else if (msg.what == 2028) {

                    // Shows the loader and sends sendSocialIn; a later reply such as 2041 hides
                    // the loader again.
                    loader.showLoader();
                    ServerEvents.sendSocialIn();

                } else if (msg.what == 2041) {

                    // Prices are taken from the reply's "data" object and handed to setPrices as a
                    // string; a parse failure leaves the labels as they were.
                    loader.hideLoader();

                    try {

                        JSONObject response = new JSONObject(msg.obj.toString());
                        boolean err = response.getBoolean("err");

                        if (!err) {
                            JSONObject data = response.getJSONObject("data");
                            setPrices(data.toString());
                        }

                    } catch (JSONException e) {
                    }

                } else if (msg.what == 2009) {

                    // Closes the screen with the exit animation; finish already clears the
                    // handler, and any exception here is swallowed.
                    try {
                        loader.hideLoader();

                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        clearHandler();
                    } catch (Exception ignore) {
                    }

                } else if (msg.what == 2021) {

                    // Price comes from data.price and title from the top level of the reply; both
                    // must exist or JSONException skips the dialog.
                    loader.hideLoader();
                    DebugLogger.log("wwww :: SCRATCH MINI Handler ");

                    try {

                        JSONObject resp = new JSONObject(msg.obj.toString());

                        boolean error = resp.getBoolean("err");

                        if (!error) {
                            JSONObject data = resp.getJSONObject("data");
                            long price = data.getLong("price");
                            String title = resp.getString("title");
                            showScratchDialog(title, price);
                        }

                    } catch (JSONException ignore) {
                    }

                } else if (msg.what == 2022) {

                    // Only hides the loader.
                    loader.hideLoader();

                } else if (msg.what == 2018) {

                    // Opens High_Low with no extras when err is false; the raw reply is logged
                    // either way after parsing.
                    loader.hideLoader();

                    DebugLogger.log("WWWW : HI_LO_INFORMATION IN MINI GAME ");

                    try {

                        JSONObject res = new JSONObject(msg.obj.toString());

                        if (!res.getBoolean("err")) {

                            Intent intent = new Intent(getApplicationContext(), High_Low.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        }

                    } catch (JSONException ignore) {
                    }

                    DebugLogger.log("WWWW : HI_LO_INFORMATION  " + msg.obj.toString());

                } else if (msg.what == 2019) {

                    // Unlike 2018, this passes data.price as a long extra "PRICE" and data.card as
                    // a string extra "CARD" to High_Low.
                    loader.hideLoader();

                    DebugLogger.log("WWWW : HI_LO_REQUEST IN MINI GAME ");

                    try {

                        JSONObject res = new JSONObject(msg.obj.toString());

                        if (!res.getBoolean("err")) {

                            JSONObject data = res.getJSONObject("data");
                            long price = data.getLong("price");
                            String card = data.getString("card");

                            Intent intent = new Intent(getApplication(), High_Low.class);
                            intent.putExtra("PRICE", price);
                            intent.putExtra("CARD", card);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                        }
                    } catch (JSONException ignore) {
                    }


                } else if (msg.what == 2024) {

                    // data.price is stored in gameSettings.timeoutMs and also passed as the bet,
                    // and data.discard becomes the card rank x for showAndarBaharDialog.
                    loader.hideLoader();

                    DebugLogger.log("WWWW : ANDAR_BAHAR_INFORMATION IN MINI GAME ");

                    try {

                        JSONObject resp = new JSONObject(msg.obj.toString());

                        boolean error = resp.getBoolean("err");

                        if (!error) {

                            JSONObject data = resp.getJSONObject("data");
                            long price = data.getLong("price");
                            int x = data.getInt("discard");
                            gameSettings.timeoutMs = price;
                            showAndarBaharDialog(price, x);


                        }

                    } catch (JSONException ignore) {
                    }

                } else if (msg.what == 1006) {

                    // Only errcode 1111 acts: it posts what = 2009, arg1 = 8 to
                    // DashBoard.mainHandler, then closes this screen and drops the handler; other
                    // codes just hide the loader.
                    loader.hideLoader();

                    try {
                        JSONObject message = new JSONObject(msg.obj.toString());
                        int errCode = message.getInt("errcode");

                        // error 1111 closes the mini games and notifies the dashboard
                        if (errCode == 1111) {

                            Message mainMsg = new Message();
                            mainMsg.what = 2009;
                            mainMsg.arg1 = 8;
                            DashBoard.mainHandler.sendMessage(mainMsg);
                            finish();
                            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                            clearHandler();
                        }

                    } catch (JSONException ignore) {
                    }

                } else if (msg.what == 1060) {

                    // Only hides the loader, with any exception swallowed.
                    try {
                        loader.hideLoader();
                    } catch (Exception ignore) {
                    }

                } else if (msg.what == 0) {

                    // briefly disable the Andar Bahar button
                    buttonEnabled = false;
                    // The re-enable runs on a new Handler bound to the current looper one second
                    // later; onClick skips the Andar Bahar launch while buttonEnabled is false.
                    playAndarBaharButton.setAlpha(0.7f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonEnabled = true;
                            playAndarBaharButton.setAlpha(1f);
                        }
                    }, 1000);
                } else {
                    // Codes not listed above are only logged.
                    DebugLogger.log("WWWW : SOMETHING IN MINI GAME ");
                }

                // Returning false marks the message as not fully handled by the callback, so
                // Handler also calls its own handleMessage.
                return false;
            }
        });

    }

    /**
     * Thin wrapper over setVisibility, used for the feature-flag rows in onCreate.
     */
    private void setViewVisibility(View view, int visible) {
        view.setVisibility(visible);
    }

    /**
     * Builds and shows the rewarded-video offer for gameType 0 or 1, replacing the
     * watchVideoDialog field each call. Watching marks a video as pending and shows
     * DashBoard.rewardedAd when loaded; handler messages 7546 and 8453 later clear the flag, and
     * 8453 also opens the game.
     */
    private void showWatchVideoDialog() {

        watchVideoDialog = new Dialog(this, R.style.Theme_Transparent);
        watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watchVideoDialog.setContentView(R.layout.watch_video_dialog);
        watchVideoDialog.setCancelable(false);
        Objects.requireNonNull(watchVideoDialog.getWindow()).getAttributes().
                windowAnimations = R.style.PauseDialogAnimation;


        Button btnWatchVideo = watchVideoDialog.findViewById(R.id.btnWatchVideo);
        Button btnClose = watchVideoDialog.findViewById(R.id.btnClose);
        TextView tvMessage = watchVideoDialog.findViewById(R.id.message);

        // Only gameType 0 and 1 set a message; any other value keeps the layout's own text.
        if (gameType == 0) {
            tvMessage.setText("Watch Video & play interesting Andar-Bahar game\nand get chance to win thousands of chips");
        } else if (gameType == 1) {
            tvMessage.setText("Watch Video & play interesting Hi-Lo game\nand get chance to win thousands of chips");
        }

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gameType == 0) {
                    AnalyticsTracker.getInstance(MiniGame.this)
                            .logEvent("andar_bahar_watch_video");

                } else if (gameType == 1) {
                    AnalyticsTracker.getInstance(MiniGame.this)
                            .logEvent("hi_lo_watch_video");
                }

                // Set before checking the ad, so the flag stays true even when no ad can be shown;
                // only handler messages 7546 and 8453 clear it.
                gameSettings.miniGameVideoPending = true;
                if (DashBoard.rewardedAd != null && DashBoard.rewardedAd.isLoaded()) {
                    DashBoard.rewardedAd.show(MiniGame.this);
                } else {
                    // With an ad object that is not yet loaded, a load is requested and an alert
                    // is shown; with no ad object at all, nothing visible happens.
                    if (DashBoard.rewardedAd != null) {
                        DashBoard.rewardedAd.loadAd();
                        ConnectionManager.showAlertWithFreeChips(MiniGame.this, false, false
                                , getResources().getString(R.string.videonotavailable), "Alert", "OK");
                    }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any gameType other than 0 logs the Hi-Lo close event.
                if (gameType == 0) {
                    AnalyticsTracker.getInstance(MiniGame.this).
                            logEvent("andar_bahar_watch_video_close");
                } else {
                    AnalyticsTracker.getInstance(MiniGame.this).
                            logEvent("hi_lo_watch_video_close");
                }

                soundManager.playButtonClick();
                btnClose.startAnimation(clickAnimation);
                watchVideoDialog.dismiss();

            }
        });

        // Shown directly on the dialog rather than through ConnectionManager.showDialog, unlike
        // the other dialogs here.
        watchVideoDialog.show();

    }

    /**
     * Removes every queued message and callback from the static handler before nulling it, so no
     * reply is processed after this screen starts closing.
     */
    @Override
    public void finish() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);  // Remove all pending messages
            handler = null;
        }
        super.finish();
    }

    /**
     * Every tap passes the one-second debounce and the ready check first, then the tapped view
     * picks the action. Andar Bahar and Hi-Lo need a coin balance above zero and otherwise offer a
     * video; scratch and slot open with no balance check.
     */
    @Override
    public void onClick(View view) {

        // Compared with elapsedRealtime, which keeps counting during device sleep, so the window
        // is real elapsed time; the timestamp is only updated when the tap is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Checked after the debounce but before lastClickTime is updated, so a tap rejected here
        // does not restart the window.
        if (!ready) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (view == playAndarBaharButton) {

            // Fast mode is turned off on every accepted tap, even while buttonEnabled is false and
            // nothing launches.
            gameSettings.andarBaharFastMode = false;

            if (buttonEnabled) {
                soundManager.playButtonClick();
                playAndarBaharButton.startAnimation(clickAnimation);

                // A balance of exactly zero counts as empty and goes to the video offer with
                // gameType 0.
                if (PreferenceManager.getCoins() > 0) {
                    // open andar bahar
                    Intent intent = new Intent(MiniGame.this, Andar_Bahar.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                } else {
                    gameType = 0;
                    showWatchVideoDialog();
                }
            }

        } else if (view == playHiLoButton) {

            soundManager.playButtonClick();
            playHiLoButton.startAnimation(clickAnimation);
            // Same balance rule as Andar Bahar, with gameType 1 for the video path; there is no
            // buttonEnabled gate for Hi-Lo.
            if (PreferenceManager.getCoins() > 0) {
                Intent intent = new Intent(getApplicationContext(), High_Low.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

            } else {
                gameType = 1;
                showWatchVideoDialog();
            }

        } else if (view == playScratchButton) {

            soundManager.playButtonClick();
            playScratchButton.startAnimation(clickAnimation);
            // Starts ScratchGame directly, without the scratch confirmation dialog that handler
            // reply 2021 shows.
            Intent intent = new Intent(getApplicationContext(), ScratchGame.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

        } else if (view == playSlotButton) {

            soundManager.playButtonClick();
            playSlotButton.startAnimation(clickAnimation);
            Intent intent = new Intent(getApplicationContext(), SlotMachine.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

        } else if (view == closeButton) {
            // The isFinishing check stops a second close tap from calling finish again, and
            // soundManager is null-checked here only.
            try {
                if (!isFinishing()) {
                    if (soundManager != null) {
                        soundManager.playButtonClick();
                    }

                    finish();
                    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                    clearHandler();
                }
            } catch (Exception ignore) {
            }

        } else if (view == userChipsButton) {


            soundManager.playButtonClick();
            userChipsButton.startAnimation(clickAnimation);
            // Sets isFullscreen before opening CoinStore; the next onResume sees it, clears it and
            // shows the out-of-chips prompt.
            gameSettings.isFullscreen = true;
            Intent intent = new Intent(getApplicationContext(), CoinStore.class);
            startActivity(intent);
            overridePendingTransition(R.anim.to_righttoleft, R.anim.none);

        }
    }

    /**
     * The call order matters: helper objects come before initViews, the views before layout and
     * text styling, and the handler before onResume publishes it. Prices come from the "Data"
     * extra when present, and feature flags in gameSettings decide which game rows show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mini_game);

        // Created before initViews and the styling methods, which read fontHelper.typeface.
        fontHelper = new FontProvider(getAssets());
        loader = new LoaderView(this);
        soundManager = SoundManager.getInstance(getApplicationContext());

        initViews();

        applyLayoutParams();

        applyTextStyles();

        // Must run before onResume, which copies handler into gameSettings.uiHandler.
        createHandler();

        Bundle bundle;

        // The extra is expected to hold the same JSON shape that setPrices reads.
        if (getIntent().hasExtra("Data")) {

            bundle = getIntent().getExtras();
            String data = bundle.getString("Data");
            setPrices(data);

        } else {
            // Without price data all four chip rows are hidden rather than left blank.
            hiLoChipLinear.setVisibility(View.GONE);
            scratchChipLinear.setVisibility(View.GONE);
            andarChipLinear.setVisibility(View.GONE);
            slotChipLinear.setVisibility(View.GONE);
        }

        // Only an adShowCount of exactly 1 sets isSessionActive; other counts leave it as it was.
        if (gameSettings.adShowCount == 1) {
            gameSettings.isSessionActive = true;
        }

        if (gameSettings.highLowEnabled) {
            setViewVisibility(hiLoLinear, View.VISIBLE);
        } else {
            setViewVisibility(hiLoLinear, View.GONE);
        }

        if (gameSettings.andarBaharEnabled) {
            setViewVisibility(andarBaharLinear, View.VISIBLE);
        } else {
            setViewVisibility(andarBaharLinear, View.GONE);
        }

        // Whichever way scratchEnabled and isFirstLaunch are set, these two blocks hide the
        // scratch and slot chip rows; the game rows themselves stay as the layout declares.
        if (gameSettings.scratchEnabled) {
            setViewVisibility(scratchChipLinear, View.GONE);
        } else {
            setViewVisibility(scratchChipLinear, View.GONE);
        }

        if (gameSettings.isFirstLaunch) {
            setViewVisibility(slotChipLinear, View.GONE);
        } else {
            setViewVisibility(slotChipLinear, View.GONE);
        }

        // Loaded last, yet no click can use it before onResume sets ready, so it is always in
        // place when a button animates.
        clickAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_click);

    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Runs on first show and each return from a game or the store: refreshes the coin label,
     * detaches ScratchGame's handler, registers with ConnectionManager and re-points
     * gameSettings.uiHandler at this screen's handler. All of it sits in one try block, so an
     * exception before ready = true leaves taps ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            if (userChipsButton != null) {
                userChipsButton.setText(PreferenceManager.formatCompact(PreferenceManager.getCoins()));
            }

            // Nulling ScratchGame's static handler stops messages meant for the scratch screen
            // from reaching it once this screen is showing again.
            if (ScratchGame.messageHandler != null) {
                ScratchGame.messageHandler = null;
            }

            ConnectionManager.onActivityResume(this);
            // Re-published on every resume, so messages posted through gameSettings.uiHandler
            // reach this screen again after a game screen had its turn.
            gameSettings.uiHandler = handler;

            ready = true;

            // Set only by the chips-button path before CoinStore; it is cleared first so the
            // out-of-chips prompt appears once per store visit.
            if (gameSettings.isFullscreen) {
                gameSettings.isFullscreen = false;
                ConnectionManager.showOutOfChips(this, true, false);
            }

        } catch (Exception ignore) {
        }

    }
}
