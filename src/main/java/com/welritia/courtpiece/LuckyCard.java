/*
 * Runs the lucky-card screen, where the player picks one card from a suit row, claims it through
 * the server, sees the cards already owned and views the day's winners. In onCreate the views are
 * found, scaled against a 1280×720 design size and wired up, and then a request is sent to the
 * server. Replies reach the static cardHandler, which is also handed to settings.uiHandler in
 * onResume, as messages carrying JSON; it parses them into applyCardData or applyWinnerData.
 * applyCardData refreshes the shared GameSettings counters and myCards, redraws the owned-card row
 * and rebuilds the selectable row through loadSuitCards, so owned cards drop out. onClick
 * throttles taps, marks the selected card through view tags, and then either claims it with
 * playCard, shows a rewarded ad or closes the screen, while the tab RadioGroup switches among
 * three panels through showPanel.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.RewardedAd;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import views.ViewUtils;

/**
 * Acts as the listener for both RadioGroups (tabs and suits), for the buttons and for every card
 * view, so onCheckedChanged and onClick tell the sources apart by comparing the group or the view.
 */
public class LuckyCard extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Stored in playMode and sent with each claim to ServerEvents.sendClaimLuckyCard; the play-now
     * button sets PLAY_NOW and the video button sets PLAY_VIDEO.
     */
    private static final int PLAY_NOW = 0;
    private static final int PLAY_VIDEO = 1;
    /**
     * Static so other code can post to it. It is created in initHandler, handed to
     * settings.uiHandler in onResume, and set to null in finish and on each closing click, so
     * later messages can no longer reach this screen through this field.
     */
    public static Handler cardHandler;
    /**
     * Shared singleton whose screen size, counters and flags this screen both reads and writes.
     */
    GameSettings settings = GameSettings.getInstance();
    LoaderView loadingHelper;
    /**
     * Owned card codes from the server's luckyD.cards array, such as "c-12". It starts empty and
     * is replaced only when a reply carries cards; loadSuitCards skips these cards and
     * applyCardData draws them in the My Card row.
     */
    JSONArray myCards = new JSONArray();
    RadioGroup tabGroup, suitGroup;
    TextView buyCardDesc, myCardDesc;
    HorizontalScrollView cardScroller, myCardScroller;
    ImageView arrowPrev, arrowNext, myCardPrev, myCardNext;
    /**
     * Set by playCard only in mode 0, and cleared at the start of every playCard call.
     */
    String selectedCard = "";
    LinearLayout buyCardLayout, cardList, winnerChipLinear,
            winnerLayout, dataMainLinear,
            myCardContainer, myCardList, myWinnerLayout;
    RelativeLayout myCardLayout;
    Button playNowButton, videoButton;
    FontProvider typefaces;
    TextView titleText, playNowText, videoText;
    /**
     * Tint applied with setColorFilter to the selected card, a yellow at alpha 190.
     * unselectedColor has zero alpha, so a deselected card shows with no visible tint.
     */
    int selectedColor = Color.argb(190, 255, 216, 74);
    int unselectedColor = Color.argb(0, 0, 0, 0);
    FrameLayout luckyMainFrame, winnerCardFrame;
    ImageLoader imageLoader = ImageLoader.getInstance();
    TextView winnerText, myCardNoData;
    private TextView watchAlertText;
    ListView winnerListView;
    private CircularImageView winnerCircularImage;
    /**
     * Selectable card views of the current suit row, rebuilt by loadSuitCards. Each carries a
     * Boolean tag that is true only for the selected card, and playCard reads that tag.
     */
    ArrayList<ImageView> cardViews;
    RadioButton buyCardRadio, myCardRadio, winnerRadio;
    ImageView winnerSeparator, closeButton, winnerCard;
    private FrameLayout winnerImageFrame;
    private ImageView winnerBackCard, winnerChipIcon;
    private TextView winnerName;
    TextView winnerChipText, winnerChipValue;
    /**
     * Copied from settings in onCreate before initViews runs; while these are zero, scaleWidth and
     * scaleHeight return 0 for every size.
     */
    int screenHeight, screenWidth;
    boolean refreshPending = false;
    private Dialog alertDialog;
    /**
     * Set once a claim has been sent or accepted. The next successful card-data message then
     * switches to the My Card tab and clears it, and an error reply also clears it.
     */
    private boolean pendingPlay = false;
    /**
     * Time of the last button tap accepted by the 1500 ms throttle in onClick, taken from
     * SystemClock.elapsedRealtime so wall-clock changes don't affect it.
     */
    private long lastClickTime = 0;
    SoundManager soundManager;
    private Dialog notiDialog;
    private Dialog cancelDialog;
    private Animation clickAnimation;
    /**
     * PLAY_NOW or PLAY_VIDEO, set by the last button tap and sent with the claim request.
     */
    private int playMode = 0;

    /**
     * Converts a size into pixels. The value is doubled on extra-large screens or multiplied by
     * 1.5 on large ones, then multiplied by the display density and rounded. Example: 50 on a
     * large screen with density 2.0 becomes 75, then 150 px. Normal and small screens get only the
     * density step.
     */
    @SuppressLint("InlinedApi")
    private int toDp(int pixel) {
        double tempPixel = 0;
        // screenLayout packs several fields together, so masking with SCREENLAYOUT_SIZE_MASK
        // isolates the size class before the comparisons.
        int sizeType = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
        if (sizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            pixel = pixel * 2;
        }
        if (sizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            tempPixel = pixel;
            tempPixel = tempPixel * 1.5;
            pixel = (int) tempPixel;
        }
        int dp = Math.round(pixel
                * getApplicationContext().getResources().getDisplayMetrics().density);
        return dp;
    }

    /**
     * Looks up every view of the luckycard layout and sets its typeface and pixel text size. It
     * needs typefaces, screenWidth and screenHeight set first, which onCreate does. It must run
     * before applyLayoutParams and bindListeners, which use the fields filled here.
     */
    private void initViews() {

        soundManager = SoundManager.getInstance(getApplicationContext());
        luckyMainFrame = findViewById(R.id.lucky_main);
        watchAlertText = findViewById(R.id.tv_watch_alert);
        watchAlertText.setTypeface(typefaces.typeface);
        // Text sizes are given in raw pixels from scaleWidth, so text follows the screen width
        // rather than the user's font scale; 18 on a 1920-wide screen becomes 27 px.
        watchAlertText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        // Fills dataMainLinear and the winner fields early, because showPanel and applyWinnerData
        // rely on them.
        initWinnerViews();
        titleText = findViewById(R.id.luckydraw_title);
        buyCardLayout = findViewById(R.id.buycard_layout);
        buyCardDesc = findViewById(R.id.buycard_desc);
        arrowPrev = findViewById(R.id.arrow_pre);
        arrowNext = findViewById(R.id.arrow_next);
        suitGroup = findViewById(R.id.rdg_suit);
        cardScroller = findViewById(R.id.card_scroller);
        cardList = findViewById(R.id.card_list);
        playNowText = findViewById(R.id.luckydraw_playnow_txt);
        videoText = findViewById(R.id.luckydraw_video_txt);
        playNowButton = findViewById(R.id.luckydraw_playnow);
        videoButton = findViewById(R.id.luckydraw_video_btn);
        myCardRadio = findViewById(R.id.rdb_mycard);
        buyCardRadio = findViewById(R.id.rdb_buycard);
        winnerRadio = findViewById(R.id.rdb_winner);
        myCardLayout = findViewById(R.id.mycard_layout);
        myCardContainer = findViewById(R.id.mycard_container);
        myCardNoData = findViewById(R.id.mycard_nodata);
        myCardNoData.setPadding(0, 0, 0, scaleHeight(10));
        myCardPrev = findViewById(R.id.mycard_prev);
        myCardNext = findViewById(R.id.mycard_next);
        myCardScroller = findViewById(R.id.mycard_scroller);
        myCardList = findViewById(R.id.mycard_list);
        myCardDesc = findViewById(R.id.mycard_desc);

        winnerText = findViewById(R.id.winner_txt);
        winnerText.setTypeface(typefaces.typeface);
        winnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
        settings.layoutView(winnerText,/* LayoutParams.FILL_PARENT */
                -1, 400, 0, 0, 0, 0);

        winnerLayout = findViewById(R.id.winner_layout);
        winnerCard = findViewById(R.id.winner_card);
        winnerCardFrame = findViewById(R.id.winner_card_frame);
        winnerListView = findViewById(R.id.winner_listview);
        tabGroup = findViewById(R.id.rdg_btn);
        closeButton = findViewById(R.id.close_btn);

        myCardDesc.setTypeface(typefaces.typeface);
        myCardDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

        playNowText.setTypeface(typefaces.typeface);
        playNowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

        videoText.setTypeface(typefaces.typeface);
        videoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

        titleText.setTypeface(typefaces.typeface);
        buyCardRadio.setText(getString(R.string.BuyCard));
        buyCardRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
        myCardRadio.setText(getString(R.string.MyCard));
        myCardRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
        winnerRadio.setText(getString(R.string.Winner));
        winnerRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));

        buyCardRadio.setTypeface(typefaces.typeface);
        myCardRadio.setTypeface(typefaces.typeface);
        winnerRadio.setTypeface(typefaces.typeface);
        buyCardDesc.setTypeface(typefaces.typeface);
        buyCardDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
        myCardNoData.setTypeface(typefaces.typeface);
        myCardNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
        TextView see = findViewById(R.id.textor1);
        see.setTypeface(typefaces.typeface);
        see.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
        playNowButton.setTypeface(typefaces.typeface);
        playNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));

        videoButton.setTypeface(typefaces.typeface);
        videoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
    }

    /**
     * Maps a height from the 720-pixel design height to the real screen, multiplying before
     * dividing to keep integer precision. Example: 10 on a 1080-high screen gives 1080*10/720 =
     * 15.
     */
    private int scaleHeight(int original) {
        return screenHeight * original / 720;
    }


    /**
     * Same mapping as scaleHeight, against a 1280-pixel design width. 24 on a 1920-wide screen
     * gives 36, and 5 on an 800-wide screen gives 4000/1280, truncated to 3.
     */
    private int scaleWidth(int original) {
        return (screenWidth * original) / 1280;
    }

    /**
     * Creates cardHandler on the calling thread's Looper. When called from onCreate that is the
     * main thread, so the callbacks below can touch views directly. Each branch is chosen by
     * msg.what, and where obj is used it is turned into a string and parsed as JSON.
     */
    private void initHandler() {
        cardHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Winner-list reply: the loader is hidden and obj goes to applyWinnerData, which
                // ends by showing the winner panel. A parse error is swallowed and leaves the
                // panels as they were.
                if (msg.what == 2077) {
                    try {
                        hideLoading();
                        applyWinnerData(msg.obj.toString());
                        DebugLogger.log("LLLLL:" + msg.obj.toString());
                    } catch (JSONException e) {
                    }
                } else if (msg.what == 1074) {
                    // Claim result: err true, or any parse failure, shows the transaction-failed
                    // message. Otherwise pendingPlay is set, so the next card-data message opens
                    // the My Card tab.
                    loadingHelper.hideLoader();
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        if (json.getBoolean("err")) {
                            showMessageDialog("Your Transaction Failed");
                        } else {
                            pendingPlay = true;
                        }
                    } catch (Exception e) {
                        showMessageDialog("Your Transaction Failed");

                    }
                }
                // Card-data replies share this path. Only 2079 also counts today's collection, and
                // 2079 always switches to My Card, while the other two switch only when a claim is
                // pending.
                if (msg.what == 2078 ||
                        msg.what == 2079 ||
                        msg.what == 2093) {
                    try {
                        // A separate Handler on the main looper hides the loader 700 ms later,
                        // after the rows below have been rebuilt.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loadingHelper.hideLoader();
                            }
                        }, 700);
                        JSONObject json = new JSONObject(msg.obj.toString());
                        if (!json.getBoolean("err")) {

                            if (msg.what == 2079) {
                                // The reply is parsed again to read data.luckyVideo. A missing key
                                // gives -1, which, like any value other than 1, counts as a
                                // select-table collection.
                                int luckyVideo = new JSONObject(msg.obj.toString())
                                        .getJSONObject("data").optInt("luckyVideo", -1);
                                DebugLogger.log("luckyVideo >> " + luckyVideo);
                                if (luckyVideo == 1) {
                                    // Per-day counters that applyCardData and updateVideoButton
                                    // read to decide whether the play and video buttons still
                                    // allow a collection; each successful 2079 reply increments
                                    // exactly one of them.
                                    PreferenceManager.setDailyCollectOfLuckyCardFromWatchVideo(PreferenceManager.getDailyCollectOfLuckyCardFromWatchVideo() + 1);
                                } else {
                                    PreferenceManager.setDailyCollectOfLuckyCardFromSelectTable(PreferenceManager.getDailyCollectOfLuckyCardFromSelectTable() + 1);
                                }
                            }

                            refreshPending = false;
                            // applyCardData ends by checking the buy-card tab, so the switch to My
                            // Card below has to come after it or it would be overwritten.
                            applyCardData(msg.obj.toString());
                            if (msg.what == 2079 || pendingPlay) {

                                tabGroup.check(R.id.rdb_mycard);
                                pendingPlay = false;
                            }
                        } else {
                            // An error reply shows the server's msg text and drops the pending
                            // claim, so a later refresh does not jump to My Card.
                            showErrorDialog(json.getString("msg"));
                            pendingPlay = false;
                        }
                    } catch (JSONException e) {
                    }
                }
                // Only sends the liked-count request; nothing on screen changes here.
                if (msg.what == 2080) {
                    requestStatus();
                }
                // showLoading posts to the UI thread, while hideLoading calls the loader directly.
                if (msg.what == 2052) {
                    showLoading();
                } else if (msg.what == 2053) {
                    hideLoading();
                } else if (msg.what == 4856) {
                    // Clears the test, emulator and video-pending flags in the shared settings,
                    // marks a refresh as pending and asks the server to load the daily win ad.
                    settings.isTestMode = false;
                    settings.isEmulator = false;
                    settings.luckyCardVideoPending = false;
                    refreshPending = true;
                    ServerEvents.sendLoadDailyWinAd();
                } else if (msg.what == 8427) {
                    // Only sets the shared test flag.
                    settings.isTestMode = true;
                } else if (msg.what == 95325) {
                    // Sets isEmulator and shows the rewarded ad at once, as the video button does
                    // when an ad is already loaded.
                    settings.isEmulator = true;
                    DashBoard.rewardedAd.show(LuckyCard.this);
                } else if (msg.what == 69584) {
                    // Same flag reset as the earlier branch, without the refresh mark or the
                    // server request.
                    settings.isTestMode = false;
                    settings.isEmulator = false;
                    settings.luckyCardVideoPending = false;
                }
                // Returning false lets Handler.handleMessage run as well, and a plain Handler does
                // nothing there.
                return false;
            }
        });
    }

    /**
     * Starts loading the shared rewarded ad if it exists and is not loaded yet, so the video
     * button can show it without waiting; an ad that is already loaded is left alone.
     */
    private void preloadRewardedAd() {
        RewardedAd rewardedAd = DashBoard.rewardedAd;
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            DashBoard.rewardedAd.loadAd();
        }
    }

    /**
     * Sets the video label and button from the shared counters and is called from applyCardData
     * after they are refreshed. Example: playForFreeCardCount 2, two video collections today and 1
     * of 3 ads watched reach the last branch, so the label reads Already Collected and the button
     * is disabled at half alpha.
     */
    private void updateVideoButton() {
        DebugLogger.log(" >>>>> manage Video >>>> PreferenceManager.getDailyCollectOfLuckyCardFromWatchVideo() : myData.Luckycard_Playforfree_Mycardcount >> "
                + PreferenceManager.getDailyCollectOfLuckyCardFromWatchVideo() + " : " + settings.playForFreeCardCount);
        // This progress label is replaced with Already Collected in the disabled case below.
        videoText.setText(String.format("Watch Ad: %d/%d",
                settings.luckyAdsWatched, settings.luckyAdsNeeded));
        long collectedFromVideo = PreferenceManager.getDailyCollectOfLuckyCardFromWatchVideo();
        // The button is enabled while video collections are below settings.playForFreeCardCount,
        // or while luckyAdsWatched has reached luckyAdsNeeded. Only when neither holds is it dimmed to half
        // alpha and disabled.
        if (collectedFromVideo < settings.playForFreeCardCount) {
            videoButton.setAlpha(1.0f);
            videoButton.setEnabled(true);
            if (settings.luckyAdsWatched >= settings.luckyAdsNeeded) {
                // Once enough ads are watched the button becomes a claim button; onClick compares
                // its text with R.string.GetFreeCard to decide whether to call playCard.
                videoButton.setText(getString(R.string.GetFreeCard));
                videoButton.setBackgroundResource(R.drawable.video_btn);
            } else {
                videoButton.setText("Play For Free");
            }
        } else if (settings.luckyAdsWatched >= settings.luckyAdsNeeded) {
            videoButton.setAlpha(1.0f);
            videoButton.setEnabled(true);
            videoButton.setText(getString(R.string.GetFreeCard));
            videoButton.setBackgroundResource(R.drawable.video_btn);
        } else {
            videoButton.setText("Play For Free");
            videoText.setText("Already Collected");
            videoButton.setAlpha(0.5f);
            videoButton.setEnabled(false);
        }
    }

    /**
     * Hides all three panels and then shows the one given, so after each call exactly one of buy
     * card, my card and winner data is visible. Hiding first matters because the given panel is
     * itself one of the three.
     */
    private void showPanel(View panel) {
        myCardLayout.setVisibility(View.GONE);
        buyCardLayout.setVisibility(View.GONE);
        dataMainLinear.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the winner views and styles them. It runs early in initViews because styleWinnerViews
     * and showPanel need dataMainLinear and these fields.
     */
    private void initWinnerViews() {
        dataMainLinear = findViewById(R.id.data_main_linear);
        winnerSeparator = findViewById(R.id.luckwinner_seprator);
        winnerImageFrame = findViewById(R.id.winner_image_frame);
        winnerBackCard = findViewById(R.id.winner_back_card);
        winnerCircularImage = findViewById(R.id.winner_circular_image);
        winnerName = findViewById(R.id.winner_name);
        winnerChipLinear = findViewById(R.id.winner_chip_linear);
        winnerChipText = findViewById(R.id.winner_chip_text);
        winnerChipIcon = findViewById(R.id.winner_chip_icon);
        winnerChipValue = findViewById(R.id.winner_chip_value);
        myWinnerLayout = findViewById(R.id.my_winner_layout);
        styleWinnerViews();
    }

    /**
     * Sizes the winner views through settings.layoutView and sets their text sizes from
     * settings.scaleFloatToWidth.
     */
    private void styleWinnerViews() {
        settings.layoutView(winnerBackCard, 130, 100, 0, 0, 0, 0);
        settings.layoutView(winnerImageFrame, 280, 280, 0, 0, 0, 0);
        settings.layoutView(winnerChipLinear,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10,
                0, 0);
        // The circular image's existing FrameLayout params are edited in place into a square of
        // scaleWidth(230): 230 px on a 1280-wide screen and 345 px on a 1920-wide one.
        android.widget.FrameLayout.LayoutParams vip = (android.widget.FrameLayout.LayoutParams) winnerCircularImage.getLayoutParams();
        vip.height = vip.width = scaleWidth(230);
        settings.layoutView(dataMainLinear, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
        settings.layoutView(winnerSeparator, ViewGroup.LayoutParams.MATCH_PARENT, 3, 0,
                0, 0, 0);
        settings.layoutView(winnerChipIcon, 25, 25, 0, 0, 0, 0);
        winnerChipText.setTypeface(typefaces.typeface);
        winnerChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
        winnerChipValue.setTypeface(typefaces.typeface);
        winnerChipValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
        settings.layoutView(winnerName,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, -10,
                0, 0);
        winnerName.setTypeface(typefaces.typeface);
        winnerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
    }

    /**
     * Resizes layout views by editing their existing LayoutParams in place, with sizes scaled from
     * the 1280×720 design. Each cast must match the parent type of that view in the layout, or a
     * ClassCastException is thrown. Image heights are derived from the scaled width so each keeps
     * its design aspect ratio.
     */
    private void applyLayoutParams() {
        LinearLayout.LayoutParams cardListParams = (LinearLayout.LayoutParams) findViewById(R.id.card_list).getLayoutParams();
        cardListParams.height = scaleHeight(130);


        LinearLayout.LayoutParams modalFrameParams = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_frm1).getLayoutParams();
        modalFrameParams.width = scaleWidth(1230);
        modalFrameParams.leftMargin = scaleWidth(5);
        modalFrameParams.rightMargin = scaleWidth(5);
        modalFrameParams.topMargin = scaleHeight(5);
        modalFrameParams.bottomMargin = scaleHeight(5);

        FrameLayout.LayoutParams buycardParams = (FrameLayout.LayoutParams) findViewById(R.id.buycard_layout).getLayoutParams();
        buycardParams.topMargin = scaleHeight(5);

        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) findViewById(R.id.lucydraw_lin1).getLayoutParams();
        llParams.topMargin = scaleHeight(10);

        // The arrow keeps a 38:65 ratio. At 1280 wide it is 38×65 with bottom margin 65*30/65 =
        // 30; at 1920 wide it is 57×97 with margin 44.
        int prearrowWidth = scaleWidth(38);
        int prearrowHeight = prearrowWidth * 65 / 38;


        LinearLayout.LayoutParams arrowPreParams = (LinearLayout.LayoutParams) findViewById(R.id.arrow_pre).getLayoutParams();
        arrowPreParams.height = prearrowHeight;
        arrowPreParams.width = prearrowWidth;
        // topM is reused for the next arrow so both arrows sit at the same height.
        int topM = arrowPreParams.bottomMargin = prearrowHeight * (30) / 65;

        LinearLayout.LayoutParams arrowNextParams = (LinearLayout.LayoutParams) findViewById(R.id.arrow_next).getLayoutParams();
        arrowNextParams.height = prearrowHeight;
        arrowNextParams.width = prearrowWidth;
        arrowNextParams.bottomMargin = topM;


        LinearLayout.LayoutParams luckDrawParams = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_rel1).getLayoutParams();
        luckDrawParams.leftMargin = scaleWidth(10);
        luckDrawParams.rightMargin = scaleWidth(10);

        // The four suit buttons use scaleWidth for both sides, so they stay square whatever the
        // screen's aspect ratio.
        LinearLayout.LayoutParams clubParams = (LinearLayout.LayoutParams) findViewById(R.id.rdb_club).getLayoutParams();
        clubParams.height = scaleWidth(122);
        clubParams.width = scaleWidth(122);

        LinearLayout.LayoutParams loveParams = (LinearLayout.LayoutParams) findViewById(R.id.rdb_heart).getLayoutParams();
        loveParams.height = scaleWidth(122);
        loveParams.width = scaleWidth(122);

        LinearLayout.LayoutParams daimondParams = (LinearLayout.LayoutParams) findViewById(R.id.rdb_diamond).getLayoutParams();
        daimondParams.height = scaleWidth(122);
        daimondParams.width = scaleWidth(122);

        LinearLayout.LayoutParams spadeParams = (LinearLayout.LayoutParams) findViewById(R.id.rdb_spade).getLayoutParams();
        spadeParams.height = scaleWidth(122);
        spadeParams.width = scaleWidth(122);

        RelativeLayout.LayoutParams cardScrollerParams = (RelativeLayout.LayoutParams) findViewById(R.id.card_scroller).getLayoutParams();
        cardScrollerParams.topMargin = scaleHeight(30);
        LinearLayout.LayoutParams luckLinearParams = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_lin1).getLayoutParams();
        luckLinearParams.topMargin = scaleHeight(20);


        // The play-now and video buttons share one scaled width but keep different ratios, 253:72
        // and 253:82, giving 253×72 and 253×82 at 1280 wide.
        int playNowWidth = scaleWidth(253);
        int playNowHeight = playNowWidth * 72 / 253;

        LinearLayout.LayoutParams playnowParams = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_playnow).getLayoutParams();
        playnowParams.width = playNowWidth;
        playnowParams.height = playNowHeight;

        playNowButton.setLayoutParams(playnowParams);

        int videoWidth = scaleWidth(253);
        int videoHeight = videoWidth * 82 / 253;

        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_video_btn).getLayoutParams();
        videoParams.width = videoWidth;
        videoParams.height = videoHeight;
        videoButton.setLayoutParams(videoParams);

        FrameLayout.LayoutParams myCardParams = (FrameLayout.LayoutParams) findViewById(R.id.mycard_layout).getLayoutParams();
        myCardParams.height = scaleHeight(500);
        myCardParams.topMargin = scaleHeight(6);

        int prevWidth = scaleWidth(38);
        int prevHeight = prevWidth * 65 / 38;

        LinearLayout.LayoutParams mycardPrevParams = (LinearLayout.LayoutParams) findViewById(R.id.mycard_prev).getLayoutParams();
        mycardPrevParams.height = prevHeight;
        mycardPrevParams.width = prevWidth;


        LinearLayout.LayoutParams mycardRel2Params = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_rel2).getLayoutParams();
        mycardRel2Params.leftMargin = scaleWidth(20);
        mycardRel2Params.rightMargin = scaleWidth(20);
        mycardRel2Params.topMargin = scaleWidth(10);

        // The My Card scroller and its list share one width, scaleWidth(540), so the list's
        // visible area matches the scroller.
        int myScrollWidth = scaleWidth(540);
        RelativeLayout.LayoutParams myScrollParams = (RelativeLayout.LayoutParams) findViewById(R.id.mycard_scroller).getLayoutParams();
        myScrollParams.width = myScrollWidth;
        FrameLayout.LayoutParams myListParams = (FrameLayout.LayoutParams) findViewById(R.id.mycard_list).getLayoutParams();
        myListParams.height = scaleHeight(169);
        myListParams.width = myScrollWidth;
        // The winner coin image keeps a 4:1 ratio, for example 800×200 at 1280 wide.
        int imgWidth = scaleWidth(800);
        int imgHeight = imgWidth * 200 / 800;
        RelativeLayout.LayoutParams winImg = (RelativeLayout.LayoutParams) findViewById(R.id.ivWinnerCoinImage).getLayoutParams();
        winImg.width = imgWidth;
        winImg.height = imgHeight;


        int nextWidth = scaleWidth(38);
        int nextHeight = nextWidth * 65 / 38;

        LinearLayout.LayoutParams mycardNextParams = (LinearLayout.LayoutParams) findViewById(R.id.mycard_next).getLayoutParams();
        mycardNextParams.height = nextHeight;
        mycardNextParams.width = nextWidth;

        ((FrameLayout.LayoutParams) findViewById(R.id.mycard_nodata).getLayoutParams())
                .topMargin = scaleHeight(20);
        ((LinearLayout.LayoutParams) findViewById(R.id.mycard_desc).getLayoutParams()).
                topMargin = scaleHeight(30);

        // The winner card keeps 90:122 with a top margin of 18/122 of its height, which gives
        // 90×122 with margin 18 at 1280 wide.
        int winCardWidth = scaleWidth(90);
        int winCardHeight = winCardWidth * 122 / 90;
        FrameLayout.LayoutParams winCardParams = (FrameLayout.LayoutParams) findViewById(R.id.winner_card).getLayoutParams();
        winCardParams.height = winCardHeight;
        winCardParams.width = winCardWidth;
        winCardParams.topMargin = winCardHeight * (18) / 122;

        // The card frame keeps 400:302 with a bottom margin of 80/302 of its height. The list's
        // top margin below comes from the same frame height, 302*20/160 = 37 at 1280 wide.
        int winCardFrameWidth = scaleWidth(400);
        int winCardFrameHeight = winCardFrameWidth * 302 / 400;
        LinearLayout.LayoutParams winCardFrameParams = (LinearLayout.LayoutParams) findViewById(R.id.winner_card_frame).getLayoutParams();
        winCardFrameParams.height = winCardFrameHeight;
        winCardFrameParams.width = winCardFrameWidth;
        winCardFrameParams.bottomMargin = winCardFrameHeight * (80) / 302;


        LinearLayout.LayoutParams winListParams = (LinearLayout.LayoutParams) findViewById(R.id.winner_listview).getLayoutParams();
        winListParams.height = scaleWidth(500);
        winListParams.topMargin = winCardFrameHeight * (20) / 160;

        // The tab group keeps 900:60, which is 900×60 with top margin 60*10/58 = 10 at 1280 wide.
        int rdgWidth = scaleWidth(900);
        int rdgHeight = rdgWidth * 60 / 900;
        LinearLayout.LayoutParams rdbParams = (LinearLayout.LayoutParams) findViewById(R.id.rdg_btn).getLayoutParams();
        rdbParams.height = rdgHeight;
        rdbParams.width = rdgWidth;
        rdbParams.topMargin = rdgHeight * (10) / 58;

        settings.layoutView(findViewById(R.id.shadow_trump_line),
                55, 600, 0, 85, 0, 0);


    }

    /**
     * Builds a new one-button notice dialog on each call and keeps it in notiDialog so onDestroy
     * can cancel it. An empty reason shows the please-select-card HTML string, which playCard uses
     * when no card is selected; any other text is shown as given.
     */
    private void showErrorDialog(String reason) {
        notiDialog = new Dialog(this,
                R.style.Theme_Transparent);
        notiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notiDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        notiDialog.setContentView(R.layout.noti_small_dialog);

        ViewGroup.LayoutParams framep = notiDialog.findViewById(R.id.mainlinear_so).getLayoutParams();
        framep.width = scaleWidth(800);

        TextView tvTitle = notiDialog.findViewById(R.id.tvTitle);
        tvTitle.setPadding(scaleWidth(20), scaleHeight(20), scaleWidth(20), scaleHeight(20));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
        tvTitle.setTypeface(typefaces.typeface);
        tvTitle.setText("Lucky Card");

        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) notiDialog.findViewById(R.id.line).getLayoutParams();
        lineParams.height = scaleHeight(4);
        lineParams.width = scaleWidth(600);

        TextView tvMessage = notiDialog.findViewById(R.id.tvMessage);
        tvMessage.setTypeface(typefaces.typeface);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
        Button button1 = notiDialog.findViewById(R.id.button1);
        button1.setTypeface(typefaces.typeface);
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
        button1.setText("Ok");

        Button button2 = notiDialog.findViewById(R.id.button2);
        // Only the Ok button is used; button2 is hidden but still sized below.
        button2.setVisibility(View.GONE);

        LinearLayout.LayoutParams btn1Params = (LinearLayout.LayoutParams) notiDialog.findViewById(R.id.button1).getLayoutParams();
        btn1Params.height = scaleHeight(60);
        btn1Params.width = scaleWidth(120);

        LinearLayout.LayoutParams messParams = (LinearLayout.LayoutParams) notiDialog.findViewById(R.id.tvMessage).getLayoutParams();
        messParams.topMargin = scaleHeight(30);

        LinearLayout.LayoutParams actParams = (LinearLayout.LayoutParams) notiDialog.findViewById(R.id.llButtons).getLayoutParams();
        actParams.topMargin = scaleHeight(30);

        LinearLayout.LayoutParams btn2Params = (LinearLayout.LayoutParams) notiDialog.findViewById(R.id.button2).getLayoutParams();
        btn2Params.height = scaleHeight(60);
        btn2Params.width = scaleWidth(120);

        if (reason.equals("")) {

            tvMessage.setText(Html.fromHtml(getString(R.string.please_select_lucky_card)));
        } else {
            tvMessage.setText(reason);
        }

        // Ok only dismisses the dialog and changes nothing else.
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ConnectionManager.dismissDialog(notiDialog);

            }
        });
        // Skipped while the activity is finishing, because a dialog needs a live window.
        if (!isFinishing()) {
            ConnectionManager.showDialog(notiDialog);
        }
    }

    private void logHeartBeat(Button dimButton, boolean isEnable) {
        new StringBuilder().append("startHeartBeat: ").append(isEnable).append(dimButton);
    }

    /**
     * Checks the buy-card tab before setting the listener, so selectTab does not run here and the
     * panels keep their layout visibility. The descriptions embed the compact reward and the
     * bought-card multiplier from settings, and the first suit row is built without a click sound.
     */
    @SuppressLint("SetTextI18n")
    private void bindListeners() {
        tabGroup.check(R.id.rdb_buycard);
        tabGroup.setOnCheckedChangeListener(this);
        suitGroup.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);
        playNowButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        buyCardDesc.setText("Choose any card and wait for the lucky card Annoucement At 5:30 AM(IST). If selected card matches with Lucky card you will get " + PreferenceManager.formatCompact(this.settings.luckyCardReward) + " chips for Free! If it's purchased card. You will get " + this.settings.boughtCardBonusMultiplier + "X Bonus Chips! Choose more cards to increase your Winning Chances.");
        myCardDesc.setText("If your card matches with Lucky Card you will get " + PreferenceManager.formatCompact(this.settings.luckyCardReward) + " Chips for\nFREE! If it's purchased card, you will get " + this.settings.boughtCardBonusMultiplier + "X Bonus Chips! Winner will be declared at 05:30 AM (IST).");

        try {
            this.loadSuitCards(suitGroup.getCheckedRadioButtonId(), false);
        } catch (JSONException e) {
        }
    }

    /**
     * Highlights the chosen tab by setting the group's background and clearing the other radios'
     * backgrounds, then opens its panel. The winner tab only starts a request; its panel appears
     * once the reply has been applied.
     */
    private void selectTab(int checkedID) {
        if (checkedID == R.id.rdb_mycard) {
            buyCardRadio.setBackgroundResource(0);
            tabGroup.setBackgroundResource(R.drawable.my_card_select);
            winnerRadio.setBackgroundResource(0);
            showMyCardPanel();
        }

        if (checkedID == R.id.rdb_buycard) {
            tabGroup.setBackgroundResource(R.drawable.buy_card_select);
            myCardRadio.setBackgroundResource(0);
            winnerRadio.setBackgroundResource(0);
            showBuyCardPanel();
        }

        if (checkedID == R.id.rdb_winner) {
            buyCardRadio.setBackgroundResource(0);
            myCardRadio.setBackgroundResource(0);
            tabGroup.setBackgroundResource(R.drawable.winner_select);
            showWinnerTab();
        }
    }

    /**
     * Marks the tapped card as the only selected one: tag true and the yellow tint for it, tag
     * false and the transparent tint for every other view in cardViews. Example: id 312 gives suit
     * digit 3 and rank 12, so cardName is c12 and the click sound plays. A non-numeric id is
     * caught and changes nothing.
     */
    private void selectCardView(ImageView imgView) {
        try {
            // card view ids hold the suit as first digit and the rank after it
            String cardName = "", idval = "" + imgView.getId();
            // The suit is one digit, 1 to 4, and the rank is the rest, 1 to 13, matching the ids
            // set in loadSuitCards; a rank of 10 or more makes a three-digit id.
            int cardType = Integer.parseInt(String.valueOf(idval.charAt(0))), cardValue = Integer.parseInt(idval.substring(1, idval.length()));
            if (cardType == 1) {
                if (soundManager != null)
                    soundManager.playButtonClick();
                cardName = "f" + cardValue;
            }
            if (cardType == 2) {
                if (soundManager != null)
                    soundManager.playButtonClick();
                cardName = "l" + cardValue;
            }
            if (cardType == 3) {
                if (soundManager != null)
                    soundManager.playButtonClick();
                cardName = "c" + cardValue;
            }
            if (cardType == 4) {
                if (soundManager != null)
                    soundManager.playButtonClick();
                cardName = "k" + cardValue;
            }
            System.out.println("Card " + cardName);
            // Views are compared by id, so only the view with this id is tagged true, and playCard
            // later takes the first true tag.
            for (int i = 0; i < cardViews.size(); i++) {
                if (imgView.getId() == cardViews.get(i).getId()) {
                    cardViews.get(i).setTag(true);
                    cardViews.get(i).setColorFilter(selectedColor);
                } else {
                    cardViews.get(i).setTag(false);
                    cardViews.get(i).setColorFilter(unselectedColor);
                }
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Shows a single Message dialog with an Ok button. If one is already showing, the new message
     * is dropped, so repeated failures don't stack dialogs. Back presses and outside taps can't
     * cancel it; only Ok closes it.
     */
    @SuppressLint("SetTextI18n")
    private void showMessageDialog(String message) {

        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        alertDialog = new Dialog(this, R.style.Theme_Transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.alert_dialog);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        FrameLayout mainFrame = alertDialog.findViewById(R.id.main_frame);
        LinearLayout mainLinear = alertDialog.findViewById(R.id.main_linear);
        TextView titleView = alertDialog.findViewById(R.id.title);
        ImageView lineView = alertDialog.findViewById(R.id.line);
        TextView messageView = alertDialog.findViewById(R.id.message);
        Button button1 = alertDialog.findViewById(R.id.button1);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));

        titleView.setTypeface(typefaces.typeface);
        messageView.setTypeface(typefaces.typeface);
        button1.setTypeface(typefaces.typeface);

        titleView.setText("Message");
        button1.setText("Ok");
        messageView.setText(message);

        // These expressions reduce to the full screen width and height, so the outer frame covers
        // the screen and centres the content.
        int mainFrameW = settings.screenWidth * 1280 / 1280;
        int mainFrameH = settings.screenHeight * 720 / 720;

        FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(mainFrameW, mainFrameH, Gravity.CENTER);
        mainFrame.setLayoutParams(mainFrameLayoutParams);

        // The content is 650/1280 of the screen width, 650 px at 1280 wide, with its height
        // wrapping the text.
        int mainLinearW = settings.screenWidth * 650 / 1280;

        FrameLayout.LayoutParams mainLinearLayoutParams = new FrameLayout.LayoutParams(mainLinearW, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        mainLinear.setLayoutParams(mainLinearLayoutParams);

        // The line is 160×6 at 1280 wide, and its 15 px margins are fixed, not scaled.
        int linew = settings.screenWidth * 160 / 1280;

        int lineh = linew * 6 / 160;

        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(linew, lineh);
        lineLayoutParams.bottomMargin = 15;
        lineLayoutParams.topMargin = 15;
        lineView.setLayoutParams(lineLayoutParams);

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        messageParams.topMargin = messageParams.bottomMargin = settings.screenHeight * 15 / 720;

        messageView.setLayoutParams(messageParams);

        // The button keeps 177:77, giving 177×77 at 1280 wide with top margin 77/5 = 15.
        int btnW = settings.screenWidth * 177 / 1280;
        int btnH = btnW * 77 / 177;
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(btnW, btnH);
        buttonLayoutParams.topMargin = btnH / 5;
        button1.setLayoutParams(buttonLayoutParams);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playButtonClick();
                try {
                    ConnectionManager.dismissDialog(alertDialog);
                } catch (Exception e) {
                }

            }
        });

        if (!isFinishing())
            ConnectionManager.showDialog(alertDialog);
    }

    /**
     * Finds the first card view whose tag is true and turns its id into a server code of suit
     * letter, dash and rank, so id 312 becomes c-12. Mode 1 sends it as n_play and mode 2 as
     * p_play, each with playMode, after showing the loader, and then sets pendingPlay. Mode 0 only
     * stores the code in selectedCard. With no card selected, a notice asks the player to pick
     * one.
     */
    private void playCard(int mode) {
        String collectedItem = "";
        selectedCard = "";
        for (int i = 0; i < cardViews.size(); i++) {
            // The cast relies on loadSuitCards giving every card view a Boolean tag.
            if ((boolean) cardViews.get(i).getTag()) {
                String idval = "" + cardViews.get(i).getId();
                int cardType = Integer.parseInt(String.valueOf(idval.charAt(0)));
                int cardValue = Integer.parseInt(idval.substring(1,
                        idval.length()));
                if (cardType == 1) {
                    collectedItem = "f" + "-" + cardValue;
                }
                if (cardType == 2) {
                    collectedItem = "l" + "-" + cardValue;
                }
                if (cardType == 3) {
                    collectedItem = "c" + "-" + cardValue;
                }
                if (cardType == 4) {
                    collectedItem = "k" + "-" + cardValue;
                }
                break;
            }
        }
        try {
            if (collectedItem.length() > 0) {
                if (mode == 1) {
                    showLoading();
                    ServerEvents.sendClaimLuckyCard(collectedItem, "n_play",playMode);
                    pendingPlay = true;
                }
                if (mode == 2) {
                    showLoading();
                    ServerEvents.sendClaimLuckyCard(collectedItem, "p_play",playMode);
                    pendingPlay = true;
                }
                if (mode == 0) {
                    selectedCard = collectedItem;
                }
            } else
                showErrorDialog("");
        } catch (Exception e) {
        }
    }

    /**
     * Sends the liked-count request; handler message 2080 triggers it.
     */
    private void requestStatus() {
        ServerEvents.sendGetLikedCount();
    }

    /**
     * Only shows the loader and requests the winner list. The winner panel appears when the reply
     * reaches cardHandler and applyWinnerData runs.
     */
    private void showWinnerTab() {
        showLoading();
        ServerEvents.sendLoadWinList();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread, and exceptions are swallowed so
     * a failing loader never stops the caller.
     */
    private void showLoading() {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingHelper.showLoader();
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Fills the current user's own winner card. The picture is the stored user picture rather than
     * anything from the JSON, because this entry is the current user's. The reward is shown in
     * compact form and un becomes the name; if reward is missing, the name is not set either and
     * the earlier text stays.
     */
    private void bindWinnerInfo(JSONObject jsonObject) {
        imageLoader.loadImage(LuckyCard.this, PreferenceManager.getUserPicture(),
                winnerCircularImage);

        try {
            winnerChipValue.setText(String.format("%s", PreferenceManager.formatCompact(jsonObject.getLong("reward"))));
            winnerName.setText(jsonObject.getString("un"));
        } catch (Exception e) {
        }

    }

    @SuppressLint("SetTextI18n")
    private void showBuyCardPanel() {
        showPanel(buyCardLayout);
        titleText.setText("Lucky Draw");

    }

    /**
     * Shows the owned cards. The scroll arrows appear only with more than four cards, so five
     * cards show them and four hide them.
     */
    private void showMyCardPanel() {
        showPanel(myCardLayout);
        titleText.setText("Lucky Draw");
        if (myCards.length() > 4) {
            arrowsEnabled(true);
        } else {
            arrowsEnabled(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrows' space, so the card row does not shift when they
     * hide.
     */
    private void arrowsEnabled(boolean enabled) {
        if (enabled) {
            ViewUtils.setAlpha(myCardPrev, 1f);
            ViewUtils.setAlpha(myCardNext, 1f);
            myCardNext.setVisibility(View.VISIBLE);
            myCardPrev.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.setAlpha(myCardPrev, .6f);
            ViewUtils.setAlpha(myCardNext, .6f);
            myCardNext.setVisibility(View.INVISIBLE);
            myCardPrev.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the winner data panel; applyWinnerData calls this once the reply has been applied.
     */
    private void showWinnerPanel() {
        showPanel(dataMainLinear);
        titleText.setText("Lucky Draw");
        DebugLogger.log("LUCKY WIN 8");
    }

    /**
     * Rebuilds the buy row for the suit whose radio id is given: up to 13 card views, ranks 1 to
     * 13, skipping owned ones. click is true only for user taps, so refreshes made by code play no
     * sound. Replacing cardViews also drops any earlier selection.
     */
    private void loadSuitCards(int checked, boolean click)
            throws JSONException {
        String suitName = "";
        int suitType = 0;
        if (checked == R.id.rdb_club) {
            if (soundManager != null && click)
                soundManager.playButtonClick();
            suitName = "card" + "_" + "f";
            suitType = 1;
        }

        if (checked == R.id.rdb_heart) {
            if (soundManager != null && click)
                soundManager.playButtonClick();
            suitName = "card" + "_" + "l";
            suitType = 2;
        }

        if (checked == R.id.rdb_diamond) {
            if (soundManager != null && click)
                soundManager.playButtonClick();
            suitName = "card" + "_" + "c";
            suitType = 3;
        }
        if (checked == R.id.rdb_spade) {
            if (soundManager != null && click)
                soundManager.playButtonClick();
            suitName = "card" + "_" + "k";
            suitType = 4;
        }

        DebugLogger.log("Suit : " + suitName
                + " SuitId - " + suitType + " cards >> " + myCards);
        cardList.removeAllViews();
        cardViews = new ArrayList<>();
        // Each owned code is lower-cased and its dash turned into an underscore before comparing,
        // so "C-5" becomes card_c_5 and matches rank 5 of the suit whose prefix is card_c.
        for (int j = 0; j < 13; j++) {
            // only cards the player does not own yet are offered
            boolean owned = false;
            for (int i = 0; i < myCards.length(); i++) {
                DebugLogger.log(">>>>>>>>>>>>>>>data in array path" + myCards.getString(i).toLowerCase().replace("-", "_"));
                if ((("card" + "_" + myCards.getString(i).toLowerCase().replace("-", "_"))
                        .equals(suitName + "_" + (j + 1)))) {
                    owned = true;
                    break;
                }
            }
            if (!owned) {

                ImageView imageView = new ImageView(this);
                // Each card is toDp(50) wide and fills the row height, with a toDp(5) gap on its
                // right.
                ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(toDp(50), ViewGroup.LayoutParams.MATCH_PARENT);
                marginParams.setMargins(0, 0, toDp(5), 0);
                imageView.setLayoutParams(marginParams);
                imageView.setTag(false);
                // The drawable is looked up by name, such as card_l_7, and getIdentifier returns 0
                // for a name it can't find.
                imageView.setImageResource(getResources().getIdentifier(suitName + "_" + (j + 1), "drawable", getPackageName()));
                // The id is the suit digit followed by the rank, so suit 2 rank 10 gives 210.
                // selectCardView, playCard and the id-length check in onClick all depend on this
                // form.
                imageView.setId(Integer.parseInt("" + suitType + (j + 1)));
                cardViews.add(imageView);
                if (cardList != null) {
                    cardList.addView(imageView);
                }
            }
        }

        // Listeners are set once the row is built, and every card tap goes to onClick.
        for (int k = 0; k < cardViews.size(); k++) {
            cardViews.get(k).setOnClickListener(this);
        }
    }

    /**
     * Removes messages still queued on cardHandler and nulls the static field before closing, so
     * no later message reaches this screen through it.
     */
    @Override
    public void finish() {

        if (cardHandler != null) {
            cardHandler.removeCallbacksAndMessages(null);
            cardHandler = null;
        }
        super.finish();
    }

    /**
     * Unlike showLoading, this calls the loader directly, so it has to run on the UI thread;
     * exceptions are swallowed.
     */
    public void hideLoading() {
        try {
            loadingHelper.hideLoader();
        } catch (Exception e) {
        }
    }

    /**
     * Applies a card-data reply. Counters are read from data and data.luckyD only when present, so
     * missing keys keep earlier values. The play and video buttons are then set from those
     * counters, the My Card row is redrawn from myCards, the buy tab is selected and the suit row
     * is rebuilt without owned cards. A missing data object throws before anything changes.
     */
    @SuppressLint("SetTextI18n")
    protected void applyCardData(String luckyCardData) throws JSONException {
        JSONObject defaultObject = new JSONObject(luckyCardData);

        JSONObject luckyCardsObject = defaultObject.getJSONObject("data");
        // An empty default, so the has() checks below simply fail when luckyD is absent.
        JSONObject luckyDCards = new JSONObject();

        if (luckyCardsObject.has("luckyD"))
            luckyDCards = luckyCardsObject.getJSONObject("luckyD");
        if (luckyCardsObject.has("luckyCount"))
            settings.luckyAdsWatched = luckyCardsObject.getInt("luckyCount");

        // gp, pgp, gpc and pgpc are copied into the settings fields named here; pgp is read as an
        // int, while gpc and pgpc are read as long.
        if (luckyDCards.has("gp"))
            settings.luckyGamesPlayed = luckyDCards.getInt("gp");
        if (luckyDCards.has("pgp"))
            settings.lastRewardMs = luckyDCards.getInt("pgp");
        if (luckyDCards.has("gpc"))
            settings.loadEndMs = luckyDCards.getLong("gpc");
        if (luckyDCards.has("pgpc"))
            settings.loadStartMs = luckyDCards.getLong("pgpc");
        if (luckyDCards.has("cards"))
            myCards = luckyDCards.getJSONArray("cards");

        // Labels show progress as done/needed, for example Games : 2/3.
        playNowText.setText(String.format("Games : %d/%d",
                settings.luckyGamesPlayed,
                settings.luckyGamesNeeded));

        videoText.setText(String.format("Watch Ad: %d/%d",
                settings.luckyAdsWatched, settings.luckyAdsNeeded));
        playNowButton.setVisibility(View.VISIBLE);

        // "Select Table" is offered only while both the games count is below settings.luckyGamesNeeded and
        // the daily select-table count is below settings.luckySelectTableLimit. In every other case the same
        // button claims a free card instead.
        if (settings.luckyGamesPlayed < settings.luckyGamesNeeded && PreferenceManager.getDailyCollectOfLuckyCardFromSelectTable() < settings.luckySelectTableLimit) {
            DebugLogger.log("condition 1 call : blink");

            if (playNowButton.getAnimation() != null) {
                playNowButton.clearAnimation();
            }

            // Example: 2 of 3 games played and 0 of 1 select-table collections today give this
            // enabled Select Table button, which onClick answers by notifying DashBoard and
            // closing the screen.
            playNowButton.setEnabled(true);
            playNowButton.setText("Select Table");
            playNowButton.setBackgroundResource(R.drawable.greenbutton);
            logHeartBeat(playNowButton, false);
        } else {

            if (playNowButton.getText().toString().equals("Get Free Card")) {
                logHeartBeat(playNowButton, true);
            }
            logHeartBeat(playNowButton, true);
            // onClick compares this text with R.string.GetFreeCard to choose between claiming and
            // leaving.
            playNowButton.setText("Get Free Card");

            playNowButton.setEnabled(true);
        }


        // This check runs after the block above and overrides it. When the daily select-table
        // count reaches or passes settings.luckySelectTableLimit, the button is disabled and labelled "Already
        // Collected", whichever branch ran first.
        if (PreferenceManager.getDailyCollectOfLuckyCardFromSelectTable() >= settings.luckySelectTableLimit) {
            // Disabled-state styling; the label under the button reports Already Collected.
            DebugLogger.log("condition 2 call : blink");

            if (playNowButton.getAnimation() != null) {
                playNowButton.clearAnimation();
            }

            playNowButton.setText("Select Table");
            playNowButton.setEnabled(false);
            playNowButton.setTextColor(Color.parseColor("#cccccc"));
            playNowButton.setBackgroundResource(R.drawable.btn_disable);
            playNowText.setText("Already Collected");
            logHeartBeat(playNowButton, false);
        }

        updateVideoButton();
        // The My Card row is rebuilt from scratch on every reply, so cards no longer in myCards
        // don't linger.
        myCardList.removeAllViews();
        // The no-data text is set every time but shown only when myCards is empty.
        myCardNoData.setText("You haven't selected any card. Please purchase first.");
        if (myCards.length() > 0) {
            for (int i = 0; i < myCards.length(); i++) {

                String cardName = "card" + "_" + (myCards.getString(i).replace("-", "_")).toLowerCase();
                ImageView img = new ImageView(LuckyCard.this);
                // Each owned card is 110/1280 of the screen width with a 110:164 ratio, 110×164 at
                // 1280 wide.
                int w = settings.screenWidth * 110 / 1280;
                int h = w * 164 / 110;
                ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(w, h);
                marginParams.setMargins(0, 0, toDp(5), 0);
                img.setLayoutParams(marginParams);
                img.setImageResource(getResources()
                        .getIdentifier(cardName, "drawable",
                                getPackageName()));

                if (myCardList != null)
                    myCardList.addView(img);
            }
            myCardNoData.setVisibility(View.GONE);
            myCardContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the container's space while the no-data text shows.
            myCardContainer.setVisibility(View.INVISIBLE);
            myCardNoData.setVisibility(View.VISIBLE);
        }
        // check fires onCheckedChanged only when the checked id changes, so selectTab is also
        // called directly to show the buy panel when that tab was already checked.
        tabGroup.check(R.id.rdb_buycard);
        selectTab(R.id.rdb_buycard);
        // Rebuilt last, so cards just received in myCards are left out of the buy row.
        loadSuitCards(suitGroup.getCheckedRadioButtonId(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back presses are ignored, so the screen closes only through the close, play-now or video
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * One listener serves both groups: a tab change switches panels, and a suit change rebuilds
     * the card row with the click sound.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group == tabGroup) {
            selectTab(checkedId);
        }

        if (group == suitGroup) {
            try {
                loadSuitCards(checkedId, true);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Applies two throttles. Any tap within 500 ms of the last accepted button tap is ignored;
     * card taps pass after that, but buttons need 1500 ms. Only button taps that pass update
     * lastClickTime, so card taps never delay anything. Example: a card tap 800 ms after a
     * play-now tap is selected, while a second play-now tap at 800 ms is ignored.
     */
    @Override
    public void onClick(View v) {
        //prevent fastclick
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }

        // Card view ids run from 11 to 413, which is how this length check tells them apart from
        // the button ids.
        if (String.valueOf(v.getId()).length() <= 3) { //Card Click not applicable fast click
            selectCardView((ImageView) v);
        }

        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // For play-now the label decides the action. The free-card label claims the selected card
        // in mode 1; any other label, such as Select Table, sends 2082 to DashBoard.mainHandler
        // and closes with a slide-out transition.
        if (v == playNowButton) {
            playMode = PLAY_NOW;
            soundManager.playButtonClick();
            playNowButton.startAnimation(clickAnimation);
            if (playNowButton.getText().toString().equals(getString(R.string.GetFreeCard))) {
                playCard(1);
            } else {
                if (DashBoard.mainHandler != null)
                    DashBoard.mainHandler.sendEmptyMessage(2082);
                finish();
                cardHandler = null;
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }

        }

        if (v == videoButton) {
            playMode = PLAY_VIDEO;
            soundManager.playButtonClick();
            videoButton.startAnimation(clickAnimation);
            // Once luckyAdsWatched reaches luckyAdsNeeded, no ad is needed and the button claims or leaves,
            // as play-now does. Below that count, a rewarded ad is shown if one is loaded.
            // Otherwise loading starts and nothing is shown, so the player has to tap again.
            if (settings.luckyAdsWatched >= settings.luckyAdsNeeded) {
                if (videoButton.getText().toString().equals(getString(R.string.GetFreeCard))) {
                    playCard(1);
                } else {
                    if (DashBoard.mainHandler != null)
                        DashBoard.mainHandler.sendEmptyMessage(2082);
                    finish();
                    cardHandler = null;
                    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                }

            } else {
                // Marks a video as pending in the shared settings before the ad is shown or
                // loaded.
                settings.luckyCardVideoPending = true;

                if (DashBoard.rewardedAd != null && DashBoard.rewardedAd.isLoaded()) {
                    // isEmulator is set before showing, as handler message 95325 also does.
                    settings.isEmulator = true;
                    DashBoard.rewardedAd.show(LuckyCard.this);
                } else {
                    if (DashBoard.rewardedAd != null) {
                        DashBoard.rewardedAd.loadAd();
                    }
                }
            }
        }

        // Closes without any server request, and finish clears cardHandler.
        if (v == closeButton) {
            soundManager.playButtonClick();
            finish();
            cardHandler = null;
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }
    }

    /**
     * The order matters here. Screen sizes and typefaces are needed by initViews, which fills the
     * fields that applyLayoutParams and bindListeners use. The handler is created before the shop
     * request is sent, and the loader stays up until a hide message reaches cardHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.luckycard);
        } catch (Exception e) {
        }


        screenHeight = settings.screenHeight;
        screenWidth = settings.screenWidth;
        loadingHelper = new LoaderView(this);
        typefaces = new FontProvider(getAssets());
        initViews();
        applyLayoutParams();
        bindListeners();
        initHandler();
        showLoading();
        buyCardRadio.setText(getString(R.string.BuyCard));
        myCardRadio.setText(getString(R.string.MyCard));
        winnerRadio.setText(getString(R.string.Winner));

        // The arrows scroll by one visible width. HorizontalScrollView keeps the target inside its
        // scroll range, so presses past either end stop at the edge.
        arrowNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cardScroller
                        .smoothScrollTo(
                                cardScroller.getScrollX()
                                        + cardScroller.getWidth(),
                                cardScroller.getScrollY());

            }
        });

        arrowPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cardScroller
                        .smoothScrollTo(
                                cardScroller.getScrollX()
                                        - cardScroller.getWidth(),
                                cardScroller.getScrollY());

            }
        });

        // The same paging applies to the My Card row.
        myCardNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myCardScroller
                        .smoothScrollTo(
                                myCardScroller.getScrollX()
                                        + myCardScroller.getWidth(),
                                myCardScroller.getScrollY());

            }
        });

        myCardPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myCardScroller
                        .smoothScrollTo(
                                myCardScroller.getScrollX()
                                        - myCardScroller.getWidth(),
                                myCardScroller.getScrollY());

            }
        });
        loadingHelper.showLoader();
        // Sent after the loader is shown; cardHandler's card-data and hide messages take the
        // loader down.
        ServerEvents.sendOpenShop();

        // The shared timer flag is set only when adShowCount is exactly 1.
        if (settings.adShowCount == 1) {
            settings.isTimerRunning = true;
        }
        preloadRewardedAd();


        // selectedIndex 0 hides the video option and the textor1 view, and any other value shows
        // them.
        if (settings.selectedIndex == 0) {
            findViewById(R.id.luckydraw_video_layout).setVisibility(View.GONE);
            findViewById(R.id.textor1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.luckydraw_video_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.textor1).setVisibility(View.VISIBLE);
        }

        // Loaded last; onClick plays it on the play-now and video buttons.
        clickAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.button_click);
    }

    /**
     * Cancels any dialog still showing so none stays attached to the destroyed activity. Each step
     * has its own try, so one failure doesn't skip the rest, and the image views under the main
     * frame are cleared last.
     */
    @Override
    public void onDestroy() {

        try {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.cancel();
                cancelDialog = null;
            }
        } catch (Exception e) {
        }

        try {
            if (notiDialog != null && notiDialog.isShowing()) {
                notiDialog.cancel();
                notiDialog = null;
            }
        } catch (Exception e) {
        }
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
        }
        try {
            GameSettings.clearImageViews(SystemClock.elapsedRealtime(), luckyMainFrame);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Each resume notifies ConnectionManager and registers cardHandler again as
     * settings.uiHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ConnectionManager.onActivityResume(this);
        settings.uiHandler = cardHandler;
    }

    /**
     * Applies a winner-list reply. An empty data object clears the winner card and shows the
     * no-winner text. Otherwise the lucky card drawable comes from lCard, so c-12 becomes
     * card_c_12; the current user's entry, matched by _id, fills the own-winner layout and the
     * others go to LuckyDrawWinnerAdapter. It ends by showing the winner panel unless parsing
     * throws first.
     */
    protected void applyWinnerData(String result) throws JSONException {

        JSONObject defaultObject = new JSONObject(result);

        JSONObject luckyCardsObject = defaultObject
                .getJSONObject("data");
        if (luckyCardsObject.length() > 0) {
            DebugLogger.log("LUCKY WIN 1");
            JSONArray usersArray = luckyCardsObject.getJSONArray("users");
            JSONArray otherUsers = new JSONArray();
            String luckyCard = luckyCardsObject.getString("lCard").toLowerCase().replace("-", "_");

            int resImg = getResources().getIdentifier("card" + "_" + luckyCard, "drawable", getPackageName());
            winnerCard.setImageResource(resImg);
            winnerBackCard.setImageResource(resImg);
            boolean selfstatus = false;

            // If a lookup fails partway, users already sorted are kept and the rest are skipped.
            try {
                for (int j = 0; j < usersArray.length(); j++) {
                    if (usersArray.getJSONObject(j).getString("_id")
                            .equals(PreferenceManager.getId())) {
                        bindWinnerInfo(usersArray.getJSONObject(j));
                        myWinnerLayout.setVisibility(View.VISIBLE);
                        winnerCardFrame.setVisibility(View.GONE);
                        selfstatus = true;
                    } else {
                        otherUsers.put(usersArray.get(j));
                        DebugLogger.log("LUCKY WIN -2 " + usersArray.get(j));
                    }
                }
            } catch (JSONException e) {
            }

            // Visibility is set in two passes, and the second overrides winnerText. Example: if
            // users holds only the current user, otherUsers is empty, so the first pass shows
            // winnerText and hides the list; the second then hides winnerText again and shows
            // myWinnerLayout.
            if (otherUsers.length() > 0) {
                DebugLogger.log("LUCKY WIN 2" + otherUsers.length());
                try {
                    LuckyDrawWinnerAdapter luckDrawloBAdapter = new LuckyDrawWinnerAdapter(
                            otherUsers, this);
                    winnerListView.setAdapter(luckDrawloBAdapter);
                } catch (Exception e) {
                }

                winnerText.setVisibility(View.GONE);
                winnerListView.setVisibility(View.VISIBLE);
                winnerSeparator.setVisibility(View.VISIBLE);
            } else {
                winnerText.setVisibility(View.VISIBLE);
                winnerSeparator.setVisibility(View.GONE);
                winnerListView.setVisibility(View.GONE);
                DebugLogger.log("LUCKY WIN 2");
            }
            if (usersArray.length() > 0) {
                DebugLogger.log("LUCKY WIN 3");
                winnerText.setVisibility(View.GONE);

                // The other-winner card frame shows only when the current user is not among the
                // winners.
                if (!selfstatus)
                    winnerCardFrame.setVisibility(View.VISIBLE);
                else
                    myWinnerLayout.setVisibility(View.VISIBLE);
                winnerLayout.setVisibility(View.VISIBLE);
            } else {
                winnerText.setVisibility(View.VISIBLE);
                winnerSeparator.setVisibility(View.VISIBLE);
                DebugLogger.log("LUCKY WIN 4");
                winnerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            DebugLogger.log("LUCKY WIN 5");
            // Both the image and the background are cleared, so no earlier card remains on screen.
            winnerCard.setImageDrawable(null);
            winnerCard.setBackgroundResource(0);
            winnerText.setVisibility(View.VISIBLE);
            dataMainLinear.setVisibility(View.VISIBLE);
            winnerListView.setVisibility(View.GONE);
        }
        showWinnerPanel();
    }
}
