/*
 * Lists game tables for the mode chosen with four radio buttons, and lets the player join one or
 * answer an incoming join invitation. onCreate builds and sizes the views, creates a main-thread
 * Handler, publishes it in the static field and in settings.uiHandler, then asks ServerEvents for
 * tables with the current index and mode. Replies arrive as Messages keyed by numeric code. A
 * table list refills tableData and rebinds TableAdapter, an invitation shows a sliding popup, and
 * a start message opens PlayingActivity and closes this screen. gameMode and selectedIndex are
 * shared by the radio listener, the first request and joinTable, so a join carries the mode last
 * set by the radio listener, or S if none.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import ui.ClickCallback;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayOnTable extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	ImageView closeButton,divider;
	ListView tableList;	
	/**
	 * Static and also copied into settings.uiHandler; finish removes its pending messages and sets
	 * it to null.
	 */
	public static Handler handler;

	RadioGroup modeGroup;
	RadioButton singleRadio,doubleRadio,doubleWithRadio,hiddenRadio;
	Animation buttonClickAnimation;
	FrameLayout mainFrame;
	FontProvider fontHolder;
	/**
	 * elapsedRealtime of the last accepted tap in onClick, shared by the close, accept and decline
	 * buttons, so one tap locks out all three for a second.
	 */
	private long lastClickTime = 0;
	SoundManager soundManager;
	MessageDialog dialog;

	/**
	 * Rows of the current table list; each map holds boot_value, count, name and the id under
	 * settings.idColumn. TableAdapter holds this same list, so a row position indexes it directly
	 * in joinTable.
	 */
	ArrayList<HashMap<String, String>> tableData = new ArrayList<HashMap<String,String>>() ;
	/**
	 * Set to 0 here and in initViews, and sent unchanged with every table request and join in this
	 * class.
	 */
	int selectedIndex = 0;
	/**
	 * Mode code sent with each request; only onCheckedChanged changes it.
	 */
	String gameMode = "S";
	/**
	 * Kept apart from lastClickTime so the one-second lockout on joining does not block the close
	 * or invitation buttons.
	 */
	private long lastTableClickTime = 0;

	/**
	 * Filled from the latest invitation message (code 1055) and read when the player accepts or
	 * declines, or when message 1072 hides the popup.
	 */
	String requestTableId,requestNid,requestIndex; 
	LinearLayout requestFrame;
	Handler requestHideHandler = new Handler();
	TextView requestText;
	ImageView closeRequestButton,acceptRequestButton;

	Animation slideInRightAnimation,slideInLeftAnimation; // Animation

	GameSettings settings = GameSettings.getInstance();
	LoaderView progress;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.play_on_table_new);
		}catch(Exception e){
			// If the layout cannot be inflated the activity closes at once; returning skips all
			// setup, so no views or handler are created.
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progress = new LoaderView(this);
		fontHolder = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		initViews();
		initHandler();
		settings.uiHandler = handler;   // the table list may come back before onResume
		progress.showLoader();
		// The loader stays up until a reply code hides it; the first request uses index 0 and mode
		// S.
		ServerEvents.sendMoveTableInfo(selectedIndex,gameMode);
	}


	private void initViews() {

		modeGroup = (RadioGroup) findViewById(R.id.rg_mode);
		singleRadio = (RadioButton) findViewById(R.id.rb_single);
		doubleRadio = (RadioButton) findViewById(R.id.rb_double);
		doubleWithRadio = (RadioButton) findViewById(R.id.rb_doublewith);
		hiddenRadio = (RadioButton) findViewById(R.id.rb_hidden);

		closeButton = (ImageView)findViewById(R.id.close);	
		tableList = (ListView) findViewById(R.id.table_list);	
		divider = (ImageView) findViewById(R.id.divider);	
		try{
			mainFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
		}catch(Exception ee){}	

		buttonClickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		
		closeButton.setOnClickListener(this);

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);		
		closeRequestButton = (ImageView) findViewById(R.id.close_request);		
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);	

		requestFrame.setVisibility(View.GONE) ;
		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));

		requestText.setTypeface(fontHolder.typeface, Typeface.BOLD);

		slideInRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);	
		slideInLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);	

		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);

		int frameWidth = ((84 * settings.screenWidth)/1280);
		frameWidth = (83 * frameWidth) / 84;

		// Sizes scale a 1280x720 design to the real screen with integer division. For 1920x1080:
		// requestWidth = 347*1920/1280 = 520 and frameHeight = 76*520/347 = 113, so the popup is
		// 624x135 with top margin 154 and left margin 75.
		int requestWidth = (347 * settings.screenWidth)/1280;
		int frameHeight = (76 * requestWidth)/347;

		ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams((int)(requestWidth * 1.2),(int)(frameHeight* 1.2));
		lp.topMargin = (103 * settings.screenHeight)/720;
		lp.leftMargin = (50 * settings.screenWidth)/1280;

		requestFrame.setLayoutParams(lp);

		// crossH keeps the icons square. On a 1920-wide screen crossW and crossH are 64, each icon
		// is 76x76 after the 1.2 factor, and the accept icon sits 16 px right of the close icon.
		int crossW = (43*settings.screenWidth)/1280;
		int crossH = (43*crossW)/43;

		int tableIconsW = ((43*settings.screenWidth)/1280);
		LinearLayout.LayoutParams lp_crossIcon = new LinearLayout.LayoutParams((int)(tableIconsW*1.2),(int)(crossH* 1.2));
		closeRequestButton.setLayoutParams(lp_crossIcon);

		LinearLayout.LayoutParams lp_acrossIcon = new LinearLayout.LayoutParams((int)(tableIconsW*1.2),(int)(crossH* 1.2));
		lp_acrossIcon.leftMargin = tableIconsW/4;
		acceptRequestButton.setLayoutParams(lp_acrossIcon);

		selectedIndex = 0;
		modeGroup.setOnCheckedChangeListener(this);
		singleRadio.setTypeface(fontHolder.typeface,Typeface.BOLD);
		doubleRadio.setTypeface(fontHolder.typeface,Typeface.BOLD);
		doubleWithRadio.setTypeface(fontHolder.typeface,Typeface.BOLD);
		hiddenRadio.setTypeface(fontHolder.typeface,Typeface.BOLD);

	}

	// Handles server responses delivered for this screen
	private void initHandler() {
		// A Handler built without a Looper binds to the thread running onCreate, the main thread,
		// so every case may touch views directly. Returning false lets Handler.handleMessage run
		// too, which does nothing by default.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch(msg.what){

				// Codes 1060, 2010 and 2005 only end the loading state.
				case 1060:{
					progress.hideLoader();
					break;
				}

				// The payload is a JSON string; when err is true its title and msg are shown in a
				// dialog. A parse error or err false leaves only the hidden loader.
				case 1042:{
					progress.hideLoader();
					try{
						final JSONObject jObj = new JSONObject(msg.obj.toString());
						boolean err  = jObj.getBoolean("err");
						if(err == true)
						{
							String msgTxt  = jObj.getString("msg");
							String title  = jObj.getString("title");
							showDialog(title,msgTxt,"Ok");
						}
					}catch(Exception e){

					}
					break;
				}	

				// Opens the game screen with the raw payload as DATA and TUT 0, then finishes, so
				// back does not return to this list.
				case 1018:{
					progress.hideLoader();
					Intent lobbyIntent = new Intent(getApplicationContext(), PlayingActivity.class);
					lobbyIntent.putExtra("TUT", 0);
					lobbyIntent.putExtra("DATA", msg.obj.toString());
					startActivity(lobbyIntent);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					finish();
					break;
				}	
				case 2010:{
					progress.hideLoader();
					break;
				}		

				// Closes this screen with the reverse slide.
				case 2009:{
					try{
						progress.hideLoader();
						finish();
						overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
					}catch(Exception e){}
					break;
				}
				// The table list is rebuilt at once while the loader stays over it for 700 ms.
				case 1041:{
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							progress.hideLoader();
						}
					}, 700);
					populateTable(msg.obj.toString());
					break;
				}
				case 2005:{
					progress.hideLoader();
					break;
				}
				// The table id, nid and index are kept for onClick, and the name is shown through
				// formatName. A second invitation overwrites these fields, so accept answers the
				// latest one.
				case 1055:{
					try{
						JSONObject jObj = new JSONObject(msg.obj.toString());
						final JSONObject jData = jObj.getJSONObject("data");
						String name = jData.getString("name");
						requestTableId = jData.getString("t_id");
						requestNid = jData.getString("nid");
						requestIndex = jData.getString("index");

						requestText.setText(String.format("%s request you to join the table",PreferenceManager.formatName(name)));

						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRightAnimation);

						// Hide the join request again after a few seconds
						requestHideHandler.removeCallbacksAndMessages(null);
						// Because earlier timers are cleared first, each new invitation gets its
						// full 7000 ms. A timer that fires after the player has answered finds the
						// frame GONE and does nothing.
						requestHideHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeftAnimation);
								}
							}
						}, 7000);




					}catch(Exception e){}
					break;
				}		
				case 1072:{
					// Hides the invitation only if it is still showing, sending the dismissal with
					// the stored nid.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeftAnimation);
					}
					break;
				}		
				}
				return false;
			}
		});
	}

	/**
	 * Cancels the earlier dialog first, so a new message replaces the one shown. The close button
	 * dismisses it; Buy Chips opens BuyChips and leaves the dialog in place.
	 */
	private void showDialog(String title, String msgTxt, String okTxt) {

		dismissDialog();

		dialog = new MessageDialog.Builder()
				.setTitle(title)
				.setMessage(msgTxt)
				.setCloseButton(true, new ClickCallback() {
					@Override
					public void onClick() {
						try {
							soundManager.playButtonClick();
						} catch (Exception e) {
						}
						dismissDialog();
						overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

					}
				})
				.setButtonTwo("Buy Chips", new ClickCallback() {

					@Override
					public void onClick() {
						Intent intent = new Intent(getApplicationContext(),BuyChips.class);
						startActivity(intent);
						overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
					}
				})
				.create(PlayOnTable.this);

		dialog.show();
	}

	/**
	 * Expects a JSON object with err and, when err is false, a data array of objects with bv,
	 * count, _id and name. The list is cleared only on success; with err true a new adapter is set
	 * over the old rows. A missing field throws, ending the loop at that row and skipping
	 * setAdapter.
	 */
	private void populateTable(String data) {
		try{
			final JSONObject jObj = new JSONObject(data);
			boolean err = jObj.getBoolean("err");

			if(err == false){
				JSONArray tableArray = jObj.getJSONArray("data");
				tableData.clear();
				for(int i=0;i<tableArray.length();i++){
					JSONObject table = tableArray.getJSONObject(i);

					HashMap<String, String> mm = new HashMap<String, String>();

					mm.put("boot_value", table.getString("bv"));

					mm.put("count", table.getString("count"));

					mm.put(settings.idColumn, table.getString("_id"));

					mm.put("name", table.getString("name"));


					tableData.add(mm);
				}
			}

			tableList.setAdapter(new TableAdapter(tableData));


		}catch(Exception ee){}
	}

	/**
	 * Does nothing while the activity is finishing, leaving the dialog for onDestroy to cancel;
	 * otherwise it cancels a showing dialog and drops the reference.
	 */
	private void dismissDialog() {
		try {
			if (dialog != null && !isFinishing()) {
				if (dialog.isShowing())
					dialog.cancel();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Pending messages are dropped and the static handler cleared before the activity closes,
		// so queued replies are not handled by a closing screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		dialog = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		try{
			if(soundManager != null)
				soundManager.playButtonClick();
			if(checkedId == R.id.rb_single)
			{
				gameMode = "S";
				progress.showLoader();
				ServerEvents.sendMoveTableInfo(selectedIndex,gameMode);
			}else if(checkedId == R.id.rb_double)
			{
				gameMode = "DWA";
				progress.showLoader();
				ServerEvents.sendMoveTableInfo(selectedIndex,gameMode);
			}  
			else if(checkedId == R.id.rb_doublewith)
			{
				gameMode = "DA";
				progress.showLoader();
				ServerEvents.sendMoveTableInfo(selectedIndex,gameMode);
			} 
			else if(checkedId == R.id.rb_hidden)
			{
				gameMode = "HID";
				progress.showLoader();
				ServerEvents.sendMoveTableInfo(selectedIndex,gameMode);
			} 
		}catch(Exception e){e.printStackTrace();}	

	}

	@Override
	public void onClick(View v) {

		// Ignore repeated taps within one second
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		// Example: a tap 999 ms after the last accepted one is dropped; one at 1000 ms passes and
		// becomes the new reference time.
		lastClickTime = SystemClock.elapsedRealtime();

		if(v == closeButton){
			closeButton.startAnimation(buttonClickAnimation);
			if(soundManager != null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}else if(v == acceptRequestButton){

			if(soundManager != null)
				soundManager.playButtonClick();

			// Joins with the stored table id and index, then dismisses the invitation by nid, all
			// taken from the latest 1055 message.
			ServerEvents.sendJoinTableByIndex(requestTableId,requestIndex);
			ServerEvents.sendDismissNotification(requestNid);

			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnimation);

		}else if(v == closeRequestButton){

			if(soundManager != null)
				soundManager.playButtonClick();

			ServerEvents.sendDismissNotification(requestNid);

			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnimation);

		}
	}

	/**
	 * Binds tableData rows. getItem and getItemId return the position itself rather than the row
	 * map.
	 */
	private class TableAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> items;

		public TableAdapter(ArrayList<HashMap<String, String>> mm){
			items = mm;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {

			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup arg2) {

			final ViewHolder holder;
			// Row views are inflated and sized once, then reused through the ViewHolder tag; each
			// bind sets only text and listeners. On 1920x1080 a row is 112 px tall, the index 30
			// px with a 30 px right margin, the name 450 px, the value 300 px with a 12 px left
			// margin, and the button 225x97 with a 37 px left margin.
			if(view == null){

				view = getLayoutInflater().inflate(R.layout.play_on_table_list_item, arg2, false);	
				holder = new ViewHolder();

				holder.linearLayout = (LinearLayout) view.findViewById(R.id.main_linear);
				holder.indexText = (TextView) view.findViewById(R.id.index);
				holder.nameText = (TextView) view.findViewById(R.id.name);
				holder.valueText = (TextView) view.findViewById(R.id.value);
				holder.countText = (TextView) view.findViewById(R.id.count);
				holder.selectButton = (Button) view.findViewById(R.id.select);
				holder.chipsIcon = (ImageView) view.findViewById(R.id.chips_icon_table);

				int mMainLinearH =  (75 * settings.screenHeight)/720;

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMainLinearH);
				holder.linearLayout.setLayoutParams(lp);

				int kPadding = (20*settings.screenWidth)/1280; 

				LinearLayout.LayoutParams lp_index = new LinearLayout.LayoutParams(kPadding, LinearLayout.LayoutParams.WRAP_CONTENT);

				lp_index.rightMargin = kPadding;

				holder.indexText.setLayoutParams(lp_index);

				LinearLayout.LayoutParams lp_locked = new LinearLayout.LayoutParams((300*settings.screenWidth)/1280, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.nameText.setLayoutParams(lp_locked);
				
				LinearLayout.LayoutParams  lp_chips = (LinearLayout.LayoutParams)holder.chipsIcon.getLayoutParams();
				lp_chips.height =  lp_chips.width = settings.toWidthUnits(20);

				LinearLayout.LayoutParams lp_value = new LinearLayout.LayoutParams((200*settings.screenWidth)/1280, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_value.leftMargin = lp_value.width/25;
				holder.valueText.setLayoutParams(lp_value);


				int buttonw = (150*settings.screenWidth)/1280;
				int buttonh = (65*settings.screenHeight)/720;

				LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(buttonw,buttonh);
				lp_button.leftMargin = buttonw/6;

				holder.selectButton.setLayoutParams(lp_button);

				holder.indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
				holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
				holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
				holder.selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

				holder.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

				holder.indexText.setTypeface(fontHolder.typeface);
				holder.nameText.setTypeface(fontHolder.typeface);
				holder.valueText.setTypeface(fontHolder.typeface);
				holder.selectButton.setTypeface(fontHolder.typeface);

				holder.countText.setTypeface(fontHolder.typeface);


				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}



			holder.indexText.setText("");
			holder.nameText.setText(String.format("%s",items.get(i).get("name")));
			// boot_value must be a decimal integer string for Long.parseLong before formatAmount.
			holder.valueText.setText(String.format("%s",PreferenceManager.formatAmount(Long.parseLong(items.get(i).get("boot_value")))));
			holder.countText.setText(String.format("%s",items.get(i).get("count")));

			// Listeners are replaced on every bind so a recycled view captures the current
			// position i. Both the button and the whole row call joinTable.
			holder.selectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					holder.selectButton.startAnimation(buttonClickAnimation);


					if(soundManager != null)
						soundManager.playButtonClick();
					joinTable(i);
				}
			});		

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if(soundManager != null)
						soundManager.playButtonClick();
					joinTable(i);
				}
			});



			// Each row's wave starts 50 ms after the one before it, so row 4 waits 200 ms. It
			// replays whenever a row is bound again, including while scrolling.
			Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wave);
			a.setStartOffset(i * 50);
			view.startAnimation(a);

			return view;

		}

		class ViewHolder{
			LinearLayout linearLayout;
			TextView indexText;
			TextView nameText;
			TextView valueText;
			TextView countText;
			Button selectButton;
			ImageView chipsIcon;

		}

	}

	/**
	 * Shows the loader and sends the chosen table's id with selectedIndex and gameMode; the reply
	 * comes back through the handler. position indexes tableData, which is the adapter's own list.
	 */
	private void joinTable(int position) {

		// Ignore repeated table selections within one second
		if (SystemClock.elapsedRealtime() - lastTableClickTime < 1000) {
			return;
		}
		lastTableClickTime = SystemClock.elapsedRealtime();

		if(progress != null)
			progress.showLoader();
		ServerEvents.sendMoveTable(tableData.get(position).get(settings.idColumn),selectedIndex,gameMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points settings.uiHandler at this screen's handler on every resume, as well as in
		// onCreate.
		settings.uiHandler = handler;
		
		// When isFullscreen is set and pendingAction equals 1, the flag is cleared before the
		// out-of-chips prompt, so a later resume shows it only if the flag is set again.
		if(settings.isFullscreen && settings.pendingAction == 1){
			settings.isFullscreen = false;
			ConnectionManager.showOutOfChips(this,true,false);
			DebugLogger.log("_buyChips 13");	
		}
		ConnectionManager.onActivityResume(this);
	}
}
