/*
 * Runs the feedback screen and a pop-up banner for table invitations. The user fills in name,
 * email and comment, which are checked in order; a valid form is sent through ServerEvents and a
 * loader stays up until a result message reaches the Handler, which then shows a dialog whose
 * button closes the screen. The same Handler shows the invitation banner, hides it, or opens
 * PlayingActivity. Its accept and close buttons share the screen's one-second click guard. Sizes
 * are scaled against a 1280x720 design. The Handler is built in onCreate, put on the shared
 * settings object in onResume, and cleared in finish.
 */
package com.welritia.courtpiece;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONObject;

public class Feedback extends BaseActivity implements View.OnClickListener {

	FrameLayout mainFrame;
	TextView title;
	ImageView closeButton;
	LinearLayout mainLayout;
	EditText nameField, emailField, commentField;
	Button sendButton;

	FontProvider typefaces;

	SoundManager soundManager;
	Animation buttonClickAnimation;
	FrameLayout backgroundFrame;
	private LoaderView loader;

	/**
	 * Shared settings object; it supplies screen size and scaling to every layout step, and
	 * onResume places this screen's Handler on it.
	 */
	GameSettings settings = GameSettings.getInstance();
	/**
	 * Created in initHandler and set to null in finish, so code that uses it after finish sees
	 * null.
	 */
	Handler handler;
	// ---------- notification banner related -----------
	LinearLayout requestFrame;
	TextView requestText;
	ImageView closeRequestButton, acceptRequestButton;
	Animation slideInRightAnimation, slideInLeftAnimation;
	/**
	 * Filled from the latest invitation message and sent back by the banner buttons; they keep the
	 * values of the last parsed request.
	 */
	String notificationId, requestIndex;
	String tableId = "";
	Handler requestHideHandler = new Handler();

	/**
	 * Needs typefaces set first, because every text view takes typefaces.typeface. onCreate
	 * creates the font provider before calling this method.
	 */
	private void initViews()    {
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		title = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);
		mainLayout = (LinearLayout) findViewById(R.id.main_linear);
		nameField = (EditText) findViewById(R.id.name);
		emailField = (EditText) findViewById(R.id.email);
		commentField = (EditText) findViewById(R.id.comment);
		sendButton = (Button) findViewById(R.id.send_now);
		backgroundFrame = (FrameLayout) findViewById(R.id.mainbgfrm);

		// Text sizes go through scaleFloatToWidth and are set in raw pixels, so they follow the
		// screen width rather than the density setting.
		nameField.setTextSize(COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(26));
		emailField.setTextSize(COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(26));
		commentField.setTextSize(COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(26));
		sendButton.setTextSize(COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(40));

		title.setTypeface(typefaces.typeface);
		nameField.setTypeface(typefaces.typeface);
		emailField.setTypeface(typefaces.typeface);
		commentField.setTypeface(typefaces.typeface);
		sendButton.setTypeface(typefaces.typeface);

		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
		requestFrame.setVisibility(View.GONE);

		slideInRightAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_in_right);
		slideInLeftAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_in_left);
		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);
		// Sizes are computed by integer division before use; for a 1920-wide screen this gives 126
		// wide, 124 high (10458/84) and a top margin of 7.
		FrameLayout.LayoutParams notLay = new FrameLayout.LayoutParams(
				settings.screenWidth * 84 / 1280, settings.screenWidth
						* 84 / 1280 * 83 / 84);
		notLay.topMargin = settings.screenWidth * 84 / 1280 * 83 / 84 / 17;

		// Integer division runs before the 1.2 factor. At 1920 wide, 1920*347/1280 is 520, giving
		// a width of 624. The height is 520*76/347 = 113, times 1.2 = 135.6, cast to 135.
		FrameLayout.LayoutParams reqLay = new FrameLayout.LayoutParams(
				(int) (settings.screenWidth * 347 / 1280 * 1.2),
				(int) (settings.screenWidth * 347 / 1280 * 76 / 347 * 1.2),
				Gravity.LEFT | Gravity.TOP);
		reqLay.topMargin = settings.screenHeight * 103 / 720;
		reqLay.leftMargin = settings.screenWidth * 50 / 1280;
		requestFrame.setLayoutParams(reqLay);

		// At 1920 wide, each banner button is 1920*43/1280 = 64, times 1.2 = 76.8, cast to 76
		// pixels square. The accept button then gets a left margin of 64/4 = 16.
		LinearLayout.LayoutParams reqCloLay = new LinearLayout.LayoutParams(
				(int) (settings.screenWidth * 43 / 1280 * 1.2),
				(int) (settings.screenWidth * 43 / 1280 * 43 / 43 * 1.2));
		closeRequestButton.setLayoutParams(reqCloLay);

		LinearLayout.LayoutParams reqAcLay = new LinearLayout.LayoutParams(
				(int) (settings.screenWidth * 43 / 1280 * 1.2),
				(int) (settings.screenWidth * 43 / 1280 * 43 / 43 * 1.2));
		reqAcLay.leftMargin = settings.screenWidth * 43 / 1280 / 4;
		acceptRequestButton.setLayoutParams(reqAcLay);
		buttonClickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);
		layoutViews();
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// The name always comes from saved preferences and cannot be edited. The email field is
		// locked only when a stored email exists, so new users type their own.
		nameField.setText(String.format("%s",
				PreferenceManager.getUserName()));
		nameField.setEnabled(false);
		if (!PreferenceManager.getUserEmail().equals(""))    {
			emailField.setText(String.format("%s",
					PreferenceManager.getUserEmail()));
			emailField.setEnabled(false);
		}

	}

	/**
	 * Sizes the form from fixed 1280x720 proportions. At 1920x1080, the comment box is 1380x435
	 * and each single-line field is 675x84. Name and email get frame-layout parameters with LEFT
	 * and RIGHT gravity.
	 */
	private void layoutViews()    {
		int crossWidth = settings.screenWidth * 84 / 1280;
		int crossHeight = crossWidth * 83 / 84;

		// editext layout
		int tvWidth = settings.screenWidth * 920 / 1280;
		int tvHeight = settings.screenHeight * 290 / 720;
		// The comment box and mainLayout share tvWidth, so the box fills the full form width.
		LinearLayout.LayoutParams comLay = new LinearLayout.LayoutParams(
				tvWidth, tvHeight);
		comLay.topMargin = settings.screenHeight * 20 / 720;
		comLay.bottomMargin = settings.screenHeight * 38 / 720;
		commentField.setLayoutParams(comLay);

		FrameLayout.LayoutParams frLay = new FrameLayout.LayoutParams(tvWidth,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mainLayout.setLayoutParams(frLay);

		int editWidth = settings.screenWidth * 450 / 1280;
		int editHeight = editWidth * 56 / 450;
		FrameLayout.LayoutParams nameLay = new FrameLayout.LayoutParams(
				editWidth, editHeight, Gravity.LEFT);
		nameField.setLayoutParams(nameLay);

		FrameLayout.LayoutParams emailLay = new FrameLayout.LayoutParams(
				editWidth, editHeight, Gravity.RIGHT);
		emailField.setLayoutParams(emailLay);

		// At 1920 wide, the send button is 382 wide and 382*80/256 = 119 high.
		int sendWidth = settings.screenWidth * 255 / 1280;
		int sendHeight = sendWidth * 80 / 256;
		LinearLayout.LayoutParams sendLay = new LinearLayout.LayoutParams(
				sendWidth, sendHeight);
		sendButton.setLayoutParams(sendLay);

		// Padding is scaled like the sizes: 22 pixels at 1920 wide. Only the comment box is padded
		// on top, so multi-line text starts below its edge.
		int padding = settings.screenWidth * 15 / 1280;
		nameField.setPadding(padding, 0, padding, 0);
		emailField.setPadding(padding, 0, padding, 0);
		commentField.setPadding(padding, padding, padding, 0);
	}


	/**
	 * Keys off msg.what, a code set by the sender; each branch reads msg.obj as a JSON string.
	 * Returning false means the Handler's own handleMessage also runs, and the base Handler does
	 * nothing there.
	 */
	private void initHandler()    {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg)    {
				// feedback result
				if (msg.what == 1024) {
					System.out
							.println("Loader close: 8");

					// The loader is hidden before parsing, so a bad reply still clears it. In that
					// case the empty catch means no dialog appears.
					loader.hideLoader();
					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						// When "err" is false, the dialog shows data.msg from the server. When it
						// is true, a fixed failure text is shown instead.
						boolean error = jsonObj.getBoolean("err");
						if (!error) {
							String message = jsonObj.getJSONObject("data")
									.getString("msg");
							String title = jsonObj.getString("title");

							showAlertDialog("Thank You", message, "OK");
						}
						else {

							showAlertDialog("Message",
									"Feedback not send", "OK");
						}

					} catch (Exception e) {
					}

				// joined a table: open the game screen
				} else if (msg.what == 1018) {
					System.out
							.println("Loader close: 5");
					// The raw JSON reply is passed on as the DATA extra, with TUT set to 0. This
					// screen then finishes, so Back from the game does not return here.
					Intent in = new Intent(getApplicationContext(),
							PlayingActivity.class);
					String data = msg.obj.toString();
					in.putExtra("DATA", data);
					in.putExtra("TUT", 0);
					startActivity(in);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					finish();
				// hide the table request banner
				} else if (msg.what == 1072) {
					// The visibility check means a repeated hide message sends only one dismiss
					// notification to the server.
					if (requestFrame.getVisibility() == View.VISIBLE) {
						ServerEvents.sendDismissNotification(notificationId);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeftAnimation);
					}
				// incoming request to join a table
				} else if (msg.what == 1055) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						JSONObject mainObj = jsonObject.getJSONObject("data");
						String name = mainObj.getString("name");
						// Fields are read one by one. If "nid" or "index" is missing, tableId has
						// already been overwritten, but the banner stays hidden because the
						// exception skips the lines that show it.
						tableId = mainObj.getString("t_id");
						notificationId = mainObj.getString("nid");
						requestIndex = mainObj.getString("index");

						requestText.setText(String.format(
								"%s request you to join the table",
								PreferenceManager.formatShortName(name)));
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRightAnimation);
						// The banner auto-hide runs on its own Handler, so finish() does not
						// remove it. A newer request cancels the older timer. It only hides the
						// banner if it is still showing after 7000 ms.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {

							@Override
							public void run()    {
								if (requestFrame.getVisibility() == View.VISIBLE) {
									requestFrame.setVisibility(View.GONE);
									requestFrame
											.startAnimation(slideInLeftAnimation);
								}
							}
						}, 7000);

					} catch (Exception e) {

					}
				}
				return false;
			}
		});
	}

	/**
	 * Builds a full-screen, non-cancelable dialog with scaled text and a panel 650/1280 of the
	 * screen width. Pressing its main button always finishes this screen, so both feedback
	 * outcomes leave the screen once acknowledged.
	 */
	private void showAlertDialog(String title, String message, String buttonText)    {
		final Dialog dialog = new Dialog(Feedback.this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		FrameLayout mainFrame = (FrameLayout) dialog
				.findViewById(R.id.main_frame);
		LinearLayout mainLinear = (LinearLayout) dialog
				.findViewById(R.id.main_linear);
		TextView alertTitle = (TextView) dialog.findViewById(R.id.title);
		ImageView line = (ImageView) dialog.findViewById(R.id.line);
		TextView msg = (TextView) dialog.findViewById(R.id.message);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		ImageView dialogCloseButton = (ImageView) dialog
				.findViewById(R.id.close);
		dialogCloseButton.setVisibility(View.GONE);
		alertTitle.setTextSize(COMPLEX_UNIT_PX,
				settings.scaleFloatToWidth(40));
		msg.setTextSize(COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		btn.setTextSize(COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
		alertTitle.setTypeface(typefaces.typeface);
		msg.setTypeface(typefaces.typeface);
		btn.setTypeface(typefaces.typeface);

		alertTitle.setText("" + title);
		msg.setText("" + message);
		btn.setText("" + buttonText);

		FrameLayout.LayoutParams mainFramLay = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		mainFrame.setLayoutParams(mainFramLay);

		FrameLayout.LayoutParams mainLinearLay = new FrameLayout.LayoutParams(
				settings.screenWidth * 650 / 1280,
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mainLinear.setLayoutParams(mainLinearLay);

		LinearLayout.LayoutParams lineLay = new LinearLayout.LayoutParams(
				settings.screenWidth * 160 / 1280,
				settings.screenWidth * 160 / 1280 * 6 / 160);
		// These margins are a fixed 15 pixels, unlike the scaled sizes around them.
		lineLay.bottomMargin = 15;
		lineLay.topMargin = 15;

		line.setLayoutParams(lineLay);

		LinearLayout.LayoutParams messageLay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLay.bottomMargin = messageLay.topMargin = settings.screenHeight * 15 / 720;
		msg.setLayoutParams(messageLay);
		// An exact match on this message text switches to the Facebook-styled button. That button
		// is 540x116 at 1920 wide and has no text. The close icon becomes visible and the dialog
		// can be canceled.
		if (message.equals("Please Login with Facebook to access this feature")) {
			LinearLayout.LayoutParams btnLay = new LinearLayout.LayoutParams(
					settings.screenWidth * 360 / 1280,
					settings.screenWidth * 360 / 1280 * 37 / 172);
			btnLay.topMargin = settings.screenWidth * 360 / 1280 * 37 / 172 / 3;
			btn.setLayoutParams(btnLay);
			btn.setBackgroundResource(R.drawable.facebook_btn);
			btn.setText("");
			FrameLayout.LayoutParams clo = (FrameLayout.LayoutParams) dialogCloseButton
					.getLayoutParams();
			clo.rightMargin = settings.screenWidth * 18 / 1280;
			clo.topMargin = settings.screenHeight * 14 / 720;
			dialogCloseButton.setVisibility(View.VISIBLE);
			dialog.setCancelable(true);

		}
		else {
			// The default button is 265 wide and 265*77/177 = 115 high at 1920 wide, with a top
			// margin of 115/5 = 23.
			LinearLayout.LayoutParams btnLay = new LinearLayout.LayoutParams(
					settings.screenWidth * 177 / 1280,
					settings.screenWidth * 177 / 1280 * 77 / 177);
			btnLay.topMargin = settings.screenWidth * 177 / 1280 * 77 / 177 / 5;
			btn.setLayoutParams(btnLay);
			dialogCloseButton.setVisibility(View.GONE);

		}

		// Dismisses the dialog, then finishes the activity with the slide-out transition, whether
		// the feedback succeeded or not.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)    {
				if (soundManager != null) {
					soundManager.playButtonClick();
				}
				ConnectionManager.dismissDialog(dialog);
				finish();
				overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
			}
		});
		// The close icon dismisses only the dialog and leaves the screen open. The try block
		// covers a null soundManager.
		dialogCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)    {
				try {
					soundManager.playButtonClick();
					ConnectionManager.dismissDialog(dialog);
				} catch (Exception e) {

				}
			}
		});
		// The dialog is skipped when the activity is already finishing, for example if a result
		// arrives after the user has left.
		if (!isFinishing()) {
			ConnectionManager.showDialog(dialog);
		}
	}

	/**
	 * Shared by every button in onClick; it is updated only when a click is accepted.
	 */
	private long lastClickTime = 0;

	@Override
	public void finish()    {
		// Removes queued messages and drops the Handler, so results that arrive later are not
		// handled on a closing screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.finish();
	}

	@Override
	public void onBackPressed()    {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
	}

	@Override
	public void onClick(View v)    {

		// Clicks less than 1000 ms after the last accepted one are ignored. A click at 5000 ms
		// blocks any click until 6000 ms, on any of the four buttons.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if (v == closeButton) {
			closeButton.startAnimation(buttonClickAnimation);
			if (soundManager != null) {
				soundManager.playButtonClick();
			}
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}
		else if (v == sendButton) {
			try {
				soundManager.playButtonClick();
			} catch (Exception e) {

			}

			// Checks run in a fixed order and only the first problem gets an error: empty name,
			// then empty email, then empty comment, then email format.
			if (nameField.getText().toString().trim().length() == 0) {
				nameField.setError(Html
						.fromHtml("<font color='black'>Please enter your name</font>"));
			}
			else if (emailField.getText().toString().trim().length() == 0) {
				emailField
						.setError(Html
								.fromHtml("<font color='black'>Please enter your email</font>"));
			}
			else if (commentField.getText().toString().trim().length() == 0) {
				commentField
						.setError(Html
								.fromHtml("<font color='black'>Please enter your comment</font>"));
			}
			else if (!isValidEmail(emailField.getText().toString())) {
				emailField
						.setError(Html
								.fromHtml("<font color='black'>Please enter Valid email</font>"));
			}
			else {
				sendButton.startAnimation(buttonClickAnimation);
				if (soundManager != null) {
					soundManager.playButtonClick();
				}
				// Only the user id and the trimmed comment are sent; name and email are used only
				// for validation. The reply comes back as the feedback-result message.
				ServerEvents.sendFeedback(PreferenceManager.getId(),
						commentField.getText().toString().trim());
				loader.showLoader();
			}

		}
		else if (v == acceptRequestButton) {
			if (soundManager != null) {
				soundManager.playButtonClick();
			}
			// Accepting sends the join request and dismisses the notification. The game screen
			// opens only when the join result message arrives.
			ServerEvents.sendJoinTableByIndex(tableId, requestIndex);
			ServerEvents.sendDismissNotification(notificationId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnimation);
		}
		else if (v == closeRequestButton) {

			if (soundManager != null) {
				soundManager.playButtonClick();
			}
			ServerEvents.sendDismissNotification(notificationId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeftAnimation);
		}

	}

	/**
	 * Null or empty input returns false. Otherwise the whole sequence must match the platform's
	 * EMAIL_ADDRESS pattern, not just part of it.
	 */
	public static boolean isValidEmail(CharSequence target)    {
		return !TextUtils.isEmpty(target)
				&& android.util.Patterns.EMAIL_ADDRESS.matcher(target)
				.matches();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)    {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The fonts, sound manager and loader must exist before initViews and initHandler, since
		// both read them.
		typefaces = new FontProvider(getAssets());
		soundManager = SoundManager.getInstance(getApplicationContext());
		loader = new LoaderView(this);
		initViews();
		initHandler();
	}

	@Override
	protected void onDestroy()    {
		try {
			// Drops the background and image drawables of each view. Exceptions are swallowed, so
			// a view that was never found does not stop super.onDestroy.
			backgroundFrame.setBackgroundResource(0);
			closeButton.setImageResource(0);
			requestFrame.setBackgroundResource(0);
			closeRequestButton.setImageResource(0);
			acceptRequestButton.setImageResource(0);
			nameField.setBackgroundResource(0);
			emailField.setBackgroundResource(0);
			commentField.setBackgroundResource(0);
			sendButton.setBackgroundResource(0);

		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	protected void onResume()    {
		super.onResume();
		// The Handler is placed on the shared settings on every resume, so this screen becomes the
		// target again after returning to the foreground.
		settings.uiHandler = handler;
		ConnectionManager.onActivityResume(this);
	}
}
