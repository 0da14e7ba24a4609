/*
 * Shows the current user the result of a lucky card draw and lets a winner collect the reward.
 * onCreate binds and sizes the views, then bindWinnerData parses settings.luckyDrawWinners and
 * picks one of two layouts: a winner view with the user's picture and reward, or a list of the
 * other users with a close button. The collect button shows a loader and sends a reward check to
 * the server. When messageHandler, published through settings.uiHandler in onResume, gets code
 * 1056, it opens a Facebook link share. The close button, the share callbacks, a share dialog that
 * can't show and the 1056 failure path each finish the screen and send 2087 to
 * DashBoard.mainHandler when that handler exists.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

/**
 * The close button, both text buttons and both collect layouts use this class as their listener,
 * so all their clicks pass through one debounced onClick.
 */
public class Lucky_winner_ownuser extends BaseActivity implements View.OnClickListener {
    TextView totalCollectText, titleText, title2, title3, title1;
    FrameLayout transparentLayer, collectShareLayout;
    ImageView cardImage, userImage, verticalLine;
    Button firstButton, secondButton, closeButton;
    SoundManager soundManager;
    LinearLayout collectButtonLayout;
    ImageLoader imageLoader;

    private String shareText = "";
    GameSettings settings = GameSettings.getInstance();
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime, in milliseconds. onClick
     * drops any click that comes within 1000 ms of it.
     */
    private long lastClickTime = 0;

    /**
     * Receives the share dialog's result through onActivityResult. onCreate creates one, and
     * shareLuckyWin replaces it with a fresh one registered to the dialog it opens.
     */
    private CallbackManager callbackManager;

    LoaderView progressHelper;

    private TextView noDataText;

    FontProvider fonts;
    Dialog dialog;
    FrameLayout looserListFrame;

    /**
     * Static so code outside this screen can post to it. It is created in initMessageHandler,
     * published in onResume, and cleared together with its queued messages in finish().
     */
    public static Handler messageHandler;

    ListView looserList;
    TextView collectText;
    /**
     * Reward taken from the current user's entry in the payload. It stays 0 when that user is not
     * in the list.
     */
    long rewardAmount=0;

    public Lucky_winner_ownuser() {
        // The shared ImageLoader is fetched at construction, before onCreate, so it is ready when
        // bindWinnerData loads the user picture.
        imageLoader = ImageLoader.getInstance();
    }

    private void initMessageHandler() {
        // The Handler binds to the looper of the calling thread, which is the UI thread because
        // onCreate calls this. Returning false also passes each message on to the Handler's own
        // handleMessage.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                int code = msg.what;
                // Codes 1060, 2010 and 2005 only hide the loader. The catch covers progressHelper
                // being null once onDestroy has run.
                try {
                    if (code == 1060) {
                        progressHelper.hideLoader();
                    }
                    else if (code == 2010) {

                        progressHelper.hideLoader();

                    }
                    else if (code == 2005) {

                        progressHelper.hideLoader();
                    }

                }catch (Exception e){

                }


                // Reward collected: share the win, or close the screen if that fails
                if (msg.what == 1056) {
                    progressHelper.hideLoader();
                    try {

                        // msg.obj.toString() throws when obj is null, which sends control to the
                        // catch and closes the screen without sharing.
                        DebugLogger.log("<<<<<<<<<<<<< Uc Lucky_winner_ownuser in " + msg.obj.toString());
                        shareLuckyWin();
                    } catch (Exception e) {

                        finish();
                        if (DashBoard.mainHandler != null) {
                            DashBoard.mainHandler.sendEmptyMessage(2087);
                        }
                        return false;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Opens a Facebook link share of the lucky-draw image and closes the screen when the dialog
     * ends, whatever the outcome. The callback manager made here is the one onActivityResult
     * forwards the dialog's result to, so the callbacks fire only through it.
     */
    private void shareLuckyWin() {
        callbackManager = CallbackManager.Factory.create();
        final FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                DebugLogger.log("WWWWWW onSuccess");
                // Success, cancel and error all end the same way, so the dashboard is notified
                // whatever the user does in the dialog.
                finish();
                if (DashBoard.mainHandler != null) {
                    DashBoard.mainHandler.sendEmptyMessage(2087);
                }
            }

            @Override
            public void onCancel() {
                DebugLogger.log("WWWWWW onCancel");
                finish();
                if (DashBoard.mainHandler != null) {
                    DashBoard.mainHandler.sendEmptyMessage(2087);
                }
            }

            @Override
            public void onError(FacebookException error) {
                DebugLogger.log("WWWWWW onError");
                finish();
                if (DashBoard.mainHandler != null) {
                    DashBoard.mainHandler.sendEmptyMessage(2087);
                }
            }
        });
        // When canShow is false, no dialog opens and no callback fires, so the screen closes
        // here the same way the callbacks would.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The image URL is built from a relative asset path by PreferenceManager.toFullUrl,
            // and the content URL is fixed.
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setImageUrl(Uri.parse(PreferenceManager.toFullUrl("images/FB_Lucky-Draw.png"))).
                    setContentUrl(Uri.parse("https://fb.me/APP_LINK_ID")).
                    build();
            shareDialog.show(linkContent);
        } else {
            finish();
            if (DashBoard.mainHandler != null) {
                DashBoard.mainHandler.sendEmptyMessage(2087);
            }
        }
    }

    /**
     * Looks up the views, applies the font and pixel text sizes scaled to screen width, and wires
     * the click listeners, then calls layoutViews. It must run after setContentView and after
     * fonts is set, since it reads fonts.typeface.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews() {
        transparentLayer = (FrameLayout) findViewById(R.id.transparent);

        titleText = (TextView) findViewById(R.id.lucky_winner_title);
        title1 = (TextView) findViewById(R.id.title_1);
        title2 = (TextView) findViewById(R.id.title_2);
        title3 = (TextView) findViewById(R.id.title_3);
        looserList = (ListView) findViewById(R.id.looser_list);
        looserListFrame = (FrameLayout) findViewById(R.id.looser_list_frame);

        noDataText = (TextView) findViewById(R.id.no_data);

        closeButton = (Button) findViewById(R.id.close_btn);

        title1.setText("Congratulations...!");
        title2.setText("You Won ");

        firstButton = (Button) findViewById(R.id.textView4);
        // scaleWidth(35) on a 1920-pixel-wide screen gives 1920*35/1280 = 52 px after integer
        // truncation.
        firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
        firstButton.setTypeface(fonts.typeface);
        secondButton = (Button) findViewById(R.id.textView5);
        verticalLine = (ImageView) findViewById(R.id.vertical_line);
        // scaleWidthWith(40, settings.screenWidth) computes the same value as scaleWidth(40).
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthWith(40,settings.screenWidth));
        title1.setTypeface(fonts.typeface);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthWith(40,settings.screenWidth));
        title2.setTypeface(fonts.typeface);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthWith(40,settings.screenWidth));
        title3.setTypeface(fonts.typeface);

        settings.layoutView(looserList, -2, 500, 0, 0, 0, 0);
        settings.layoutView(looserListFrame, 400, 520, 0, 0, 80, 0);
        settings.layoutView(closeButton, 70, 70, 0, 10, 10, 0);
        settings.layoutView(verticalLine, 600, 2, 0, 0, 0, 0);

        closeButton.setOnClickListener(this);

        cardImage = (ImageView) findViewById(R.id.card);
        userImage = (ImageView) findViewById(R.id.user_img);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthWith(50,settings.screenWidth));
        titleText.setTypeface(fonts.typeface);
        totalCollectText = (TextView) findViewById(R.id.total_collect_txt);
        collectText = (TextView) findViewById(R.id.collect_txt);
        collectText.setText("Collect".toUpperCase());
        collectButtonLayout = (LinearLayout) findViewById(R.id.button_lin_collect);
        collectShareLayout = (FrameLayout) findViewById(R.id.button_frm_collect_share);

        totalCollectText.setTypeface(fonts.typeface);
        collectText.setTypeface(fonts.typeface);
        noDataText.setTypeface(fonts.typeface);
        totalCollectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
        collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));


        collectShareLayout.setOnClickListener(this);
        collectButtonLayout.setOnClickListener(this);
        layoutViews();
    }

    /**
     * Maps a size from a 720-pixel-high design to this screen, for example 10 at a height of 1080
     * gives 1080*10/720 = 15. Multiplying before dividing keeps small values from rounding to
     * zero, and the result truncates.
     */
    private int scaleHeight(int sc) {
        return settings.screenHeight * sc / 720;
    }


    /**
     * Does the same for a 1280-pixel-wide design, for example 200 at a width of 1920 gives 300.
     */
    private int scaleWidth(int sc) {
        return settings.screenWidth * sc / 1280;
    }

    /**
     * Splits data.users into the entry whose _id matches PreferenceManager.getId(), compared
     * ignoring case, and all the others. It then shows either the winner layout or the others'
     * list.
     */
    private void bindWinnerData(String message) {
        try {
            JSONObject data = new JSONObject(message);
            JSONObject payload = data.getJSONObject("data");

            JSONArray users = payload.getJSONArray("users");

            JSONArray jArray = new JSONArray();
            // -1 means the current user is not among the users. If several entries match, the last
            // one is used, and none of the matches goes into jArray.
            int winnerIndex = -1;
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("_id").
                        equalsIgnoreCase(PreferenceManager.getId())) {
                    winnerIndex = i;
                } else {
                    jArray.put(users.get(i));
                }
            }

            // Winner layout: the user's picture and reward are shown, while the others' list and
            // the close button are hidden.
            if (winnerIndex != -1) {
                String pp = users.getJSONObject(winnerIndex).getString("pp");
                imageLoader.loadImage(this,PreferenceManager.toAbsoluteUrl(pp), userImage);
                rewardAmount = users.getJSONObject(winnerIndex).getLong("reward");

                // The same compact-formatted reward fills both title3 and the collect total.
                title3.setText(String.format(" %s", PreferenceManager.formatCompact(rewardAmount)));
                totalCollectText.setText(String.format("%s", PreferenceManager.formatCompact(rewardAmount)));
                looserListFrame.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else {
                // Non-winner layout: the winner frames and the picture background are hidden and
                // the close button is shown.
                findViewById(R.id.f1).setVisibility(View.GONE);
                findViewById(R.id.frm_2).setVisibility(View.GONE);
                findViewById(R.id.user_bg).setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                if (jArray.length() > 0) {
                    findViewById(R.id.card).setRotation(0);
                    noDataText.setVisibility(View.GONE);
                    // The card params are changed in place without setLayoutParams. This runs from
                    // onCreate before the first layout pass, which then reads them. At width 1920
                    // the card becomes 225 by 285 px with a left margin of 457 px.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                            findViewById(R.id.card).getLayoutParams();
                    params.height=scaleWidth(190);
                    params.width=scaleWidth(150);
                    params.leftMargin = scaleWidth(305);
                    params.topMargin = 0;
                    params.gravity=Gravity.CENTER_VERTICAL;
                    // The adapter gets only the other users, so the current user's entry is never
                    // listed.
                    LuckyDrawWinnerAdapter adapter = new LuckyDrawWinnerAdapter(jArray, Lucky_winner_ownuser.this);
                    looserList.setAdapter(adapter);
                } else {
                    findViewById(R.id.card).setRotation(0);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                            findViewById(R.id.card).getLayoutParams();
                    params.height=scaleWidth(190);
                    params.width=scaleWidth(150);
                    params.leftMargin = scaleWidth(305);
                    params.topMargin = 0;
                    params.gravity=Gravity.CENTER_VERTICAL;
                    // With no other users, the list is hidden and the no-data text is shown
                    // instead.
                    looserList.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
            // Both layouts get the card image from data.lCard. A missing lCard throws after the
            // layout has been chosen and leads to the catch.
            cardImage.setBackgroundResource(getCardDrawableId(data.getJSONObject("data").getString("lCard")));
        } catch (JSONException e) {
            looserList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sizes and positions the fixed views from 1280x720 design values by editing their existing
     * LayoutParams in place. Each cast must match the parent layout type in the XML, or a
     * ClassCastException is thrown.
     */
    private void layoutViews() {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) findViewById(R.id.lucky_winner_title)
                .getLayoutParams();

        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) findViewById(R.id.line3)
                .getLayoutParams();
        lineParams.topMargin = scaleHeight(10);
        lineParams.height = scaleHeight(8);
        lineParams.width = scaleWidth(850);

        FrameLayout.LayoutParams userBgParams = (FrameLayout.LayoutParams) findViewById(R.id.user_bg)
                .getLayoutParams();
        userBgParams.leftMargin = scaleWidth(120);

        int containerHt = scaleHeightWith(502, settings.screenHeight);
        int containerWd = scaleWidthWith(486,settings.screenWidth);

        userBgParams.width = containerWd;
        userBgParams.height = containerHt;

        FrameLayout.LayoutParams collectParam = (FrameLayout.LayoutParams) findViewById(R.id.extra_txt)
                .getLayoutParams();
        // Same value as scaleHeight(8).
        collectParam.topMargin = (settings.screenHeight * 8 / 720);

        LinearLayout.LayoutParams collectLinearParam =
                (LinearLayout.LayoutParams) findViewById(R.id.button_lin_collect)
                        .getLayoutParams();
        collectLinearParam.height = scaleHeight(90);
        collectLinearParam.width = scaleWidth(200);
        collectLinearParam.bottomMargin = scaleHeight(15);

        LinearLayout.LayoutParams shareCollectLinearParam =
                (LinearLayout.LayoutParams) findViewById(R.id.button_frm_collect_share)
                        .getLayoutParams();
        shareCollectLinearParam.height = scaleHeight(78);
        shareCollectLinearParam.width = scaleWidth(183);
        shareCollectLinearParam.bottomMargin = scaleHeight(15);
        shareCollectLinearParam.leftMargin = scaleWidth(20);

        LinearLayout.LayoutParams textView4Param = (LinearLayout.LayoutParams) findViewById(R.id.textView4)
                .getLayoutParams();
        textView4Param.height = scaleHeight(81);
        textView4Param.width = scaleWidth(253);
        textView4Param.topMargin = scaleHeight(30);
        textView4Param.rightMargin = scaleWidth(30);

        LinearLayout.LayoutParams textView5Param = (LinearLayout.LayoutParams) findViewById(R.id.textView5)
                .getLayoutParams();
        textView5Param.height = scaleHeight(81);
        textView5Param.width = scaleWidth(260);
        textView5Param.topMargin = scaleHeight(30);

        LinearLayout.LayoutParams secondFrameParam = (LinearLayout.LayoutParams) findViewById(R.id.extra_chips)
                .getLayoutParams();
        secondFrameParam.rightMargin = scaleWidth(100);
        // This top margin scales by width, unlike the other top margins here.
        secondFrameParam.topMargin = scaleWidth(5);

        LinearLayout.LayoutParams extraChipsParam = (LinearLayout.LayoutParams) findViewById(R.id.chips_img)
                .getLayoutParams();
        extraChipsParam.height = extraChipsParam.width = scaleWidthWith(38,settings.screenWidth);

        FrameLayout.LayoutParams thirdFrameParam = (FrameLayout.LayoutParams) findViewById(R.id.frm_2)
                .getLayoutParams();
        thirdFrameParam.rightMargin = scaleWidth(100);

        FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) findViewById(R.id.f1)
                .getLayoutParams();
        frameParam.leftMargin = scaleWidth(289);
        frameParam.topMargin = scaleHeight(135);

        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) findViewById(R.id.user_img)
                .getLayoutParams();
        layoutParam.height = layoutParam.width = scaleWidthWith(155, settings.screenWidth);

        FrameLayout.LayoutParams progressParam = (FrameLayout.LayoutParams) findViewById(R.id.progress_1)
                .getLayoutParams();
        progressParam.height = progressParam.width = scaleWidthWith(70, settings.screenWidth);

        FrameLayout.LayoutParams cardParam = (FrameLayout.LayoutParams) findViewById(R.id.card)
                .getLayoutParams();
        cardParam.leftMargin = scaleWidth(435);
        cardParam.topMargin = scaleHeight(140);

        // For example, 100 by 130 design units on a 1920x1080 screen give a 150 by 195 px card.
        int cardWidth = scaleWidthWith(100, settings.screenWidth);
        int cardHeight = scaleHeightWith(130, settings.screenHeight);

        cardParam.width = cardWidth;
        cardParam.height = cardHeight;

        LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) findViewById(R.id.button_lin)
                .getLayoutParams();
        linearParam.topMargin = scaleHeight(10);
    }



    /**
     * Maps a card code to a drawable named card_ plus the code, with each '-' replaced by '_'. For
     * example, "a-b" looks up card_a_b. getIdentifier returns 0 when no such drawable exists, and
     * setBackgroundResource treats 0 as removing the background.
     */
    public int getCardDrawableId(String card) {
        String paramName="";

        if(card.contains("-")){
            paramName=card.replace("-","_");
        }else{
            paramName=card;
        }
        return getResources().getIdentifier("card_" + paramName, "drawable", getPackageName());
    }

    /**
     * Clears queued messages and the static handler before finishing, so a message that arrives
     * late is not handled by a closing screen.
     */
    @Override
    public void finish() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.finish();
    }

    public int scaleHeightWith(int sc, int height) {
        return height * sc / 720;
    }



    public int scaleWidthWith(int sc, int width) {
        return width * sc / 1280;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Back is swallowed. The screen leaves only through close, the share callbacks, a share dialog
     * that can't show or the 1056 failure path.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {

        // Debounce shared by all the buttons: a click within one second of the last accepted click
        // is ignored.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Collect shows the loader and sends the reward check. The loader stays up until
        // messageHandler gets one of its codes, and only 1056 goes on to the share dialog.
        if (v == collectButtonLayout) {
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            try {
                progressHelper.showLoader();
                ServerEvents.sendCheckReward();
            } catch (Exception e) {

            }
        }
        // Close finishes with a slide transition and notifies the dashboard. It is visible only in
        // the non-winner layout.
        if (v == closeButton) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            if (DashBoard.mainHandler != null) {
                DashBoard.mainHandler.sendEmptyMessage(2087);
            }
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onActivityResult has a manager even before any share starts.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_lucky_winner_ownuser);
        // progressHelper and fonts must exist before bindViews reads fonts, and before any click
        // uses the loader.
        progressHelper = new LoaderView(this);
        fonts = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());

        shareText = "I just won lucky card draw. Try your luck on Mindi Multiplayer and won million of chips and diamonds!";

        bindViews();
        // luckyDrawWinners is parsed as the draw payload and must hold data.users and data.lCard. Any
        // JSONException falls through to the no-data view.
        bindWinnerData(settings.luckyDrawWinners);
        // The handler is created here, and onResume publishes it to settings.uiHandler.
        // onCreate always runs before onResume, so the published value is set on first resume.
        initMessageHandler();
    }

    @Override
    protected void onDestroy() {
        // Hides the loader, dismisses the dialog if one is showing, then drops the background
        // drawables. The catch makes sure super.onDestroy is still reached if a view is null.
        try {
            if (progressHelper != null) {
                progressHelper.hideLoader();
                progressHelper = null;
            }
            if (dialog != null && dialog.isShowing()) {
                ConnectionManager.dismissDialog(dialog);
                dialog = null;
            }

            transparentLayer.setBackgroundResource(0);
            userImage.setBackgroundResource(0);
            firstButton.setBackgroundResource(0);
            secondButton.setBackgroundResource(0);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Server-driven messages reach this screen through settings.uiHandler. finish() nulls
        // messageHandler, so any resume after that would publish null.
        settings.uiHandler = messageHandler;
        ConnectionManager.onActivityResume(this);
    }
}
