/*
 * Shows the player's inbox of chat conversations loaded from the server, and a chat dialog for one
 * conversation. onCreate lays out the views, sizes the request banner and builds a Handler;
 * onResume publishes that handler as both the static messageHandler and appSettings.uiHandler,
 * then calls refreshInbox to request the list. The handler reacts to integer message codes: 2051
 * rebuilds sectionList and the list adapter, 2046 opens the conversation at a sectionList index,
 * 2054 fills chatMessages and shows the dialog, and 2056 appends incoming lines. selectedUserId
 * ties the open dialog to one sender and is cleared when the dialog closes, while finish drops the
 * handler so queued messages stop.
 */
package com.welritia.courtpiece;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.bonus.core.ChatAdapter;
import app.bonus.core.ChatMessage;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.ServerResponse;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Inbox extends BaseActivity implements OnClickListener {
	LoaderView loader;
	public static Handler messageHandler;
	ListView messageList;
	int screenWidth, screenHeight;
	ArrayList<ServerResponse> sectionList=new ArrayList<ServerResponse>();
	InboxAdapter inboxAdapter;
	ImageView closeButton;
	FontProvider fontLoader;
	LinearLayout requestFrame;
	TextView requestText;
	ImageView closeRequestButton,acceptRequestButton;
	GameSettings appSettings = GameSettings.getInstance();
	Animation slideInAnimation;
	String pendingRequestText="",pendingRequestId,pendingRequestName;

	SoundManager soundManager;
	Dialog chatDialog;
	ChatAdapter chatAdapter;
	ListView chatList;
	EditText chatInput;
	ImageView chatCloseButton;
	Button sendButton;
	ArrayList<ChatMessage> chatMessages=new ArrayList<ChatMessage>();
	String pendingText, selectedUserId;
	FrameLayout chatFrame;
	TextView chatTitle; 
	
	TextView emptyMessageText;

	private void initViews() {
		// screenWidth scales against 720 and screenHeight against 1280
		screenWidth = appSettings.screenHeight;
		// The two fields are crossed with GameSettings, so scaleWidth really scales by the device
		// height over 720 and scaleHeight by the device width over 1280; with appSettings
		// 1920x1080, scaleHeight(46) gives 46*1920/1280 = 69 px.
		screenHeight = appSettings.screenWidth;
		fontLoader = new FontProvider(getAssets());
		try {
			// If getInstance throws, soundManager stays null; the chat dialog's click handlers
			// wrap playButtonClick in try, so a null is absorbed there.
			soundManager = SoundManager.getInstance(getApplicationContext());
		}catch(Exception e){}
		TextView tv = (TextView) findViewById(R.id.notication_title);
		if(tv != null){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(46));
			tv.setTypeface(fontLoader.typeface);
		}

		closeButton = (ImageView) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish below, which clears the handler before the
				// activity closes.
				finish();
				overridePendingTransition(R.anim.none,
						R.anim.to_lefttoright);
			}
		});
		
		emptyMessageText = (TextView) findViewById(R.id.message_nulldata);
		emptyMessageText.setTypeface(fontLoader.typeface);
		emptyMessageText.setText("You have no new messages!");
		if(emptyMessageText != null){
			// Text size follows the screen size class: 28 sp on xlarge, 20 sp on large, 14 sp
			// otherwise.
			if(isXLargeScreen()){ 
				emptyMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			}else{
				if(isLargeScreen()){ 
					emptyMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}else{
					emptyMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_inbox);
		} catch (Exception e) {
		}
		loader = new LoaderView(this);
		// initRequestView reads fontLoader, which initViews creates, so these two calls must stay
		// in this order.
		initViews();
		initRequestView();
		initHandler();
		messageList = (ListView) findViewById(R.id.message_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.onActivityResume(this);
		// Re-published on every resume so messages go to this activity's current handler;
		// refreshInbox then reloads the list each time the screen returns.
		appSettings.uiHandler = messageHandler;
		refreshInbox();
	}

	private void showLoaderMessage(final String message) {
		try {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The server text is only logged; the loader is shown without it.
					DebugLogger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
					loader.showLoader();
				}
			});
		} catch (Exception e) {
		}
	}

	private boolean isChatDialogShowing(){
		return chatDialog!=null && chatDialog.isShowing();
	}
	
	private float scaleHeightF(float size){
		// A zero width is replaced by 1280 in the shared settings, which makes the result equal to
		// size; with a width of 1920, scaleHeightF(32) = 48.
		if(appSettings.screenWidth == 0){
			appSettings.screenWidth = 1280;
		}
		return size * appSettings.screenWidth/1280;
	}
	private int scaleWidth(int size){
		// size*screenWidth and the division by 720 are integer math, so the fraction is dropped
		// before the float conversion; with screenWidth 1080, scaleWidth(10) = 10800/720 = 15.
		float a = size * screenWidth/720;
		return (int) a;
	}
	
	private int scaleHeight(int size){
		// Integer math as in scaleWidth: 81*1920 = 155520, divided by 1280 gives 121, not 121.5.
		float a = size * screenHeight/1280;
		return (int) a;
	}
	
	private void initHandler() {
		messageHandler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// open the chat with the selected inbox entry
				if (msg.what == 2046) {
					try {
						loader.showLoader();
						// The history reply (2054) appends to this list, so it is emptied first to
						// keep the previous conversation out.
						if(chatMessages.size()>0){
							chatMessages.clear();
						}
						// msg.arg1 is an index into sectionList, the same list the current
						// InboxAdapter was built from in 2051.
						JSONObject obj = sectionList.get(msg.arg1).getPayload();
						String userId = obj.getString("_id");
						// Kept for 2056, which shows only messages from this sender, and for the
						// send button, which addresses this user.
						selectedUserId=userId;
						ServerEvents.sendGetChatHistory(userId);
						appSettings.pageSize=0;
					} catch (JSONException e) {
					}
				}

				if (msg.what == 2048) {
					refreshInbox();
				}
				
				// delete an inbox entry, then reload the inbox after a short delay
				if (msg.what == 2047) {
					try {
						loader.showLoader();
						JSONObject obj = new JSONObject(msg.obj.toString());
						ServerEvents.sendDeleteChatMessage(obj.getString("_id"));
						appSettings.pageSize=0;
					} catch (Exception e) {
					}
					// The timer is started outside the try, so even if parsing fails the loader is
					// hidden and the inbox reloaded after 2000 ms.
					new CountDownTimer(2000, 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
							
						}
						
						@Override
						public void onFinish() {
							hideLoader();
							refreshInbox();
						}
					}.start();
				}
				
				// chat history received
				if (msg.what == 2054) {
					hideLoader();
					DebugLogger.log("Chat =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
					try {
						JSONObject chatData = new JSONObject(msg.obj.toString());
						JSONArray chatArray = chatData.optJSONArray("data");
						if(chatArray!=null) {
							for(int i=0; i<chatArray.length(); i++) {
								ChatMessage chatMessage = new ChatMessage();
								// Each entry needs fu, fun, m, cd and pp; a missing key throws,
								// ending the loop with the earlier entries kept and skipping
								// showChatDialog in the catch.
								chatMessage.setUserId(chatArray.getJSONObject(i).getString("fu"));
								chatMessage.setUserName(chatArray.getJSONObject(i).getString("fun"));
								chatMessage.setMessage(chatArray.getJSONObject(i).getString("m"));
								chatMessage.setTimestamp(chatArray.getJSONObject(i).getString("cd"));
								chatMessage.setImageUrl(chatArray.getJSONObject(i).getString("pp"));
								chatMessages.add(chatMessage);
							}
						}
					
						if (chatMessages.size() > 0) {
							// Entries are shown in the reverse of the order the server sent them.
							Collections.reverse(chatMessages);
						}
						// The dialog must exist before chatList can take the adapter, since
						// chatList is found inside the dialog's layout.
						showChatDialog();
						if (isChatDialogShowing()) {
							chatAdapter = new ChatAdapter(Activity_Inbox.this, chatMessages);
							chatList.setAdapter(chatAdapter);
						}
					} catch (JSONException ex) {
					}
				}
				
				// incoming chat message while the chat dialog is open
				if (msg.what == 2056) {
					DebugLogger.log("111111111111111111111111111111111111111111111111 => 1");
					if(isChatDialogShowing()){
						// pageSize is reset to 0 when a conversation opens or an entry is deleted,
						// and is lowered here only while the dialog is showing.
						appSettings.pageSize--;
						DebugLogger.log("111111111111111111111111111111111111111111111111 => 2");
						try {
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
							sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
							// Incoming lines get the local receive time in UTC, in the same text
							// format used when sending, not a server timestamp.
							String currentTimeStamp=sdf.format(Calendar.getInstance().getTime());
					
							JSONObject chatObj = new JSONObject(msg.obj.toString());
							
							// Messages from any sender other than the open conversation are
							// ignored; after the dialog closes selectedUserId is "" and matches no
							// sender id.
							if(chatObj.getJSONObject("data").getString("fuid").contentEquals(selectedUserId)) {
								DebugLogger.log("111111111111111111111111111111111111111111111111 => 3");
								ChatMessage chatMessage = new ChatMessage();
								chatMessage.setUserId(chatObj.getJSONObject("data").getString("fuid"));
								chatMessage.setUserName(chatObj.getJSONObject("data").getString("fun"));
								chatMessage.setMessage(chatObj.getJSONObject("data").getString("m"));
								chatMessage.setTimestamp(currentTimeStamp);
								chatMessage.setImageUrl(chatObj.getJSONObject("data").getString("pp"));
								chatMessages.add(chatMessage);
								if(chatAdapter != null) {
									chatAdapter.notifyDataSetChanged();
								}
								scrollChatToBottom();
							}
						}catch(JSONException e) {
						}
					}
				}
				
				// inbox list received
				if (msg.what == 2051) {
					hideLoader();
					try {
						JSONObject data = new JSONObject(msg.obj.toString());
						JSONArray mInbox = data.optJSONArray("data");
						// arr holds one flag per server entry, true only at the first unread and
						// the first read entry; for _iv values [1,0,0,1] it becomes
						// [true,true,false,false].
						boolean[] arr = new boolean[0]; 
						if(mInbox!=null) {
							arr = new boolean[mInbox.length()];
						}
						int unreadFlag = 0;
						int readFlag = 0;
                        if(mInbox!=null && mInbox.length() > 0) {
                            // sectionList is replaced only when the reply has entries, and keeps
                            // the server order rather than grouping unread first; an entry whose
                            // _iv is neither 0 nor 1 gets a false slot in arr but no sectionList
                            // item.
                            sectionList = new ArrayList<ServerResponse>();
                            for (int i = 0; i < mInbox.length(); i++) {
                                if (mInbox.getJSONObject(i).getInt("_iv") == 0) {
                                	++unreadFlag;
                                	if (unreadFlag == 1) {
                                		arr[i] = true;
                                	} else {
                                		arr[i] = false;
                                	}
                                    ServerResponse section = new ServerResponse();
                                    // Unread entries get status 1 and the fixed label, read
                                    // entries status 0 and the Inbox string resource.
                                    section.setStatus(1);
                                    section.setLabel("Unread Messages");
                                    section.setPayload(mInbox.getJSONObject(i));
                                    sectionList.add(section);
                                } else {
                                	if (mInbox.getJSONObject(i).getInt("_iv") == 1) {
                                		++readFlag;
                                		if (readFlag == 1) {
                                    		arr[i] = true;
                                    	} else {
                                    		arr[i] = false;
                                    	}
                                        ServerResponse section = new ServerResponse();
                                        section.setStatus(0);
                                        section.setLabel(getResources().getString(R.string.Inbox));
                                        section.setPayload(mInbox.getJSONObject(i));
                                        sectionList.add(section);
                                	}
                                }
                            }
                            emptyMessageText.setVisibility(View.GONE);
                            inboxAdapter = new InboxAdapter(Activity_Inbox.this,
                                    sectionList, messageHandler, arr);
							messageList.setAdapter(inboxAdapter);
                        }else{
                        	// An empty or missing data array shows the placeholder text and
                        	// detaches the adapter.
                        	emptyMessageText.setVisibility(View.VISIBLE);
                       	messageList.setAdapter(null);
                        }
                    } catch (Exception ex) {

					}
				}
				if (msg.what == 2052) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						String message = obj
								.getString("message");
						showLoaderMessage(message);
					} catch (JSONException e) {
					}
				} else if (msg.what == 2053) {
					hideLoader();
				}
				// Returning false lets the Handler fall through to its own handleMessage after
				// this callback.
				return false;
			}
		});
	}

	private void showChatDialog(){
		// The dialog and its views are built and sized once, then reused by later calls.
		if (chatDialog == null){
			chatDialog = new Dialog(Activity_Inbox.this, R.style.Theme_Transparent);
			chatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chatDialog.setContentView(R.layout.chatdialog);
			chatFrame = (FrameLayout) chatDialog.findViewById(R.id.frmMainFrame);
			chatTitle = (TextView) chatDialog.findViewById(R.id.tvTitle);
			chatList = (ListView) chatDialog.findViewById(R.id.lvMessages);
			chatInput = (EditText) chatDialog.findViewById(R.id.etChatMessage);
			chatCloseButton = (ImageView) chatDialog.findViewById(R.id.close);
			sendButton = (Button) chatDialog.findViewById(R.id.btnSend);

			// All sizes derive from width; with screenHeight 1280 the dialog is 770x670, and
			// offsets use a 532 base, so the list's top margin is 670*85/532 = 107.
			int width = screenHeight*770/1280;
			int height = width*670/770;
			FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			chatFrame.setLayoutParams(frameLayoutParams1);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, appSettings.screenWidth*60/1280);
			param.gravity = Gravity.CENTER_HORIZONTAL;
			param.topMargin = height*20/532;
			chatTitle.setLayoutParams(param);
			chatTitle.setGravity(Gravity.CENTER);

			int chatWidth = width*543/770;
			int chatHeight = chatWidth*56/543;
			FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(chatWidth, chatHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			frameLayoutParams2.bottomMargin = height*82/532;
			chatInput.setLayoutParams(frameLayoutParams2);

			// The list is as wide as the dialog and 400/770 of that tall, so 770x400 for a
			// 770-wide dialog.
			int listHeight = width*770/770;
			int listWidth = listHeight*400/770;
			FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(listHeight, listWidth);	
			listParams.gravity = Gravity.CENTER_HORIZONTAL;
			listParams.topMargin = height*85/532;
			chatList.setLayoutParams(listParams);

			int buttonWidth = width*175/770;
			int buttonHeight = buttonWidth*85/175;
			int margin = width*21/770;
			// LinearLayout params, so the send button sits in a LinearLayout inside the dialog
			// layout.
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			buttonParams.leftMargin = margin;
			sendButton.setLayoutParams(buttonParams);

			chatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeightF(32));
			chatInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeightF(28));
			int padding = width*5/770;
			chatInput.setPadding(padding, padding, padding, padding);
			sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,  scaleHeightF(28));

			chatTitle.setTypeface(fontLoader.typeface);
			chatInput.setTypeface(fontLoader.typeface);
			sendButton.setTypeface(fontLoader.typeface);

		}
		// Listeners are set on every call, replacing those from the previous opening.
		chatCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{soundManager.playButtonClick();}catch (Exception e){}
				selectedUserId="";
				ConnectionManager.dismissDialog(chatDialog);
				// The list is reloaded on close so read state and previews reflect the
				// conversation just viewed.
				refreshInbox();
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pendingText=chatInput.getText().toString().trim();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				String currentTimeStamp=sdf.format(Calendar.getInstance().getTime());

				if (pendingText.length() > 0) {
					ChatMessage chatMessage=new ChatMessage();
					chatMessage.setUserId(PreferenceManager.getId());
					chatMessage.setUserName(PreferenceManager.getUserName());
					chatMessage.setMessage(pendingText);
					chatMessage.setTimestamp(currentTimeStamp);
					chatMessage.setImageUrl(PreferenceManager.getUserPicture());
					// The line is added to the local list and shown at once, before the server
					// request, with the player's own id, name and picture.
					chatMessages.add(chatMessage);

					try{soundManager.playButtonClick();}catch (Exception e){}
					if(chatAdapter!=null) {
						chatAdapter.notifyDataSetChanged();
					}
					scrollChatToBottom();
					chatInput.setText("");
					// Sent to selectedUserId, the conversation opened through code 2046.
					ServerEvents.sendPaymentRequest(selectedUserId, pendingText);
				} else {
					chatInput.setText("");
				}
			}
		});
		if(chatDialog!= null && !chatDialog.isShowing()&&!isFinishing()){
			ConnectionManager.showDialog(chatDialog);
		}
	}

	private void scrollChatToBottom() {
		// Posted so the selection runs after the list has taken the adapter change.
		chatList.post(new Runnable() {
			@Override
			public void run() {
				chatList.setSelection(chatAdapter.getCount() - 1);
			}
		});
	}
	
	private void initRequestView() {
		requestFrame = (LinearLayout) findViewById(R.id.request_frame);
		requestText = (TextView) findViewById(R.id.request_text);
		closeRequestButton = (ImageView) findViewById(R.id.close_request);
		acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
		
		// The banner starts hidden, and the buttons below hide it again after a click.
		requestFrame.setVisibility(View.GONE);
		
		// Size and typeface here are replaced by the later calls further down, which use 18 and
		// the plain face.
		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.scaleFloatToWidth(28));
		requestText.setTypeface(fontLoader.typeface, Typeface.BOLD);
		
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
		        R.anim.slide_in_left);
		
		acceptRequestButton.setOnClickListener(this);
		closeRequestButton.setOnClickListener(this);
		
		int X=appSettings.screenWidth*347/1280;
		// Base 347x66 at a 1280 width, enlarged 1.2 times; at 1280 the frame is 416x79 with a 50
		// px left margin.
		int Y=X*66/347;
		FrameLayout.LayoutParams frm=new FrameLayout.LayoutParams((int)(X*1.2),(int)(Y*1.2),Gravity.LEFT|Gravity.TOP);
		frm.topMargin=appSettings.screenHeight*103/720;
		frm.leftMargin=appSettings.screenWidth*50/1280;
		requestFrame.setLayoutParams(frm);
		
		int W=appSettings.screenWidth*40/1280;
		// Square buttons, 40 px at a 1280 width, also enlarged 1.2 times; the accept button is
		// spaced W/4 from its neighbour.
		int H=W*40/40;
		
		LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams((int)(W*1.2),(int)(H*1.2));
		closeRequestButton.setLayoutParams(parms);
		
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(W*1.2),(int)(H*1.2));
		params.leftMargin=W/4;
		acceptRequestButton.setLayoutParams(params);
		
		requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appSettings.scaleFloatToWidth(18));
		requestText.setTypeface(fontLoader.typeface);
		
		requestFrame.bringToFront();
		

		View textView = findViewById(R.id.notication_title);
		LinearLayout.LayoutParams tv = (LinearLayout.LayoutParams)  textView.getLayoutParams();
		
		View  itemView = findViewById(R.id.inbox_title_bk);
		// These params are changed in place during onCreate, before the first layout pass, so no
		// setLayoutParams call is needed; heights use scaleWidth and widths scaleHeight because of
		// the crossed fields.
		LinearLayout.LayoutParams vileParms = (LinearLayout.LayoutParams) itemView.getLayoutParams();
		vileParms.height = scaleWidth(10);
		vileParms.width = scaleHeight(650);
		
		View imgV = findViewById(R.id.inbox_patti);
		LinearLayout.LayoutParams iv = (LinearLayout.LayoutParams) imgV.getLayoutParams();
		iv.height = scaleWidth(59);
		iv.width = scaleHeight(897);
		iv.topMargin = scaleWidth(30);
		
		View  but1 = findViewById(R.id.inbox_frm1);
		FrameLayout.LayoutParams bt1 = (FrameLayout.LayoutParams) but1.getLayoutParams();
		// With appSettings 1920x1080 this frame becomes 540*1080/720 = 810 high and 900*1920/1280
		// = 1350 wide.
		bt1.height = scaleWidth(540);
		bt1.width = scaleHeight(900);
		bt1.topMargin = scaleWidth(20);
		
		View list = findViewById(R.id.message_list);
		FrameLayout.LayoutParams listParms = (FrameLayout.LayoutParams)list.getLayoutParams();
		listParms.height = scaleWidth(520);
		listParms.leftMargin = scaleHeight(16);
		listParms.rightMargin = scaleHeight(16);
		listParms.bottomMargin = scaleWidth(10);
		View closeInbox = findViewById(R.id.close_btn);
		FrameLayout.LayoutParams closeLayoutParm = (FrameLayout.LayoutParams) closeInbox.getLayoutParams();
		closeLayoutParm.height = scaleHeight(81);
		closeLayoutParm.width = scaleHeight(81);
		closeLayoutParm.rightMargin = scaleHeight(20);
		closeLayoutParm.topMargin = scaleWidth(20);

	}

	public void refreshInbox() {
		// The loader stays up until code 2051 or 2053 hides it.
		loader.showLoader();
		ServerEvents.sendGetGameChat();
	}

	public void hideLoader() {
		try {
			loader.hideLoader();
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		if (messageHandler != null) {
			// Pending messages and callbacks are dropped and the static reference cleared, so this
			// handler receives no further messages.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		super.finish();
	}
	
	public boolean isXLargeScreen(){
		// Masks the size bits of screenLayout and compares them with the xlarge class.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		== Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public boolean isLargeScreen() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onClick(View v) {
		if(v == acceptRequestButton){
			soundManager.playButtonClick();
			// Accepting joins using the pending request's text and name, then dismisses the
			// notification; both branches hide the banner and play the slide-in animation.
			ServerEvents.sendJoinTableByIndex(pendingRequestText,pendingRequestName);
			ServerEvents.sendDismissNotification(pendingRequestId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInAnimation);
		}else if(v == closeRequestButton){
			soundManager.playButtonClick();
			ServerEvents.sendDismissNotification(pendingRequestId);
			requestFrame.setVisibility(View.GONE);
			requestFrame.startAnimation(slideInAnimation);
		}
	}

}
