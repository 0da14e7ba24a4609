/*
 * Shows a weekly leaderboard screen: the top three players for the current or the previous week,
 * the signed-in user's own row, a banner for table-join requests, and a way to share a screenshot.
 * onCreate binds and sizes the views, builds a message handler, shows the loader and sends a
 * winner-wall request with "cw". onResume places that handler in the shared
 * GameSettings.uiHandler, and replies then arrive as Messages whose what code picks the branch,
 * with code 1079 carrying the leaderboard JSON. Tapping a week tab resends the request with "cw"
 * or "lw". Every size is scaled from a 1280x720 design to the real screen.
 */
package com.welritia.courtpiece;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import anim.ViewAnimation;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import com.facebook.share.widget.ShareDialog;
import app.ui.BaseActivity;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the click listener for its own buttons, and onClick tells the buttons apart
 * by comparing view identity.
 */
public class WeeklyContest extends BaseActivity implements OnClickListener{

	FrameLayout mainFrame;
	TextView titleText;
	ImageView closeButton;


	LinearLayout mainLinear;

	// week(this and last) select elements
	FrameLayout weekSelectFrame;
	/**
	 * These two labels work as tabs: a click swaps the background of weekSelectFrame and requests
	 * that week's data.
	 */
	TextView thisWeekText, lastWeekText;

	//top rank elements
	LinearLayout contestLinear;
	/**
	 * Each of the three-element arrays below is indexed by podium position 0..2, and bindViews
	 * fills it from layout ids ending in 1..3.
	 */
	LinearLayout contestRows[] = new LinearLayout[3];

	FrameLayout rankFrames[] = new FrameLayout[3];
	CircularImageView rankImages[] = new CircularImageView[3];

	FrameLayout cupFrames[] = new FrameLayout[3];
	TextView cupTexts[] = new TextView[3];

	/**
	 * Three podium columns need only two dividers between them.
	 */
	ImageView dividerLines[] = new ImageView[2];

	/**
	 * handleTopPlayers sets these for the first three entries of the server's data array.
	 */
	TextView rankNames[] = new TextView[3],
			rankChipsTexts[] =new TextView[3];
	ImageView rankChipsIcons[] = new ImageView[3];

	//user statistics elements
	FrameLayout userStatisticsFrame, bottomFrame;
	/**
	 * userStatisticsPatti is a thin strip sized in layoutViews, and chipsIcon reuses the podium
	 * chip-icon layout params.
	 */
	ImageView userStatisticsPatti,chipsIcon;

	//user data this week
	Button shareButton;
	/**
	 * The user's own row takes its name and picture from PreferenceManager in bindViews; chipsText
	 * is set from leaderboard entries past the third.
	 */
	LinearLayout userLinear;
	CircularImageView userImage;
	TextView nameText, chipsText;

	//last week bottom
	LinearLayout bottomLinears[] = new LinearLayout[3];
	/**
	 * The last-week rows show fixed reward amounts from settings, not server data.
	 */
	TextView bottomCupTexts[] = new TextView[3];
	ImageView bottomLines[] = new ImageView[3],
			bottomChipsIcons[] = new ImageView[3];
	TextView bottomChipsTexts[] = new TextView[3];

	/**
	 * This shared singleton supplies the screen size, the scaling helper and the uiHandler slot
	 * that routes server messages.
	 */
	GameSettings settings = GameSettings.getInstance();
	FontProvider fontProvider;
	SoundManager soundManager;
	LoaderView loaderView;
	Animation buttonClickAnim;
	/**
	 * Created in createHandler, published to settings.uiHandler in onResume, and cleared and
	 * nulled in finish.
	 */
	Handler handler;
	/**
	 * captureAndShare fills this and shareToFacebook reads it, so it must be captured before a
	 * share starts.
	 */
	Bitmap screenshot;
	/**
	 * Filled from a 1055 message and read when the banner is accepted or dismissed; tableId starts
	 * as "" and the other two stay null until the first request arrives.
	 */
	String tableId = "", requestIndex, requestNid;
	ImageLoader imageLoader = ImageLoader.getInstance();

	LinearLayout requestFrame;
	/**
	 * This handler is separate from the message handler and only runs the 7-second auto-hide of
	 * the request banner; a no-argument Handler binds to the looper of the thread that builds the
	 * activity.
	 */
	Handler requestHideHandler = new Handler();
	TextView requestText;
	ImageView closeRequestButton, acceptRequestButton;

	/**
	 * slideInRightAnim plays when the banner appears and slideInLeftAnim when it hides.
	 */
	Animation slideInRightAnim, slideInLeftAnim;

	/**
	 * Created in onCreate and fed from onActivityResult, so the share dialog's callback can fire.
	 */
	CallbackManager callbackManager;
	/**
	 * Looked up inside a try block in bindViews and cleared in onDestroy.
	 */
	FrameLayout mainBgFrame;

	/**
	 * Builds a non-cancelable dialog from the alert_dialog layout with fixed text; isMessage true
	 * gives the screenshot notice and false gives the login prompt, and OK only plays a sound,
	 * dismisses and animates.
	 */
	private void showPromptDialog(boolean isMessage){

		final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(false);
		// requireNonNull throws a NullPointerException if the dialog has no window, rather than
		// failing later on a null.
		Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		//Layouts
		FrameLayout mainFrame = (FrameLayout) dialog.findViewById(R.id.main_frame);
		LinearLayout mainLinear = (LinearLayout) dialog.findViewById(R.id.main_linear);

		//Text & image view
		TextView titleText = (TextView) dialog.findViewById(R.id.title);
		ImageView line     = (ImageView) dialog.findViewById(R.id.line);
		TextView messageText = (TextView) dialog.findViewById(R.id.message);

		// button
		final Button okButton = (Button) dialog.findViewById(R.id.button1);

		//Text size
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));

		//Typeface
		titleText.setTypeface(fontProvider.typeface);
		messageText.setTypeface(fontProvider.typeface);
		okButton.setTypeface(fontProvider.typeface);

		okButton.setText("Ok");
		if(isMessage){
			titleText.setText("Message");
			messageText.setText("Once winner is declared you can share this screenshot !");
		}else{
			titleText.setText("Login with Facebook");
			messageText.setText("Let's login with Facebook & share your success!");
		}

		//MAIN FRAME
		int width = settings.screenWidth*1280/1280;
		int height = settings.screenHeight*720/720;
		mainFrame.setLayoutParams(new FrameLayout.LayoutParams(width,height,Gravity.CENTER));

		//MAIN LINEAR
		width = settings.screenWidth*650/1280;
		mainLinear.setLayoutParams(new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));

		//LINE
		width = settings.screenWidth*160/1280;
		height = width*6/160;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		// These rule margins are a fixed 15 px, while the message margins below scale with height
		// (15*1080/720 = 22 at 1080).
		params.topMargin = 15;
		params.bottomMargin = 15;
		line.setLayoutParams(params);

		//MESSAGE TEXT VIEW
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 15*settings.screenHeight/720;
		params.bottomMargin = 15*settings.screenHeight/720;
		messageText.setLayoutParams(params);

		//OK BUTTON
		width = settings.screenWidth*167/1280;
		height = width*77/167;
		params = new LinearLayout.LayoutParams(width, height);
		params.topMargin = height/5;
		okButton.setLayoutParams(params);


		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A failing click sound is swallowed, so the dialog still closes.
				try{
					soundManager.playClickSound();
				}catch(Exception e){}
				ConnectionManager.dismissDialog(dialog);
				okButton.startAnimation(buttonClickAnim);
			}
		});

		// Dialogs are shown and dismissed through ConnectionManager's helpers, not by calling show
		// or dismiss directly.
		ConnectionManager.showDialog(dialog);
	}

	/**
	 * Called after the screenshot is taken. With a current access token it shares at once;
	 * otherwise it passes message 2008 to DashBoard.mainHandler and closes this screen with the
	 * slide-out transition. The loader that captureAndShare showed is hidden on both paths.
	 */
	private void checkFacebookLogin(){

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			loaderView.hideLoader();
			shareToFacebook();
		}else{
			loaderView.hideLoader();
			Message msg = new Message();
			msg.what = 2008;
			DashBoard.mainHandler.sendMessage(msg);
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
	}

	/**
	 * Needs setContentView to have run. It looks up every view, sizes the request banner, fills
	 * the three-element arrays, and only then calls applyTextStyles and layoutViews, which index
	 * those arrays. Finally it wires the click listeners and sets this-week defaults.
	 */
	private void bindViews(){
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);

		mainLinear = (LinearLayout) findViewById(R.id.main_linear);

		weekSelectFrame = (FrameLayout) findViewById(R.id.week_select_frame);
		thisWeekText = (TextView) findViewById(R.id.this_week);
		lastWeekText = (TextView) findViewById(R.id.last_week);

		//top rank elements
		contestLinear = (LinearLayout) findViewById(R.id.contest_linear);
		dividerLines[0] = (ImageView) findViewById(R.id.line1);
		dividerLines[1] = (ImageView) findViewById(R.id.line2);

		//user statistics elements
		userStatisticsFrame = (FrameLayout) findViewById(R.id.user_statistics_frame);
		userStatisticsPatti = (ImageView) findViewById(R.id.user_statistics_patti);
		shareButton = (Button) findViewById(R.id.facebook_share);

		//user data this week
		userLinear = (LinearLayout) findViewById(R.id.user_linear);
		userImage = (CircularImageView) findViewById(R.id.user_image);
		nameText = (TextView) findViewById(R.id.name);
		chipsIcon = (ImageView) findViewById(R.id.chips_icon);
		chipsText = (TextView) findViewById(R.id.chips_text);
		bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame);

		// Any exception in this lookup is swallowed, leaving mainBgFrame unset while binding
		// continues.
		try{
			mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
		}catch(Exception e){}

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText  = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);

		// The banner stays hidden until a 1055 message shows it.
		requestFrame.setVisibility(View.GONE);

		slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		slideInLeftAnim  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);

		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);

		int width = settings.screenWidth*84/1280;
		int height = width*83/84;
		FrameLayout.LayoutParams btn_param = new FrameLayout.LayoutParams(width,height);
		btn_param.topMargin = height/17;

		// The banner is a 347x76 design box enlarged by 1.2. At 1920x1080 that is 520x113 before
		// the factor and 624x135 after, placed 154 px down and 75 px in.
		width = settings.screenWidth*347/1280;
		height = width*76/347;
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)(width*1.2),(int)(height*1.2),Gravity.TOP|Gravity.LEFT);
		param.topMargin = 103*settings.screenHeight/720;
		param.leftMargin = 50*settings.screenWidth/1280;
		requestFrame.setLayoutParams(param);

		// The banner buttons are square, 43 design px: at width 1920 that is 64, times 1.2 gives
		// 76, and the accept button gets a left margin of 64/4 = 16.
		width = settings.screenWidth*43/1280;
		height = width*43/43;
		LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams((int)(width*1.2),(int)(height*1.2));
		closeRequestButton.setLayoutParams(btn_params);

		btn_params = new LinearLayout.LayoutParams((int)(width*1.2),(int)(height*1.2));
		btn_params.leftMargin = width/4;
		acceptRequestButton.setLayoutParams(btn_params);

		// bind top rank & last contest objects
				for(int i=0; i<contestRows.length; i++){
					contestRows[i] = (LinearLayout) findViewById(getResources().getIdentifier("l"+(i+1), "id", getPackageName()));
					rankFrames[i] = (FrameLayout) findViewById(getResources().getIdentifier("f"+(i+1), "id", getPackageName()));
					rankImages[i] = (CircularImageView) findViewById(getResources().getIdentifier("user_image"+(i+1), "id", getPackageName()));

					cupFrames[i] = (FrameLayout) findViewById(getResources().getIdentifier("ff"+(i+1), "id", getPackageName()));
					cupTexts[i] = (TextView) findViewById(getResources().getIdentifier("cup"+(i+1), "id", getPackageName()));

					rankNames[i] = (TextView) findViewById(getResources().getIdentifier("name"+(i+1), "id", getPackageName()));
					rankChipsIcons[i] = (ImageView) findViewById(getResources().getIdentifier("chips_icon"+(i+1), "id", getPackageName()));
					rankChipsTexts[i] = (TextView) findViewById(getResources().getIdentifier("chips_text"+(i+1), "id", getPackageName()));

					//bottom objects
					bottomLinears[i] = (LinearLayout) findViewById(getResources().getIdentifier("bottom_linear"+(i+1), "id", getPackageName()));
					bottomCupTexts[i] = (TextView) findViewById(getResources().getIdentifier("bottom_cup"+(i+1), "id", getPackageName()));

					bottomLines[i] = (ImageView) findViewById(getResources().getIdentifier("bottom_line"+(i+1), "id", getPackageName()));
					bottomChipsIcons[i] = (ImageView) findViewById(getResources().getIdentifier("bottom_chips_icon"+(i+1), "id", getPackageName()));
					bottomChipsTexts[i] = (TextView) findViewById(getResources().getIdentifier("bottom_chips_text"+(i+1), "id", getPackageName()));
				}

		//buttons
		buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		//designs
		applyTextStyles();
		layoutViews();

		// set clickListeners
		closeButton.setOnClickListener(this);
		thisWeekText.setOnClickListener(this);
		lastWeekText.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// set default data
		userLinear.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
		nameText.setText(""+PreferenceManager.formatName(PreferenceManager.getUserName()));
		imageLoader.loadImage(this, PreferenceManager.getProfileImageUrl(PreferenceManager.getUserPicture()), userImage);

		// The three last-week chip rows show settings.firstWeeklyWinnerReward, secondWeeklyWinnerReward and thirdWeeklyWinnerReward,
		// passed to formatChips as strings.
		bottomChipsTexts[0].setText(""+PreferenceManager.formatChips(""+settings.firstWeeklyWinnerReward));
		bottomChipsTexts[1].setText(""+PreferenceManager.formatChips(""+settings.secondWeeklyWinnerReward));
		bottomChipsTexts[2].setText(""+PreferenceManager.formatChips(""+settings.thirdWeeklyWinnerReward));
	}

	/**
	 * Sets every size as a design value times the screen width over 1280, or the height over 720,
	 * and derives heights from widths to keep each shape. The same LayoutParams object is often
	 * shared by all three podium views, so changing one of them changes all three.
	 */
	private void layoutViews(){
		int width = settings.screenWidth*84/1280;
		int height = width*83/84;

		//main linear
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		// At height 1080 the column starts 95*1080/720 = 142 px from the top.
		params.topMargin = 95*settings.screenHeight/720;
		mainLinear.setLayoutParams(params);

		// week select elements
		LinearLayout.LayoutParams weekParams = new LinearLayout.LayoutParams(604*settings.screenWidth/1280,
				(604*settings.screenWidth/1280)*57/604);
		weekParams.topMargin = 10*settings.screenHeight/720;
		weekParams.bottomMargin = 10*settings.screenHeight/720;
		weekSelectFrame.setLayoutParams(weekParams);

		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textParams.leftMargin = 45*settings.screenWidth/1280;
		thisWeekText.setLayoutParams(textParams);

		textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		textParams.rightMargin = 45*settings.screenWidth/1280;
		lastWeekText.setLayoutParams(textParams);

		//top rank elements
		//set layout params of all views
		LinearLayout.LayoutParams contestRowsParams = new LinearLayout.LayoutParams(176*settings.screenWidth/1280,176*settings.screenWidth/1280);
		rankFrames[0].setLayoutParams(contestRowsParams);
		rankFrames[1].setLayoutParams(contestRowsParams);
		rankFrames[2].setLayoutParams(contestRowsParams);

		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(176*settings.screenWidth/1280,176*settings.screenWidth/1280,Gravity.CENTER);
		rankImages[0].setLayoutParams(imageParams);
		rankImages[1].setLayoutParams(imageParams);
		rankImages[2].setLayoutParams(imageParams);

		// divider lines
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(2*(208*settings.screenHeight/720)/208,208*settings.screenHeight/720);
		dividerParams.leftMargin = 17*settings.screenWidth/1280;
		dividerParams.rightMargin = 17*settings.screenWidth/1280;
		dividerLines[0].setLayoutParams(dividerParams);
		dividerLines[1].setLayoutParams(dividerParams);
		// cup images
		FrameLayout.LayoutParams paramsC = new FrameLayout.LayoutParams(66*settings.screenWidth/1280,66*settings.screenWidth/1280,Gravity.TOP|Gravity.RIGHT);
		cupFrames[0].setLayoutParams(paramsC);
		paramsC = new FrameLayout.LayoutParams(57*settings.screenWidth/1280,57*settings.screenWidth/1280,Gravity.TOP|Gravity.RIGHT);
		paramsC.topMargin = 12*settings.screenHeight/720;
		cupFrames[1].setLayoutParams(paramsC);
		paramsC = new FrameLayout.LayoutParams(50*settings.screenWidth/1280,50*settings.screenWidth/1280,Gravity.TOP|Gravity.RIGHT);
		paramsC.topMargin = 20*settings.screenHeight/720;
		cupFrames[2].setLayoutParams(paramsC);
		// cup texts
		paramsC = new FrameLayout.LayoutParams((45*settings.screenWidth/1280),(45*settings.screenWidth/1280)*40/45,Gravity.CENTER);
		cupTexts[0].setLayoutParams(paramsC);
		paramsC = new FrameLayout.LayoutParams((39*settings.screenWidth/1280),(39*settings.screenWidth/1280)*34/39,Gravity.CENTER);
		cupTexts[1].setLayoutParams(paramsC);
		paramsC = new FrameLayout.LayoutParams((32*settings.screenWidth/1280),(32*settings.screenWidth/1280)*27/32,Gravity.CENTER);
		cupTexts[2].setLayoutParams(paramsC);

		//player name text views
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		nameParams.topMargin = 17*settings.screenHeight/720;
		nameParams.bottomMargin = 10*settings.screenHeight/720;
		rankNames[0].setLayoutParams(nameParams);
		rankNames[1].setLayoutParams(nameParams);
		rankNames[2].setLayoutParams(nameParams);

		// chips icons
		LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(32*settings.screenWidth/1280,32*settings.screenWidth/1280*31/32);
		chipsParams.rightMargin = (32*settings.screenWidth/1280)/6;
		rankChipsIcons[0].setLayoutParams(chipsParams);
		rankChipsIcons[1].setLayoutParams(chipsParams);
		rankChipsIcons[2].setLayoutParams(chipsParams);

		chipsIcon.setLayoutParams(chipsParams);

		// user objects this week
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(95*settings.screenWidth/1280,95*settings.screenWidth/1280);
		userImage.setLayoutParams(imgParams);

		// The user row is 300x95 design px, centered in the statistics frame.
		params = new FrameLayout.LayoutParams(300*settings.screenWidth/1280,95*settings.screenWidth/1280,Gravity.CENTER);
		userLinear.setLayoutParams(params);

		// user statistics bottom frame
		LinearLayout.LayoutParams statisticsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		userStatisticsFrame.setLayoutParams(statisticsParams);
		// The strip is 765 design px wide with a 765:3 ratio: at width 1920 that is 1147x4 px.
		int patti_width = 765*settings.screenWidth/1280;
		int patti_height = patti_width*3/765;
		FrameLayout.LayoutParams patti_params = new FrameLayout.LayoutParams(patti_width,patti_height,Gravity.CENTER);
		userStatisticsPatti.setLayoutParams(patti_params);

		// At width 1920 the share button is 310 px wide and 310*50/207 = 74 px tall.
		width = 207*settings.screenWidth/1280;
		height = width*50/207;
		FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(width,height,Gravity.CENTER);
		shareButton.setLayoutParams(btnParams);

		// bottom frame
		LinearLayout.LayoutParams fmParams = new LinearLayout.LayoutParams(615*settings.screenWidth/1280,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fmParams.topMargin = 25*settings.screenHeight/720;
		bottomFrame.setLayoutParams(fmParams);

		// contest linear bottom margin
		LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) contestLinear.getLayoutParams();
		paramsL.bottomMargin = 25*settings.screenHeight/720;
		contestLinear.setLayoutParams(paramsL);

		// last week player cups
		LinearLayout.LayoutParams cupParams = new LinearLayout.LayoutParams(67*settings.screenWidth/1280,
				(67*settings.screenWidth/1280)*60/67);
		bottomCupTexts[0].setLayoutParams(cupParams);
		bottomCupTexts[1].setLayoutParams(cupParams);
		bottomCupTexts[2].setLayoutParams(cupParams);
		// divider lines
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(160*settings.screenWidth/1280,
				(160*settings.screenWidth/1280)*5/160);
		lineParams.topMargin = ((160*settings.screenWidth/1280)*5/160)*4;
		lineParams.bottomMargin = ((160*settings.screenWidth/1280)*5/160)*4;
		bottomLines[0].setLayoutParams(lineParams);
		bottomLines[1].setLayoutParams(lineParams);
		bottomLines[2].setLayoutParams(lineParams);

		// last week rank chips icons
		chipsParams = new LinearLayout.LayoutParams(30*settings.screenWidth/1280,(30*settings.screenWidth/1280)*29/30);
		chipsParams.rightMargin = (30*settings.screenWidth/1280)/6;
		bottomChipsIcons[0].setLayoutParams(chipsParams);
		bottomChipsIcons[1].setLayoutParams(chipsParams);
		bottomChipsIcons[2].setLayoutParams(chipsParams);
	}

	/**
	 * Builds a Handler on the current thread's looper whose callback branches on msg.what. It only
	 * receives server messages once onResume has put it into settings.uiHandler. Returning false
	 * lets the Handler's own default handleMessage run as well.
	 */
	private void createHandler(){
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Codes 1060, 2010 and 2005 only hide the loader.
				if(msg.what == 1060){
					loaderView.hideLoader();
				}else if(msg.what == 2010){
					loaderView.hideLoader();
				}else if(msg.what == 2005){
					loaderView.hideLoader();
				}else if(msg.what == 1079){
					loaderView.hideLoader();
					String data = msg.obj.toString();
					handleTopPlayers(data);
				}else if(msg.what == 1055){
					try{
						JSONObject json = new JSONObject(msg.obj.toString());
						JSONObject data = json.getJSONObject("data");
						String name = data.getString("name");
						tableId = data.getString("t_id");
						requestNid = data.getString("nid");
						requestIndex = data.getString("index");

						//set data
						requestText.setText(""+String.format("%s request you to join the table", PreferenceManager.formatName(name)));

						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRightAnim);

						// handle timeout
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The check skips hiding again when a button or a 1072 message has
								// already hidden the banner.
								if(requestFrame.getVisibility() == View.VISIBLE){
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeftAnim);
								}
							}
						}, (7000));
					}catch(Exception e){}
				}else if(msg.what == 1072){
					if(requestFrame.getVisibility() == View.VISIBLE){
						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeftAnim);
					}
				}else if(msg.what == 1018){
					System.out.println("Loader close: 5");
					Intent i = new Intent(getApplicationContext(),PlayingActivity.class);
					i.putExtra("DATA", msg.obj.toString());
					i.putExtra("TUT", 0);
					startActivity(i);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					finish();
				}
				return false;
			}
		});
	}

	/**
	 * Uses the same layout and sizes as showPromptDialog but with the caller's text. Its OK button
	 * also switches to the last-week tab and sends an "lw" request, so a failed load is followed
	 * by a load of last week.
	 */
	private void showAlertDialog(String title, String Message, String buttonText){

		//Creates a new dialog box
		final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		//Layouts
		FrameLayout mainFrame = (FrameLayout) dialog.findViewById(R.id.main_frame);
		LinearLayout mainLinear = (LinearLayout) dialog.findViewById(R.id.main_linear);

		//Text & image view
		TextView titleText = (TextView) dialog.findViewById(R.id.title);
		ImageView line     = (ImageView) dialog.findViewById(R.id.line);
		TextView messageText = (TextView) dialog.findViewById(R.id.message);

		// button
		final Button okButton = (Button) dialog.findViewById(R.id.button1);

		//Text size
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));

		//Typeface
		titleText.setTypeface(fontProvider.typeface);
		messageText.setTypeface(fontProvider.typeface);
		okButton.setTypeface(fontProvider.typeface);

		// String concatenation turns a null argument into the text "null" rather than throwing.
		titleText.setText(""+title);
		messageText.setText(""+Message);
		okButton.setText(""+buttonText);

		//MAIN FRAME
		int width = settings.screenWidth*1280/1280;
		int height = settings.screenHeight*720/720;
		mainFrame.setLayoutParams(new FrameLayout.LayoutParams(width,height,Gravity.CENTER));

		//MAIN LINEAR
		width = settings.screenWidth*650/1280;
		mainLinear.setLayoutParams(new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));

		//LINE
		width = settings.screenWidth*160/1280;
		height = width*6/160;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		params.topMargin = 15;
		params.bottomMargin = 15;
		line.setLayoutParams(params);

		//MESSAGE TEXT VIEW
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 15*settings.screenHeight/720;
		params.bottomMargin = 15*settings.screenHeight/720;
		messageText.setLayoutParams(params);

		//OK BUTTON
		width = settings.screenWidth*177/1280;
		height = width*77/177;
		params = new LinearLayout.LayoutParams(width, height);
		params.topMargin = height/5;
		okButton.setLayoutParams(params);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if(soundManager != null)
					soundManager.playClickSound();
				ConnectionManager.dismissDialog(dialog);
				// These steps repeat the last-week tab branch of onClick.
				weekSelectFrame.setBackgroundResource(R.drawable.weekly_right);
				userStatisticsFrame.setVisibility(View.VISIBLE);
				userLinear.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				loaderView.showLoader();
				ServerEvents.sendWinnerWallNews("lw");

			}
		});

		ConnectionManager.showDialog(dialog);

	}

	/**
	 * Expects screenshot to have been set by captureAndShare. It attaches the image with a caption
	 * plus the reference link and opens the share dialog in NATIVE mode. Each outcome (error,
	 * success, cancel) hides the loader, and the result reaches the callback through
	 * onActivityResult and callbackManager.
	 */
	private void shareToFacebook(){

		if(isFacebookInstalled()){
			loaderView.showLoader();
			SharePhoto bitmap = new SharePhoto.Builder().setBitmap(screenshot).setCaption("Enjoying hours of playing! \nJoin me on Court Piece My Rung & HOKM !"+PreferenceManager.getReferenceLink()).build();
			SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(bitmap)
					.setRef("Enjoying hours of playing! \nJoin me on Court Piece - My Rung & HOKM !"+PreferenceManager.getReferenceLink())
					.build();

			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

				@Override
				public void onError(final FacebookException error) {
						loaderView.hideLoader();
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					loaderView.hideLoader();
				}

				@Override
				public void onCancel() {
					loaderView.hideLoader();
				}
			});
			shareDialog.show(content, ShareDialog.Mode.NATIVE);
		}else{
			// When the package check fails, only an alert is shown and no share is attempted.
			showAlertDialog("Alert!!", "Facebook app is not installed", "OK");
		}
	}

	/**
	 * Reads an "err" flag and a "data" array. Entries 0 to 2 fill the podium from "un", "wc" and
	 * "pp", and later entries set chipsText from "wc". userStatisticsFrame visibility is reset on
	 * every entry, so the last entry decides it: with four entries and a last "rank" of 1, the
	 * frame ends GONE. With fewer than three entries, the unused columns keep their earlier text.
	 * An err of true or any parse error shows the "Data not Available" alert.
	 */
	private void handleTopPlayers(String data){
		try{
			JSONObject jsonObject = new JSONObject(data);
			boolean isError = jsonObject.getBoolean("err");

			if(!isError){

				JSONArray jsonArray = jsonObject.getJSONArray("data");

				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonUser = jsonArray.getJSONObject(i);
					// Only the first three entries have podium views, so index 3 or more would run
					// past the arrays.
					if(i<=2){
						rankNames[i].setText(""+PreferenceManager.formatName(""+jsonUser.getString("un")));
						rankChipsTexts[i].setText(""+PreferenceManager.formatChipsValue(jsonUser.getLong("wc")));
						imageLoader.loadImage(this, PreferenceManager.getProfileImageUrl(""+jsonUser.getString("pp")), rankImages[i]);
					}

					// Entries past the podium set the user's chip total.
					if(i>2){
						chipsText.setText(""+PreferenceManager.formatChipsValue(jsonUser.getLong("wc")));
					}else{
						userStatisticsFrame.setVisibility(View.VISIBLE);
					}

					// A "rank" below 3 hides the statistics frame, and any other rank shows it.
					if(i>=3){
						if(jsonUser.getInt("rank")<3){
							userStatisticsFrame.setVisibility(View.GONE);
						}else{
							userStatisticsFrame.setVisibility(View.VISIBLE);
						}
					}else{
						userStatisticsFrame.setVisibility(View.VISIBLE);
					}
				}
			}else{
				showAlertDialog("Alert", "Data not Available", "OK");
			}

		}catch(Exception e){
			showAlertDialog("Alert", "Data not Available", "OK");
		}
	}

	/**
	 * Sizes are pixel values from scaleFloatToWidth of a design size. It must run after bindViews
	 * has filled the arrays and fontProvider exists, since both are read here.
	 */
	private void applyTextStyles(){
		//set text size - top rank
		thisWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		lastWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		userImage.setBorderWidth((int) settings.scaleFloatToWidth(3));
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

		//set typefaces - top rank
		titleText.setTypeface(fontProvider.typeface);
		thisWeekText.setTypeface(fontProvider.typeface);
		lastWeekText.setTypeface(fontProvider.typeface);
		nameText.setTypeface(fontProvider.typeface);
		chipsText.setTypeface(fontProvider.typeface);

		//set text sizes
		for(int i=0;i<contestRows.length; i++){
			rankImages[i].setBorderWidth((int) settings.scaleFloatToWidth(3));
			rankNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
			rankChipsTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

			//last week
			bottomCupTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
			bottomChipsTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

			//set typefaces
			cupTexts[i].setTypeface(fontProvider.typeface);
			rankNames[i].setTypeface(fontProvider.typeface);
			rankChipsTexts[i].setTypeface(fontProvider.typeface);

			//last week
			bottomCupTexts[i].setTypeface(fontProvider.typeface);
			bottomChipsTexts[i].setTypeface(fontProvider.typeface);
			rankImages[i].setBorderColor(getResources().getColor(R.color.game_status_user_border));
		}
		// Cup label text shrinks by rank (25, 21 and 17) to match the cup sizes set in
		// layoutViews.
		cupTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		cupTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));
		cupTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(17));
		userImage.setBorderColor(getResources().getColor(R.color.game_status_user_border));

	}

	/**
	 * Hides the share button before reading the window's drawing cache so the button is left out
	 * of the image, then turns the cache off again. It shows the loader and lets
	 * checkFacebookLogin choose between sharing and handing off. Any Throwable here is swallowed,
	 * and then no share starts.
	 */
	private void captureAndShare(){
		try {
			//Hide Share button to exclude from screen-shot
			shareButton.setVisibility(View.INVISIBLE);
			// get current bitmap
			View v1 = getWindow().getDecorView().getRootView();
			v1.setDrawingCacheEnabled(true);
			screenshot = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);
			shareButton.setVisibility(View.INVISIBLE);
			loaderView.showLoader();
			checkFacebookLogin();
		} catch (Throwable e) {
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
	 * result is true only when the lookup succeeds.
	 */
	private boolean isFacebookInstalled(){
		boolean isFacebook = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			isFacebook = true;
		} catch (PackageManager.NameNotFoundException e) {
			isFacebook = false;
		}
		return isFacebook;
	}

	/**
	 * Removing queued messages and nulling the handler first keeps messages that are already
	 * queued from reaching a closing screen.
	 */
	@Override
	public void finish() {
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.finish();
	}

	/**
	 * Forwarding the result to callbackManager is what delivers the share dialog's outcome to the
	 * callback in shareToFacebook.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back uses the same finish and slide-out transition as the close button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	/**
	 * Last accepted tap time on the elapsedRealtime clock, which is unaffected by changes to the
	 * wall clock.
	 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View view) {
		// Taps within 1300 ms of the last accepted one are ignored and do not reset the timer.
		// After an accepted tap at 10,000 ms, a tap at 11,000 is ignored and a tap at 11,300 is
		// handled.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1300L){
			return ;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if(view == closeButton){
			closeButton.startAnimation(buttonClickAnim);
			if(soundManager != null)
				soundManager.playClickSound();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}else if(view == thisWeekText){
			if(soundManager != null)
				soundManager.playClickSound();
			weekSelectFrame.setBackgroundResource(R.drawable.weekly_left);
			userLinear.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
			loaderView.showLoader();
			ServerEvents.sendWinnerWallNews("cw");
		}else if(view == lastWeekText){
			if(soundManager != null)
				soundManager.playClickSound();
			weekSelectFrame.setBackgroundResource(R.drawable.weekly_right);
			userStatisticsFrame.setVisibility(View.VISIBLE);
			userLinear.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			loaderView.showLoader();
			ServerEvents.sendWinnerWallNews("lw");
		}else if(view == shareButton){
			if(soundManager != null)
				soundManager.playClickSound();
			shareButton.startAnimation(buttonClickAnim);
			//capture and share screen shot
			if(PreferenceManager.getLoginType().equals("FB")){
				new ViewAnimation(mainFrame).setRepeatCount(1).setDuration(100L).start();
				captureAndShare();
			}else{
				showPromptDialog(false);
			}
		}else if(view == acceptRequestButton){
			if(soundManager != null)
				soundManager.playClickSound();
			loaderView.showLoader();
			ServerEvents.sendJoinTableByIndex(tableId, requestIndex);
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnim);
		}else if(view == closeRequestButton){
			if(soundManager != null)
				soundManager.playClickSound();
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnim);
		}
	}
	/**
	 * The order matters here. The layout must be set before bindViews, and fontProvider must exist
	 * before it because applyTextStyles reads it. callbackManager must exist before any share. The
	 * handler is built after the views, and it is published in onResume, which runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekly_contest);
		callbackManager = CallbackManager.Factory.create();

		// Keeps the screen on while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		fontProvider = new FontProvider(getAssets());
		loaderView = new LoaderView(this);
		soundManager = SoundManager.getInstance(getApplicationContext());

		bindViews();
		createHandler();

		//request data from server
		loaderView.showLoader();
		ServerEvents.sendWinnerWallNews("cw");
	}

	/**
	 * Sets each image and background to resource 0, which clears it. Everything sits in one try
	 * block, so a null view stops the remaining clears but super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try{

			mainBgFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);
			requestFrame.setBackgroundResource(0);
			closeRequestButton.setImageResource(0);
			acceptRequestButton.setImageResource(0);
			weekSelectFrame.setBackgroundResource(0);

			for(int i=0; i<contestRows.length; i++){

				rankImages[i].setImageResource(0);
				cupFrames[i].setBackgroundResource(0);
				cupTexts[i].setBackgroundResource(0);

				rankChipsIcons[i].setBackgroundResource(0);

				// last week
				bottomCupTexts[i].setBackgroundResource(0);
				bottomLines[i].setBackgroundResource(0);
				bottomChipsIcons[i].setBackgroundResource(0);
			}

			userStatisticsPatti.setBackgroundResource(0);
			shareButton.setBackgroundResource(0);

			userImage.setImageResource(0);
			chipsIcon.setBackgroundResource(0);

		}catch(Exception e){}
		super.onDestroy();
	}

	/**
	 * Routes server events to this screen each time it comes to the foreground, by pointing the
	 * shared settings.uiHandler at this activity's handler and notifying ConnectionManager.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		settings.uiHandler = handler;
		ConnectionManager.onActivityResume(this);
	}

}
