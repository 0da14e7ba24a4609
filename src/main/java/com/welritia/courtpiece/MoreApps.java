/*
 * Builds a horizontally scrolling row of app tiles from settings.moreAppsList; tapping a tile
 * opens the store page for its tag. While the screen is shown, it also receives server events.
 * onCreate closes the screen at once if the layout fails, the list is empty, or tile setup throws;
 * otherwise it wires up the invitation popup and creates sharedHandler. onResume publishes that
 * handler as settings.uiHandler, and finish or a finishing pause removes its pending messages and
 * sets it to null. Handler messages show or withdraw a table invitation, open PlayingActivity or
 * close the screen, and the accept and decline buttons answer the invitation through ServerEvents.
 */
package com.welritia.courtpiece;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.SoundManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.callbacks.ImageLoadCallback;

import com.bumptech.glide.request.RequestOptions;

/**
 * Shows one tile per settings.moreAppsList entry, using its "name", "image" and "tag" values.
 * While this screen is up, it also receives server messages through sharedHandler.
 */
public class MoreApps extends BaseActivity implements OnClickListener {
	/**
	 * Static so other code can reach it. It is cleared on finish and on a finishing pause, and
	 * onResume publishes it as settings.uiHandler.
	 */
	public static Handler sharedHandler;
	TextView[] appNames;
	ImageView[] appIcons;
	ProgressBar[] appLoaders;
	LinearLayout[] appLayouts;
	GameSettings settings = GameSettings.getInstance();
	SoundManager soundManager;
	FontProvider typefaces;
	/**
	 * tableId, notificationId and tableIndex are filled by the last 1055 invitation and read by
	 * the accept and decline buttons and by 1072.
	 */
	String tableId = "", notificationId, tableIndex;
	/**
	 * elapsedRealtime of the last tap that passed the one-second guard in onClick.
	 */
	long lastClickTime = 0;
	Animation slideInAnimation, slideOutAnimation;
	LinearLayout popupLayout;
	TextView inviteText;
	ImageView declineButton, acceptButton;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The pending auto-hide for the invitation popup, kept so that a new invitation can cancel the
	 * old timer.
	 */
	Runnable hidePopupRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.more_apps);
		} catch (Exception e) {
			finish();
			return;
		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		typefaces = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		// An empty list closes the screen right away, and the return skips popup and handler
		// setup; the overridden finish also clears sharedHandler.
		if (settings.moreAppsList.size() > 0) {
			try {
				setupMoreApps();
			} catch (Exception e) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				return;
			}
		} else {
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			return;
		}
		popupLayout = (LinearLayout) findViewById(R.id.request_frame);
		inviteText = (TextView) findViewById(R.id.request_text);
		declineButton = (ImageView) findViewById(R.id.close_request);
		acceptButton = (ImageView) findViewById(R.id.accept_request);
		declineButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
		initHandler();
	}

	/**
	 * Sizes the popup and header views and shows the absolute chip count. It then inflates one
	 * tile per list entry into hslBtnLayout, with a divider between neighboring tiles. The tile
	 * arrays are indexed like moreAppsList, which lets the click handler map a tapped view back to
	 * its entry.
	 */
	private void setupMoreApps() {
		System.out.println("_MORE APPSSSSS:::::" + settings.moreAppsList);
		final SoundManager audioManager = SoundManager.getInstance(getApplicationContext());
		ImageView closeImage = (ImageView) findViewById(R.id.close);
		HorizontalScrollView hslView = (HorizontalScrollView) findViewById(R.id.hsl_view);
		LinearLayout hslBtnLayout = (LinearLayout) findViewById(R.id.hsl_btn_layout);
		LinearLayout gamesLin = (LinearLayout) findViewById(R.id.gamesLinear);
		FrameLayout popup = (FrameLayout) findViewById(R.id.moreGamesPopup);
		TextView chips = (TextView) findViewById(R.id.calculatedChips);
		ImageView divider = (ImageView) findViewById(R.id.divider);
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioManager.playButtonClick();
				// Closing sends a level-up event to the server before finishing, and skips the
				// exit animation used by back.
				ServerEvents.sendLevelUp();
				finish();
			}
		});
		FrameLayout.LayoutParams frmParams = new FrameLayout.LayoutParams(84 * settings.screenWidth / 1280, 84 * settings.screenWidth / 1280 * 83 / 84,
			Gravity.END | Gravity.TOP);
		frmParams.rightMargin = 18 * settings.screenWidth / 1280;
		frmParams.topMargin = 14 * settings.screenHeight / 720;
		closeImage.setLayoutParams(frmParams);
		frmParams = (FrameLayout.LayoutParams) gamesLin.getLayoutParams();
		frmParams.width = 850 * settings.screenWidth / 1280;
		frmParams.height = 400 * settings.screenHeight / 720;
		frmParams.bottomMargin = 80 * settings.screenWidth / 1280;
		frmParams = (FrameLayout.LayoutParams) popup.getLayoutParams();
		frmParams.width = 900 * settings.screenWidth / 1280;
		frmParams.height = 600 * settings.screenHeight / 720;
		LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) chips.getLayoutParams();
		linParams.topMargin = linParams.bottomMargin = 8 * settings.screenHeight / 720;
		linParams = (LinearLayout.LayoutParams) hslView.getLayoutParams();
		linParams.leftMargin = linParams.rightMargin = 20 * settings.screenWidth / 720;
		linParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
		linParams.height = 20 * settings.screenHeight / 720;
		linParams.bottomMargin = 15 * settings.screenHeight / 720;
		linParams.rightMargin = linParams.leftMargin = 40 * settings.screenWidth / 1280;
		chips.setCompoundDrawablePadding(scaleWidth(10));
		// Math.abs means a negative balance is shown without its sign.
		chips.setText(String.format("%s", PreferenceManager.formatStringNumber(String.valueOf(Math.abs(PreferenceManager.getChips())))));
		chips.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		chips.setTypeface(typefaces.typeface);
		TextView titleMoreApps = (TextView) findViewById(R.id.titleMoreApps);
		// getLayoutParams returns the params object set just above, so these values replace the
		// earlier close-button size and margins: it ends up 90 units square, with a negative right
		// margin of 20 units.
		frmParams = (FrameLayout.LayoutParams) closeImage.getLayoutParams();
		frmParams.width = frmParams.height = 90 * settings.screenWidth / 1280;
		frmParams.rightMargin = -20 * settings.screenWidth / 1280;
		frmParams.topMargin = 45 * settings.screenWidth / 1280;
		frmParams = (FrameLayout.LayoutParams) titleMoreApps.getLayoutParams();
		frmParams.topMargin = 20 * settings.screenHeight / 720;
		titleMoreApps.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(45));
		titleMoreApps.setTypeface(typefaces.typeface);
		// Starts from an empty row before any tiles are added.
		hslBtnLayout.removeAllViews();
		ImageView[] divideImg = null;
		appLayouts = new LinearLayout[settings.moreAppsList.size()];
		appIcons = new ImageView[settings.moreAppsList.size()];
		appLoaders = new ProgressBar[settings.moreAppsList.size()];
		appNames = new TextView[settings.moreAppsList.size()];
		// moreAppsList is non-empty here, so the divider array length of size minus one is never
		// negative.
		divideImg = new ImageView[settings.moreAppsList.size() - 1];
		for (int i = 0; i < settings.moreAppsList.size(); i++) {
			View layout = getLayoutInflater().inflate(R.layout.more_apps_list, null);
			appLayouts[i] = (LinearLayout) layout.findViewById(R.id.main_linear);
			appIcons[i] = (ImageView) layout.findViewById(R.id.app_icon);
			appLoaders[i] = (ProgressBar) layout.findViewById(R.id.imgLoading);
			appNames[i] = (TextView) layout.findViewById(R.id.app_name);
			// Both tile dimensions scale by width, so the tile keeps its 180:320 shape on any
			// screen; at 1920 wide it is 270 by 480 px.
			int size = settings.screenWidth * 180 / 1280;
			int height = settings.screenWidth * 320 / 1280;
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(size, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			appLayouts[i].setLayoutParams(flParams);
			flParams = new FrameLayout.LayoutParams(size, size);
			flParams.topMargin = 15 * settings.screenWidth / 1280;
			appIcons[i].setLayoutParams(flParams);
			height = 120 * settings.screenHeight / 720;
			LinearLayout.LayoutParams lnParams = new LinearLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT, 17);
			appNames[i].setLayoutParams(lnParams);
			appNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
			appNames[i].setTypeface(typefaces.typeface);
			flParams = new FrameLayout.LayoutParams(50 * settings.screenWidth / 1280, 50 * settings.screenWidth / 1280, Gravity.CENTER);
			appLoaders[i].setLayoutParams(flParams);
			appNames[i].setText(String.format("%s", settings.moreAppsList.get(i).get("name")));
			// icon stays hidden behind the spinner until its image has loaded
			appIcons[i].setVisibility(View.INVISIBLE);
			appLoaders[i].setVisibility(View.VISIBLE);
			// The anonymous callback can capture only effectively final locals, so the loop index
			// is copied here.
			final int appIndex = i;
			// The icon becomes visible only on success; a failed load does nothing, so the spinner
			// keeps showing.
			imageLoader.loadImageWithOptions(this, settings.moreAppsList.get(i).get("image"), appIcons[i], new ImageLoadCallback() {
				@Override
				public void onImageLoaded(Drawable loadedDrawable) {
					appIcons[appIndex].setVisibility(View.VISIBLE);
					appLoaders[appIndex].setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed() {
				}
			}, null, RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC));
			hslBtnLayout.addView(layout);
			// Adds a divider after every tile except the last, so 3 tiles get 2 dividers.
			if (i < settings.moreAppsList.size() - 1) {
				divideImg[i] = new ImageView(this);
				divideImg[i].setBackgroundResource(R.drawable.verticalsaperator);
				linParams = new LinearLayout.LayoutParams(scaleWidth(20), 320 * settings.screenWidth / 1280);
				linParams.rightMargin = linParams.leftMargin = 25 * settings.screenWidth / 1280;
				divideImg[i].setLayoutParams(linParams);
				hslBtnLayout.addView(divideImg[i]);
			}
			appLayouts[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					audioManager.playButtonClick();
					// Finds the tapped tile's index by comparing view identity, then reads the
					// same index in moreAppsList.
					for (int i = 0; i < appLayouts.length; i++) {
						if (appLayouts[i] == v) {
							String url = settings.moreAppsList.get(i).get("tag");
							try {
								// Tries the market: scheme first; if no app handles it, falls back
								// to the web store page with the same tag as the package id.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
								startActivity(intent);
							} catch (ActivityNotFoundException anfe) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + url));
								startActivity(intent);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The same integer width scaling that is written inline elsewhere; 20 on a 1920-wide screen
	 * gives 30.
	 */
	private int scaleWidth(int val) {
		return val * settings.screenWidth / 1280;
	}

	@Override
	public void finish() {
		if (sharedHandler != null) {
			sharedHandler.removeCallbacksAndMessages(null);
			sharedHandler = null;
		}
		try {
			super.finish();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		// Only a pause that ends the activity clears the handler; an ordinary pause keeps it, so
		// onResume can publish it again.
		if (isFinishing() && sharedHandler != null) {
			sharedHandler.removeCallbacksAndMessages(null);
			sharedHandler = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen comes to the front, settings.uiHandler is pointed at its handler
		// again.
		settings.uiHandler = sharedHandler;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	private void initHandler() {
		// Created in onCreate on the main thread's looper, so handleMessage runs on the UI thread
		// and can update views.
		sharedHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
					// table invitation
					case 1055: {
						try {
							// Expects message.obj to be JSON with a data object holding name,
							// t_id, nid and index. Bad JSON or a missing field is swallowed and
							// nothing is shown, but any fields read before the failure, such as
							// tableId, are already updated.
							org.json.JSONObject obj = new org.json.JSONObject(message.obj.toString());
							obj = obj.getJSONObject("data");
							String name = obj.getString("name");
							tableId = obj.getString("t_id");
							notificationId = obj.getString("nid");
							tableIndex = obj.getString("index");
							inviteText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(name)));
							popupLayout.setVisibility(View.VISIBLE);
							popupLayout.startAnimation(slideInAnimation);
							// Cancels any earlier hide timer, so each new invitation gets its own
							// full 7000 ms before it hides itself.
							popupLayout.removeCallbacks(hidePopupRunnable);
							hidePopupRunnable = new Runnable() {
								@Override
								public void run() {
									// Skips the slide-out if a button or message 1072 has already
									// hidden the popup.
									if (popupLayout.getVisibility() == View.VISIBLE) {
										popupLayout.setVisibility(View.GONE);
										popupLayout.startAnimation(slideOutAnimation);
									}
								}
							};
							popupLayout.postDelayed(hidePopupRunnable, 7000);
						} catch (Exception e) {
						}
						break;
					}
					// invitation withdrawn
					case 1072: {
						// Acts only while the popup is showing, and dismisses the notification
						// using the last stored nid.
						if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
							ServerEvents.sendDismissNotification(notificationId);
							popupLayout.setVisibility(View.GONE);
							popupLayout.startAnimation(slideOutAnimation);
						}
						break;
					}
					// open the playing screen
					case 1018: {
						System.out.println("Loader close: 5");
						Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
						// Passes the message text on as DATA and 0 as TUT, then finishes this
						// screen, so back does not return here.
						intent.putExtra("DATA", message.obj.toString());
						intent.putExtra("TUT", 0);
						startActivity(intent);
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						finish();
						break;
					}
					// close this screen
					case 2009: {
						try {
							finish();
							overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
						} catch (Exception e) {
						}
						break;
					}
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// ignore taps within a second of the previous one
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		} else {
			// The timestamp moves only on taps that pass the guard, so a burst of fast taps is
			// measured from the last accepted one.
			lastClickTime = SystemClock.elapsedRealtime();
		}
		if (v == acceptButton) {
			if (soundManager != null)
				soundManager.playButtonClick();
			// Accept joins the stored table by its index and dismisses the notification, while
			// decline only dismisses it.
			ServerEvents.sendJoinTableByIndex(tableId, tableIndex);
			ServerEvents.sendDismissNotification(notificationId);
			popupLayout.setVisibility(View.GONE);
			popupLayout.startAnimation(slideOutAnimation);
		} else if (v == declineButton) {
			if (soundManager != null)
				soundManager.playButtonClick();
			ServerEvents.sendDismissNotification(notificationId);
			popupLayout.setVisibility(View.GONE);
			popupLayout.startAnimation(slideOutAnimation);
		}
	}
}
