/*
 * Displays a player profile, either the signed-in player's own or another player's, and handles
 * the actions around it: changing the avatar or name, opening the chip and coin stores, and
 * befriending, blocking or chatting with the other player. onCreate reads the launch extras, binds
 * views, builds a Handler that it publishes as the static handler and as appConfig.uiHandler, and
 * asks ServerEvents for the profile. Server replies arrive as Messages whose what code selects a
 * branch in that handler, which fills the screen through populateProfile, opens the chat dialog,
 * shows table invitations and reports uploads. A new picture goes through gallery or camera, then
 * cropping, then PhotoUploadTask, chained by request codes 1, 2 and 3 in onActivityResult with
 * tempPhotoFile as the shared file. Fields such as isBlocked, isBuddy, chatReceiverId and the
 * invitation ids carry state between click handlers, dialog callbacks and handler messages.
 */
package com.welritia.courtpiece;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;

import app.ui.BaseActivity;
import ui.ClickCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.facebook.CallbackManager;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.utils.CustomEditText;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bonus.core.ChatAdapter;
import app.bonus.core.ChatMessage;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.PhotoUploadTask;
import app.events.ServerEvents;

import com.bumptech.glide.load.DataSource;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import ads.AdPriority;
import app.callbacks.ImageLoadCallback;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shows the player's own profile or another player's profile, with buddy, block and chat actions.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	ConstraintLayout mainLayout;
 	/**
 	 * Read from the "MyProfile" extra in onCreate before bindViews, which shows or hides the
 	 * own-profile and other-player controls by it; it stays true when the activity starts without
 	 * extras.
 	 */
 	boolean isMyProfile = true;
	/**
	 * Static so it can be reached from outside the instance; onCreate creates it and copies it
	 * into appConfig.uiHandler, and both finish and onDestroy set it back to null.
	 */
	public static Handler handler = null;
	ImageView closeButton, userImage, closeRequest, acceptRequest, changeName, infoButton;
	TemplateView nativeAdView;
	SoundManager soundManager;
	/**
	 * Notification id and seat index of the latest table invitation, filled by message 1055 and
	 * used when the invitation is accepted, closed or withdrawn.
	 */
	String requestNid,requestIndex;
	GameSettings appConfig;
	AppCompatTextView buddiesCount, gamePlayedCount, gameWonCount, biggestChipsCount, winLostNoData, chipsTextOppo, levelText, barcodeText;
	SeekBar profileProgress;
	ImageView progressIndicator;
	AppCompatTextView usernameText, profileTitle, chipsText, chipsTextValue, coinsText, coinsTextValue;
	int defaultLimit=36;
	/**
	 * Id of the player whose profile is shown, from the "ID" extra; it stays empty for the own
	 * profile, and the send-message click does nothing while it is empty.
	 */
	String opponentId="";
	Button blockUser, changeProfile, addFriend, sendMessage;
	/**
	 * Local mirror of the block and buddy state: populateProfile sets them from the server reply,
	 * and the click handlers flip them before the server has answered.
	 */
	boolean isBlocked=false, isBuddy=false; 
	/**
	 * Whether the own profile was opened from a game ("FromWhere" extra). When true the avatar and
	 * name editing controls are hidden; when false, leaving the screen sets
	 * appConfig.isTutorialDone.
	 */
	boolean fromPlaying= true;
	int pendingCount=0;
	int pendingFlag=0;
	/**
	 * Holds the five result slots; populateProfile ignores any "wlt" entries past the fifth.
	 */
	ImageView[] winLostImages = new ImageView[5];
	/**
	 * Backing list of chatAdapter: a history reply replaces its contents and sent or received
	 * messages are appended, so the adapter only needs notifyDataSetChanged.
	 */
	ArrayList<ChatMessage> chatMessages = new ArrayList<>();
	
	private LoaderView progressHelper;
	/**
	 * chatReceiverId is the player the open chat belongs to; incoming messages are appended only
	 * when their sender matches it, and closing the chat empties it.
	 */
	String chatText="", chatReceiverId = "";
	/**
	 * Table id of the latest invitation, sent back together with requestIndex when the player
	 * accepts.
	 */
	String requestTableId="";
	ChatAdapter chatAdapter ;
	FontProvider fonts;
	Dialog chatDialog;
	ListView chatList;
	private EditText chatInput;
	Button sendButton;
	ImageView closeChat;
	View progressIndicatorTemp;
	private TextView chatTitle;
	FrameLayout chatFrame;
	private Bundle intentExtras;
	/**
	 * At most one of each is kept; showing a new one first cancels and drops the previous one.
	 */
	MessageDialog alertDialog, confirmDialog;
	CustomEditText editTitle;
	String permissionTag="Permission";
	/**
	 * Shared file for the picture steps: the camera writes into it, a gallery pick is copied into
	 * it, and the crop screen is given its path. It is created in onCreate, so the photo methods
	 * must not run before then.
	 */
	private File tempPhotoFile;
	private CallbackManager callbackManager;
	private String shareMessage;
	LinearLayout requestFrame;
	/**
	 * Runs the 7 second auto-hide of the invitation banner; its pending callbacks are cleared
	 * whenever a new invitation arrives.
	 */
	Handler requestHideHandler = new Handler();
	AppCompatTextView requestText;
	Animation slideInRight,slideInLeft;
	private String profileDetails="android";
	/**
	 * Raw JSON text of the "levelsArr" array from the last profile reply, passed on to LevelInfo;
	 * it stays null if no reply had that key.
	 */
	private String levelsJson;
	/**
	 * Remembers which picture source the player chose, so a granted permission reopens the same
	 * one in onRequestPermissionsResult.
	 */
	private boolean isGalleryPick = false;
	/**
	 * Value of "isRobot" from the profile reply; 1 makes populateProfile set the friend button
	 * from appConfig.tagList instead of the server flags.
	 */
	int robotFlag = 0;

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Starts the camera with request code 2 and the output written into tempPhotoFile, so
	 * onActivityResult can go straight to cropping without reading the result Intent.
	 */
	private void openCamera() {
		DebugLogger.log("INSIDE CAMERA MATHOD : : 1");
		Intent intentTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this,
					"com.welritia.courtpiece.provider",
					tempPhotoFile);
		} else {
			uri = Uri.fromFile(tempPhotoFile);
		}
		// If no app can handle the capture Intent, startActivityForResult throws
		// ActivityNotFoundException; it is caught and only printed, so the tap has no visible
		// effect.
		try {
			intentTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intentTakePicture.putExtra("return-data", true);
			startActivityForResult(intentTakePicture, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	long lastClickTime = 0;

	/**
	 * One listener serves every clickable view on the screen and picks the branch by comparing the
	 * view with the bound fields, so a newly bound view needs its own branch here.
	 */
	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 1000 ms
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			return;
		}
		// The time is stored only for clicks that pass, so taps at 0, 600 and 1100 ms run the
		// first and third: 600 is rejected, and 1100 minus 0 is already 1000 or more.
		lastClickTime = SystemClock.elapsedRealtime();
		if (v == closeButton) {
			// Leaving the profile when it was not opened from a game counts as finishing that
			// tutorial step; onBackPressed applies the same rule.
			if (!fromPlaying)
				appConfig.isTutorialDone = true;
			soundManager.playButtonClick();
			this.finish();
			overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		}  else if (v == changeProfile) {
			soundManager.playButtonClick();
			if(isMyProfile) {
				showProfileSelectDialog();
			}else{
				Intent intent = new Intent(getApplicationContext(),MessageScreen.class);
				intent.putExtra("DATA",opponentId);
				intent.putExtra("IsFrom",false);
				startActivity(intent);
				overridePendingTransition(R.anim.from_righttoleft,
						R.anim.none);
			}
		}else if (v == addFriend) {
			if(soundManager != null)
				soundManager.playButtonClick();
			// The button toggles: a buddy is removed at once; otherwise a request is sent and the
			// button stays disabled until a new profile reply resets it. The opponent id is also
			// added to appConfig.tagList, which populateProfile consults for robot players.
			if (isBuddy) {

				isBuddy = false;
				ServerEvents.sendRemoveBuddy(PreferenceManager.getId(), opponentId);
				addFriend.setText("Add as a Friend");
				addFriend.setEnabled(true);
			} else {
				isBuddy = true;
				ServerEvents.sendAddBuddyRequest(PreferenceManager.getId(), opponentId);
				appConfig.tagList.add(opponentId);
				addFriend.setText("Request sent");
				addFriend.setEnabled(false);
				addFriend.setAlpha(0.5f);
			}
		} else if (v == sendMessage) {
			// Chat opens only when the history reply (message 2054) arrives; that branch also
			// hides the loader shown here.
			chatReceiverId = opponentId;
			if(!chatReceiverId.equals("")){
				progressHelper.showLoader();
				ServerEvents.sendGetChatHistory(opponentId);
			}
		}else if (v == blockUser) {
			soundManager.playButtonClick();
			// Unblocking is sent at once, while blocking only asks for confirmation here. The flag
			// and the disabled buttons are set before the answer, and the dialog's No callback
			// puts them back.
			if (isBlocked) {
				ServerEvents.sendUnblockUser(opponentId);
				blockUser.setText("Block");
				isBlocked = false;
				addFriend.setEnabled(true);
				sendMessage.setEnabled(true);
				addFriend.setAlpha(1.0f);
				sendMessage.setAlpha(1.0f);
			} else {
				showBlockConfirm("Confirm!!", "Are you sure, want to block this buddies ?", "Yes", true, false);
				isBlocked = true;
				addFriend.setEnabled(false);
				sendMessage.setEnabled(false);
				addFriend.setAlpha(0.5f);
				sendMessage.setAlpha(0.5f);
			}
		} else if (v == chipsText) {
			// The chip and coin labels get this listener only on the own profile, and the
			// isMyProfile checks keep these branches inert otherwise.
			if (isMyProfile) {

				soundManager.playButtonClick();
				appConfig.isFullscreen = false;
				Intent intent = new Intent(getApplicationContext(), BuyChips.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_righttoleft,
						R.anim.none);
			}
		}else if (v == coinsText) {
			if (isMyProfile) {
				soundManager.playButtonClick();
				appConfig.isFullscreen = false;
				Intent intent = new Intent(getApplicationContext(), CoinStore.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_righttoleft,
						R.anim.none);
			}
		}else if (v == infoButton) {
			soundManager.playButtonClick();
			Intent intent = new Intent(getApplicationContext(), LevelInfo.class);
			// LevelInfo receives the level table captured by populateProfile, which is null when
			// no profile reply has carried "levelsArr" yet.
			intent.putExtra("IsFromPlaying", fromPlaying);
			intent.putExtra("levels", levelsJson);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft,
					R.anim.none);
		}else if (v == changeName) {
			soundManager.playButtonClick();
			// The same button toggles between viewing and editing the name: a visible label means
			// editing starts, otherwise the edited text is committed.
			if (usernameText.getVisibility() == View.VISIBLE) {
				editTitle.setText(PreferenceManager.getUserName());
				editTitle.setVisibility(View.VISIBLE);
				usernameText.setVisibility(View.INVISIBLE);
				editTitle.requestFocus();
				editTitle.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				Objects.requireNonNull(imm).showSoftInput(editTitle, InputMethodManager.SHOW_FORCED);

			} else {
				editTitle.setVisibility(View.INVISIBLE);
				String name = editTitle.getText().toString().trim();
				editTitle.setText("");
				// The name is saved locally and sent to the server only when it is non-empty after
				// trimming and differs from the stored one; for example "  Ace " becomes "Ace" and
				// is ignored if that is already the name.
				if (!name.equalsIgnoreCase("") && !name.equals(PreferenceManager.getUserName())) {
					usernameText.setText(name);
					PreferenceManager.setUserName(name);
					ServerEvents.updateUserName(name);
				}
				usernameText.setVisibility(View.VISIBLE);
				changeName.setImageResource(R.drawable.edit_avatar);
			}
		}else if (v == acceptRequest) {
			soundManager.playButtonClick();
			// Accepting joins the invited table, dismisses the notification and slides the banner
			// out; the close icon below only dismisses it.
			ServerEvents.sendJoinTableByIndex(requestTableId,requestIndex);
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeft);
		}else if (v == closeRequest) {
			soundManager.playButtonClick();
			ServerEvents.sendDismissNotification(requestNid);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInLeft);
		}
	}

	 

	/**
	 * Request code 1; onActivityResult copies the picked content into tempPhotoFile before
	 * cropping.
	 */
	private void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Opens this app's page in the system settings, where the player can grant a denied
	 * permission.
	 */
	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}
	/**
	 * Builds the chat dialog once and keeps it in chatDialog; later calls reuse it and only
	 * re-attach the listeners and show it. Any exception is caught with no message, so a failure
	 * leaves the dialog unshown.
	 */
	private void showChatDialog() {
		try{
			if( null == chatDialog){
				chatDialog = new Dialog(ProfileActivity.this, R.style.Theme_Transparent);
				chatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				chatDialog.setContentView(R.layout.chatdialog);

				chatFrame = (FrameLayout)chatDialog.findViewById(R.id.frmMainFrame);
				chatTitle = (TextView)	chatDialog.findViewById(R.id.tvTitle);
				chatList = (ListView)chatDialog .findViewById(R.id.lvMessages);
				chatInput= (EditText)chatDialog .findViewById(R.id.etChatMessage);
				closeChat = (ImageView)	chatDialog.findViewById(R.id.close);
				sendButton= (Button)chatDialog .findViewById(R.id.btnSend);

				// Sizes scale from a 1280-wide design: at screenWidth 1280 the frame is 770 x 670,
				// the title 60 high with a 25 px top margin (670*20/532), the input 543 x 56 with
				// a 103 px bottom margin, the list 770 x 400 at 107 px from the top, and the send
				// button 175 x 85. At 1920 the frame becomes 1155 x 1005.
				int dlgWidth = (appConfig.screenWidth * 770) / 1280;
				int dlgHeight = (dlgWidth * 670) / 770;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dlgWidth,dlgHeight,Gravity.CENTER);
				chatFrame.setLayoutParams(params);

				int titleWidth = appConfig.screenWidth * 1280 / 1280;
				int titleHeight = (titleWidth * 60) / 1280;
				FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,titleHeight,Gravity.CENTER_HORIZONTAL);
				titleParam.topMargin = (dlgHeight * 20) / 532;

				chatTitle.setLayoutParams(titleParam);
				chatTitle.setGravity(Gravity.CENTER);

				int etWidth = dlgWidth * 543 / 770;
				int etHeight = etWidth * 56 / 543;
				params = new FrameLayout.LayoutParams(etWidth, etHeight,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				params.bottomMargin = dlgHeight * 82/532;

				chatInput.setLayoutParams(params);


				int chatWidth = dlgWidth * 770 / 770;
				int chatHeight = chatWidth * 400 / 770;
				params = new FrameLayout.LayoutParams(chatWidth,chatHeight,Gravity.CENTER_HORIZONTAL);
				params.topMargin = dlgHeight * 85/532;
				chatList.setLayoutParams(params);

				int sendBtnWidth = dlgWidth * 175/770;
				int sendBtnHeight = sendBtnWidth * 85 / 175;

				LinearLayout.LayoutParams sendLayoutParams = new LinearLayout.LayoutParams(sendBtnWidth,sendBtnHeight);
				sendLayoutParams.leftMargin = dlgWidth * 21 /770;
				sendButton.setLayoutParams(sendLayoutParams);


				chatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.scaleFloatToWidth(32));
				chatInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.scaleFloatToWidth(28));
				int padding = dlgWidth * 5 /770;
				chatInput.setPadding(padding,padding,padding,padding);
				sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.scaleFloatToWidth(28));
				chatTitle.setTypeface(fonts.typeface);
				chatInput.setTypeface(fonts.typeface);
				sendButton.setTypeface(fonts.typeface);
			}

			// Clearing chatReceiverId means message 2056 appends nothing for this player until the
			// chat is opened again through the history request.
			closeChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try{
						soundManager.playButtonClick();
					}catch( Exception ae){
					}

					chatReceiverId = "";
					ConnectionManager.dismissDialog( chatDialog);
				}
			});

			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The message is added to the local list and shown before it goes out, with
					// the local time formatted in UTC by the pattern below, so it appears without
					// waiting for the server.
					chatText= chatInput.getText().toString().trim();
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					String date = df.format(Calendar.getInstance().getTime());
					// Input of only spaces trims to empty and just clears the field.
					if( chatText.length() > 0){
						ChatMessage message = new ChatMessage();
						message.setUserId(PreferenceManager.getId());
						message.setUserName(PreferenceManager.getUserName());
						message.setMessage(chatText);
						message.setTimestamp(date);
						message.setImageUrl(PreferenceManager.getUserPicture());

						chatMessages.add(message);
						try{
							soundManager.playButtonClick();
						}catch( Exception ae){
						}

						if( null != chatAdapter){
							chatAdapter.notifyDataSetChanged();
						}
						scrollChatToBottom();

						chatInput.setText("");
						try{
							JSONObject obj=new JSONObject();
							obj.put("tu",chatReceiverId);
							obj.put("m",chatText);
							ServerEvents.sendPaymentRequest(chatReceiverId,chatText);
						}catch(JSONException ee){
						}
					}else{
						// Empty msg no need to send
						chatInput.setText("");
					}
				}
			});
			// isFinishing is checked because showing a dialog over a finishing activity fails with
			// a window token error.
			if( null != chatDialog && !chatDialog.isShowing() && !isFinishing())
				ConnectionManager.showDialog(chatDialog);
		}catch(Exception e){ }
	}

	/**
	 * Posted to the list so the selection runs after the pending layout pass triggered by the
	 * adapter change, bringing the last message into view.
	 */
	private void scrollChatToBottom()	{
		chatList.post(new Runnable(){
			@Override
			public void run() {
				chatList.setSelection(chatAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Request code 3; CropImage is given tempPhotoFile's path and an aspect of 6 by 6, that is a
	 * square crop, and returns the cropped file's path.
	 */
	private void startCropImage() {

		try {
			Intent intent = new Intent(getApplicationContext(), CropImage.class);
			intent.putExtra("image-path", tempPhotoFile.getPath());
			intent.putExtra("scale", true);

			intent.putExtra("aspectX", 6);
			intent.putExtra("aspectY", 6);

			startActivityForResult(intent, 3);

			DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: " + "startCropImage");

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Offers the picture sources: button two asks the server for the avatar list, answered by
	 * message 1045 which opens AvatarScreen; button three opens the gallery and button four the
	 * camera. The dialog is not cancelable, so only these buttons or the close icon remove it.
	 */
	private void showProfileSelectDialog() {
		final Dialog dialog = new Dialog(ProfileActivity.this, R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_profile_select);
        dialog.setCancelable(false);

	    if( null != dialog.getWindow()){
	        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
	    }
	    AppCompatTextView tvTitle = (AppCompatTextView) dialog.findViewById(R.id.tvTitle);
		AppCompatTextView tvMessage = (AppCompatTextView) dialog.findViewById(R.id.tvMessage);
		AppCompatButton btnOne = (AppCompatButton) dialog.findViewById(R.id.button1);
		AppCompatTextView btnTwo = (AppCompatTextView) dialog.findViewById(R.id.button2);
		AppCompatTextView btnThree = (AppCompatTextView) dialog.findViewById(R.id.button3);
		AppCompatTextView btnFour = (AppCompatTextView) dialog.findViewById(R.id.button4);
		ImageView iBtnClose = (ImageView) dialog.findViewById(R.id.close_button);

		tvTitle.setText("Profile Pic!");

		tvMessage.setVisibility(View.GONE);
		btnOne.setVisibility(View.GONE);
		btnTwo.setVisibility(View.VISIBLE);
		btnThree.setVisibility(View.VISIBLE);
		btnFour.setVisibility(View.VISIBLE);

		btnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playButtonClick();
				try {
					ConnectionManager.dismissDialog(dialog);
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressHelper.showLoader();
				ServerEvents.requestAvatarList();
			}
		});


		btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playButtonClick();
				try {
					ConnectionManager.dismissDialog(dialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isGalleryPick = true;
				openGallery();
			}
		});

		btnFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playButtonClick();
				try {
					ConnectionManager.dismissDialog(dialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isGalleryPick = false;
				openCamera();
			}
		});

		iBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.playButtonClick();
				try {
					ConnectionManager.dismissDialog(dialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        if (!isFinishing()) {
            ConnectionManager.showDialog(dialog);
        }
	}
    /**
     * Chains the picture steps by request code: gallery (1) copies into tempPhotoFile and crops,
     * camera (2) has already written there and crops, crop (3) hands the cropped path to
     * PhotoUploadTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: " + requestCode + ",, resultCode:: " + resultCode);
        try {
	        // The superclass and callbackManager see the result only when data is non-null; a
	        // camera result can come back without data, but its branch below does not read it.
	        if(data != null && callbackManager != null) {
				super.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ee) {
	        ee.printStackTrace();

		}
		// Any cancelled or failed step ends the chain here, leaving tempPhotoFile as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: " + requestCode + ",, data:: " + data);

		if (requestCode == 1) {
			DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: onActivityResult:: REQUEST_CODE_GALLERY");
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {

				if (data != null) {
					// CropImage takes a file path, so the picked content Uri is read through the
					// ContentResolver and copied into tempPhotoFile first.
					inputStream = getContentResolver().openInputStream(data.getData());
				}
				fileOutputStream = new FileOutputStream(tempPhotoFile);
				if (inputStream != null) {
					copyStream(inputStream, fileOutputStream);
				}
				fileOutputStream.close();
				if (inputStream != null) {
					inputStream.close();
				}
				startCropImage();
			} catch (Exception e) {
				DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: onActivityResult:: REQUEST_CODE_GALLERY catch");
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) fileOutputStream.close();
				} catch (IOException ignored) {
				}
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException ignored) {
				}
			}

		} else if (requestCode == 2) {
			DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: onActivityResult:: REQUEST_CODE_TAKE_PICTURE");
			startCropImage();

		} else if (requestCode == 3) {
			DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: onActivityResult:: REQUEST_CODE_CROP_IMAGE");
			String path = null;
			if(data != null)
				path = data.getStringExtra("image-path");
			// A crop that returns no path ends the chain without uploading.
			if (path == null) {
				return;
			}
			DebugLogger.log("WWWWWWWWWWWWWWWWWWWWWWW:: onActivityResult:: REQUEST_CODE_CROP_IMAGE11111111111111111111");
			new PhotoUploadTask(this, path).upload();
		}


	}


	/**
	 * Must run after isMyProfile is set, because which of the block, friend, message, info and
	 * chip controls are shown and which get click listeners depends on it.
	 */
	private void bindViews() {
		mainLayout = (ConstraintLayout)findViewById(R.id.main_cl);
		buddiesCount = (AppCompatTextView)findViewById(R.id.buddies_count);
		gamePlayedCount = (AppCompatTextView)findViewById(R.id.game_played_count);
		gameWonCount = (AppCompatTextView)findViewById(R.id.game_won_count);
		biggestChipsCount= (AppCompatTextView)findViewById(R.id.biggest_chips_count);
		winLostNoData= (AppCompatTextView)findViewById(R.id.win_lost_no_data);
		chipsTextOppo= (AppCompatTextView)findViewById(R.id.chips_text_oppo);
		barcodeText= (AppCompatTextView)findViewById(R.id.barcode);
		levelText= (AppCompatTextView)findViewById(R.id.level_text);

		progressIndicatorTemp = findViewById(R.id.progress_indicator_temp);
		winLostImages[0]= (ImageView) findViewById(R.id.win_lost_1);
		winLostImages[1]= (ImageView) findViewById(R.id.win_lost_2);
		winLostImages[2]= (ImageView) findViewById(R.id.win_lost_3);
		winLostImages[3]= (ImageView) findViewById(R.id.win_lost_4);
		winLostImages[4]= (ImageView) findViewById(R.id.win_lost_5);
		
		usernameText= (AppCompatTextView)findViewById(R.id.username_txt);
		editTitle= (CustomEditText) findViewById(R.id.edttitle);
		profileTitle= (AppCompatTextView)findViewById(R.id.profile_title);
		chipsText= (AppCompatTextView)findViewById(R.id.chips_text);
		coinsText = (AppCompatTextView)findViewById(R.id.coins_text);
		chipsTextValue= (AppCompatTextView)findViewById(R.id.chips_text_value);
		coinsTextValue = (AppCompatTextView)findViewById(R.id.coins_text_value);
		blockUser = (Button)findViewById(R.id.block_user);
		closeButton = (ImageView) findViewById(R.id.close);
		changeProfile= (Button)findViewById(R.id.change_profile);
		userImage= (ImageView)findViewById(R.id.user_image);
		profileProgress= (SeekBar)findViewById(R.id.profile_progress);
		addFriend= (Button)findViewById(R.id.add_friend);
		sendMessage = (Button)findViewById(R.id.send_message);
		infoButton = (ImageView)findViewById(R.id.info_btn);
		changeName = (ImageView)findViewById(R.id.change_name);
		progressIndicator= (ImageView)findViewById(R.id.progress_indicator);
		requestFrame= (LinearLayout)findViewById(R.id.request_frame);
		requestText= (AppCompatTextView)findViewById(R.id.request_text);
		closeRequest = (ImageView) findViewById(R.id.close_request);
		acceptRequest = (ImageView) findViewById(R.id.accept_request);
		requestFrame.setVisibility(View.GONE);
		slideInRight = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_right);
		slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_left);
		acceptRequest.setOnClickListener(this);
		closeRequest.setOnClickListener(this);
		
		if(isMyProfile) {
			blockUser.setVisibility(View.GONE);
			addFriend.setVisibility(View.GONE);
			sendMessage.setVisibility(View.GONE);
			usernameText.setVisibility(View.VISIBLE);
			profileTitle.setText("Profile Details");
			profileProgress.setProgressDrawable(getResources().getDrawable(R.drawable.profile_dash_progress));
			chipsText.setOnClickListener(this);
			coinsText.setOnClickListener(this);
			changeProfile.setBackgroundResource(R.drawable.bg_edit_avatar);
			infoButton.setVisibility(View.VISIBLE);

			// For "fb" logins in any letter case the name label loses its padding.
			if (PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
				usernameText.setPadding(0, 0, 0, 0);
			}
		}else{
			blockUser.setVisibility(View.VISIBLE);
			addFriend.setVisibility(View.VISIBLE);
			sendMessage.setVisibility(View.VISIBLE);
			profileProgress.setProgressDrawable(getResources().getDrawable(R.drawable.profile_other_progress));
			usernameText.setVisibility(View.GONE);
			chipsTextOppo.setVisibility(View.VISIBLE);
			addFriend.setOnClickListener(this);
			sendMessage.setOnClickListener(this);
			changeProfile.setVisibility(View.GONE);
			infoButton.setVisibility(View.GONE);
		}
		closeButton.setOnClickListener(this);	
		changeProfile.setOnClickListener(this);	
		blockUser.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		changeName.setOnClickListener(this);

		// This comparison is case-sensitive, so only exactly "FB" hides the name edit button.
		if(PreferenceManager.getLoginType().equals("FB"))
			changeName.setVisibility(View.GONE);
		
		// the progress bar is display only, so swallow touches
		profileProgress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Raises the invitation banner above the other children of the layout so it can slide in
		// over them.
		requestFrame.bringToFront();
	}

	/**
	 * Every server reply for this screen arrives here as a Message whose what code selects the
	 * branch and whose obj carries the JSON text. Returning false lets Handler.handleMessage run
	 * as well, which does nothing for a plain Handler.
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
    			switch (msg.what) {

				case 2066: {
					// hide the native ad view when ads are off
					if (appConfig.adShowCount == 0) {
						TemplateView template = ProfileActivity.this.findViewById(R.id.my_template);
						template.setVisibility(View.INVISIBLE);
					}
					break;
				}

				case 1084: {
					DebugLogger.log("BUDDEIS HANDLER :: data received 2");
					break;
				}

				case 1045: {
					// avatar list received
					progressHelper.hideLoader();
					Intent intent = new Intent(getApplicationContext(), AvatarScreen.class);
					// AvatarScreen receives the raw reply text unparsed.
					intent.putExtra("DATA",msg.obj.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft,
							R.anim.none);
					break;
				}

    			// The loader is shown while the new picture loads. The load callbacks hide it; a
    			// failed upload, a reply without "image" or one that fails to parse hides it at once.
    			case 1070:
    			    // profile picture upload result
    			    progressHelper.showLoader();
    				
    				try {
    					DebugLogger.log("WWWWWWWWWWWWWWWW IMAGE_UPLOAD:: " + msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						boolean isUploadedcheck = jsonObject.getBoolean("isUploaded");
						if(!jsonObject.has("image"))
							progressHelper.hideLoader();
						
						// A response without "image" only hides the loader, with no message to the
						// user.
						if(jsonObject.has("image")){
							if(isUploadedcheck){
								String picURL = jsonObject.getString("image");
								// The absolute URL is stored before loading, so onResume shows the
								// new picture on later visits even if this load fails.
								PreferenceManager.setUserPicture(PreferenceManager.toAbsoluteUrl(picURL));
								imageLoader.loadImageWithCallback(ProfileActivity.this, PreferenceManager.toAbsoluteUrl(picURL), userImage, new ImageLoadCallback() {
									@Override
									public void onImageLoaded(Drawable drawable) {
										userImage.setBackgroundResource(0);
										userImage.setImageDrawable(drawable);
										progressHelper.hideLoader();
									}

									@Override
									public void onLoadFailed() {
										userImage.setBackgroundResource(R.drawable.user_default);
										progressHelper.hideLoader();
									}
								}, null);
							}else{
								progressHelper.hideLoader();
								showMessageDialog("Message","Image upload failed", "OK");
							}
						}
						
					} catch (Exception e) {
						progressHelper.hideLoader();
						e.printStackTrace();
					}
					
					break;

    			case 1060:
    			case 2010:
    			case 2005:
    				progressHelper.hideLoader();
    			    break;

    			case 1023: { 
    				// profile data received
    				DebugLogger.log("Message recieved as user profile handler "+msg.obj.toString());
    				// The loader is hidden 700 ms later through a fresh Handler while the profile
    				// is filled at once, so it stays briefly over the filled screen.
    				new Handler().postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					progressHelper.hideLoader();
	    				}
    				}, 700);
    				populateProfile(msg.obj.toString());
    			    break;
    			}
    			
    			case 1043: { 
    				// user name change result
    				progressHelper.hideLoader();
    				try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// On success the stored name becomes the one the server returns in
						// data.name, which can differ from what was typed.
						if (!jsonObject.getBoolean("err")) {
							PreferenceManager.setUserName(jsonObject
									.getJSONObject("data").getString(
											"name"));
							usernameText.setText(""+ PreferenceManager.getUserName());
						} else {
							showMessageDialog("Message","UserName Not Changed", "OK");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
    				
    				break;
    			}

				case 1055: {
					// table invitation received
					try {
						JSONObject jObject = new JSONObject(msg.obj.toString());
						JSONObject dataobj = jObject.getJSONObject("data");
						String name = dataobj.getString("name");
						// Each new invitation overwrites the stored table id, nid and index, so
						// only the latest one can be accepted or dismissed.
						requestTableId = dataobj.getString("t_id");
                        requestNid = dataobj.getString("nid");
                        requestIndex = dataobj.getString("index");
						requestText.setText(PreferenceManager.formatShortName(name)+" request you to join the table");
						requestFrame.setVisibility(View.VISIBLE);
						requestFrame.startAnimation(slideInRight);
						// Cancelling the previous timer gives a banner refreshed by a new
						// invitation its full 7 seconds.
						requestHideHandler.removeCallbacksAndMessages(null);
						requestHideHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The visibility check keeps the slide-out from playing on a
								// banner the player already accepted or closed.
								if (requestFrame.getVisibility()==View.VISIBLE){
									requestFrame.setVisibility(View.GONE);
									requestFrame.startAnimation(slideInLeft);
								}

							}
						}, 7000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
				case 1072: {
					// invitation withdrawn
					if (requestFrame.getVisibility()==View.VISIBLE) {
						// The notification is dismissed only while the banner is still up; a
						// banner already gone sends nothing.
						ServerEvents.sendDismissNotification(requestNid);
						requestFrame.setVisibility(View.GONE);
						requestFrame.startAnimation(slideInLeft);
					}
					break;
				}

    			case 2054: {
    				// chat history received

					progressHelper.hideLoader();

					DebugLogger.log("Chat =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> "  );

					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());

						// optJSONArray returns null for a missing or non-array "data"; the loop is
						// then skipped and the existing list is not cleared.
						JSONArray data = jsonObject.optJSONArray("data");

						if( null != data) {

							chatMessages.clear();

							for (int index = 0; index < data.length(); index++) {

								DebugLogger.log("Chat =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> "  + index);

								ChatMessage message = new ChatMessage();
								message.setUserId(data.getJSONObject(index).getString("fu"));
								message.setUserName(data.getJSONObject(index).getString("fun"));
								message.setMessage(data.getJSONObject(index).getString("m"));
								message.setTimestamp(data.getJSONObject(index).getString("cd"));
								message.setImageUrl(data.getJSONObject(index).getString("pp"));

								chatMessages.add(message);
							}
						}

						// Reversal puts the last element of "data" at position 0, the top of the
						// list.
						if( chatMessages.size() > 0)
							Collections.reverse(chatMessages);

						// showChatDialog may leave the dialog unshown, for example while the
						// activity is finishing, so the adapter is attached only when it is on
						// screen; each history reply gets a new adapter.
						showChatDialog();

						if( isChatShowing()){

							chatAdapter = new ChatAdapter(ProfileActivity.this,chatMessages);
							chatList.setAdapter(chatAdapter);

						}

					}catch(JSONException e){

						e.printStackTrace();
					}
    				break;
    			}

					case 2056: {
						// incoming chat message
						DebugLogger.log("111111111111111111111111111111111111111111111111 => 1");

						// Incoming messages are ignored while no chat is open; returning false
						// here ends the callback just as break would.
						if( !isChatShowing())
							return false;

						DebugLogger.log("111111111111111111111111111111111111111111111111 => 2");

						try {
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
							df.setTimeZone(TimeZone.getTimeZone("GMT"));
							// The timestamp is the local clock at arrival, formatted in UTC like
							// sent messages, not a time taken from the message.
							String date = df.format(Calendar.getInstance().getTime());

							JSONObject jsonObject = new JSONObject(msg.obj.toString());

							String userId = jsonObject.getJSONObject("data").getString("fuid");
							// Only messages from the player whose chat is open are appended;
							// messages from anyone else are dropped here.
							if (userId.contentEquals(chatReceiverId)) {

								DebugLogger.log("111111111111111111111111111111111111111111111111 => 3");

								ChatMessage message = new ChatMessage();
								message.setUserId(jsonObject.getJSONObject("data").getString("fuid"));
								message.setUserName(jsonObject.getJSONObject("data").getString("fun"));
								message.setMessage(jsonObject.getJSONObject("data").getString("m"));
								message.setTimestamp(date);
								message.setImageUrl(jsonObject.getJSONObject("data").getString("pp"));

								chatMessages.add(message);

								if (null != chatAdapter) {
									chatAdapter.notifyDataSetChanged();
								}

								scrollChatToBottom();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}

				default:
    				break;    			    
    			} 
    			
    			return false;
			}
		});
	}

	/**
	 * With blockingAction the dialog gets Yes and No: Yes sends the block and relabels the button,
	 * No undoes the state set in onClick. Without it, the single button finishes the activity
	 * unless redirectToTable is true.
	 */
	private void showBlockConfirm(String title, String message, String btnOneText, final boolean blockingAction, final boolean redirectToTable) {
		dismissAlertDialog();

		MessageDialog.Builder builder = new MessageDialog.Builder()
				.setTitle(title).setMessage(message)
				.setButtonOne(btnOneText, new ClickCallback() {

					@Override
					public void onClick() {
						if(blockingAction){
							ServerEvents.sendBlockBuddy(opponentId);
							blockUser.setText("Unblock");
						} else if(!redirectToTable) {
							finish();
							overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
						}
					}

				});

		if (blockingAction) builder.setButtonTwo("No", new ClickCallback() {

			@Override
			public void onClick() {
				isBlocked = false;
				// addFriend is re-enabled only when the player is not already a buddy; sendMessage
				// is re-enabled in either case.
				if(!isBuddy){
					addFriend.setEnabled(true);
					addFriend.setAlpha(1.0f);
				}
				sendMessage.setEnabled(true);
				sendMessage.setAlpha(1.0f);
			}
		});

		alertDialog = builder.create(this);
		alertDialog.show();
	}

	/**
	 * The single button goes into the button-two slot with a null callback.
	 */
	private void showMessageDialog(String title, String message, String btnOneText) {
		dismissAlertDialog();
		alertDialog = new MessageDialog.Builder()
				.setTitle(title).setMessage(message)
				.setButtonTwo(btnOneText, null).create(this);
		alertDialog.show();
	}

	private void showPermissionDialog(String title, String description, String btnOneText, String btnTwoText, boolean cancelable, final boolean redirectToTable) {
		dismissConfirmDialog();

		// The first button's callback has an empty body; the second opens this app's system
		// settings through openAppSettings.
		confirmDialog = new MessageDialog.Builder()
				.setTitle(title)
				.setMessage(description)
				.setTitle(title)
				.setButtonOne(btnOneText, new ClickCallback() {
					@Override
					public void onClick() {
					}
				})
				.setButtonTwo(btnTwoText, new ClickCallback() {
					@Override
					public void onClick() {
						openAppSettings();
					}
				}).create(this);
		confirmDialog.show();
	}


	/**
	 * Fills the profile widgets from the reply text of message 1023; "err" true closes the screen.
	 * Keys read with get* ("wlt", "gp", "gw", "level", "uin", "bcw", "l_p", and for another player
	 * "chips", "isblock" and "isRobot") must be present: a missing one throws, the catch only
	 * prints it, and every step after it is skipped.
	 */
	private void populateProfile(String responseString) {
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			if (!jsonObject.getBoolean("err")) {
				JSONObject data = jsonObject.getJSONObject("data");
				DebugLogger.log("profile data :: "+data);
				JSONArray wltArray = data.getJSONArray("wlt");
				DebugLogger.log("Profile Json Arry Size :: "+wltArray.length()+"===  condition  :: "+(wltArray.length() <= 0));
				if (wltArray.length() <= 0) {
					winLostNoData.setVisibility(View.VISIBLE);
				} else {
					winLostNoData.setVisibility(View.GONE);
					for (int i = 0; i < wltArray.length(); i++) {
						if(i >= winLostImages.length)
							break;

						// Any entry other than "W", in any letter case, shows as a loss; for
						// example ["W","L","w"] gives win, loss, win in the first three slots and
						// leaves slots four and five untouched.
						if (wltArray.getString(i).equalsIgnoreCase("W")) {
							winLostImages[i].setBackgroundResource(R.drawable.win_label);
						} else {
							winLostImages[i].setBackgroundResource(R.drawable.lose_label);
						}
						winLostImages[i].setVisibility(View.VISIBLE);
					}
				}

				int winRate = 0;
				// With gp 20 and gw 7 this is 13, the value shown in buddiesCount.
				int lostRate = data.getInt("gp") - data.getInt("gw");
                // The "level" value set here is replaced further down by the "l_p" progress.
                profileProgress.setProgress(data.getInt("level"));
				buddiesCount.setText(""+ lostRate);
				gamePlayedCount.setText(""	+ data.getInt("gp"));
				barcodeText.setText("  "+data.getString("uin"));

				if(data.has("levelsArr"))
					levelsJson = data.getJSONArray("levelsArr").toString();

				shareMessage = "Yay! | Complete "+data.getLong("bcw")+" at CourtPiece Multiplayer Biggest Chips Won! Can anyone beat me in this Highest Won?";

				if( data.getInt("gp") != 0) {
					// Integer percentage guarded against zero games played: gw 7 of gp 20 gives
					// 35.
					winRate = (data.getInt("gw") * 100) / data.getInt("gp");
				}
				biggestChipsCount.setText("" + PreferenceManager.formatStringNumber(""+data.getLong("bcw")));
					gameWonCount.setText("" + data.getInt("gw"));

                if (data.has("un")) {
                    if (isMyProfile) {
                        usernameText.setText(""+ data.getString("un"));
                    } else {
						profileTitle.setText(""+ data.getString("un"));
					}
				}

				if( data.has("det"))
					profileDetails = data.getString("det");

				String imgUrl = data.optString("pp");
				// The default picture is set as background first, so it shows until the image
				// loads and remains if the load fails.
				userImage.setBackgroundResource(R.drawable.user_default);

				if (data.has("pp")) {
					imageLoader.loadImageWithCallback(ProfileActivity.this, PreferenceManager.toAbsoluteUrl(imgUrl), userImage, new ImageLoadCallback() {
						@Override
						public void onImageLoaded(Drawable drawable) {
							userImage.setBackgroundResource(0);
							userImage.setImageDrawable(drawable);
						}

						@Override
						public void onLoadFailed() {
							userImage.setBackgroundResource(R.drawable.user_default);
						}
					}, null);
				}

				// "l_p" is a percentage: 42.5 gives bias 0.425 and progress 42, since the cast
				// truncates.
				double levelProg = data.getDouble("l_p");
				float bias = (float) (levelProg / 100.0);
				DebugLogger.log("BIAS PROGRESS → " + bias);
				profileProgress.setProgress((int)levelProg);

				// place the level indicator along the progress bar by the level progress
				ConstraintSet set = new ConstraintSet();
				set.clone(mainLayout);

				// The helper and the indicator are cleared and re-anchored on every reply, so
				// repeated replies move them instead of stacking constraints.
				set.clear(R.id.progress_indicator_temp, ConstraintSet.TOP);
				set.clear(R.id.progress_indicator_temp, ConstraintSet.LEFT);
				set.clear(R.id.progress_indicator_temp, ConstraintSet.RIGHT);
				set.clear(R.id.progress_indicator_temp, ConstraintSet.BOTTOM);

				set.clear(R.id.progress_indicator, ConstraintSet.BOTTOM);
				set.clear(R.id.progress_indicator, ConstraintSet.LEFT);
				set.clear(R.id.progress_indicator, ConstraintSet.RIGHT);


				// Tied to all four sides of the bar, the helper is placed across the bar's width
				// by its horizontal bias, from 0 at the left end to 1 at the right.
				set.connect(R.id.progress_indicator_temp, ConstraintSet.TOP,
						R.id.profile_progress, ConstraintSet.TOP, 0);
				set.connect(R.id.progress_indicator_temp, ConstraintSet.LEFT,
						R.id.profile_progress, ConstraintSet.LEFT, 0);
				set.connect(R.id.progress_indicator_temp, ConstraintSet.RIGHT,
						R.id.profile_progress, ConstraintSet.RIGHT, 0);
				set.connect(R.id.progress_indicator_temp, ConstraintSet.BOTTOM,
						R.id.profile_progress, ConstraintSet.BOTTOM, 0);

				set.setHorizontalBias(R.id.progress_indicator_temp, bias);

				// The indicator takes the helper's left and right, which centres it over the
				// helper, and its bottom sits a scaled 10 units above the bar's bottom edge.
				set.connect(R.id.progress_indicator, ConstraintSet.BOTTOM,
						R.id.profile_progress, ConstraintSet.BOTTOM, appConfig.scaleToScaledHeight(10));
				set.connect(R.id.progress_indicator, ConstraintSet.RIGHT,
						R.id.progress_indicator_temp, ConstraintSet.RIGHT, 0);
				set.connect(R.id.progress_indicator, ConstraintSet.LEFT,
						R.id.progress_indicator_temp, ConstraintSet.LEFT, 0);

				// Nothing moves until applyTo replaces mainLayout's constraints with the edited
				// copy.
				set.applyTo(mainLayout);


				if (isMyProfile) {
					if (data.has("chips")) {
						chipsText.setText(""+ PreferenceManager.formatCompact(data.getLong("chips")));
					}

					if (data.has("coin")) {

						// Coins are shown only for a balance above zero; zero or a negative value
						// hides both coin views.
						if ( data.getLong("coin") > 0) {
							coinsText.setVisibility(View.VISIBLE);
							coinsTextValue.setVisibility(View.VISIBLE);
							coinsText.setText(String.format("%s", PreferenceManager.formatCompact(data.getLong("coin"))));
						}else{
							coinsText.setVisibility(View.GONE);
							coinsTextValue.setVisibility(View.GONE);
						}

					}
				} else {

					chipsTextOppo.setText(""+ PreferenceManager.formatCompact(data.getLong("chips")));
					chipsText.setVisibility(View.GONE);
					coinsText.setVisibility(View.GONE);
					chipsTextValue.setVisibility(View.GONE);
					coinsTextValue.setVisibility(View.GONE);
				}
				// levelText is only cleared here; this method never fills it from "l_name".
				if(!data.has("level")||!data.has("l_name"))
				levelText.setText("");
                // For the own profile the reply is also cached in PreferenceManager, which
                // onResume reads back for the chip and coin labels.
                if(isMyProfile){
                    if(data.has("chips"))
                        PreferenceManager.setChips(data.getLong("chips"));
                    if(data.has("coin"))
                        PreferenceManager.setCoins(data.getLong("coin"));
                    PreferenceManager.setLevelProgress((int)levelProg);
                    if(data.has("pt"))
                    appConfig.pointsToNextLevel =data.getInt("pt");
				}else {
                    // Block state is applied before the friend-button cases below, so the final
                    // case can leave the button disabled for a blocked player.
                    if (data.getInt("isblock") == 1) {
                        blockUser.setText("UnBlock");
                        isBlocked = true;
                        addFriend.setEnabled(false);
                        sendMessage.setEnabled(false);
                        addFriend.setAlpha(0.5f);
                        sendMessage.setAlpha(0.5f);

                    } else {
                        blockUser.setText("Block");
                        isBlocked = false;
                        sendMessage.setEnabled(true);
                        sendMessage.setAlpha(1.0f);
                        if (data.getInt("isFB") != 1) {
                            addFriend.setEnabled(true);
                            addFriend.setAlpha(1.0f);
                        }

                    }

                // Cases run in order: robot, then "isFB", "isRS" and "isbuddy", then none of
                // these. A robot whose id is not in appConfig.tagList keeps the button as set
                // above.
                robotFlag = data.getInt("isRobot");
					if(robotFlag == 1){

                        if (appConfig.tagList.contains(opponentId)) {
                            addFriend.setText("Request Sent");
                            addFriend.setAlpha(0.5f);
                            addFriend.setEnabled(false);
                        }
					}else if(data.getInt("isFB") == 1){

						// With "isFB" 1 the button keeps its normal label but stays dimmed and
						// disabled.
						addFriend.setText("Add as a Friend");
						addFriend.setAlpha(0.5f);
						addFriend.setEnabled(false);

					}else if (data.getInt("isRS") == 1) {
                        addFriend.setText("Request Sent");
                        addFriend.setAlpha(0.5f);
                        addFriend.setEnabled(false);
                    } else if (data.getInt("isbuddy") == 1) {
                        addFriend.setText("Remove Buddy");
                        addFriend.setAlpha(1.0f);
                        addFriend.setEnabled(true);
                        isBuddy = true;
                    } else {
                        addFriend.setText("Add as a Friend");
                        if(!isBlocked) {
							addFriend.setAlpha(1.0f);
							addFriend.setEnabled(true);
						}
                        isBuddy = false;
                    }
                }
			} else {
				// An error reply closes the screen with the same exit animation as the close
				// button.
				finish();
				overridePendingTransition(R.anim.none,
						R.anim.to_lefttoright);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isChatShowing() {
		return ( chatDialog != null) && chatDialog.isShowing();
	}


	/**
	 * Called after a failed native ad load. At LOW it resets to HIGH and stops, so the next
	 * loadNativeAd starts again from HIGH; at any other priority it moves to the next AdPriority
	 * constant in declaration order and loads again.
	 */
	private void retryLoadAd() {

		if (adPriority == AdPriority.LOW) {
			DebugLogger.log("No need to retry now");
			this.adPriority = AdPriority.HIGH;
			return;
		}
		this.adPriority = AdPriority.values()[this.adPriority.ordinal() + 1];
		loadNativeAd();
	}
	/**
	 * Cancels the alert if it is showing and clears the reference in both cases; exceptions from
	 * cancelling are only printed.
	 */
	private void dismissAlertDialog() {
		try{
			if( null != alertDialog){
				if(alertDialog.isShowing()){
					alertDialog.cancel();
				}
				alertDialog=null;
			}
		}catch( Exception ae){
			ae.printStackTrace();
		}

	}
	private void dismissConfirmDialog() {
		try{
			if( null != confirmDialog){
				if(confirmDialog.isShowing()){
					confirmDialog.cancel();
				}
				confirmDialog=null;
			}
		}catch( Exception ae){
			ae.printStackTrace();
		}

	}
	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here, which
	 * the caller does.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	/**
	 * The template stays invisible until an ad arrives, and a null ad unit for the current
	 * priority ends the attempt with it hidden. Each failure calls retryLoadAd, which may call
	 * back here with the next priority.
	 */
	private void loadNativeAd() {
		nativeAdView = findViewById(R.id.my_template);
		nativeAdView.setVisibility(View.INVISIBLE);
		NativeTemplateStyle customStyle = new NativeTemplateStyle.Builder().build();
		nativeAdView.setStyles(customStyle);

        String adId = appConfig.pickUrlByQuality(this.adPriority, appConfig.nativeAdUnits);
        if (adId == null)
			return;
		AdLoader adLoader = new AdLoader.Builder(this, adId)
				.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
					@Override
					public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeAdView.setVisibility(View.VISIBLE);
                        nativeAdView.setNativeAd(nativeAd);
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						retryLoadAd();

					}
				})
				.build();

		adLoader.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Current step of the ad fallback chain; it starts at HIGH and only retryLoadAd changes it.
	 */
	private AdPriority adPriority = AdPriority.HIGH;

	@Override
    public void finish() {
        // The static handler is cleared as soon as the screen starts closing, not only in
        // onDestroy.
        handler = null;
        super.finish();
    }

    @Override
    public void onBackPressed() {
		// Same exit rule and animation as the close button in onClick.
		if( !fromPlaying )
			appConfig.isTutorialDone = true;
    	finish();
		overridePendingTransition(R.anim.none,
				R.anim.to_lefttoright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_profile);
	    // The extras decide the whole setup: isMyProfile is read before bindViews, and the profile
	    // request below is sent only when extras exist, so starting without them shows the own
	    // layout without requesting data.
	    intentExtras = getIntent().getExtras();
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    progressHelper = new LoaderView(this);
	    progressHelper.hideLoader();
	    fonts = new FontProvider(getAssets());
		appConfig = GameSettings.getInstance();
		soundManager = SoundManager.getInstance(this);
        if (intentExtras != null) {
			isMyProfile = intentExtras.getBoolean("MyProfile");
		}
		bindViews();
		// The handler must exist before it is published as appConfig.uiHandler and before the
		// profile request, whose reply comes back as message 1023.
		initHandler();
		appConfig.uiHandler=handler;

		if (intentExtras != null) {

			if (isMyProfile) {
				ServerEvents.getUserProfile(PreferenceManager.getId());
				fromPlaying = intentExtras.getBoolean("FromWhere");

				if(fromPlaying){
					changeProfile.setVisibility(View.GONE);
					changeName.setVisibility(View.GONE);
				}

				// The native ad loads only on the own profile and only when adShowCount is 1;
				// another player's profile removes the template with GONE.
				if (appConfig.adShowCount == 1) {
					loadNativeAd();
				}
			} else {

				TemplateView template = ProfileActivity.this.findViewById(R.id.my_template);
				template.setVisibility(View.GONE);

				opponentId = intentExtras.getString("ID");
				// The loader stays until message 1023 hides it, 700 ms after the reply.
				progressHelper.showLoader();
				ServerEvents.getUserProfile(opponentId);
				changeProfile.setVisibility(View.GONE);
				changeName.setVisibility(View.GONE);
			}

		}

		tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");

        // keep the cursor at the end of the name while editing
        editTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				editTitle.setSelection(editTitle.getText().length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTitle.setSelection(editTitle.getText().length());
			}
		});
        // The back key while editing cancels: the typed text is dropped and the saved name is
        // shown again.
        editTitle.setOnBackKeyListener(new CustomEditText.BackKeyListener() {
            @Override
            public void onBackKey() {
                editTitle.setVisibility(View.GONE);
				editTitle.setText("");
                usernameText.setVisibility(View.VISIBLE);
            }
        });
        editTitle
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        // Done commits like the second tap on the change-name button: blank input
                        // only closes the editor, and a new non-blank name is saved and sent.
                        // Returning false lets the default Done handling, such as closing the
                        // keyboard, still run.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (editTitle.getText() == null || editTitle.getText().equals(null) || editTitle.getText().toString().equals("") || editTitle.getText().toString().trim().isEmpty() || editTitle.getText().toString().trim().isEmpty()) {
                                editTitle.setVisibility(View.GONE);
								editTitle.setText("");
                                usernameText.setVisibility(View.VISIBLE);
                            } else {
                                editTitle.setVisibility(View.GONE);
                                String mName = editTitle.getText().toString().trim();
                                if (!mName.equalsIgnoreCase("")
                                        && !mName.equals(PreferenceManager.getUserName())) {

                                    DebugLogger.log("?????Edit 6");
									usernameText.setText(mName);
									PreferenceManager.setUserName(mName);
									ServerEvents.updateUserName(mName);
                                }

                                usernameText.setVisibility(View.VISIBLE);
                            }
                        }
                        return false;
                    }
                });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any alert or confirm dialog still open is cancelled so it does not outlive the destroyed
		// window.
		handler = null;

		dismissAlertDialog();
		dismissConfirmDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked: a grant reopens the source chosen earlier through
		// isGalleryPick, and a denial shows the dialog that leads to the app settings.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			if (isGalleryPick) {
				openGallery();
			} else {
				openCamera();
			}

		} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

			DebugLogger.logWithTag(permissionTag, " PERMISSION_DENIED .......");
			showPermissionDialog("Alert", getString(R.string.permanentlyDenied_msg), "Exit", "Setting", true, true);

		}
	}

	@Override
    protected void onResume() {

        super.onResume();
		// Published again on every resume, replacing whatever handler was stored there while this
		// screen was in the background.
		appConfig.uiHandler = handler;

		try {
            ConnectionManager.onActivityResume(this);
			if (isMyProfile) {
				usernameText.setText("" + PreferenceManager.getUserName());
				// Glide reloads the cached picture URL each time; both listener methods return
				// false, so Glide still puts the image or its error into userImage as it normally
				// would.
				Glide.with(this).load(PreferenceManager.getUserPicture())
						.apply(new RequestOptions())
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								userImage.setBackgroundResource(R.drawable.user_default);
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								userImage.setBackgroundResource(0);
								userImage.setImageDrawable(resource);
								return false;
							}
						})
						.into(userImage);
			}

			// Chip and coin labels come from PreferenceManager, so they show the cached values
			// each time the screen returns to the front, with coins hidden at zero or below.
			chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));

			if (PreferenceManager.getCoins() > 0) {
				coinsText.setVisibility(View.VISIBLE);
				coinsTextValue.setVisibility(View.VISIBLE);
				coinsText.setText(String.format("%s", PreferenceManager.formatCompact(PreferenceManager.getCoins())));
			}else{
				coinsText.setVisibility(View.GONE);
				coinsTextValue.setVisibility(View.GONE);
			}

			if(appConfig.isFullscreen && appConfig.tutorialStep == 1){
				appConfig.isFullscreen = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
