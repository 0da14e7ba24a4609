/*
 * Opens a chips history screen and sizes its header, column titles, divider and close button from
 * the screen size against a 1280 by 720 reference layout. A loader shows while it waits for the
 * server. onResume creates historyHandler if needed, installs it as settings.uiHandler and sends
 * one request per instance through ServerEvents.sendCardTimer. A 2016 reply hides the loader and
 * closes the screen without showing its data, and finish empties and releases the handler.
 */
package com.welritia.courtpiece;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.events.ConnectionManager;
import app.events.ServerEvents;

import com.utils.GameSettings;

public class ChipsHistory extends BaseActivity {

	private ListView historyList;
	private LinearLayout historyLayout;
	private LoaderView loader;
	TextView noDataText;

	// Receives server responses while this screen is active.
	public static Handler historyHandler;

	GameSettings settings = GameSettings.getInstance();

	// Whether the history request has been sent.
	private boolean eventSent = false;

	/**
	 * Builds historyHandler on the main looper. The callback returns false so Handler's own
	 * handleMessage also runs, and codes other than 2016 are only logged.
	 */
	private void initHandler() {

		historyHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				int msgID = msg.what;
				DebugLogger.log("CHIPS_HISTORY : response received : " + msgID);

				// Chips history response.
				if (msgID == 2016) {
					loader.hideLoader();
					DebugLogger.log("CHIPS_HISTORY : history received , loader dismissed");
					onHistoryReceived(msg.obj.toString());
				}
				return false;
			}
		});

	}



	/**
	 * Looks up the views, wires the close button and edits layout params in place. Nothing calls
	 * setLayoutParams, so the sizes apply at the views' first layout after onCreate.
	 */
	private void bindViews() {

		TextView header = (TextView) findViewById(R.id.title);
		ImageView headerLine = (ImageView) findViewById(R.id.title_line);
		historyLayout = (LinearLayout) findViewById(R.id.history_linear);
		TextView text1 = (TextView) findViewById(R.id.title_action);
		TextView text2 = (TextView) findViewById(R.id.title_previous_chips);
		TextView text3 = (TextView) findViewById(R.id.title_credit);
		TextView text4 = (TextView) findViewById(R.id.title_debit);
		TextView text5 = (TextView) findViewById(R.id.title_total_chips);
		ImageView optionsLine = (ImageView) findViewById(R.id.options_line);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}

		});
		historyList = (ListView) findViewById(R.id.list_chips_history);

		// -- Relative Layout parameters
		RelativeLayout.LayoutParams rParams;

		rParams = (RelativeLayout.LayoutParams) header.getLayoutParams();

		// -- Header line
		rParams = (RelativeLayout.LayoutParams) headerLine.getLayoutParams();

		// Header line is 240/1280 of the width, with height at the 240:8 ratio: 360 by 12 px on a
		// 1920 wide screen.
		rParams.width = 240 * settings.screenWidth / 1280;
		rParams.height = rParams.width * 8 / 240;
		rParams.topMargin = 10 * settings.screenHeight / 720;

		// -- Main history Linear layout
		rParams = (RelativeLayout.LayoutParams) historyLayout.getLayoutParams();
		// The history block is 1150/1280 of the width, 1725 px at 1920.
		rParams.width = 1150 * settings.screenWidth / 1280;
		rParams.topMargin = 20 * settings.screenHeight / 720;

		// -- Options divider line
		LinearLayout.LayoutParams lParams;

		lParams = (LinearLayout.LayoutParams) optionsLine.getLayoutParams();

		// Divider keeps a 1150:2 ratio, 1725 by 3 px at 1920, with equal top and bottom margins.
		lParams.width = 1150 * settings.screenWidth / 1280;
		lParams.height = lParams.width * 2 / 1150;
		lParams.topMargin = lParams.bottomMargin = 10 * settings.screenHeight / 720;

		// -- Close button
		rParams = (RelativeLayout.LayoutParams) close.getLayoutParams();

		// Close button is 84/1280 of the width and 83/84 of that tall: 126 by 124 px at 1920.
		rParams.width = 84 * settings.screenWidth / 1280;
		rParams.height = rParams.width * 83 / 84;
		rParams.topMargin = 10 * settings.screenHeight / 720;
		rParams.rightMargin = 10 * settings.screenWidth / 1280;

		// -- Setting all text sizes

		float textSize = 50;

		// Pixel sizes scaled by width: 50 for the header, 30 for the column titles, 40 for the
		// empty-data text.
		header.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));

		textSize = 30;

		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));
		text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));
		text5.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));

		textSize = 40;

		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(textSize));

		// Bind font..
		FontProvider fontProvider = new FontProvider(getAssets());

		header.setTypeface(fontProvider.typeface);
		text1.setTypeface(fontProvider.typeface);
		text2.setTypeface(fontProvider.typeface);
		text3.setTypeface(fontProvider.typeface);
		text4.setTypeface(fontProvider.typeface);
		text5.setTypeface(fontProvider.typeface);
		noDataText.setTypeface(fontProvider.typeface);
		
	}

	// The response is not shown; the screen closes once it arrives.
	private void onHistoryReceived(String object) {

		// Finishing here runs finish, which releases the handler that delivered this reply.
		finish();

	}


	@Override
	public void finish() {

		// Drop pending messages and release the handler on exit.
		if (historyHandler != null) {
			// The identity check leaves settings.uiHandler alone if another screen has already
			// installed its own handler.
			historyHandler.removeCallbacksAndMessages(null);
			if (settings.uiHandler == historyHandler)
				settings.uiHandler = null;
			historyHandler = null;
		}

		super.finish();
	}

	@Override
	public void onBackPressed() {
		// The second finish call finds historyHandler null and skips the cleanup.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.chips_history);

		// Init loader view
		loader = new LoaderView(this);
		// Stays up until the 2016 reply arrives.
		loader.showLoader();

		bindViews();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The handler is made on the first resume, or again if finish had cleared it.
		if (historyHandler == null)
			initHandler();

		ConnectionManager.onActivityResume(this);

		settings.uiHandler = historyHandler;

		// onResume runs on each return to the screen, but the flag is set before sending, so the
		// request goes out once per instance.
		if (eventSent == false) {
			eventSent = true;
			DebugLogger.log("CHIPS_HISTORY : sending event");
			ServerEvents.sendCardTimer();
		}
	}


}
