/*
 * Shows a list of friends to invite to a game and sends the invitations, through either Facebook
 * or the game server depending on the "Facebook" intent extra. In Facebook mode, a Graph
 * permissions check leads to loading invitable friends. The invite button then splits the
 * selection into comma-separated id batches, which GameRequestDialog sends one after another. In
 * server mode, friend lists and invite results come back as Message objects on the handler that
 * onCreate and onResume store in GameSettings. Both paths keep allFriends as the full list,
 * friends as the filtered list the adapter shares, and selected as a boolean array indexed like
 * friends.
 */
package com.welritia.courtpiece;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import ui.ClickCallback;
import app.ui.BaseActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;
import com.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriends extends BaseActivity implements View.OnClickListener {

	/**
	 * Supplies the screen size and the column keys (idColumn, imageColumn) used in every friend
	 * map; layout sizes here scale from a 1280x720 reference to settings.screenWidth and
	 * screenHeight.
	 */
	GameSettings settings = GameSettings.getInstance();
	LinearLayout leftLinear, bottomLinear;
	Button inviteButton, facebookBtn;
	TextView titleText, noDataText, onlineText, offlineText, allText;
	ImageView closeButton;
	EditText searchEdit;
	CheckBox selectAllCheck;
	RecyclerView recyclerView;
	Handler handler;
	TextView selectAllText, bodyText;
	/**
	 * One flag per entry of friends, in the same order. It is rebuilt all true whenever friends is
	 * reloaded or filtered, and read by collectSelectedIds and inviteSelectedFriends. It stays
	 * null until the first non-empty list arrives.
	 */
	boolean[] selected;
	/**
	 * The list currently shown. The adapter holds this same ArrayList object, so filterFriends
	 * edits it in place. allFriends keeps the unfiltered entries and shares the same HashMap
	 * objects.
	 */
	ArrayList<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> allFriends = new ArrayList<HashMap<String, String>>();
	FriendsAdapter friendsAdapter;
	/**
	 * Value of the INDEX extra in server mode, passed on with every server invite.
	 */
	int index = 0;
	LoaderView progressDialog;
	/**
	 * isFacebook picks the invite path; inviteSent lets only the first invite reply after each
	 * invite-button press show a dialog.
	 */
	boolean isFacebook = true, inviteSent = false;
	LinearLayout facebookLinear;
	FrameLayout friendsFrame;
	/**
	 * Facebook invite batches: batches holds the comma-separated id strings from
	 * collectSelectedIds, batchIndex the one being sent and batchCount how many there are.
	 */
	int batchIndex = 0, batchCount;
	JSONArray batches = new JSONArray();
	ImageLoader imageLoader = ImageLoader.getInstance();
	FontProvider fonts;
	SoundManager soundManager;
	/**
	 * True for the online and all tabs, false for the offline tab; sent with server invites and
	 * used in the success text.
	 */
	boolean isOnline = true;
	LinearLayout selectionLinear;
	FrameLayout mainBgFrame;
	LinearLayout requestFrame;
	/**
	 * Used only for the 7-second auto-hide of the join-request banner, so its pending runnables
	 * can be cleared without touching other messages.
	 */
	Handler requestHideHandler = new Handler();
	TextView requestText;
	ImageView closeRequest, acceptRequest;
	Animation slideInRight, slideInLeft;
	/**
	 * Filled from a join-request message and used when the banner's accept or close button replies
	 * to the server.
	 */
	String notificationId, requestIndex, tableId = "";

	/**
	 * Time of the last accepted click, in elapsedRealtime milliseconds, for the one-second
	 * debounce in onClick.
	 */
	private long lastClickTime = 0;

	MessageDialog dialog = null;

	Dialog pendingDialog = null;

	/**
	 * Sets the select-all control from selected: any cleared flag gives an unchecked box with
	 * Select All, otherwise a checked box with Unselect All. The local flag is true while
	 * something is still unselected, so an empty array leaves the box checked.
	 */
	private void updateSelectAllState() {
		boolean selectAll = false;

		for (boolean itemSelected : selected) {
			if (!itemSelected) {
				selectAll = true;
				break;
			}
		}

		if (selectAll) {
			selectAllText.setText("Select All");
			selectAllCheck.setChecked(false);
		} else {
			selectAllText.setText("Unselect All");
			selectAllCheck.setChecked(true);
		}
	}

	/**
	 * Only the user_friends entry of the permission list decides the path: granted loads friends,
	 * anything else, or no such entry, asks for login again.
	 */
	private void checkFriendsPermission() {
		// Without a current token, the dashboard handler gets message 2008 and this screen closes
		// instead of asking for login. The request path uses the stored Facebook id.
		if (AccessToken.getCurrentAccessToken() != null) {
			String path = "/" + PreferenceManager.getFbId()
					+ "/permissions";
			new GraphRequest(AccessToken.getCurrentAccessToken(), path,
					null, HttpMethod.GET,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							DebugLogger.log("WWWWWWWWWWWW :: " + response);
							// Any parse failure, including a missing data array or a missing entry
							// field, goes to the catch, which hides the invite controls and shows
							// the no-data text.
							try {
								JSONObject json = new JSONObject(
										response.getRawResponse());

								DebugLogger.log("WWWWWWWWWWWW json:: " + json);

								JSONArray ar = json.getJSONArray("data");
								boolean friendsPermissionFound = false;

								// A granted entry keeps the loader up while loadInvitableFriends
								// runs; any other status hides the loader before the login prompt.
								for (int i = 0; i < ar.length(); i++) {
									if (ar.getJSONObject(i)
											.getString("permission")
											.equals("user_friends")) {
										if (ar.getJSONObject(i)
												.getString("status")
												.equals("granted")) {
											progressDialog.showLoader();
											loadInvitableFriends();
										} else {
											progressDialog.hideLoader();
											requestFacebookLogin();
										}

										friendsPermissionFound = true;
										break;
									}
								}
								if (!friendsPermissionFound) {
									progressDialog.hideLoader();
									requestFacebookLogin();
								}

							} catch (Exception e) {
								progressDialog.hideLoader();
								bottomLinear.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
								searchEdit.setVisibility(View.INVISIBLE);
							}
						}
					}).executeAsync();
		} else {
			progressDialog.hideLoader();

			Message message = new Message();
			message.what = 2008;
			DashBoard.mainHandler.sendMessage(message);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first because requestFacebookLogin and sendGameRequest register on it and
		// onActivityResult forwards results to it.
		callbackManager = CallbackManager.Factory.create();

		// If the layout cannot be inflated, the activity closes at once and no view field is set,
		// which onDestroy's catch absorbs.
		try{
			setContentView(R.layout.invite_friends);
		} catch (Exception e) {
			finish();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		progressDialog = new LoaderView(InviteFriends.this);

		fonts = new FontProvider(getAssets());

		soundManager = SoundManager.getInstance(getApplicationContext());

		initViews();

		createHandler();
		settings.uiHandler = handler;   // the friend list may come back before onResume

		// Callers must supply extras: the Facebook flag chooses the mode, and server mode also
		// needs INDEX.
		Bundle bundle = getIntent().getExtras();
		isFacebook = bundle.getBoolean("Facebook");
		if (isFacebook) {
			// Facebook mode loads friends only when the player signed in with Facebook; otherwise
			// the list frame is hidden and the prompt holding facebookBtn is shown.
			if (PreferenceManager.getLoginType().equals("FB")) {
				progressDialog.showLoader();
				allFriends.clear();
				friends.clear();

				checkFriendsPermission();

				// The online/offline/all tabs are hidden for Facebook friends, and the list moves
				// up from the 210 top margin set in layoutViews to 150. On a 1920x1080 screen that
				// is an 855x645 box starting 225 px from the top.
				selectionLinear.setVisibility(View.GONE);

				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						(settings.screenWidth * 570) / 1280,
						(settings.screenHeight * 430) / 720,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				flp.topMargin = (settings.screenHeight * 150) / 720;

				recyclerView.setLayoutParams(flp);

				noDataText.setLayoutParams(flp);
			} else {
				facebookLinear.setVisibility(View.VISIBLE);
				friendsFrame.setVisibility(View.GONE);
			}
		} else {
			// Server mode requests the full friend list; the loader stays up until a handler
			// message hides it.
			index = getIntent().getExtras().getInt("INDEX");

			progressDialog.showLoader();
			ServerEvents.sendGetFriendInfo();
		}
	}

	/**
	 * Binds the views, applies scaled text sizes and the shared typeface, calls layoutViews, then
	 * wires the listeners. onCreate calls it before creating the handler, whose branches use these
	 * fields.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);
		onlineText = (TextView) findViewById(R.id.online_txt);
		offlineText = (TextView) findViewById(R.id.offline_txt);
		allText = (TextView) findViewById(R.id.all_txt);
		leftLinear = (LinearLayout) findViewById(R.id.leftlinear);
		recyclerView = (RecyclerView) findViewById(R.id.list_view_recycler);
		bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
		selectionLinear = (LinearLayout) findViewById(R.id.selection_linear);
		inviteButton = (Button) findViewById(R.id.invite);
		noDataText = (TextView) findViewById(R.id.no_data);
		DebugLogger.log("_INVITE_NO_DATA : 181");
		noDataText.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.search);
		friendsFrame = (FrameLayout) findViewById(R.id.friends_frame);
		selectionLinear
				.setBackgroundResource(R.drawable.allfriendsselected);
		mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
		selectAllCheck = (CheckBox) findViewById(R.id.check);
		selectAllText = (TextView) findViewById(R.id.check_text);
		facebookLinear = (LinearLayout) findViewById(R.id.facebook_linear);
		bodyText = (TextView) findViewById(R.id.body_text);
		facebookBtn = (Button) findViewById(R.id.facebook_btn);
		facebookLinear.setVisibility(View.GONE);

		// Sizes are in raw pixels from settings.scaleFloatToWidth, so text follows screen width
		// rather than the system font scale.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(50));
		inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(25));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(35));
		selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(25));
		bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(40));
		onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(35));
		offlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(35));
		allText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(35));

		titleText.setTypeface(fonts.typeface);
		selectAllText.setTypeface(fonts.typeface);
		inviteButton.setTypeface(fonts.typeface);
		noDataText.setTypeface(fonts.typeface);
		searchEdit.setTypeface(fonts.typeface);
		bodyText.setTypeface(fonts.typeface);
		onlineText.setTypeface(fonts.typeface);
		offlineText.setTypeface(fonts.typeface);
		allText.setTypeface(fonts.typeface);



		layoutViews();

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		LinearLayout.LayoutParams lp;
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequest = (ImageView) findViewById(R.id.close_request);
		acceptRequest = (ImageView) findViewById(R.id.accept_request);
		requestFrame.setVisibility(View.GONE);
		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(28));
		requestText.setTypeface(fonts.typeface, Typeface.BOLD);
		slideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_left);
		acceptRequest.setOnClickListener(this);
		closeRequest.setOnClickListener(this);


        onlineText.setOnClickListener(this);
        offlineText.setOnClickListener(this);
        allText.setOnClickListener(this);


		int width = (settings.screenWidth * 84) / 1280;

		int height = ((width * 83) / 84);
		FrameLayout.LayoutParams frame_lp = new FrameLayout.LayoutParams(width,
				height);
		frame_lp.topMargin = height / 17;

		// The join-request banner is 347x66 at the 1280 reference, enlarged by 1.2; at 1280 px
		// wide that gives 416x79, placed 50 px from the left.
		width = (settings.screenWidth * 347) / 1280;
		height = ((width * 66) / 347);
		FrameLayout.LayoutParams request_lp = new FrameLayout.LayoutParams((int) (width * 1.2),
				(int) (height * 1.2), Gravity.LEFT | Gravity.TOP);
		request_lp.topMargin = (settings.screenHeight * 103) / 720;
		request_lp.leftMargin = (settings.screenWidth * 50) / 1280;
		requestFrame.setLayoutParams(request_lp);

		// The accept and close icons are square, 40 reference units enlarged by 1.2, with a
		// quarter-width gap before the accept icon.
		width = (settings.screenWidth * 40) / 1280;
		height = width * 40 / 40;
		lp = new LinearLayout.LayoutParams((int) (width * 1.2),
				(int) (height * 1.2));
		closeRequest.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams((int) (width * 1.2),
				(int) (height * 1.2));
		lp.leftMargin = width / 4;
		acceptRequest.setLayoutParams(lp);

		closeButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		facebookBtn.setOnClickListener(this);
		setupRecyclerView();

		// Starts in the all-selected state, matching the all-true arrays built whenever a list
		// loads.
		selectAllCheck.setChecked(true);
		selectAllText.setText("Unselect All");

		// With a click listener, only user taps rewrite every flag; setChecked calls from
		// updateSelectAllState and filterFriends never reach this code. A failing click sound is
		// ignored so the toggle still runs.
		selectAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLogger.log("CCCCCCCCCCCCCCCCCC1111111111111");
				try {
					soundManager.playButtonClick();
				} catch (Exception e) {
				}

				CheckBox checkBox = ((CheckBox) v);
				if (checkBox.isChecked()) {
					DebugLogger.log("CCCCCCCCCCCCCCCCCC222222222222");
					selectAllCheck.setChecked(true);
					selectAllText.setText("Unselect All");
					// Loops over friends, the filtered list, so entries hidden by the search are
					// not affected; the adapter then rebinds the rows to show the new states.
					for (int i = 0; i < friends.size(); i++) {
						selected[i] = true;
						friendsAdapter.notifyDataSetChanged();
					}
				} else {
					DebugLogger.log("CCCCCCCCCCCCCCCCCC33333333333333333");
					selectAllCheck.setChecked(false);
					selectAllText.setText("Select All");
					for (int i = 0; i < friends.size(); i++) {
						selected[i] = false;
						friendsAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Filters on every keystroke; nothing happens before the first list has created
		// friendsAdapter. The tab handlers set the text to empty, which also runs this and
		// restores the full list.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String text = searchEdit.getText().toString().trim();
				if (friendsAdapter != null) {
					friendsAdapter.filterFriends(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Replaces the bold 28 setting made above with a regular 18 scaled to width, so the banner
		// text ends up at this size.
		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings
				.scaleFloatToWidth(18));
		requestText.setTypeface(fonts.typeface);

		// Keeps the banner drawn above the list and the other children of its parent.
		requestFrame.bringToFront();
	}

	/**
	 * Positions the main views in the 1280x720 reference space. The list and the no-data text
	 * share one LayoutParams object, so they occupy the same 570x430 box, 210 units from the top.
	 */
	private void layoutViews() {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		flp.topMargin = (settings.screenHeight * 45) / 720;
		titleText.setLayoutParams(flp);

		flp = new FrameLayout.LayoutParams((settings.screenWidth * 570) / 1280,
				(settings.screenHeight * 430) / 720, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		flp.topMargin = (settings.screenHeight * 210) / 720;
		recyclerView.setLayoutParams(flp);
		noDataText.setLayoutParams(flp);

		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		bottomLinear.setLayoutParams(flp);

		// Edits the inflated params in place. The selection bar is 970 reference units wide with
		// height width*75/870, so at 1280 px wide it is 970x83.
		flp = (FrameLayout.LayoutParams) selectionLinear.getLayoutParams();
		flp.width = (settings.screenWidth * 970) / 1280;
		flp.height = flp.width * 75 / 870;
		flp.topMargin = (settings.screenHeight * 110) / 720;

		// The invite button is 170x65 at the reference width, with margins derived from its own
		// size.
		int width = (settings.screenWidth * 170) / 1280, height = width * 65 / 170;
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,
				height);
		ll.bottomMargin = height / 12;
		ll.leftMargin = width / 10;
		inviteButton.setLayoutParams(ll);

		// The search box height is 60/400 of its 360-unit width, which is 54 px at 1280 wide.
		width = (settings.screenWidth * 360) / 1280;
		height = width * 60 / 400;
		ll = (LinearLayout.LayoutParams) searchEdit.getLayoutParams();
		ll.width = width;
		ll.height = height;
		ll.topMargin = (settings.screenHeight * 10) / 720;
		ll.rightMargin = (settings.screenWidth * 20) / 1280;
		int padding = (settings.screenWidth * 15) / 1280;
		searchEdit.setPadding(padding, 0, padding, 0);

		// The close button width is reused for the left bar height (90/84 of it) and for the gap
		// before the select-all label.
		width = (settings.screenWidth * 84) / 1280;
		height = (width * 83) / 84;
		ll = new LinearLayout.LayoutParams(width, height, 21);
		closeButton.setLayoutParams(ll);

		flp = (FrameLayout.LayoutParams) leftLinear.getLayoutParams();
		flp.height = width * 90 / 84;
		flp.rightMargin = (settings.screenWidth * 10) / 1280;
		flp.topMargin = (settings.screenHeight * 10) / 720;

		ll = (LinearLayout.LayoutParams) selectAllText.getLayoutParams();
		ll.leftMargin = width / 7;

		width = (settings.screenWidth * 55) / 1280;
		height = width * 50 / 55;
		ll = new LinearLayout.LayoutParams(width, height);
		selectAllCheck.setLayoutParams(ll);

		width = (settings.screenWidth * 470) / 1280;
		height = width * 86 / 470;
		ll = new LinearLayout.LayoutParams(width, height);
		ll.topMargin = height / 3;
		facebookBtn.setLayoutParams(ll);

		// The Facebook prompt is 600 reference units wide and centered.
		width = (settings.screenWidth * 200 * 3) / 1280;
		flp = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		facebookLinear.setLayoutParams(flp);
	}

	/**
	 * Kept for the activity's lifetime so Facebook login and game request results can be matched
	 * in onActivityResult.
	 */
	CallbackManager callbackManager;
	LoginManager loginManager;

	/**
	 * Starts the login with public_profile and user_friends, then registers the result callback.
	 * The result arrives later through onActivityResult, so the callback is in place before it is
	 * delivered.
	 */
	private void requestFacebookLogin() {
		loginManager = LoginManager.getInstance();
		loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile",
				"user_friends"));
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The new token is stored first. If the user declined any requested permission,
				// login starts again; a full grant goes straight to loadInvitableFriends.
				PreferenceManager.setAccessToken(loginResult
						.getAccessToken().getToken());
				if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
					LoginManager.getInstance()
							.logInWithReadPermissions(
									InviteFriends.this,
									Arrays.asList("public_profile",
											"user_friends"));
				} else {
					loadInvitableFriends();
				}
			}

			@Override
			public void onCancel() {
				// Cancelling login leaves nothing to show, so the screen closes with the same
				// slide-out used elsewhere.
				progressDialog.hideLoader();
				DebugLogger.log("WWWWWWWWWWWWW FACEBOOK ONCANCEL");

				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}

			@Override
			public void onError(FacebookException e) {
				// An error only hides the loader; the screen stays open with its empty list.
				progressDialog.hideLoader();
				DebugLogger.log("WWWWWWWWWWWWW FACEBOOK ONEmyDataOR:: "
						+ e.getMessage());
			}
		});
	}

	/**
	 * Asks the Graph API for up to 5000 invitable friends and appends each one, as a map of id,
	 * name and picture URL, to both lists. onCreate clears the lists before this path starts.
	 */
	private void loadInvitableFriends() {

		if (AccessToken.getCurrentAccessToken() != null) {
			String path = "me/invitable_friends?access_token="+AccessToken.getCurrentAccessToken().getToken()+"&limit=5000";

			new GraphRequest(AccessToken.getCurrentAccessToken(), path, null,
					HttpMethod.GET, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					DebugLogger.log("WWWWWWWWWWWWWW FFFFFFFFFFFFFF:: "
							+ response);
					progressDialog.hideLoader();
					try {
						JSONObject json = new JSONObject(
								response.getRawResponse());

						JSONArray data = json.getJSONArray("data");

						// An empty data array shows the no-data state and hides the search box and
						// the invite controls.
						if (data.length() == 0) {
							bottomLinear.setVisibility(View.GONE);
							DebugLogger.log("_INVITE_NO_DATA : 975");
							noDataText.setVisibility(View.VISIBLE);
							searchEdit.setVisibility(View.INVISIBLE);
						} else {
							// Each entry must have id, name and picture.data.url; a missing field
							// throws into the catch below, which shows the no-data state.
							for (int i = 0; i < data.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put(settings.idColumn, data
										.getJSONObject(i).getString("id"));
								hashMap.put("name", data
										.getJSONObject(i).getString("name"));
								hashMap.put(settings.imageColumn, data
										.getJSONObject(i).getJSONObject("picture")
										.getJSONObject("data").getString("url"));

								friends.add(hashMap);
								allFriends.add(hashMap);
							}

							// A new array sized to the list and set all true, so every friend
							// starts selected. This path keeps the LinearLayoutManager from
							// setupRecyclerView.
							selected = new boolean[friends.size()];
							for (int i = 0; i < selected.length; i++) {
								selected[i] = true;
							}

							friendsAdapter = new FriendsAdapter(friends);
							recyclerView.setAdapter(friendsAdapter);
							bottomLinear.setVisibility(View.VISIBLE);

						}
					} catch (Exception e) {
						bottomLinear.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						searchEdit.setVisibility(View.INVISIBLE);
					}
				}
			}).executeAsync();
		} else {
			// Same exit as checkFriendsPermission when there is no token.
			progressDialog.hideLoader();
			Message message = new Message();
			message.what = 2008;
			DashBoard.mainHandler.sendMessage(message);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}

	}

	/**
	 * Builds the handler that GameSettings.uiHandler points to. The branches that parse expect a
	 * JSON string in msg.obj, and every branch returns false.
	 */
	private void createHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Friend-list replies; the loader is hidden 700 ms later rather than at once. A
				// non-empty data field with err false replaces both lists. With err true, both
				// lists are cleared and the views stay as they were. An empty data string or any
				// parse error shows the no-data state.
				if (msg.what == 1038
						|| msg.what == 2044
						|| msg.what == 1040) {

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							progressDialog.hideLoader();
						}
					}, 700);

					boolean error = false;
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						error = json.getBoolean("err");
						if (!json.getString("data").equals("")) {

							allFriends.clear();
							friends.clear();

							DebugLogger.log("_GOT FRIENDSSSSSSSSSS:::::::::::::::::");
							if (!error) {

								JSONArray ar = json.getJSONArray("data");

								DebugLogger.log("_GOT FRIENDSSSSSSSSSS:::::::: NO ERROR:::::::::");

								if (ar.length() == 0) {
									bottomLinear.setVisibility(View.GONE);
									DebugLogger.log("_INVITE_NO_DATA : 502");
									noDataText.setVisibility(View.VISIBLE);
									recyclerView.setVisibility(View.GONE);
									searchEdit.setVisibility(View.INVISIBLE);

								} else {
									bottomLinear.setVisibility(View.VISIBLE);

									for (int i = 0; i < ar.length(); i++) {

										DebugLogger.log("_GOT FRIENDSSSSSSSSSS:::::::::LOOPING::::::::");

										JSONObject object = ar.getJSONObject(i);
										HashMap<String, String> hashMap = new HashMap<String, String>();
										hashMap.put(settings.idColumn, object.getString("id"));
										hashMap.put(settings.imageColumn,
												object.getString("pp"));
										hashMap.put("name",
												object.getString("name"));

										friends.add(hashMap);
										allFriends.add(hashMap);
									}

									// Selection restarts all true, and the layout manager is
									// swapped for WrapContentLinearLayoutManager before the new
									// adapter is attached.
									selected = new boolean[friends.size()];

									for (int i = 0; i < selected.length; i++) {
										selected[i] = true;
									}

									friendsAdapter = new FriendsAdapter(friends);
									recyclerView
											.setLayoutManager(new WrapContentLinearLayoutManager(
													InviteFriends.this));
									recyclerView.setAdapter(friendsAdapter);
									friendsAdapter.notifyDataSetChanged();

									noDataText.setVisibility(View.GONE);
									recyclerView.setVisibility(View.VISIBLE);
									searchEdit.setVisibility(View.VISIBLE);
								}
							}

						} else {
							bottomLinear.setVisibility(View.GONE);
							DebugLogger.log("_INVITE_NO_DATA : 502");
							noDataText.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
							searchEdit.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						bottomLinear.setVisibility(View.GONE);
						DebugLogger.log("_INVITE_NO_DATA : 509");
						noDataText.setVisibility(View.VISIBLE);
						searchEdit.setVisibility(View.INVISIBLE);
						recyclerView.setVisibility(View.GONE);
					}
				}

				else if (msg.what == 1039) {
					// Invite reply. Only the first reply after an invite-button press shows a
					// dialog: the server's title and msg when err is false, a fixed failure text
					// otherwise. Closing that dialog finishes the activity through
					// dismissMessageDialog.
					progressDialog.hideLoader();

					if (!inviteSent) {
						inviteSent = true;

						try {
							JSONObject obj = new JSONObject(msg.obj.toString());
							boolean err = obj.getBoolean("err");
							if (!err) {
								String m = obj.getJSONObject("data").getString(
										"msg");
								String title = obj.getJSONObject("data")
										.getString("title");

								showMessageDialog(title, m, "OK");

							} else {
								showMessageDialog("Message",
									              "Friends not invited", "OK");
							}
						} catch (Exception e) {
							showMessageDialog("Message", "Friends not invited",
									"OK");
						}
					}
				}

				else if (msg.what == 1060) {
					// Codes 1060, 2010, 2005 and 1006 only hide the loader.
					progressDialog.hideLoader();

				} else if (msg.what == 2010) {
					progressDialog.hideLoader();

				} else if (msg.what == 2005) {

					progressDialog.hideLoader();
				} else if (msg.what == 1006) {

					progressDialog.hideLoader();
				}

				else if (msg.what == 1055) {
					// Join-request banner: stores the table id, notification id and index for the
					// accept and close buttons, then slides the banner in. Any earlier auto-hide
					// is replaced by a new one 7000 ms later that slides the banner out if it is
					// still shown. A malformed message is ignored.
					try {
						JSONObject json = new JSONObject(msg.obj.toString())
								.getJSONObject("data");
						String receiverName = json.getString("name");
						tableId = json.getString("t_id");
						notificationId = json.getString("nid");
						requestIndex = json.getString("index");
						requestText.setText(String.format("%s request you to join the table",
								PreferenceManager.formatShortName(receiverName)));
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRight);

						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeft);
								}
							}
						}, 7000);

					} catch (Exception e) {
					}
				}

				else if (msg.what == 1072) {
					// Only when the banner is showing: tells the server to dismiss the stored
					// notification and slides the banner out.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(notificationId);

						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeft);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Server invite: collects the ids of selected entries in friends order and sends them with
	 * index and isOnline. Offline invites show success at once; online invites show the loader,
	 * which a later handler message hides. Any exception is swallowed, so nothing is sent in that
	 * case.
	 */
	private void inviteSelectedFriends() {
		try {

			JSONArray ar = new JSONArray();
			for (int i = 0; i < friends.size(); i++) {
				if (selected[i]) {
					ar.put(friends.get(i).get(settings.idColumn));
				}
			}

			if (!isOnline) {
				showMessageDialog("Success!",
						"Your offline friends are invited!", "OK");
			} else {
				progressDialog.showLoader();
			}

			ServerEvents.sendToggleTablePlay(ar, index, isOnline);
		}  catch (Exception e) {
		}
	}

	/**
	 * Builds a single-button dialog whose button plays a click and then goes through
	 * dismissMessageDialog.
	 */
	private void showMessageDialog(String title, String message,
			String buttonText) {

		// If an earlier dialog is still showing, this cancels it and also finishes the activity
		// before the new dialog appears.
		dismissMessageDialog();

		dialog = new MessageDialog.Builder()
				.setTitle(title)
				.setMessage(message)
				.setButtonTwo(buttonText, new ClickCallback() {

					@Override
					public void onClick() {

						soundManager.playButtonClick();

						dismissMessageDialog();

					}
				}).create(InviteFriends.this);

		dialog.show();
	}

	/**
	 * When the dialog is showing, it is cancelled and the activity finishes, so pressing the
	 * button on any message dialog closes this screen. Nothing happens while the activity is
	 * finishing, and the reference is kept in that case.
	 */
	private void dismissMessageDialog() {
		try {
			if (dialog != null && !isFinishing()) {
				if (dialog.isShowing()) {
					dialog.cancel();
					finish();
				}

				dialog = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Shows a Facebook game request for one batch of ids. Each success advances batchIndex and
	 * opens the next batch, one dialog at a time, until batchCount is reached. A success dialog
	 * naming the online or offline friends then follows. Cancel and error do nothing, which ends
	 * the chain at that batch.
	 */
	private void sendGameRequest(String selectedIds) {
		FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> requestDialog = new GameRequestDialog(
				InviteFriends.this);

		requestDialog
				.registerCallback(callbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {
							@Override
							public void onSuccess(
									GameRequestDialog.Result gameRequestResult) {
								if (gameRequestResult != null) {
									DebugLogger.log("WWWWWWWWWWWWWW EmyDataRO NULL");
									try {
										batchIndex += 1;

										if (batchCount > batchIndex) {
											String nextId = batches.get(
													batchIndex).toString();
											sendGameRequest(nextId);
										} else {
											showMessageDialog(
													"Success!",
													"Your "
															+ (isOnline ? "Online"
																	: "Offline")
															+ " friends are invited!",
													"OK");
										}
									} catch (Exception e) {
									}
								}

							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException e) {

							}
						});

		// setTo receives the comma-joined batch string built by collectSelectedIds.
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage("Invited you to play Mindi Multiplayer!")
				.setTo(selectedIds).build();
		requestDialog.show(content);
	}

	/**
	 * Vertical list with a custom divider. The friend-list and filter paths later swap in
	 * WrapContentLinearLayoutManager, while the Facebook path keeps this manager.
	 */
	private void setupRecyclerView() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				this);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
				this, DividerItemDecoration.VERTICAL);

		dividerItemDecoration.setDrawable(getResources().getDrawable(
				R.drawable.leader_devider));
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	/**
	 * Binds rows of avatar, name and checkbox to a list of friend maps. The list passed in is the
	 * activity's friends object, and check states come from the activity's selected array by
	 * position.
	 */
	private class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
		ArrayList<HashMap<String, String>> friends;

		class FriendViewHolder extends RecyclerView.ViewHolder {

			LinearLayout mainLayout;
			CircularImageView avatarView;
			TextView nameText, onlineText;
			CheckBox checkBox;

			/**
			 * Sizes each row to 85/720 of the screen height and hides the online label in every
			 * row.
			 */
			public FriendViewHolder(View v) {
				super(v);

				mainLayout = (LinearLayout) v.findViewById(R.id.main_linear);
				avatarView = (CircularImageView) v.findViewById(R.id.image);
				nameText = (TextView) v.findViewById(R.id.name);
				onlineText = (TextView) v.findViewById(R.id.online);
				checkBox = (CheckBox) v.findViewById(R.id.check);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						(settings.screenHeight * 85) / 720);
				mainLayout.setLayoutParams(lp);

				int width = ((settings.screenWidth * 62) / 1280);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width);
				ll.rightMargin = width / 2;
				avatarView.setLayoutParams(ll);
				width = ((settings.screenWidth * 50) / 1280);
				ll = new LinearLayout.LayoutParams(width, width * 32 / 35);
				ll.rightMargin = width / 2;
				checkBox.setLayoutParams(ll);

				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						settings.scaleFloatToWidth(27));
				onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						settings.scaleFloatToWidth(22));

				nameText.setTypeface(fonts.typeface);
				onlineText.setTypeface(fonts.typeface);

				onlineText.setVisibility(View.GONE);
			}
		}

		FriendsAdapter(ArrayList<HashMap<String, String>> array) {
			friends = array;
		}

		@Override
		public FriendViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			View view = getLayoutInflater().inflate(
					R.layout.invite_list_item, parent, false);

			return new FriendViewHolder(view);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onBindViewHolder(final FriendViewHolder holder,
				final int position) {

			imageLoader.loadImage(
					InviteFriends.this,
					PreferenceManager.toAbsoluteUrl(friends.get(position)
							.get(settings.imageColumn)),
					holder.avatarView);
			holder.nameText
					.setText(String.format(
							"%s",
							friends.get(position).get("name")));

			// The old listener is removed before setting the state. Otherwise, on a recycled row,
			// setChecked would fire that listener and write into selected at the row's previous
			// position.
			holder.checkBox.setOnCheckedChangeListener(null);

			if (selected[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// The listener captures this binding's position; each user change updates selected and
			// then the select-all control.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							soundManager.playButtonClick();
							selected[position] = isChecked;

							updateSelectAllState();
						}
					});

		}

		@Override
		public int getItemCount() {
			return friends.size();
		}

		/**
		 * Rebuilds friends in place from allFriends. An empty query restores every entry;
		 * otherwise it keeps names containing the query, ignoring case. Example: "an" over Anna,
		 * Ben and Dan keeps Anna and Dan. Any match resets every selection to true and attaches a
		 * fresh adapter over the same list. No match leaves the list without an adapter and shows
		 * the no-data text.
		 */
		public void filterFriends(String text) {
			friends.clear();
			// Detaches the adapter before friends changes under it.
			recyclerView.setAdapter(null);
			if (text.length() == 0) {
				friends.addAll(allFriends);
			} else {
				for (int j = 0; j < allFriends.size(); j++) {

					// Every map must have a name entry, since its value is lowercased directly.
					if (allFriends.get(j).get("name")
							.toLowerCase()
							.contains(text.toLowerCase().trim())) {

						HashMap<String, String> value = allFriends.get(j);
						friends.add(value);
					}
				}
			}

			if (friends.size() > 0) {
				selected = new boolean[friends.size()];

				for (int i = 0; i < selected.length; i++) {
					selected[i] = true;
				}

				friendsAdapter = new FriendsAdapter(friends);
				recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
						InviteFriends.this));
				recyclerView.setAdapter(friendsAdapter);

				noDataText.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);
				DebugLogger.log("_INVITE_NO_DATA : 1130");
				bottomLinear.setVisibility(View.VISIBLE);

				selectAllCheck.setChecked(true);
				selectAllText.setText("Unselect All");
			} else {
				DebugLogger.log("_INVITE_NO_DATA : 1140");
				noDataText.setVisibility(View.VISIBLE);
				bottomLinear.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Collects the ids of selected entries in list order and stores them in batches as
	 * comma-joined strings. It resets batchIndex to 0 and sets batchCount, which sendGameRequest
	 * uses to walk the batches. Returns false when nothing is selected, leaving batches untouched.
	 */
	public boolean collectSelectedIds() {
		JSONArray ar = new JSONArray();

		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {

				if (selected[i]) {
					ar.put(friends.get(i).get(settings.idColumn));
				}
			}
		}

		int arrayLength = ar.length();
		StringBuilder idsBuilder = new StringBuilder();
		JSONArray idBatches = new JSONArray();

		if (arrayLength > 0) {
			// Split the selected ids into comma-separated batches
			for (int i = 0; i < arrayLength; i++) {
				// A batch is closed just before each position where i + 1 is a multiple of 50,
				// dropping its trailing comma. With 120 ids: positions 0 to 48 form the first
				// batch (49 ids), 49 to 98 the second (50), and 99 to 119 the last (21).
				if (i > 0 && (i + 1) % 50 == 0) {
					StringBuilder tempSb = new StringBuilder(idsBuilder.substring(0,
							idsBuilder.length() - 1));
					idBatches.put(tempSb.toString());
					idsBuilder = new StringBuilder();
				}
				try {
					idsBuilder.append(ar.getString(i)).append(",");
				}  catch (Exception e) {
				}
			}

			// The remaining ids become the last batch, stored as built with a comma after each id;
			// with 30 ids this is the only batch.
			idBatches.put(idsBuilder.toString());
			batchIndex = 0;
			batchCount = idBatches.length();
			batches = idBatches;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Back closes the screen with the same slide-out as the close button, without sending anything
	 * to the dashboard.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onClick(View v) {
		// Drops any click within 1000 ms of the last accepted one, for every button here. For
		// example, a tap at 5000 ms after one at 4400 ms is dropped and does not move
		// lastClickTime.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if (v == closeButton) {
			soundManager.playButtonClick();
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (v == inviteButton) {
			// Resets inviteSent so the next invite reply can show its dialog. The button is
			// disabled here and re-enabled 100 ms later.
			inviteSent = false;
			inviteButton.setEnabled(false);

			soundManager.playButtonClick();

			DebugLogger.log("nnnnnnnnnnnnn 1");

			if (isFacebook) {

				// Facebook path: batches is cleared and rebuilt, then the first batch (batchIndex
				// is 0 after collectSelectedIds) opens the game request dialog.
				batches = new JSONArray();

				boolean selectionExists = collectSelectedIds();
				try {
					if (!selectionExists) {

						progressDialog.hideLoader();
						DebugLogger.log("nnnnnnnnnnnnn 2");
						showMessageDialog("Alert",
								"Please select at least one buddy.", "Ok");
					} else {
						String selectedIds = batches.getString(batchIndex);

						DebugLogger.log("nnnnnnnnnnnnn 3");

						sendGameRequest(selectedIds);
					}
				} catch (Exception e) {
				}
			} else {
				DebugLogger.log("nnnnnnnnnnnnn 4");

				// Server path: collectSelectedIds only checks that something is selected here;
				// inviteSelectedFriends builds its own id array.
				boolean selectionExists = collectSelectedIds();
				if (!selectionExists) {
					progressDialog.hideLoader();
					showMessageDialog("Alert",
							"Please select at least one buddy.", "Ok");
				} else {
					inviteSelectedFriends();
				}
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
					inviteButton.setEnabled(true);
				}
			}, 100);
		} else if (v == facebookBtn) {
			// Sends message 2008 to the dashboard handler, as the no-token paths do, and closes
			// this screen.
			soundManager.playButtonClick();
			Message msg = new Message();
			msg.what = 2008;
			DashBoard.mainHandler.sendMessage(msg);

			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (v == acceptRequest) {
			// Accepting joins the table named in the last banner message and dismisses its
			// notification, then slides the banner out.
			soundManager.playButtonClick();
			ServerEvents.sendJoinTableByIndex(tableId, requestIndex);
			ServerEvents.sendDismissNotification(notificationId);

			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeft);
		} else if (v == closeRequest) {
			soundManager.playButtonClick();
			ServerEvents.sendDismissNotification(notificationId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeft);
		}  else if (v == onlineText) {
            try {
                soundManager.playButtonClick();
            } catch (Exception e) {
            }

            // When an adapter exists, clearing the search runs the text watcher, which restores
            // the full list before the new request goes out. The three tabs differ only in the
            // server event, the isOnline value and the bar background; the new list arrives
            // through the handler.
            searchEdit.setText("");

            progressDialog.showLoader();
            isOnline = true;
            ServerEvents.sendOfferInfoUpdate();
            selectionLinear
                    .setBackgroundResource(R.drawable.onlineofflinefriends);
        }  else if (v == offlineText) {
            try {
                soundManager.playButtonClick();
            } catch (Exception e) {
            }

            searchEdit.setText("");

            progressDialog.showLoader();
            isOnline = false;
            ServerEvents.sendOfferInfo();
            selectionLinear
                    .setBackgroundResource(R.drawable.onlineofflinefriends);
        }   else if (v == allText) {
            try {
                soundManager.playButtonClick();
            } catch (Exception e) {
            }

            searchEdit.setText("");

            progressDialog.showLoader();
            isOnline = true;
            ServerEvents.sendGetFriendInfo();
            selectionLinear
                    .setBackgroundResource(R.drawable.allfriendsselected);
        }
	}

	@Override
	public void finish() {
		// Discards messages already queued on this activity's handler and drops the reference
		// before finishing.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (pendingDialog != null) {
			pendingDialog = null;
		}

		// Clears backgrounds and images so these views stop holding their drawables. If onCreate
		// returned early, the fields are null and the catch absorbs the failure.
		try {
			mainBgFrame.setBackgroundResource(0);
			requestFrame.setBackgroundResource(0);
			closeRequest.setImageResource(0);
			acceptRequest.setImageResource(0);
			closeButton.setImageResource(0);
			searchEdit.setBackgroundResource(0);
			selectAllCheck.setBackgroundResource(0);
			inviteButton.setBackgroundResource(0);
			facebookBtn.setBackgroundResource(0);
		} catch (Exception e)
		{
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			DebugLogger.log("hhhhhhhhhhhhhhhhhhhh invite frd");
			// Points GameSettings.uiHandler back to this screen's handler each time it returns to
			// the foreground.
			settings.uiHandler = handler;
			ConnectionManager.onActivityResume(InviteFriends.this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Login and game request results reach callbackManager only when data is non-null, and
			// super is called only in that case as well.
			if (data != null && callbackManager != null) {
				super.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
		}
	}
}
