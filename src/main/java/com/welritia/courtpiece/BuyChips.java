/*
 * Runs the chip store screen: once billing setup reports back, the server's plan list is parsed,
 * reversed and shown in a grid, and the store is asked for SKU details whose prices replace the
 * server prices. Tapping a tile starts a purchase with the SkuDetails at the same grid position. A
 * completed purchase is matched back to its plan by SKU, the receipt is sent to the server and the
 * purchase is consumed; the server's reply (message 1074) shows either a failure dialog or the
 * EarnFreeChips screen. Server events reach messageHandler, which onResume installs as
 * settings.uiHandler, and they include join-table requests that slide in a banner for up to seven
 * seconds. chipItems and skuDetailsList are read by the same index, so their positions must line
 * up.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.utils.GameSettings;
import com.utils.PreferenceManager;
import app.billing.BillingActivity;
import app.billing.BillingView;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyChips extends BillingActivity implements BillingView, OnClickListener {

	FrameLayout mainBgFrame;
	GridView chipsGrid;
	TextView chipsText, buyChipsText, requestText, youHaveText, limitedText, removeAdsText;
	LinearLayout myChipsLayout, requestFrame;
	Handler requestHideHandler = new Handler();
	ImageView chipsIcon, titleUnderline, closeButton, closeRequestButton, acceptRequestButton;
	Button freeOfferwallButton;
	FontProvider fontLoader;
	TextView titleText;
	LoaderView billingHelper;
	int chipIcons[] = { R.drawable.icon_buy8, R.drawable.icon_buy7,
			R.drawable.icon_buy6, R.drawable.icon_buy5, R.drawable.icon_buy4,
			R.drawable.icon_buy3, R.drawable.icon_buy2, R.drawable.icon_buy1 };
	/**
	 * One map per plan, keyed by settings column names and fixed keys such as "sku_id", "chips"
	 * and "discount"; loadChipList fills it in reversed server order, and onSkuDetailsReceived
	 * later overwrites the price entry.
	 */
	ArrayList<HashMap<String, String>> chipItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Replaced in onSkuDetailsReceived, where each entry is moved to the index of its matching
	 * plan so the adapter can look it up by grid position.
	 */
	ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
	Animation buttonClickAnimation, slideInRightAnimation, slideInLeftAnimation;
	/**
	 * Stays 100 until a tile is tapped; after a successful receipt it is passed to EarnFreeChips
	 * as "DATA".
	 */
	int selectedChips = 100;
	GameSettings settings = GameSettings.getInstance();
	/**
	 * Filled from the latest 1055 join request and read by the accept and close buttons and by
	 * message 1072.
	 */
	String tableId = "", requestNid, requestIndex;
	/**
	 * Shared by every tile, so the 1.5 second guard covers the whole grid rather than each tile
	 * separately.
	 */
	private long lastClickTime;
	SoundManager soundManager;
	/**
	 * showResultDialog reads chipItems at this index; with -1 the get throws and the catch shows
	 * the success text without a chip count.
	 */
	private int selectedIndex = -1;
	/**
	 * Set only by onSetupFinished; loadChipList queries SKUs only when it is true and otherwise
	 * shows an error alert.
	 */
	private boolean setupFinished = false;
	/**
	 * Created in onCreate, installed as settings.uiHandler in onResume and cleared in finish.
	 */
	Handler messageHandler;

	@SuppressLint("SetTextI18n")
	private void showResultDialog(boolean success) {
		final Dialog alertDialog = new Dialog(BuyChips.this,R.style.Theme_Transparent);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.alert_dialog);
		alertDialog.setCancelable(false);
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		FrameLayout mainFrame = (FrameLayout) alertDialog.findViewById(R.id.main_frame);
		LinearLayout mainLinear = (LinearLayout) alertDialog.findViewById(R.id.main_linear);
		TextView title = (TextView) alertDialog.findViewById(R.id.title);
		ImageView line = (ImageView) alertDialog.findViewById(R.id.line);
		TextView message = (TextView) alertDialog.findViewById(R.id.message);
		final Button button = (Button) alertDialog.findViewById(R.id.button1);
		ImageView closeImage = (ImageView) alertDialog.findViewById(R.id.close);
		closeImage.setVisibility(View.GONE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		title.setTypeface(fontLoader.typeface);
		message.setTypeface(fontLoader.typeface);
		button.setTypeface(fontLoader.typeface);
		title.setText("Message");
		button.setText("Ok");
		if (success) {
			Message message2= new Message();
			message2.what= 1800;
			if(DashBoard.mainHandler != null) {
				DashBoard.mainHandler.sendMessage(message2);
			}
			try {
				message.setText(String.format("Purchase success.\n%s Chips added in your account.", chipItems.get(selectedIndex).get("chips")));
			} catch (Exception e) {
				message.setText("Purchase success.\nChips added in your account.");
			}
		} else {
			message.setText("Your chips could not be added.\nPlease try again");
			selectedIndex = -1;
		}
		// Integer math keeps this at the full screen size, for example 1920*1280/1280 = 1920.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((settings.screenWidth * 1280) / 1280, (settings.screenHeight * 720) / 720, Gravity.CENTER);
		mainFrame.setLayoutParams(frameParams);

		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams((settings.screenWidth * 650) / 1280, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mainLinear.setLayoutParams(linearParams);

		// On a 1920-pixel-wide screen lineWidth = 1920*160/1280 = 240 and lineHeight = 240*6/160 =
		// 9.
		int lineWidth = (settings.screenWidth * 160) / 1280;
		int lineHeight = (lineWidth * 6) / 160;
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
		lineParams.topMargin = lineParams.bottomMargin = 15;
		line.setLayoutParams(lineParams);

		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgParams.topMargin = msgParams.bottomMargin = (settings.screenHeight * 15) / 720;
		message.setLayoutParams(msgParams);

		// The button keeps a 177:77 ratio; at width 1280, wd = 177, ht = 77 and the top margin is
		// 77/5 = 15.
		int wd = (settings.screenWidth * 177) / 1280;
		int ht = (wd * 77) / 177;

		LinearLayout.LayoutParams butparms = new LinearLayout.LayoutParams(wd, ht);
		butparms.topMargin = ht / 5;
		button.setLayoutParams(butparms);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (soundManager != null) soundManager.playButtonClick();
				button.startAnimation(buttonClickAnimation);
				// Dismissed through ConnectionManager to match the showDialog call that opened it.
				ConnectionManager.dismissDialog(alertDialog);
			}
		});
		ConnectionManager.showDialog(alertDialog);
	}

	/**
	 * Turns the list of plan maps into grid tiles. getItem returns the position, not the map, and
	 * the list is the same object as chipItems, so a fresh adapter redraws whatever chipItems
	 * holds now.
	 */
	private class ChipsAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> items;

		ChipsAdapter(ArrayList<HashMap<String, String>> list) {
			items = list;
		}

		class ViewHolder {
			TextView chipsText, priceText;
			ImageView chipsImage;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// findViewById and font setup run only when a view is inflated; recycled views get
			// their holder back from the tag.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(R.layout.buy_chips_list_item, parent, false);

				holder = new ViewHolder();
				holder.chipsImage = convertView.findViewById(R.id.chipsContainer);
				holder.chipsText = convertView.findViewById(R.id.chips_text);
				holder.priceText = convertView.findViewById(R.id.price);
				holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));

				holder.chipsText.setTypeface(fontLoader.typeface);
				holder.priceText.setTypeface(fontLoader.typeface);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The pattern groups digits by thousands, so "1500000" displays as 1,500,000.
			// Integer.parseInt throws if "chips" is not an int, and getView does not catch that.
			DecimalFormat decimalFormat = new DecimalFormat("##,###,###");

			String formattedValue = decimalFormat.format(Integer.parseInt(items.get(position).get("chips")));

			holder.chipsText.setText(formattedValue);
			// This entry holds "$ " plus the server price until onSkuDetailsReceived swaps in the
			// store's formatted price.
			holder.priceText.setText(String.format("%s", items.get(position).get(settings.priceColumn)));

			// Only the image takes taps, not the whole tile.
			holder.chipsImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ignore repeated taps within 1.5 seconds
					if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return;
					lastClickTime = SystemClock.elapsedRealtime();
					soundManager.playButtonClick();
					// Reads SkuDetails at the grid position, which depends on onSkuDetailsReceived
					// having aligned skuDetailsList with chipItems.
					SkuDetails skuDetails = skuDetailsList.get(position);
					getOuter().selectedChips = Integer.parseInt(items.get(position).get("chips"));
					try {
						DebugLogger.log("Inapp Log ::: isSetUpcomplete = " + setupFinished);

						// Any exception thrown by purchase is swallowed, so a failed start leaves
						// the screen unchanged.
						purchase(skuDetails, true, "");
					} catch (Exception e) {
					}
				}
			});
			return convertView;
		}

		private BuyChips getOuter() {
			return BuyChips.this;
		}

	}

	/**
	 * Must run after setContentView and after fontLoader exists, because it reads
	 * fontLoader.typeface; it finishes by calling layoutViews, which needs the fields found here.
	 */
	private void initViews() {
		removeAdsText = (TextView) findViewById(R.id.tvRemoveAds);
		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);
		titleUnderline = (ImageView) findViewById(R.id.line);
		chipsText = (TextView) findViewById(R.id.chips_text);
		buyChipsText = (TextView) findViewById(R.id.buy_chips_text);
		myChipsLayout = (LinearLayout) findViewById(R.id.my_chips_linear);
		chipsIcon = (ImageView) findViewById(R.id.chips_icon);

		chipsGrid = (GridView) findViewById(R.id.chips_list);
		youHaveText = (TextView) findViewById(R.id.you_have);
		limitedText = (TextView) findViewById(R.id.limited);
		freeOfferwallButton = (Button) findViewById(R.id.free_offerwall);
		freeOfferwallButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(26));
		freeOfferwallButton.setOnClickListener(this);

		if (settings.offerwallEnabled == 1) {
			freeOfferwallButton.setVisibility(View.VISIBLE);
		} else {
			freeOfferwallButton.setVisibility(View.GONE);
		}

		freeOfferwallButton.setVisibility(View.GONE);

		mainBgFrame = (FrameLayout) findViewById(R.id.mainbgframe);
		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
		// The join-request banner starts hidden; message 1055 shows it.
		requestFrame.setVisibility(View.GONE);
		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));

		requestText.setTypeface(fontLoader.typeface, Typeface.BOLD);
		// Both slide animations are loaded once and reused each time the banner is shown or
		// hidden.
		slideInRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		slideInLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);
		buttonClickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(35));
		buyChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(31));
		youHaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(24));
		limitedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(24));

		removeAdsText.setTypeface(fontLoader.typeface);
		titleText.setTypeface(fontLoader.typeface);
		chipsText.setTypeface(fontLoader.typeface);
		buyChipsText.setTypeface(fontLoader.typeface);
		youHaveText.setTypeface(fontLoader.typeface);
		limitedText.setTypeface(fontLoader.typeface);

		// The count comes from PreferenceManager.getChips in compact form here;
		// onResume and message 1053 show the grouped form.
		chipsText.setText(String.format("%s", PreferenceManager.formatCompact(PreferenceManager.getChips())));

		layoutViews();

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButton.startAnimation(buttonClickAnimation);
				if (soundManager != null) soundManager.playButtonClick();
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		});
	}

	/**
	 * Places views by scaling design coordinates from a 1280x720 base. Widths and horizontal
	 * margins use screenWidth/1280, top margins use screenHeight/720, and heights come from widths
	 * so aspect ratios hold.
	 */
	private void layoutViews() {
		// On a 1920x1080 screen wd = 126 and ht = 126*83/84 = 124, with a right margin of 27 and a
		// top margin of 21.
		int wd = (settings.screenWidth * 84) / 1280;
		int ht = (wd * 83) / 84;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wd, ht, Gravity.RIGHT | Gravity.TOP);
		layoutParams.rightMargin = (settings.screenWidth * 18) / 1280;
		layoutParams.topMargin = (settings.screenHeight * 14) / 720;
		closeButton.setLayoutParams(layoutParams);

		settings.layoutView(findViewById(R.id.title_underline), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f, 67.0f, 0.0f, 0.0f);

		// The free button reuses ht from the close button, so both are the same height.
		wd = (settings.screenWidth * 184) / 1280;
		FrameLayout.LayoutParams freeBtnParam = new FrameLayout.LayoutParams(wd, ht, Gravity.RIGHT | Gravity.TOP);
		freeBtnParam.rightMargin = (settings.screenWidth * 120) / 1280;
		freeBtnParam.topMargin = (settings.screenHeight * 14) / 720;
		freeOfferwallButton.setLayoutParams(freeBtnParam);

		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleText.setLayoutParams(titleParams);

		wd = (settings.screenWidth * 25) / 1280;
		ht = (wd * 24) / 25;

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wd, ht);
		ll.rightMargin = wd / 2;
		chipsIcon.setLayoutParams(ll);

		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		linearParams.topMargin = (settings.screenHeight * 88) / 720;
		myChipsLayout.setLayoutParams(linearParams);

		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		textParams.topMargin = (settings.screenHeight * 78) / 720;
		buyChipsText.setLayoutParams(textParams);

		FrameLayout.LayoutParams textParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		textParams2.topMargin = (settings.screenHeight * 155) / 720;
		limitedText.setLayoutParams(textParams2);

		wd = (settings.screenWidth * 850) / 1280;
		ht = (wd * 8) / 850;

		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(wd, ht, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		l.topMargin = (settings.screenHeight * 190) / 720;
		titleUnderline.setLayoutParams(l);

		wd = (settings.screenWidth * 1200) / 1280;
		// Changes the grid's existing params in place; the cast requires the grid's parent to be a
		// FrameLayout.
		FrameLayout.LayoutParams grid = (FrameLayout.LayoutParams) chipsGrid.getLayoutParams();

		grid.width = wd;
		grid.topMargin = (settings.screenHeight * 80) / 720;
		chipsGrid.setHorizontalSpacing(settings.scaleIntToWidth(20));
		chipsGrid.setVerticalSpacing(settings.scaleToScaledHeight(20));

		wd = (settings.screenWidth * 84) / 1280;
		ht = (wd * 83) / 84;
		FrameLayout.LayoutParams kidsMsgTextParams = new FrameLayout.LayoutParams(wd, ht);
		kidsMsgTextParams.topMargin = ht / 17;

		wd = (settings.screenWidth * 347) / 1280;
		ht = (wd * 76) / 347;

		// The banner is 1.2 times its 347x76 design size; at width 1280 that is 416x91.
		FrameLayout.LayoutParams requestParams = new FrameLayout.LayoutParams((int) (wd * 1.2), (int) (ht * 1.2), Gravity.LEFT | Gravity.TOP);
		requestParams.topMargin = (settings.screenHeight * 103) / 720;
		requestParams.leftMargin = (settings.screenWidth * 50) / 1280;
		requestFrame.setLayoutParams(requestParams);

		// Request icons are 43-unit squares enlarged 1.2 times, and the accept icon is offset by a
		// quarter of the unscaled width.
		wd = (settings.screenWidth * 43) / 1280;
		ht = (wd * 43) / 43;

		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams((int) (wd * 1.2), (int) (ht * 1.2));
		closeRequestButton.setLayoutParams(closeParams);

		LinearLayout.LayoutParams acceptParams = new LinearLayout.LayoutParams((int) (wd * 1.2), (int) (ht * 1.2));
		acceptParams.leftMargin = wd / 4;
		acceptRequestButton.setLayoutParams(acceptParams);
	}

	private void initHandler() {
		// Every branch returns false, so a code that is not listed here is simply ignored. The
		// Handler is bound to the Looper of the thread running onCreate.
		messageHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// chip plan list received
				if (msg.what == 1044) {
					// The raw plan JSON is cached in settings.sessionToken so onSetupFinished and
					// onSetupFailed can rebuild the list without asking the server again.
					settings.sessionToken = msg.obj.toString();
					loadChipList(msg.obj.toString());
				} else if (msg.what == 1060) {
					// Codes 1060, 2010 and 2005 only hide the loader.
					billingHelper.hideLoader();
				} else if (msg.what == 2010) {
					billingHelper.hideLoader();
				} else if (msg.what == 2005) {
					billingHelper.hideLoader();
				} else if (msg.what == 1074) {
					// purchase receipt response
					billingHelper.hideLoader();
					try {
						// The reply must be JSON with a boolean "err"; a parse failure is handled
						// like an error reply.
						JSONObject dataObj = new JSONObject(msg.obj.toString());
						boolean isError = dataObj.getBoolean("err");
						if (isError) {
							showResultDialog(false);
						} else {
							// On success it notifies DashBoard with what=1800, as showResultDialog
							// does, and then opens EarnFreeChips with selectedChips. This activity
							// stays open underneath.
							Message m2 = new Message();
							m2.what = 1800;
							if(DashBoard.mainHandler != null) {
								DashBoard.mainHandler.sendMessage(m2);
							}
							Intent chipsIntent = new Intent(getApplicationContext(), EarnFreeChips.class);
							chipsIntent.putExtra("Referell", 3);
							chipsIntent.putExtra("isFromCoinstore", false);
							chipsIntent.putExtra("DATA", selectedChips);
							startActivity(chipsIntent);
							BuyChips.this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						}
					} catch (Exception e) {
						showResultDialog(false);
					}
				} else if (msg.what == 1053) {
					// refresh the shown chip count
					chipsText.setText("" + PreferenceManager.formatStringNumber("" + PreferenceManager.getChips()));
				} else if (msg.what == 1055) {
					// another player asks to join a table
					try {
						// Expects {"data":{name,t_id,nid,index}}. The keys are read in order, so a
						// missing "nid" aborts after tableId has already changed, and the banner
						// is not shown.
						JSONObject resultObject = new JSONObject(msg.obj.toString()).getJSONObject("data");
						String senderName = resultObject.getString("name");

						tableId = resultObject.getString("t_id");
						requestNid = resultObject.getString("nid");
						requestIndex = resultObject.getString("index");

						requestText.setText(PreferenceManager.formatShortName(senderName) + " request you to join the table");
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRightAnimation);
						// Clearing pending callbacks restarts the 7-second timer, so an older
						// timer cannot hide a newer request early.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeftAnimation);
								}
							}
						}, 7000);
					} catch (Exception e) {

					}

				} else if (msg.what == 1072) {

					// The banner is hidden, and the dismissal sent to the server, only while the
					// banner is visible.
					if (requestFrame.getVisibility() == View.VISIBLE) {

						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeftAnimation);
					}
				} else if (msg.what == 1018) {
					// table joined
					System.out.println("Loader close: 5");
					// If PlayingActivity already has a handler, the join payload is forwarded to
					// it and this screen closes; otherwise PlayingActivity is started with the
					// payload and TUT 0.
					if (PlayingActivity.handler != null) {
						Message message = new Message();
						message.what = 1018;
						message.obj = msg.obj.toString();
						PlayingActivity.handler.sendMessage(message);
						BuyChips.this.finish();
						BuyChips.this.overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
					} else {
						Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
						intent.putExtra("DATA", msg.obj.toString());
						intent.putExtra("TUT", 0);
						BuyChips.this.startActivity(intent);
						BuyChips.this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						BuyChips.this.finish();
					}

				}
				return false;
			}
		});

	}

	/**
	 * When "err" is false, rebuilds chipItems, shows the grid and headline, then queries SKUs if
	 * billing is ready. A missing required key throws mid-loop and is swallowed, leaving chipItems
	 * with only the plans parsed before it.
	 */
	private void loadChipList(String result) {
		try {
			JSONObject chipsObject = new JSONObject(result);

			boolean isError = chipsObject.getBoolean("err");
			if (!isError) {
				chipItems.clear();

				JSONArray dataArray = chipsObject.getJSONArray("data");

				for (int i = 0; i < dataArray.length(); i++) {

					JSONObject chipObject = dataArray.getJSONObject(i);

					String chipId = chipObject.getString("_id");
					String inAppId = chipObject.getString("InAppId");
					String basePrice = chipObject.getString("BasePrice");
					String price = chipObject.getString("Price");
					String items = chipObject.getString("Items");
					String discount = chipObject.getString("Discount");
					String chipURL = ConnectionManager.serverUrl + "/" + chipObject.getString("PlanImage");

					// "spo" and "TotalItems" are optional and default to 0.
					int spo = chipObject.has("spo") ? chipObject.getInt("spo") : 0;
					long totalItems = chipObject.has("TotalItems") ? chipObject.getLong("TotalItems") : 0;

					// Keeps only the integer part, so "25.5" becomes "25".
					if (discount.contains(".")) {
						String[] iii = discount.split("\\.");
						discount = iii[0];
					}
					String tag = "0";
					if (chipObject.has("Tag")) tag = chipObject.getString("Tag");

					HashMap<String, String> _chr = new HashMap<String, String>();
					_chr.put(settings.idColumn, chipId);
					_chr.put("sku_id", inAppId);
					_chr.put("base_price", basePrice);
					_chr.put(settings.priceColumn, "$ " + price);
					_chr.put("chips", items);
					_chr.put("discount", discount);
					_chr.put("tag", tag);
					_chr.put(settings.imageColumn, chipURL);
					_chr.put(settings.sponsorKey, spo + "");
					_chr.put(settings.totalItemsKey, totalItems + "");
					
					chipItems.add(_chr);
				}

				// After reversal the server's last plan comes first, and the headline shows that
				// plan's discount.
				Collections.reverse(chipItems);

				// runOnUiThread runs the block at once when already on the UI thread and posts it
				// otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						chipsGrid.setAdapter(new ChipsAdapter(chipItems));
						buyChipsText.setText(String.format("Up to %s%% OFF! Grab it Now!", chipItems.get(0).get("discount")));
					}
				});

				if (setupFinished) {
					ArrayList<String> skuList = new ArrayList<>();

					for (int i = 0; i < chipItems.size(); i++) {
						// SKU ids are lowercased for the query; later matching uses
						// equalsIgnoreCase, so case differences still match.
						skuList.add(chipItems.get(i).get("sku_id").toLowerCase());
					}
					querySkus(skuList);
				} else {
					// showAlert finishes the activity when its OK button is pressed.
					showError("Error while initiate billing");
				}
			}
		} catch (Exception ex) {
		}
	}

	private void recordPurchase(String token, String planId, Purchase info) {
		// The loader stays up until the server's receipt reply arrives as message 1074.
		billingHelper.showLoader();
		ServerEvents.sendPurchaseReceipt("chip_store", planId, token, info);
	}

	void showError(String msg) {
		showAlert("Error: " + msg);
	}

	// Called when consumption is complete
	@Override
	public void onConsumeResult(String _message, int _result) {
		DebugLogger.log("INAPP LOGS : onConsumeFinished " + _message + " " + _result);
		// Any nonzero result raises an alert whose OK button closes the screen.
		if (_result != 0) {
			showError("Error while consuming: " + _result);
		}

	}

	@Override
	public void onSetupFailed() {
		if (!TextUtils.isEmpty(settings.sessionToken)) {
			loadChipList(settings.sessionToken);
		} else {
			ServerEvents.sendCashStatus();
		}
	}

	@Override
	public void onError(int msg) {
		DebugLogger.log("INAPP LOGS : onPurchaseFailed " + msg);
		cancelPurchase("Error purchasing: " + msg);
	}

	@Override
	public void onPurchaseCompleted(Purchase purchase) {
		DebugLogger.log("INAPP LOGS : onPurchaseFinished " + purchase.toString());
		String planId;
		try {
			for (int i = 0; i < chipItems.size(); i++) {
				String skuPurchased = chipItems.get(i).get("sku_id");
				planId = chipItems.get(i).get(settings.idColumn);
				if (purchase.getSkus().get(0).equalsIgnoreCase(skuPurchased)) {
					// When purchase.getOrderId() is an empty string, purchase.getPurchaseToken() is sent as the token
					// instead.
					if (purchase.getOrderId().equals("")) {
						recordPurchase(purchase.getPurchaseToken(), planId, purchase);
					} else {
						recordPurchase(purchase.getOrderId(), planId, purchase);
					}
					consumePurchase(purchase);
				}
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public void onSetupFinished() {
		DebugLogger.log("INAPP LOGS : onSetupFinished");
		setupFinished = true;
		if (!TextUtils.isEmpty(settings.sessionToken)) {
			loadChipList(settings.sessionToken);
		} else {
			ServerEvents.sendCashStatus();
		}
	}

	@Override
	public void onSkuDetailsReceived(final List<SkuDetails> skuList) {
		DebugLogger.log("WWWWWWWWWWWWWWWWWW:: getSkuDetails3333333333333333333333 ");
		skuDetailsList = new ArrayList<>(skuList);
		for (int i = 0; i < skuList.size(); i++) {
			SkuDetails skuDetails = skuList.get(i);
			System.out.println("SKU DETAIL:::" + skuDetails.toString());
			String price = skuDetails.getPrice();
			String sku = skuDetails.getSku();
			
			for (int j = 0; j < chipItems.size(); j++) {
				if (sku.equalsIgnoreCase(chipItems.get(j).get("sku_id"))) {
					HashMap<String, String> chipTemp = chipItems.get(j);
					chipTemp.put(settings.priceColumn, price);
					skuDetailsList.set(j, skuDetails);
					chipItems.set(j, chipTemp);
					break;
				}
			}
		}
		DebugLogger.log("WWWWWWWWWWWWWWWWWW:: getSkuDetails4444444444444444444444");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				billingHelper.hideLoader();
				// A new adapter redraws the tiles with the store prices.
				chipsGrid.setAdapter(new ChipsAdapter(chipItems));
				System.out.println("SKU onServiceConnected22222");
			}
		});
	}

	@Override
	public void finish() {
		// Pending messages are dropped so queued server events are not handled after the screen
		// closes.
		if(messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		super.finish();
	}

	@Override
	public String getPublicKey() {
		return settings.publicKey;
	}

	@Override
	public BillingView createBillingView() {
		return this;
	}

	/**
	 * Shows the failure dialog, which also resets selectedIndex, and logs the reason.
	 */
	void cancelPurchase(String result) {
		showResultDialog(false);
		DebugLogger.log("Purchase Cancel:: " + result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions from the billing base class's result handling are swallowed.
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception exc) {
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onClick(View v) {
		if (v == acceptRequestButton) {
			if (soundManager != null) soundManager.playButtonClick();
			ServerEvents.sendJoinTableByIndex(tableId, requestIndex);
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnimation);
		} else if (v == closeRequestButton) {
			if (soundManager != null) soundManager.playButtonClick();
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnimation);
		} else if (v == freeOfferwallButton) {
			try {
				soundManager.playButtonClick();
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.buy_chips);
		} catch (Exception exception) {
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		billingHelper = new LoaderView(BuyChips.this);
		fontLoader = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		initViews();
		initHandler();

		billingHelper.showLoader();

		// Only the presence of this extra is checked; its value is ignored.
		if (!getIntent().hasExtra("isShowEarnChipsfalse")) {
			settings.isFullscreen = false;
			DebugLogger.log("_buyChips 11");
		}

	}

	@Override
	protected void onDestroy() {

		// Drawables are cleared in a try, since the views are null if setContentView failed.
		try {
			mainBgFrame.setBackgroundResource(0);
			requestFrame.setBackgroundResource(0);
			closeRequestButton.setImageResource(0);
			acceptRequestButton.setImageResource(0);
			chipsIcon.setBackgroundResource(0);
			titleUnderline.setBackgroundResource(0);
			closeButton.setImageResource(0);
		} catch (Exception exc) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chipsText.setText(String.format("%s", PreferenceManager.formatStringNumber("" + PreferenceManager.getChips())));

		settings.uiHandler = messageHandler;
		ConnectionManager.onActivityResume(this);

	}

	void showAlert(String message) {

		try {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setMessage(message);
			bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			if (!isFinishing()) {
				bld.create().show();
			}
		} catch (Exception exc) {
		}

	}
}
