/*
 * Shows a Facebook user's invitable friends in a searchable grid and sends game requests to the
 * friends the user picks. onCreate checks the stored login type. For a Facebook login it reads the
 * granted permissions, asks for user_friends through LoginManager when needed, and then fetches
 * invitable friends into allFriends and displayedFriends; selectedFlags holds one checkbox state
 * per displayed row. The invite buttons split the chosen ids into comma-joined batches, and
 * sendGameRequest shows them one dialog at a time, each success starting the next batch until the
 * gathered recipients go to the server through ServerEvents. Login and dialog results come back
 * through onActivityResult, which hands them to callbackManager; while the screen is resumed,
 * messageHandler is installed as settings.uiHandler to react to server messages.
 */
package com.welritia.courtpiece;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every button and both request-banner images route
 * through onClick below.
 */
public class InviteFacebookFriends extends BaseActivity implements View.OnClickListener {
	FrameLayout mainBackgroundFrame;
	LinearLayout closeLinear;
	LinearLayout bottomLinear;
	ImageView gridDivider, titleUnderline;
	EditText searchName;
	Button inviteButton, inviteAllButton;
	TextView titleText;
	ImageView closeButton;
	SoundManager clickSoundPlayer;
	GridView friendsGrid;
	FriendsAdapter friendsAdapter;
	ImageLoader imageLoader;
	/**
	 * Rows now on screen. The adapter holds this same list object, and its index order is the
	 * order of selectedFlags and of the ids gathered for invites.
	 */
	ArrayList<HashMap<String, String>> displayedFriends = new ArrayList<HashMap<String, String>>();
	/**
	 * Every loaded friend, kept unfiltered so each search can rebuild displayedFriends from it.
	 */
	ArrayList<HashMap<String, String>> allFriends = new ArrayList<HashMap<String, String>>();
	FontProvider fontLoader;
	LinearLayout facebookLinear;
	Button facebookButton;
	TextView bodyText;
	/**
	 * One flag per entry of displayedFriends, by index. It is reallocated, all false, whenever the
	 * friends load or the filter runs, so any change of list drops earlier selections.
	 */
	boolean[] selectedFlags;
	LoaderView loadingDialog;
	FrameLayout friendsFrame;
	LoginManager loginManager;
	CallbackManager callbackManager;
	Handler messageHandler;
	/**
	 * Set by the first 1037 message after an invite click so only that reply shows an alert; each
	 * invite click resets it to false.
	 */
	boolean inviteInProgress = false;
	/**
	 * Comma-joined id strings, one per game-request dialog, built by the prepare methods.
	 */
	JSONArray inviteBatches = new JSONArray();
	/**
	 * Recipients gathered from every batch result of the current invite, sent to the server after
	 * the last batch.
	 */
	JSONArray invitedIds = new JSONArray();
	/**
	 * Index into inviteBatches of the batch now being sent; reset to 0 by each prepare call and
	 * advanced in sendGameRequest's success callback.
	 */
	int batchIndex = 0;
	/**
	 * Number of batches in the current invite; sending stops once batchIndex reaches it.
	 */
	int requestBatchCount;
	TextView noDataText;
	/**
	 * Built on first use by showAlert and reused for later alerts.
	 */
	Dialog alertDialog = null;
	TextView termText;
	TextView termValueText;
	LinearLayout requestFrame;
	/**
	 * Timer for auto-hiding the table request banner; its pending callbacks are cleared before
	 * each new banner.
	 */
	Handler requestHideHandler = new Handler();
	TextView requestText;
	ImageView closeRequestButton;
	ImageView acceptRequestButton;
	/**
	 * tableId, notificationId and notificationIndex are filled by message 1055 and read when the
	 * banner's accept or close image is tapped.
	 */
	String tableId;
	String notificationId;
	String notificationIndex;
	Animation slideInLeftAnim;
	Animation slideInRightAnim;
	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime, used by onClick to drop
	 * clicks that come too soon after it.
	 */
	private long lastClickTime = 0;

	GameSettings settings;

	TextView dialogTitle, dialogMessage;
	Button dialogButton;

	/**
	 * GameSettings and ImageLoader are fetched as singletons here, before onCreate, so field
	 * initializers and later methods can use settings for screen sizes and column keys.
	 */
	public InviteFacebookFriends() {
		super();
		settings = GameSettings.getInstance();
		tableId = "";
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		LinearLayout rootLayout;
		CircularImageView avatarImage;
		TextView nameText;
		TextView onlineText;
		CheckBox checkBox;
		ImageView divider;
	}

	/**
	 * Grid adapter over a list of friend maps keyed by settings' idColumn, "name" and
	 * settings' imageColumn.
	 */
	private class FriendsAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> friends;
		Activity activity;

		/**
		 * Keeps the list by reference; every adapter made in this class is given displayedFriends
		 * itself.
		 */
		FriendsAdapter(ArrayList<HashMap<String, String>> friendsList, Activity a) {
			friends = friendsList;
			activity = a;
		}

		/**
		 * Rebuilds displayedFriends from allFriends by a case-insensitive substring match on
		 * "name", then swaps in a new adapter. For example, text "an" keeps "Ann" and "Dan" but
		 * drops "Bob"; empty text restores every friend. The grid's adapter is cleared first and
		 * set again only when rows remain.
		 */
		public void filterFriends(String text) {
			displayedFriends.clear();
			friendsGrid.setAdapter(null);
			if (text.length() == 0) {
				displayedFriends.addAll(allFriends);
			} else {
				for (int i = 0; i < allFriends.size(); i++) {

					if (allFriends.get(i).get("name").toLowerCase()
							.contains(text.toLowerCase().trim())) {
						HashMap<String, String> map = allFriends.get(i);
						displayedFriends.add(map);
					}
				}
			}
			// New flags sized to the filtered list, so every filter clears all checkboxes.
			if (displayedFriends.size() > 0) {
				selectedFlags = new boolean[displayedFriends.size()];
				for (int j = 0; j < selectedFlags.length; j++) {
					selectedFlags[j] = false;
				}
				friendsAdapter = new FriendsAdapter(displayedFriends, InviteFacebookFriends.this);
				friendsGrid.setAdapter(friendsAdapter);

				noDataText.setVisibility(View.GONE);
				DebugLogger.log("_INVITE_NO_DATA : 1130");
				bottomLinear.setVisibility(View.VISIBLE);
				friendsFrame.setVisibility(View.VISIBLE);
				gridDivider.setVisibility(View.VISIBLE);
				friendsGrid.setVisibility(View.VISIBLE);

			} else {
				DebugLogger.log("_INVITE_NO_DATA : 1140");

				noDataText.setVisibility(View.VISIBLE);
				noDataText.bringToFront();
				gridDivider.setVisibility(View.GONE);
				friendsGrid.setVisibility(View.GONE);
				bottomLinear.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			// Counts the list given to the constructor, which is displayedFriends.
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the friend map; callers must index friends
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sizing runs only when a row is first inflated; recycled rows keep these settings and
			// only get new content below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.fb_invite_list_item, parent, false);
				holder = new ViewHolder();
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.main_linear);
				holder.avatarImage = (CircularImageView) convertView.findViewById(R.id.image);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.onlineText = (TextView) convertView.findViewById(R.id.online);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
				holder.divider = (ImageView) convertView.findViewById(R.id.devider);

				// Row height scales from a 720 px design height: with screenHeight 1080 it is 75 *
				// 1080 / 720 = 112 px after integer division.
				FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(75 * settings.screenHeight) / 720);
				holder.rootLayout.setLayoutParams(rootLayoutParams);

				FrameLayout.LayoutParams dividerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(settings.screenWidth * 5) / 1280, (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
				holder.divider.setLayoutParams(dividerLayoutParams);

				// Avatar is square and scaled from a 1280 px design width: with screenWidth 1920
				// it is 78 px with a 39 px right margin.
				int avatarImageWidth = (settings.screenWidth * 52) / 1280;
				LinearLayout.LayoutParams avatarImageLayoutParams = new LinearLayout.LayoutParams(avatarImageWidth,
						avatarImageWidth);
				avatarImageLayoutParams.rightMargin = avatarImageWidth / 2;
				holder.avatarImage.setLayoutParams(avatarImageLayoutParams);

				// Checkbox keeps a 35:30 ratio: at screenWidth 1280 it is 35 by 30 px with a 17 px
				// right margin.
				int checkWidth = (settings.screenWidth * 35) / 1280;
				int checkHeight = (checkWidth * 30) / 35;
				LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(checkWidth, checkHeight);
				checkLayoutParams.rightMargin = checkWidth / 2;
				holder.checkBox.setLayoutParams(checkLayoutParams);

				holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25f));
				holder.onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(22f));

				holder.nameText.setTypeface(fontLoader.typeface);
				holder.onlineText.setTypeface(fontLoader.typeface);

				holder.onlineText.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Image URL is stored under settings.imageColumn and made absolute before loading, on
			// every bind, since a recycled row may still show another friend's picture.
			imageLoader.loadImage(activity,
					PreferenceManager.toAbsoluteUrl(friends.get(position).get(settings.imageColumn)),
					holder.avatarImage);

			holder.nameText.setText(String.format("%s", friends.get(position).get("name")));

			// Detach the listener first so recycled rows don't overwrite another position's flag
			holder.checkBox.setOnCheckedChangeListener(null);
			// The checkbox state comes only from selectedFlags, so checks survive scrolling as
			// long as the flags array is not rebuilt.
			if (selectedFlags[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);

			}

			// The listener captures this bind's final position, so a tap writes the flag for the
			// friend now shown in the row.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					clickSoundPlayer.playButtonClick();
					selectedFlags[position] = isChecked;

				}
			});

			return convertView;
		}

	}

	/**
	 * Collects the id under settings.idColumn of every friend in displayedFriends, so an active
	 * search limits Invite All to the matching friends. Returns false and leaves the batch state
	 * untouched when no id is found.
	 */
	public boolean prepareAllInviteBatches() {
		JSONArray ids = new JSONArray();

		if (displayedFriends != null) {
			for (int i = 0; i < displayedFriends.size(); i++) {
				ids.put(displayedFriends.get(i).get(settings.idColumn));
			}
		}

		int number = ids.length();
		StringBuilder builder = new StringBuilder();
		JSONArray inviteArray = new JSONArray();
		if (number > 0) {
			for (int i = 0; i < number; i++) {

				// A batch is closed, without its last comma, each time i + 1 is a multiple of 50,
				// before id i is appended. For 120 ids the batches close at i = 49 and i = 99,
				// holding 49 and 50 ids, and the remaining 21 form the final batch.
				if (i > 0 && (((i + 1) % 50) == 0)) {
					StringBuilder inviteBuilder = new StringBuilder(builder.substring(0, builder.length() - 1));
					inviteArray.put(inviteBuilder.toString());
					builder = new StringBuilder();
				}
				try {
					builder.append(ids.getString(i));
					builder.append(",");
				} catch (Exception e) {

				}

			}
			// Whatever is left in builder becomes the last batch, so there is always at least one
			// batch when any id was found.
			inviteArray.put(builder.toString());
			// Resets the send state so the next sendGameRequest chain starts at the first batch
			// with no recipients carried over from a past invite.
			batchIndex = 0;
			invitedIds = new JSONArray();
			requestBatchCount = inviteArray.length();
			inviteBatches = inviteArray;

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same batching as prepareAllInviteBatches, but takes only the rows whose selectedFlags entry
	 * is true; returns false when none is checked.
	 */
	public boolean prepareSelectedInviteBatches() {
		JSONArray ids = new JSONArray();

		if (displayedFriends != null) {
			// An exception while reading the flags, such as selectedFlags still null before
			// friends load, ends collection with the ids gathered so far.
			try {
				for (int i = 0; i < displayedFriends.size(); i++) {
					if (selectedFlags[i] == true) {
						ids.put(displayedFriends.get(i).get(settings.idColumn));
					}
				}
			} catch (Exception e) {
			}
		}

		int number = ids.length();
		StringBuilder builder = new StringBuilder();
		JSONArray inviteArray = new JSONArray();
		if (number > 0) {
			for (int i = 0; i < number; i++) {
				// Batches close when i + 1 is a multiple of 50, as in prepareAllInviteBatches; for
				// 60 selected ids this gives one batch of 49 and one of 11.
				if (i > 0 && (((i + 1) % 50) == 0)) {
					StringBuilder inviteBuilder = new StringBuilder(builder.substring(0, builder.length() - 1));
					inviteArray.put(inviteBuilder.toString());
					builder = new StringBuilder();
				}
				try {
					builder.append(ids.getString(i));
					builder.append(",");
				} catch (Exception e) {

				}

			}
			inviteArray.put(builder.toString());
			batchIndex = 0;
			invitedIds = new JSONArray();
			requestBatchCount = inviteArray.length();
			inviteBatches = inviteArray;

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void finish() {
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.invite_facebook_friends);
		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		loadingDialog = new LoaderView(this);
		fontLoader = new FontProvider(getAssets());
		clickSoundPlayer = SoundManager.getInstance(getApplicationContext());
		initViews();
		createMessageHandler();

		// Only a stored login type of "FB" loads friends; any other login shows facebookLinear
		// with its button and hides the friends area.
		if (PreferenceManager.getLoginType().equals("FB")) {
			loadingDialog.showLoader();
			allFriends.clear();
			displayedFriends.clear();
			checkFriendsPermission();
		} else {
			facebookLinear.setVisibility(View.VISIBLE);
			friendsFrame.setVisibility(View.GONE);

		}
	}

	/**
	 * Reads the stored user's permissions. If user_friends is granted, friends are loaded; if it
	 * is missing or not granted, a new login asking for it starts.
	 */
	private void checkFriendsPermission() {

		if (AccessToken.getCurrentAccessToken() != null) {

			// Queries the permissions of the Facebook id kept in PreferenceManager, using the
			// current token.
			String graphPath = "/" + PreferenceManager.getFbId() + "/permissions";
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							DebugLogger.log("WWWWWWWWWWWW :: " + response);
							try {
								// Any parse failure in the response hides the loader and shows
								// the no-data message.
								JSONObject json = new JSONObject(response.getRawResponse());
								DebugLogger.log("WWWWWWWWWWWW json:: " + json);
								JSONArray myDataRO = json.getJSONArray("data");
								boolean friendsPermissionFound = false;

								// Scans the permission list for user_friends; the first match
								// decides and the loop stops there.
								for (int iCount = 0; iCount < myDataRO.length(); iCount++) {
									if (myDataRO.getJSONObject(iCount).getString("permission").equals("user_friends")) {

										if (myDataRO.getJSONObject(iCount).getString("status").equals("granted")) {
											loadingDialog.showLoader();
											loadInvitableFriends();
											DebugLogger.log("CHECK PERMISION 2222222");
										} else {
											DebugLogger.log("CHECK PERMISION 333333333");
											loadingDialog.hideLoader();

											requestFacebookLogin();
										}
										friendsPermissionFound = true;
										break;
									}
								}
								// No user_friends entry at all is handled like a refusal: the
								// loader hides and login starts again.
								if (!friendsPermissionFound) {
									loadingDialog.hideLoader();
									requestFacebookLogin();
								}

							} catch (Exception ex) {
								loadingDialog.hideLoader();
								showNoFriendsMessage();
							}

						}
					});

			request.executeAsync();
		} else {
			DebugLogger.log("CHECK PERMISION 01111111");
			loadingDialog.hideLoader();
			// When AccessToken.getCurrentAccessToken() is null nothing can be queried, so DashBoard's handler gets
			// what 2008 with arg1 5 and the screen closes. DashBoard.mainHandler must be non-null
			// here.
			Message msg = new Message();
			msg.what = 2008;
			msg.arg1 = 5;
			DashBoard.mainHandler.sendMessage(msg);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with the same exit animation as the close button.
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	/**
	 * Binds views, sets text sizes and fonts scaled to screen width, and wires listeners. It runs
	 * in onCreate before createMessageHandler and before any friends load, so listeners must cope
	 * with friendsAdapter and selectedFlags still being null.
	 */
	private void initViews() {
		friendsGrid = (GridView) findViewById(R.id.list_grid);
		gridDivider = (ImageView) findViewById(R.id.gridview_devider);
		closeLinear = (LinearLayout) findViewById(R.id.close_linear);
		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);

		termText = (TextView) findViewById(R.id.term_text);
		termValueText = (TextView) findViewById(R.id.term_text_value);
		// Shows the invite bonus from settings in compact form, with a leading space to sit after
		// termText.
		termValueText.setText(
				String.format(" %s", PreferenceManager.formatCompact(settings.fbInviteBonus)));

		searchName = (EditText) findViewById(R.id.search_name);
		titleUnderline = (ImageView) findViewById(R.id.title_underline);

		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
		inviteButton = (Button) findViewById(R.id.invite);
		inviteAllButton = (Button) findViewById(R.id.invite_all);
		noDataText = (TextView) findViewById(R.id.no_data);
		DebugLogger.log("_INVITE_NO_DATA : 181");

		// The no-data text starts hidden and is shown only when loading or filtering finds no
		// friends.
		noDataText.setVisibility(View.GONE);
		friendsFrame = (FrameLayout) findViewById(R.id.friends_frame);

		mainBackgroundFrame = (FrameLayout) findViewById(R.id.mainbgfrm);

		facebookLinear = (LinearLayout) findViewById(R.id.facebook_linear);
		bodyText = (TextView) findViewById(R.id.body_text);
		facebookButton = (Button) findViewById(R.id.facebook_btn);

		// Hidden here; onCreate shows it only for a non-Facebook login.
		facebookLinear.setVisibility(View.GONE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(50f));
		inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25f));
		inviteAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25f));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(35f));
		bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40f));
		searchName.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23f));

		titleText.setTypeface(fontLoader.typeface);
		inviteButton.setTypeface(fontLoader.typeface);
		inviteAllButton.setTypeface(fontLoader.typeface);
		noDataText.setTypeface(fontLoader.typeface);
		searchName.setTypeface(fontLoader.typeface);
		bodyText.setTypeface(fontLoader.typeface);
		applyLayoutParams();

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);

		// The table request banner stays hidden until message 1055 arrives.
		requestFrame.setVisibility(View.GONE);
		slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);

		int closeButtonWidth = (settings.screenWidth * 84) / 1280;
		int closeButtonHeight = (closeButtonWidth * 83) / 84;

		FrameLayout.LayoutParams closeButtonLayoutParams1 = new FrameLayout.LayoutParams(closeButtonWidth,
				closeButtonHeight);
		closeButtonLayoutParams1.topMargin = closeButtonHeight / 17;

		// Banner keeps a 347:66 ratio and is enlarged by 1.2: at screenWidth 1280 that is 416 by
		// 79 px after the int casts.
		int requestFrameWidth = (settings.screenWidth * 347) / 1280;
		int requestFrameHeight = (requestFrameWidth * 66) / 347;

		FrameLayout.LayoutParams requestFrameLayoutParams = new FrameLayout.LayoutParams((int) (requestFrameWidth * 1.2),
				(int) (requestFrameHeight * 1.2), Gravity.LEFT | Gravity.TOP);
		requestFrameLayoutParams.topMargin = (settings.screenHeight * 103) / 720;
		requestFrameLayoutParams.leftMargin = (settings.screenWidth * 50) / 1280;
		requestFrame.setLayoutParams(requestFrameLayoutParams);

		int closeRequestWidth = (settings.screenWidth * 40) / 1280;
		int closeRequestHeight = (closeRequestWidth * 40) / 40;

		LinearLayout.LayoutParams closeReqButtonLayoutParams = new LinearLayout.LayoutParams(
				(int) (closeRequestWidth * 1.2), (int) (closeRequestHeight * 1.2));
		closeReqButtonLayoutParams.rightMargin = 0;
		closeRequestButton.setLayoutParams(closeReqButtonLayoutParams);

		closeReqButtonLayoutParams = new LinearLayout.LayoutParams((int) (closeRequestWidth * 1.2),
				(int) (closeRequestHeight * 1.2));

		closeReqButtonLayoutParams.leftMargin = closeRequestWidth / 4;
		acceptRequestButton.setLayoutParams(closeReqButtonLayoutParams);

		closeButton.setOnClickListener(this);

		inviteButton.setOnClickListener(this);
		inviteAllButton.setOnClickListener(this);

		facebookButton.setOnClickListener(this);
		// Every text change filters again with the trimmed search text; before friends load,
		// friendsAdapter is null and typing does nothing.
		searchName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String searchString = searchName.getText().toString().trim();
				if (friendsAdapter != null) {
					friendsAdapter.filterFriends(searchString);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(18f));
		requestText.setTypeface(fontLoader.typeface);

		// Raised last so the banner draws above the grid and other siblings in its parent.
		requestFrame.bringToFront();

	}

	/**
	 * Sizes and places the main views from a 1280 by 720 design, scaling widths by screenWidth /
	 * 1280 and heights by screenHeight / 720.
	 */
	private void applyLayoutParams() {
		friendsGrid.setHorizontalSpacing((settings.screenWidth * 40) / 1280);
		friendsGrid.setColumnWidth((settings.screenWidth * 400 / 1280));
		friendsGrid.setVerticalSpacing((settings.screenWidth * 5 / 1280));

		// The casts assume the grid and search box sit in LinearLayouts; a failure skips the rest
		// of this block, leaving the grid, search box and divider at their layout sizes.
		try {
			LinearLayout.LayoutParams searchNameLayoutParams = (android.widget.LinearLayout.LayoutParams) friendsGrid
					.getLayoutParams();
			searchNameLayoutParams.topMargin = (settings.screenHeight * 10) / 720;
			searchNameLayoutParams.height = (settings.screenWidth * 440) / 1280;
			searchNameLayoutParams.width = (settings.screenWidth * 850) / 1280;
			searchNameLayoutParams = null;

			searchNameLayoutParams = (android.widget.LinearLayout.LayoutParams) searchName.getLayoutParams();

			searchNameLayoutParams.topMargin = (settings.screenHeight * 130) / 720;
			searchNameLayoutParams.height = (settings.screenWidth * 40) / 1280;
			searchNameLayoutParams.width = (settings.screenWidth * 700) / 1280;
			searchName.setPadding(settings.scaleIntToWidth(15), 0, 0, 0);
			searchNameLayoutParams = null;

			// The divider's width is a fixed 10 px while its height scales with the screen.
			FrameLayout.LayoutParams dividerLayoutParams = new FrameLayout.LayoutParams(10,
					(settings.screenHeight * 435) / 720);
			dividerLayoutParams.topMargin = (settings.screenHeight * 145) / 720;
			dividerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			gridDivider.setLayoutParams(dividerLayoutParams);
		} catch (Exception ex) {

		}

		FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, (Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		titleLayoutParams.topMargin = (settings.screenHeight * 45) / 720;
		titleText.setLayoutParams(titleLayoutParams);
		titleLayoutParams = null;
		View termTextLayout = findViewById(R.id.bottom_term_text_layout);
		FrameLayout.LayoutParams termTextLayoutParams = (android.widget.FrameLayout.LayoutParams) termTextLayout
				.getLayoutParams();

		termTextLayoutParams.topMargin = settings.scaleIntToWidth(5);
		termTextLayoutParams.bottomMargin = settings.scaleIntToWidth(5);

		termText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23.0f));
		termText.setTypeface(fontLoader.typeface);

		termValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(23.0f));
		termValueText.setTypeface(fontLoader.typeface);

		int noDataTextWidth = (settings.screenWidth * 500) / 1280;
		int noDataTextHeight = (settings.screenHeight * 445) / 720;

		FrameLayout.LayoutParams titleUnderlineLayoutParams = new FrameLayout.LayoutParams(
				(settings.screenWidth * 1000) / 1280, (settings.screenWidth * 10) / 1280,
				(Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		titleUnderlineLayoutParams.topMargin = (settings.screenHeight * 105) / 720;
		titleUnderline.setLayoutParams(titleUnderlineLayoutParams);

		FrameLayout.LayoutParams noDataTextLayoutParams = new FrameLayout.LayoutParams(noDataTextWidth, noDataTextHeight,
				(Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		noDataTextLayoutParams.topMargin = (settings.screenHeight * 150) / 720;
		noDataText.setLayoutParams(noDataTextLayoutParams);

		FrameLayout.LayoutParams bottomLinearLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		bottomLinearLayoutParams.bottomMargin = (settings.screenWidth * 25) / 1280;
		bottomLinear.setLayoutParams(bottomLinearLayoutParams);
		bottomLinearLayoutParams = null;

		// Both invite buttons share a 170:65 size: at screenWidth 1280 that is 170 by 65 px with a
		// 5 px bottom margin and a 17 px outer margin.
		int buttonWidth = (settings.screenWidth * 170) / 1280;
		int buttonHeight = (buttonWidth * 65) / 170;
		LinearLayout.LayoutParams inviteButtonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		inviteButtonLayoutParams.bottomMargin = buttonHeight / 12;
		inviteButtonLayoutParams.leftMargin = (buttonWidth / 10);
		inviteButton.setLayoutParams(inviteButtonLayoutParams);
		inviteButtonLayoutParams = null;

		inviteButtonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		inviteButtonLayoutParams.bottomMargin = buttonHeight / 12;
		inviteButtonLayoutParams.rightMargin = (buttonWidth / 10);
		inviteAllButton.setLayoutParams(inviteButtonLayoutParams);
		inviteButtonLayoutParams = null;

		int closeButtonWidth = (settings.screenWidth * 84) / 1280;
		int closeButtonHeight = (closeButtonWidth * 83) / 84;

		// The third argument is a layout weight of 21 for the close button in its LinearLayout.
		LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(closeButtonWidth,
				closeButtonHeight, 21.0f);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButtonLayoutParams = null;

		// These params are edited in place without setLayoutParams; since this runs in onCreate
		// before the first layout pass, the new sizes are used when the view is first laid out.
		FrameLayout.LayoutParams closeLinearLayoutParams = (FrameLayout.LayoutParams) closeLinear.getLayoutParams();
		closeLinearLayoutParams.height = (closeButtonWidth * 90) / 84;
		closeLinearLayoutParams.rightMargin = (settings.screenWidth * 10) / 1280;
		closeLinearLayoutParams.topMargin = (settings.screenHeight * 10) / 720;

		int facebookButtonWidth = (settings.screenWidth * 470) / 1280;
		int facebookButtonHeight = (facebookButtonWidth * 86) / 470;

		LinearLayout.LayoutParams facebookButtonLayoutParams = new LinearLayout.LayoutParams(facebookButtonWidth,
				facebookButtonHeight);
		facebookButtonLayoutParams.topMargin = facebookButtonHeight / 3;
		facebookButton.setLayoutParams(facebookButtonLayoutParams);
		facebookButtonLayoutParams = null;

		int facebookLinearWidth = (settings.screenWidth * 600) / 1280;

		FrameLayout.LayoutParams facebookLinearLayoutParams = new FrameLayout.LayoutParams(facebookLinearWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		facebookLinear.setLayoutParams(facebookLinearLayoutParams);
		facebookLinearLayoutParams = null;

	}

	/**
	 * Starts a Facebook login for public_profile and user_friends, then registers the result
	 * callback; the result only arrives later through onActivityResult, so registering second
	 * still catches it. Each call adds another registration on the same callbackManager.
	 */
	private void requestFacebookLogin() {
		loginManager = LoginManager.getInstance();
		loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));

		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {

				// The new token is saved to preferences before the permissions are examined.
				PreferenceManager.setAccessToken(loginResult.getAccessToken().getToken());
				// A non-empty denied-permissions set repeats the same login request; an empty one goes on to load
				// friends.
				if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
					DebugLogger.log("CHECK PERMISION 4444444");
					LoginManager.getInstance().logInWithReadPermissions(InviteFacebookFriends.this, Arrays.asList("public_profile", "user_friends"));
				} else {
					DebugLogger.log("CHECK PERMISION 555555555");
					loadInvitableFriends();
				}

			}

			@Override
			public void onCancel() {
				loadingDialog.hideLoader();
				DebugLogger.log("WWWWWWWWWWWWW FACEBOOK ONCANCEL");
				// Cancelling the login closes this screen.
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}

			@Override
			public void onError(FacebookException ignore) {
				// A login error only hides the loader and leaves the screen open with no friends
				// shown.
				loadingDialog.hideLoader();

				DebugLogger.log("WWWWWWWWWWWWW FACEBOOK ONEmyDataOR:: " + ignore.getMessage());
			}

		});

	}

	/**
	 * Fetches up to 5000 invitable friends with the current token and fills the grid; a missing
	 * token closes the screen after telling DashBoard.
	 */
	private void loadInvitableFriends() {
		if (AccessToken.getCurrentAccessToken() != null) {
			String graphPath = "me/" + "invitable_friends?access_token=" + AccessToken.getCurrentAccessToken().getToken()
					+ "&limit=5000";

			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							DebugLogger.log("WWWWWWWWWWWWWW FFFFFFFFFFFFFF:: " + response);
							// The loader is hidden before parsing, so it goes away whether parsing
							// succeeds or fails.
							loadingDialog.hideLoader();
							try {
								JSONObject object = new JSONObject(response.getRawResponse());
								JSONArray inviteData = object.getJSONArray("data");
								if (inviteData.length() != 0) {
									friendsFrame.setVisibility(View.VISIBLE);
									gridDivider.setVisibility(View.VISIBLE);
									friendsGrid.setVisibility(View.VISIBLE);
									for (int i = 0; i < inviteData.length(); i++) {

										// Each friend becomes a map keyed by settings.idColumn,
										// "name" and settings.imageColumn, the same keys the
										// adapter and batch builders read.
										HashMap<String, String> currentUserMap = new HashMap<String, String>();
										currentUserMap.put(settings.idColumn,
												inviteData.getJSONObject(i).getString("id"));
										currentUserMap.put("name",
												inviteData.getJSONObject(i).getString("name"));
										currentUserMap.put(settings.imageColumn, inviteData.getJSONObject(i)
												.getJSONObject("picture").getJSONObject("data").getString("url"));

										// The same map object is added to both lists; entries are
										// appended, so onCreate's clear calls are what keep a
										// reload from doubling them.
										displayedFriends.add(currentUserMap);
										allFriends.add(currentUserMap);
									}
									// One false flag per loaded friend, sized before the adapter
									// is made because getView indexes this array.
									selectedFlags = new boolean[displayedFriends.size()];
									for (int j = 0; j < selectedFlags.length; j++) {
										selectedFlags[j] = false;
									}
									friendsAdapter = new FriendsAdapter(displayedFriends, InviteFacebookFriends.this);
									friendsGrid.setAdapter(friendsAdapter);

								} else {
									bottomLinear.setVisibility(View.GONE);
									DebugLogger.log("_INVITE_NO_DATA : 975");

									noDataText.setVisibility(View.VISIBLE);
									noDataText.bringToFront();
									gridDivider.setVisibility(View.GONE);
									friendsGrid.setVisibility(View.GONE);

								}
							} catch (Exception ex) {
								showNoFriendsMessage();
							}
						}
					});

			request.executeAsync();

		} else {
			// Unlike the permission check, this message to DashBoard sets no arg1, so arg1 keeps
			// its default of 0.
			loadingDialog.hideLoader();
			Message msg = new Message();
			msg.what = 2008;
			DashBoard.mainHandler.sendMessage(msg);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}

	}

	/**
	 * Hides the grid, divider and invite buttons and brings the no-data text to the front.
	 */
	private void showNoFriendsMessage() {
		bottomLinear.setVisibility(View.GONE);
		noDataText.setVisibility(View.VISIBLE);
		noDataText.bringToFront();
		gridDivider.setVisibility(View.GONE);
		friendsGrid.setVisibility(View.GONE);
	}

	/**
	 * Handles server messages for this screen by their what code. onResume installs this handler
	 * as settings.uiHandler.
	 */
	private void createMessageHandler() {
		messageHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				// Reads "err" and, on success, the title and message from "data"; a reply that
				// says err or cannot be parsed shows a fixed failure alert. Any of these alerts
				// closes the screen when its button is tapped.
				case 1037:

					loadingDialog.hideLoader();
					if (!inviteInProgress) {
						inviteInProgress = true;
						try {
							JSONObject jsonObj = new JSONObject(msg.obj.toString());
							if (!jsonObj.getBoolean("err")) {
								String mesg = jsonObj.getJSONObject("data").getString("msg");
								String title = jsonObj.getJSONObject("data").getString("title");
								showAlert(title, mesg, "OK");
							} else {
								showAlert("Message", "Friends not invited", "OK");
							}

						} catch (Exception exp) {
							showAlert("Message", "Friends not invited", "OK");

						}
					}

					break;
				// Codes 1060, 2010, 2005 and 1006 only hide the loader here.
				case 1060:

					loadingDialog.hideLoader();
					break;

				case 2010:

					loadingDialog.hideLoader();
					break;
				case 2005:

					loadingDialog.hideLoader();
					break;

				case 1006:

					loadingDialog.hideLoader();
					break;
				// Fills the banner from "name", "t_id", "nid" and "index" in "data", slides it in,
				// and keeps those ids for the accept and close taps; a missing field skips the
				// banner entirely.
				case 1055:
					try {

						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						JSONObject data = jsonObject.getJSONObject("data");

						String invitorName = data.getString("name");

						tableId = data.getString("t_id");
						notificationId = data.getString("nid");
						notificationIndex = data.getString("index");

						requestText.setText(String.format("%s request you to join the table",
								PreferenceManager.formatShortName(invitorName)));
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRightAnim);

						// A newer request restarts the timer, so the banner stays for 7000 ms
						// after the latest one.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeftAnim);
								}
							}
						}, 7000);

					} catch (Exception exp) {

					}

					break;

				// Dismisses the banner's notification on the server and hides it, but only when it
				// is showing.
				case 1072:
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(notificationId);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeftAnim);
					}
					break;
				default:
					break;
				}

				// Returning false means the message counts as unhandled by this callback, letting
				// the Handler's own handleMessage run too.
				return false;
			}
		});
	}

	/**
	 * Builds the alert dialog once and sizes it from the 1280 by 720 design; each call then only
	 * updates its three texts and shows it if it is not already visible.
	 */
	private void showAlert(String title, String mesg, String button1Text) {

		if (alertDialog == null) {
			alertDialog = new Dialog(this, R.style.Theme_Transparent);

			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.alert_dialog);
			// The dialog cannot be cancelled, so its single button, which also finishes the
			// activity, is the only way out.
			alertDialog.setCancelable(false);
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

			FrameLayout mainFrame = (FrameLayout) alertDialog.findViewById(R.id.main_frame);
			LinearLayout mainLinear = (LinearLayout) alertDialog.findViewById(R.id.main_linear);

			dialogTitle = (TextView) alertDialog.findViewById(R.id.title);
			ImageView line = (ImageView) alertDialog.findViewById(R.id.line);
			dialogMessage = (TextView) alertDialog.findViewById(R.id.message);
			dialogButton = (Button) alertDialog.findViewById(R.id.button1);

			dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40.0f));
			dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30.0f));
			dialogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30.0f));

			dialogTitle.setTypeface(fontLoader.typeface);
			dialogMessage.setTypeface(fontLoader.typeface);
			dialogButton.setTypeface(fontLoader.typeface);

			FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(
					(settings.screenWidth * 1280) / 1280, (settings.screenHeight * 720) / 720,
					Gravity.CENTER);
			mainFrame.setLayoutParams(mainFrameLayoutParams);
			mainFrameLayoutParams = null;

			FrameLayout.LayoutParams mainLinearLayoutParams = new FrameLayout.LayoutParams(
					(settings.screenWidth * 650) / 1280, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mainLinear.setLayoutParams(mainLinearLayoutParams);
			mainLinearLayoutParams = null;

			int lineWidth = (settings.screenWidth * 160) / 1280;
			int lineHeight = (lineWidth * 6) / 160;
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
			// Line margins are a fixed 15 px, not scaled like the other sizes.
			lineLayoutParams.bottomMargin = 15;
			lineLayoutParams.topMargin = 15;
			line.setLayoutParams(lineLayoutParams);
			lineLayoutParams = null;

			LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			messageLayoutParams.bottomMargin = messageLayoutParams.topMargin = (settings.screenHeight * 15)
					/ 720;
			dialogMessage.setLayoutParams(messageLayoutParams);
			messageLayoutParams = null;

			int buttonWidth = (settings.screenWidth * 177) / 1280;
			int buttonHeight = (buttonWidth * 77) / 177;

			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);

			buttonLayoutParams.topMargin = buttonHeight / 5;

			dialogButton.setLayoutParams(buttonLayoutParams);
			buttonLayoutParams = null;

			// The listener is set only when the dialog is first built, so every later alert also
			// closes the screen.
			dialogButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickSoundPlayer.playButtonClick();
					try {
						ConnectionManager.dismissDialog(alertDialog);
					} catch (Exception exp) {
					}

					finish();
					overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
				}
			});

		}

		try {

			dialogTitle.setText(String.format("%s", title));
			dialogMessage.setText(String.format("%s", mesg));
			dialogButton.setText(String.format("%s", button1Text));

			// Skips showing while the dialog is already up or the activity is finishing.
			if (alertDialog != null && !alertDialog.isShowing() && !isFinishing()) {
				ConnectionManager.showDialog(alertDialog);
			}

		} catch (Exception exp) {
		}

	}

	@Override
	public void onClick(View v) {
		// A single timestamp is shared by all buttons: any click within 1000 ms of the last
		// accepted one, on any button, is ignored.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if (v == closeButton) {
			clickSoundPlayer.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

		} else if (v == inviteButton) {
			// Clearing the guard lets the server's next 1037 reply show its alert.
			inviteInProgress = false;
			clickSoundPlayer.playButtonClick();
			DebugLogger.log("nnnnnnnnnnnnn 1");
			inviteBatches = new JSONArray();
			boolean hasData = prepareSelectedInviteBatches();

			try {
				if (!hasData) {
					loadingDialog.hideLoader();
					DebugLogger.log("nnnnnnnnnnnnn 2");
					Toast.makeText(getApplicationContext(), "Please Select Friends", Toast.LENGTH_SHORT).show();
				} else {
					// batchIndex is 0 here after a successful prepare, so this sends the first
					// batch; the rest are chained from sendGameRequest's success callback.
					String data = inviteBatches.getString(batchIndex);
					DebugLogger.log("nnnnnnnnnnnnn 3");
					sendGameRequest(data);
				}
			} catch (Exception ex) {

			}

			// Posts inviteButton.setEnabled(true) after 100 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					inviteButton.setEnabled(true);

				}
			}, 100);

		} else if (v == inviteAllButton) {
			inviteInProgress = false;
			clickSoundPlayer.playButtonClick();
			DebugLogger.log("nnnnnnnnnnnnn 1");
			inviteBatches = new JSONArray();
			boolean hasData = prepareAllInviteBatches();

			try {
				if (!hasData) {
					loadingDialog.hideLoader();
					DebugLogger.log("nnnnnnnnnnnnn 2");

					// Unlike the toast of the single-invite path, this alert closes the screen
					// when its button is tapped.
					showAlert("Alert", "Please select friend to Invite", "Ok");
				} else {
					String data = inviteBatches.getString(batchIndex);
					DebugLogger.log("nnnnnnnnnnnnn 3");
					sendGameRequest(data);
				}
			} catch (Exception ex) {

			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					inviteButton.setEnabled(true);

				}
			}, 100);

		} else if (v == facebookButton) {
			clickSoundPlayer.playButtonClick();
			// Sends DashBoard message 2008 with the default arg1 of 0, then closes this screen.
			Message msg = new Message();
			msg.what = 2008;
			DashBoard.mainHandler.sendMessage(msg);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);

		} else if (v == acceptRequestButton) {
			clickSoundPlayer.playButtonClick();
			// Joins the table with the tableId and notificationIndex stored from the last 1055
			// message, then dismisses its notification.
			ServerEvents.sendJoinTableByIndex(tableId, notificationIndex);
			ServerEvents.sendDismissNotification(notificationId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnim);

		} else if (v == closeRequestButton) {
			clickSoundPlayer.playButtonClick();
			// Declining only dismisses the notification and hides the banner.
			ServerEvents.sendDismissNotification(notificationId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnim);
		}

	}

	@Override
	protected void onDestroy() {

		if (alertDialog != null) {
			alertDialog = null;
		}

		try {
			// Clears background and image resources of the main views; any failure here is ignored
			// so super.onDestroy still runs.
			mainBackgroundFrame.setBackgroundResource(0);

			requestFrame.setBackgroundResource(0);

			closeRequestButton.setImageResource(0);
			acceptRequestButton.setImageResource(0);

			closeButton.setImageResource(0);
			inviteButton.setBackgroundResource(0);

			facebookButton.setBackgroundResource(0);
		} catch (Exception exp) {
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			DebugLogger.log("hhhhhhhhhhhhhhhhhhhh invite frd");
			// Routes server messages to this screen's handler while it is in the foreground.
			settings.uiHandler = messageHandler;

			ConnectionManager.onActivityResume(this);
		} catch (Exception ex) {

		}
	}

	/**
	 * Shows one Facebook game-request dialog for the comma-joined ids. Each call makes a new
	 * dialog and registers a new callback, whose success gathers recipients and either sends the
	 * next batch or finishes the invite.
	 */
	private void sendGameRequest(String friendIds) {

		GameRequestDialog requestDialog = new GameRequestDialog(this);

		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(final GameRequestDialog.Result result) {
				if (result != null) {
					DebugLogger.log("WWWWWWWWWWWWWW EmyDataRO NULL");
					try {
						for (int i = 0; i < result.getRequestRecipients().size(); i++) {
							// Recipients are appended across batches, so the final server call
							// receives every batch's recipients together.
							invitedIds.put(result.getRequestRecipients().get(i));
						}
						batchIndex = batchIndex + 1;
						// More batches of up to 50 ids remain: send the next request
						if (requestBatchCount > batchIndex) {
							String ids = inviteBatches.get(batchIndex).toString();
							sendGameRequest(ids);
						} else {
							// Reached after the last batch. The recipients gathered from every batch's result
							// are sent to the server.
							showAlert("Success!", "Your friends are successfully invited!", "OK");
							DebugLogger.log("INVITE FRDDD IDSSSS  " + invitedIds);
							JSONArray idsArray = invitedIds;
							// The gathered recipient array goes to the server, followed by its
							// length.
							ServerEvents.sendInviteFacebookFriends(idsArray);
							ServerEvents.sendQuickInvite(idsArray.length());
						}

					} catch (Exception exp) {

					}
				}
			}

			// Cancel and error do nothing, so the batch chain stops there and no recipients are
			// sent to the server for that invite.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException e) {
			}

		});

		// Build Game Request
		final GameRequestContent content = new GameRequestContent.Builder()
				.setMessage("Invited you to play CourtPiece "
						+ "Multiplayer!")
				.setTo(friendIds).build();

		// The dialog opens its own activity; its result returns through onActivityResult to the
		// callback above.
		requestDialog.show(content);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results are forwarded, and super is called, only when data is non-null; this
			// forwarding is what delivers both the login result and the game-request result to
			// their callbacks.
			if (data != null && callbackManager != null) {
				super.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception exp) {
		}

	}
}
