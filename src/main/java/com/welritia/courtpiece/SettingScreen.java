/*
 * Shows the game's settings panel: rows that toggle vibrate, sound, push notifications and
 * challenge requests, links that open help, feedback, the weekly contest, the tutorial or sharing,
 * and an in-page WebView for the privacy and terms pages. onCreate loads fonts and the sound
 * manager, then initViews finds the views, reads each stored preference to set its label and icon,
 * sizes everything from the screen width, and registers this activity as the one click listener.
 * onClick passes every tap through a shared one-second debounce, then dispatches by view identity
 * to a toggle, a navigation or the account button. Each toggle writes PreferenceManager and then
 * calls ServerEvents.sendSettings so the server gets the new value. A static Handler, published to
 * GameSettings.uiHandler in onResume, lets other code close this screen with message 2009.
 */
package com.welritia.courtpiece;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import ui.ClickCallback;

import com.facebook.login.LoginManager;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

/**
 * Serves as both the click listener for every interactive view and the checked-change listener;
 * onClick compares its View argument by reference against the stored fields, so each field must
 * hold the exact view that was registered.
 */
public class SettingScreen extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Set true only at the end of initViews, after every view has been found, styled and wired.
     */
    boolean loaded= false;
    private LinearLayout llVibrate;
    private LinearLayout llSounds;
    private LinearLayout llPushNotification;
    private LinearLayout llChallenge;
    /**
     * Static so other code can post to it through GameSettings.uiHandler; it is created in
     * initHandler and set to null in finish.
     */
    public static Handler handler;
    /**
     * Filled from ids line1 to line14 by name lookup; index 0 is the header divider, which is
     * sized differently from the rest.
     */
    ImageView[] lineImages= new ImageView[14];
    GameSettings config= GameSettings.getInstance();
    /**
     * Filled from ids icn1 to icn14; indexes 0 to 3 show the vibrate, sound, push and challenge
     * state icons.
     */
    ImageView[] iconImages= new ImageView[14];
    Animation buttonClickAnim;
    SoundManager soundManager;
    /**
     * Holds at most one dialog at a time; dismissDialog cancels and clears it before a new one is
     * built.
     */
    MessageDialog dialog;
    private TextView chipsHistoryText;
    private ImageView icon8View;
    private ImageView line6View;

    LinearLayout mainFrame;
	FrameLayout frame1;
    TextView titleText;
    ImageView closeButton, dialogCloseButton;
    TextView vibrateText;
    TextView soundText;
    TextView weeklyText;
    TextView pushText;
    TextView helpText;
    TextView feedbackText, privacyText, termsText, howToText, appVersionText,shareText, challengeText;
    WebView webView;
    Button fbButton;
    ProgressBar progressBar;

    FontProvider fontLoader;


    /**
     * Elapsed-realtime of the last accepted click. One value is shared by all views, so a tap
     * anywhere blocks taps on every view for a second. Starting at 0 lets the first click through,
     * because time since boot is normally well over 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Must run after setContentView and after fontLoader is created, because applyTextStyles reads
     * fontLoader.regularFont.
     */
    private void initViews(){
		mainFrame= findViewById(R.id.main_frame);
		frame1= findViewById(R.id.frame1);
		titleText= findViewById(R.id.title);
    	closeButton= findViewById(R.id.close);
    	dialogCloseButton= findViewById(R.id.dialogclose);
        llVibrate= (LinearLayout) findViewById(R.id.llVibrate);
        llVibrate.setOnClickListener(this);
        vibrateText= findViewById(R.id.vibrate_text);
        llSounds= (LinearLayout) findViewById(R.id.llSounds);
        llSounds.setOnClickListener(this);
        soundText= findViewById(R.id.sound_text);
        weeklyText= findViewById(R.id.weekly_text);
        llPushNotification= (LinearLayout) findViewById(R.id.llPushNotification);
        llPushNotification.setOnClickListener(this);
        llChallenge= (LinearLayout) findViewById(R.id.llChallenge);
        llChallenge.setOnClickListener(this);
        pushText= findViewById(R.id.push_text);
        helpText= findViewById(R.id.help_text);
        chipsHistoryText= findViewById(R.id.chips_history_txt);
        icon8View= findViewById(R.id.icn8);
        line6View= findViewById(R.id.line6);
        // The chips-history row, its icon and its divider are hidden, but the row still gets a
        // click listener below.
        chipsHistoryText.setVisibility(View.GONE);
        icon8View.setVisibility(View.GONE);
        line6View.setVisibility(View.GONE);
        feedbackText= findViewById(R.id.feedback_text);
        privacyText= findViewById(R.id.privacy_text);
        termsText= findViewById(R.id.terms_text);
        shareText= findViewById(R.id.share_text);
        howToText= findViewById(R.id.how_to_text);
        appVersionText= findViewById(R.id.app_version_text);
        appVersionText.setText(String.format("App Version : %s", "7.4"));
        fbButton= findViewById(R.id.fb_btn);
        challengeText= findViewById(R.id.challenge_text);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        
    	// getIdentifier builds the ids from the names icn1 to icn14. A missing name yields id 0,
    	// findViewById then returns null, and the sizing loop below throws, so the layout must
    	// define all fourteen.
    	for(int i=0;i<iconImages.length;i++){
    		iconImages[i]= (ImageView) findViewById(getResources().getIdentifier("icn"+(i+1), "id",getPackageName()));
    	}

        for (ImageView iconImage : iconImages) {
            LayoutParams param = (LayoutParams) iconImage.getLayoutParams();
            // Edits the existing params in place; this runs in onCreate before the first layout
            // pass, so the new square size takes effect.
            param.width = param.height = config.scaleIntToWidth(55);
        }

        // Each of the four toggles is drawn here from its stored preference and redrawn the same
        // way in onClick after a change.
        if(PreferenceManager.isPushNoti()){
        	pushText.setText("Push Notifier ON");
        	iconImages[2].setImageResource(R.drawable.icnnoti);
        }else{
        	pushText.setText("Push Notifier OFF");
        	iconImages[2].setImageResource(R.drawable.icnnoti_off);
        }

        if(PreferenceManager.isChallenge()){
            challengeText.setText("Challenge ON");
            iconImages[3].setImageResource(R.drawable.icn_challenge);
        }else{
            challengeText.setText("Challenge OFF");
            iconImages[3].setImageResource(R.drawable.icn_challenge_off);
        }

        if(PreferenceManager.isSound()){
        	soundText.setText("Sound ON");
        	iconImages[1].setImageResource(R.drawable.icnsoundon);
        }else{
        	soundText.setText("Sound OFF");
        	iconImages[1].setImageResource(R.drawable.icnsoundoff);
        }
        
        if(PreferenceManager.isVibrate()){
        	vibrateText.setText("Vibrate ON");
        	iconImages[0].setImageResource(R.drawable.icnvibrationon);
        }else{
        	vibrateText.setText("Vibrate OFF");
        	iconImages[0].setImageResource(R.drawable.icnvibrationoff);
        }
        
        for(int i=0;i<lineImages.length;i++){
    		lineImages[i]= (ImageView) findViewById(getResources().getIdentifier("line"+(i+1), "id",getPackageName()));
    	}

    	buttonClickAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
    	
    	applyTextStyles();
    	applyLayoutParams();
    	frame1.setOnClickListener(this);
    	closeButton.setOnClickListener(this);
    	helpText.setOnClickListener(this);
    	chipsHistoryText.setOnClickListener(this);
    	dialogCloseButton.setOnClickListener(this);
    	feedbackText.setOnClickListener(this);
    	privacyText.setOnClickListener(this);
    	shareText.setOnClickListener(this);
    	termsText.setOnClickListener(this);
    	howToText.setOnClickListener(this);
    	appVersionText.setOnClickListener(this);
		weeklyText.setOnClickListener(this);
    	mainFrame.setOnClickListener(this);
    	
    	fbButton.setOnClickListener(this);
    	// Only the login type "guest" gets the connect-style background; any other value,
    	// including an empty one, gets the logout background.
    	if(PreferenceManager.getLoginType().equals("guest"))
			fbButton.setBackground(getResources().getDrawable(R.drawable.facebook_btn_facebook));
    	else
    		fbButton.setBackground(getResources().getDrawable(R.drawable.facebook_btn_logout));
     	loaded= true;
    }

    /**
     * All sizes are proportional to a 1280x720 design. With screenWidth 1920 the panel is
     * 1920*660/1280 = 990 px wide and pinned to the top right, and the close button is
     * 1920*70/1280 = 105 px square.
     */
    @SuppressWarnings("deprecation")
	private void applyLayoutParams(){
    	int tmpWidth= config.screenWidth*660/1280;
    	int tmpHeight= tmpWidth* 83/84;
    	FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(tmpWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP);
        mainFrame.setLayoutParams(flparams);

    	tmpWidth= config.screenWidth*70/1280;
    	tmpHeight= tmpWidth*70/70;
    	LinearLayout.LayoutParams llParams= new LinearLayout.LayoutParams(tmpWidth, tmpHeight,53);
        llParams.leftMargin = config.screenWidth*40/1280;
        closeButton.setLayoutParams(llParams);

        // Reuses the header's existing params, so only its margins change: 10 px per 1280 of width
        // on the left, top and bottom, and 5 px on the right.
        llParams= (LayoutParams) findViewById(R.id.llHeader).getLayoutParams();
        llParams.leftMargin= llParams.bottomMargin= llParams.topMargin =(config.screenWidth* 10/1280);
        llParams.rightMargin= (config.screenWidth* 05/1280);

        tmpWidth= config.screenWidth*400/1280;
        // Divider thickness is 2 px per 400 px of divider width, in integer math; at screenWidth
        // 1280 the header divider is 400 x 2 px.
        int tempHeight= (tmpWidth*2)/400; 
        llParams= new LinearLayout.LayoutParams(tmpWidth, tempHeight);
        lineImages[0].setLayoutParams(llParams);

        // Every text row shares one params object: full width and 78 px per 720 of screen height
        // (117 px at 1080). Its left margin comes from rawWidth rather than screenWidth.
        tmpHeight= config.screenHeight*78/720;
        llParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, tmpHeight,1);
        llParams.leftMargin= config.rawWidth*20/1280;
        vibrateText.setLayoutParams(llParams);
        soundText.setLayoutParams(llParams);
        weeklyText.setLayoutParams(llParams);
        pushText.setLayoutParams(llParams);
        helpText.setLayoutParams(llParams);
        chipsHistoryText.setLayoutParams(llParams);
        feedbackText.setLayoutParams(llParams);
        privacyText.setLayoutParams(llParams);
        shareText.setLayoutParams(llParams);
        termsText.setLayoutParams(llParams);
        howToText.setLayoutParams(llParams);
        appVersionText.setLayoutParams(llParams);
        challengeText.setLayoutParams(llParams);

        tmpWidth= config.screenWidth*372/1280;
        tempHeight= (tmpWidth*2)/400; 
        llParams= new LinearLayout.LayoutParams(tmpWidth, tempHeight);
        // Index 0 was sized above, so the loop starts at 1. At screenWidth 1280 these dividers are
        // 372 x 1 px, because 372*2/400 rounds down to 1.
        for(int i=1;i<lineImages.length;i++){
        	lineImages[i].setLayoutParams(llParams);
        }
    }

    /**
     * Replaces any open dialog. "Yes" turns challenges off and "No" turns them back on; each saves
     * the preference, sends settings to the server and closes the dialog. Exceptions in either
     * callback are swallowed, so a failure before dismissDialog leaves the dialog open.
     */
    private void showChallengeDialog(String titleData, String messageData, String yesText) {
        dismissDialog();

        dialog = new MessageDialog
                .Builder()
                .setTitle(titleData)
                .setMessage(messageData)
                .setButtonTwo(yesText, new ClickCallback() {
                    @Override
                    public void onClick() {
                        DebugLogger.log("ExitConfirm Setting Challanghe : 13 ");
                        try {
                            DebugLogger.log("ExitConfirm Setting Challanghe : 14 ");
                        	iconImages[3].setImageResource(R.drawable.icn_challenge_off);
                            challengeText.setText("Challenge OFF");
                            PreferenceManager.setChallenge(false);
                            ServerEvents.sendSettings();
                            dismissDialog();
                        }catch(Exception ignored){}
                    }
                })
                .setButtonThree("No", new ClickCallback() {
                    @Override
                    public void onClick() {
                        try {
                        	// "No" sets ON again even though challenges were already on when the
                        	// dialog opened, so the server still receives a settings update.
                        	iconImages[3].setImageResource(R.drawable.icn_challenge);
                            challengeText.setText("Challenge ON");
                            PreferenceManager.setChallenge(true);
                            ServerEvents.sendSettings();
                            dismissDialog();
                        }catch(Exception ignored){}
                    }
                })
                .create(this);

        dialog.show();
    }

    /**
     * Sizes are raw pixels scaled from the 1280-wide design: 52 for the title and 30 for every row
     * and the account button.
     */
    private void applyTextStyles(){
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(52));
    	vibrateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	soundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	weeklyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	pushText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
		chipsHistoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	termsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	howToText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	appVersionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	fbButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
    	challengeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));

    	titleText.setTypeface(fontLoader.regularFont);
        challengeText.setTypeface(fontLoader.regularFont);
        vibrateText.setTypeface(fontLoader.regularFont);
    	soundText.setTypeface(fontLoader.regularFont);
    	weeklyText.setTypeface(fontLoader.regularFont);
    	pushText.setTypeface(fontLoader.regularFont);
    	helpText.setTypeface(fontLoader.regularFont);
		chipsHistoryText.setTypeface(fontLoader.regularFont);
    	feedbackText.setTypeface(fontLoader.regularFont);
    	privacyText.setTypeface(fontLoader.regularFont);
    	shareText.setTypeface(fontLoader.regularFont);
    	termsText.setTypeface(fontLoader.regularFont);
    	howToText.setTypeface(fontLoader.regularFont);
    	appVersionText.setTypeface(fontLoader.regularFont);
    	fbButton.setTypeface(fontLoader.regularFont);
    }

	/**
	 * Does nothing once the activity is finishing, and leaves the field set in that case.
	 * Otherwise it cancels a visible dialog and clears the field, so a second call does nothing.
	 */
	private void dismissDialog(){
		try {
			if(dialog != null && !isFinishing()){
				if(dialog.isShowing())
					dialog.cancel();
				dialog = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Only message code 2009 is handled: it closes the screen with the same slide-out transition
     * as the back button. Returning false lets the Handler's own handleMessage run, which does
     * nothing in a plain Handler.
     */
    private void initHandler() {
        handler= new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {				
				switch (msg.what) {
				case 2009:
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
					break;
				}
				return false;
			}
		});
	}

    /**
     * Sends plain text carrying the user's stored reference link through the system chooser, so
     * the user picks the target app.
     */
    private void shareApp(){
        String shareBody = "Join me with world fastest Court Piece game, " +
                "and compete with me. " + PreferenceManager.getReferenceLink();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");		        
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);        
        startActivity(Intent.createChooser(sharingIntent, "Share link using"));
    }
	
	/**
	 * Removes every pending message and nulls the static handler before finishing, so a 2009
	 * posted later does not reach a closed screen.
	 */
	public void finish() {
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler= null;
		}
		super.finish();
	}

    /**
     * Closes the screen with the same slide-out transition the close button uses.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    /**
     * Only writes a debug log line; no setting changes here.
     */
    @Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        DebugLogger.log("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks that come within one second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        // The timestamp is recorded before dispatch, so a click that ends in a swallowed exception
        // still starts the one-second lockout.
        lastClickTime = SystemClock.elapsedRealtime();
		// frame1 closes the screen the same way as the close button, but without the press
		// animation.
		if(v == frame1)
		{
			if(soundManager != null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
		else if (v == closeButton)
        {
			closeButton.startAnimation(buttonClickAnim);
			if(soundManager != null)
				soundManager.playButtonClick();
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }
        else if (v == dialogCloseButton)
        {
        	dialogCloseButton.startAnimation(buttonClickAnim);
			if(soundManager != null)
				soundManager.playButtonClick();
            // Hides the WebView overlay and its close button; the activity itself stays open.
            webView.setVisibility(View.GONE);
            dialogCloseButton.setVisibility(View.GONE);
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        }
        else if(v == helpText)
        {
        	if(soundManager != null)
				soundManager.playButtonClick();
      		// HelpInfo starts with DATA set to false, then this screen finishes, so back from
      		// HelpInfo skips settings.
      		Intent i = new Intent(getApplicationContext(), HelpInfo.class);
      		i.putExtra("DATA",false);
        	startActivity(i);
    		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
    		finish();
        }
		else if(v == feedbackText){
			if(soundManager != null)
				soundManager.playButtonClick();
			Intent i = new Intent(getApplicationContext(), Feedback.class);
			startActivity(i);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			finish();
		}
		else if(v == privacyText){
			if(soundManager != null)
				soundManager.playButtonClick();
			// The privacy and terms pages load into the overlay WebView, with their paths appended
			// to GameSettings.baseUrl.
			webView.setVisibility(View.VISIBLE);
			dialogCloseButton.setVisibility(View.VISIBLE);
			webView.loadUrl(GameSettings.baseUrl + "/privacy_policy");
		}
		else if(v == termsText){
			if(soundManager != null)
				soundManager.playButtonClick();
			webView.setVisibility(View.VISIBLE);
			dialogCloseButton.setVisibility(View.VISIBLE);
			webView.loadUrl(GameSettings.baseUrl + "/Term_Conditions");
		}
		else if(v == shareText){
			if(soundManager != null)
				soundManager.playButtonClick();
			shareApp();
		}
		else if(v == howToText)
		{
            // Marks the reward as shown and reports the tutorial step before PlayingActivity
            // starts in tutorial mode with TUT 1 and isTutorialFromSetting true.
            config.isRewardShown = true;
            ServerEvents.sendTutorialStep(config.eventShowdown);
			if(soundManager != null)
				soundManager.playButtonClick();
			Intent intent= new Intent(getApplicationContext(), PlayingActivity.class);
			intent.putExtra("TUT", 1);
			intent.putExtra("isTutorialFromSetting", true);
			startActivity(intent);
    		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
    		finish();
		}
        else if(v == chipsHistoryText)
        {
            // Sound and navigation sit in separate try blocks, so a failure playing the click
            // still lets the screen change.
            try {
                soundManager.playButtonClick();
            } catch (Exception ignored) {
            }
            try {
                // finish comes before startActivity here; finish only schedules the close, so the
                // new activity still starts.
                finish();
                startActivity(new Intent(getApplicationContext(), ChipsHistory.class));
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }catch (Exception ignored){
            }
        }
		else if(v == fbButton){
			if(soundManager != null)
				soundManager.playButtonClick();
			try{
                fbButton.startAnimation(buttonClickAnim);
                // Only login type "FB" logs out. Any other value, such as "guest", takes the else
                // branch, which signals the dashboard and closes this screen.
                if(PreferenceManager.getLoginType().equals("FB")){
		        	LoginManager.getInstance().logOut();

                    // Stored credentials are overwritten with empty strings, and configRequested
                    // and isTournament are reset to false before the dashboard is sent 2034.
                    PreferenceManager.setLoginType("");
					PreferenceManager.setAccessToken("");
					PreferenceManager.setId("");
					PreferenceManager.setUserName("");
					PreferenceManager.setUserEmail("");
					PreferenceManager.setFbId("");
					PreferenceManager.setUserPicture("");
					config.configRequested = false;
                    config.isTournament = false;
                    Handler uiHandler = DashBoard.mainHandler;
                    if(uiHandler != null){
						uiHandler.sendEmptyMessage(2034);
                    }
					// The disconnect is marked manual before the socket closes. LoginActivity then
					// starts with NEW_TASK and CLEAR_TASK, so the whole back stack, including this
					// screen, is dropped.
					GameSettings.setManualDisconnect(true);
					PreferenceManager.setAppOpenBlocked(false);
					ConnectionManager.disconnectSocket();
					Intent intent= new Intent(getApplicationContext(), LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("isShowWelritiaAnim", false);
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				}else{
					// Messages go out only when the dashboard handler exists: the free-chips
					// handler gets 2009 if it is present, and the dashboard gets 2008.
					if(DashBoard.mainHandler != null){
						if(Activity_Free_Chips.messageHandler != null)
							Activity_Free_Chips.messageHandler.sendEmptyMessage(2009);
						DashBoard.mainHandler.sendEmptyMessage(2008);
					}
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				}

			}catch(Exception ignored){

			}
		}
		else if (v == weeklyText){
			if(soundManager != null)
				soundManager.playButtonClick();
			finish();
			startActivity(new Intent(getApplicationContext(), WeeklyContest.class));
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
		else if(v == llVibrate){
			if(soundManager != null)
				soundManager.playButtonClick();
			// Each toggle flips the stored flag, sends all settings to the server, then reads the
			// flag back to redraw its label and icon, so the UI shows the saved value.
			PreferenceManager.setVibrate(PreferenceManager.isVibrate() ? false : true);
			ServerEvents.sendSettings();
			try{
				if(PreferenceManager.isVibrate()){
					vibrateText.setText("Vibrate ON");
					iconImages[0].setImageResource(R.drawable.icnvibrationon);
				}else{
					vibrateText.setText("Vibrate OFF");
					iconImages[0].setImageResource(R.drawable.icnvibrationoff);
				}
			}catch(Exception ignored){}
		}else if(v == llSounds){
			if(soundManager != null)
				soundManager.playButtonClick();
			PreferenceManager.setSound(PreferenceManager.isSound() ? false : true);
			ServerEvents.sendSettings();
			try{
				if(PreferenceManager.isSound()){
					soundText.setText("Sound ON");
					iconImages[1].setImageResource(R.drawable.icnsoundon);
				}else{
					soundText.setText("Sound OFF");
					iconImages[1].setImageResource(R.drawable.icnsoundoff);
				}
			}catch(Exception ignored){}
		}else if(v == llPushNotification){
			if(soundManager != null)
				soundManager.playButtonClick();
			PreferenceManager.setPushNoti(PreferenceManager.isPushNoti() ? false : true);
			ServerEvents.sendSettings();
			try{
				if(PreferenceManager.isPushNoti()){
					pushText.setText("Push Notifier ON");
					iconImages[2].setImageResource(R.drawable.icnnoti);
				}else{
					pushText.setText("Push Notifier OFF");
					iconImages[2].setImageResource(R.drawable.icnnoti_off);
				}
			}catch(Exception ignored){}
		}
        else if(v == llChallenge){
            soundManager.playButtonClick();
            try {
                // Turning challenges off needs confirmation through the dialog; turning them on
                // happens at once.
                if(PreferenceManager.isChallenge()) {
                    showChallengeDialog("Challenge", "Are you sure?, You will not receive " +
                            "play requests from other?", "Yes");

                    DebugLogger.log("ExitConfirm Setting Challanghe : 21 ");
                }
                else {
                    iconImages[3].setImageResource(R.drawable.icn_challenge);
                    challengeText.setText("Challenge ON");
                    PreferenceManager.setChallenge(PreferenceManager.isChallenge() ? false : true);
                    ServerEvents.sendSettings();
                    DebugLogger.log("ExitConfirm Setting Challanghe : 221 ");
                }
            }catch(Exception ignored){}
        }
	}

	/**
	 * Order matters here: fontLoader and soundManager are used by initViews, and initViews must
	 * find webView before the clients below are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);		
		// The screen stays on while settings are open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	fontLoader= new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		initViews();
	    initHandler();
		webView.setWebChromeClient(new SettingChromeClient(this));
		webView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				invalidateOptionsMenu();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				invalidateOptionsMenu();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
										WebResourceError error) {
				super.onReceivedError(view, request, error);
				invalidateOptionsMenu();
			}

			// Every link loads inside the same WebView and true is returned, so no external
			// browser opens; the progress bar stays visible until onPageFinished hides it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				return true;
			}
		});
		
		// Cache and history are cleared each time the screen is created, and JavaScript is enabled
		// for the loaded pages.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * Keeps the context but overrides no callbacks, so the WebView gets default chrome behaviour.
	 */
	public class SettingChromeClient extends WebChromeClient {
		Context context;
		public SettingChromeClient(Context context) {
		    this.context = context;
		}
	}
	
	/**
	 * Releases drawables by setting backgrounds and images to 0. Exceptions are swallowed so
	 * super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy()
	{
		try {			
			if(dialog != null && dialog.isShowing())
				dialog.cancel();
			dialog = null;
			mainFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);
			for(ImageView iv: lineImages){
				iv.setBackgroundResource(0);
			}
			fbButton.setBackgroundResource(0);
		}catch(Exception ignored){}
		super.onDestroy();
	}
	
	/**
	 * Publishes this screen's handler to GameSettings.uiHandler on every resume, so outside code
	 * can send it 2009.
	 */
	protected void onResume()
	{
		super.onResume();
		config.uiHandler= handler;
	}
	
}
