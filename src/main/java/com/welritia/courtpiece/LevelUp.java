/*
 * Shows a level-up screen built from a JSON payload passed in the launching intent, then closes
 * itself on a button, a back press, a share result or a timer. onCreate loads the font and sound
 * helpers and binds and sizes the views against a 1280x720 reference. When a DATA extra exists,
 * onCreate hands it to populateFromJson, which stores the new level in PreferenceManager, fills
 * the texts and badge icons, and starts the auto-close timer. The action button stops that timer
 * and opens a share dialog; its result comes back through onActivityResult and the callbackManager
 * field. The close and back paths cancel the timer before finishing, so a later tick cannot finish
 * the activity again.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.ui.BaseActivity;
import com.facebook.share.widget.ShareDialog;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelUp extends BaseActivity
{
	FrameLayout mainBgFrame;
	ImageView lineImage;
	/**
	 * The level-to-level strip: firstFrame holds the previous level's badge, secondFrame the
	 * animated centre, and thirdFrame the next-level hint text.
	 */
	FrameLayout firstFrame, secondFrame, yellowFrame, thirdFrame;
	ImageView animationImage, leftArrow, rightArrow, middleIcon, firstIcon, closeButton;
	TextView title, descText, levelFrom, levelTo, labelText, thirdText;
	Button actionButton;
	LinearLayout middleLayout;
	
	FontProvider typeface;
	SoundManager soundManager;
	
	JSONArray levelsArray;
	GameSettings settings	= GameSettings.getInstance();

	/**
	 * Parallel to levelNames: the badge at index i belongs to the name at index i, and
	 * populateFromJson relies on this pairing. Both arrays hold 25 entries.
	 */
	int badgeIcons[] = {
					R.drawable.i_1_rounded_bronz,
					R.drawable.i_2_rounded_silver,
					R.drawable.i_3_rounded_gold,
					R.drawable.i_4_rounded_platinum,
					R.drawable.i_5_rounded_diamond,
					R.drawable.i_6_rounded_ruby,
					R.drawable.i_7_rounded_gem,
					R.drawable.i_8_rounded_crown,
					R.drawable.i_9_rounded_saphhire,
					R.drawable.i_10_rounded_vip,
					R.drawable.i_11_rounded_vvip,
					R.drawable.i_12_rounded_topaz,
					R.drawable.i_13_rounded_sugilite,
					R.drawable.i_14_rounded_palm_wood,
					R.drawable.i_15_rounded_opal,
					R.drawable.i_16_rounded_larimar,
					R.drawable.i_17_rounded_lapis_lazuli,
					R.drawable.i_18_rounded_jade,
					R.drawable.i_19_rounded_amethyst,
					R.drawable.i_20_rounded_blue_sapphire,
					R.drawable.i_21_rounded_cats_eye,
					R.drawable.i_22_rounded_coral,
					R.drawable.i_23_rounded_crystal_quartz,
					R.drawable.i_24_rounded_emerald,
					R.drawable.i_25_rounded_gamet
	};
	
	/**
	 * Default names matched against p_l_name and n_l_name; populateFromJson may overwrite them
	 * from levelsArr, but the badge order stays fixed.
	 */
	String levelNames[]={
					"Bronze",
					"Silver",
					"Gold",
					"Platinum",
					"Diamond",
					"Ruby",
					"Gem",
					"Crown",
					"Sapphire",
					"VIP",
					"VVIP",
					"Topaz" ,
					"Sugilite",
					"Palm Wood",
					"Opal",
					"Larimar",
					"Lapis Lazuli",
					"Jade",
					"Amethyst",
					"Blue Sapphire",
					"Cat's Eye",
					"Coral",
					"Crystal Quartz",
					"Emerald",
					"Gamet"
	};
	
	/**
	 * Auto-close timer, created by startAutoClose; every path that stops it also sets it to null,
	 * so a null check tells whether one is still running.
	 */
	Timer timer;
	/**
	 * Counts 10-second ticks on the timer thread; it is reset to 0 each time the timer restarts.
	 */
	int tickCount			= 0;

	/**
	 * Filled from optional JSON keys; they keep the empty string when a key is absent. imageUrl
	 * becomes the image of the shared link.
	 */
	private String titleText		= "",
				   descriptionText	= "",
				   imageUrl			= "";
		
	/**
	 * Looks up every view and sets its text size in raw pixels scaled to the screen width. It then
	 * sizes the layout and applies the font. typeface must already exist, so onCreate creates the
	 * FontProvider before calling this.
	 */
	private void bindViews() {
		title 		= (TextView) findViewById(R.id.title);
		descText 	= (TextView) findViewById(R.id.text);
		lineImage 	= (ImageView) findViewById(R.id.line);
		actionButton 	= (Button) findViewById(R.id.button);
		// If the view behind mainbgfrm is not a FrameLayout, the cast exception is swallowed and
		// mainBgFrame stays null.
		try {
			mainBgFrame 	= (FrameLayout) findViewById(R.id.mainbgfrm);
		} catch (Exception e) {
		}
		middleLayout 	= (LinearLayout) findViewById(R.id.middle_linear);
		firstFrame		= (FrameLayout) findViewById(R.id.first_frame);
		levelFrom 		= (TextView) findViewById(R.id.level_from);
		secondFrame		= (FrameLayout) findViewById(R.id.second_frame);
		animationImage	= (ImageView) findViewById(R.id.lp_animation);
		leftArrow		= (ImageView) findViewById(R.id.left_arrow);
		rightArrow		= (ImageView) findViewById(R.id.right_arrow);
		yellowFrame		= (FrameLayout) findViewById(R.id.yellow_frame);
		middleIcon		= (ImageView) findViewById(R.id.middle_icon);
		labelText 		= (TextView) findViewById(R.id.label_text);
		thirdFrame		= (FrameLayout) findViewById(R.id.third_frame);
		levelTo 		= (TextView) findViewById(R.id.level_to);
		firstIcon		= (ImageView) findViewById(R.id.first_icon);
		thirdText 		= (TextView) findViewById(R.id.third_text);
		closeButton 	= (ImageView) findViewById(R.id.close);
		
		// Sizes are given in pixels for a 1280-wide design and scaled by GameSettings, so text
		// keeps the same proportion on any screen width.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		levelFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		levelTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(45));
		thirdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		
		layoutViews();
		
		title.setTypeface(typeface.typeface);
		descText.setTypeface(typeface.typeface);
		actionButton.setTypeface(typeface.typeface);
		levelFrom.setTypeface(typeface.typeface);
		levelTo.setTypeface(typeface.typeface);
		labelText.setTypeface(typeface.typeface, Typeface.BOLD);
		thirdText.setTypeface(typeface.typeface);
	}
	
	/**
	 * Sizes each view from a 1280x720 reference. Widths scale with screenWidth, heights follow
	 * each image's aspect ratio, and vertical margins scale with screenHeight. Integer division
	 * truncates; for example, at screenWidth 1920 the line image is 850*1920/1280 = 1275 wide and
	 * 8*1275/850 = 12 high.
	 */
	private void layoutViews() {
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParam.topMargin = settings.screenHeight * 65 / 720;
		title.setLayoutParams(titleParam);
		
		int imgWidth = (850 * settings.screenWidth) /1280;
		int imgHeight = (8 * imgWidth) / 850;
		LinearLayout.LayoutParams imgWHeightParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		imgWHeightParam.topMargin = (15 * settings.screenHeight) /720;
		lineImage.setLayoutParams(imgWHeightParam);
	
		LinearLayout.LayoutParams middleBonusParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// A negative top margin pulls the middle strip up so it overlaps the divider line.
		middleBonusParam.topMargin = - ((15 * settings.screenHeight) /720);
		middleLayout.setLayoutParams(middleBonusParam);
		
		int levelBtnWidth = (156 * settings.screenWidth) /1280;
		// Keeps the 156:201 badge frame ratio; at width 1920, 234 wide gives 201*234/156 = 301
		// high. The same params object is shared by the first and third frames, so both get
		// identical sizes.
		int levelBtnHeight = (201 * levelBtnWidth) / 156;
		LinearLayout.LayoutParams levelBtnWHeightParam = new LinearLayout.LayoutParams(levelBtnWidth, levelBtnHeight);
		levelBtnWHeightParam.bottomMargin = (7 * settings.screenHeight) /720;
		firstFrame.setLayoutParams(levelBtnWHeightParam);
		thirdFrame.setLayoutParams(levelBtnWHeightParam);
			
		int secondFrameWidth = (465 * settings.screenWidth) /1280;
		int secondFrameHeight = (464 * secondFrameWidth) / 465;
		LinearLayout.LayoutParams secondFrameParam = new LinearLayout.LayoutParams(secondFrameWidth, secondFrameHeight);
		secondFrameParam.leftMargin = 30 * settings.screenWidth /1280;
		secondFrameParam.rightMargin = 30 * settings.screenWidth /1280;
		secondFrame.setLayoutParams(secondFrameParam);
		
		// Square, and the same width as secondFrame, so the animation fills the centre frame.
		int animWH = (465 * settings.screenWidth) /1280;
		FrameLayout.LayoutParams animWidth = new FrameLayout.LayoutParams(animWH, animWH, Gravity.CENTER);
		animationImage.setLayoutParams(animWidth);
		
		int pointerWidth = (87 * settings.screenWidth) /1280;
		int pointerHeight = (62 * pointerWidth) / 87;
		FrameLayout.LayoutParams pointerLeftParam = new FrameLayout.LayoutParams(pointerWidth, pointerHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		leftArrow.setLayoutParams(pointerLeftParam);
		
		FrameLayout.LayoutParams pointerRightParam = new FrameLayout.LayoutParams(pointerWidth, pointerHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		rightArrow.setLayoutParams(pointerRightParam);
		
		int yellowFrameWidth = (218 * settings.screenWidth)/1280;
		int yellowFrameHeight =  (279 * yellowFrameWidth) / 218;
		FrameLayout.LayoutParams yellowFrameParam = new FrameLayout.LayoutParams(yellowFrameWidth, yellowFrameHeight, Gravity.CENTER);
		yellowFrame.setLayoutParams(yellowFrameParam);
		
		int iconWidth = (143 * settings.screenWidth)/1280;
		int iconHeight = (147 * iconWidth) / 143;
		FrameLayout.LayoutParams middleIconParam = new FrameLayout.LayoutParams(iconWidth, iconHeight, Gravity.CENTER);
		middleIcon.setLayoutParams(middleIconParam);
		
		int labelWidth = (340 * settings.screenWidth)/1280;
		int labelHeight = (89 * labelWidth) / 340;
		FrameLayout.LayoutParams labelParam = new FrameLayout.LayoutParams(labelWidth, labelHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		labelParam.bottomMargin = (60 * settings.screenHeight) /720;
		labelText.setLayoutParams(labelParam);
		labelText.setPadding(0, (7 * settings.screenHeight) /720, 0, 0);
		
		LinearLayout.LayoutParams descTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pulls the bonus text up by 40/720 of the screen height, into the space under the centre
		// label.
		descTextParam.topMargin = - ((40 * settings.screenHeight) /720);
		descText.setLayoutParams(descTextParam);
		
		int buttonWidth = (174 * settings.screenWidth)/1280;
		int buttonHeight = (85 * buttonWidth) / 174;
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonParam.topMargin = (30 * settings.screenHeight) /720;
		actionButton.setLayoutParams(buttonParam);
		actionButton.setPadding((15 * settings.screenWidth)/1280, 0, 0, 0);
		
		int firstLevelIconWidth = (104 * settings.screenWidth)/1280;
		int firstLevelIconHeight = (101 * firstLevelIconWidth) / 104;
		FrameLayout.LayoutParams firstLevelIconParam = new FrameLayout.LayoutParams(firstLevelIconWidth, firstLevelIconHeight, Gravity.CENTER);
		firstIcon.setLayoutParams(firstLevelIconParam);
		
		int levelToIconWidth = (130 * settings.screenWidth)/1280;
		// 130*w/130 is just w, so the next-level text area is square.
		int levelToIconHeight = (130 * levelToIconWidth) / 130;
		FrameLayout.LayoutParams levelToIconParam = new FrameLayout.LayoutParams(levelToIconWidth, levelToIconHeight, Gravity.CENTER);
		thirdText.setLayoutParams(levelToIconParam);
		
	}
    
    /**
     * Creates a fresh CallbackManager before registering the callback. onActivityResult forwards
     * results to the field, so the field must point at the manager that holds this callback.
     * Success, cancel and error all end the screen the same way.
     */
    private void shareToFacebook() {
        callbackManager = CallbackManager.Factory.create();
        FacebookDialogBase<ShareContent, com.facebook.share.Sharer.Result> shareDialog = new ShareDialog(LevelUp.this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
            @Override
            public void onSuccess(com.facebook.share.Sharer.Result result) {
                DebugLogger.log("WWWWWW onSuccess");
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }

            @Override
            public void onCancel() {
                DebugLogger.log("WWWWWW onCancel");
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }

            @Override
            public void onError(FacebookException error) {
                DebugLogger.log("WWWWWW onError");
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }
        });
        // Content URL of the shared link; the image comes from the image_url value read in
        // populateFromJson.
        String appLink = "https://fb.me/APP_LINK_ID";

		// The link content is built and shown only when ShareDialog reports that it can display
		// link content.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder().setImageUrl(Uri.parse(imageUrl))
                    .setContentUrl(Uri.parse(appLink)).build();
            shareDialog.show(content);
        }
    }

	/**
	 * Parses the "data" object. level, c_l_name, l_p, chips, p_l_name, n_l_name, bonus and
	 * n_l_points are read with get calls, so a missing or mistyped key throws. The catch then
	 * skips every later step, including startAutoClose. title, levelsArr, desc and image_url are
	 * optional and only read after a has check.
	 */
	private void populateFromJson(String data){
		try {
			JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
			// Progress and chips are saved before any view is touched, so they are stored even if
			// a later key fails.
			PreferenceManager.setLevel(jsonObject.getInt("level"));
			PreferenceManager.setLevelName(jsonObject.getString("c_l_name"));
			PreferenceManager.setLevelProgress(jsonObject.getInt("l_p"));
			PreferenceManager.setChips(jsonObject.getLong("chips"));

			levelFrom.setText(String.format("%s", jsonObject.getString("p_l_name")));
			// The centre label shows the level name read back from PreferenceManager right after
			// c_l_name was stored.
			labelText.setText(String.format("%s", PreferenceManager.getLevelName()));
			levelTo.setText(String.format("%s", jsonObject.getString("n_l_name")));

			if (jsonObject.has("title")){
				titleText = jsonObject.getString("title");
			}

			if (jsonObject.has("levelsArr")){
				levelsArray = jsonObject.getJSONArray("levelsArr");

				// Replaces default names by position; entry i of levelsArr becomes the name that
				// badgeIcons[i] is shown for.
				for(int i=0;i<levelsArray.length(); i++) {
					levelNames[i]=levelsArray.getString(i);
				}
			}

			if (jsonObject.has("desc")){
				descriptionText = jsonObject.getString("desc");
			}

			if (jsonObject.has("image_url")){
				imageUrl = jsonObject.getString("image_url");
			}

			// A bonus of 0 or less removes the text from the layout. A bonus of 500 shows the
			// congratulation line with 500 formatted by PreferenceManager.
			if (jsonObject.getInt("bonus") < 1) {
				descText.setVisibility(View.GONE);
			} else {
				descText.setText(String.format("Congratulations! You won %s Chips.", PreferenceManager.formatStringNumber(""+jsonObject.getInt("bonus"))));
			}
			thirdText.setText(String.format("Get %d points to reach this level", jsonObject.getInt("n_l_points")));

			// Finds each level name's index and uses the badge at that index. If a name matches no
			// entry, that icon keeps its layout default. If names repeat, the last match wins.
			for(int i=0; i<levelNames.length; i++){
				if(jsonObject.getString("p_l_name").equals(levelNames[i])){
					firstIcon.setImageResource(badgeIcons[i]);
				}

				if(jsonObject.getString("n_l_name").equals(levelNames[i])){
					middleIcon.setImageResource(badgeIcons[i]);
				}
			}

			startAutoClose();
		}
		catch (Exception e){

		}


	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created here so onActivityResult has a manager even before sharing. shareToFacebook
		// replaces it with the one holding the callback.
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.level_up);

		// Keeps the display on while the screen waits for input or the auto-close timer.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		typeface = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		
		// Views must be bound before populateFromJson writes into them.
		bindViews();

		if (getIntent().hasExtra("DATA")){
			populateFromJson(getIntent().getExtras().getString("DATA"));
			// Cleared only when a payload arrived; without DATA the shared error message is left
			// as it was.
			settings.errorMessage = "";
		}
		
		actionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				soundManager.playButtonClick();
				// Stops auto-close so the timer cannot finish the activity while the share dialog
				// is open; the share callbacks finish it instead.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				shareToFacebook();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A failure while playing the click sound is ignored so the screen still closes.
				try {
					soundManager.playButtonClick();
				} catch (Exception e) {
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		});

	}

	/**
	 * Setting resource 0 clears each drawable before the activity goes away. The statements share
	 * one try, so the first exception skips the rest.
	 */
	@Override
	protected void onDestroy() {
		try {
			// dispose image of this page
			mainBgFrame.setBackgroundResource(0);
			lineImage.setBackgroundResource(0);
			firstFrame.setBackgroundResource(0);
			firstIcon.setImageResource(0);
			animationImage.setImageResource(0);
			leftArrow.setImageResource(0);
			rightArrow.setImageResource(0);
			yellowFrame.setBackgroundResource(0);
			middleIcon.setImageResource(0);
			labelText.setBackgroundResource(0);
			thirdFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
		}
		catch (Exception e) {
		}
		
		super.onDestroy();
	}
	
	/**
	 * Restarts the timer: it cancels any earlier one, then ticks every 10 seconds starting at
	 * once. Tick 1 fires at 0 s, so tick 7 fires at 60 s and triggers the close.
	 */
	private void startAutoClose() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		tickCount = 0;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Close the screen after about 60 seconds
				if (++tickCount >= 7) {
					// Cancelling from inside run stops further ticks; run itself executes on the
					// Timer's background thread.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

					// finish and the transition must run on the UI thread, not on the Timer
					// thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
						}
					});
				}

			}

		}, 0, 1000 * 10);
	}

	/**
	 * handler is static, so it is shared by all instances of this activity. Its pending messages
	 * are removed and the field is nulled before finishing.
	 */
	@Override
	public void finish() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		super.finish();
	}

	static Handler handler;
	CallbackManager callbackManager;

	/**
	 * Passes results to the Facebook CallbackManager so the share callback fires. Results with
	 * null data are not forwarded, and any exception from the forwarding is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (data != null) {
				if (callbackManager != null) {
					callbackManager.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
		}
	}




	/**
	 * Replaces the default back handling so the timer is cancelled and the same exit transition is
	 * used as the close button.
	 */
	@Override
	public void onBackPressed() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}
}
