/*
 * Shows the chat history with one partner and lets the user send a new message to that partner.
 * onCreate reads the intent and fills messages either from a push payload or by filtering the
 * shared settings.buddyChatHistory. It then hands that same list to MessageAdapter, which renders
 * each entry as a colored name followed by the message. initViews must run before the list is
 * filled, because it looks up messageList. Sending appends the entry to both the shared history
 * and the local list, sends it through ServerEvents, then closes the screen.
 */
package com.welritia.courtpiece;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chat screen for one partner. Each entry is a map with the partner id under settings.idColumn,
 * plus "name" and "msg". The intent must carry extras: "IsFrom" true means "DATA" is a
 * serializable map from a push, otherwise "DATA" is the partner id string.
 */
public class MessageScreen extends BaseActivity implements OnClickListener {
	FrameLayout mainFrame, backgroundFrame;
	TextView titleView;
	LinearLayout mainLinear, bottomLinear;
	ListView messageList;
	ImageView closeButton;
	EditText chatEdit;
	Button sendButton, deleteHistoryButton, userProfileButton, blockUserButton;
	GameSettings settings = GameSettings.getInstance();
	SoundManager soundManager;
	/**
	 * Shared by reference with MessageAdapter, so entries added here appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	/**
	 * Partner id taken from the push map or from the DATA extra, and stored under idColumn in
	 * every entry built on this screen.
	 */
	String chatPartner = "";
	boolean fromPush = false;
	MessageAdapter adapter;
	FontProvider typefaces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_screen);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		typefaces = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		initViews();
		// getExtras() must not be null here, or this line throws; a missing IsFrom key reads as
		// false.
		fromPush = getIntent().getExtras().getBoolean("IsFrom");
		messages.clear();
		if (fromPush) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("DATA");
			chatPartner = data.get(settings.idColumn);
			String msg = data.get("msg");
			// An array-style payload is read as JSON, so ["hi","ok"] yields two entries and a
			// comma, bracket or quote inside one message stays part of it.
			JSONArray msgArray = null;
			// A payload that is not a JSON array throws, which leaves msgArray null and sends
			// control to the single-entry branch below.
			try {
				msgArray = new JSONArray(msg);
			} catch (JSONException e) {
			}
			if (msgArray != null) {
				for (int i = 0; i < msgArray.length(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put(settings.idColumn, chatPartner);
					// The " : " suffix is added here so the adapter can print name and message
					// side by side; if the map has no name, the row shows "null : ".
					item.put("name", data.get("name") + " : ");
					// optString gives the string form of each element, so a payload of [1,2]
					// yields the two entries "1" and "2".
					item.put("msg", msgArray.optString(i));
					messages.add(item);
				}
			} else {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put(settings.idColumn, chatPartner);
				item.put("name", data.get("name") + " : ");
				item.put("msg", msg);
				messages.add(item);
			}
			adapter = new MessageAdapter(messages);
			messageList.setAdapter(adapter);
		} else {
			// History comes from the shared settings.buddyChatHistory, filtered by partner id in list
			// order. Every entry there must hold idColumn, or equals() is called on null.
			chatPartner = getIntent().getExtras().getString("DATA");
			for (int i = 0; i < settings.buddyChatHistory.size(); i++) {
				HashMap<String, String> data = settings.buddyChatHistory.get(i);
				if (data.get(settings.idColumn).equals(chatPartner)) {
					messages.add(data);
				}
			}
			adapter = new MessageAdapter(messages);
			messageList.setAdapter(adapter);
		}
	}

	/**
	 * Looks up every view, scales text with scaleFloatToWidth, applies the shared typeface, lays
	 * the views out and routes their clicks to onClick. bottomLinear, which holds the history,
	 * profile and block buttons, starts hidden.
	 */
	private void initViews() {
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		titleView = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);
		mainLinear = (LinearLayout) findViewById(R.id.main_linear);
		messageList = (ListView) findViewById(R.id.message_list);
		chatEdit = (EditText) findViewById(R.id.edit_chat);
		sendButton = (Button) findViewById(R.id.send);
		deleteHistoryButton = (Button) findViewById(R.id.delete_history);
		userProfileButton = (Button) findViewById(R.id.user_profile);
		blockUserButton = (Button) findViewById(R.id.block_user);
		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
		// findViewById returns null when the id is absent, so backgroundFrame can be null; the try
		// block in onDestroy also covers that case.
		try {
			backgroundFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
		} catch (Exception e) {
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		chatEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		deleteHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		userProfileButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		blockUserButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		titleView.setTypeface(typefaces.typeface);
		chatEdit.setTypeface(typefaces.typeface);
		sendButton.setTypeface(typefaces.typeface);
		deleteHistoryButton.setTypeface(typefaces.typeface);
		userProfileButton.setTypeface(typefaces.typeface);
		blockUserButton.setTypeface(typefaces.typeface);
		layoutViews();
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteHistoryButton.setOnClickListener(this);
		userProfileButton.setOnClickListener(this);
		blockUserButton.setOnClickListener(this);
		bottomLinear.setVisibility(View.GONE);
	}

	/**
	 * Sizes are reference pixels scaled to the real screen: widths by screenWidth/1280 and heights
	 * by screenHeight/720, multiplying before the integer division. On a 1920-wide screen the
	 * close button is 84*1920/1280 = 126 px wide and 126*83/84 = 124 px tall, so it keeps its
	 * 84:83 shape.
	 */
	private void layoutViews() {
		FrameLayout.LayoutParams frmParams = new FrameLayout.LayoutParams(84 * settings.screenWidth / 1280, 84
			* settings.screenWidth / 1280 * 83 / 84, Gravity.RIGHT | Gravity.TOP);
		frmParams.rightMargin = 18 * settings.screenWidth / 1280;
		frmParams.topMargin = 14 * settings.screenHeight / 720;
		closeButton.setLayoutParams(frmParams);
		frmParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		frmParams.topMargin = 35 * settings.screenHeight / 720;
		titleView.setLayoutParams(frmParams);
		frmParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		frmParams.topMargin = 135 * settings.screenHeight / 720;
		mainLinear.setLayoutParams(frmParams);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(500 * settings.screenWidth / 1280, 400 * settings.screenHeight / 720);
		messageList.setLayoutParams(lp);
		int pad = 15 * settings.screenWidth / 1280;
		int width = 400 * settings.screenWidth / 1280;
		// Height follows width at 61:400, so at 1280 wide the field is 400 by 61 px.
		int height = width * 61 / 400;
		lp = new LinearLayout.LayoutParams(width, height);
		lp.topMargin = 10 * settings.screenHeight / 720;
		chatEdit.setLayoutParams(lp);
		chatEdit.setPadding(pad, 0, pad, 0);
		width = 88 * settings.screenWidth / 1280;
		height = width * 62 / 88;
		lp = new LinearLayout.LayoutParams(width, height);
		lp.leftMargin = 10 * settings.screenWidth / 1280;
		lp.topMargin = 10 * settings.screenHeight / 720;
		sendButton.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.topMargin = 70 * settings.screenHeight / 720;
		bottomLinear.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams(237 * settings.screenWidth / 1280, 237 * settings.screenWidth / 1280 * 79 / 237);
		deleteHistoryButton.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams(237 * settings.screenWidth / 1280, 237 * settings.screenWidth / 1280 * 79 / 237);
		lp.leftMargin = 30 * settings.screenWidth / 1280;
		// userProfileButton and blockUserButton share this one params object, so both get the
		// 30-unit left margin.
		userProfileButton.setLayoutParams(lp);
		blockUserButton.setLayoutParams(lp);
	}

	/**
	 * Kept in each row's tag, so a recycled row reuses its views instead of calling findViewById
	 * again.
	 */
	private class ViewHolder {
		TextView text;
		ImageView dots;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			if (soundManager != null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (v == sendButton) {
			// Input that is only whitespace is ignored, but the text that is stored and sent is
			// the untrimmed original.
			if (chatEdit.getText().toString().trim().length() != 0) {
				if (soundManager != null)
					soundManager.playButtonClick();
				String chat = chatEdit.getText().toString();
				HashMap<String, String> item = new HashMap<String, String>();
				item.put(settings.idColumn, chatPartner);
				item.put("name", "Me" + " : ");
				item.put("msg", chat);
				// Adding to buddyChatHistory lets the message reappear when this partner's history is
				// opened again. Adding to messages shows it in the open list.
				settings.buddyChatHistory.add(item);
				messages.add(item);
				// Both onCreate branches set adapter, so the else path runs only if that
				// assignment was skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Scrolls so the newly added last row is visible.
					messageList.setSelection(adapter.getCount() - 1);
				} else {
					adapter = new MessageAdapter(messages);
					messageList.setAdapter(adapter);
				}
				// PreferenceManager.getId() supplies the sender id, and the message goes out with
				// the type "private".
				ServerEvents.sendChatMessage(PreferenceManager.getId(), chatPartner, chat, "private");
				chatEdit.getText().clear();
				// Each send closes the screen; the entry stays in buddyChatHistory and shows again
				// when this partner's chat is reopened.
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the drawables before teardown; a null view such as a missing backgroundFrame
		// throws, the remaining resets are skipped, and the empty catch swallows the exception.
		try {
			backgroundFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);
			chatEdit.setBackgroundResource(0);
			sendButton.setBackgroundResource(0);
			deleteHistoryButton.setBackgroundResource(0);
			userProfileButton.setBackgroundResource(0);
			blockUserButton.setBackgroundResource(0);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Renders the list it was given without copying it, so changes to messages show after
	 * notifyDataSetChanged; getItem and getItemId both return the position.
	 */
	private class MessageAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> items;

		MessageAdapter(ArrayList<HashMap<String, String>> items) {
			this.items = items;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.text_list_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.dots = (ImageView) convertView.findViewById(R.id.dots);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(18));
				holder.text.setTypeface(typefaces.typeface);
				holder.dots.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Name and message are HTML-escaped before they are wrapped in font tags, so markup
			// typed into a message shows as literal text. For "Me : " and "hi", the name appears
			// in the first color and "hi" in white.
			String text = items.get(position).get("name");
			String fcolor = "#F4C514";
			String scolor = "#FFFFFF";
			String f = "<font color=" + fcolor + ">" + " " + TextUtils.htmlEncode(text) + "</font>";
			// String.valueOf turns a missing msg into the text "null" rather than throwing.
			String s = "<font color=" + scolor + ">" + TextUtils.htmlEncode(String.valueOf(items.get(position).get("msg"))) + "</font>";
			text = f + s;
			holder.text.setText(Html.fromHtml(text));
			return convertView;
		}
	}
}
