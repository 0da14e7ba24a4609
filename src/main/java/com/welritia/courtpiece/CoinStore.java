/*
 * Runs the coin store screen: it shows a grid of coin plans and drives in-app purchases for them.
 * Billing setup callbacks either parse the plan JSON held in config.deviceId or ask the server for
 * plans, whose reply arrives on uiHandler as coinPlanList. loadProducts fills parallel arrays
 * indexed by plan position and queries the store for those SKUs, and onSkuDetailsReceived swaps in
 * store prices. A handler message carrying a plan index starts the purchase, and
 * onPurchaseCompleted sends the receipt to the server, whose reply (1074) is also handled on
 * uiHandler. The same handler shows table-join invites, and the GameSettings.isReady and isPaused
 * flags switch between the coin flow and the remove-ads flow.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingActivity;
import app.billing.BillingView;
import ui.ClickCallback;
import app.bonus.core.CoinStoreAdapter;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.MessageCodes;
import app.events.ServerEvents;

public class CoinStore extends BillingActivity implements View.OnClickListener, BillingView {
	/**
	 * Created in setupHandler, published to config.uiHandler in onResume and set back to null in
	 * finish, so messages posted after finish are not delivered here.
	 */
	public static Handler uiHandler;

	ImageView closeRequestButton, acceptRequestButton;
	LinearLayout requestFrame;
	Handler requestHideHandler = new Handler();
	TextView requestText;
	/**
	 * The invite table id, notification id and seat index are filled from a 1055 message and read
	 * back when the accept or close button of the banner is pressed.
	 */
	String requestTableId = "";
	String requestNid;
	String requestIndex;
	Animation slideInAnimation, slideOutAnimation;
	Dialog loadingDialog = null;
	/**
	 * Set only by onSetupFailed; loadProducts then shows an error instead of querying SKU details.
	 */
	private boolean setupFailed;
	GameSettings config = GameSettings.getInstance();
	GridView coinGrid;
	FrameLayout coinBackground;
	TextView coinTitle, purchaseText;
	ImageView closeButton;
	CoinStoreAdapter coinAdapter;
	LoaderView billingHelper;
	/**
	 * After onSkuDetailsReceived, entry i is meant to line up with plan i of the arrays below,
	 * because the purchase message indexes it with the same plan index.
	 */
	private ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
	int selectedCoinAmount=0;
	/**
	 * Parallel arrays of equal length, rebuilt by loadProducts; index i describes one plan from
	 * the server's "data" array.
	 */
	String[] productIds, prices, planTitles, inAppIds;
	int[] coinAmounts;
	boolean[] available;
	FontProvider fontManager; 
	int screenHeight, screenWidth;
	String pendingOrderId;
	Dialog pendingDialog;
	SoundManager soundPlayer;
	MessageDialog alertDialog;

	/**
	 * Builds a one-button dialog whose OK also finishes the activity; nothing is shown once the
	 * activity is finishing, and any exception from building or showing it is swallowed.
	 */
	void showAlert(final String message) {
		try {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setMessage(message);
			bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
					finish();
				}
			});
			if (!isFinishing()) {
				bld.create().show();
			}
		} catch (Exception e) {
		}
	}

	void showError(String message) {
		showAlert("Error: " + message);
	}

	static SecureRandom random = new SecureRandom();
	/**
	 * Builds len characters, each drawn uniformly from the 62-character alphabet by SecureRandom;
	 * onPurchaseCompleted uses a 15-character result as the order id when the purchase reports an
	 * empty one.
	 */
	String randomString(int len) {
		StringBuilder builder = new StringBuilder(len);
		char[] tab = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
		for (int i = 0; i < len; i++) {
			builder.append(tab[random.nextInt(tab.length)]);
		}
		return builder.toString();
	}

	@Override
	public void onConsumeResult(String sku, int result) {
		DebugLogger.log("INAPP LOGS : onConsumeFinished " + sku + " " + result);
		// Any non-zero result counts as a failed consume and is shown through showError, whose OK
		// closes the screen.
		if (result != 0) {
			// handle error
			showError("Error while consuming: " + result);
		}

	}

	@Override
	public void onSetupFailed() {

		// Plans are still loaded so the grid can be filled, but the flag makes loadProducts show a
		// billing error instead of querying the store.
		setupFailed = true;

		// config.deviceId holds the raw plan-list JSON that the coinPlanList handler stored; when
		// it is empty the plans are requested from the server and arrive later on uiHandler.
		if (!TextUtils.isEmpty(config.deviceId))
			loadProducts(config.deviceId);
		else
			ServerEvents.sendGetCoinPlans();
	}

	@Override
	public void onError(int responseCode) {
		DebugLogger.log("INAPP LOGS : onPurchaseFailed");
		// purchase failed
		if (responseCode == 7) {
			showMessageDialog("Already Purchased","You have already purchased this pack.\nPlease try restore option","Ok");
			PreferenceManager.setAdsEnabled(false);
		} else
			showPurchaseCancelled("Error purchasing: " + responseCode);
	}

	@Override
	public void onPurchaseCompleted(Purchase info) {
		DebugLogger.log("INAPP LOGS : onPurchaseFinished");
		// Looks up the purchased SKU (its first entry) in inAppIds, ignoring case; the matching
		// index selects the server id productIds[i], which is what the receipt carries.
		for (int i = 0; i < inAppIds.length; i++){
			DebugLogger.log("SUCCCCESSSSSSSSSSSSSSS  :: ----111 " );
			if (((String) info.getSkus().get(0)).equalsIgnoreCase(inAppIds[i])) {
				DebugLogger.log("SUCCCCESSSSSSSSSSSSSSS  :: 0000 " );

				// An empty order id is replaced by a random 15-character id, which is also kept in
				// pendingOrderId.
				if(info.getOrderId().equals("")){
					String orderId =randomString(15);
					pendingOrderId=orderId;
					handlePurchaseWithoutToken(orderId,productIds[i],info);
					DebugLogger.log("SUCCCCESSSSSSSSSSSSSSS  :: 111 " );
				}else{
					handlePurchaseWithToken(info.getOrderId(),productIds[i],info);
					DebugLogger.log("SUCCCCESSSSSSSSSSSSSSS  :: 22222 " );
				}
				// Every SKU except the remove-ads pack is consumed so it can be bought again; the
				// remove-ads purchase stays owned.
				if(!((String) info.getSkus().get(0)).equalsIgnoreCase("courtpiecemultiplayerremoveads")) {
					consumePurchase(info);
				}
				// Shows the loader again; it is hidden when the server's purchase reply (1074)
				// reaches the handler.
				startBilling();
			} else {
				DebugLogger.log("SUCCCCESSSSSSSSSSSSSSS  :: 11122222222222 " );
			}
		}
	}


	@Override
	public void onSetupFinished() {
		DebugLogger.log("IN APP LOGS : onSetupFinished");
		if (!TextUtils.isEmpty(config.deviceId)) {
			loadProducts(config.deviceId);
		} else {
			ServerEvents.sendGetCoinPlans();
		}
	}

	/**
	 * Maps a size from a 1280-wide design to the screen with integer division; on a 1920-wide
	 * screen, 850 becomes 1275.
	 */
	private int scaleWidth(int originalMeasurement){
		return (screenWidth * originalMeasurement)/1280;
	}
	/**
	 * Same mapping for a 720-high design; on a 1080-high screen, 33 becomes 35640 / 720 = 49 after
	 * truncation.
	 */
	private int scaleHeight(int originalMeasurement){
		return (screenHeight* originalMeasurement)/720;
	}

	/**
	 * Reports the remove-ads state from PreferenceManager.isAdsEnabled alone; both dialogs finish
	 * the activity when their button is pressed.
	 */
	private void showRemoveAdsStatus(){

		DebugLogger.log(">>> GetremoveAdPurchased = "+PreferenceManager.isRemoveAdPackPurchased());

		if(!PreferenceManager.isAdsEnabled()){
			showMessageDialog("Alert", "Remove Ads Successfully", "Ok");
			DebugLogger.log(">>>>>>>  u already purchased this");
		}else{
			showMessageDialog("Alert","You have not purchased \"Remove Ads\" pack","Ok");
			DebugLogger.log(">>>>>>>  u have not purchased any item");
		}

	}

	private void setupHandler() {
		uiHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// The message object is the plan-list JSON; it is stored in config.deviceId so
				// later billing callbacks can reuse it, then parsed.
				if (msg.what == MessageCodes.coinPlanList) {
					DebugLogger.log("COIN STORE ::: ");
					config.deviceId = msg.obj.toString();
					if (config.deviceId != null) {
						loadProducts(config.deviceId);
					}
				} else if (msg.what == 1074) {

					// The server's reply to a receipt: the loader is hidden first whatever the
					// outcome, err false counts as success and err true opens the failed-diamonds
					// dialog; unparseable JSON is ignored.
					stopBilling();
					try {
						JSONObject rootObject = new JSONObject(msg.obj.toString());
						boolean isErr = rootObject.getBoolean("err");
						if (!isErr) {
							if (loadingDialog != null && loadingDialog.isShowing())
								ConnectionManager.dismissDialog(loadingDialog);
							// isReady marks the remove-ads flow (its receipt is sent as
							// "other_store"); the coin flow instead opens EarnFreeChips with the
							// bought coin amount.
							if(!GameSettings.isReady) {
								Intent intent = new Intent(getApplicationContext(), EarnFreeChips.class);
								intent.putExtra("Referell", 4);
								intent.putExtra("isFromCoinstore", true);
								intent.putExtra("DATA", selectedCoinAmount);
								startActivity(intent);
								overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
							}else{
								showMessageDialog("Alert","Remove Ads Successfully","Ok");
								GameSettings.isReady=false;
							}
						} else {
							showAddCoinsError();
						}
					} catch (JSONException e) {
					}


				} else if(msg.what==MessageCodes.inAppPurchaseActivityCreated){
					// In the remove-ads flow, ads already being off means the pack is owned, so
					// the purchase is refused and the flag is cleared.
					if(GameSettings.isReady){
						if (!PreferenceManager.isAdsEnabled()) {
							showMessageDialog("Already Purchased", "You have already purchased this pack.\nPlease try restore option", "Ok");
							GameSettings.isReady=false;
							return false;
						}
					}

					// The plan index comes in arg1 and must be valid for both coinAmounts and
					// skuDetailsList; a bad index or a missing list is caught and nothing is
					// bought. With isPaused set, the flag is cleared, the account is refreshed and
					// the remove-ads status is shown instead.
					if(!GameSettings.isPaused) {
						int productIndex = msg.arg1;
						try {
							selectedCoinAmount = coinAmounts[productIndex];
							SkuDetails skuDetails = skuDetailsList.get(productIndex);
							purchase(skuDetails,true, "");
						} catch (Exception e) {
						}
					}else{
						GameSettings.isPaused=false;
						ServerEvents.sendRefreshAccount();
						showRemoveAdsStatus();
					}
				} else if(msg.what==1055) {

					try {
						// A join invite: data.name, t_id, nid and index are all required, and any
						// missing one drops the whole message through the catch.
						JSONObject rootObject = new JSONObject(msg.obj.toString()).getJSONObject("data");
						String requestName = rootObject.getString("name");
						requestTableId = rootObject.getString("t_id");
						requestNid = rootObject.getString("nid");
						requestIndex = rootObject.getString("index");

						requestText.setText(String.format("%s request you to join the table",
								PreferenceManager.formatShortName(requestName)));
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInAnimation);

						// Cancels the hide timer of an earlier invite, so each new banner stays
						// for the full 7000 ms unless the user answers it first.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE){
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideOutAnimation);
								}
							}
						}, 7000);

					} catch (Exception e) {
					}

				}else if(msg.what==1072) {
					// Hides the banner and tells the server the notification is dismissed, but
					// only if the banner is still showing.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideOutAnimation);
					}
				}

				// Returning false lets the Handler go on to its own handleMessage, which this
				// Handler does not override.
				return false;
			}
		});
	}

	/**
	 * Needs purchaseText, coinGrid and fontManager, so onCreate has to set them before calling
	 * this.
	 */
	private void setupLayout() {
		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
		requestFrame.setVisibility(View.GONE);
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);

		// The 347-based value is passed as the layout width and the 66-based one as the height,
		// both scaled by 1.2; at 1280 px wide that gives 416 by 79 px.
		int height = (config.screenWidth * 347) / 1280;
		int width = (height * 66) / 347;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (height * 1.2), (int) (width * 1.2), Gravity.LEFT|Gravity.TOP);
		params.topMargin = (config.screenHeight * 103) / 720;
		params.leftMargin = (config.screenWidth * 50) / 1280;
		requestFrame.setLayoutParams(params);

		// eleWidth always equals eleHeight, so both banner buttons are square; at 1280 px wide
		// they are 48 px on each side.
		int eleHeight = (config.screenWidth * 40) / 1280;
		int eleWidth = (eleHeight * 40) / 40;
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (eleHeight * 1.2), (int) (eleWidth * 1.2));
		closeRequestButton.setLayoutParams(buttonParams);

		buttonParams = new LinearLayout.LayoutParams((int) (eleHeight * 1.2), (int) (eleWidth * 1.2));
		buttonParams.leftMargin = eleHeight / 4;
		acceptRequestButton.setLayoutParams(buttonParams);

		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(18));
		requestText.setTypeface(fontManager.typeface);
		requestFrame.bringToFront();


		// The params below are edited in place with no setLayoutParams call, which relies on this
		// running in onCreate before the first layout pass.
		LinearLayout.LayoutParams tempParams = null;

		tempParams = (LinearLayout.LayoutParams)findViewById(R.id.coine_per_title_bk).getLayoutParams();
		tempParams.topMargin = scaleHeight(10);
		tempParams.height = scaleHeight(8);
		tempParams.width = scaleWidth(850);

		tempParams = (LinearLayout.LayoutParams)purchaseText.getLayoutParams();
		tempParams.topMargin = scaleHeight(15);
		tempParams.height = scaleHeight(33);
		tempParams.width = scaleWidth(850);
		purchaseText.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleFloatToWidth(24));
		purchaseText.setTypeface(fontManager.typeface);
		// With no ad showings configured, the purchase text is hidden.
		if (config.adShowCount == 0){
			purchaseText.setVisibility(View.GONE);
		}

		tempParams = (LinearLayout.LayoutParams)findViewById(R.id.coin_title).getLayoutParams();

		FrameLayout.LayoutParams tempParams1 = (FrameLayout.LayoutParams)findViewById(R.id.close_btn_coin).getLayoutParams();
		int i = scaleWidth(81);
		tempParams1.topMargin = scaleHeight(20);
		tempParams1.rightMargin = scaleWidth(20);
		tempParams1.height = i;
		tempParams1.width = i;

		tempParams1 = (FrameLayout.LayoutParams)findViewById(R.id.coin_listview).getLayoutParams();
		tempParams1.leftMargin = config.scaleIntToWidth(16);
		tempParams1.rightMargin = config.scaleIntToWidth(16);
		tempParams1.topMargin = config.scaleToScaledHeight(10);
		tempParams1.height = config.scaleToScaledHeight(560);


		// coinGrid gets fresh params here, replacing the coin_listview params edited just above:
		// 1100/1280 of the screen width, centred, with a top margin of 125/720 of the height.
		int layoutWidth = (config.screenWidth * 1100) / 1280;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		layoutParams.topMargin = (config.screenHeight * 125) / 720;
		coinGrid.setLayoutParams(layoutParams);

	}

	@SuppressLint("SetTextI18n")
	private void showAddCoinsError() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		FrameLayout backgroundLayout = (FrameLayout) dialog.findViewById(R.id.main_frame);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.main_linear);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		ImageView line = (ImageView) dialog.findViewById(R.id.line);
		TextView description = (TextView) dialog.findViewById(R.id.message);
		Button dialogButton = (Button) dialog.findViewById(R.id.button1);

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(40));
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));
		dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(30));

		title.setTypeface(fontManager.typeface);
		description.setTypeface(fontManager.typeface);
		dialogButton.setTypeface(fontManager.typeface);

		title.setText("Message");
		dialogButton.setText("Ok");
		description.setText("Your diamonds could not be added.\nPlease try again");

		// Multiplying by 1280 and dividing by 1280 (and the same with 720) leaves the full screen
		// size, so the background covers the whole screen.
		int width = (config.screenWidth * 1280) / 1280;
		int height = (config.screenHeight * 720) / 720;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		backgroundLayout.setLayoutParams(layoutParams);

		int layoutWidht = (config.screenWidth * 650) / 1280;
		layoutParams = new FrameLayout.LayoutParams(layoutWidht, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		layout.setLayoutParams(layoutParams);

		int eleWidth = (config.screenWidth * 160) / 1280;
		// Keeps the 160:6 ratio of the divider; at 1280 px wide it is 160 by 6 px with fixed 15 px
		// margins.
		int eleHeight = (eleWidth * 6) / 160;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(eleWidth, eleHeight);
		params.bottomMargin = 15;
		params.topMargin = 15;
		line.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = params.topMargin = (config.screenHeight * 15) / 720;
		description.setLayoutParams(params);

		// The button keeps a 177:77 ratio with a top margin of one fifth of its height; at 1280 px
		// wide that is 177 by 77 px with a 15 px margin.
		eleWidth = (config.screenWidth * 177) / 1280;
		eleHeight = (eleWidth * 77) / 177;
		params = new LinearLayout.LayoutParams(eleWidth, eleHeight);
		params.topMargin = eleHeight / 5;
		dialogButton.setLayoutParams(params);

		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				soundPlayer.playButtonClick();
				try {
					ConnectionManager.dismissDialog(dialog);
				} catch (Exception e) {
				}
			}
		});

		if (!isFinishing())
			ConnectionManager.showDialog(dialog);
	}

	/**
	 * The argument is plan-list JSON with a "data" array whose items need _id, Coins, Price,
	 * InAppId and PlanTitle. Without "data", it shows a toast and closes the screen. An empty
	 * array changes nothing and leaves the loader up, and any parse error is swallowed before the
	 * grid is touched.
	 */
	private void loadProducts(String deviceId) {
		try {
			JSONObject json = new JSONObject(deviceId);
			JSONArray products = json.optJSONArray("data");

			if(products!=null){
				if (products.length() > 0) {
					productIds = new String[products.length()];
					prices = new String[products.length()];
					inAppIds = new String[products.length()];
					coinAmounts = new int[products.length()];
					available = new boolean[products.length()];
					planTitles = new String[products.length()];

					// All fields are read into lists first, so a bad item throws before any array
					// slot is filled.
					ArrayList<String> pId = new ArrayList<>();
					ArrayList<Integer> pCoins = new ArrayList<>();
					ArrayList<String> pPrice = new ArrayList<>();
					ArrayList<String> pInApp = new ArrayList<>();
					ArrayList<String> pTittle = new ArrayList<>();

					for (int i = 0; i < products.length(); i++) {
						pId.add(products.getJSONObject(i).getString("_id"));
						pCoins.add(products.getJSONObject(i).getInt("Coins"));
						pPrice.add(products.getJSONObject(i).getString("Price"));
						pInApp.add(products.getJSONObject(i).getString("InAppId"));
						pTittle.add(products.getJSONObject(i).getString("PlanTitle"));
					}

					for (int i = 0; i < products.length(); i++) {
						productIds[i] = pId.get(i);
						coinAmounts[i] = pCoins.get(i);
						prices[i] = pPrice.get(i);
						inAppIds[i] = pInApp.get(i);
						planTitles[i] = pTittle.get(i);
						available[i] = true;
					}

					// Shows the server prices right away; onSkuDetailsReceived later rebuilds the
					// adapter with the store's prices.
					coinGrid.setAdapter(null);
					coinAdapter = new CoinStoreAdapter(CoinStore.this, prices, coinAmounts, available,planTitles);
					coinGrid.setAdapter(coinAdapter);
					coinGrid.setHorizontalSpacing(config.scaleIntToWidth(20));
					coinGrid.setVerticalSpacing(config.scaleToScaledHeight(20));

					// hide progress dialog
					if (billingHelper != null)
						billingHelper.hideLoader();

					if (!setupFailed) {

						// SKU ids are queried in lower case; later matches against inAppIds ignore
						// case, so they still line up.
						ArrayList<String> inAppArray = new ArrayList<>();

						for (int i = 0; i < inAppIds.length; i++) {
							inAppArray.add(inAppIds[i].toLowerCase());
						}

						querySkus(inAppArray);

					} else {
						showError("Error while initiate billing");
					}
				}
			}else{
				Toast.makeText(getApplicationContext(),"Something went to Wrong try again",Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loader errors are ignored because billingHelper is set to null in onDestroy while purchase
	 * callbacks can still arrive.
	 */
	void startBilling() {
		try {
			billingHelper.showLoader();
		} catch (Exception e) {
		}
	}

	void stopBilling() {
		try {
			billingHelper.hideLoader();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getPublicKey() {
		return config.publicKey;
	}

	/**
	 * Returns this activity as the BillingView, so billing results reach the callbacks above.
	 */
	@Override
	public BillingView createBillingView() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	/**
	 * Dispatches by view identity; the close button leaves the store, and the two banner buttons
	 * answer the current invite.
	 */
	@Override
	public void onClick(View view){

		if (view == closeButton) {

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

		} else if (view == acceptRequestButton) {

			soundPlayer.playButtonClick();
			// Joins using the table id and seat index saved from the last 1055 message, then
			// dismisses that notification.
			ServerEvents.sendJoinTableByIndex(requestTableId, requestIndex);
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideOutAnimation);

		} else if (view == closeRequestButton) {

			soundPlayer.playButtonClick();
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideOutAnimation);

		}
	}

	/**
	 * Views that setupLayout needs are looked up before it runs; the loader shown here stays until
	 * plans are loaded or the purchase reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.coin_store);
		} catch (Exception e) {
		}

		billingHelper = new LoaderView(this);
		fontManager = new FontProvider(this.getAssets());
		soundPlayer= SoundManager.getInstance(getApplicationContext());

		screenHeight = config.screenHeight;
		screenWidth = config.screenWidth;

		coinBackground = (FrameLayout) findViewById(R.id.coine_per_bk);

		coinTitle = (TextView) findViewById(R.id.coin_title);
		coinTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleFloatToWidth(50));
		coinTitle.setTypeface(fontManager.typeface);

		purchaseText = (TextView) findViewById(R.id.purchase_txt);
		coinGrid = (GridView) findViewById(R.id.coin_listview);

		closeButton = (ImageView) findViewById(R.id.close_btn_coin);
		closeButton.setOnClickListener(this);


		billingHelper.showLoader();

		setupHandler();

		setupLayout();

	}

	/**
	 * In the remove-ads flow the receipt goes out as "other_store" and the remove-ads pack is
	 * marked bought; otherwise it goes out as "coin_store". The same loader stays up until the
	 * server replies.
	 */
	public void handlePurchaseWithToken(String token,String inAppId,Purchase info){
		startBilling();
		if(GameSettings.isReady){
			ServerEvents.sendPurchaseReceipt("other_store",inAppId,token,info);
			PreferenceManager.setRemoveAdPackPurchased(true);
		}else{
			ServerEvents.sendPurchaseReceipt("coin_store",inAppId,token,info);
		}
	}


	/**
	 * Same as handlePurchaseWithToken but with a locally generated order id; here the remove-ads
	 * flag is set before the receipt is sent.
	 */
	public void handlePurchaseWithoutToken(String orderId,String inAppId,Purchase info){
		startBilling();
		if(GameSettings.isReady){
			PreferenceManager.setRemoveAdPackPurchased(true);
			ServerEvents.sendPurchaseReceipt("other_store",inAppId,orderId,info);
		}else{
			ServerEvents.sendPurchaseReceipt("coin_store",inAppId,orderId,info);
		}
	}

	/**
	 * Dismisses any open dialogs, hides and drops the loader, and clears two background drawables;
	 * errors while doing so are ignored so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing())
			ConnectionManager.dismissDialog(loadingDialog);

		if(pendingDialog!=null&&pendingDialog.isShowing())
		{
			ConnectionManager.dismissDialog(pendingDialog);
			pendingDialog=null;
		}

		try {
			if (billingHelper != null) {
				billingHelper.hideLoader();
				billingHelper =null;
			}

			coinBackground.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Copies the store's list and then, for each SKU, finds the plan with the same in-app id
	 * (ignoring case), replaces that plan's price with the store price and moves the details to
	 * index j. That keeps the list aligned with the plan arrays used by the purchase message.
	 */
	@Override
	public void onSkuDetailsReceived(List<SkuDetails> skuDetailsList) {
		this.skuDetailsList = new ArrayList<>(skuDetailsList);
		for (int i = 0; i < skuDetailsList.size(); i++) {
			SkuDetails details = skuDetailsList.get(i);
			System.out.println("SKU DETAIL:::" + details.toString());
			String price = details.getPrice();
			String sku = details.getSku();
			for (int j = 0; j < inAppIds.length; j++) {
				if (sku.equalsIgnoreCase(inAppIds[j])) {
					prices[j] = price;
					this.skuDetailsList.set(j, details);
					break;
				}
			}
		}

		DebugLogger.log("WWWWWWWWWWWWWWWWWW:: getSkuDetails4444444444444444444444");
		// The adapter is rebuilt through runOnUiThread, so the swap happens on the main thread
		// whatever thread delivered this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coinGrid.setAdapter(null);
				coinAdapter = new CoinStoreAdapter(CoinStore.this, prices, coinAmounts, available, planTitles);
				coinGrid.setAdapter(coinAdapter);
				System.out.println("SKU onServiceConnected22222");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes server events go to this screen's handler while it is in front.
		config.uiHandler = uiHandler;

		ConnectionManager.onActivityResume(this);
	}

	/**
	 * Shows the same failed-diamonds dialog for every billing error; the message itself only goes
	 * to the log.
	 */
	void showPurchaseCancelled(String msg) {
		showAddCoinsError();
		DebugLogger.log("Purchase Cancel:: " + msg);
	}

	/**
	 * The single button finishes the activity, so every caller of this dialog also closes the
	 * store.
	 */
	public void showMessageDialog(String title, String message, String buttonTxt) {
		alertDialog = new MessageDialog.Builder()
				.setTitle(title)
				.setMessage(message).setButtonTwo(buttonTxt, new ClickCallback() {
					@Override
					public void onClick() {
						finish();
					}
				})
				.create(this);
		alertDialog.show();
	}

	@Override
	public void finish() {
		// Pending messages are removed and the static handler is cleared before finishing, so late
		// server events do not reach this screen.
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		super.finish();
		}

}
