/*
 * Shows the chat history passed in by the caller, a grid of quick messages and a popup for table
 * join requests from other players. onCreate builds the views and sizes them from the screen width
 * and height against a 1280 by 720 reference layout. It then creates chatHandler, which onResume
 * installs as settings.uiHandler so that server messages reach its callback. Sending a typed or
 * quick message goes through ServerEvents and closes the screen at once. The popup fields keep the
 * last request's ids until accept or dismiss sends them back, and finish empties chatHandler and
 * sets it to null.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Chat screen with a quick-message grid, the chat history and a timed popup for table join
 * requests. Server events reach it through chatHandler once onResume puts that handler into
 * settings.uiHandler.
 */
public class ChatScreen extends BaseActivity implements OnClickListener {

	/**
	 * Static, so it outlives this instance unless finish clears it; initHandler sets it, onResume
	 * installs it and finish sets it back to null.
	 */
	public static Handler chatHandler = null;

	// Views
	FrameLayout mainFrame, bgFrame;
	LinearLayout mainLinear, editLayout, requestFrame;
	TextView titleView, subtitleView, requestText;
	ImageView closeButton, closeRequest, acceptRequest, titleLine;
	ListView chatList;
	EditText chatEdit;
	Button sendButton;
	GridView chatGrid;

	FontProvider typefaceHolder;
	Animation clickAnimation, slideInRight, slideInLeft;
	SoundManager soundManager;

	HistoryAdapter historyAdapter;

	/**
	 * Chat history rows, each a map with "name" and "msg" keys as HistoryAdapter reads them;
	 * onCreate replaces this empty list with the list from the DATA extra.
	 */
	ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();

	LoaderView loader;

	GameSettings settings = GameSettings.getInstance();

	/**
	 * Ids from the latest 1055 join request, sent back by accept and dismiss; requestNid and
	 * requestIndex stay null until a request arrives.
	 */
	String requestNid, requestTableIdValue = "", requestIndex;

	/**
	 * Handler holding the hide timer of the most recent join request popup.
	 */
	private Handler requestHideHandler;

	/**
	 * Time of the last accepted click from SystemClock.elapsedRealtime, used by onClick to drop
	 * repeats within 1000 ms.
	 */
	private long lastClickTime = 0L;

	/**
	 * Looks up the views, applies scaled text sizes and the shared typeface, and sizes the request
	 * popup; layoutViews runs only after every view it uses has been looked up here.
	 */
	private void initViews() {

		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		mainLinear = (LinearLayout) findViewById(R.id.main_linear);
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.title1);
		closeButton = (ImageView) findViewById(R.id.close);
		titleLine = (ImageView) findViewById(R.id.line1);
		chatList = (ListView) findViewById(R.id.chat_list);
		chatEdit = (EditText) findViewById(R.id.edit_chat);
		sendButton = (Button) findViewById(R.id.send_chat);
		editLayout = (LinearLayout) findViewById(R.id.linear_edit);
		chatGrid = (GridView) findViewById(R.id.chat_grid);
		bgFrame = (FrameLayout) findViewById(R.id.mainbgframe);

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_click);

		// Text sizes are in pixels, scaled to the screen width by settings.scaleFloatToWidth, so
		// the same numbers fit any screen.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
		chatEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(19));

		titleView.setTypeface(typefaceHolder.typeface);
		subtitleView.setTypeface(typefaceHolder.typeface);
		chatEdit.setTypeface(typefaceHolder.typeface);
		sendButton.setTypeface(typefaceHolder.typeface);

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequest = (ImageView) findViewById(R.id.close_request);
		acceptRequest = (ImageView) findViewById(R.id.accept_request);

		// Stays hidden until a 1055 message arrives.
		requestFrame.setVisibility(View.GONE);

		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
		requestText.setTypeface(typefaceHolder.typeface, Typeface.BOLD);

		slideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_left);

		acceptRequest.setOnClickListener(this);
		closeRequest.setOnClickListener(this);

		FrameLayout.LayoutParams chatFrameParams;

		int dw = 84 * settings.screenWidth / 1280;
		int dh = dw * 83 / 84;

		chatFrameParams = new FrameLayout.LayoutParams(dw, dh);
		chatFrameParams.topMargin = dh / 17;

		// Layout Request Frame
		FrameLayout.LayoutParams requestFrameParams;
		// The popup keeps the 347 by 76 aspect of the reference layout, then grows by 1.2. On a
		// 1920 wide screen: dw 520, dh 520*76/347 = 113, then 624 by 135 after the int casts
		// truncate.
		dw = 347 * settings.screenWidth / 1280;
		dh = dw * 76 / 347;
		dw = (int) ((double) dw * 1.2);
		dh = (int) ((double) dh * 1.2);
		requestFrameParams = new FrameLayout.LayoutParams(dw, dh,
				Gravity.LEFT | Gravity.TOP);
		// Placed 103/720 of the screen height down and 50/1280 of the width in from the left.
		requestFrameParams.topMargin = 103 * settings.screenHeight / 720;
		requestFrameParams.leftMargin = 50 * settings.screenWidth / 1280;
		requestFrame.setLayoutParams(requestFrameParams);

		/**
		 * Layout Views in Activity
		 */
		layoutViews();

		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	private void layoutViews() {
		/**
		 * Sizes and places the views relative to the screen size.
		 */
		int dh, dw;
		FrameLayout.LayoutParams params;
		LinearLayout.LayoutParams linParams;

		// Title.
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Left margin is 84/1280 of the screen width, 126 px on a 1920 wide screen.
		dw = 84 * settings.screenWidth / 1280;
		dh = dw * 83 / 84;
		params.topMargin = 30 * settings.screenHeight / 720;
		params.leftMargin = dw;
		subtitleView.setLayoutParams(params);

		// Main Linear.
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		mainLinear.setLayoutParams(params);

		dw = 10 * settings.screenWidth / 1280;
		int dwl = 400 * settings.screenWidth / 1280;

		// Chat List View.
		params = (FrameLayout.LayoutParams) chatList.getLayoutParams();
		params.topMargin = 115 * settings.screenHeight / 720;
		params.rightMargin = dw;
		params.leftMargin = dw;
		chatList.setLayoutParams(params);
		chatList.setDividerHeight(10 * settings.screenHeight / 720);

		// Chat Grid View.
		linParams = new LinearLayout.LayoutParams(dwl, LinearLayout.LayoutParams.FILL_PARENT);
		// The grid is 400/1280 of the screen width wide and fills its parent's height.
		linParams.topMargin = 7 * settings.screenHeight / 720;
		chatGrid.setLayoutParams(linParams);
		chatGrid.setVerticalSpacing(20 * settings.screenHeight / 720);

		// Title Line.
		dh = (700 * settings.screenHeight / 720);
		dw = dh * 2 / 500;
		linParams = new LinearLayout.LayoutParams(dw, dh);
		titleLine.setLayoutParams(linParams);

		// Keeps the popup drawn above the views laid out with it.
		requestFrame.bringToFront();
	}

	/**
	 * Creates chatHandler on the calling thread's looper, the main thread since onCreate calls it.
	 * The callback returns false, so Handler's own handleMessage also runs after each case.
	 */
	private void initHandler() {
		chatHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {

				// 1060, 2010 and 2005 only close the loader.
				case 1060:
					loader.hideLoader();
					break;

				case 2010:
					loader.hideLoader();
					break;

				case 2005:
					loader.hideLoader();
					break;

				// Another player asks this user to join a table.
				case 1055:

					try {

						// Expects {"data":{"name","t_id","nid","index"}}. Bad JSON or a missing
						// key throws into the empty catch and no popup shows, though fields read
						// before the failing key keep their new values.
						JSONObject obj = new JSONObject(msg.obj.toString());
						JSONObject obj1 = obj.getJSONObject("data");
						String username = obj1.getString("name");
						requestTableIdValue = obj1.getString("t_id");
						requestNid = obj1.getString("nid");
						requestIndex = obj1.getString("index");

						requestText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(username)));

						requestFrame.setVisibility(View.VISIBLE);

						requestFrame.startAnimation(slideInRight);

						// A separate Handler on the current looper, so finish() clearing
						// chatHandler does not cancel this timer. A new request cancels the timer
						// of the previous request before starting its own.
						if (requestHideHandler != null)
							requestHideHandler.removeCallbacksAndMessages(null);
						Handler handler = new Handler();
						requestHideHandler = handler;
						// After 7000 ms the popup slides out, unless accept, dismiss or a 1072
						// message hid it first.
						handler.postDelayed(new Runnable() {
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeft);
								}

							}
						}, 7000);

					} catch (Exception e) {
					}
					break;

				// The join request is withdrawn.
				case 1072:

					// Acts only while the popup shows, so a withdrawal after accept, dismiss or
					// timeout sends no second dismiss.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeft);
					}

					break;

				// Table data: hand it to the playing screen.
				case 1018:

					System.out.println("Loader close: 5");

					// If the playing screen's handler exists, the table data goes to it as a
					// String under the same code 1018 and this screen closes.
					if (PlayingActivity.handler != null) {
						Message msg1 = new Message();
						msg1.what = 1018;
						msg1.obj = msg.obj.toString();
						PlayingActivity.handler.sendMessage(msg1);
						finish();
						overridePendingTransition(R.anim.none,
								R.anim.to_lefttoright);
					}

					else {
						// With PlayingActivity.handler unset, the payload goes to a new PlayingActivity
						// as the DATA extra with TUT 0. This screen finishes after the start.
						Intent i = new Intent(getApplicationContext(),
								PlayingActivity.class);
						i.putExtra("DATA", msg.obj.toString());
						i.putExtra("TUT", 0);
						startActivity(i);
						overridePendingTransition(R.anim.from_righttoleft,
								R.anim.none);
						finish();
					}
					break;

				// Closes the loader and this screen; errors from either are swallowed.
				case 2009:
					try {
						loader.hideLoader();
						finish();
						overridePendingTransition(R.anim.none,
								R.anim.to_lefttoright);
					} catch (Exception e) {
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void finish() {
		// Drops pending messages and the static reference before the activity finishes;
		// settings.uiHandler is left unchanged.
		if (chatHandler != null) {
			chatHandler.removeCallbacksAndMessages(null);
			chatHandler = null;
		}
		super.finish();
	}

	/**
	 * Back uses the close button's exit animation, without the sound or the one second click
	 * guard.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onClick(View v) {

		// Ignore clicks that come within a second of the last one.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
			return;
		// Reset only by clicks that pass: taps at 0, 500 and 1000 ms let the first and third
		// through.
		lastClickTime = SystemClock.elapsedRealtime();

		if (v == closeButton) {
			closeButton.startAnimation(clickAnimation);
			if (soundManager != null)
				soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}

		else if (v == sendButton) {

			// Whitespace-only text is ignored; text that passes is sent as typed, untrimmed.
			if (chatEdit.getText().toString().trim().length() != 0) {

				if (soundManager != null)
					soundManager.playButtonClick();

				sendButton.startAnimation(clickAnimation);
				String msg = chatEdit.getText().toString();

				// Refreshes the history list, or attaches a new adapter over messages if none
				// exists yet.
				if (historyAdapter != null) {
					historyAdapter.notifyDataSetChanged();
					chatList.setSelection(historyAdapter.getCount() - 1);
				}

				else {
					historyAdapter = new HistoryAdapter(messages);
					chatList.setAdapter(historyAdapter);
				}

				// Sends the user's id as both id arguments with "public" as the last one, then
				// clears the box and closes the screen.
				ServerEvents.sendChatMessage(PreferenceManager.getId(),
						PreferenceManager.getId(), msg, "public");

				chatEdit.getText().clear();

				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		}

		else if (v == acceptRequest) {

			if (soundManager != null)
				soundManager.playButtonClick();

			// Joins with the table id and index stored from the last 1055 message, then dismisses
			// that request by its nid.
			ServerEvents.sendJoinTableByIndex(requestTableIdValue, requestIndex);

			ServerEvents.sendDismissNotification(requestNid);

			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeft);

		}

		else if (v == closeRequest) {

			if (soundManager != null)
				soundManager.playButtonClick();

			// Dismiss sends only the notification dismissal for the stored nid.
			ServerEvents.sendDismissNotification(requestNid);

			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeft);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If the layout cannot be inflated the screen finishes before any view or handler
			// exists; onDestroy's catch covers the null views this leaves.
			setContentView(R.layout.chat_screen);
		}

		catch (Exception e) {
			finish();
			return;
		}

		// Keeps the display on while the chat is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		typefaceHolder = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());

		loader = new LoaderView(this);

		initViews();

		initHandler();

		try {
			// Quick messages come from settings.permissions when it has entries, else from the
			// fixed quickMessages; the adapter copies whichever array it gets.
			if (settings.permissions.length > 0)
				chatGrid.setAdapter(new QuickMessageAdapter(
						settings.permissions));

			else
				chatGrid.setAdapter(new QuickMessageAdapter(quickMessages));

			// History comes as a Serializable DATA extra. Any exception in this block is
			// swallowed, and one thrown before this line leaves messages as the empty list from
			// its field.
			messages = (ArrayList<HashMap<String, String>>) getIntent()
					.getSerializableExtra("DATA");
		}

		catch (Exception e) {

		}
		if (messages.size() != 0) {
			historyAdapter = new HistoryAdapter(messages);
			chatList.setAdapter(historyAdapter);

			// Posted so the jump to the last row runs after the list is laid out; with 5 rows it
			// selects position 4.
			chatList.post(new Runnable() {
				public void run() {
					chatList.setSelection(historyAdapter.getCount() - 1);
				}
			});
		}

		// editLayout starts hidden each time the screen opens.
		editLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Releases backgrounds and images by resetting them to resource 0; the catch covers views
		// left null when onCreate returned early.
		try {

			bgFrame.setBackgroundResource(0);
			requestFrame.setBackgroundResource(0);
			closeRequest.setImageResource(0);
			acceptRequest.setImageResource(0);
			closeButton.setImageResource(0);
			titleLine.setBackgroundResource(0);
			chatEdit.setBackgroundResource(0);
			sendButton.setBackgroundResource(0);

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Default quick message texts, used when settings.permissions is empty.
	 */
	String[] quickMessages = { "Hello all!", "Thanks!", "Yeah!", "Yes!",
			"Nice game!", "Well played!", "Execellent!", "Good job!",
			"Please play fast!", "It is your day today!",
			"I love Court Piece!", "Be ready for Mindicoat!",
			"Be ready for Demolition!" };

	@Override
	protected void onResume() {
		super.onResume();
		// Installs this screen's handler as the global UI handler on each resume; onCreate has
		// already run initHandler, so chatHandler is set here.
		settings.uiHandler = chatHandler;
		ConnectionManager.onActivityResume(this);
	}

	/**
	 * Grid adapter that turns each string into a button which sends it and closes the screen.
	 */
	private class QuickMessageAdapter extends BaseAdapter {
		String[] messages;

		QuickMessageAdapter(String[] messages) {
			this.messages = new String[messages.length];
			// The adapter keeps its own copy of the array, and the array allocated on the line
			// above is replaced by it.
			this.messages = messages.clone();
		}

		@Override
		public int getCount() {
			return messages.length;
		}

		/**
		 * Returns the position, not the text.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			QuickMessageHolder holder;

			// Inflates a row only when no recycled view is given; the holder stored as its tag
			// saves repeated lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chat_button,
						parent, false);
				holder = new QuickMessageHolder();

				holder.button = (Button) convertView
						.findViewById(R.id.button);


				FrameLayout.LayoutParams params;
				// dw is 181/1280 of the width, dh keeps the 181:48 ratio, and the width is
				// doubled: 362 by 48 px at 1280 wide, 542 by 71 at 1920.
				int dw = 181 * settings.screenWidth / 1280;
				int dh = dw * 48 / 181;
				params = new FrameLayout.LayoutParams(dw * 2, dh, Gravity.CENTER);
				holder.button.setLayoutParams(params);

				holder.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(21));
				holder.button.setTypeface(typefaceHolder.typeface);

				convertView.setTag(holder);
			}

			else
				holder = (QuickMessageHolder) convertView.getTag();

			holder.button.setText(String.format("%s", messages[position]));

			final QuickMessageHolder finalHolder = holder;

			// Set on every bind, so a recycled button sends the text of the position it now shows.
			// These clicks do not pass through onClick's one second guard.
			holder.button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (soundManager != null)
						soundManager.playButtonClick();

					finalHolder.button.startAnimation(clickAnimation);
					// messages here is this adapter's String array; the history list is reached as
					// ChatScreen.this.messages.
					String msg = messages[position];

					if (historyAdapter != null) {
						historyAdapter.notifyDataSetChanged();
						chatList.setSelection(historyAdapter.getCount() - 1);
					}

					else {
						historyAdapter = new HistoryAdapter(ChatScreen.this.messages);
						chatList.setAdapter(historyAdapter);
					}

					ServerEvents.sendChatMessage(PreferenceManager.getId(),
							PreferenceManager.getId(), msg, "public");

					chatEdit.getText().clear();

					finish();
					overridePendingTransition(R.anim.none,
							R.anim.to_lefttoright);
				}
			});

			return convertView;
		}

		class QuickMessageHolder {
			Button button;
		}

	}

	private class HistoryAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> messages;

		/**
		 * Keeps the list it is given rather than a copy, so rows added to it show after
		 * notifyDataSetChanged.
		 */
		HistoryAdapter(ArrayList<HashMap<String, String>> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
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

			HistoryHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.text_list_item, parent, false);
				holder = new HistoryHolder();

				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.dots = (ImageView) convertView.findViewById(R.id.dots);

				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));

				holder.text.setTypeface(typefaceHolder.typeface);

				// dots is hidden when the row is built, and nothing here shows it again.
				holder.dots.setVisibility(View.GONE);

				convertView.setTag(holder);
			}

			else
				holder = (HistoryHolder) convertView.getTag();

			// A row whose name equals PreferenceManager.getUserName is labelled "Me".
			String name = messages.get(position).get("name");

			if (name.equals(PreferenceManager.getUserName()))
				name = "Me";

			// Chat text is escaped so it is shown as typed, not read as markup.
			String msg = "<font color=#F4C514> " + TextUtils.htmlEncode(name) + ": </font>"
					+ "<font color=#FFFFFF>"
					+ TextUtils.htmlEncode(String.valueOf(messages.get(position).get("msg"))) + "</font>";
			// Example: msg "a<b" is encoded to "a&lt;b", and Html.fromHtml shows it as a<b after
			// the yellow name. A null msg shows as "null" through String.valueOf.
			holder.text.setText(Html.fromHtml(msg));

			return convertView;
		}

		class HistoryHolder {
			TextView text;
			ImageView dots;
		}

	}

}
