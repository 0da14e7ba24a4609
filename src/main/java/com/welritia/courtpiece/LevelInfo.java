/*
 * Shows the player's level progress screen and an incoming table-join invitation banner. The top
 * area shows the current and next level icons and names, the points still needed, and a
 * display-only progress bar whose percentage label slides along with it. Below that, a horizontal
 * strip of level slots scrolls to the current level. onCreate loads level names from the intent,
 * then binds and sizes views (bindViews calls applyTextStyles and layoutViews), builds the message
 * handler, and fills everything in from PreferenceManager through refreshLevelState. onResume
 * publishes the handler as settings.uiHandler so that server messages reach this screen, and
 * finish clears it.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sizes in this activity are authored against a 1280x720 reference and scaled with integer math;
 * for example, a 1920-pixel-wide screen turns 84 into 84*1920/1280 = 126.
 */
public class LevelInfo extends BaseActivity implements OnClickListener {

	TextView titleText, winText, percentageText, levelNumberText;
	ImageView closeButton, firstLevelIcon, nextLevelIcon, previousArrow,
			nextArrow;

	FrameLayout mainBackground, topFrame, firstFrame, nextFrame, secondFrame,
			scrollFrame;
	SeekBar progressSeek;
	HorizontalScrollView scrollView;
	LinearLayout seekbarLayout, mainLayout, scrollLayout, bottomLayout;
	Button okButton;
	/**
	 * Small badge icons found by the ids icon_1 to icon_10; bindViews hides them and fills them
	 * with the first ten level drawables.
	 */
	ImageView[] iconImages = new ImageView[10];
	/**
	 * Slots l1..l27 of the level strip; slots 0 and 1 are leading spacers, and slot i (for i >= 2)
	 * shows level i-1.
	 */
	LinearLayout[] levelLayouts = new LinearLayout[27];
	ImageView[] levelIcons = new ImageView[27];
	TextView[] levelLabels = new TextView[27];

	/**
	 * Shared settings singleton that supplies screen size, scaling helpers, points to the next
	 * level, and the uiHandler that onResume sets.
	 */
	GameSettings settings = GameSettings.getInstance();

	FontProvider fontLoader;
	SoundManager soundManager;
	JSONArray levelsArray;

	/**
	 * Built in layoutViews and applied in refreshLevelState: the large size is for the current
	 * level's icon and the small size is for every other icon.
	 */
	LinearLayout.LayoutParams selectedIconParams, iconParams;

	Animation buttonClickAnim;

	Handler messageHandler;

	LinearLayout requestFrame;
	/**
	 * Created during construction, so it posts to the main thread; it only runs the banner's
	 * 7-second auto-hide.
	 */
	Handler requestHideHandler = new Handler();

	TextView requestText;
	ImageView closeRequestButton, acceptRequestButton;

	Animation slideInLeftAnim, slideInRightAnim;

	private TextView nextLevelText;
	private TextView currentLevelText;

	/**
	 * Hold the most recent join invitation, so that the accept and close buttons and message 1072
	 * act on the request currently shown.
	 */
	String requestTableId = "", requestNid, requestIndex;

	/**
	 * One drawable per level in level order, 25 entries, matching strip slots 2..26 exactly.
	 */
	int[] levelIconIds = { R.drawable.i_1_rounded_bronz,
			R.drawable.i_2_rounded_silver, R.drawable.i_3_rounded_gold,
			R.drawable.i_4_rounded_platinum, R.drawable.i_5_rounded_diamond,
			R.drawable.i_6_rounded_ruby, R.drawable.i_7_rounded_gem,
			R.drawable.i_8_rounded_crown, R.drawable.i_9_rounded_saphhire,
			R.drawable.i_10_rounded_vip, R.drawable.i_11_rounded_vvip,
			R.drawable.i_12_rounded_topaz, R.drawable.i_13_rounded_sugilite,
			R.drawable.i_14_rounded_palm_wood, R.drawable.i_15_rounded_opal,
			R.drawable.i_16_rounded_larimar,
			R.drawable.i_17_rounded_lapis_lazuli, R.drawable.i_18_rounded_jade,
			R.drawable.i_19_rounded_amethyst,
			R.drawable.i_20_rounded_blue_sapphire,
			R.drawable.i_21_rounded_cats_eye, R.drawable.i_22_rounded_coral,
			R.drawable.i_23_rounded_crystal_quartz,
			R.drawable.i_24_rounded_emerald, R.drawable.i_25_rounded_gamet };

	/**
	 * Default level names; onCreate replaces them with the "levels" intent extra, and their length
	 * sets which level counts as the last.
	 */
	String[] levelNames = { "Bronze", "Silver", "Gold", "Platinum", "Diamond",
			"Ruby", "Gem", "Crown", "Sapphire", "VIP", "VVIP", "Topaz",
			"Sugilite", "Palm Wood", "Opal", "Larimar", "Lapis Lazuli", "Jade",
			"Amethyst", "Blue Sapphire", "Cat's Eye", "Coral",
			"Crystal Quartz", "Emerald", "Gamet" };

	/**
	 * Must run after fontLoader is created, because applyTextStyles reads fontLoader.typeface, and
	 * before refreshLevelState, which needs the params that layoutViews builds.
	 */
	private void bindViews() {
		nextLevelText = (TextView) findViewById(R.id.tvNextLevel);
		currentLevelText = (TextView) findViewById(R.id.tvCurrentLevel);

		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);

		mainLayout = (LinearLayout) findViewById(R.id.main_linear);

		// Top Area

		topFrame = (FrameLayout) findViewById(R.id.top_frame);
		firstFrame = (FrameLayout) findViewById(R.id.first_frame);
		firstLevelIcon = (ImageView) findViewById(R.id.first_level);
		nextFrame = (FrameLayout) findViewById(R.id.next_frame);
		nextLevelIcon = (ImageView) findViewById(R.id.next_level);
		winText = (TextView) findViewById(R.id.win_text);

		progressSeek = (SeekBar) findViewById(R.id.progress_seek);
		percentageText = (TextView) findViewById(R.id.percentage_box);
		levelNumberText = (TextView) findViewById(R.id.current_level);

		// Level scroll area

		secondFrame = (FrameLayout) findViewById(R.id.second_frame);
		previousArrow = (ImageView) findViewById(R.id.previous_arrow);
		nextArrow = (ImageView) findViewById(R.id.next_arrow);
		scrollFrame = (FrameLayout) findViewById(R.id.scroll_frame);
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);

		// Bottom Area

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_linear);
		okButton = (Button) findViewById(R.id.ok_button);

		try {
			mainBackground = (FrameLayout) findViewById(R.id.mainbgfrm);
		} catch (Exception ex) {
		}

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
		// The invitation banner starts hidden and only appears when message 1055 arrives.
		requestFrame.setVisibility(View.GONE);

		slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_left);
		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);

		int imgW = (84 * settings.screenWidth) / 1280;
		int imgH = (83 * imgW) / 84;
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				imgW, imgH);
		closeParams.topMargin = imgH / 17;

		imgW = (347 * settings.screenWidth) / 1280;
		imgH = (76 * imgW) / 347;

		// The banner is 1.2 times its scaled size and pinned top-left; at a 1280 width, 347x76
		// becomes 416x91.
		FrameLayout.LayoutParams reqParams = new FrameLayout.LayoutParams(
				(int) (imgW * 1.2), (int) (imgH * 1.2), Gravity.LEFT
						| Gravity.TOP);
		reqParams.topMargin = (103 * settings.screenHeight) / 720;
		reqParams.leftMargin = (50 * settings.screenWidth) / 1280;
		requestFrame.setLayoutParams(reqParams);

		int closeW = (43 * settings.screenWidth) / 1280;
		// 43*closeW/43 equals closeW, so both banner buttons are square.
		int closeH = (43 * closeW) / 43;
		LinearLayout.LayoutParams closeLayParams = new LinearLayout.LayoutParams(
				(int) (closeW * 1.2), (int) (closeH * 1.2));
		closeRequestButton.setLayoutParams(closeLayParams);
		LinearLayout.LayoutParams acceptLayParams = new LinearLayout.LayoutParams(
				(int) (closeW * 1.2), (int) (closeH * 1.2));
		acceptLayParams.leftMargin = closeW / 4;
		acceptRequestButton.setLayoutParams(acceptLayParams);

		buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_click);

		for (int i = 0; i < iconImages.length; i++) {
			// Ids are looked up by name at runtime, so the layout must define icon_1 through
			// icon_10 or the next line fails on null.
			iconImages[i] = (ImageView) findViewById(getResources()
					.getIdentifier("icon_" + (i + 1), "id", getPackageName()));
			iconImages[i].setVisibility(View.GONE);
		}

		// Node ref to level contains the layouts, imageviews and textviews

		for (int i = 0; i < levelLayouts.length; i++) {
			levelLayouts[i] = (LinearLayout) findViewById(getResources()
					.getIdentifier("l" + (i + 1), "id", getPackageName()));
			levelIcons[i] = (ImageView) findViewById(getResources()
					.getIdentifier("i" + (i + 1), "id", getPackageName()));
			levelLabels[i] = (TextView) findViewById(getResources()
					.getIdentifier("t" + (i + 1), "id", getPackageName()));
			// Single-line labels keep long names such as "Crystal Quartz" from changing the slot
			// height.
			levelLabels[i].setSingleLine(true);
			// Slots 0 and 1 get no icon or name; slot 2 gets levelIconIds[0] and levelNames[0].
			// The name check guards against an intent-supplied list shorter than the strip.
			if (i >= 2) {
				levelIcons[i].setImageResource(levelIconIds[i - 2]);
				if (i - 2 < levelNames.length)
					levelLabels[i].setText(levelNames[i - 2] + "");
			}
		}

		applyTextStyles();
		layoutViews();

		for (int i = 0; i < iconImages.length; i++) {
			iconImages[i].setImageResource(levelIconIds[i]);
		}

		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		previousArrow.setOnClickListener(this);
		nextArrow.setOnClickListener(this);

		// The progress bar is display-only, so touches are consumed
		progressSeek.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Sets every top-level size and margin from the screen size. It must run before
	 * refreshLevelState, which uses the iconParams and selectedIconParams built here.
	 */
	private void layoutViews() {
		int imgW = (84 * settings.screenWidth) / 1280;
		int imgH = (83 * imgW) / 84;
		FrameLayout.LayoutParams mainLayParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mainLayParams.topMargin = (140 * settings.screenHeight) / 720;
		mainLayout.setLayoutParams(mainLayParams);

		imgW = (720 * settings.screenWidth) / 1280;
		imgH = (220 * imgW) / 535;
		LinearLayout.LayoutParams topLayParams = new LinearLayout.LayoutParams(
				imgW, imgH);
		topFrame.setLayoutParams(topLayParams);

		imgW = (200 * settings.screenWidth) / 1280;
		imgH = (220 * imgW) / 200;

		LinearLayout.LayoutParams itemLayParams = new LinearLayout.LayoutParams(
				imgW, imgH, 51.0f);
		itemLayParams.topMargin = itemLayParams.bottomMargin = settings
				.scaleIntToWidth(10);
		firstFrame.setLayoutParams(itemLayParams);
		FrameLayout.LayoutParams tmParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		findViewById(R.id.first_frame_main).setLayoutParams(tmParams);

		itemLayParams = new LinearLayout.LayoutParams(imgW, imgH, 53.0f);
		itemLayParams.topMargin = itemLayParams.bottomMargin = settings
				.scaleIntToWidth(10);
		nextFrame.setLayoutParams(itemLayParams);
		FrameLayout.LayoutParams tfParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP);
		findViewById(R.id.next_frame_main).setLayoutParams(tfParams);

		imgW = (170 * settings.screenWidth) / 1280;
		tmParams = new FrameLayout.LayoutParams(imgW, imgW, Gravity.CENTER);
		firstLevelIcon.setLayoutParams(tmParams);
		nextLevelIcon.setLayoutParams(tmParams);

		imgW = (310 * settings.screenWidth) / 1280;
		tmParams = new FrameLayout.LayoutParams(imgW,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		winText.setLayoutParams(tmParams);

		LinearLayout.LayoutParams tmlParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tmlParams.topMargin = (30 * settings.screenHeight) / 720;
		levelNumberText.setLayoutParams(tmlParams);

		imgW = (910 * settings.screenWidth) / 1280;
		imgH = (206 * imgW) / 910;
		tmParams = new FrameLayout.LayoutParams(imgW, imgH, Gravity.CENTER);
		scrollFrame.setLayoutParams(tmParams);

		// Each strip slot is one fifth of the scroll frame width, so five slots fit in view; at a
		// 1280 width that is 910/5 = 182 px wide and 206 px tall.
		imgW = imgW / 5;

		tmlParams = new LinearLayout.LayoutParams(imgW, imgH);

		// All 27 slots share one LayoutParams instance, so changing it changes every slot.
		for (LinearLayout i : levelLayouts) {
			i.setLayoutParams(tmlParams);
		}

		imgW = (110 * settings.screenWidth) / 1280;
		selectedIconParams = new LinearLayout.LayoutParams(imgW, imgW);

		imgW = (70 * settings.screenWidth) / 1280;
		iconParams = new LinearLayout.LayoutParams(imgW, imgW);

		imgW = (1030 * settings.screenWidth) / 1280;
		tmlParams = new LinearLayout.LayoutParams(imgW, imgH);
		// secondFrame reuses the scroll frame height (imgH) so that the arrows line up with the
		// strip.
		secondFrame.setLayoutParams(tmlParams);

		imgW = (100 * settings.screenWidth) / 1280;
		tmParams = new FrameLayout.LayoutParams(imgW, imgW, Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		previousArrow.setLayoutParams(tmParams);
		tmParams = new FrameLayout.LayoutParams(imgW, imgW, Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		nextArrow.setLayoutParams(tmParams);

		tmlParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tmlParams.topMargin = (30 * settings.screenHeight) / 720;
		bottomLayout.setLayoutParams(tmlParams);

		imgW = (55 * settings.screenWidth) / 1280;
		tmlParams = new LinearLayout.LayoutParams(imgW, imgW);
		tmlParams.leftMargin = tmlParams.rightMargin = (6 * settings.screenWidth) / 1280;
		// All ten badge icons share one 55x55 (scaled) params object with 6-pixel side margins.
		for (ImageView i : iconImages) {
			i.setLayoutParams(tmlParams);
		}

		imgW = (150 * settings.screenWidth) / 1280;
		imgH = (70 * imgW) / 150;
		tmlParams = new LinearLayout.LayoutParams(imgW, imgH);
		tmlParams.leftMargin = tmlParams.rightMargin = (15 * settings.screenWidth) / 1280;
		okButton.setLayoutParams(tmlParams);
	}

	private void createHandler() {
		// Message codes: 1055 shows a join invitation, 1072 withdraws a visible one, and 1018
		// opens PlayingActivity with the message payload. Returning false lets the Handler's own
		// handleMessage run as well.
		messageHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1055) {
					try {
						// Expects msg.obj's text to be JSON with a "data" object holding name,
						// t_id, nid and index; if any key is missing, the catch drops the
						// invitation and the banner stays hidden.
						JSONObject json = new JSONObject(msg.obj.toString());
						json = json.getJSONObject("data");
						String name = json.getString("name");
						requestTableId = json.getString("t_id");
						requestNid = json.getString("nid");
						requestIndex = json.getString("index");
						requestText.setText(PreferenceManager.formatName(name)
								+ " request you to join the table");
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRightAnim);
						// Cancels any earlier hide timer, so a new invitation stays up for a full
						// 7 seconds.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeftAnim);
								}
							}
						}, 7000);
					} catch (Exception e) {
					}
				} else if (msg.what == 1072) {
					// Only dismisses when a banner is showing, so a 1072 with no invitation on
					// screen sends nothing to the server.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeftAnim);
					}
				} else if (msg.what == 1018) {
					System.out.println("Loader close: " + 5);
					Intent intent = new Intent(getApplicationContext(),
							PlayingActivity.class);
					// The game screen gets the raw payload as DATA, with TUT set to 0; this screen
					// then closes so that back navigation skips it.
					intent.putExtra("DATA", msg.obj.toString());
					intent.putExtra("TUT", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft,
							R.anim.none);
					finish();
				}
				return false;
			}
		});
	}

	/**
	 * Reads the level and progress from PreferenceManager on each call and restyles the whole
	 * level display. It relies on iconParams and selectedIconParams from layoutViews, and
	 * onCreate's try discards any exception thrown here.
	 */
	private void refreshLevelState() {
		// settings.pointsToNextLevel is shown as the number of points needed, with singular wording for
		// exactly 1.
		if (settings.pointsToNextLevel == 1) {
			winText.setText(String.format("Win %d Point to\nreach next level",
					settings.pointsToNextLevel));
		} else {
			winText.setText(String.format("Win %d Points to\nreach next level",
					settings.pointsToNextLevel));
		}

		// First resets every icon and label to the small style, so that only the current level is
		// enlarged below.
		for (int i = 0; i < levelLayouts.length; i++) {
			levelIcons[i].setLayoutParams(iconParams);
		}

		for (int i = 0; i < levelLayouts.length; i++) {
			levelLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					settings.scaleFloatToWidth(25));
			levelLabels[i].setTypeface(fontLoader.typeface);
		}

		DebugLogger.log("WWWWWWWWWWWWW LLLLLLLLLLLLLL:: "+PreferenceManager.getLevel());
		// Change on view
		if (PreferenceManager.getLevel() >= 3) {
			levelLayouts[0].setVisibility(View.GONE);
			levelLayouts[1].setVisibility(View.GONE);
		} else if (PreferenceManager.getLevel() >= 2) {
			levelLayouts[0].setVisibility(View.GONE);
			levelLayouts[1].setVisibility(View.INVISIBLE);
		} else if (PreferenceManager.getLevel() >= 1) {
			levelLayouts[0].setVisibility(View.INVISIBLE);
			levelLayouts[1].setVisibility(View.INVISIBLE);
		}

		// The current level's slot is level+1; for level 1 that is slot 2, which holds the first
		// level's icon.
		levelIcons[PreferenceManager.getLevel() + 1]
				.setLayoutParams(selectedIconParams);
		levelLabels[PreferenceManager.getLevel() + 1].setTextSize(
				TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(35));
		levelLabels[PreferenceManager.getLevel() + 1].setTextColor(getResources().getColor(R.color.white_text));

		// Posted so that it runs after layout, when child widths are known. It scrolls past the
		// first level-1 children, counting GONE spacers as width 0; for level 4 at a 1280 width
		// that is 0+0+182 = 182 px.
		scrollView.post(new Runnable() {
			public void run() {
				if (PreferenceManager.getLevel() == 0)
					return;
				int position = 0;
				for (int i = 0; i < PreferenceManager.getLevel() - 1; i++) {
					position += ((LinearLayout) scrollView.getChildAt(0))
							.getChildAt(i).getWidth();
				}
				scrollView.scrollTo(position, 0);
			}
		});

		int x = (37 * settings.screenWidth) / 1280;
		int y = (33 * x) / 37;
		LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(x, y);
		percentageText.setLayoutParams(tparams);

		x = (287 * settings.screenWidth) / 1280;
		y = (25 * x) / 287;
		LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(x, y);
		// Each side margin is half the label width (37/2 = 18 px at a 1280 width), giving the
		// moving percentage label room at both ends of the bar.
		sparams.leftMargin = sparams.rightMargin = tparams.width / 2;
		progressSeek.setLayoutParams(sparams);

		// Converts the percentage into pixels along the bar; for example, 40% of 287 px gives a
		// 114 px left margin for the label.
		int level = (x * PreferenceManager.getLevelProgress()) / 100;

		int ppx = level;

		x = (37 * settings.screenWidth) / 1280;
		y = (33 * x) / 37;
		// percentageText's params are set again here; the first set only supplied tparams.width
		// for the bar margins above.
		tparams = new LinearLayout.LayoutParams(x, y);
		tparams.leftMargin = ppx;
		percentageText.setLayoutParams(tparams);
		percentageText.setText(String.format("%d%%",
				PreferenceManager.getLevelProgress()));

		progressSeek.setProgress(PreferenceManager.getLevelProgress());

		// Level N shows levelIconIds[N-1] and levelNames[N-1] as current, and index N as next.
		firstLevelIcon
				.setImageResource(levelIconIds[PreferenceManager.getLevel() - 1]);

		currentLevelText.setText(levelNames[PreferenceManager.getLevel() - 1]);

		if (PreferenceManager.getLevel() < levelNames.length) {
			nextLevelIcon
					.setImageResource(levelIconIds[PreferenceManager.getLevel()]);
			nextLevelText.setText(levelNames[PreferenceManager.getLevel()]);
		}
		try {
			DebugLogger
					.log("execute above " + PreferenceManager.getLevel() + "");
			// When the level has reached the end of levelNames there is no next level, so the next
			// frame, the points text and the progress row are hidden, and the current frame's
			// params are changed to center it.
			if (PreferenceManager.getLevel() < levelNames.length) {
				DebugLogger.log("execute first one ");

			} else {
				DebugLogger.log("execute second one ");
				nextFrame.setVisibility(View.GONE);
				winText.setVisibility(View.GONE);
				seekbarLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams rm = (LinearLayout.LayoutParams) firstFrame
						.getLayoutParams();
				rm.gravity = Gravity.CENTER_HORIZONTAL;
				rm.topMargin = settings.scaleIntToWidth(10);
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Text sizes are in raw pixels scaled from the 1280 reference width; all of these views share
	 * the one typeface from fontLoader.
	 */
	private void applyTextStyles() {
		winText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(27));
		percentageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(16));
		levelNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(40));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(30));
		currentLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(28));
		nextLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(28));

		titleText.setTypeface(fontLoader.typeface);
		winText.setTypeface(fontLoader.typeface);
		percentageText.setTypeface(fontLoader.typeface);
		levelNumberText.setTypeface(fontLoader.typeface);
		okButton.setTypeface(fontLoader.typeface);
		currentLevelText.setTypeface(fontLoader.typeface);
		nextLevelText.setTypeface(fontLoader.typeface);
	}

	@Override
	public void finish() {
		// Drops any queued or delayed messages so they do not act on this screen after it closes.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the close and OK buttons.
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			view.startAnimation(buttonClickAnim);
			if (soundManager != null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (view == okButton) {
			view.startAnimation(buttonClickAnim);
			if (soundManager != null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (view == previousArrow) {
			if (soundManager != null)
				soundManager.playButtonClick();
			previousArrow.startAnimation(buttonClickAnim);
			// Each arrow scrolls by one viewport width, which is five level slots;
			// HorizontalScrollView clamps the target at both ends.
			scrollView.smoothScrollTo(scrollView.getScrollX()
					- scrollView.getWidth(), scrollView.getScrollY());
		} else if (view == nextArrow) {
			if (soundManager != null)
				soundManager.playButtonClick();
			nextArrow.startAnimation(buttonClickAnim);
			scrollView.smoothScrollTo(scrollView.getScrollX()
					+ scrollView.getWidth(), scrollView.getScrollY());
		} else if (view == acceptRequestButton) {
			if (soundManager != null)
				soundManager.playButtonClick();
			// Accepting joins using the stored table id and seat index, then dismisses the same
			// notification by its nid.
			ServerEvents.sendJoinTableByIndex(requestTableId, requestIndex);
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnim);
		} else if (view == closeRequestButton) {
			if (soundManager != null)
				soundManager.playButtonClick();
			// Closing only dismisses the notification; no join is sent.
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnim);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on while this activity is showing.
		setContentView(R.layout.level_icon_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		fontLoader = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		try {

			// If building the JSONArray throws, the default names are kept; on success the list
			// from the intent replaces them and defines the last level.
			levelsArray = new JSONArray(getIntent().getStringExtra("levels"));

			levelNames = new String[levelsArray.length()];

			for (int i = 0; i < levelsArray.length(); i++) {
				levelNames[i] = levelsArray.getString(i);
			}

		} catch (Exception ex) {
		}
		// This order is required: views and their sizing first, then the handler, then the level
		// data, which depends on both.
		bindViews();
		createHandler();
		try {
			refreshLevelState();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDestroy() {
		// Clears image and background references to release the drawables. Any exception ends the
		// clearing early, but super.onDestroy still runs.
		try {
			mainBackground.setBackgroundResource(0);
			closeButton.setImageResource(0);
			requestFrame.setBackgroundResource(0);
			closeRequestButton.setImageResource(0);
			acceptRequestButton.setImageResource(0);
			firstFrame.setBackgroundResource(0);
			firstLevelIcon.setImageResource(0);
			nextFrame.setBackgroundResource(0);
			nextLevelIcon.setImageResource(0);
			percentageText.setBackgroundResource(0);
			previousArrow.setBackgroundResource(0);
			nextArrow.setBackgroundResource(0);
			scrollFrame.setBackgroundResource(0);

			for (int i = 0; i < levelLayouts.length; i++) {
				levelIcons[i].setImageResource(0);
			}
			for (ImageView i : iconImages) {
				i.setImageResource(0);
			}
			okButton.setBackgroundResource(0);
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands this screen's handler to the shared settings, so messages sent to uiHandler arrive
		// in createHandler's callback while this screen is in front.
		settings.uiHandler = messageHandler;
		ConnectionManager.onActivityResume(this);
	}
}
