/*
 * Shows the player's buddies in four tabs (online, buddies, blocked, search) and lets them join a
 * buddy's table, chat, unfriend, block, unblock or send friend requests. Tab clicks and row
 * buttons call ServerEvents and usually show the loader. The replies come back as Messages on the
 * static uiHandler, which onCreate and onResume publish through appConfig, and a switch on
 * msg.what sends them to the code that handles each one. List replies go through loadBuddiesList,
 * which parses the JSON into string maps, sorts them and attaches a new BuddiesAdapter. The
 * handler, the adapter's filter and refreshBuddyList all share allBuddies, filteredBuddies and
 * selectedIndex, so a row click must set selectedIndex before the reply that removes that row
 * arrives.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bonus.core.ChatAdapter;
import app.bonus.core.ChatMessage;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import ui.ClickCallback;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddiesScreen extends BaseActivity implements View.OnClickListener {

    /**
     * Built by initHandler and copied into appConfig.uiHandler so that server replies reach this
     * screen. finish and onDestroy set it back to null.
     */
    public static Handler uiHandler;
    FontProvider fontLoader;
    LoaderView progressHelper;
    Animation buttonClickAnim;
    /**
     * The four tab ids are final ints with constant initializers, so they are compile-time
     * constants and the adapter's switch can use them as case labels. currentTab and each
     * adapter's tabType hold one of them.
     */
    private final int tabOnline = 1;
    private final int tabBuddies = 2;
    private final int tabBlocked = 3;
    private final int tabSearch = 4;
    /**
     * Written by the text watcher only while the search tab is active. The search button sends it
     * and then resets it to "".
     */
    String searchQuery = "";
    /**
     * The rows the adapter normally shows, in display order: online rows first, each group sorted
     * by chips. The same map objects are shared with filteredBuddies, so editing a map through one
     * list shows in the other.
     */
    ArrayList<HashMap<String, String>> allBuddies = new ArrayList<>();
    /**
     * Either a copy of allBuddies or the subset matching the name filter. refreshBuddyList indexes
     * it with selectedIndex.
     */
    ArrayList<HashMap<String, String>> filteredBuddies = new ArrayList<>();
    /**
     * Scratch lists that loadBuddiesList fills and sorts. Both are emptied again before it
     * returns.
     */
    ArrayList<HashMap<String, String>> onlineBuddies = new ArrayList<>();
    ArrayList<HashMap<String, String>> offlineBuddies = new ArrayList<>();
    BuddiesAdapter buddiesAdapter;
    TextView playNowButton;
    AppCompatTextView usernameText;
    AppCompatTextView joinText;
    AppCompatTextView blockText;
    AppCompatTextView buzzText;
    AppCompatTextView msgText;
    AppCompatTextView lineView;
    EditText searchInput;
    ImageView closeButton;
    AppCompatTextView fbFriendsTab;
    AppCompatTextView buddiesTab;
    AppCompatTextView blockedTab;
    AppCompatTextView searchCheck;
    AppCompatTextView searchButton;
    AppCompatTextView noDataText;
    ImageView selectionIndicator;
    RecyclerView buddiesRecycler;
    /**
     * Position of the last row whose join, invite, delete or add button was pressed. The delete
     * confirmation and refreshBuddyList read it later to know which row to act on.
     */
    int selectedIndex = 0;
    /**
     * Taken from the "Playing" intent extra. It turns the Play Now button into OK, forwards 1018
     * replies to PlayingActivity.handler instead of starting it, and switches the invite button
     * on.
     */
    boolean fromPlaying = false;
    GameSettings appConfig = GameSettings.getInstance();
    LinearLayout mainLinear;
    LinearLayout requestFrame;
    /**
     * Hides the join-request banner 7000 ms after it appears. Its queue is cleared before each new
     * banner so only the latest timer runs.
     */
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequestButton;
    ImageView acceptRequestButton;
    Animation slideInRightAnim;
    Animation slideInLeftAnim;
    ConstraintLayout mainFrame;
    /**
     * Saved from the last 1055 message and used by the accept and close buttons of the request
     * banner.
     */
    String requestNid;
    String requestTableId, requestIndex;
    boolean hasTable;
    /**
     * The messages of the open chat in display order. The history reply replaces it and live or
     * sent messages are appended to the end.
     */
    ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    Dialog chatDialog;
    ListView chatList;
    EditText chatInput;
    Button sendButton;
    ChatAdapter chatAdapter;
    FrameLayout chatFrame;
    ImageView chatCloseButton;
    String chatText = "";
    ImageLoader imageLoader = ImageLoader.getInstance();
    SoundManager soundHelper;
    /**
     * Sorts rows by their "chips" string parsed as a Long, largest first. For example, 500 and
     * 1200 sort as 1200, 500. A missing or non-numeric value makes Long.valueOf throw
     * NumberFormatException, and loadBuddiesList catches that around each sort.
     */
    Comparator<HashMap<String, String>> chipsComparator = new Comparator<HashMap<String, String>>() {
        @Override
        public int compare(HashMap<String, String> left, HashMap<String, String> right) {
            Long firstVal = Long.valueOf(left.get("chips"));
            Long secondVal = Long.valueOf(right.get("chips"));
            // The arguments are compared in swapped order, which makes the sort descending.
            return secondVal.compareTo(firstVal);
        }
    };
    /**
     * Lets a click on searchCheck reset the search tab even when it is already active. The add and
     * remove actions on search rows set it.
     */
    boolean forceSearch = false;
    /**
     * At most one MessageDialog is tracked. Both dialog builders dismiss the previous one before
     * showing theirs.
     */
    MessageDialog currentDialog = null;
    /**
     * onCreate replaces this starting value with tabOnline before any list request.
     */
    private int currentTab = tabBuddies;
    /**
     * Id of the buddy whose chat is open. Incoming 2056 messages are appended only when their
     * sender matches it, and closing the chat resets it to "".
     */
    private String chatTargetId = "";
    private String pendingText = "";
    /**
     * Shared one-second debounce for both the screen's onClick and the row listeners. Code that
     * calls performClick resets it to 0 so the programmatic click is not swallowed.
     */
    private long lastClickTime = 0L;

    /**
     * Vertical list with a custom divider drawable. bindViews calls this once, before any adapter
     * is attached.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.leader_devider));
        buddiesRecycler.addItemDecoration(itemDecoration);
        buddiesRecycler.setItemAnimator(new DefaultItemAnimator());
        buddiesRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Applies one visibility value to each given label. It is mostly used for the column header
     * labels above the list.
     */
    private void setViewsVisibility(int visibility, AppCompatTextView... views) {
        for (AppCompatTextView v : views) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Must run after setContentView and after fontLoader exists, because it reads
     * fontLoader.typeface. onCreate keeps that order.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews() {
        mainFrame = findViewById(R.id.main_frame);
        joinText = findViewById(R.id.tv_join);
        blockText = findViewById(R.id.tv_block);
        buzzText = findViewById(R.id.tv_buzz);
        msgText = findViewById(R.id.tv_msg);
        lineView = findViewById(R.id.line);
        usernameText = findViewById(R.id.username_txt);
        closeButton = findViewById(R.id.close);
        buddiesRecycler = findViewById(R.id.buddies_list_recycle);
        noDataText = findViewById(R.id.no_data);
        playNowButton = findViewById(R.id.btnPlayNow);
        selectionIndicator = findViewById(R.id.iv_select);
        mainLinear = findViewById(R.id.main_linear);
        fbFriendsTab = findViewById(R.id.fb_friends);
        buddiesTab = findViewById(R.id.buddies);
        blockedTab = findViewById(R.id.blocked);
        searchButton = findViewById(R.id.btn_search);
        searchInput = findViewById(R.id.search);
        searchCheck = findViewById(R.id.search_check);

        noDataText.setVisibility(View.GONE);
        noDataText.setText("Ooops no data available !");
        setupRecycler();
        requestFrame = findViewById(R.id.request_frame);
        requestText = findViewById(R.id.request_text);
        closeRequestButton = findViewById(R.id.close_request);
        acceptRequestButton = findViewById(R.id.accept_request);
        // The join-request banner stays hidden until a 1055 message fills and shows it.
        requestFrame.setVisibility(View.GONE);
        slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);

        // Every listener here is this Activity, so all of these views are handled by the single
        // onClick below.
        acceptRequestButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);
        playNowButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        fbFriendsTab.setOnClickListener(this);
        buddiesTab.setOnClickListener(this);
        blockedTab.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchCheck.setOnClickListener(this);

        // The text size is scaled from an 18-unit design size to the screen width, in pixels.
        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(18));
        requestText.setTypeface(fontLoader.typeface);
        // Raising the banner makes it draw over the list and labels that share its parent.
        requestFrame.bringToFront();

        // On every tab except search, each keystroke filters the loaded rows by name on the
        // device. On the search tab, the text is only stored in searchQuery for the search button
        // to send.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (currentTab != tabSearch) {
                    String value = searchInput.getText().toString().trim();
                    // The adapter is null until the first list has loaded, so typing before that
                    // filters nothing.
                    if (buddiesAdapter != null) {
                        buddiesAdapter.filterBuddies(value);
                    }
                } else {
                    // Trimmed, so "  ace " is stored as "ace", and whitespace-only input is stored
                    // as "".
                    searchQuery = searchInput.getText().toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so every reply below runs on the UI thread and
        // can touch views directly. The first two checks are independent ifs, and an else-if chain
        // starts at 1057.
        uiHandler = new Handler(new Handler.Callback() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean handleMessage(Message msg) {
                DebugLogger.log("BUDDEIS HANDLER :: data received 1");
                // Finds the row whose id equals the message payload and sets its "scbt" to "0".
                // The adapter is then rebuilt over allBuddies so every row is bound again with the
                // changed map.
                if (msg.what == 1084) {
                    DebugLogger.log("BUDDEIS HANDLER :: data received 2");
                    String userId = msg.obj.toString();
                    for (int i = 0; i < allBuddies.size(); i++) {
                        if (allBuddies.get(i).get(appConfig.idColumn).contentEquals(userId)) {
                            DebugLogger.log("BUDDEIS HANDLER :: data received 3");
                            allBuddies.get(i).put("scbt", "0");
                            break;
                        }
                    }
                    // Detaching first forces the RecyclerView to drop its old view holders before
                    // the new adapter binds fresh ones.
                    buddiesRecycler.setAdapter(null);
                    buddiesAdapter = new BuddiesAdapter(BuddiesScreen.this, allBuddies, currentTab);
                    buddiesRecycler.setAdapter(buddiesAdapter);
                }
                // The payload is handed on unchanged. From the game screen it goes to
                // PlayingActivity.handler as another 1018 and this screen closes. Otherwise
                // PlayingActivity is started with it as "DATA" and "TUT" 0, and this screen
                // closes.
                if( msg.what == 1018)
                {
                    progressHelper.hideLoader();
                    if(fromPlaying){
                        Message mss = new Message();
                        mss.what = 1018;
                        mss.obj = msg.obj.toString();
                        if(PlayingActivity.handler != null){
                            PlayingActivity.handler.sendMessage(mss);
                        }
                        // overridePendingTransition must come right after finish or startActivity
                        // to replace that transition's animation.
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                    }else{
                        Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
                        intent.putExtra("DATA", msg.obj.toString());
                        intent.putExtra("TUT",0);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        finish();
                    }
                }
                // Acts only when no rows are loaded. It shows the no-friends text and Play Now,
                // and hides the header labels and search controls.
                if (msg.what == 1057) {
                    progressHelper.hideLoader();
                    if (allBuddies.size() == 0) {
                        noDataText.setText("You don't have any friends. Play on the public table,tap on the opponent player to view their profile data and send them friend requests. You need to make some friends to use the chat feature. Let's play and make some friends.");
                        playNowButton.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                        setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
                        searchInput.setVisibility(View.GONE);
                        searchButton.setVisibility(View.GONE);
                    }
                } else if (msg.what == 2094) {
                    DebugLogger.log("buddies screen INVITE_USER in handler ");
                    progressHelper.hideLoader();
                    loadBuddiesList(msg.obj.toString(), tabSearch);
                } else if (msg.what == 1054) {
                    progressHelper.hideLoader();
                    if (currentTab == tabOnline) {
                        ServerEvents.sendAppInfo();
                    } else if (currentTab == tabBuddies) {
                        ServerEvents.sendAppInfo();
                    } else if (currentTab == tabBlocked) {
                        ServerEvents.sendBuyInfo();
                    }
                    if (fromPlaying) {
                        Message ms = new Message();
                        ms.what = 2006;
                        ms.arg1 = 1054;
                        if (PlayingActivity.handler != null) {
                            PlayingActivity.handler.sendMessage(ms);
                        }
                    }
                }else if(msg.what == 1023){
                    progressHelper.hideLoader();
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("DATA", msg.obj.toString());
                    intent.putExtra("MyProfile", false);
                    intent.putExtra("ID","");
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                }
                else if (msg.what == 1068) {
                    loadBuddiesList(msg.obj.toString(), currentTab);
                } else if (msg.what == 3001) {
                    currentTab = tabOnline;
                    loadBuddiesList(msg.obj.toString(), currentTab);
                } else if (msg.what == 1069) {
                    progressHelper.hideLoader();
                    loadBuddiesList(msg.obj.toString(), currentTab);
                } else if (msg.what == 1058) {
                    progressHelper.hideLoader();
                    try {
                        JSONObject e = new JSONObject(msg.obj.toString());
                        boolean err = e.getBoolean("err");
                        if (!err) {
                            refreshBuddyList(false);
                        }
                    } catch (Exception ex) {
                    }
                } else if (msg.what == 1028) {
                    progressHelper.hideLoader();
                    try {
                        JSONObject e = new JSONObject(msg.obj.toString());
                        boolean err = e.getBoolean("err");
                        if (!err) {
                            refreshBuddyList(false);
                        } else {
                            showAlertDialog("Message", "Buddie not removed", "OK", false, false);
                        }
                    } catch (Exception ex) {
                    }
                } else if (msg.what == 1039) {
                    progressHelper.hideLoader();
                    try {
                        JSONObject e = new JSONObject(msg.obj.toString());
                        boolean err = e.getBoolean("err");
                        if (!err) {
                            String msgss = e.getJSONObject("data").getString("msg");
                            String title = e.getJSONObject("data").getString("title");
                            showAlertDialog(title, msgss, "OK", false, false);

                        } else {
                            showAlertDialog("Message", "Friends not invited", "OK", false, false);
                        }
                    } catch (Exception ex) {
                        showAlertDialog("Message", "Friends not invited", "OK", false, false);
                        ex.printStackTrace();
                    }
                }else if (msg.what == 1060) {
                    progressHelper.hideLoader();
                }else if (msg.what == 2010) {
                    progressHelper.hideLoader();
                }else if (msg.what == 2005) {
                    progressHelper.hideLoader();
                }else if (msg.what == 1055) {
                    try {
                        JSONObject e = new JSONObject(msg.obj.toString());
                        JSONObject data = e.getJSONObject("data");
                        String pn = data.getString("name");
                        requestTableId = data.getString("t_id");
                        requestNid = data.getString("nid");
                        requestIndex = data.getString("index");

                        requestText.setText(PreferenceManager.formatShortName(pn) + " request you to join the table");
                        requestFrame.setVisibility(View.VISIBLE);
                        requestFrame.startAnimation(slideInRightAnim);

                        // Removing every pending callback cancels an earlier banner's timer, so a
                        // second request stays up for its full 7 seconds.
                        requestHideHandler.removeCallbacksAndMessages(null);
                        requestHideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The visibility check stops the hide animation from playing if a
                                // button already closed the banner.
                                if (requestFrame.getVisibility() == View.VISIBLE) {
                                    requestFrame.setVisibility(View.GONE);
                                    requestFrame.startAnimation(slideInLeftAnim);
                                }
                            }
                        }, 7000);
                    } catch (Exception ex) {

                    }
                } else if (msg.what == 1072) {
                    if (requestFrame.getVisibility() == View.VISIBLE) {
                        ServerEvents.sendDismissNotification(requestNid);
                        requestFrame.setVisibility(View.GONE);
                        requestFrame.startAnimation(slideInLeftAnim);
                    }
                } else if (msg.what == 2054) {
                    progressHelper.hideLoader();
                    DebugLogger.log("Chat =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
                    try {
                        JSONArray list = new JSONObject(msg.obj.toString()).optJSONArray("data");
                        chatMessages.clear();
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                DebugLogger.log("Chat =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + i);
                                ChatMessage chat = new ChatMessage();
                                chat.setUserId(list.getJSONObject(i).getString("fu"));
                                chat.setUserName(list.getJSONObject(i).getString("fun"));
                                chat.setMessage(list.getJSONObject(i).getString("m"));
                                chat.setTimestamp(list.getJSONObject(i).getString("cd"));
                                chat.setImageUrl(list.getJSONObject(i).getString("pp"));

                                chatMessages.add(chat);
                            }
                        }
                        if (chatMessages.size() > 0) {
                            // Reversing puts the array's last element at the top of the list, and
                            // later messages are appended after the array's first element.
                            Collections.reverse(chatMessages);
                        }
                        showChatDialog();
                        // showChatDialog does not show the dialog while the activity is finishing,
                        // so the adapter is attached only if the dialog actually appeared.
                        if (isChatDialogShowing()) {
                            chatAdapter = new ChatAdapter(BuddiesScreen.this, chatMessages);
                            chatList.setAdapter(chatAdapter);
                        }
                    } catch (JSONException e) {
                    }
                } else if (msg.what == 2056) {
                    DebugLogger.log("111111111111111111111111111111111111111111111111 => 1");
                    if (isChatDialogShowing()) {
                        DebugLogger.log("111111111111111111111111111111111111111111111111 => 2");
                        try {
                            // The pattern writes UTC time with milliseconds and a literal Z
                            // suffix, the same format the send button uses for local messages.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                            JSONObject reply = new JSONObject(msg.obj.toString());
                            String fu = reply.getJSONObject("data").getString("fuid");
                            if (fu.contentEquals(chatTargetId)) {
                                DebugLogger.log("111111111111111111111111111111111111111111111111 => 3");
                                ChatMessage chat = new ChatMessage();
                                chat.setUserId(reply.getJSONObject("data").getString("fuid"));
                                chat.setUserName(reply.getJSONObject("data").getString("fun"));
                                chat.setMessage(reply.getJSONObject("data").getString("m"));
                                chat.setTimestamp(currentDateandTime);
                                chat.setImageUrl(reply.getJSONObject("data").getString("pp"));
                                chatMessages.add(chat);
                                if (chatAdapter != null) {
                                    chatAdapter.notifyDataSetChanged();
                                }
                                scrollChatToEnd();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, and the base
                // Handler's version does nothing.
                return false;
            }
        });
    }

    /**
     * Asks to block the row at the given position. Yes sends the block for that row of the
     * adapter's list, removes the same map from both shared lists and notifies the adapter. The
     * loader stays up until a later reply hides it. With isBlock false, the button closes the
     * screen unless isDismiss is true.
     */
    private void showBlockDialog(final int position, String title, String msg, String buttonText, final boolean isBlock, final boolean isDismiss) {
        dismissCurrentDialog();
        MessageDialog.Builder builder = new MessageDialog.Builder()
                .setTitle(title)
                .setMessage(msg)
                .setButtonOne(buttonText, new ClickCallback() {
                    @Override
                    public void onClick() {
                        if (isBlock) {
                            progressHelper.showLoader();
                            if (allBuddies.size() > 0) {
                                // The map is taken from the adapter's own list, which may be the
                                // filtered one, so position is not used as an index into
                                // allBuddies.
                                HashMap<String, String> blocked = buddiesAdapter.buddies.get(position);
                                ServerEvents.sendBlockBuddy(blocked.get(appConfig.idColumn));
                                // remove(Object) uses HashMap equality, so it removes the first
                                // map with the same keys and values from each list.
                                allBuddies.remove(blocked);
                                filteredBuddies.remove(blocked);
                                buddiesAdapter.notifyDataSetChanged();
                            }
                        } else if (!isDismiss) {
                            finish();
                            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        }
                    }
                });

        // Only the block confirmation gets a No button. Its null callback leaves the dialog to
        // close without any action.
        if (isBlock) {
            builder.setButtonTwo("No", null);
        }

        // Saved so dismissCurrentDialog can cancel it before the next dialog or in onDestroy.
        currentDialog = builder.create(this);
        currentDialog.show();
    }

    /**
     * With isBlock true this is the delete confirmation: "Yes" sends a remove request for
     * the shown row at selectedIndex, and the row is dropped later when reply 1028 arrives. With
     * isBlock false, OK closes the whole screen unless isDismiss is true.
     */
    private void showAlertDialog(String title, String msg, String buttonText, final boolean isBlock, final boolean isDismiss) {
        dismissCurrentDialog();
        MessageDialog.Builder builder = new MessageDialog.Builder()
                .setTitle(title)
                .setMessage(msg)
                .setButtonTwo(buttonText, new ClickCallback() {
                    @Override
                    public void onClick() {
                        if (isBlock) {
                            progressHelper.showLoader();
                            if (allBuddies.size() > 0) {
                                // selectedIndex is a position in the adapter's list, which is
                                // filteredBuddies while a name filter is active.
                                ServerEvents.sendRemoveBuddy(PreferenceManager.getId(), buddiesAdapter.buddies.get(selectedIndex).get(appConfig.idColumn));
                            }
                        } else if (!isDismiss) {
                            finish();
                            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        }
                    }
                });

        // An informational alert has only the one button. The confirmation adds NO with no action.
        if (isBlock) {
            builder.setButtonThree("NO", null);
        }

        currentDialog = builder.create(this);
        currentDialog.show();
    }

    /**
     * Removes the row at selectedIndex after the server confirms an action. If filteredBuddies has
     * rows, the matching id is looked up in allBuddies. Example: allBuddies [A,B,C,D],
     * filteredBuddies [B,D], selectedIndex 1: D matches at i=3 and is removed, then
     * filteredBuddies loses index 1, and finally filteredBuddies is rebuilt as [A,B,C]. With
     * isEmpty true, the empty-state text stays hidden.
     */
    private void refreshBuddyList(Boolean isEmpty) {
        if (filteredBuddies.size() > 0) {
            if (allBuddies.size() > 0) {
                for (int i = 0; i < allBuddies.size(); i++) {
                    // selectedIndex must be a valid index into filteredBuddies here, or get throws
                    // IndexOutOfBoundsException.
                    if (filteredBuddies != null && filteredBuddies.get(selectedIndex).get(appConfig.idColumn).equals(allBuddies.get(i).get(appConfig.idColumn))) {
                        allBuddies.remove(i);
                        break;
                    } else {
                        // If no id matched by the last pass, the row at selectedIndex in
                        // allBuddies is removed instead, as long as it is in range.
                        if (selectedIndex < allBuddies.size()) {
                            if (i == allBuddies.size() - 1) {
                                allBuddies.remove(selectedIndex);
                            }
                        }
                    }
                }
            }
        } else {
            if (allBuddies.size() > selectedIndex) {
                allBuddies.remove(selectedIndex);
            }
        }
        if (filteredBuddies != null) {
            if (filteredBuddies.size() > selectedIndex) {
                filteredBuddies.remove(selectedIndex);
            }
        }

        // Any name filter is dropped: the filtered list becomes a full copy again and the new
        // adapter shows allBuddies.
        if (allBuddies.size() > 0) {
            noDataText.setVisibility(View.GONE);
            buddiesRecycler.setVisibility(View.VISIBLE);
            buddiesRecycler.setAdapter(null);
            filteredBuddies.clear();
            filteredBuddies.addAll(allBuddies);
            buddiesAdapter = new BuddiesAdapter(this, allBuddies, currentTab);
            buddiesRecycler.setAdapter(buddiesAdapter);
        } else {
            // The search tab's add action passes true, so the list is hidden without showing the
            // empty-state text and Play Now.
            if (!isEmpty) {
                if (currentTab == tabOnline) {
                    noDataText.setText("You don't have any friends. Play on the public table,tap on the opponent player to view their profile data and send them friend requests. You need to make some friends to use the chat feature. Let's play and make some friends.");
                    playNowButton.setVisibility(View.VISIBLE);
                } else if (currentTab == tabBlocked) {
                    noDataText.setText("You haven't block any player!");
                } else {
                    noDataText.setText("You don't have any friends. Play on the public table,tap on the opponent player to view their profile data and send them friend requests. You need to make some friends to use the chat feature. Let's play and make some friends.");
                    playNowButton.setVisibility(View.VISIBLE);
                }
                noDataText.setVisibility(View.VISIBLE);
            }
            buddiesRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe, because the chat dialog is created only when the first history reply arrives.
     */
    private boolean isChatDialogShowing() {
        return chatDialog != null && chatDialog.isShowing();
    }

    /**
     * Dismisses the current dialog if showing.
     */
    private void dismissCurrentDialog() {
        try {
            if (currentDialog != null) {
                if (currentDialog.isShowing()) {
                    currentDialog.cancel();
                }
                // The field is cleared even when the dialog was not showing, so the next show
                // always starts with a new dialog.
                currentDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single parser for every list reply. It resets the view, turns the JSON array into one
     * map per player, splits them into online and offline, sorts each by chips, and joins them
     * into allBuddies and filteredBuddies before attaching a new adapter for tabId. A missing
     * required key or a bad payload falls to the outer catch and shows the bare no-data state.
     */
    private void loadBuddiesList(String data, int tabId) {
        playNowButton.setVisibility(View.INVISIBLE);
        playNowButton.setText(fromPlaying ? "OK" : "Play Now");
        try {
            // Clearing the field fires the text watcher. Outside search it filters the old rows by
            // "", and on search it resets searchQuery.
            searchInput.setText("");
            // The loader is hidden 800 ms later whether parsing succeeds or fails, so list replies
            // need not hide it themselves.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressHelper.hideLoader();
                }
            }, 800);
            JSONObject response = new JSONObject(data);
            // getBoolean throws if "err" is absent, which sends the reply to the outer catch.
            boolean err = response.getBoolean("err");
            allBuddies.clear();
            onlineBuddies.clear();
            offlineBuddies.clear();
            try {
                // Detached before the lists change so the old adapter is never bound against rows
                // that are being rebuilt.
                buddiesRecycler.setAdapter(null);
            } catch (Exception e) {

            }
            if (!err) {
                JSONArray list = response.optJSONArray("data");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        HashMap<String, String> buddy = new HashMap<>();

                        buddy.put(appConfig.imageColumn, obj.getString("pp"));
                        // Stored as the text "true" or "false". onBindViewHolder compares against
                        // "true" to disable the join button.
                        buddy.put("isBlocked", String.valueOf(obj.optBoolean("isBlocked", false)));
                        // online is "1" for an online player, and any other value counts as
                        // offline.
                        buddy.put("online", obj.getString("isOnline"));
                        buddy.put("name", obj.getString("name"));
                        buddy.put("chips", obj.getString("chips"));
                        buddy.put(appConfig.idColumn, obj.getString("id"));
                        buddy.put("scbt", obj.has("scbt") ? obj.getString("scbt") : "0");
                        // Blocked-tab rows carry no table id, so the bind code skips the table
                        // check for that tab.
                        if (tabId != tabBlocked) {
                            buddy.put("table_id", obj.getString("t_id"));
                        }
                        if (obj.has("ic")) {
                            buddy.put(appConfig.iconKey, obj.getString("ic"));
                        }
                        buddy.put("fb_id", obj.optString("fid"));
                        // Only search rows get "_if". The default "0" makes the row offer "Add As
                        // Friend".
                        if (tabId == tabSearch) {
                            if (obj.has("_if")) {
                                buddy.put("_if", obj.getString("_if"));
                            } else {
                                buddy.put("_if", "0");
                            }
                        }

                        allBuddies.add(buddy);
                        if (buddy.get("online").equals("1")) {
                            onlineBuddies.add(buddy);
                        } else {
                            offlineBuddies.add(buddy);
                        }
                    }
                }



                // If the online tab has rows but none are online, the message about online friends
                // is shown and the method returns early. This skips the trailing list clears, so
                // offlineBuddies keeps its rows until the next call clears it at the start.
                if (allBuddies.size() > 0) {
                    if (tabId == tabOnline) {
                        if (onlineBuddies.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                            setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
                            noDataText.setText("You don't have any friends online. Play with random players and make some new friends.");
                            buddiesRecycler.setVisibility(View.GONE);
                            searchInput.setVisibility(View.GONE);
                            searchButton.setVisibility(View.GONE);
                            playNowButton.setVisibility(View.VISIBLE);
                            return;
                        }
                    }

                    // The search and blocked tabs do not show the column header labels. The online
                    // tab shows them all except msgText.
                    if (tabId != tabSearch) {
                        setViewsVisibility(View.VISIBLE, joinText, blockText, buzzText, msgText, lineView);
                        if (tabId == tabOnline) {
                            msgText.setVisibility(View.GONE);
                        }
                    }

                    // Each group is sorted by chips, then online rows are placed before offline
                    // ones. Example: online 300 and 900, offline 50 and 700 give 900, 300, 700,
                    // 50. The online tab leaves out the offline group.
                    try {

                        searchInput.setVisibility(View.VISIBLE);
                        if (onlineBuddies.size() > 0) {
                            try {
                                Collections.sort(onlineBuddies, chipsComparator);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (offlineBuddies.size() > 0) {
                            try {
                                Collections.sort(offlineBuddies, chipsComparator);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        allBuddies.clear();
                        filteredBuddies.clear();
                        for (int i = 0; i < onlineBuddies.size(); i++) {
                            allBuddies.add(onlineBuddies.get(i));
                            filteredBuddies.add(onlineBuddies.get(i));
                        }
                        if (tabId != tabOnline) {
                            for (int i = 0; i < offlineBuddies.size(); i++) {
                                allBuddies.add(offlineBuddies.get(i));
                                filteredBuddies.add(offlineBuddies.get(i));
                            }
                        }

                        noDataText.setVisibility(View.GONE);
                        buddiesRecycler.setVisibility(View.VISIBLE);
                        if (tabId == tabSearch) {
                            searchInput.setHint(getResources().getString(R.string.enter_uid));
                            searchInput.setVisibility(View.VISIBLE);
                            searchButton.setVisibility(View.VISIBLE);
                        }
                        // The adapter is built over allBuddies itself, not a copy, so later
                        // removals from that list change what it shows.
                        buddiesAdapter = new BuddiesAdapter(this, allBuddies, tabId);
                        buddiesRecycler.setAdapter(buddiesAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
                    if (currentTab == tabOnline) {
                        noDataText.setText("You don't have any friends. Play on the public table,tap on the opponent player to view their profile data and send them friend requests. You need to make some friends to use the chat feature. Let's play and make some friends.");
                        playNowButton.setVisibility(View.VISIBLE);
                    } else if (tabId == tabBlocked) {
                        noDataText.setText("You haven't block any player!");
                    } else {
                        noDataText.setText("You don't have any friends. Play on the public table,tap on the opponent player to view their profile data and send them friend requests. You need to make some friends to use the chat feature. Let's play and make some friends.");
                        playNowButton.setVisibility(View.VISIBLE);
                    }
                    buddiesRecycler.setVisibility(View.GONE);
                    searchInput.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    if (tabId == tabSearch) {
                        searchInput.setHint(getResources().getString(R.string.enter_uid));
                        searchInput.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
                searchInput.setVisibility(View.GONE);
                buddiesRecycler.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                if (tabId == tabSearch) {
                    searchInput.setHint(getResources().getString(R.string.enter_uid));
                    searchInput.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.INVISIBLE);
                    showAlertDialog("" + response.getString("title"), "" + response.getString("msg"), "OK", false, true);
                }
            }
            // Whatever happened above, the blocked tab ends with the header labels hidden.
            if (tabId == tabBlocked) {
                setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
            }
        } catch (Exception e) {
            buddiesRecycler.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.GONE);
        }
        // The scratch lists are emptied so they hold no maps until the next load.
        onlineBuddies.clear();
        offlineBuddies.clear();
    }

    /**
     * The dialog is built and sized only once and then reused. The listeners are set again on
     * every call, and it is shown only if it is not showing already and the activity is not
     * finishing.
     */
    private void showChatDialog() {
        if (chatDialog == null) {
            chatDialog = new Dialog(this, R.style.Theme_Transparent);
            chatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chatDialog.setContentView(R.layout.chatdialog);
            chatFrame = chatDialog.findViewById(R.id.frmMainFrame);

            TextView title = chatDialog.findViewById(R.id.tvTitle);
            chatList = chatDialog.findViewById(R.id.lvMessages);
            chatInput = chatDialog.findViewById(R.id.etChatMessage);
            chatCloseButton = chatDialog.findViewById(R.id.close);
            sendButton = chatDialog.findViewById(R.id.btnSend);

            // Sizes come from a 1280-wide design. For screenWidth 1920, the frame is 1155 wide and
            // 1155*670/770 = 1005 high.
            int width = (appConfig.screenWidth * 770) / 1280;
            int height = (width * 670) / 770;
            FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            chatFrame.setLayoutParams(baseParams);

            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (appConfig.screenWidth * 60) / 1280, Gravity.CENTER_HORIZONTAL);
            // Margins scale the frame height by a 532 base. With a height of 1005, the top margin
            // is 1005*20/532 = 37 pixels after integer division.
            titleParams.topMargin = (height * 20) / 532;
            title.setLayoutParams(titleParams);
            title.setGravity(Gravity.CENTER);

            // For a 1155-wide frame, the input is 814 wide and 814*56/543 = 83 high.
            int inputWidth = (width * 543) / 770;
            int inputHeight = (inputWidth * 56) / 543;
            FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(inputWidth, inputHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            inputParams.bottomMargin = (height * 82) / 532;
            chatInput.setLayoutParams(inputParams);

            // The list spans the full frame width, and its height keeps a 400:770 ratio.
            int listWidth = (width * 770) / 770;
            int listHeight = (listWidth * 400) / 770;
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(listWidth, listHeight, Gravity.CENTER_HORIZONTAL);
            listParams.topMargin = (height * 85) / 532;
            chatList.setLayoutParams(listParams);

            int buttonWidth = (width * 175) / 770;
            int buttonHeight = (buttonWidth * 85) / 175;
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonParams.leftMargin = (width * 21) / 770;
            sendButton.setLayoutParams(buttonParams);

            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(32));
            chatInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(28));
            int padding = (width * 5) / 770;
            chatInput.setPadding(padding, padding, padding, padding);
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(28));
            title.setTypeface(fontLoader.typeface);
            chatInput.setTypeface(fontLoader.typeface);
            sendButton.setTypeface(fontLoader.typeface);
        }

        // Closing resets chatTargetId, so live messages from that buddy stop being appended until
        // a chat is opened again.
        chatCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    soundHelper.playButtonClick();
                } catch (Exception e) {

                }
                chatTargetId = "";
                ConnectionManager.dismissDialog(chatDialog);
            }
        });

        // Blank or whitespace-only input only clears the field. Other text is added to the list at
        // once as the player's own message with the local UTC time, the list scrolls to it, and
        // ServerEvents.sendPaymentRequest is then called with the target id and the text.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatText = chatInput.getText().toString().trim();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                // The check runs on the trimmed text, so "   " sends nothing.
                if (chatText.length() > 0) {
                    ChatMessage chat = new ChatMessage();
                    chat.setUserId(PreferenceManager.getId());
                    chat.setUserName(PreferenceManager.getUserName());
                    chat.setMessage(chatText);
                    chat.setTimestamp(currentDateandTime);
                    chat.setImageUrl(PreferenceManager.getUserPicture());
                    chatMessages.add(chat);
                    try {
                        soundHelper.playButtonClick();
                    } catch (Exception e) {

                    }
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                    scrollChatToEnd();
                    chatInput.setText("");
                    try {
                        JSONObject reply = new JSONObject();
                        reply.put("tu", chatTargetId);
                        reply.put("m", chatText);
                        ServerEvents.sendPaymentRequest(chatTargetId, chatText);
                    } catch (JSONException e) {
                    }
                } else {
                    chatInput.setText("");
                }
            }
        });

        if (chatDialog != null && !chatDialog.isShowing() && !isFinishing()) {
            ConnectionManager.showDialog(chatDialog);
        }
    }

    /**
     * Posted so the selection runs after the list has handled the data change, which is when
     * getCount already includes the new row. chatAdapter must be set by then.
     */
    private void scrollChatToEnd() {
        chatList.post(new Runnable() {
            @Override
            public void run() {
                chatList.setSelection(chatAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Queued messages are removed and the static handler is set to null before the activity
     * closes, so no reply that was already waiting is handled by a closing screen.
     */
    @Override
    public void finish() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called; finish ends the screen directly, with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    /**
     * One debounce covers every view: a click less than 1000 ms after the last accepted one is
     * ignored. Any exception in a branch is printed and swallowed.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {
        try {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Outside the game, DashBoard.mainHandler is sent an empty message 1005 before
            // closing. Inside the game, the button reads OK and only closes the screen.
            if (v == playNowButton) {
                if (soundHelper != null) {
                    soundHelper.playButtonClick();
                }
                v.startAnimation(buttonClickAnim);
                if (!fromPlaying) {
                    if (DashBoard.mainHandler != null) {
                        DashBoard.mainHandler.sendEmptyMessage(1005);
                    }
                }
                finish();
            } else if (v == closeButton) {
                if (soundHelper != null) {
                    soundHelper.playButtonClick();
                }
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            } else if (v == fbFriendsTab) {
                if (currentTab == tabOnline) {
                    return;
                }
                soundHelper.playButtonClick();
                currentTab = tabOnline;
                progressHelper.showLoader();
                ServerEvents.sendAppInfo();
                searchInput.setHint("Search...");
                selectionIndicator.setBackgroundResource(R.drawable.fbselected);
                searchButton.setVisibility(View.INVISIBLE);
                buzzText.setText("Msg");
                noDataText.setVisibility(View.GONE);
                noDataText.setText("Oops no data Available!");
                // searchButton is also passed in here, so it ends up GONE even though it was set
                // INVISIBLE above.
                setViewsVisibility(View.GONE, searchButton, joinText, blockText, buzzText, msgText, lineView);
            } else if (v == buddiesTab) {
                if (currentTab == tabBuddies) {
                    return;
                }
                soundHelper.playButtonClick();
                currentTab = tabBuddies;

                progressHelper.showLoader();
                ServerEvents.sendAppInfo();
                searchInput.setHint("Search...");
                selectionIndicator.setBackgroundResource(R.drawable.buddyselected);
                searchButton.setVisibility(View.GONE);
                buzzText.setText("Msg");
                msgText.setText("Unfriend");
                noDataText.setText("Oops no data Available!");
                setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
            } else if (v == blockedTab) {
                if (currentTab == tabBlocked) {
                    return;
                }
                soundHelper.playButtonClick();
                currentTab = tabBlocked;
                progressHelper.showLoader();
                ServerEvents.sendBuyInfo();
                searchInput.setHint("Search...");
                selectionIndicator.setBackgroundResource(R.drawable.blockselected);
                searchButton.setVisibility(View.INVISIBLE);
                setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
            } else if (v == searchCheck) {
                if (currentTab == tabSearch && !forceSearch) {
                    return;
                }
                soundHelper.playButtonClick();
                forceSearch = false;
                currentTab = tabSearch;
                searchInput.setHint("Search...");
                // currentTab is already tabSearch at this point, so the watcher fired by clearing
                // the box resets searchQuery rather than filtering rows.
                searchInput.setText("");
                selectionIndicator.setBackgroundResource(R.drawable.searchselected);
                noDataText.setVisibility(View.GONE);
                playNowButton.setVisibility(View.INVISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.setHint(getResources().getString(R.string.enter_uid));
                searchButton.setVisibility(View.VISIBLE);
                buddiesRecycler.setVisibility(View.GONE);
                setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
            } else if (v == searchButton) {
                soundHelper.playButtonClick();
                if (searchInput.getText().toString().equals("")) {
                    showAlertDialog("Alert", "Please Fill the data", "OK", false, true);
                } else {
                    if (!searchQuery.equalsIgnoreCase("")) {
                        ServerEvents.sendInviteUser(searchQuery);
                        searchQuery = "";
                    }
                }
            } else if (v == acceptRequestButton) {
                if (soundHelper != null) {
                    soundHelper.playButtonClick();
                }
                ServerEvents.sendJoinTableByIndex(requestTableId, requestIndex);
                ServerEvents.sendDismissNotification(requestNid);
                requestFrame.setVisibility(View.GONE);
                requestFrame.startAnimation(slideInLeftAnim);
            } else if (v == closeRequestButton) {
                soundHelper.playButtonClick();
                ServerEvents.sendDismissNotification(requestNid);
                requestFrame.setVisibility(View.GONE);
                requestFrame.startAnimation(slideInLeftAnim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the layout must exist before bindViews, fontLoader before bindViews, and
     * initHandler before uiHandler is published. The screen then starts on the online tab and
     * sends its request. If inflating the layout fails, the activity finishes at once.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.buddies_new);
        } catch (Exception e) {
            finish();
            return;
        }
        fontLoader = new FontProvider(getAssets());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressHelper = new LoaderView(BuddiesScreen.this);
        buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
        soundHelper = SoundManager.getInstance(getApplicationContext());
        bindViews();
        initHandler();
        appConfig.uiHandler = uiHandler;
        fromPlaying = getIntent().getBooleanExtra("Playing", false);
        currentTab = tabOnline;

        progressHelper.showLoader();
        ServerEvents.sendAppInfo();
        selectionIndicator.setBackgroundResource(R.drawable.fbselected);
        searchButton.setVisibility(View.INVISIBLE);
        noDataText.setVisibility(View.GONE);
        noDataText.setText("Oops no data Available!");
        buzzText.setText("Msg");
        msgText.setText("UnFriend");
        setViewsVisibility(View.GONE, searchButton, joinText, blockText, buzzText, msgText, lineView);
        progressHelper.hideLoader();
    }

    /**
     * Closes both dialogs and sets the static handler to null. It then asks GameSettings to clear
     * the image views under mainFrame, catching any failure, and requests garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissCurrentDialog();
        if (isChatDialogShowing()) {
            chatDialog.dismiss();
        }
        if (uiHandler != null) {
            uiHandler = null;
        }
        try {
            GameSettings.clearImageViews(System.currentTimeMillis(), mainFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Publishing the handler again on every resume keeps the shared appConfig pointing at this
     * screen whenever it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appConfig.uiHandler = uiHandler;
        ConnectionManager.onActivityResume(this);
    }

    /**
     * Displays the list it is given, without copying it, using the layout for one tab type that is
     * fixed when it is created. The screen creates a new adapter whenever the list or the tab
     * changes instead of updating this one.
     */
    private class BuddiesAdapter extends RecyclerView.Adapter<BuddiesAdapter.BuddyViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> buddies;
        int tabType;

        public BuddiesAdapter(Context context, ArrayList<HashMap<String, String>> filteredData, int tabType) {
            this.context = context;
            this.buddies = filteredData;
            this.tabType = tabType;
        }

        /**
         * Works on the Activity's shared lists rather than this adapter's list. It rebuilds
         * filteredBuddies from allBuddies with a case-insensitive substring match on name, then
         * attaches a new adapter over that filtered list for currentTab. Example: "ace" matches
         * "AceKing" and "spaceman" but not "Ac3".
         */
        public void filterBuddies(String searchQuery) {
            // Clear existing filtered data
            filteredBuddies.clear();
            buddiesRecycler.setAdapter(null);

            // If search query is empty, add all buddies to filtered list
            if (searchQuery.length() == 0) {
                filteredBuddies.addAll(allBuddies);
            } else {
                // Filter buddies based on search query
                for (int i = 0; i < allBuddies.size(); i++) {
                    if (allBuddies.get(i).get("name").toLowerCase().contains(searchQuery.toLowerCase().trim())) {
                        HashMap<String, String> hashMap = allBuddies.get(i);
                        filteredBuddies.add(hashMap);
                    }
                }
            }

            // Set up RecyclerView with filtered data
            if (filteredBuddies.size() > 0) {
                buddiesAdapter = new BuddiesAdapter(BuddiesScreen.this, filteredBuddies, currentTab);
                buddiesRecycler.setAdapter(buddiesAdapter);
                noDataText.setVisibility(View.GONE);
                buddiesRecycler.setVisibility(View.VISIBLE);
                DebugLogger.log("_INVITE_NO_DATA : 1130");
            } else {
                DebugLogger.log("_INVITE_NO_DATA : 1140");
                noDataText.setVisibility(View.VISIBLE);
                noDataText.bringToFront();
                buddiesRecycler.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return this.buddies.size();
        }

        /**
         * The id equals the position, so a row's id changes whenever rows above it are removed.
         */
        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Tab-specific sizing and visibility are applied in the BuddyViewHolder constructor, using
         * this adapter's tabType.
         */
        @Override
        public BuddiesAdapter.BuddyViewHolder onCreateViewHolder(ViewGroup listParent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View itemLayout = inflater.inflate(R.layout.buddies_list_item, listParent, false);
            return new BuddyViewHolder(itemLayout);
        }

        /**
         * Binds one row from its map. chips must parse as a long or Long.parseLong throws, and
         * "name" and "online" must be present.
         */
        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(final BuddyViewHolder holder, final int position) {
            // The stored picture path is turned into an absolute URL before loading.
            imageLoader.loadImage((Activity) context, PreferenceManager.toAbsoluteUrl(buddies.get(position).get(appConfig.imageColumn)), holder.avatarImage);
            holder.nameText.setText(String.format("%s", buddies.get(position).get("name")));
            holder.chipsText.setText(String.format("%s", PreferenceManager.formatCompact(Long.parseLong(buddies.get(position).get("chips")))));

            if (buddies.get(position).get("online").equals("1")) {
                holder.onlineDot.setVisibility(View.VISIBLE);
                holder.onlineDot.setBackgroundResource(R.drawable.dot_online);
            } else {
                holder.onlineDot.setVisibility(View.GONE);
            }

            // A blocked player's join button stays visible but is disabled and shown at half
            // opacity.
            if (buddies.get(position).get("isBlocked") != null && buddies.get(position).get("isBlocked").equals("true")) {
                holder.joinTableButton.setAlpha(0.5f);
                holder.joinTableButton.setEnabled(false);
            } else {
                holder.joinTableButton.setAlpha(1f);
                holder.joinTableButton.setEnabled(true);
            }

            if (tabType != tabBlocked) {
                if (buddies.get(position).get("table_id") != null && buddies.get(position).get("table_id").equals("0")) {
                    hasTable = false;
                } else {
                    hasTable = true;
                }
            }

            // When opened from the game, buddies-tab rows have their invite button styled by
            // online state but hidden either way. An online row whose icon key is "0" then has its
            // invite button disabled.
            if (fromPlaying) {
                if (tabType != tabOnline && tabType == tabBuddies) {
                    if (buddies.get(position).get("online").equals("1")) {
                        holder.inviteButton.setBackgroundResource(R.drawable.btn_invite);
                        holder.inviteButton.setEnabled(true);
                        holder.inviteButton.setAlpha(1f);
                        holder.inviteButton.setVisibility(View.GONE);
                    } else {
                        holder.inviteButton.setBackgroundResource(R.drawable.btn_invite);
                        holder.inviteButton.setEnabled(false);
                        holder.inviteButton.setAlpha(0.5f);
                        holder.inviteButton.setVisibility(View.GONE);
                    }
                }

                try {
                    // getAdapterPosition can be NO_POSITION (-1), which makes get throw. The catch
                    // below prints the exception and the row keeps its current invite state.
                    if (buddies.get(holder.getAdapterPosition()).get("online").equals("1")) {
                        if (buddies.get(holder.getAdapterPosition()).containsKey(appConfig.iconKey)) {
                            if (buddies.get(holder.getAdapterPosition()).get(appConfig.iconKey) != null) {
                                if (buddies.get(holder.getAdapterPosition()).get(appConfig.iconKey).equals("0")) {
                                    DebugLogger.log("WWWWWWW IC 1 : " + buddies.get(holder.getAdapterPosition()).get(appConfig.iconKey));
                                    holder.inviteButton.setAlpha(0.5f);
                                    holder.inviteButton.setEnabled(false);
                                    DebugLogger.log("WWWW :: INVITE 4 ");

                                } else {
                                    DebugLogger.log("WWWWWWW IC 2 : " + buddies.get(holder.getAdapterPosition()).get(appConfig.iconKey));
                                    DebugLogger.log("WWWW :: INVITE 12 ");

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Outside the game, only the buddies and search tabs change the row here. The
                // online and blocked tabs rely on the holder's constructor.
                switch (tabType) {
                    case tabOnline:
                        break;
                    case tabBuddies:
                        if (buddies.get(position).get("online").equals("1")) {
                            holder.inviteButton.setBackgroundResource(R.drawable.btn_invite);
                            holder.inviteButton.setEnabled(false);
                            holder.inviteButton.setAlpha(0.5f);
                            holder.inviteButton.setVisibility(View.GONE);
                        } else {
                            holder.inviteButton.setBackgroundResource(R.drawable.btn_invite);
                            holder.inviteButton.setEnabled(false);
                            holder.inviteButton.setAlpha(0.5f);
                            holder.inviteButton.setVisibility(View.GONE);
                        }
                        break;
                    case tabBlocked:
                        break;
                    // Search rows hide the invite, delete and block buttons. The text offers "Add
                    // As Friend" when "_if" is "0" and "Remove Buddies" in every other case,
                    // including a missing key or row.
                    case tabSearch:
                        holder.inviteButton.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.buddyButton.setVisibility(View.GONE);
                        if (buddies != null && buddies.size() > holder.getAdapterPosition()) {
                            if (buddies.get(holder.getAdapterPosition()) != null) {
                                if (buddies.get(holder.getAdapterPosition()).containsKey("_if")) {
                                    if (buddies.get(holder.getAdapterPosition()).get("_if").equalsIgnoreCase("0")) {
                                        holder.addFriendText.setText("Add As Friend");
                                    } else {
                                        holder.addFriendText.setText("Remove Buddies");
                                    }
                                } else {
                                    holder.addFriendText.setText("Remove Buddies");
                                }
                            } else {
                                holder.addFriendText.setText("Remove Buddies");
                            }
                        } else {
                            holder.addFriendText.setText("Remove Buddies");
                        }
                        break;
                }
            }

            // A single listener handles all buttons of the row. It shares the screen's one-second
            // debounce through lastClickTime, and it captures the position from bind time.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Joining needs a table id other than "0". If opened from the game,
                    // PlayingActivity is sent what 2006 and arg1 1047 first. The join request is
                    // sent with an empty index.
                    if (v == holder.joinTableButton) {
                        selectedIndex = position;
                        if (!buddies.get(position).get("table_id").equals("0")) {
                            progressHelper.showLoader();
                            if (soundHelper != null) {
                                soundHelper.playButtonClick();
                            }
                            if (fromPlaying) {
                                Message mss = new Message();
                                mss.what = 2006;
                                mss.arg1 = 1047;
                                if (PlayingActivity.handler != null) {
                                    PlayingActivity.handler.sendMessage(mss);
                                }
                            }
                            ServerEvents.sendJoinTableByIndex(buddies.get(position).get("table_id"), "");
                        } else {
                            showAlertDialog("Alert", "Your friend is not on the playing table \n please try after some time.", "OK", false, true);
                        }
                    } else if (v == holder.inviteButton) {
                        selectedIndex = position;
                        if (tabType == tabBlocked) {
                            if (soundHelper != null) {
                                soundHelper.playButtonClick();
                            }
                            progressHelper.showLoader();
                            ServerEvents.sendUnblockUser(buddies.get(position).get(appConfig.idColumn));
                        }
                        if (fromPlaying) {
                            if (tabType == tabOnline) {
                                if (soundHelper != null) {
                                    soundHelper.playButtonClick();
                                }
                                holder.inviteButton.startAnimation(buttonClickAnim);
                                if (buddies.get(position).get("online").equals("1")) {
                                    try {
                                        JSONArray pn = new JSONArray();
                                        pn.put(buddies.get(position).get(appConfig.idColumn));
                                        progressHelper.showLoader();
                                        ServerEvents.sendToggleTablePlay(pn, 3, true);
                                    } catch (Exception ex) {

                                    }
                                }
                            } else if (tabType == tabBuddies) {
                                if (buddies.get(position).get("online").equals("1")) {
                                    if (soundHelper != null) {
                                        soundHelper.playButtonClick();
                                    }

                                    holder.inviteButton.startAnimation(buttonClickAnim);
                                    try {
                                        JSONArray pn = new JSONArray();
                                        pn.put(buddies.get(position).get(appConfig.idColumn));
                                        progressHelper.showLoader();
                                        ServerEvents.sendToggleTablePlay(pn, 3, true);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } else {
                            if (tabType == tabOnline) {
                                if (!buddies.get(position).get("online").equals("1")) {
                                    if (soundHelper != null) {
                                        soundHelper.playButtonClick();
                                    }
                                }
                            }
                        }
                    } else if (v == holder.deleteButton) {
                        if (soundHelper != null) {
                            soundHelper.playButtonClick();
                        }
                        selectedIndex = position;
                        showAlertDialog("Confirm!!", "Are you sure you want to delete this buddy?", "Yes", true, false);
                    } else if (v == holder.sendMsgButton) {
                        soundHelper.playButtonClick();
                        progressHelper.showLoader();
                        chatTargetId = buddies.get(position).get(appConfig.idColumn);
                        ServerEvents.sendGetChatHistory(buddies.get(position).get(appConfig.idColumn));
                    } else if (v == holder.buddyButton) {
                        soundHelper.playButtonClick();
                        showBlockDialog(position, "Confirm!!", "Are you sure, want to block this buddies ?", "Yes", true, false);
                    } else if (v == holder.addFriendText) {
                        soundHelper.playButtonClick();
                        if (buddies.get(holder.getAdapterPosition()).get("_if").equalsIgnoreCase("0")) {
                            selectedIndex = holder.getAdapterPosition();
                            ServerEvents.sendAddBuddyRequest(PreferenceManager.getId(), buddies.get(holder.getAdapterPosition()).get(appConfig.idColumn));
                            forceSearch = true;
                            lastClickTime = 0L;
                            searchCheck.performClick();
                            refreshBuddyList(true);
                            showAlertDialog("Success", "Your buddies request sent", "OK", false, true);
                        } else {
                            forceSearch = true;
                            ServerEvents.sendRemoveBuddy(PreferenceManager.getId(), buddies.get(holder.getAdapterPosition()).get(appConfig.idColumn));
                            lastClickTime = 0L;
                            searchCheck.performClick();
                        }
                    }
                }
            };

            holder.joinTableButton.setOnClickListener(listener);
            holder.avatarImage.setOnClickListener(listener);
            holder.inviteButton.setOnClickListener(listener);
            holder.deleteButton.setOnClickListener(listener);
            holder.sendMsgButton.setOnClickListener(listener);
            holder.buddyButton.setOnClickListener(listener);
            holder.addFriendText.setOnClickListener(listener);
        }

        /**
         * Configures the row once, when the holder is created, because tabType never changes for
         * an adapter. The invite button's layout params are changed in place, and the new size
         * applies when the row is first laid out.
         */
        class BuddyViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarImage;
            AppCompatTextView nameText;
            AppCompatTextView chipsText;
            ImageView onlineDot;
            ImageView joinTableButton;
            ImageView buddyButton;
            ImageView deleteButton;
            Button inviteButton;
            ImageView sendMsgButton;
            AppCompatTextView addFriendText;

            public BuddyViewHolder(View view) {
                super(view);
                this.avatarImage = view.findViewById(R.id.image);
                this.nameText = view.findViewById(R.id.name);
                this.chipsText = view.findViewById(R.id.chip_text);
                this.onlineDot = view.findViewById(R.id.online);
                this.joinTableButton = view.findViewById(R.id.join_table);
                this.buddyButton = view.findViewById(R.id.buddies_button);
                this.inviteButton = view.findViewById(R.id.invite);
                this.deleteButton = view.findViewById(R.id.delete);
                this.sendMsgButton = view.findViewById(R.id.send_msg);
                this.addFriendText = view.findViewById(R.id.txtadd_friend);

                if (tabType == tabOnline) {
                    // The invite button is sized to 76/1280 of the screen width and keeps a 76:72
                    // ratio. For a 1920-wide screen that is 114 by 108 pixels.
                    int width = (appConfig.screenWidth * 76) / 1280;
                    int height = (width * 72) / 76;
                    // This cast requires the invite button's parent in the row layout to be a
                    // ConstraintLayout, or it throws ClassCastException.
                    ViewGroup.MarginLayoutParams relParam = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
                    relParam.width = width;
                    relParam.height = height;
                    deleteButton.setVisibility(View.GONE);
                    addFriendText.setVisibility(View.GONE);
                } else if (tabType == tabBuddies) {
                    int width = (appConfig.screenWidth * 76) / 1280;
                    int height = (width * 72) / 76;
                    ViewGroup.MarginLayoutParams relParam = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
                    relParam.width = width;
                    relParam.height = height;
                    deleteButton.setVisibility(View.VISIBLE);
                    addFriendText.setVisibility(View.GONE);
                } else if (tabType == tabBlocked) {
                    // The UnBlock button scales with both screen sides. On a 1920x1080 screen it
                    // is 225 by 97 pixels after integer division.
                    int width = (appConfig.screenWidth * 150) / 1280;
                    int height = (appConfig.screenHeight * 65) / 720;
                    ViewGroup.MarginLayoutParams relParam = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
                    relParam.width = width;
                    relParam.height = height;
                    this.deleteButton.setVisibility(View.GONE);
                    this.joinTableButton.setVisibility(View.GONE);
                    this.sendMsgButton.setVisibility(View.GONE);
                    this.addFriendText.setVisibility(View.GONE);
                    this.buddyButton.setVisibility(View.GONE);
                    this.inviteButton.setVisibility(View.VISIBLE);
                    this.inviteButton.setText("UnBlock");
                    this.inviteButton.setBackgroundResource(R.drawable.greenbutton);
                    // Creating a blocked or search holder also hides the screen's header labels,
                    // whatever state loadBuddiesList left them in.
                    setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
                } else if (tabType == tabSearch) {
                    addFriendText.setVisibility(View.VISIBLE);
                    buddyButton.setVisibility(View.GONE);
                    sendMsgButton.setVisibility(View.VISIBLE);
                    setViewsVisibility(View.GONE, joinText, blockText, buzzText, msgText, lineView);
                }
            }
        }
    }
}
