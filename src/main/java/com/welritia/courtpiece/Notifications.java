/*
 * Shows the player's pending notifications as a right-aligned panel and turns taps on each row
 * into server requests. onCreate builds the views, installs the static messageHandler and asks the
 * server for the list; onResume points settings.uiHandler at that handler, so replies arrive in
 * handleMessage. The 1047 reply is parsed by parseNotifications into the shared notifications
 * list, which NotificationAdapter renders. Row buttons record selectedPosition, send their server
 * events, then call refreshList to drop that row locally. When opened from a game (fromPlaying),
 * some events are relayed to PlayingActivity.handler instead of starting a new game screen.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.ui.BaseActivity;

import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends BaseActivity implements OnClickListener{
	
	FrameLayout mainFrame;
	TextView titleView, noDataView;
	ImageView closeButton;
	ListView listView;
	Button readAllButton;
	NotificationAdapter adapter;
	/**
	 * One map per notification row, keyed by the strings written in parseNotifications; the
	 * adapter holds this same list object, so refreshList's removal is what the rebuilt adapter
	 * shows.
	 */
	ArrayList<HashMap<String, String>> notifications = new ArrayList<HashMap<String,String>>();
	
	GameSettings settings = GameSettings.getInstance();
	ImageLoader imageLoader = ImageLoader.getInstance();
	LoaderView loader;
	FontProvider fontManager;
	/**
	 * Index of the row whose button was tapped last; each row click handler sets it just before
	 * refreshList removes that index.
	 */
	int selectedPosition = 0;
	
	SoundManager soundManager;
	Animation buttonAnimation;
	/**
	 * Both fields come from the launching intent: fromPlaying decides whether replies are relayed
	 * to PlayingActivity or start it, and tableId is compared with a table invite's table_id to
	 * detect an invite to the current game.
	 */
	boolean fromPlaying = false;
	String tableId = "";
	
	/**
	 * Needs fontManager to be set already, since the typefaces are applied here; onCreate creates
	 * it before calling this method.
	 */
	private void findViews() {
		mainFrame = (FrameLayout)findViewById(R.id.main_frame);
		titleView = (TextView)findViewById(R.id.title);
		closeButton = (ImageView)findViewById(R.id.close);
		listView = (ListView)findViewById(R.id.list_view);
		readAllButton = (Button)findViewById(R.id.read_all);
		noDataView = (TextView)findViewById(R.id.no_data);
		
		// Both stay hidden until parseNotifications or refreshList finds an empty list and shows
		// noDataView.
		noDataView.setVisibility(View.GONE);
		readAllButton.setVisibility(View.GONE);
		
		buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		
		readAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22));
		noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(27));
		titleView.setTypeface(fontManager.typeface);
		readAllButton.setTypeface(fontManager.typeface);
		noDataView.setTypeface(fontManager.typeface);
		
		layoutViews();
		
		closeButton.setOnClickListener(this);
		readAllButton.setOnClickListener(this);
	}

	private void layoutViews() {
		// Sizes are fractions of a 1280x720 design; on a 1920x1080 screen the panel is
		// 1920*800/1280 = 1200 px wide and fills the height, pinned to the top-right corner.
		int width = settings.screenWidth*800/1280;
		int height = LayoutParams.MATCH_PARENT;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP|Gravity.RIGHT);
		mainFrame.setLayoutParams(frameParams);
		
		// The title, list and empty-text all use a 440/1280 width, 660 px on a 1920-wide screen.
		width = settings.screenWidth*440/1280;
		height = LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams)titleView.getLayoutParams()).width = width;
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP|Gravity.RIGHT);
		// (120-2)*1080/720 = 177 px on a 1080-high screen, which places the list below the title
		// area; the list and the empty-text share this one params object.
		listParams.topMargin = (120-2)*settings.screenHeight/720;
		
		listView.setLayoutParams(listParams);
		noDataView.setLayoutParams(listParams);
		
		width = settings.screenWidth*148/1280;
		// On a 1920-wide screen the button is 222 px wide and 222*60/148 = 90 px high, keeping the
		// 148:60 ratio.
		height = width*60/148;
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		// 222*1.4 = 310.8, truncated to 310 px on the same screen, shifting the bottom-centered
		// button to the right.
		buttonParams.leftMargin = (int)(width*1.4);
		
		readAllButton.setLayoutParams(buttonParams);
	}
	
	/**
	 * Static so the networking side can deliver replies through settings.uiHandler, which onResume
	 * sets; finish clears it so no message reaches a closed screen.
	 */
	public static Handler messageHandler;
	private void createHandler(){
		// server responses routed to this screen, keyed by event code
		messageHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Every handled code hides the loader first except 2009; only 1027, 1018, 1047 and
				// 1054 act further, and any other code is ignored.
				if(msg.what==1027){
					loader.hideLoader();
					try {
						// A 1027 reply opens a dialog with data.title and data.msg only when err
						// is false; parse errors are swallowed and nothing is shown.
						JSONObject msgObject = new JSONObject(msg.obj.toString());
						boolean err = msgObject.getBoolean("err");
						if(!err){
							String message = msgObject.getJSONObject("data").getString("msg");
							String title = msgObject.getJSONObject("data").getString("title");
							showAlertDialog(title, message);
						}
					} catch(Exception e){
						
					}
				}else if(msg.what==1018){
					loader.hideLoader();
					// A 1018 reply carries the game payload: from a game it is handed back to
					// PlayingActivity and this screen closes; otherwise PlayingActivity starts
					// with it as DATA and TUT 0, then this screen finishes.
					if(fromPlaying){
						Message message = new Message();
						message.what = 1018;
						message.obj =  msg.obj.toString();
						if(PlayingActivity.handler!=null)
							PlayingActivity.handler.sendMessage(message);
						
						finish();
						overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
					}else{
						Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
						intent.putExtra("DATA", msg.obj.toString());
						intent.putExtra("TUT", 0);
						startActivity(intent);
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						finish();
					}
				}else if(msg.what==1006){
					loader.hideLoader();
				}else if(msg.what==1053){
					loader.hideLoader();
				}else if(msg.what==1060){
					loader.hideLoader();
				}else if(msg.what==2010){
					loader.hideLoader();
				}else if(msg.what==1047){
					loader.hideLoader();
					// The 1047 reply holds the notification list that onCreate requested.
					parseNotifications(msg.obj.toString());
				}else if(msg.what==2005){
					loader.hideLoader();
				}else if(msg.what==1054){
					loader.hideLoader();
					// When opened from a game, PlayingActivity is told with code 2006 and arg1
					// 1054.
					if(fromPlaying){
						Message message = new Message();
						message.what = 2006;
						message.arg1 = 1054;
						if(PlayingActivity.handler!=null)
							PlayingActivity.handler.sendMessage(message);
					}
				}else if(msg.what==2009){
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				}
				// Returning false lets the Handler's own handleMessage run as well, which here is
				// the default one.
				return false;
			}
		});
	}
	
	/**
	 * Builds a non-cancelable dialog that only the OK button closes; show and dismiss go through
	 * ConnectionManager rather than being called on the dialog directly.
	 */
	private void showAlertDialog(String title, String message){
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(false);
		Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		
		FrameLayout mainFrame = (FrameLayout)dialog.findViewById(R.id.main_frame);
		LinearLayout mainLinear = (LinearLayout)dialog.findViewById(R.id.main_linear);
		TextView titleView = (TextView)dialog.findViewById(R.id.title);
		ImageView lineImage = (ImageView)dialog.findViewById(R.id.line);
		TextView messageView = (TextView)dialog.findViewById(R.id.message);
		
		Button okButton = (Button)dialog.findViewById(R.id.button1);
		
		//set text sizes
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		
		titleView.setTypeface(fontManager.typeface);
		messageView.setTypeface(fontManager.typeface);
		okButton.setTypeface(fontManager.typeface);
		
		titleView.setText(String.format("%s", title));
		messageView.setText(String.format("%s", message));
		okButton.setText(String.format("%s", "OK"));
		
		//layoutviews
		int width = 1280*settings.screenWidth/1280;
		int height = 720*settings.screenHeight/720;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		mainFrame.setLayoutParams(frameParams);
		
		// The content column is 650/1280 of the width, 975 px on a 1920-wide screen, with
		// wrap-content height.
		width = 650*settings.screenWidth/1280;
		height = LayoutParams.WRAP_CONTENT;
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		mainLinear.setLayoutParams(linearParams);
		
		width = 160*settings.screenWidth/1280;
		// The divider keeps a 160:6 ratio: 240 px wide gives 240*6/160 = 9 px high; its 15 px
		// margins are not scaled.
		height = width*6/160;
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(width, height);
		lineParams.bottomMargin = 15;
		lineParams.topMargin = 15;
		lineImage.setLayoutParams(lineParams);
		
		width = LayoutParams.WRAP_CONTENT;
		height = LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(width, height);
		// 15*1080/720 = 22 px above and below the message on a 1080-high screen.
		messageParams.topMargin = 15*settings.screenHeight/720;
		messageParams.bottomMargin = messageParams.topMargin;
		messageView.setLayoutParams(messageParams);
		
		
		width = 177*settings.screenWidth/1280;
		// 177*1920/1280 = 265 px wide, 265*77/177 = 115 px high, with a top margin of 115/5 = 23
		// px.
		height = width*77/177;
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(width, height);
		okParams.topMargin = height/5;
		okButton.setLayoutParams(okParams);
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(soundManager!=null)
					soundManager.playButtonClick();
				
				okButton.startAnimation(buttonAnimation);
				ConnectionManager.dismissDialog(dialog);
			}
		});
		
		ConnectionManager.showDialog(dialog);
	}
	
	/**
	 * Removes the tapped row locally without another server request; an out-of-range
	 * selectedPosition throws inside the try and the list stays as it was.
	 */
	private void refreshList(){
		try{
			notifications.remove(selectedPosition);
		}catch(Exception e){
			
		}
		DebugLogger.log("WWWWWWWWWWW NOTI LIST SIZE:: "+notifications.size());
		// The adapter is dropped and a new one built over the same list so the ListView redraws
		// every row; when the last row goes, the empty-text is shown instead.
		listView.setAdapter(null);
		if(notifications.size()>0){
			adapter = new NotificationAdapter(notifications);
			listView.setAdapter(adapter); 
		}else{
			noDataView.setVisibility(View.VISIBLE);
			readAllButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the list only when err is false; on err true nothing changes, and any parse failure
	 * (bad JSON or a missing key) shows the empty-text instead of a list.
	 */
	private void parseNotifications(String json){
		try{
			JSONObject jObject = new JSONObject(json);
			boolean err = jObject.getBoolean("err");
			if(!err){
				JSONArray array = jObject.getJSONArray("data");
				// Cleared before parsing, so an exception partway through leaves only the rows
				// added before the bad entry while the empty-text is shown.
				notifications.clear();
				if(array.length()!=0){
					for(int i=0;i<array.length();i++){
						JSONObject object = array.getJSONObject(i);
						
						// The mt field picks which server keys fill the map; entries with an mt
						// value not listed below are skipped, and the adapter is still set even
						// when every entry was skipped.
						String notiType = object.getString("mt");
						HashMap<String, String> map = new HashMap<String, String>();
						if(notiType.equals("table")){
							map.put("noti_mt", notiType);
							// The id goes under settings.idColumn and the picture under
							// settings.imageColumn, the same keys the adapter and ServerEvents
							// calls read back.
							map.put(settings.idColumn, object.getString("id"));
							map.put("table_id", object.getString("t_id"));
							map.put("name",object.getString("name"));
							map.put("boot_value", object.getString("bv"));
							map.put("type", object.getString("type"));
							map.put(settings.imageColumn, object.getString("pp"));
							map.put("noti_id", object.getString("nid"));
							map.put("msg", "");
							// Only table entries store index, which the accept handler passes to
							// sendJoinTableByIndex with table_id.
							map.put("index", object.getString("index"));
							
							notifications.add(map);
						}else if(notiType.equals("chat")){
							map.put("noti_mt", notiType);
							// Chat entries take the sender fields s_id and s_name as id and name
							// and keep msg for the reply screen, which receives the whole map.
							map.put(settings.idColumn, object.getString("s_id"));
							map.put("table_id", "");
							map.put("name",object.getString("s_name"));
							map.put("boot_value", "");
							map.put("type", object.getString("type"));
							map.put(settings.imageColumn, object.getString("pp"));
							map.put("noti_id", object.getString("nid"));
							map.put("msg", object.getString("msg"));
							
							notifications.add(map);
						}else if(notiType.equals("buddy")){
							map.put("noti_mt", notiType);
							map.put(settings.idColumn, object.getString("id"));
							map.put("table_id", "");
							map.put("name",object.getString("name"));
							map.put("boot_value", "");
							map.put("type", "");
							map.put(settings.imageColumn, object.getString("pp"));
							map.put("noti_id", object.getString("nid"));
							map.put("msg", "");
							
							notifications.add(map);
						}else if(notiType.equals("chips")){
							map.put("noti_mt", notiType);
							map.put(settings.idColumn, object.getString("id"));
							map.put("table_id", "");
							map.put("name",object.getString("name"));
							// For chips and invitefriendrecieve the uc value is stored under
							// boot_value, and getView later reads it with Long.parseLong.
							map.put("boot_value", object.getString("uc"));
							map.put("type", "");
							map.put(settings.imageColumn, object.getString("pp"));
							map.put("noti_id", object.getString("nid"));
							map.put("msg", "");
							
							notifications.add(map);
						}else if(notiType.equals("invitefriendrecieve")){
							map.put("noti_mt", notiType);
							map.put(settings.idColumn, object.getString("id"));
							map.put("table_id", "");
							map.put("name",object.getString("name"));
							map.put("boot_value", object.getString("uc"));
							map.put("type", "");
							map.put(settings.imageColumn, object.getString("pp"));
							map.put("noti_id", object.getString("nid"));
							map.put("msg", "");
							
							notifications.add(map);
						}else if(notiType.equals("reject")){
							// Reject entries have no table_id, boot_value or type keys, so reading
							// those keys on them yields null; getView hides the accept, block and
							// ignore buttons for this type.
							map.put("noti_mt", notiType);
							map.put(settings.idColumn, object.getString("id"));
							map.put("name",object.getString("name"));
							map.put(settings.imageColumn, object.getString("pp"));
							map.put("noti_id", object.getString("nid"));
							map.put("msg", object.getString("msg"));
							
							notifications.add(map);
						}
					}
					adapter = new NotificationAdapter(notifications);
					listView.setAdapter(adapter);
				}else{
					noDataView.setVisibility(View.VISIBLE);
					readAllButton.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			noDataView.setVisibility(View.VISIBLE);
			readAllButton.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Renders each map as a row whose visible buttons depend on noti_mt, and wires those buttons
	 * to server events and to refreshList.
	 */
	private class NotificationAdapter extends BaseAdapter{
		
		ArrayList<HashMap<String, String>> items;
		NotificationAdapter(ArrayList<HashMap<String, String>> array){
			items = array;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map; rows read their data straight from items.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows are inflated, scaled and given a ViewHolder once; recycled rows reuse the
			// holder from the view's tag.
			ViewHolder holder = null;
			if(convertView==null){
				try{
					convertView = getLayoutInflater().inflate(R.layout.notifications_list_item, parent, false);
					holder = new ViewHolder();
					
					holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.main_linear);
					holder.avatarImage = (CircularImageView)convertView.findViewById(R.id.image);
					holder.nameText = (TextView)convertView.findViewById(R.id.name);
					holder.descText = (TextView)convertView.findViewById(R.id.desc);
					holder.acceptButton = (Button)convertView.findViewById(R.id.accept);
					holder.blockButton = (Button)convertView.findViewById(R.id.block);
					holder.ignoreButton = (Button)convertView.findViewById(R.id.ignore);
					holder.messageIcon = (ImageView)convertView.findViewById(R.id.message);
					holder.chipLayout = (LinearLayout) convertView.findViewById(R.id.chip_wala_linear);
					holder.beforeText = (TextView)convertView.findViewById(R.id.before_txt);
					holder.afterText = (TextView)convertView.findViewById(R.id.after_txt);
					holder.chipIcon = (ImageView)convertView.findViewById(R.id.chip_icn);
					
					//scale views
					int height = 155*settings.screenHeight/720;
					LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)holder.chipIcon.getLayoutParams();
					imageParams.width = 18*settings.screenWidth/1280;
					imageParams.height = imageParams.width;
					FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
					holder.contentLayout.setLayoutParams(contentParams);
					
					// Avatar 52*1.5 = 78 px square with a 15 px right margin; the dismiss icon is
					// 75 px with a 75/7 = 10 px margin shared by the buttons.
					int width = 52*settings.screenWidth/1280;
					height = width;
					LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(width, height);
					imageParam.rightMargin = width/5;
					holder.avatarImage.setLayoutParams(imageParam);
					
					width = 50*settings.screenWidth/1280;
					height = width;
					int margin = width/7;
					LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(width, height);
					iconParam.rightMargin = margin;
					holder.messageIcon.setLayoutParams(iconParam);
					
					width = 110*settings.screenWidth/1280;
					// Buttons are 110*1.5 = 165 px wide and 165*61/120 = 83 px high; accept also
					// gets a 165/4 = 41 px left margin, and all three get an 83/7 = 11 px top
					// margin.
					height = width*61/120;
					LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(width, height);
					buttonParam.setMargins(width/4, height/7, margin, 0);
					holder.acceptButton.setLayoutParams(buttonParam);
					
					buttonParam = new LinearLayout.LayoutParams(width, height);
					buttonParam.setMargins(0, height/7, margin, 0);
					holder.blockButton.setLayoutParams(buttonParam);
					// Block and ignore share one params object, so their sizes and margins always
					// match.
					holder.ignoreButton.setLayoutParams(buttonParam);
					
					//set text sizes
					holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
					holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(19));
					holder.beforeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(20));
					holder.afterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(20));
					holder.acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
					holder.blockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
					holder.ignoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
					
					//set fonts
					holder.nameText.setTypeface(fontManager.typeface);
					holder.descText.setTypeface(fontManager.typeface);
					holder.beforeText.setTypeface(fontManager.typeface);
					holder.afterText.setTypeface(fontManager.typeface);
					holder.acceptButton.setTypeface(fontManager.typeface);
					holder.blockButton.setTypeface(fontManager.typeface);
					holder.ignoreButton.setTypeface(fontManager.typeface);
					
					//set invisible
					holder.messageIcon.setVisibility(View.GONE);
					
					convertView.setTag(holder);
				} catch(Exception e){
					
				}
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			try{
				// A recycled row may carry another type's state, so text and visibility are reset
				// to the default layout before the type-specific branch changes them.
				holder.blockButton.setText("Block");
				holder.acceptButton.setVisibility(View.VISIBLE);
				holder.blockButton.setVisibility(View.VISIBLE);
				holder.descText.setVisibility(View.VISIBLE);
				holder.messageIcon.setVisibility(View.GONE);
				holder.chipLayout.setVisibility(View.GONE);
				holder.chipIcon.setVisibility(View.VISIBLE);
				if(items.get(position).get("noti_mt").equals("table")){
					holder.ignoreButton.setVisibility(View.VISIBLE);
					holder.acceptButton.setText("Accept");
					holder.blockButton.setText("Never");
					
					String descString = "";
					// Type PR shows the private-table wording; any other type shows the public
					// one, with the boot value formatted by PreferenceManager.
					if(items.get(position).get("type").equals("PR"))
						descString = "invited you on private table (bv: "+ PreferenceManager.formatStringNumber(items.get(position).get("boot_value"))+").";
					else
						descString = "invited you on public table (bv: "+ PreferenceManager.formatStringNumber(items.get(position).get("boot_value"))+").";
					holder.descText.setText(String.format("%s", descString));
				}else if(items.get(position).get("noti_mt").equals("chat")){
					holder.ignoreButton.setVisibility(View.GONE);
					holder.acceptButton.setText("Reply");
					// Chat rows keep block visible with the default Block text and hide ignore;
					// accept becomes Reply.
					holder.descText.setText("sent a message to you.");
				}else if(items.get(position).get("noti_mt").equals("buddy")){
					holder.ignoreButton.setVisibility(View.VISIBLE);
					holder.acceptButton.setText("Accept");
					holder.descText.setText("sent a buddy request");
				}else if(items.get(position).get("noti_mt").equals("chips")){
					holder.acceptButton.setVisibility(View.GONE);
					holder.blockButton.setVisibility(View.GONE);
					holder.ignoreButton.setVisibility(View.GONE);
					holder.messageIcon.setVisibility(View.VISIBLE);
					holder.messageIcon.setImageResource(R.drawable.btn_close_play);
					holder.descText.setVisibility(View.GONE);
					holder.chipLayout.setVisibility(View.VISIBLE);
					holder.beforeText.setText("Sent You :- ");
					// A boot_value that is not a whole number makes parseLong throw; the outer
					// catch then leaves this row with the text and listeners of its previous
					// binding.
					holder.afterText.setText(String.format("%s chips", PreferenceManager.formatCompact(Long.parseLong(items.get(position).get("boot_value")))));
				}else if(items.get(position).get("noti_mt").equals("invitefriendrecieve")){
					holder.acceptButton.setVisibility(View.GONE);
					holder.blockButton.setVisibility(View.GONE);
					holder.ignoreButton.setVisibility(View.GONE);
					holder.messageIcon.setVisibility(View.VISIBLE);
					holder.messageIcon.setImageResource(R.drawable.btn_close_play);
					holder.descText.setVisibility(View.GONE);
					holder.chipLayout.setVisibility(View.VISIBLE);
					holder.beforeText.setText("Invite Bonus ");
					holder.afterText.setText(String.format("%s received", PreferenceManager.formatCompact(Long.parseLong(items.get(position).get("boot_value")))));
				}else if(items.get(position).get("noti_mt").equals("reject")){
					DebugLogger.log("NOTI_....");
					holder.acceptButton.setVisibility(View.GONE);
					holder.blockButton.setVisibility(View.GONE);
					holder.ignoreButton.setVisibility(View.GONE);
					holder.messageIcon.setVisibility(View.VISIBLE);
					holder.messageIcon.setImageResource(R.drawable.btn_close_play);
					holder.descText.setVisibility(View.GONE);
					holder.chipLayout.setVisibility(View.VISIBLE);
					holder.chipIcon.setVisibility(View.GONE);
					holder.beforeText.setText("");
					// Reject rows show only the server's msg text, without the chip icon, and can
					// only be dismissed.
					holder.afterText.setText(items.get(position).get("msg"));
				}
				
				imageLoader.loadImage(Notifications.this, PreferenceManager.toAbsoluteUrl(items.get(position).get(settings.imageColumn)), holder.avatarImage);
				holder.nameText.setText(String.format("%s", items.get(position).get("name")));
				
				holder.acceptButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Every row handler stores the tapped position first, because refreshList
						// removes by selectedPosition.
						selectedPosition = position;
						soundManager.playButtonClick();
						// Buddy accept sends an add request and chat accept opens MessageScreen
						// with the whole map; every accept then dismisses the notification and
						// removes the row.
						if(items.get(position).get("noti_mt").equals("buddy")){
							ServerEvents.sendAddBuddy(PreferenceManager.getId(), items.get(position).get(settings.idColumn));
						}else if(items.get(position).get("noti_mt").equals("chat")){
							Intent intent = new Intent(getApplicationContext(), MessageScreen.class);
							intent.putExtra("DATA", items.get(position));
							intent.putExtra("IsFrom", true);
							startActivity(intent);
							overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						}
						else if(items.get(position).get("noti_mt").equals("table")){
							
							// Accepting an invite to the table currently being played sends 1072
							// to PlayingActivity before the join request.
							if(!tableId.equals("")&&items.get(position).get("table_id").equals(tableId)&&PlayingActivity.handler!=null){
								Message message = new Message();
								message.what = 1072;
								PlayingActivity.handler.sendMessage(message);
							}
							
							loader.showLoader();
							// When opened from a game, PlayingActivity is told with code 2006 and
							// arg1 1047 before the join; the 1018 reply then closes or switches
							// this screen.
							if(fromPlaying){
								Message message = new Message();
								message.what = 2006;
								message.arg1 = 1047;
								if(PlayingActivity.handler!=null)
									PlayingActivity.handler.sendMessage(message);
							}
							
							// This local table id is the invite's own; the check above compares
							// against the field set from the intent.
							String tableId = items.get(position).get("table_id");
							ServerEvents.sendJoinTableByIndex(tableId, items.get(position).get("index"));
						}
						
						ServerEvents.sendDismissNotification(items.get(position).get("noti_id"));
						refreshList();
					}
				});
				
				holder.blockButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						soundManager.playButtonClick();
						
						// Block sends 1072 to PlayingActivity for an invite to the current table,
						// and for every buddy request when that handler exists.
						if(items.get(position).get("noti_mt").equals("table")){
							if(!tableId.equals("")&&items.get(position).get("table_id").equals(tableId)&&PlayingActivity.handler!=null){
								Message message = new Message();
								message.what = 1072;
								PlayingActivity.handler.sendMessage(message);
							}
						}else if(items.get(position).get("noti_mt").equals("buddy")){
							if(PlayingActivity.handler!=null){
								Message message = new Message();
								message.what = 1072;
								PlayingActivity.handler.sendMessage(message);
							}
						}
						
						// Whatever the type, block sends three events: block the sender, remove
						// their buddy request, dismiss the notification.
						ServerEvents.sendBlockBuddy(items.get(position).get(settings.idColumn));
						ServerEvents.sendRemoveBuddyRequest(PreferenceManager.getId(), items.get(position).get(settings.idColumn));
						ServerEvents.sendDismissNotification(items.get(position).get("noti_id"));
						refreshList();
					}
				});
				
				holder.ignoreButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						soundManager.playButtonClick();
						selectedPosition = position;
						// Ignore sends 1072 only for an invite to the current table, then removes
						// the request and dismisses the notification without blocking.
						if(items.get(position).get("noti_mt").equals("table")){
							if(!tableId.equals(""))
								if(items.get(position).get("table_id").equals(tableId)){
									Message message = new Message();
									message.what = 1072;
									try{
										if(PlayingActivity.handler!=null)
											PlayingActivity.handler.sendMessage(message);
									}catch(Exception e){
										
									}
								}
						}
						ServerEvents.sendRemoveBuddyRequest(PreferenceManager.getId(), items.get(position).get(settings.idColumn));
						ServerEvents.sendDismissNotification(items.get(position).get("noti_id"));
						refreshList();
					}
				});
				
				// The dismiss icon is visible only on chips, invitefriendrecieve and reject rows;
				// it just dismisses the notification and removes the row.
				holder.messageIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						try{
							soundManager.playButtonClick();
						}catch(Exception e){
							
						}
						ServerEvents.sendDismissNotification(items.get(position).get("noti_id"));
						refreshList();
					}
				});
				
			}catch(Exception e){
				
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so getView binds recycled rows without repeated
		 * findViewById calls.
		 */
		class ViewHolder{
			LinearLayout contentLayout, chipLayout;
			CircularImageView avatarImage;
			TextView nameText, descText, beforeText, afterText;
			Button acceptButton, blockButton, ignoreButton;
			ImageView messageIcon,chipIcon;
		}
	}
	
	@Override
	public void finish() {
		// Removes pending callbacks and messages and nulls the static handler before closing, so
		// queued replies are not handled after this screen closes.
		if(messageHandler!=null){
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}
	
	private long lastClickTime = 0;
	@Override
	public void onClick(View v) {
		// Taps less than 1000 ms after the last accepted tap are dropped: at 400 ms a second tap
		// is ignored and the timestamp keeps its old value; only the close button acts here.
		if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
		    return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		if(v==closeButton){
			closeButton.startAnimation(buttonAnimation);
			if(soundManager!=null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// If the layout cannot be inflated the screen closes at once and none of the later
			// setup runs.
			setContentView(R.layout.notifications);
		}catch(Exception e){
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// loader and fontManager are created before findViews, which applies the typeface, and
		// createHandler runs before the request below so a reply has a handler to reach.
		loader = new LoaderView(this);
		fontManager = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		
		findViews();
		createHandler();
		
		// The launching intent must carry extras with a Playing flag, and with TableId when that
		// flag is true.
		fromPlaying = getIntent().getExtras().getBoolean("Playing");
		if(fromPlaying)
			tableId = getIntent().getExtras().getString("TableId");
		
		// The loader stays visible until a handled reply (such as the 1047 list) hides it.
		loader.showLoader();
		ServerEvents.sendGetNotifications();
	}
	
	@Override
	protected void onDestroy() {
		try{
			// Clears the background and image drawables from these views before destruction;
			// failures are ignored.
			mainFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);
			readAllButton.setBackgroundResource(0);
		}catch(Exception e){
			
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Server replies are delivered through settings.uiHandler, so this screen takes over that
		// slot each time it returns to the foreground.
		settings.uiHandler = messageHandler;
		ConnectionManager.onActivityResume(this);
	}
}
