/*
 * Shows a screen that offers a Facebook login and lists its chip and diamond rewards, then passes
 * on the player's choice. onCreate reads the isFromFreeChips and Playing extras and sets the
 * connect-with-Facebook preference to false. It then sets fonts and sizes on views, scaled to
 * screen width through GameSettings, and creates a handler that ignores every message. Tapping the
 * login button posts 2008 to DashBoard.mainHandler, and also 2009 to
 * Activity_Free_Chips.messageHandler when the screen was opened from free chips; then the screen
 * closes. The skip button only closes the screen.
 */
package com.welritia.courtpiece;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.events.ConnectionManager;
import app.ui.BaseActivity;
import com.facebook.login.widget.LoginButton;
import com.utils.GameSettings;
import com.utils.PreferenceManager;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;

public class Activity_Connect_With_Facebook extends BaseActivity implements View.OnClickListener
{
    /**
     * Returns false for every message. It exists so that appSettings.uiHandler points at this
     * screen while the screen is shown.
     */
    private Handler handler;
    private Button skipButton;

    private GameSettings appSettings;
    private FontProvider assetLoader;
    /**
     * Taken from the isFromFreeChips extra; false when the extra is absent. It decides whether the
     * Free Chips screen is also sent a message on login.
     */
    private boolean fromFreeChips=false;
    private LoginButton facebookButton;
    boolean playing = false;

    /**
     * Needs appSettings and assetLoader to be set first. Text sizes are set in pixels from
     * toWidthUnits, so they follow the screen width.
     */
    private void initViews()
    {
        final TextView login_tv = (TextView)findViewById(R.id.tvTitle);
        login_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(50));
        login_tv.setTypeface(assetLoader.typeface);


        final TextView playWith_tv = (TextView)findViewById(R.id.btnWatchVideo);
        playWith_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(28));
        playWith_tv.setTypeface(assetLoader.typeface);

        final TextView getchips_tv = (TextView)findViewById(R.id.btnGetChips);
        getchips_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(28));
        getchips_tv.setTypeface(assetLoader.typeface);
        // The chip and diamond amounts are read from appSettings.fbLoginBonus and fbLoginDiamonds.
        getchips_tv.setText(Html.fromHtml( "Get " + "<font color='#e1b718'>"+PreferenceManager.formatStringNumber(String.valueOf(appSettings.fbLoginBonus))+"</font>"+" Chips"
                +"<br>& "+"<font color='#e1b718'>"+PreferenceManager.formatStringNumber(String.valueOf(appSettings.fbLoginDiamonds))+"</font>"+" Diamonds"));

        final TextView device_tv = (TextView)findViewById(R.id.btnDevice);
        device_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(28));
        device_tv.setTypeface(assetLoader.typeface);

        final TextView sync_tv = (TextView)findViewById(R.id.btnSyncProgress);
        sync_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(28));
        sync_tv.setTypeface(assetLoader.typeface);

        facebookButton = (LoginButton) findViewById(R.id.btnFacebook);
        facebookButton.setOnClickListener(this);

        skipButton = (Button) findViewById(R.id.btnNoThanks);
        skipButton.setOnClickListener(this);

        TextView post_tv = (TextView)findViewById(R.id.tvNeverPost);
        post_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(28));
        post_tv.setTypeface(assetLoader.typeface);

        TextView terms_tv = (TextView)findViewById(R.id.tvOnlyFbTerms);
        terms_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.toWidthUnits(28));
        terms_tv.setTypeface(assetLoader.typeface);


    }

    private void initHandler()
    {
        handler = new Handler(new Handler.Callback()
        {
            public boolean handleMessage(Message msg)
            {
                return false;
            }
        });
    }

    /**
     * Each base size is scaled with scaleIntToWidth, and the sizes that depend on it are derived
     * with integer division in the design's proportions. For example, if scaleIntToWidth(560)
     * gives 280, the separator becomes 280 by 16*280/560 = 8 pixels.
     */
    private void adjustLayoutSizes()
    {
        int w = appSettings.scaleIntToWidth(560);
        int h = (16 * w) / 560;

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)findViewById(R.id.ivSeperator).getLayoutParams();
        lp.width = w;
        lp.height = h;

        // The four option blocks share one scaled width, so they stay the same size.
        int b_w = appSettings.scaleIntToWidth(250);
        ((ConstraintLayout.LayoutParams)findViewById(R.id.clPlayWithFriends).getLayoutParams()).width = b_w;
        ((ConstraintLayout.LayoutParams)findViewById(R.id.clDevice).getLayoutParams()).width = b_w;
        ((ConstraintLayout.LayoutParams)findViewById(R.id.clGetChips).getLayoutParams()).width = b_w;
        ((ConstraintLayout.LayoutParams)findViewById(R.id.clSyncProgress).getLayoutParams()).width = b_w;

        // The icons are squares of side i_w, with a bottom margin of 20/197 of that side. For
        // example, i_w 98 gives 1960/197 = 9 pixels after truncation.
        int i_w = appSettings.scaleIntToWidth(197);
        ConstraintLayout.LayoutParams i_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivPlayWithFriends).getLayoutParams();
        i_lp.width = i_w;
        i_lp.height = i_w;
        i_lp.bottomMargin = (i_w * 20) / 197;

        i_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivGetChips).getLayoutParams();
        i_lp.width = i_w;
        i_lp.height = i_w;
        i_lp.bottomMargin = (i_w * 20) / 197;

        i_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivDevice).getLayoutParams();
        i_lp.width = i_w;
        i_lp.height = i_w;
        i_lp.bottomMargin = (i_w * 20) / 197;

        i_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivShareOther).getLayoutParams();
        i_lp.width = i_w;
        i_lp.height = i_w;
        i_lp.bottomMargin = (i_w * 20) / 197;

        // The vertical separators keep a 12 by 389 ratio, with side margins of 30/12 of their
        // width. For example, s_w 6 gives a height of 2334/12 = 194 and margins of 15.
        int s_w = appSettings.scaleIntToWidth(12);
        int s_h = (s_w * 389) / 12;

        ConstraintLayout.LayoutParams s_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivSep1).getLayoutParams();
        s_lp.width = s_w;
        s_lp.height = s_h;
        s_lp.leftMargin = (s_w * 30) / 12;
        s_lp.rightMargin = (s_w * 30) / 12;

        s_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivSep2).getLayoutParams();
        s_lp.width = s_w;
        s_lp.height = s_h;
        s_lp.leftMargin = (s_w * 30) / 12;
        s_lp.rightMargin = (s_w * 30) / 12;

        s_lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivSep3).getLayoutParams();
        s_lp.width = s_w;
        s_lp.height = s_h;
        s_lp.leftMargin = (s_w * 30) / 12;
        s_lp.rightMargin = (s_w * 30) / 12;
    }


    /**
     * If DashBoard.mainHandler is null, nothing is posted, but the screen still closes. When both
     * handlers are posted to, the Free Chips handler is posted first.
     */
    public void onClick(View v)
    {
        if(v == facebookButton)
        {
            if(DashBoard.mainHandler!=null)
            {
                DebugLogger.log("isFromFreeChips :: "+fromFreeChips);
                if(fromFreeChips && Activity_Free_Chips.messageHandler!=null)
                    Activity_Free_Chips.messageHandler.sendEmptyMessage(2009);
                DashBoard.mainHandler.sendEmptyMessage(2008);
            }
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }
        else if(v == skipButton)
        {
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }

    }

    /**
     * The layout must be set before initViews looks up views, and appSettings and assetLoader must
     * be assigned before initViews and adjustLayoutSizes. The connect-with-Facebook preference is
     * set to false every time this screen opens.
     */
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_connect_with_fb);
        fromFreeChips=getIntent().getBooleanExtra("isFromFreeChips",false);
        PreferenceManager.setConnectWithFb(false);
        appSettings = GameSettings.getInstance();

        assetLoader = new FontProvider(getAssets());
        initViews();
        adjustLayoutSizes();
        initHandler();
        if (getIntent().hasExtra("Playing"))
        {
            playing = getIntent().getBooleanExtra("Playing", false);
        }
    }

    /**
     * Makes this screen's handler appSettings.uiHandler again each time the screen resumes, then
     * notifies ConnectionManager.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        appSettings.uiHandler = handler;
        ConnectionManager.onActivityResume(this);
    }


}
