/*
 * Shows a weekly leaderboard screen with three top winners, each with picture, name and amount,
 * plus the current player's picture, name, chips and four statistics with a win percentage.
 * onCreate sets the layout and builds the font and sound helpers. It then runs initViews, which
 * finds every view, styles the text, sizes the views and wires the close button, and finally
 * populateData, which fills the views from the JSON string passed in the DATA extra. All sizes
 * come from the GameSettings screen width and height, scaled against a 1280 by 720 design.
 * Closing, pressing back and receiving bad data each send message 2009 with arg1 9 to
 * DashBoard.mainHandler when it exists, then finish the activity with the same exit transition.
 */
package com.welritia.courtpiece;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.SoundManager;
import app.events.ServerEvents;
import app.events.ConnectionManager;
import app.ui.BaseActivity;

import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyWinners extends BaseActivity
{
	SoundManager soundManager;
	TextView titleText, nameText, statisticsText;
	ImageView closeButton, statisticsPatti;
	LinearLayout mainLinear, bottomLinear;
	FrameLayout statisticsFrame, mainBgFrame;
	/**
	 * Indexes 0 to 2 are the three winner slots; the same index is used across all of these
	 * per-winner arrays.
	 */
	FrameLayout frameSlots[] = new FrameLayout[3];
	CircularImageView userImages[] = new CircularImageView[3];
	FrameLayout frameBgs[] = new FrameLayout[3];
	TextView cupLabels[] = new TextView[3];
	TextView nameLabels[] = new TextView[3];
	ImageView chipsIcons[] = new ImageView[3];
	TextView chipsTexts[] = new TextView[3];
	ImageView lines[] = new ImageView[2];
	/**
	 * Four statistics rows; populateData fills detailTexts in order from the rank, gp, gw and wc
	 * values.
	 */
	LinearLayout rowLayouts[] = new LinearLayout[4];
	TextView rowTexts[] = new TextView[4];
	ImageView dataLines[] = new ImageView[4];
	TextView detailTexts[] = new TextView[4];
	TextView detailTexts1[] = new TextView[4];

	/**
	 * Views for the current player, filled from PreferenceManager rather than from the DATA
	 * payload.
	 */
	private CircularImageView userImage;
	private TextView chipsText;
	private ImageView chipsIcon;
	private LinearLayout userLinear;


	FontProvider fontManager;
	GameSettings settings;
	ImageLoader  imageLoader;

	/**
	 * Loaded once in initViews and replayed on each close tap.
	 */
	Animation clickAnimation;
	
	/**
	 * The helpers are fetched here, before onCreate, because layoutViews and applyTextStyle read
	 * settings' screen size during initViews.
	 */
	public WeeklyWinners()
	{
		settings = GameSettings.getInstance();
		imageLoader=ImageLoader.getInstance();
	}

	private void initViews()
	{
		// All lookups must finish before applyTextStyle and layoutViews run below, since both
		// dereference these fields without null checks.
		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);

		mainLinear = (LinearLayout) findViewById(R.id.main_linear);
		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
		userLinear = (LinearLayout) findViewById(R.id.user_linear);
		chipsIcon = (ImageView) findViewById(R.id.chips_icon);

		nameText = (TextView) findViewById(R.id.name);
		userImage = (CircularImageView) findViewById(R.id.user_image);
		chipsText = (TextView) findViewById(R.id.chips_text);

		// The cast is guarded, so a view of another type leaves mainBgFrame null instead of
		// aborting initViews; onDestroy's try covers that null.
		try
		{
			mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
		}
		catch (Exception ex)
		{
		}

		// Resource names are built 1-based, so index 0 maps to names ending in 1, such as f1,
		// user_image1 and chips_text1; the layout must define each name.
		for(int ii = 0; ii < frameSlots.length; ii++)
		{
			frameSlots[ii] 	= (FrameLayout) findViewById(getResources().getIdentifier("f" + (ii + 1), "id", getPackageName()));
			userImages[ii]  = (CircularImageView) findViewById(getResources().getIdentifier("user_image" + (ii + 1), "id", getPackageName()));
			frameBgs[ii] 	= (FrameLayout) findViewById(getResources().getIdentifier("ff" + (ii + 1), "id", getPackageName()));
			cupLabels[ii] 	= (TextView) findViewById(getResources().getIdentifier("cup" + (ii + 1), "id", getPackageName()));
			nameLabels[ii] = (TextView) findViewById(getResources().getIdentifier("name" + (ii + 1), "id", getPackageName()));
			chipsIcons[ii] = (ImageView) findViewById(getResources().getIdentifier("chips_icon" + (ii + 1), "id", getPackageName()));
			chipsTexts[ii] = (TextView) findViewById(getResources().getIdentifier("chips_text" + (ii + 1), "id", getPackageName()));
		}

		lines[0] = (ImageView) findViewById(R.id.line1);
		lines[1] = (ImageView) findViewById(R.id.line2);

		statisticsFrame = (FrameLayout) findViewById(R.id.user_statistics_frame);
		statisticsPatti = (ImageView) findViewById(R.id.user_statistics_patti1);
		statisticsText  = (TextView) findViewById(R.id.user_statistics_text);

		// The same 1-based naming gives linear1 to linear4, while for detailTexts1 the suffix is
		// appended to text_detail1, giving text_detail11 to text_detail14.
		for(int ii = 0; ii < rowLayouts.length; ii++)
		{
			rowLayouts[ii] 	 = (LinearLayout) findViewById(getResources().getIdentifier("linear" + (ii + 1), "id", getPackageName()));
			rowTexts[ii] 	 = (TextView) findViewById(getResources().getIdentifier("text" + (ii + 1), "id", getPackageName()));
			dataLines[ii]	 = (ImageView) findViewById(getResources().getIdentifier("data_line" + (ii + 1), "id", getPackageName()));
			detailTexts[ii]  = (TextView) findViewById(getResources().getIdentifier("text_detail" + (ii + 1), "id", getPackageName()));
			detailTexts1[ii] = (TextView) findViewById(getResources().getIdentifier("text_detail1" + (ii + 1), "id", getPackageName()));
		}

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		// applyTextStyle reads fontManager.typeface, so onCreate must create fontManager before it
		// calls initViews.
		applyTextStyle();
		layoutViews();
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Sound is optional here; the rest of the close path runs either way.
				if (soundManager != null)
					soundManager.playButtonClick();

				closeButton.startAnimation(clickAnimation);
				Message msg = new Message();
				msg.what = 2009;
				msg.arg1 = 9;

				if (DashBoard.mainHandler != null)
					DashBoard.mainHandler.sendMessage(msg);

				// finish is followed by overridePendingTransition, so this exit uses the same
				// animation pair as the back and error paths.
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		});
	}

	private void layoutViews()
	{
		// Close button width is 84/1280 of the screen width, and its height keeps 83/84 of that;
		// on a 1920-wide screen this gives 126 by 124, placed top right.
		int topHeaderButtonWidth 	 = (84 * settings.screenWidth) / 1280;
		int topHeaderButtonHeight 	 = (topHeaderButtonWidth * 83) / 84;
		int headerButtonMrgnRight 	 = (18 * settings.screenWidth) / 1280;
		int headerButtonMrgnTop 	 = (14 * settings.screenHeight) / 720;
		FrameLayout.LayoutParams topHeaderButtonLayoutParams = new FrameLayout.LayoutParams(topHeaderButtonWidth, topHeaderButtonHeight, Gravity.TOP | Gravity.RIGHT);
		topHeaderButtonLayoutParams.rightMargin = headerButtonMrgnRight;
		topHeaderButtonLayoutParams.topMargin 	= headerButtonMrgnTop;
		closeButton.setLayoutParams(topHeaderButtonLayoutParams);
		userLinear.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams tiltleTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tiltleTextParams.topMargin = (27 * settings.screenHeight) / 720;
		titleText.setLayoutParams(tiltleTextParams);

		FrameLayout.LayoutParams mainLinearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mainLinearParams.topMargin = (130 * settings.screenHeight) / 720;
		mainLinear.setLayoutParams(mainLinearParams);

		// Each winner slot and its picture are square at 290/1280 of the width, which is 435
		// pixels on a 1920-wide screen.
		int baseWidth = (290 * settings.screenWidth) / 1280;

		LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(baseWidth, baseWidth);
		// One params object is shared by all three slots, so a later change to it through any one
		// view alters all three.
		frameSlots[0].setLayoutParams(baseLayoutParams);
		frameSlots[1].setLayoutParams(baseLayoutParams);
		frameSlots[2].setLayoutParams(baseLayoutParams);

		FrameLayout.LayoutParams userImageLayoutParams = new FrameLayout.LayoutParams(baseWidth, baseWidth, Gravity.CENTER);
		userImages[0].setLayoutParams(userImageLayoutParams);
		userImages[1].setLayoutParams(userImageLayoutParams);
		userImages[2].setLayoutParams(userImageLayoutParams);

		// Divider height is 330/720 of the screen height, and its width keeps a 3:330 ratio; on a
		// 1080-high screen this is 495 by 4 after integer division.
		int lineHeight = (330 * settings.screenHeight) / 720;
		int lineWidth  = (lineHeight * 3) / 330;

		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
		int divideWidth = (30 * settings.screenWidth) / 1280;
		lineLayoutParams.leftMargin = divideWidth;
		lineLayoutParams.rightMargin = divideWidth;
		lines[0].setLayoutParams(lineLayoutParams);
		lines[1].setLayoutParams(lineLayoutParams);

		// Only frameBgs[1] and frameBgs[2] are resized, to 67 and 55 parts of 1280; frameBgs[0]
		// keeps its layout-file size, and the cupLabels below follow the same pattern.
		int ribbonFrameWidth = (67 * settings.screenWidth) / 1280;

		FrameLayout.LayoutParams ribbonFrameLayoutParams = new FrameLayout.LayoutParams(ribbonFrameWidth, ribbonFrameWidth, Gravity.TOP | Gravity.RIGHT);
		ribbonFrameLayoutParams.topMargin = ribbonFrameLayoutParams.rightMargin = (12 * settings.screenHeight) / 720;
		frameBgs[1].setLayoutParams(ribbonFrameLayoutParams);

		ribbonFrameWidth = (55 * settings.screenWidth) / 1280;

		ribbonFrameLayoutParams = new FrameLayout.LayoutParams(ribbonFrameWidth, ribbonFrameWidth, Gravity.TOP | Gravity.RIGHT);
		ribbonFrameLayoutParams.topMargin = ribbonFrameLayoutParams.rightMargin = (12 * settings.screenHeight) / 720;
		frameBgs[2].setLayoutParams(ribbonFrameLayoutParams);

		// Label sizes keep 46:42 and 39:35 ratios; at width 1920 the second label is 69 by 63 and
		// the third 58 by 52.
		int ribbonBtnWidth =  (46 * settings.screenWidth) / 1280;
		int ribbonBtnHeight = (ribbonBtnWidth * 42) / 46;

		FrameLayout.LayoutParams ribbonBtnLayoutParams = new FrameLayout.LayoutParams(ribbonBtnWidth, ribbonBtnHeight, Gravity.CENTER);
		cupLabels[1].setLayoutParams(ribbonBtnLayoutParams);

		ribbonBtnWidth =  (39 * settings.screenWidth) / 1280;
		ribbonBtnHeight = (ribbonBtnWidth * 35) / 39;

		ribbonBtnLayoutParams = new FrameLayout.LayoutParams(ribbonBtnWidth, ribbonBtnHeight, Gravity.CENTER);
		cupLabels[2].setLayoutParams(ribbonBtnLayoutParams);

		LinearLayout.LayoutParams nameTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTextLayoutParams.topMargin = (17 * settings.screenHeight) / 720;
		nameTextLayoutParams.bottomMargin = (10 * settings.screenHeight) / 720;
		nameLabels[0].setLayoutParams(nameTextLayoutParams);
		nameLabels[1].setLayoutParams(nameTextLayoutParams);
		nameLabels[2].setLayoutParams(nameTextLayoutParams);

		// Winner chip icons use 29/1280 of the width with a 29:28 ratio and a right margin of a
		// quarter of the width; at 1920 this is 43 by 41 with a margin of 10.
		int chipsIconWidth  = (29 * settings.screenWidth) / 1280;
		int chipsIconHeight = (chipsIconWidth * 28) / 29;

		LinearLayout.LayoutParams chipsIconLayoutParams = new LinearLayout.LayoutParams(chipsIconWidth, chipsIconHeight);
		chipsIconLayoutParams.rightMargin = chipsIconWidth / 4;
		chipsIcons[0].setLayoutParams(chipsIconLayoutParams);
		chipsIcons[1].setLayoutParams(chipsIconLayoutParams);
		chipsIcons[2].setLayoutParams(chipsIconLayoutParams);

		FrameLayout.LayoutParams bottomLinearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		bottomLinearLayoutParams.bottomMargin = (36 * settings.screenHeight) / 720;
		bottomLinear.setLayoutParams(bottomLinearLayoutParams);

		// The divider image width is 1085/1280 of the screen, and its height keeps 2:1085 of that;
		// at width 1920 the width is 1627 and the height 3254/1085 = 2 after truncation.
		int statisticsFrameWidth = (1085 * settings.screenWidth) / 1280;
		int statisticsFrameHeight = (statisticsFrameWidth * 2) / 1085;

		FrameLayout.LayoutParams statisticsFrameLayoutParams = new FrameLayout.LayoutParams(statisticsFrameWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The frame wraps its content in height and is pushed down by 550/720 of the screen
		// height, 825 on a 1080-high screen.
		statisticsFrameLayoutParams.topMargin = (550 * settings.screenHeight) / 720;
		statisticsFrameLayoutParams.bottomMargin = (30 * settings.screenHeight) / 720;
		statisticsFrame.setLayoutParams(statisticsFrameLayoutParams);

		FrameLayout.LayoutParams statisticsPattiLayoutParams = new FrameLayout.LayoutParams(statisticsFrameWidth, statisticsFrameHeight, Gravity.CENTER);
		statisticsPatti.setLayoutParams(statisticsPattiLayoutParams);

		// The row height value serves as a spacing unit of 8/260 of the row width, 12 when the row
		// is 390 wide at width 1920. It sets the data line height and top margin, twice it sets
		// the bottom margin, and it also sets the detail text right margin.
		int statisticsRowWidth = (260 * settings.screenWidth) / 1280;
		int statisticsRowHeight = (statisticsRowWidth * 8) / 260;

		LinearLayout.LayoutParams statisticsRowLayoutParams = new LinearLayout.LayoutParams(statisticsRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowLayouts[0].setLayoutParams(statisticsRowLayoutParams);
		rowLayouts[1].setLayoutParams(statisticsRowLayoutParams);
		rowLayouts[2].setLayoutParams(statisticsRowLayoutParams);
		rowLayouts[3].setLayoutParams(statisticsRowLayoutParams);

		LinearLayout.LayoutParams dataLineLayoutParams = new LinearLayout.LayoutParams(statisticsRowWidth, statisticsRowHeight);
		dataLineLayoutParams.topMargin 	  = statisticsRowHeight;
		dataLineLayoutParams.bottomMargin = statisticsRowHeight * 2;
		dataLines[0].setLayoutParams(dataLineLayoutParams);
		dataLines[1].setLayoutParams(dataLineLayoutParams);
		dataLines[2].setLayoutParams(dataLineLayoutParams);
		dataLines[3].setLayoutParams(dataLineLayoutParams);

		LinearLayout.LayoutParams dataTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dataTextLayoutParams.rightMargin = statisticsRowHeight;
		detailTexts[0].setLayoutParams(dataTextLayoutParams);
		detailTexts[1].setLayoutParams(dataTextLayoutParams);
		detailTexts[2].setLayoutParams(dataTextLayoutParams);
		detailTexts[3].setLayoutParams(dataTextLayoutParams);

		int statisticsTextWidth = (765 * settings.screenWidth) / 1280;
		int statisticsTextHeight = (statisticsTextWidth * 3) / 765;

		FrameLayout.LayoutParams statisticsTextLayoutParams = new FrameLayout.LayoutParams(statisticsTextWidth, statisticsTextHeight, Gravity.CENTER);

		// The background is set through the view's message queue, so it is applied after
		// layoutViews returns rather than during it.
		statisticsPatti.post(new Runnable()
		{
			@Override
			public void run()
			{
				statisticsPatti.setBackgroundResource(R.drawable.weekly_line);
			}
		});


		// The player's picture is square at 95/1280 of the width; the same value sets the height
		// of userLinear below, so that row is exactly one picture tall.
		int userImageWidth  = (95 * settings.screenWidth) / 1280;
		
		LinearLayout.LayoutParams userImageParams = new LinearLayout.LayoutParams(userImageWidth, userImageWidth);
		userImage.setLayoutParams(userImageParams);
		
		int userLinearWidth = (300 * settings.screenWidth) / 1280;
		
		FrameLayout.LayoutParams userLinearParams = new FrameLayout.LayoutParams(userLinearWidth, userImageWidth, Gravity.CENTER);
		userLinear.setLayoutParams(userLinearParams);
		
		// Player chip icon keeps an 18:17 ratio with a sixth of its width as right margin; at 1920
		// this is 27 by 25 with a margin of 4.
		int userChipsWidth = (18 * settings.screenWidth) / 1280;
		int userChipsHeight = (userChipsWidth * 17) / 18;
		
		LinearLayout.LayoutParams userChipsParams = new LinearLayout.LayoutParams(userChipsWidth, userChipsHeight);
		userChipsParams.rightMargin = userChipsWidth / 6;
		chipsIcon.setLayoutParams(userChipsParams);
	}

	private void populateData(String dta)
	{
		JSONObject jObj;

		try
		{
			jObj = new JSONObject(dta);

			// An err value of true leads to the closing path below, and a missing err key reaches
			// the same path through the catch.
			if (!jObj.getBoolean("err"))
			{
				JSONObject jData = jObj.getJSONObject("data");
				JSONArray topWinnersDta = jData.getJSONArray("WU");

				// The loop follows the array length rather than the three slots. Fewer entries
				// leave the later slots with their layout content, while a fourth entry throws at
				// chipsTexts[3], which lands in the catch and closes the screen.
				for (int ii = 0; ii < topWinnersDta.length(); ii++)
				{
					JSONObject topWinners = topWinnersDta.getJSONObject(ii);
					long winningAmount = topWinners.getLong("wc");

					chipsTexts[ii].setText("" + PreferenceManager.formatCompact(winningAmount));
					nameLabels[ii].setText("" + PreferenceManager.formatShortName(topWinners.getString("un")));
					imageLoader.loadImage(WeeklyWinners.this, PreferenceManager.toAbsoluteUrl(topWinners.getString("pp")), userImages[ii]);
				}

				JSONObject userData   = jData.getJSONObject("UI");
				detailTexts[0].setText("" + userData.getInt("rank"));
				detailTexts[1].setText("" + userData.getInt("gp"));
				detailTexts[2].setText("" + userData.getInt("gw"));
				detailTexts[3].setText("" + userData.getLong("wc"));

				// The picture, name and chips come from stored preferences, not from the response.
				imageLoader.loadImage(this, PreferenceManager.getUserPicture(), userImage);
				nameText.setText("" + PreferenceManager.getUserName());
				chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));

				// Integer percentage, kept at 0 when gp is 0 so no division by zero occurs; gw 7
				// and gp 9 give 700 / 9 = 77, shown as (77%).
				int percentageWon = 0;
				if (userData.getInt("gp") != 0)
					percentageWon = (100 * userData.getInt("gw")) / userData.getInt("gp");

				// Only the third secondary text is set; the other detailTexts1 entries keep their
				// layout content.
				detailTexts1[2].setText("(" + percentageWon + "%)");
			}
			else
			{
				Message msg = new Message();
				msg.what = 2009;
				msg.arg1 = 9;

				if (DashBoard.mainHandler != null)
					DashBoard.mainHandler.sendMessage(msg);

				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		}
		catch (Exception ex)
		{
			Message msg = new Message();
			msg.what = 2009;
			msg.arg1 = 9;

			if (DashBoard.mainHandler != null)
				DashBoard.mainHandler.sendMessage(msg);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
	}

	private void applyTextStyle()
	{
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		statisticsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		chipsText.setTypeface(fontManager.typeface);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		nameText.setTypeface(fontManager.typeface);

		for(int ii = 0; ii < rowTexts.length; ii++)
		{
			rowTexts[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
			detailTexts[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23));
			detailTexts1[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(18));
		}


		for(int ii = 0; ii < nameLabels.length; ii++)
		{
			userImages[ii].setBorderWidth((int)settings.scaleFloatToWidth(3));
			nameLabels[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
			chipsTexts[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
			userImages[ii].setBorderColor(getResources().getColor(R.color.game_status_user_border));
		}

		cupLabels[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		cupLabels[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(26));
		cupLabels[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));

		titleText.setTypeface(fontManager.typeface);
		statisticsText.setTypeface(fontManager.typeface);

		for(int ii = 0; ii < rowTexts.length; ii++)
		{
			rowTexts[ii].setTypeface(fontManager.typeface);
			detailTexts[ii].setTypeface(fontManager.typeface);
			detailTexts1[ii].setTypeface(fontManager.typeface);
		}

		for(int ii = 0; ii < nameLabels.length; ii++)
		{
			nameLabels[ii].setTypeface(fontManager.typeface);
			chipsTexts[ii].setTypeface(fontManager.typeface);
			cupLabels[ii].setTypeface(fontManager.typeface);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (DashBoard.mainHandler != null)
		{
			Message msg = new Message();
			msg.what = 2009;
			msg.arg1 = 9;
			DashBoard.mainHandler.sendMessage(msg);
		}

		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView must come before initViews, whose findViewById calls need the inflated
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekly_winner);
		// Keeps the display on while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		fontManager = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());

		initViews();
		// The launching intent must carry the response string under the DATA extra; populateData
		// runs after initViews because it writes into the views found there.
		populateData(getIntent().getExtras().getString("DATA"));
		ServerEvents.sendTutorialStep(settings.eventSpin);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Resource id 0 clears each drawable so the views drop their images; the first null
			// view throws and skips the rest, but super.onDestroy still runs because it is outside
			// the try.
			mainBgFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);

			for(int ii = 0; ii < frameSlots.length; ii++)
			{
				userImages[ii].setImageResource(0);
				frameBgs[ii].setBackgroundResource(0);
				cupLabels[ii].setBackgroundResource(0);
				chipsIcons[ii].setBackgroundResource(0);
			}

			for(int ii = 0; ii < rowLayouts.length; ii++)
			{
				dataLines[ii].setImageResource(0);
			}

			statisticsPatti.setBackgroundResource(0);
		}
		catch(Exception ex)
		{
			
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first, so ConnectionManager is told each time this
		// screen returns to the foreground.
		ConnectionManager.onActivityResume(this);
	}
}
