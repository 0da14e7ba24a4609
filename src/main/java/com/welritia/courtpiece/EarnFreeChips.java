/*
 * Shows a reward popup after chips or diamonds are granted, animates coin sprites toward the
 * balance counter, then closes itself. onCreate binds and sizes its views against a 1280x720
 * design through bindViews and layoutViews, then reads intent extras to choose the message and the
 * mode. Purchases and bonuses start the coin animation on their own after one second. When coin 0
 * lands, startCoinAnimations hands off to animateChipCounter, which refreshes the balance label
 * and finishes the activity 800 ms later. While the screen is resumed, messageHandler is published
 * as settings.uiHandler so server messages about table join requests reach it; finish clears that
 * handler.
 */
package com.welritia.courtpiece;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.utils.GameSettings;
import com.utils.PreferenceManager;
import com.utils.TextViewWithImages;

import org.json.JSONObject;

import app.bonus.core.AnimationSequence;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ServerEvents;
import com.facebook.share.widget.ShareDialog;
import app.ui.BaseActivity;

/**
 * Implements OnClickListener itself, so a single onClick serves every clickable view and tells
 * them apart by comparing the clicked view against the stored fields.
 */
public class EarnFreeChips extends BaseActivity implements OnClickListener {
    FrameLayout mainFrame,mainBgFrame, magicBoxFrame, chipsFrame;
    Button chipButton, watchNowButton;
    LinearLayout mainLinear,descTextLayout;
    TextView  titleText, earnText1;
    ImageView closeButton,chipsBig, chipsBig2, chipsSmall, dividerLine, underline, chipsIconBuy;
    TextViewWithImages earnText2;
    Animation buttonClickAnimation, shakeAnimation,slideInRightAnimation,slideInLeftAnimation;
    private AnimationSequence coinAnimator;
    /**
     * Coin sprites are created in bindViews. The array length sets how many animations
     * AnimationSequence builds, and which indexes trigger the counter (the first) and the shake
     * cleanup (the last).
     */
    ImageView[] coinViews = new ImageView[10];
    
    SoundManager soundPlayer;
    FontProvider fontLoader;
    GameSettings settings = GameSettings.getInstance();
    /**
     * Every coin is laid out at this point by layoutViews; at 1280x720 it is (555, 615).
     */
    private int targetX, targetY;
    /**
     * chipsAmount is the granted amount shown in the message and subtracted from the current
     * balance to get the counter's starting value. It stays 100 unless a "DATA" extra comes with a
     * "Referell" launch.
     */
    int chipsAmount = 100,unusedCounter = 0;
    /**
     * Holds the "Referell" extra. The titles set in onCreate map 1 to gift, 2 to video bonus, 3 to
     * chip purchase and 4 to diamond purchase; it stays 0 when the extra is absent.
     */
    int rewardType = 0;
    /**
     * Second point handed to AnimationSequence; at 1280x720 it is (60, 55), which lies inside the
     * chips counter frame spanning x 18–325 and y 14–97.
     */
    private int startX,startY;
    /**
     * Receives server messages only after onResume publishes it as settings.uiHandler; finish()
     * empties and nulls it.
     */
    Handler messageHandler;
    /**
     * The table id, notification id and seat index come from the latest join-request message and
     * are used when it is accepted or dismissed; a newer request overwrites them.
     */
    String requestTableId = "";
    /**
     * Set only for a scratch result with "isShare"; after that, OK and close no longer run the
     * coin animation.
     */
    private boolean shareMode = false;
    LinearLayout requestFrame;
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequest, acceptRequest;
    String requestIndex, requestNotificationId;
    /**
     * When false, startCoinAnimations closes the screen at once instead of animating.
     */
    boolean canFinish = true;
	/**
	 * Created in onCreate before any share, because onActivityResult forwards share results to it
	 * so the registered callbacks can run.
	 */
	CallbackManager callbackManager;
	/**
	 * Set for reward type 4, so the delayed label update shows PreferenceManager.getCoins() rather
	 * than getChips().
	 */
	private boolean isDiamondPurchase = false;
    
    /**
     * Starts every coin sprite at once and drives the rest of the sequence from their end
     * callbacks. Needs layoutViews to have set the start and target points and bindViews to have
     * created coinViews.
     */
    private void startCoinAnimations() {
    	if(!canFinish) {
    		finish();
			overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
    		return;
    	}

		// A fresh sequence is built on each call, so a second tap on OK restarts all coins with
		// new animations.
		coinAnimator = new AnimationSequence();
		coinAnimator.setAnimationCount(coinViews.length);
		coinAnimator.buildAnimations(targetX, startX, targetY, startY);

		if (soundPlayer != null)
			soundPlayer.playMagicCollect();
		
		for (int i = 0; i < coinViews.length; i++) {
			coinViews[i].setVisibility(View.VISIBLE);
			coinViews[i].startAnimation(coinAnimator.animations[i]);
			
			final int viewIndex = i;
			coinAnimator.animations[i]
					.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Hiding the coin keeps it from showing again at its layout position
							// once its animation ends.
							coinViews[viewIndex].setVisibility(View.GONE);
							if (viewIndex == 0) {
								// Only coin 0 triggers the shake and the counter, so
								// animateChipCounter, and with it the scheduled finish, runs once
								// per animation run.
								chipsIconBuy.startAnimation(shakeAnimation);
								
								// The counter runs from the balance minus the granted amount up to
								// the balance. For example, a balance of 1500 with chipsAmount 100
								// gives 1400 to 1500. The long balance is cast to int.
								animateChipCounter((int) (PreferenceManager.getChips() - chipsAmount),
										(int) PreferenceManager.getChips());
							}
							
							// The shake on the counter icon is stopped once the last coin has
							// landed.
							if(viewIndex == coinViews.length-1)
								if(chipsIconBuy.getAnimation() != null) 
									chipsIconBuy.clearAnimation();
						}
					});
		}
	
    }
    
    /**
     * Looks up views, loads animations, creates the coin sprites, and applies scaled sizes, text
     * sizes and the typeface. fontLoader and the settings screen size must already be set, which
     * onCreate does before calling it. It ends by running layoutViews and leaving only the OK
     * button visible.
     */
    @SuppressLint("SetTextI18n") private void bindViews() {
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
    	mainLinear = (LinearLayout) findViewById(R.id.main_linear);
        titleText = (TextView) findViewById(R.id.title);
        earnText1 = (TextView) findViewById(R.id.earn_text1);
        earnText2 = (TextViewWithImages) findViewById(R.id.earn_text2);
        closeButton = (ImageView) findViewById(R.id.close);
        chipsBig = (ImageView) findViewById(R.id.chips_big);
        chipsBig2 = (ImageView) findViewById(R.id.chips_big_2);
        chipsSmall = (ImageView) findViewById(R.id.chips_snall);
        dividerLine = (ImageView) findViewById(R.id.line);
        watchNowButton = (Button) findViewById(R.id.watch_now);
        descTextLayout = (LinearLayout) findViewById(R.id.desc_text_lin);
        underline = (ImageView) findViewById(R.id.underline);
        magicBoxFrame = (FrameLayout) findViewById(R.id.magic_box_frame);
        chipsFrame = (FrameLayout) findViewById(R.id.chips_frame);
        chipButton = (Button) findViewById(R.id.chip_btn);
        chipsIconBuy = (ImageView) findViewById(R.id.chips_icon_buy);
        mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
        
        requestFrame = (LinearLayout)findViewById(R.id.request_frame);
        requestText = (TextView)findViewById(R.id.request_text);
        closeRequest = (ImageView)findViewById(R.id.close_request);
        acceptRequest = (ImageView)findViewById(R.id.accept_request);
        // The request banner starts hidden and appears only when a join-request message arrives.
        requestFrame.setVisibility(View.GONE);
        slideInRightAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_in_right);
        slideInLeftAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_in_left);

        acceptRequest.setOnClickListener(this);
        closeRequest.setOnClickListener(this);
        
        // sizes are scaled against a 1280x720 design
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                settings.screenWidth * 84 / 1280,
                settings.screenWidth * 84 / 1280 * 83 / 84);
        
        FrameLayout.LayoutParams buttonLayoutParams1 = new FrameLayout.LayoutParams(
                settings.screenWidth * 84 / 1280,
                settings.screenWidth * 84 / 1280 * 83 / 84);
        buttonLayoutParams1.topMargin = settings.screenWidth * 84 / 1280 * 83 / 84 / 17;

        // The banner is 1.2 times the scaled design size. At screenWidth 1280 it is 416 by 91
        // pixels (347*1.2 = 416.4 and 76*1.2 = 91.2, truncated by the int cast). It sits top-left
        // at 50/1280 and 103/720 of the screen.
        FrameLayout.LayoutParams layoutprms = new FrameLayout.LayoutParams(
                (int) ((settings.screenWidth * 347 / 1280) * 1.2),
                (int) ((settings.screenWidth * 347 / 1280 * 76 / 347) * 1.2),
                Gravity.LEFT | Gravity.TOP);
        
        layoutprms.topMargin = settings.screenHeight * 103 / 720;
        layoutprms.leftMargin = settings.screenWidth * 50 / 1280;
        requestFrame.setLayoutParams(layoutprms);
        
        // The accept and close icons are square, 51 pixels at width 1280 (43*1.2 = 51.6,
        // truncated). Accept gets a left gap of a quarter of the scaled 43, which is 10 pixels at
        // 1280.
        LinearLayout.LayoutParams layoutprm = new LinearLayout.LayoutParams(
                (int) ((settings.screenWidth * 43 / 1280) * 1.2),
                (int) ((settings.screenWidth * 43 / 1280 * 43 / 43) * 1.2));
        
        LinearLayout.LayoutParams layoutprm1 = new LinearLayout.LayoutParams(
                (int) ((settings.screenWidth * 43 / 1280) * 1.2),
                (int) ((settings.screenWidth * 43 / 1280 * 43 / 43) * 1.2));
        layoutprm1.leftMargin = settings.screenWidth * 43 / 1280 / 4;
        closeRequest.setLayoutParams(layoutprm);
        acceptRequest.setLayoutParams(layoutprm1);
        for (int i = 0; i < coinViews.length; i++) {
            // Coins are built in code, added to magicBoxFrame and kept hidden until
            // startCoinAnimations shows them.
            coinViews[i] = new ImageView(getApplicationContext());
            coinViews[i].setImageResource(R.drawable.coin_icon);
            magicBoxFrame.addView(coinViews[i]);
            coinViews[i].setVisibility(View.GONE);
        }
        
        buttonClickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);
        
        shakeAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.shake_anim);
        
        // Text sizes are raw pixels scaled to screen width, so they follow the design size rather
        // than the user's font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
        earnText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
        earnText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(37));
        watchNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        chipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
        
        titleText.setTypeface(fontLoader.typeface);
        earnText1.setTypeface(fontLoader.typeface);
        earnText2.setTypeface(fontLoader.typeface);
        watchNowButton.setTypeface(fontLoader.typeface);
        chipButton.setTypeface(fontLoader.typeface);
        
        earnText1.setVisibility(View.GONE);
        chipsSmall.setVisibility(View.GONE);
        // layoutViews must run after the coin loop above, because it assigns the coinViews their
        // layout params.
        layoutViews();
        closeButton.setOnClickListener(this);
        watchNowButton.setOnClickListener(this);
        
        // Close is hidden by default and only share mode shows it again, so normally OK is the
        // single exit.
        closeButton.setVisibility(View.GONE);
        watchNowButton.setText("OK");
    }
    
    /**
     * Computes sizes and margins from the screen size with integer arithmetic evaluated left to
     * right, so each division truncates. For example, the close button height at screenWidth 1920
     * is 1920*84/1280 = 126, then 126*83/84 = 124. It also fixes the coin start and target points.
     */
    private void layoutViews() {
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                settings.screenWidth * 84 / 1280,
                settings.screenWidth * 84 / 1280 * 83 / 84,Gravity.TOP|Gravity.RIGHT);
        
        layoutParams1.rightMargin = settings.screenWidth * 18 / 1280;
        layoutParams1.topMargin = settings.screenHeight * 14 / 720;
        closeButton.setLayoutParams(layoutParams1);
        
        final FrameLayout.LayoutParams layoutParams113 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams113.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams113.topMargin = settings.screenHeight * 20 / 720;
        titleText.setLayoutParams(layoutParams113);
        
        final FrameLayout.LayoutParams layoutParams111 = new FrameLayout.LayoutParams(
                settings.screenWidth * 800 / 1280,
                settings.screenWidth * 12 / 1280);
        layoutParams111.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams111.topMargin = settings.screenHeight * 80 / 720;
        underline.setLayoutParams(layoutParams111);
        
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                settings.screenWidth * 447 / 1280,
                settings.screenWidth * 447 / 1280 * 277 / 447);
        layoutParams.bottomMargin = settings.screenHeight * 35 / 720;
        
        layoutParams.topMargin = settings.screenHeight * 225 / 720;
        
        chipsBig.setLayoutParams(layoutParams);
        
        layoutParams = new LinearLayout.LayoutParams(
                settings.screenWidth * 447 / 1280,
                settings.screenWidth * 447 / 1280 * 277 / 447);
        layoutParams.topMargin = settings.screenHeight * 35 / 720;
        
        chipsBig2.setLayoutParams(layoutParams);
        
        layoutParams = new LinearLayout.LayoutParams(
                settings.screenWidth * 211 / 1280,
                settings.screenWidth * 211 / 1280 * 81 / 211);
        
        layoutParams.topMargin = settings.screenHeight * 15 / 720;
        watchNowButton.setLayoutParams(layoutParams);
        
        // Moving these values moves where every coin appears before it flies, because the shared
        // coin params below use them as margins.
        this.targetX = settings.screenWidth * 555 / 1280;
        this.targetY = settings.screenHeight * 615 / 720;
        
        this.startX = settings.screenWidth * 60 / 1280;
        this.startY = settings.screenHeight * 55 / 720;
        
        
        layoutParams = new LinearLayout.LayoutParams(
                settings.screenWidth * 211 / 1280,
                settings.screenWidth * 211 / 1280 * 6 / 211);
        // The divider's margin is twice its own height; at width 1280 the height is 211*6/211 = 6,
        // so the margin is 12.
        layoutParams.topMargin = layoutParams.height * 2;
        dividerLine.setLayoutParams(layoutParams);
        
        layoutParams = new LinearLayout.LayoutParams(
                settings.screenWidth * 22 / 1280,
                settings.screenWidth * 22 / 1280 * 21 / 22);
        // The small icon is 22 pixels at width 1280, with margins of 22/3 = 7 on each side.
        layoutParams.leftMargin = layoutParams.rightMargin = layoutParams.width / 3;
        chipsSmall.setLayoutParams(layoutParams);

        final FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                settings.screenWidth * 307 / 1280,
                settings.screenWidth * 307 / 1280 * 83 / 307);

        lp1.leftMargin = settings.screenWidth * 18 / 1280;
        lp1.topMargin = settings.screenHeight * 14 / 720;
        chipsFrame.setLayoutParams(lp1);

        final FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams(
                settings.screenWidth * 307 / 1280,
                settings.screenWidth * 307 / 1280 * 83 / 307);
        layoutParams11.gravity = Gravity.CENTER;
        chipButton.setLayoutParams(layoutParams11);
        
        final FrameLayout.LayoutParams layoutParams12 = new FrameLayout.LayoutParams(
                settings.screenWidth * 37 / 1280,
                settings.screenWidth * 37 / 1280 * 34 / 37);
        layoutParams12.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layoutParams12.leftMargin = settings.screenWidth * 22 / 1280;

        chipsIconBuy.setLayoutParams(layoutParams12);
        // The counter icon becomes a diamond when the screen is opened with "isFromCoinstore";
        // otherwise it shows the default icon.
        if(getIntent().getBooleanExtra("isFromCoinstore", false)) {
        	chipsIconBuy.setBackgroundResource(R.drawable.diamond);
        }else {
        	chipsIconBuy.setBackgroundResource(R.drawable.boot_icon);
        }

		 int size = settings.screenWidth * 48 / 1280;

         // All coins share this one LayoutParams instance, sized 48/1280 of the width, so a change
         // made for one coin applies to all of them.
         FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(size,size);   
         
         // coins start at the target point and fly to the chips counter
         layoutparams1.leftMargin =  targetX;
         layoutparams1.topMargin =  targetY;
            
        for(int i=0;i<coinViews.length;i++)
		coinViews[i].setLayoutParams(layoutparams1);     
    }

    
    /**
     * Refreshes the balance label and schedules the close. If the compact balance text contains a
     * decimal point, the label is written at once. Otherwise it is rewritten after 600 ms, using
     * the coin balance for diamond purchases.
     */
    private void animateChipCounter(int from, int to) {
        if(PreferenceManager.formatCompact(PreferenceManager.getChips()).contains(".")) {
        	chipButton.setText(""+PreferenceManager
					.formatCompact(PreferenceManager.getChips()));
        }else {
        ValueAnimator counterAnimator = new ValueAnimator();
        counterAnimator.setObjectValues(from, to);
        counterAnimator.setDuration(500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	DebugLogger.log("WWWWWWWWWWWWWW INCREMENT COUNTER");
                        	if(isDiamondPurchase)
                        		chipButton.setText(""+PreferenceManager
                        				.formatCompact(PreferenceManager.getCoins()));
                        	else
                        		chipButton.setText(""+PreferenceManager
                    				.formatCompact(PreferenceManager.getChips()));
                        }
                    });
            }
        }, 600);
        }
        
        // This close is scheduled in both branches, 800 ms after the call, about 200 ms after the
        // delayed label update. Every coin run therefore ends with the activity finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    		finish();
                    		overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
                        }
                    });
            }
      }, 800);
    }

    /**
     * Builds the handler for server messages, keyed by what. It takes effect only once onResume
     * stores it in settings.uiHandler. Returning false lets Handler's own handleMessage run as
     * well.
     */
    private void createMessageHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                switch (msg.what) {
                        
                        // another player asks to join a table
                        case 1055:
                                try {
                                        // msg.obj must be JSON text holding a "data" object with
                                        // name, t_id, nid and index. Parse failures are swallowed,
                                        // so fields read before the failure stay updated.
                                        JSONObject messageJSONContainer = new JSONObject(msg.obj.toString());
                                        JSONObject messageJSONData = messageJSONContainer.getJSONObject("data");
                                        
                                        String requestName = messageJSONData.getString("name");
                                        requestTableId = messageJSONData.getString("t_id");
                                        requestNotificationId = messageJSONData.getString("nid");
                                        requestIndex = messageJSONData.getString("index");
                                        
                                        requestText.setText(PreferenceManager.formatShortName(requestName) + " request you to join the table");
                                        
                                        requestFrame.setVisibility(View.VISIBLE);
                                        requestFrame.startAnimation(slideInRightAnimation);
                                        
                                        // Posted on its own Handler rather than messageHandler, so
                                        // the removeCallbacksAndMessages in finish() does not
                                        // cancel this hide.
                                        requestHideHandler.removeCallbacksAndMessages(null);
                                        // Removing pending hides first gives each new request a
                                        // full 7 seconds. For example, a second request 5 s after
                                        // the first hides 7 s after the second, not 2 s later.
                                        requestHideHandler.postDelayed(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                        // The visibility check keeps a banner already
                                                        // removed by accept, close or message 1072 from
                                                        // being animated out a second time.
                                                        if(requestFrame.getVisibility() == View.VISIBLE) {
                                                                requestFrame.setVisibility(View.GONE);
                                                                requestFrame.startAnimation(slideInLeftAnimation);
                                                        }
                                                }
                                        }, 7000);
                                }catch(Exception e) {}
                                        break;
                                        
                                        // the join request is withdrawn
                                        case 1072:
                                                // The dismissal uses the last stored notification id
                                                // and is sent only while the banner is showing.
                                                if(requestFrame.getVisibility() == View.VISIBLE) {
                                                        
                                                        ServerEvents.sendDismissNotification(requestNotificationId);
                                                        
                                                        requestFrame.setVisibility(View.GONE);
                                                        requestFrame.startAnimation(slideInLeftAnimation);
                                                }
                                                break;


                        // table joined, open the playing screen
                        case 1018:
                                System.out.println("Loader close: 5");
                                // DATA forwards the raw server payload to PlayingActivity, and TUT
                                // is 0. The finish that follows clears messageHandler so later
                                // messages no longer land here.
                                Intent tableJoinIntent = new Intent(getApplicationContext(),PlayingActivity.class);
                                tableJoinIntent.putExtra("DATA", msg.obj.toString());
                                tableJoinIntent.putExtra("TUT", 0);
                                startActivity(tableJoinIntent);
                                overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
                                finish();
                                break;

                default:
                        break;
                }
                
                return false;
            }
        });
   

    }
    
    
    /**
     * Registers callbacks, then shows a link-share dialog. Success, cancel and error all finish
     * the screen, and error also shows a toast. When ShareDialog.canShow is false, no dialog
     * appears and no callback fires, so the screen stays open.
     */
    private void shareToFacebook() {
    	FacebookDialogBase<ShareContent, com.facebook.share.Sharer.Result> shareHelper = new ShareDialog(this);
    	shareHelper.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
			@Override
			public void onError(FacebookException arg0) {
				DebugLogger.log("WWWWWW onError");
				finish();
				Toast.makeText(getApplicationContext(), "Error Occur", Toast.LENGTH_SHORT).show();
				overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
			}

			@Override
			public void onSuccess(com.facebook.share.Sharer.Result arg0) {
				DebugLogger.log("WWWWWW onSuccess");
				finish();
				overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
			}

			@Override
			public void onCancel() {
				DebugLogger.log("WWWWWW onCancel");
				finish();
				overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
			}
		});
    	
    	 if (ShareDialog.canShow(ShareLinkContent.class)) {
             // The image URL is built from a relative path by PreferenceManager.toFullUrl.
             ShareLinkContent linkContent = new ShareLinkContent.Builder()
                     .setImageUrl(Uri.parse(PreferenceManager.toFullUrl("images/chips_won.png")))
                     .setContentUrl(Uri.parse("https://game.example/share"))
                     .build();
             shareHelper.show(linkContent);
         }

    }
    
    /**
     * Clearing pending messages and dropping the reference keeps late server messages from acting
     * on a closing activity. The exit paths in this class all go through this method.
     */
    @Override
    public void finish() {
    	 if (messageHandler != null) {
             messageHandler.removeCallbacksAndMessages(null);
             messageHandler = null;
         }
         super.finish();
    }
    
	/**
	 * Results with null data return before reaching callbackManager. Otherwise the result is
	 * forwarded so the share callbacks fire, and any exception is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		try {
			if (callbackManager != null) {
				super.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
			} 
		} catch (Exception e) {}
	}
	
	/**
	 * The empty body keeps the back key from closing the popup. The user must use OK or close, or
	 * wait for an automatic close.
	 */
	@Override
	public void onBackPressed() {
		;
	}
	
	/**
	 * Matches views by identity. Outside share mode, OK or close runs the coin animation, which
	 * ends in finish. In share mode close finishes directly and OK starts the share.
	 */
	@Override
    public void onClick(View v) {
        if (v == closeButton || v == watchNowButton) {
            soundPlayer.playButtonClick();
            if(!shareMode)
                startCoinAnimations();
            else {
                if(v == closeButton) {
                        finish();
                        overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
                }else if(v == watchNowButton){
                        shareToFacebook();
                }
            }
        } else if(v == acceptRequest) {
                // send event to server
                if (soundPlayer != null)
                        soundPlayer.playButtonClick();
                
                // Joins using the table id and seat index stored from the latest request, then
                // dismisses its notification.
                ServerEvents.sendJoinTableByIndex(requestTableId, requestIndex);
                ServerEvents.sendDismissNotification(requestNotificationId);
                
                requestFrame.setVisibility(View.GONE);
                requestFrame.startAnimation(slideInLeftAnimation);
                
        } else if(v == closeRequest) {
                if (soundPlayer != null)
                        soundPlayer.playButtonClick();
                
                // Declining only dismisses the notification and hides the banner; no join is sent.
                ServerEvents.sendDismissNotification(requestNotificationId);
                requestFrame.setVisibility(View.GONE);
                requestFrame.startAnimation(slideInLeftAnimation);
                
        }
    }



    /**
     * The order matters: fontLoader and soundPlayer must exist before bindViews uses them, and
     * messageHandler must exist before onResume publishes it. The label first shows the chip
     * balance.
     */
    @SuppressLint("SetTextI18n") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.earn_free_chips);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fontLoader = new FontProvider(getAssets());
        soundPlayer = SoundManager.getInstance(getApplicationContext());
        
        bindViews();
        createMessageHandler();
        chipButton.setText(String.format("%s",PreferenceManager
				.formatCompact(PreferenceManager.getChips())));
        // Launch modes are checked in this order: "Referell", "ScratchResult", "Bonus". With none
        // of them, the layout defaults stay and OK simply runs the coin animation.
        if(getIntent().hasExtra("Referell")) {
        	rewardType = getIntent().getExtras().getInt("Referell");
        	
        	if(getIntent().hasExtra("DATA")) {
        		chipsAmount = getIntent().getExtras().getInt("DATA");
        	}
        	
        	// Type 1 shows the amount when "DATA" is present, or else the supplied "msg" text.
        	// With neither, only the title changes.
        	if(rewardType == 1) {
	        	titleText.setText("Congratulation");
	        	if(getIntent().hasExtra("DATA")) {
		        	earnText1.setVisibility(View.VISIBLE);
		        	earnText1.setText("You got ");
		        	
		        	earnText2.setText(String.format("%s chips as Gift Bonus.",  
		        	PreferenceManager.formatStringNumber("" + chipsAmount) ));
		        	chipsSmall.setVisibility(View.VISIBLE);
	        	}else if(getIntent().hasExtra("msg")) {
	        		earnText2.setText(getIntent().getExtras().getString("msg"));
			        	chipsSmall.setVisibility(View.GONE);
	        	}
	        	canFinish = true;
        	}else if(rewardType == 2) {
        		// Video bonus shows the amount but does not auto-animate; the coins fly only after
        		// OK is tapped.
        		titleText.setText("Watching Video Bonus");
	        	earnText2.setText(String.format("Congratulations! You got %s chips as watching video bonus.",  
	        			PreferenceManager.formatStringNumber("" + chipsAmount)));
	        	chipsSmall.setVisibility(View.VISIBLE);
        	}else if(rewardType == 3) {	
        		titleText.setText("Chips Purchase");
	        	earnText2.setText(String.format("Congratulations! You have purchase %s chip is success.",  
	        	PreferenceManager.formatStringNumber("" + chipsAmount)));
	        	chipsSmall.setVisibility(View.VISIBLE);
	        	// Both buttons are disabled, so the animation posted one second later is the only
	        	// path, and it ends in finish.
	        	watchNowButton.setEnabled(false);
	        	closeButton.setEnabled(false);
	        	
	        	new Handler().postDelayed(new Runnable() {
	    	        @Override
	    	        public void run() {
	    	            runOnUiThread(new Runnable() {
	    	                    @Override
	    	                    public void run() {
	    	                    	startCoinAnimations();
	    	                    }
	    	                });
	    	        }
	    	    }, 1000);
	        	
        	}else if(rewardType == 4) {	
        		// Diamond purchase swaps the images, turns the coins into diamonds and makes the
        		// label show the coin balance.
        		isDiamondPurchase = true;
        		titleText.setText("Diamond Purchase");
	        	earnText2.setText(String.format("Congratulations! You have purchase %s diamond is success.",  
	        	PreferenceManager.formatStringNumber("" + chipsAmount)));
	        	chipsSmall.setVisibility(View.VISIBLE);
	        	chipsBig.setImageResource(R.drawable.store_coin);
	        	chipsSmall.setImageResource(R.drawable.diamond);
	        	watchNowButton.setEnabled(false);
	        	closeButton.setEnabled(false);
	        	
	        	for(int i=0;i<coinViews.length;i++)
	        		coinViews[i].setImageResource(R.drawable.diamond);

	        	chipsSmall.setVisibility(View.GONE);
	        	chipButton.setText(PreferenceManager.formatCompact(PreferenceManager.getCoins()));
	        	
	        	new Handler().postDelayed(new Runnable() {
	    	        @Override
	    	        public void run() {
	    	            runOnUiThread(new Runnable() {
	    	                    @Override
	    	                    public void run() {
	    	                    	startCoinAnimations();
	    	                    }
	    	                });
	    	        }
	    	    }, 1000);
	        	return;
        	}
        } else if(getIntent().hasExtra("ScratchResult")) {
    		// The title comes from "Tmsg" and the amount from the long "chips" extra, formatted
    		// into txt_scratch_win.
    		titleText.setText(getIntent().getExtras().getString("Tmsg"));
        	earnText2.setText(String.format(getResources().getString(R.string.txt_scratch_win),PreferenceManager
				.formatCompact(getIntent().getExtras().getLong("chips"))));
        	earnText2.setTextColor(getResources().getColor(R.color.white));
            watchNowButton.setTextColor(getResources().getColor(R.color.white));
        	
        	if(getIntent().getExtras().getBoolean("isShare")) {
        		// In share mode the restyled button is hidden, so the close button made visible
        		// below is the shown exit.
        		watchNowButton.setVisibility(View.GONE);
        		watchNowButton.setBackgroundResource(R.drawable.btn_fb);
        		watchNowButton.setText("Share!");
        		watchNowButton.setPadding(settings.screenWidth * 15 / 1280, 0, 0, 0);

        		shareMode = true;
                
                chipsFrame.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                chipsBig.setVisibility(View.GONE);
                chipsBig2.setVisibility(View.VISIBLE);
                
                ((LinearLayout.LayoutParams)descTextLayout.getLayoutParams()).topMargin = settings.screenWidth * 200 / 1280;
        		
        	} 
        	
        }else if(getIntent().hasExtra("Bonus")) {
        	titleText.setText("Chips Bonus");
            // The bonus text is settings.deviceModel.
            earnText2.setText(settings.deviceModel);
            chipsSmall.setVisibility(View.VISIBLE);
          	watchNowButton.setEnabled(false);
        	closeButton.setEnabled(false);
        	// As with purchases, the coins fly one second after launch with both buttons disabled.
        	new Handler().postDelayed(new Runnable() {
    	        @Override
    	        public void run() {
    	            runOnUiThread(new Runnable() {
    	                    @Override
    	                    public void run() {
    	                    	startCoinAnimations();
    	                    }
    	                });
    	        }
    	    }, 1000);
        	
        }
    }
    
   /**
    * Drops drawable references from the views so their images can be released. Exceptions are
    * ignored so super.onDestroy still runs.
    */
   @Override
    protected void onDestroy() {
        try {
                mainBgFrame.setBackgroundResource(0);
                closeButton.setImageResource(0);
                requestFrame.setBackgroundResource(0);
                closeRequest.setImageResource(0);
                acceptRequest.setImageResource(0);
                chipButton.setBackgroundResource(0);
                chipsIconBuy.setBackgroundResource(0);
                chipsBig.setImageResource(0);
                chipsSmall.setImageResource(0);
                dividerLine.setImageResource(0);
                watchNowButton.setBackgroundResource(0);
        } catch (Exception e) {}
        
        super.onDestroy();
    }
   
    @Override
    protected void onResume() {
        super.onResume();
        // Republishing on each resume makes this screen receive server messages again after
        // another screen took settings.uiHandler.
        settings.uiHandler = messageHandler;
    }
}
