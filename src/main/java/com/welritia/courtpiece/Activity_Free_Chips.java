/*
 * Shows a screen of ways to earn free chips (watch a rewarded video, rate, the FB row, share a
 * link) plus a close button. onCreate inflates the layout, fetches the shared sound and settings
 * singletons, then setupViews scales fonts, fills in reward amounts and hides rows, and
 * resizeViews sizes images from design dimensions. A static Handler, built in createMessageHandler
 * and handed to config.uiHandler in onResume, takes messages that drive the video countdown or
 * close the screen. One click listener serves every row with a two-second debounce, and finish
 * clears the handler.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.ui.BaseActivity;

/**
 * One onClick serves every row; the clicked view is matched by reference against the stored
 * layouts and close button.
 */
public class Activity_Free_Chips extends BaseActivity implements View.OnClickListener {

    private FontProvider fonts;
    private GameSettings config;
    private SoundManager sound;
    /**
     * Current text of the watch button: either "Watch" or an mm:ss countdown.
     */
    private String watchLabel;

    private TextView watchButton,rateButton,fbShareButton,shareOtherButton,closeButton;

    /**
     * Static so other classes can post to it; assigned in createMessageHandler, published in
     * onResume, and set to null in finish.
     */
    public static Handler messageHandler;

    private ConstraintLayout watchLayout,rateLayout,fbShareLayout,shareOtherLayout;
    /**
     * elapsedRealtime of the last accepted click; starting at 0 lets the first click through once
     * the device has been up more than two seconds.
     */
    private  long LAST_UPDATE_TIME = 0;

    /**
     * Must run after setContentView and after config and fonts are set. Text sizes are in pixels
     * from config.scaleFloatToWidth, so text scales with screen width: title 50, reward labels 28,
     * buttons 36. Listeners go on the row layouts, not the buttons, so a tap anywhere in a row
     * counts; only close uses its button.
     */
    private void setupViews(){
        TextView title = findViewById(R.id.tvTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(50));
        title.setTypeface(fonts.typeface);


        watchLayout = findViewById(R.id.clWatchVideo);
        watchLayout.setOnClickListener(this);

        TextView chipsVideo = findViewById(R.id.tvVideoReward);
        chipsVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(28));
        chipsVideo.setTypeface(fonts.typeface);

        watchButton= findViewById(R.id.btnWatchVideo);
        watchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(36));
        watchButton.setTypeface(fonts.typeface);

        rateLayout = findViewById(R.id.clRateUs);
        rateLayout.setOnClickListener(this);

        TextView chipsRate= findViewById(R.id.tvRateReward);
        chipsRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(28));
        chipsRate.setTypeface(fonts.typeface);

        rateButton= findViewById(R.id.btnRateUs);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(36));
        rateButton.setTypeface(fonts.typeface);

        fbShareLayout = findViewById(R.id.clFbShare);
        fbShareLayout.setOnClickListener(this);

        TextView chipsFbShare= findViewById(R.id.tvFbShareReward);
        chipsFbShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(28));
        chipsFbShare.setTypeface(fonts.typeface);

        fbShareButton= findViewById(R.id.btnFbShare);
        fbShareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(36));
        fbShareButton.setTypeface(fonts.typeface);


        shareOtherLayout = findViewById(R.id.clShareOther);
        shareOtherLayout.setOnClickListener(this);

        TextView chipsShareOther = findViewById(R.id.tvShareOtherReward);
        chipsShareOther.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(28));
        chipsShareOther.setTypeface(fonts.typeface);

        shareOtherButton= findViewById(R.id.btnShareOther);
        shareOtherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(36));
        shareOtherButton.setTypeface(fonts.typeface);


        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        ImageView ivSep1 = findViewById(R.id.ivSep1);
        ImageView ivSep2 = findViewById(R.id.ivSep2);
        ImageView ivSep3 = findViewById(R.id.ivSep3);

        // An adPriority of 0 hides the video row together with its separator.
        if(config.adPriority == 0){
            watchLayout.setVisibility(View.GONE);
            ivSep1.setVisibility(View.GONE);
        }

        // Each reward label is filled even when its row is hidden.
        chipsVideo.setText(PreferenceManager.formatStringNumber(String.valueOf(config.videoBonus)));

        // A stored rate value of 0 hides the rate row and ivSep2.
        if(PreferenceManager.getRate() == 0) {
            rateLayout.setVisibility(View.GONE);
            ivSep2.setVisibility(View.GONE);
        }

        chipsRate.setText(PreferenceManager.formatStringNumber(String.valueOf(config.rateBonus)));

        // contentEquals is an exact, case-sensitive match, so only a login type of exactly "FB"
        // hides this row and ivSep3.
        if(PreferenceManager.getLoginType().contentEquals("FB")) {
            fbShareLayout.setVisibility(View.GONE);
            ivSep3.setVisibility(View.GONE);
        }

        chipsFbShare.setText(PreferenceManager.formatStringNumber(String.valueOf(config.fbLoginBonus)));

        // The share-other row shows config.fbInviteBonus as its reward.
        chipsShareOther.setText(PreferenceManager.formatStringNumber(String.valueOf(config.fbInviteBonus)));
    }

    /**
     * Created in onCreate on the main thread, so the Handler uses the main looper and its callback
     * may touch views directly.
     */
    private void createMessageHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // 3078: seconds left until the next video; 2009: close this screen
                switch (message.what) {
                    case 3078:
                        // message.obj must be an Integer holding seconds left; any other type
                        // fails this cast.
                        int interval = (Integer)message.obj;
                        // Zero or less ends the countdown: the row is re-enabled and the button
                        // shows "Watch" on the btn_watch background.
                        if (interval <= 0) {
                            watchLabel = "Watch";
                            watchLayout.setEnabled(true);
                            watchButton.setText(String.format("%s",watchLabel));
                            watchButton.invalidate();
                            watchButton.setBackgroundResource(R.drawable.btn_watch);
                        } else {
                            // Disabling the row stops its onClick from firing while the countdown
                            // runs. Example: 125 seconds gives 125/60 = 2 and 125%60 = 5, shown as
                            // "02:05".
                            watchLayout.setEnabled(false);
                            int minuts = interval/60;
                            int seconds = interval%60;
                            watchLabel = String.format("%02d:%02d", minuts, seconds);
                            watchButton.setText(String.format("%s",watchLabel));
                            watchButton.setBackgroundResource(R.drawable.btn_disable);
                        }
                        break;
                    // Message 2009 closes the screen through the overridden finish, which also
                    // clears this handler.
                    case 2009:
                        finish();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Each view width comes from config.toWidthUnits of its design width; height keeps the design
     * aspect ratio as w * designHeight / designWidth, truncated by integer division. The same
     * pattern repeats for every row: icon 197 square, chip background 168x48, chip icon 30 square,
     * button 227x76, and a 2x300 separator after the first three rows. It uses the button fields
     * assigned in setupViews, so it must run after it.
     */
    private void resizeViews() {

        int w,h;

        w = config.toWidthUnits(197);
        h = (w * 197) / 197;
        ConstraintLayout.LayoutParams watchIcon = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivWatchVideo).getLayoutParams());
        watchIcon.width = w;
        watchIcon.height = h;

        w = config.toWidthUnits(168);
        h = (w * 48) / 168;

        ConstraintLayout.LayoutParams watchChipsBg = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivChipsBgVideo).getLayoutParams());
        watchChipsBg.width = w;
        watchChipsBg.height = h;
        // The top margin is 10/48 of the background height. Example: if toWidthUnits(168) returns
        // 336, the height is 336*48/168 = 96 and the margin is 10*96/48 = 20.
        watchChipsBg.topMargin = (10 * h)/48;

        w = config.toWidthUnits(30);
        h = (w * 30) / 30;

        ConstraintLayout.LayoutParams watchChipsVideo = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivChipsVideo).getLayoutParams());
        watchChipsVideo.width = w;
        watchChipsVideo.height = h;

        w = config.toWidthUnits(227);
        h = (w * 76) / 227;

        ConstraintLayout.LayoutParams btnWatchVideo = ((ConstraintLayout.LayoutParams) watchButton.getLayoutParams());
        btnWatchVideo.width = w;
        btnWatchVideo.height = h;

        w = config.toWidthUnits(2);
        // The separator height is 150 times its width, so a width of 3 gives a height of 450.
        h = (w * 300) / 2;

        ConstraintLayout.LayoutParams sep1 = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivSep1).getLayoutParams());
        sep1.width = w;
        sep1.height = h;


        w = config.toWidthUnits(197);
        h = (w * 197) / 197;
        ConstraintLayout.LayoutParams rateIcon = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivRateUs).getLayoutParams());
        rateIcon.width = w;
        rateIcon.height = h;

        w = config.toWidthUnits(168);
        h = (w * 48) / 168;

        ConstraintLayout.LayoutParams rateChipsRate = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivChipsRateBg).getLayoutParams());
        rateChipsRate.width = w;
        rateChipsRate.height = h;
        rateChipsRate.topMargin = (10 * h)/48;

        w = config.toWidthUnits(30);
        h = (w * 30) / 30;

        ConstraintLayout.LayoutParams rateChipsVideo = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivChipsRate).getLayoutParams());
        rateChipsVideo.width = w;
        rateChipsVideo.height = h;

        w = config.toWidthUnits(227);
        h = (w * 76) / 227;

        ConstraintLayout.LayoutParams btnRateUs = ((ConstraintLayout.LayoutParams) rateButton.getLayoutParams());
        btnRateUs.width = w;
        btnRateUs.height = h;

        w = config.toWidthUnits(2);
        h = (w * 300) / 2;

        ConstraintLayout.LayoutParams sep2 = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivSep2).getLayoutParams());
        sep2.width = w;
        sep2.height = h;


        w = config.toWidthUnits(197);
        h = (w * 197) / 197;
        ConstraintLayout.LayoutParams fbIcon = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivFbShare).getLayoutParams());
        fbIcon.width = w;
        fbIcon.height = h;

        w = config.toWidthUnits(168);
        h = (w * 48) / 168;

        ConstraintLayout.LayoutParams fbChipsBg = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivBgChipsFbShare).getLayoutParams());
        fbChipsBg.width = w;
        fbChipsBg.height = h;
        fbChipsBg.topMargin = (10 * h)/48;

        w = config.toWidthUnits(30);
        h = (w * 30) / 30;

        ConstraintLayout.LayoutParams fbChips = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivChipsFbShare).getLayoutParams());
        fbChips.width = w;
        fbChips.height = h;

        w = config.toWidthUnits(227);
        h = (w * 76) / 227;

        ConstraintLayout.LayoutParams btnFbShare = ((ConstraintLayout.LayoutParams) fbShareButton.getLayoutParams());
        btnFbShare.width = w;
        btnFbShare.height = h;

        w = config.toWidthUnits(2);
        h = (w * 300) / 2;

        ConstraintLayout.LayoutParams sep3 = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivSep3).getLayoutParams());
        sep3.width = w;
        sep3.height = h;


        w = config.toWidthUnits(197);
        h = (w * 197) / 197;
        ConstraintLayout.LayoutParams shareOtherIcon = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivShareOther).getLayoutParams());
        shareOtherIcon.width = w;
        shareOtherIcon.height = h;

        w = config.toWidthUnits(168);
        h = (w * 48) / 168;

        ConstraintLayout.LayoutParams shareChipsBg = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivBgChipsShareother).getLayoutParams());
        shareChipsBg.width = w;
        shareChipsBg.height = h;
        shareChipsBg.topMargin = (10 * h)/48;

        w = config.toWidthUnits(30);
        h = (w * 30) / 30;

        ConstraintLayout.LayoutParams shareChips = ((ConstraintLayout.LayoutParams) findViewById(R.id.ivChipsShareother).getLayoutParams());
        shareChips.width = w;
        shareChips.height = h;

        w = config.toWidthUnits(227);
        h = (w * 76) / 227;

        ConstraintLayout.LayoutParams btnShareOther = ((ConstraintLayout.LayoutParams) shareOtherButton.getLayoutParams());
        btnShareOther.width = w;
        btnShareOther.height = h;


        // The close button stays square at 84 design units.
        w = config.toWidthUnits(84);
        h = (w * 84) / 84;

        ConstraintLayout.LayoutParams btnClose = ((ConstraintLayout.LayoutParams) closeButton.getLayoutParams());
        btnClose.width = w;
        btnClose.height = h;


    }


    /**
     * Sends the stored reference link as plain text through a system chooser; no chips are granted
     * in this method.
     */
    private void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String refCode = PreferenceManager.getReferenceLink();
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Join me with world fastest Court Piece game, and compete with me. "+refCode);
        startActivity(Intent.createChooser(sendIntent, "Share link using"));
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every queued message, so a pending
     * countdown or close message cannot reach this screen after it ends.
     */
    @Override
    public void finish() {
        if(messageHandler != null){
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Any click within 2000 ms of the last accepted one, on any row, is ignored;
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the window.
        if (SystemClock.elapsedRealtime() - LAST_UPDATE_TIME < 2000L)
            return;

        LAST_UPDATE_TIME = SystemClock.elapsedRealtime();
        if(v == watchLayout) {
            try {
                sound.playButtonClick();
                // The rewarded ad is shared through DashBoard. If it is loaded it is shown;
                // otherwise a new load starts and the "video not available" alert appears. When it
                // is null, only the click sound plays.
                if (DashBoard.rewardedAd != null && DashBoard.rewardedAd.isLoaded()) {
                    DashBoard.rewardedAd.show(Activity_Free_Chips.this);
                } else {
                    if(DashBoard.rewardedAd != null) {
                        DashBoard.rewardedAd.loadAd();
                        ConnectionManager.showAlert(Activity_Free_Chips.this,false,false,getResources().getString(R.string.videonotavailable),"Alert");
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }else if(v == rateLayout) {
            sound.playButtonClick();
            // The rate row only posts message 1083 to DashBoard.mainHandler, if that handler
            // exists, and then closes this screen.
            if(DashBoard.mainHandler != null)
                DashBoard.mainHandler.sendEmptyMessage(1083);

            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }else if(v == fbShareLayout) {
            sound.playButtonClick();
            // Opens the connect screen with isFromFreeChips set to true; this screen stays open
            // beneath it.
            Intent iFacebook = new Intent(getApplicationContext(),Activity_Connect_With_Facebook.class);
            iFacebook.putExtra("isFromFreeChips",true);
            startActivity(iFacebook);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }else if(v == shareOtherLayout) {
            sound.playButtonClick();
            // The transition override runs after the chooser starts and this screen stays open.
            shareApp();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }else if(v == closeButton) {
            sound.playButtonClick();
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }
    }

    /**
     * setContentView must come before setupViews and resizeViews, which look up views. The handler
     * is built last so onResume can hand it to config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_chips);
        sound = SoundManager.getInstance(this);
        config = GameSettings.getInstance();
        fonts = new FontProvider(getAssets());
        setupViews();
        resizeViews();
        createMessageHandler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is reassigned on every resume, so config.uiHandler points at this screen
        // whenever it comes back to the front.
        config.uiHandler  = messageHandler;
        ConnectionManager.onActivityResume(this);
    }
}
