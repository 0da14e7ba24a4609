/*
 * Shows the result screen after a hand of a four-player game, and also a scripted version of it
 * for the tutorial. onCreate reads intent flags, then builds and sizes the views, creates the
 * message handler, and fills the screen either from fixed tutorial data or from the server JSON in
 * the "DATA" extra. While the screen is open, a static Handler receives numbered messages from
 * other screens. These can close it, pass a game-start payload on to PlayingActivity, or show a
 * table-join request banner that hides itself. A one-second Timer counts down and closes the
 * screen when it reaches zero. Every way out goes through the overridden finish(), which stops the
 * timer and detaches the handler.
 */
package com.welritia.courtpiece;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.SoundManager;
import app.events.ServerEvents;
import app.events.ConnectionManager;
import app.ui.BaseActivity;

public class GameStatus extends BaseActivity implements View.OnClickListener {
	/**
	 * Static so other classes can post to whichever instance is open. It is created in
	 * createHandler, published to settings in onResume, and set back to null in finish().
	 */
	public static Handler uiHandler;
	/**
	 * Each of the per-player arrays has four slots: 0 and 1 show the winning side and 2 and 3 the
	 * losing side. The views are looked up by numbered id names in initViews.
	 */
	private TextView userNames[] = new TextView[4];
	private FrameLayout mainFrame, titleBg;
	private FrameLayout bottomFrame;
	private ImageView lineBreak;
	private LinearLayout winnerHandLayout, losserHandLayout;
	private Button continueButton, exitButton;

	private TextView titleText, winnerText, losserText, winnerHathCount,
			losserHathCount, winnerHathText, losserHathText, timerText,
			tableFeeText;
	private ImageView winnerAnim, cap1, cap2, winnerFx1, winnerFx2, closeTutorial;
	private ImageView winnerShadow1, winnerShadow2, winnerAnim1, winnerAnim2,
			tagYouImages[] = new ImageView[4];
	private CircularImageView userImages[] = new CircularImageView[4];

	private Animation winnerAnimation;
	private Animation buttonClickAnim;
	private LinearLayout userLayouts[] = new LinearLayout[4];

	/**
	 * Holds milliseconds as read from the server "time" field until startCountdown divides it by
	 * 1000. After that it counts whole seconds down to zero.
	 */
	private int remainingTime = 0;
	private Dialog dialog = null;
	private boolean isTutorial = false;
	private TextView chipsLabel;
	private TextView chipsValue;
	private GameSettings settings = GameSettings.getInstance();
	/**
	 * Stays at 1 on the tutorial path, because showWinnerData, which overwrites it from the "My"
	 * extra, is not called there.
	 */
	private int myIndex = 1;
	private String tableName = "";
	private FontProvider fontLoader;
	private SoundManager soundPlayer;
	private Timer countdownTimer;
	private CallbackManager callbackManager;

	boolean tutorialFromSettings = false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView doublePayImage;
	/**
	 * Must be read from the intent before initViews runs, since initViews uses it to choose the
	 * visibility of the double-pay image.
	 */
	private boolean showDoublePay = false;
	FrameLayout mainBgFrame;
	LinearLayout requestFrame;
	/**
	 * Posts the delayed auto-hide of the join-request banner. Its callbacks are cleared each time
	 * a new request arrives.
	 */
	Handler requestHideHandler = new Handler();
	TextView requestText;
	ImageView closeRequest, acceptRequest;
	Animation slideInRight, slideInLeft;
	/**
	 * Filled from a message with code 1055. They are sent back to the server when the request
	 * banner is accepted or dismissed.
	 */
	String tableId = "", nid, index;

	private FirebaseAnalytics analytics;
	/**
	 * Time of the last accepted tap, from SystemClock.elapsedRealtime, used by the one-second
	 * debounce in onClick.
	 */
	private long lastClickTime = 0;
	private Bundle extras;

	/**
	 * Looks up every view, sets up the join-request banner and the ids of the four player slots,
	 * then calls applyTextStyles and layoutViews. Both of those calls need all the lookups done
	 * first. layoutViews also relies on isTutorial, which onCreate has already set.
	 */
	private void initViews() {
		chipsLabel = (TextView) findViewById(R.id.tvWinLoseChipsText);
		chipsValue = (TextView) findViewById(R.id.tvWinLoseChips);
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		titleBg = (FrameLayout) findViewById(R.id.title_bg);
		titleText = (TextView) findViewById(R.id.title);
		winnerText = (TextView) findViewById(R.id.winner_text);
		losserText = (TextView) findViewById(R.id.losser_text);
		continueButton = (Button) findViewById(R.id.continu);
		lineBreak = (ImageView) findViewById(R.id.line_break);
		winnerHathCount = (TextView) findViewById(R.id.winner_hath_count);
		winnerHathText = (TextView) findViewById(R.id.winner_hath_text);
		losserHathCount = (TextView) findViewById(R.id.losser_hath_count);
		losserHathText = (TextView) findViewById(R.id.losser_hath_text);
		timerText = (TextView) findViewById(R.id.timer_text);
		tableFeeText = (TextView) findViewById(R.id.tvTableFee);
		closeTutorial = (ImageView) findViewById(R.id.close_tut);
		// The fee notice is shown only when sessionLength is 1. Otherwise it is made INVISIBLE
		// rather than GONE, so it still takes up its space in the layout.
		if (settings.sessionLength == 1) {
			tableFeeText.setText("* " + settings.privateTablePenaltyPercent
					+ "% of Boot Amount will be levied");
		} else {
			tableFeeText.setVisibility(View.INVISIBLE);
		}

		exitButton = (Button) findViewById(R.id.exit);
		winnerShadow1 = (ImageView) findViewById(R.id.winner_shadow1);
		winnerShadow2 = (ImageView) findViewById(R.id.winner_shadow2);
		winnerAnim1 = (ImageView) findViewById(R.id.winner_anim1);
		winnerAnim2 = (ImageView) findViewById(R.id.winner_anim2);
		bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame);
		// The background frame is looked up inside its own catch. onDestroy checks it for null
		// before clearing its background.
		try {
			mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
		} catch (Exception e) {
		}
		winnerHandLayout = (LinearLayout) findViewById(R.id.winner_hand_layout);
		losserHandLayout = (LinearLayout) findViewById(R.id.losser_hand_layout);
		winnerAnim = (ImageView) findViewById(R.id.winner_anim);
		cap1 = (ImageView) findViewById(R.id.cap1);
		cap2 = (ImageView) findViewById(R.id.cap2);
		winnerFx1 = (ImageView) findViewById(R.id.wa1);
		winnerFx2 = (ImageView) findViewById(R.id.wa2);
		doublePayImage = (ImageView) findViewById(R.id.doublepay);
		try {
			if (showDoublePay == true) {
				doublePayImage.setVisibility(View.VISIBLE);
			} else {
				doublePayImage.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequest = (ImageView) findViewById(R.id.close_request);
		acceptRequest = (ImageView) findViewById(R.id.accept_request);

		// The banner starts hidden and only appears when a message with code 1055 arrives.
		requestFrame.setVisibility(View.GONE);
        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
        requestText.setTypeface(fontLoader.typeface, Typeface.BOLD);
        slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);

		acceptRequest.setOnClickListener(this);
		closeRequest.setOnClickListener(this);

		int rw = (84 * settings.screenWidth / 1280);
		int rh = ((rw * 83) / 84);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rw, rh);
		layoutParams.topMargin = rh / 17;

        // The integer division happens before the 1.2 factor is applied. With screenWidth 1920,
        // the width is 347*1920/1280 = 520, times 1.2, giving 624. The height is 76*520/347 = 113,
        // times 1.2, giving 135.
        layoutParams = new FrameLayout.LayoutParams((int)(347 * settings.screenWidth / 1280 * 1.2), (int)(76 * (347 * settings.screenWidth / 1280) / 347 * 1.2), Gravity.LEFT | Gravity.TOP);
        layoutParams.topMargin = (103 * settings.screenHeight / 720);
		layoutParams.leftMargin = (50 * settings.screenWidth / 1280);
		requestFrame.setLayoutParams(layoutParams);

		rw = (43 * settings.screenWidth / 1280);
		// Here rh equals rw, so the close and accept icons are square. At screenWidth 1280 each
		// side is 43*1.2 = 51 px, and the accept icon gets a left margin of 43/4 = 10 px.
		rh = ((rw * 43) / 43);

        LinearLayout.LayoutParams params = (new LinearLayout.LayoutParams((int)(rw * 1.2), (int)(rh * 1.2)));

		closeRequest.setLayoutParams(params);

        params = (new LinearLayout.LayoutParams((int)(rw * 1.2), (int)(rh * 1.2)));
        params.leftMargin = rw / 4;

		acceptRequest.setLayoutParams(params);

		// Ids are found by name, so the layout must define user_linear1..4, user_image1..4,
		// user_name1..4 and tag_you1..4. A missing name makes getIdentifier return 0, and the
		// lookup then gives null. All "you" tags start hidden, and showWinnerData or
		// setupTutorialView reveals the ones that match.
		for (int i = 0; i < 4; i++) {
			this.userLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier(
					"user_linear" + (i + 1), "id", getPackageName()));
			this.userImages[i] = (CircularImageView) findViewById(getResources().getIdentifier(
					"user_image" + (i + 1), "id", getPackageName()));
			this.userNames[i] = (TextView) findViewById(getResources().getIdentifier(
					"user_name" + (i + 1), "id", getPackageName()));

			this.tagYouImages[i] = (ImageView) findViewById(getResources().getIdentifier(
					"tag_you" + (i + 1), "id", getPackageName()));
			this.tagYouImages[i].setVisibility(View.INVISIBLE);
		}

		applyTextStyles();
		layoutViews();
		buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		winnerAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.winner_user_animation);
		continueButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		closeTutorial.setOnClickListener(this);
		// The same Animation object is started on both winner highlight images, so they move in
		// step.
		winnerAnim1.startAnimation(winnerAnimation);
		winnerAnim2.startAnimation(winnerAnimation);

		winnerAnim.setVisibility(View.GONE);
		winnerFx1.setVisibility(View.GONE);
		winnerFx2.setVisibility(View.GONE);
	}

	/**
	 * Sizes and places every view as a fraction of a 1280x720 design. Most sizes are scaled from
	 * screenWidth/screenHeight and most margins from rawWidth/rawHeight. Views whose position
	 * depends on other views being measured are placed later by one-shot global layout listeners.
	 */
	private void layoutViews() {

		// Extra top offset added to every top margin in the player area. At rawHeight 1080 it is
		// 1080*35/720 = 52 px.
		int topInset = settings.rawHeight * 35 / 720;

		// Button size. At screenWidth 1920, rw = 126 and rh = 126*83/84 = 124, so each button is
		// 126*2.5 = 315 px wide.
		int rw = (84 * settings.screenWidth / 1280);
		int rh = ((rw * 83) / 84);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(rw * 2.5),
				rh, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		exitButton.setLayoutParams(layoutParams);

		// There are three button layouts. In the tutorial with a reward already shown, Continue is
		// centred and Exit stays. In the tutorial otherwise, Exit is removed and Continue sits
		// bottom-centre. Outside the tutorial, Exit is on the left and Continue on the right.
		// setupTutorialView runs after this and can override these visibilities.
		if (isTutorial) {
            if (settings.isRewardShown) {
                exitButton.setVisibility(View.VISIBLE);
                layoutParams = new FrameLayout.LayoutParams((int) (rw * 2.5),
                        rh, Gravity.CENTER_HORIZONTAL);
                continueButton.setLayoutParams(layoutParams);
            } else {
                exitButton.setVisibility(View.GONE);
                layoutParams = new FrameLayout.LayoutParams((int) (rw * 2.5),
                        rh, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                layoutParams.rightMargin = (18 * settings.rawWidth / 1280);
                layoutParams.bottomMargin = (14 * settings.rawHeight / 720);
                continueButton.setLayoutParams(layoutParams);
            }
        } else {
			exitButton.setVisibility(View.VISIBLE);
			layoutParams = new FrameLayout.LayoutParams((int)(rw * 2.5),
			rh, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			layoutParams.rightMargin = 18 * settings.rawWidth / 1280;
			continueButton.setLayoutParams(layoutParams);
		}

		rh = (350 * settings.screenHeight / 720);
		// The divider is a thin vertical line about 2 px wide per 720 of height. At screenHeight
		// 1080, rh = 525 and rw = 2*525/350 = 3.
		rw = ((2 * rh) / 350);

		layoutParams = new FrameLayout.LayoutParams(rw, rh, Gravity.CENTER_HORIZONTAL
				| Gravity.TOP);
		layoutParams.topMargin = (190 * settings.rawHeight) / 720;
		lineBreak.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		layoutParams.topMargin = (40 * settings.rawHeight) / 720;
		titleText.setLayoutParams(layoutParams);

		rw = (857 * settings.screenWidth / 1280);
		rh = ((rw * 63) / 857);
		layoutParams = new FrameLayout.LayoutParams(rw, rh, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		layoutParams.topMargin = (121 * settings.rawHeight) / 720;
		titleBg.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		layoutParams.leftMargin = (140 * settings.rawWidth) / 1280;
		winnerText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layoutParams.rightMargin = (155 * settings.screenWidth / 1280);
		losserText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (247 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (223 * settings.rawHeight / 720) + topInset;
		this.userLayouts[0].setLayoutParams(layoutParams);

		// The "you" tag is almost square. At screenWidth 1280 it is 118 x 117 px.
		int tagWidth = (118 * settings.screenWidth / 1280);
		int tagHeight = (tagWidth * 117) / 118;

		layoutParams = new FrameLayout.LayoutParams(tagWidth, tagHeight, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (247 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (223 * settings.rawHeight / 720) + topInset;
		this.tagYouImages[0].setLayoutParams(layoutParams);

		rw = (280 * settings.screenWidth / 1280);
		layoutParams = new FrameLayout.LayoutParams(rw, rw, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (185 * settings.rawWidth / 1280);
		layoutParams.topMargin = (162 * settings.rawHeight / 720) + topInset;
		winnerShadow1.setLayoutParams(layoutParams);

		rw = (240 * settings.screenWidth / 1280);
		layoutParams = new FrameLayout.LayoutParams(rw, rw, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (210 * settings.rawWidth / 1280);
		layoutParams.topMargin = (192 * settings.rawHeight / 720) + topInset;
		winnerAnim1.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (430 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (223 * settings.rawHeight / 720) + topInset;
		this.userLayouts[1].setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(tagWidth, tagHeight, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (430 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (213 * settings.rawHeight / 720) + topInset;
		this.tagYouImages[1].setLayoutParams(layoutParams);

		rw = (280 * settings.screenWidth / 1280);
		layoutParams = new FrameLayout.LayoutParams(rw, rw, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (368 * settings.rawWidth / 1280);
		layoutParams.topMargin = (172 * settings.rawHeight / 720) + topInset;
		winnerShadow2.setLayoutParams(layoutParams);

		rw = (240 * settings.screenWidth / 1280);
		layoutParams = new FrameLayout.LayoutParams(rw, rw, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (393 * settings.rawWidth / 1280);
		layoutParams.topMargin = (192 * settings.rawHeight / 720) + topInset;
		winnerAnim2.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (707 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (233 * settings.rawHeight / 720) + topInset;
		this.userLayouts[2].setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(tagWidth, tagHeight, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (707 * settings.rawWidth / 1280);
		layoutParams.topMargin = (233 * settings.rawHeight / 720) + topInset;
		this.tagYouImages[2].setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (880 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (233 * settings.rawHeight / 720) + topInset;
		this.userLayouts[3].setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(tagWidth, tagHeight, Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = (880 * settings.rawWidth) / 1280;
		layoutParams.topMargin = (233 * settings.rawHeight / 720) + topInset;
		this.tagYouImages[3].setLayoutParams(layoutParams);

		// Winner avatars are drawn at 165/1280 of the width and loser avatars at 155/1280. The
		// names all share one params object whose width is the loser avatar width.
		rw = 165 * settings.screenWidth / 1280;
		LinearLayout.LayoutParams layoutParams1 = (new LinearLayout.LayoutParams(rw, rw));
		userImages[0].setLayoutParams(layoutParams1);
		userImages[1].setLayoutParams(layoutParams1);

		rw = 155 * settings.screenWidth / 1280;
		layoutParams1 = (new LinearLayout.LayoutParams(rw, rw));
		userImages[2].setLayoutParams(layoutParams1);
		userImages[3].setLayoutParams(layoutParams1);

		layoutParams1 = (new LinearLayout.LayoutParams(rw,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutParams1.topMargin = (35 * settings.rawHeight / 720);
		userNames[0].setLayoutParams(layoutParams1);
		userNames[1].setLayoutParams(layoutParams1);
		userNames[2].setLayoutParams(layoutParams1);
		userNames[3].setLayoutParams(layoutParams1);

		rw = (941 * settings.screenWidth / 1280);
		rh = (rw * 99) / 941;
		layoutParams = new FrameLayout.LayoutParams(rw, rh, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		timerText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layoutParams.bottomMargin = settings.scaleToRawHeight(118);
		tableFeeText.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layoutParams.bottomMargin = (20 * settings.rawHeight / 720);
		bottomFrame.setLayoutParams(layoutParams);
		// Positions depending on the laid-out user blocks are applied once layout is done
		this.userLayouts[0].getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call, so this placement runs
						// once, after userLayouts[0] and userLayouts[1] have real positions.
						LinearLayout localLinearLayout = userLayouts[0];
						localLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int rw = (79 * settings.screenWidth / 1280);
						int rh = ((rw * 114) / 79);
						FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(rw, rh,
								Gravity.LEFT | Gravity.TOP);
						// Centres cap1 over the first winner block. For a block at left 300 and
						// width 200, with rw 79, the margin is 300 + 100 - 39 = 361.
						layoutParams0.leftMargin = userLayouts[0].getLeft()
								+ userLayouts[0].getWidth() / 2 - rw / 2;
						layoutParams0.topMargin = (124 * settings.rawHeight / 720) + topInset;
						cap1.setLayoutParams(layoutParams0);
						// Width of the two winner blocks together, from the left edge of slot 0 to
						// the right edge of slot 1. The same width is reused for the loser hand
						// row, which starts at slot 2.
						int k = userLayouts[1].getRight() - userLayouts[0].getLeft();
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(k - 0,
								LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
						layoutParams.leftMargin = userLayouts[0].getLeft()
								- (10 * settings.screenWidth / 1280);
						layoutParams.topMargin = (460 * settings.rawHeight / 720) + topInset;
						winnerHandLayout.setLayoutParams(layoutParams);

						FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(k - 0,
								LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
						layoutParams1.leftMargin = userLayouts[2].getLeft()
								- (10 * settings.screenWidth / 1280);
						layoutParams1.topMargin = (460 * settings.rawHeight / 720) + topInset;
						losserHandLayout.setLayoutParams(layoutParams1);
					}
				});
		this.userLayouts[1].getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Second one-shot listener. It centres cap2 over userLayouts[1] in the
						// same way as cap1 is centred above.
						LinearLayout localLinearLayout = userLayouts[1];
						localLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int rw = (79 * settings.screenWidth / 1280);
						int rh = ((rw * 114) / 79);
						FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(rw, rh,
								Gravity.LEFT | Gravity.TOP);
						layoutParams0.leftMargin = userLayouts[1].getLeft()
								+ userLayouts[1].getWidth() / 2 - rw / 2;
						layoutParams0.topMargin = (124 * settings.rawHeight / 720) + topInset;
						cap2.setLayoutParams(layoutParams0);
					}
				});

		rw = (180 * settings.screenWidth / 1280);
		rh = ((rw * 200) / 180);
		layoutParams = new FrameLayout.LayoutParams(rw, rh, Gravity.LEFT | Gravity.TOP);
		layoutParams.topMargin = (210 * settings.rawHeight / 720) + topInset;
		layoutParams.leftMargin = (240 * settings.rawWidth) / 1280;
		winnerFx1.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(rw, rh, Gravity.LEFT | Gravity.TOP);
		layoutParams.topMargin = (210 * settings.rawHeight / 720) + topInset;
		layoutParams.leftMargin = (422 * settings.rawWidth) / 1280;
		winnerFx2.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		layoutParams.topMargin = (505 * settings.rawHeight / 720) + topInset;
		findViewById(R.id.llWinLoseChipsContainer).setLayoutParams(layoutParams);

	}

	/**
	 * Replaces the static uiHandler with a new one bound to this activity. Each branch acts on one
	 * message code. The method always returns false.
	 */
	private void createHandler() {
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Passes code 2009 on to PlayingActivity, if its handler exists, and then closes
				// this screen in either case.
				if (msg.what == 2009) {
					Message executeMessage = new Message();
					executeMessage.what = 2009;
					if (PlayingActivity.handler != null)
						PlayingActivity.handler.sendMessage(executeMessage);
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

				} else if (msg.what == 1055) {
					// Code 1055 carries a JSON string whose "data" object has name, t_id, nid and
					// index. If a field is missing, getString throws and the catch leaves the
					// banner unchanged, though fields read before the failure are already stored.
					JSONObject jsonObj;
					String tableName = "";
					try {
						jsonObj = new JSONObject(msg.obj.toString()).getJSONObject("data");
						tableName = jsonObj.getString("name");
						tableId = jsonObj.getString("t_id");
						nid = jsonObj.getString("nid");
						index = jsonObj.getString("index");
						requestText.setText(String.format("%s request you to join the table",
                                PreferenceManager.formatUserName(tableName)));
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRight);
						// Cancels any pending hide from an earlier request, so each new request
						// gets its full 7000 ms on screen before it slides out.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeft);
								}
							}
						}, 7000);
					} catch (Exception e) {

					}
				} else if (msg.what == 1072) {
					// Code 1072 dismisses the banner, and notifies the server with the stored nid,
					// only when the banner is visible. Otherwise it does nothing.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(nid);
                        requestFrame.setVisibility(View.GONE);
                        requestFrame.startAnimation(slideInLeft);
                    }
				} else if (msg.what == 1018) {
					// Code 1018 hands its payload to a live PlayingActivity through its handler.
					// With no such handler, it starts PlayingActivity with the payload as "DATA"
					// and TUT 0. This screen closes in both cases.
					if (PlayingActivity.handler != null) {
						Message executeMessage = new Message();
						executeMessage.what = 1018;
						executeMessage.obj = msg.obj.toString();
						PlayingActivity.handler.sendMessage(executeMessage);
						finish();
						overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
					} else {
						Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
						intent.putExtra("DATA", msg.obj.toString());
						intent.putExtra("TUT", 0);
						startActivity(intent);
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						finish();
					}

				} else if (msg.what == 1022) {

					// Guarded so a screen already closing is not finished twice. reconnectUnderWay is
					// cleared either way.
					if (!isFinishing()) {
						finish();
						overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
					}
					settings.reconnectUnderWay = false;
				}
				return false;
			}
		});
	}

	/**
	 * Fills the four player slots, the two counts, the chips line and the countdown from the
	 * server JSON. It expects data.time, data.W and data.L, each side having "hath", "chips" and a
	 * two-entry "users" array. A JSONException outside the first winner-name block aborts the rest
	 * of the method silently.
	 */
	private void showWinnerData(String dataJson) {
		DebugLogger.log("Winner Data :: " + dataJson);
		myIndex = getIntent().getExtras().getInt("My");
		tableName = getIntent().getExtras().getString("Table");
		try {
			JSONObject jsonObject = new JSONObject(dataJson);
			jsonObject = jsonObject.getJSONObject("data");

			// The countdown starts before W and L are parsed, so it keeps running even if a later
			// field is missing.
			remainingTime = jsonObject.getInt("time");
			startCountdown();

			JSONObject winnerJson = jsonObject.getJSONObject("W");

			winnerHathCount.setText(String.format("%d", winnerJson.getInt("hath")));

			JSONArray usersArray = winnerJson.getJSONArray("users");
            try {
				// An entry with no "name" is shown as "Comp" with the built-in picture. Only this
				// first slot has its own catch, so a bad "name" or "pp" here does not stop the
				// other slots.
				if (!usersArray.getJSONObject(0).has("name")) {
					userNames[0].setText("Comp");
					userImages[0].setImageResource(R.drawable.comp_image);
				} else {
					this.userNames[0].setText(String.format("%s", PreferenceManager.formatUserName(usersArray
							.getJSONObject(0).getString("name"))));
					this.imageLoader.loadImage(this, PreferenceManager.getImageUrl(usersArray.getJSONObject(0)
                            .getString("pp")), this.userImages[0]);
				}
			} catch (final JSONException e) {

			}

			// isWinner is set only by matching an id in the winner array against the stored user
			// id. Each matching entry plays the win sound and shows its "you" tag.
			boolean isWinner = false;
			if (usersArray.getJSONObject(0).has("id")
					&& usersArray.getJSONObject(0).getString("id")
							.equals(PreferenceManager.getId())) {
				if (soundPlayer != null) {
					soundPlayer.playWinSound();
				}
				this.tagYouImages[0].setVisibility(View.VISIBLE);
				isWinner = true;
			}
			if (usersArray.getJSONObject(1).has("id")
					&& usersArray.getJSONObject(1).getString("id")
							.equals(PreferenceManager.getId())) {
				if (soundPlayer != null) {
					soundPlayer.playWinSound();
				}
				this.tagYouImages[1].setVisibility(View.VISIBLE);
				isWinner = true;
			}

			// The double-pay image is placed only on this non-tutorial path. initViews has already
			// chosen whether it is visible.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					(127 * settings.screenWidth / 1280),
					(59 * settings.screenHeight / 720), Gravity.LEFT | Gravity.TOP);
			layoutParams.leftMargin = (806 * settings.rawWidth / 1280);
			layoutParams.topMargin = (195 * settings.rawHeight / 720);
			doublePayImage.setLayoutParams(layoutParams);

			if (!usersArray.getJSONObject(1).has("name")) {
				userNames[1].setText("Comp");
				userImages[1].setImageResource(R.drawable.comp_image);
			} else {
				userNames[1].setText(String.format("%s", PreferenceManager.formatUserName(usersArray
						.getJSONObject(1).getString("name"))));
				imageLoader.loadImage(this, PreferenceManager.getImageUrl(usersArray.getJSONObject(1)
                        .getString("pp")), userImages[1]);
			}

			Bundle bundle = new Bundle();
			bundle.putInt("winnerhathcount", winnerJson.getInt("hath"));
			bundle.putBoolean("iswinner", isWinner);
			analytics.logEvent("winnerdata", bundle);

			JSONObject loserJson = jsonObject.getJSONObject("L");

			losserHathCount.setText(String.format("%d", loserJson.getInt("hath")));

			usersArray = loserJson.getJSONArray("users");

			if (!usersArray.getJSONObject(0).has("name")) {
				userNames[2].setText("Comp");
				userImages[2].setImageResource(R.drawable.comp_image);
			} else {
				userNames[2].setText(String.format("%s", PreferenceManager.formatUserName(usersArray
						.getJSONObject(0).getString("name"))));
				imageLoader.loadImage(this, PreferenceManager.getImageUrl(usersArray.getJSONObject(0)
                        .getString("pp")), userImages[2]);
			}

			if (!usersArray.getJSONObject(1).has("name")) {
				userNames[3].setText("Comp");
				userImages[3].setImageResource(R.drawable.comp_image);

			} else {
				userNames[3].setText(String.format("%s", PreferenceManager.formatUserName(usersArray
						.getJSONObject(1).getString("name"))));
				imageLoader.loadImage(this, PreferenceManager.getImageUrl(usersArray.getJSONObject(1)
                        .getString("pp")), userImages[3]);
			}

			// A match in the loser array plays the lose sound and shows the tag, but leaves
			// isWinner false. The chips line then reads from L.
			if (usersArray.getJSONObject(0).has("id")
					&& usersArray.getJSONObject(0).getString("id")
							.equals(PreferenceManager.getId())) {
				if (soundPlayer != null) {
					soundPlayer.playLose();
				}
				this.tagYouImages[2].setVisibility(View.VISIBLE);
			}
			if (usersArray.getJSONObject(1).has("id")
					&& usersArray.getJSONObject(1).getString("id")
							.equals(PreferenceManager.getId())) {
				if (soundPlayer != null) {
					soundPlayer.playLose();
				}
				this.tagYouImages[3].setVisibility(View.VISIBLE);
			}

			// The chips amount comes from W's "chips" when the local player is among the winners,
			// and from L's "chips" otherwise. That includes the case where the player's id matches
			// neither side.
			if (isWinner) {
				chipsLabel.setText("Win Chips : ");
				chipsValue.setText(PreferenceManager.formatChips(winnerJson.getString("chips")));
			} else {
				chipsLabel.setText("Lost Chips : ");
				chipsValue.setText(PreferenceManager.formatChips(loserJson
						.getString("chips")));

			}

			bundle = new Bundle();
			bundle.putInt("winnerhathcount", loserJson.getInt("hath"));
			bundle.putBoolean("iswinner", isWinner);
			analytics.logEvent("looserdata", bundle);

		} catch (final JSONException e) {

		}
	}

	/**
	 * Text sizes are design sizes passed through settings.scaleFloatToWidth and applied as raw
	 * pixels, so text scales with screen width rather than with the system font scale.
	 */
	private void applyTextStyles() {

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		winnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		losserText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		winnerHathCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		losserHathCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		winnerHathText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		losserHathText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		tableFeeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));
		chipsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		chipsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		for (int i = 0; i < userNames.length; i++) {
			userNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
			userImages[i].setBorderWidth((int) settings.scaleFloatToWidth(4));
			userNames[i].setTypeface(fontLoader.typeface);
			userImages[i].setBorderColor(getResources().getColor(
					R.color.game_status_user_border));
		}
		exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));

		titleText.setTypeface(fontLoader.typeface);
		winnerText.setTypeface(fontLoader.typeface);
		losserText.setTypeface(fontLoader.typeface);
		winnerHathCount.setTypeface(fontLoader.typeface);
		losserHathCount.setTypeface(fontLoader.typeface);
		timerText.setTypeface(fontLoader.typeface);
		tableFeeText.setTypeface(fontLoader.typeface);
		exitButton.setTypeface(fontLoader.typeface);
		continueButton.setTypeface(fontLoader.typeface);
		winnerHathText.setTypeface(fontLoader.typeface);
		losserHathText.setTypeface(fontLoader.typeface);
		chipsLabel.setTypeface(fontLoader.typeface);
		chipsValue.setTypeface(fontLoader.typeface);
	}

	/**
	 * Fills the slots with fixed tutorial content: the local user plus three named avatars, with
	 * counts 9 and 4. It is only called when isTutorial is true.
	 */
	private void setupTutorialView() {
		// When the tutorial was not opened from settings, Close and Exit are hidden and Continue
		// stays. When it was opened from settings, only Close remains. These visibilities replace
		// the ones set earlier by layoutViews.
		if (!tutorialFromSettings) {
			closeTutorial.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
			timerText.setText("");
		} else if (isTutorial) {
			closeTutorial.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			timerText.setText("");
		}
		this.userNames[0].setText(String.format("%s", PreferenceManager.formatUserName(PreferenceManager.getUserName())));
		this.userNames[1].setText("RDX");
		this.userNames[2].setText("Uday");
		this.userNames[3].setText("Majnu");
		this.tagYouImages[0].setVisibility(View.VISIBLE);
		this.imageLoader.loadImage(this, PreferenceManager.getUserPicture(),
				this.userImages[0]);
		this.imageLoader
				.loadImage(
						this,
						PreferenceManager.getImageUrl("images/avatar/2.png"),
						this.userImages[1]);
		this.imageLoader
				.loadImage(
						this,
						PreferenceManager.getImageUrl("images/avatar/1.png"),
						this.userImages[2]);
		this.imageLoader
				.loadImage(
						this,
						PreferenceManager.getImageUrl("images/avatar/3.png"),
						this.userImages[3]);
		winnerHathCount.setText("9");
		this.losserHathCount.setText("4");
		// The timer text is hidden because no countdown is started on the tutorial path.
		this.timerText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Converts remainingTime from milliseconds to seconds and ticks once a second, starting at
	 * once. With time 10000 it becomes 10; the first tick shows 9 and the tenth tick, about 9 s
	 * later, reaches 0 and closes the screen.
	 */
	private void startCountdown() {
		// Cancels any running timer first, so a second call does not leave two timers decrementing
		// the same counter.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		remainingTime = remainingTime / 1000;

		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The counter is changed on the Timer thread, while the text update is posted to
				// the UI thread.
				remainingTime--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timerText.setText(String.format("New game start in %d seconds",
								remainingTime));
					}
				});

				// At zero the timer cancels itself before finishing, so no further ticks run.
				if (remainingTime <= 0) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				}
			}
		}, 0, 1000);
	}



	@Override
	public void finish() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook CallbackManager created in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		// Ignore taps that follow the previous one within a second
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			// For example, a second tap 400 ms after the first is dropped, and lastClickTime is
			// not updated by it.
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		// In the tutorial, Continue tells DashBoard (code 1005) and sends the gift tutorial step.
		// Otherwise it passes the remaining time to PlayingActivity.
		if (view == continueButton) {
			continueButton.startAnimation(buttonClickAnim);
			if (soundPlayer != null) {
				soundPlayer.playButtonClick();
			}
			if (isTutorial) {
				if (DashBoard.mainHandler != null) {
					Message executeMessage = new Message();
					executeMessage.what = 1005;
					DashBoard.mainHandler.sendMessage(executeMessage);
				}
				ServerEvents.sendTutorialStep(settings.eventGift);
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

			} else {
				try {
					JSONObject jsonObject = new JSONObject();
					// Converts back to milliseconds: 7 seconds left is sent as 7000 in a
					// {"en":"GS","data":{"time":...}} object with message code 1017.
					jsonObject.put("time", remainingTime * 1000);

					JSONObject responseJson = new JSONObject();
					responseJson.put("data", jsonObject);
					responseJson.put("en", "GS");
					Message executeMessage = new Message();
					executeMessage.what = 1017;
					executeMessage.obj = responseJson;
					if (PlayingActivity.handler != null) {
						PlayingActivity.handler.sendMessage(executeMessage);
					}
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

				} catch (final Exception e) {
				}
			}

		} else if (view == exitButton || view == closeTutorial) {
			// Exit and the tutorial close icon share this path, and the click animation always
			// plays on exitButton. On the tutorial path, myIndex and tableName still hold their
			// defaults, 1 and "", when sent.
			exitButton.startAnimation(buttonClickAnim);
			if (soundPlayer != null) {
				soundPlayer.playButtonClick();
			}
			settings.vibrateEnabled = true;
			ServerEvents.sendLeaveTable(myIndex, tableName);
			Message executeMessage = new Message();
			// Code 2006 with arg1 2039 goes to PlayingActivity if its handler exists. The
			// surrounding catch ignores any failure, so the screen still closes.
			executeMessage.what = 2006;
			executeMessage.arg1 = 2039;
			try {
				if (PlayingActivity.handler != null) {
					PlayingActivity.handler.sendMessage(executeMessage);
				}
			} catch (Exception e) {

			}
			finish();
			ServerEvents.sendLevelUp();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (view == acceptRequest) {
            if (soundPlayer != null) {
                soundPlayer.playButtonClick();
            }
            // Joins the table named in the last request, using the stored t_id and index, then
            // dismisses that notification and slides the banner out.
            ServerEvents.sendJoinTableByIndex(tableId, index);
            ServerEvents.sendDismissNotification(nid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeft);
        } else if (view == closeRequest) {
			if (soundPlayer != null) {
                soundPlayer.playButtonClick();
            }
			// Declining only dismisses the notification by its nid and hides the banner.
			ServerEvents.sendDismissNotification(nid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeft);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CallbackManager is created before the layout is set, so onActivityResult can use it
		// even when inflation fails.
		this.callbackManager = CallbackManager.Factory.create();
		try {
			// If the layout cannot be inflated, the activity finishes at once. onDestroy's null
			// checks cover the views that were never found.
			setContentView(R.layout.game_status);
		} catch (Exception e) {
			finish();
			return;
		}
		extras = getIntent().getExtras();
		fontLoader = new FontProvider(getAssets());
		soundPlayer = SoundManager.getInstance(getApplicationContext());

		analytics = FirebaseAnalytics.getInstance(this);

		// An ad is attempted only when adShowCount is 1 and the DashBoard interstitial is loaded.
		// With a ready SIM, columns must also be 1.
		if (settings.adShowCount == 1) {
			if (DashBoard.interstitialAd != null && DashBoard.interstitialAd.isLoaded() == true) {
				if (settings.isSimReady) {
					if (settings.columns == 1) {
						settings.maybeShowAd();
					}
				} else {
					settings.maybeShowAd();
				}
			}
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (getIntent().getExtras() != null) {
			// The mere presence of the "Tutorial" extra turns on tutorial mode, whatever its
			// value. The other two flags are read as booleans.
			if (getIntent().hasExtra("Tutorial")) {
				isTutorial = true;
			}
			if (getIntent().hasExtra("isTutorialFromSetting")) {
				tutorialFromSettings = extras
						.getBoolean("isTutorialFromSetting");
			}
			if (getIntent().hasExtra("isShowDoublePay")) {
				showDoublePay = getIntent().getExtras().getBoolean("isShowDoublePay");
			}
		}

		// Views must exist before the handler is created, because its branches touch requestFrame
		// and requestText straight away.
		initViews();
		createHandler();

		// The tutorial path uses fixed data and notifies the server of a timeout. Otherwise the
		// screen is filled from the "DATA" extra, which starts the countdown.
		if (isTutorial) {
			setupTutorialView();
			ServerEvents.sendTimeout();
		} else {
			showWinnerData(getIntent().getExtras().getString("DATA"));
		}

		// Sent on both paths, after the content is filled.
		ServerEvents.sendTutorialStep(settings.eventTip);
		DebugLogger.log("NNNNNNNNNNN LOAD ADD 1");
	}

	@Override
	protected void onDestroy() {
		// Clears image and background references on the main views before destruction. Each is
		// checked for null because onCreate can return before initViews has run.
		if (mainBgFrame != null) {
			mainBgFrame.setBackgroundResource(0);
		}
		if (titleBg != null) {
			titleBg.setBackgroundResource(0);
		}
		if (winnerShadow1 != null) {
			winnerShadow1.setImageResource(0);
		}
		if (winnerAnim1 != null) {
			winnerAnim1.setBackgroundResource(0);
		}
		if (winnerFx2 != null) {
			winnerFx2.setBackgroundResource(0);
		}
		if (winnerShadow2 != null) {
			winnerShadow2.setImageResource(0);
		}
		if (requestFrame != null) {
			requestFrame.setBackgroundResource(0);
		}
		if (closeRequest != null) {
			closeRequest.setImageResource(0);
		}
		if (acceptRequest != null) {
			acceptRequest.setImageResource(0);
		}

		if (lineBreak != null) {
			lineBreak.setBackgroundResource(0);
		}
		if (exitButton != null) {
			exitButton.setBackgroundResource(0);
		}
		if (continueButton != null) {
			continueButton.setBackgroundResource(0);
		}
		if (timerText != null) {
			timerText.setBackgroundResource(0);
		}
		if (cap1 != null) {
			cap1.setImageResource(0);
		}
		if (cap2 != null) {
			cap2.setImageResource(0);
		}
		for (int i = 0; i < 4; i++) {
			if (i < tagYouImages.length && tagYouImages[i] != null) {
				tagYouImages[i].setImageResource(0);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (i < userImages.length && userImages[i] != null) {
				userImages[i].setImageResource(0);
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Publishes this screen's handler through the shared settings each time the activity
			// resumes. Any exception from this or from the ConnectionManager call is ignored.
			settings.uiHandler = uiHandler;
			ConnectionManager.onActivityResume(this);
		} catch (Exception e) {

		}
	}

}
