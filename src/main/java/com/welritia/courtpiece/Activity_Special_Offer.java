/*
 * Shows a special chip offer and lets the player buy it through the billing base class. The offer
 * JSON in config.specialOfferData fills skuId, inAppId and the labels, and skuId is then used to
 * query the store. A completed purchase is sent to the server with a loader shown, and then
 * consumed. Server replies come back through the static uiHandler, which is also published as
 * config.uiHandler; a 1074 reply opens the result dialog. onCreate must call initViews before
 * setOfferData, because setOfferData writes into the text views and sets the skuId that querySkus
 * reads.
 */
package com.welritia.courtpiece;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.billing.BillingActivity;
import app.billing.BillingView;

public class Activity_Special_Offer extends BillingActivity implements BillingView,OnClickListener{

	/**
	 * Filled in at construction and assigned again in onCreate from the same getInstance call.
	 */
	private GameSettings config = GameSettings.getInstance();
	private FontProvider font;
	private LoaderView mLoader;
	private  SoundManager mSound;

    /**
     * skuId is the store product id from "InAppId", and inAppId is the offer's "_id". Both stay
     * null until setOfferData parses an offer without an error.
     */
    private String skuId, inAppId;

    private ImageView ivSpecialOfferTitle;
    private TextView tvChips, tvPrice, tvRemoveAds, tvFreeChips;
    private Button btnBuy, btnClose;
	
	/**
	 * Static, so code that holds only the class can post here. finish() clears it, so it is null
	 * once this screen has closed.
	 */
	public static Handler uiHandler;

    /**
     * Null until onSkuDetailsReceived runs; it then holds the last entry of the list and is the
     * value passed to purchase().
     */
    private SkuDetails mSkuDetail;
    private boolean setupFinished =false;


	/**
	 * Builds a full-screen dialog that cannot be cancelled and whose text depends on isSuccess.
	 * Pressing OK always dismisses it, but only the success case also closes the activity with the
	 * slide-out transition.
	 */
	private void showResultDialog(final boolean isSuccess){

		final Dialog dialog = new Dialog(Activity_Special_Offer.this,R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(false);
		Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		FrameLayout root = dialog.findViewById(R.id.main_frame);
		LinearLayout ly_main_linear = dialog.findViewById(R.id.main_linear);
		TextView tv_title = dialog.findViewById(R.id.title);
		ImageView img_line = dialog.findViewById(R.id.line);
		TextView tv_msg = dialog.findViewById(R.id.message);
		Button btn_ok = dialog.findViewById(R.id.button1);
		
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleTextSize(40));
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleTextSize(30));
		btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleTextSize(30));
		
		tv_title.setTypeface(font.typeface);
		tv_msg.setTypeface(font.typeface);
		btn_ok.setTypeface(font.typeface);
		
		tv_title.setText(getResources().getString(R.string.message));
		btn_ok.setText(getResources().getString(R.string.ok));
		
		if(isSuccess)		
			tv_msg.setText("Purchase success.\nChips added in your account.");
		else
			tv_msg.setText("Your chips could not be added.\nPlease try again");
		
		
		// Multiplying and dividing by the same base leaves the full screen size, so the root frame
		// covers the whole screen.
		int parent_width = config.screenWidth*1280/1280;
		int parent_height = config.screenHeight*720/720;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent_width,parent_height,Gravity.CENTER);
		root.setLayoutParams(params);

		// The panel is 650/1280 of the screen width; a 1920 px wide screen gets 975 px.
		int width = config.screenWidth*650/1280;
		FrameLayout.LayoutParams paramsLY = new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		ly_main_linear.setLayoutParams(paramsLY);

        // The divider is 160/1280 of the width, and its height keeps a 160:6 ratio, so a 1920 px
        // screen gives 240×9 px.
        int iv_width = config.screenWidth*160/1280;
        int iv_height = iv_width*6/160;
		LinearLayout.LayoutParams lly = new LinearLayout.LayoutParams(iv_width,iv_height);
		lly.setMargins(0, 15, 0,15);
		img_line.setLayoutParams(lly);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, config.screenHeight*15/720, 0,config.screenHeight*15/720);
		tv_msg.setLayoutParams(llp);
		
		// The button keeps a 177:77 ratio. At 1920 px this gives 265 px wide, 115 px high (integer
		// division) and a 23 px top margin from btn_height/5.
		int btn_width = config.screenWidth*177/1280;
        int btn_height = btn_width*77/177;
		LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(btn_width,btn_height);
		btn_params.setMargins(0, btn_height/5, 0, 0);
		btn_ok.setLayoutParams(btn_params);
		
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exceptions from dismissing or from the click sound are swallowed so that the
				// finish below still runs.
				try {
					ConnectionManager.dismissDialog(dialog);
					mSound.playButtonClick();
				} catch (Exception e) {
				}
				
				if(isSuccess)					
				{
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				}
			}
		});
		
		try {
			ConnectionManager.showDialog(dialog);
		} catch (Exception e) {
		}
	}
	
	private void setupHandler(){
		// The callback returns false for every code. The loader is hidden for 1044, 1060, 2010,
		// 2005 and 1074, while 1063 and 1053 leave it as it is; codes not listed are ignored.
		uiHandler = new Handler(new Callback() {

			public boolean handleMessage(Message msg) {

				// offer data received
				if( msg.what == 1044 )
				{
					mLoader.hideLoader();
					setOfferData(msg.obj.toString());
				}
				else if( msg.what == 1060 )
				{					
					mLoader.hideLoader();
				}

				else if( msg.what == 2010 )
				{
					mLoader.hideLoader();
				}
				else if( msg.what == 2005)
				{
					mLoader.hideLoader();
				}
				else if( msg.what == 1063 )
				{
					 // Stores the reply body as a string in the shared settings.
					 config.userData = msg.obj.toString();
				}
				// result of the purchase sent to the server
				else if( msg.what == 1074)
				{
					mLoader.hideLoader();
					try {
						// A true "err" shows the failure text. A body that does not parse, or that
						// lacks "err", throws and also ends in the failure dialog.
						JSONObject obj = new JSONObject(msg.obj.toString());
						if(obj.getBoolean("err"))
							showResultDialog(false);
						else
							showResultDialog(true);

					} catch (Exception e) {
						showResultDialog(false);
					}
				}

				// forwarded to the dashboard
				else if(msg.what == 1053)
				{
					if (DashBoard.mainHandler != null) {
						// A new message carries only what=1053; the obj and args of the incoming
						// message are not copied.
						Message msgUpdate = new Message();
						msgUpdate.what = 1053;
						DashBoard.mainHandler.sendMessage(msgUpdate);
					}
				}

				return false;
			}
		});
		// Publishing the handler in the shared settings is how replies to this screen's requests
		// reach it.
		config.uiHandler = uiHandler;
	}

    /**
     * Three outcomes: null input closes the screen without the custom transition, and "err" true
     * or any parse failure closes it with the slide-out. Otherwise the labels are filled, which
     * needs "Items" and "FreeItems" to be readable as longs.
     */
    private void setOfferData(String dataObject){
 		DebugLogger.log("SpecialOffer :: SetData Method json data :: "+dataObject);
 		
 		try 
		{
 			if( dataObject != null)
 			{
				JSONObject object = new JSONObject(dataObject);
				if(!object.getBoolean("err"))
				{
					JSONObject data = object.getJSONObject("data");
					skuId = data.getString("InAppId");
					inAppId = data.getString("_id");

					// This server price text is replaced by "For <store price>" once the store SKU
					// details arrive.
					tvPrice.setText(String.format("Rs. %s", data.get("Price")));
					tvChips.setText(String.format("%s", PreferenceManager.formatCompact(data.getLong("Items"))));
					tvFreeChips.setText(String.format("%s", PreferenceManager.formatCompact(data.getLong("FreeItems"))));
				}
				else
				{
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				}
					
 			}
 			else
 			{
		  		finish();
 			}
		} catch (Exception e) {
	  		finish();	
	  		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
 		  		
 	}

	private void submitPurchase(String purchaseToken, String skuId, Purchase purchase) {
		// The loader stays up until the 1074 reply, or another code that hides it, reaches
		// uiHandler.
		mLoader.showLoader();
		ServerEvents.sendPurchaseReceipt("chip_store",skuId,purchaseToken, purchase);

	}


	private void initViews()
	{
		ivSpecialOfferTitle = findViewById(R.id.ivSpecialOfferTitle);
        // The cast expects the background to be an AnimationDrawable; the null check handles a
        // view with no background.
        AnimationDrawable anim = (AnimationDrawable) ivSpecialOfferTitle.getBackground();
       if (anim != null) {
            if (!anim.isRunning())
                anim.start();
       }

        int diamondSize = config.scaleIntToWidth(40);
        // A single drawable instance serves both chip labels. setCompoundDrawables draws with the
        // bounds as they are, so setBounds must come first.
        Drawable iconDrawable = getResources().getDrawable(R.drawable.coin_icon);
        iconDrawable.setBounds(0, 0, diamondSize, diamondSize);

        tvChips = findViewById(R.id.tvChips);
        tvChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.toWidthUnits(36));
        tvChips.setTypeface(font.typeface);
        tvChips.setCompoundDrawables(iconDrawable, null, null, null);

        tvFreeChips = findViewById(R.id.tvFreeChips);
        tvFreeChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.toWidthUnits(36));
        tvFreeChips.setTypeface(font.typeface);
        tvFreeChips.setCompoundDrawables(iconDrawable, null, null, null);

        tvPrice = findViewById(R.id.tvPrice);
        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.toWidthUnits(28));
        tvPrice.setTypeface(font.typeface);

        tvRemoveAds = findViewById(R.id.tvRemoveAds);
        tvRemoveAds.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.toWidthUnits(28));
        tvRemoveAds.setTypeface(font.typeface);

        btnBuy = findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // Each view is sized from a 1280-wide base and keeps the image ratio; for example, the
        // title is 657:236, so a 1920 px screen gives 985×354. The params are edited in place
        // before the first layout pass.
        int width = config.scaleIntToWidth(657);
        int height = width * 236 / 657;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivSpecialOfferTitle.getLayoutParams();
        lp.width = width;
        lp.height = height;

        width = config.scaleIntToWidth(1074);
        height = width * 478 / 1074;
        lp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivBottomBg).getLayoutParams();
        lp.width = width;
        lp.height = height;

        width = config.scaleIntToWidth(238);
        height = width * 86 / 238;
        lp = (ConstraintLayout.LayoutParams) btnBuy.getLayoutParams();
        lp.width = width;
        lp.height = height;

        width = config.scaleIntToWidth(84);
        height = width * 83 / 84;
        lp = (ConstraintLayout.LayoutParams) btnClose.getLayoutParams();
        lp.width = width;
        lp.height = height;
	}
	
	@Override
	public void  onConsumeResult(String token, int result) {
		DebugLogger.log("INAPP LOGS : onConsumeFinished "+token+" "+result);   

		// Any non-zero result is treated as a failure and shown to the user.
		if (result != 0) {
            showErrorDialog("Error while consuming: " + result);
        }
	}

    @Override
    public void onSetupFailed() {
        // Without billing set up the offer cannot be bought, so the screen closes.
        finish();
    }

    @Override
    public void onError(int response) {
        DebugLogger.log("INAPP LOGS : onPurchaseFailed");
        showErrorDialog("Error purchasing: " + response);
    }

    @Override
	public void onPurchaseCompleted(Purchase purchase) {
		DebugLogger.log("INAPP LOGS : onPurchaseFinished");
		// Only a purchase whose first entry in purchase.getSkus() matches the offer's store id (skuId)
		// is reported, and the server receives inAppId (the offer's "_id"), not the store id. When
		// purchase.getOrderId() is empty, purchase.getPurchaseToken() is sent in its place.
		if (purchase.getSkus().get(0).equalsIgnoreCase(skuId)) {
            if(purchase.getOrderId().equals(""))
                submitPurchase(purchase.getPurchaseToken(),inAppId,purchase);
            else
                submitPurchase(purchase.getOrderId(),inAppId,purchase);

		}

        // Consumption runs for every completed purchase, including one whose SKU did not match.
        consumePurchase(purchase);
	}

    @Override
    public void onSetupFinished() {

        DebugLogger.log("INAPP LOGS : onSetupFinished");
        // The store is queried again only if onCreate's query has not yet returned details.
        if (mSkuDetail == null) {
            ArrayList<String> inAppSkusDirect = new ArrayList<String>();

            inAppSkusDirect.add(skuId);
            this.querySkus(inAppSkusDirect);
        }

        setupFinished =true;

    }

    @Override
    public void onSkuDetailsReceived(final List<SkuDetails> list) {
        DebugLogger.log("WWWWWWWWWWWWWWWWWW:: getSkuDetails3333333333333333333333");
        // The list is applied on the UI thread because it updates views. With several entries, the
        // last one decides both mSkuDetail and the price text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<list.size();i++) {
                    SkuDetails detail = list.get(i);
                    mSkuDetail = detail;
                    System.out.println("SKU DETAIL:::" + detail.toString());
                    tvPrice.setText(String.format("For %s", detail.getPrice()));
                }
            }
        });

    }

    @Override
	public void finish() {

		// Drops pending messages and the static reference before the activity ends.
		if( uiHandler != null)
		{
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler=null;
		}
		super.finish();
	}

    @Override
    public String getPublicKey() {
        return config.publicKey;
    }

    @Override
    public BillingView createBillingView() {
        // The activity receives its own billing callbacks.
        return this;
    }

    @Override
	public void onClick(View v) {
		if( v == btnBuy)
		{
			try {
				mSound.playButtonClick();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// mSkuDetail can still be null here. Any exception from purchase is swallowed, so
				// a failed start leaves the screen unchanged.
				purchase(mSkuDetail, true, "");
			} catch (Exception e) {
			}

		}
		else if( v == btnClose)
		{
			try {
            	mSound.playButtonClick();
            } catch (NullPointerException e) {
            	e.printStackTrace();
            }   
            
            // Before closing, the dashboard gets what=2009 with arg1=6; this is skipped when its
            // handler is null.
            if (DashBoard.mainHandler != null) {
				Message msg = new Message();
				msg.what = 2009;
				msg.arg1=6;
				DashBoard.mainHandler.sendMessage(msg);
			}

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

		}
		
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_offer);
		config = GameSettings.getInstance();
		font = new FontProvider(getAssets());
		mLoader = new LoaderView(this);
		mSound = SoundManager.getInstance(getApplicationContext());

		// initViews must run before setOfferData, which writes to the text views.
		initViews();
		setupHandler();

		setOfferData(config.specialOfferData);
		
		// The remove-ads label is kept only when adShowCount is exactly 1.
		if (config.adShowCount != 1) {
			tvRemoveAds.setVisibility(View.GONE);
		}

        // If setOfferData failed, skuId is null and finish() has already been requested.
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(skuId);
        querySkus(skuList);

    }

    @Override
    protected void onDestroy() {
        try {
            // Clearing the background drops the running title animation drawable.
            ivSpecialOfferTitle.setBackgroundResource(0);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns to the foreground, its handler is published again as the
		// shared config.uiHandler.
		config.uiHandler = uiHandler;
		ConnectionManager.onActivityResume(this);
	}

	/**
	 * Shows a plain message with an OK button, but only if the activity is not finishing. Any
	 * exception while building or showing the dialog is swallowed.
	 */
	void showErrorDialog(String msg) {
		try{
			AlertDialog.Builder dlgBuilder =  new AlertDialog.Builder(this);
			dlgBuilder.setMessage(msg);
			dlgBuilder.setNeutralButton("OK",
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}	
				}
			});

			if(!this.isFinishing())
			{
				AlertDialog alert = dlgBuilder.create();
				alert.show();
			}
		}
		catch (Exception e) {
		}

	}



}
