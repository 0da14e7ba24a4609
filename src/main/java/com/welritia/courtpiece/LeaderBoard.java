/*
 * Shows the leaderboard screen and a popup for incoming table join requests. onCreate inflates the
 * layout, sizes views against a 1280x720 reference through GameSettings, builds messageHandler,
 * shows the loader and requests the global weekly board. Server replies come in as Messages on
 * messageHandler, which onResume stores in the shared settings.uiHandler. A leaderboard reply is
 * split into topThreePlayers, shown on the podium by updateTopThree, and rankedPlayers, shown in
 * the ListView through LeaderAdapter. The tab clicks in onClick change leaderScope or boardType
 * and send the request again, while the popup buttons use the ids stored when the join request
 * message arrived.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All clicks on the close button, the six tabs and the two popup buttons go to the single onClick
 * here, which tells them apart by comparing the view's identity.
 */
public class LeaderBoard extends BaseActivity implements View.OnClickListener {

    FrameLayout mainFrame, selectFrame1, selectFrame2, mainBgFrame;
    TextView titleText, friendSelectedText, nationalSelectedText, globalSelectedText, thisWeekSelectedText, monthlySelectedText, allTimeSelectedText;
    ListView leaderList;
    TextView noDataText;
    /**
     * The podium arrays share slot indexes 0..2, which match the layout ids ending in 1..3; slot 1
     * holds the first-ranked player and gets larger sizes in layoutTopPlayers.
     */
    CircularImageView[] topPlayerImages;
    TextView[] topPlayerNames, topPlayerScores, topPlayerChips;
    LinearLayout[] topPlayerLayouts, topPlayerChipLayouts;
    FrameLayout[] topPlayerFrames;
    private LinearLayout bottomDataLayout;
    ImageLoader imageLoader;
    ImageView imageFrame2;
    ImageView closeButton, crownImage, verticalDivider;
    GameSettings settings;
    Handler messageHandler;
    LoaderView loader;
    /**
     * Time of the last click that onClick accepted, in SystemClock.elapsedRealtime milliseconds;
     * it starts at 0 so the first click goes through.
     */
    private long lastClickTime = 0;
    FontProvider fontManager;
    SoundManager soundManager;
    // Table join request popup
    LinearLayout requestFrame;
    /**
     * Used only for the 7-second auto-hide of the join popup; the handler's queue is cleared
     * before each new hide is posted, so only the latest request's timer is pending.
     */
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequestButton, acceptRequestButton;
    Animation buttonClickAnim, slideInRightAnim, slideInLeftAnim;
    /**
     * Set from the join request message and read later by the accept and close buttons;
     * notificationId stays null until a request has arrived.
     */
    String tableId = "", notificationId, tableIndex;
    /**
     * Holds reply entries from index 3 onward, in server order; LeaderAdapter keeps a reference to
     * this same list, so clearing and refilling it and then calling notifyDataSetChanged refreshes
     * the ListView without a new adapter.
     */
    ArrayList<HashMap<String, String>> rankedPlayers = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> topThreePlayers = new ArrayList<HashMap<String, String>>();

    /**
     * Current scope and period sent with every leaderboard request; the starting values match the
     * first request sent in onCreate and the global tab background set in initViews.
     */
    String leaderScope = "global";
    String boardType = "WLB";

    /**
     * Stays null until a reply has at least one entry past the top three.
     */
    LeaderAdapter adapter;

    /**
     * Runs before onCreate, so only setup that needs no views is done here: the shared singletons
     * and the three-slot podium arrays, which initTopPlayerViews fills later.
     */
    public LeaderBoard() {
        settings = GameSettings.getInstance();
        imageLoader = ImageLoader.getInstance();

        topPlayerLayouts = new LinearLayout[3];
        topPlayerScores = new TextView[3];
        topPlayerFrames = new FrameLayout[3];
        topPlayerImages = new CircularImageView[3];
        topPlayerNames = new TextView[3];
        topPlayerChips = new TextView[3];
        topPlayerChipLayouts = new LinearLayout[3];
    }

    /**
     * Must run after setContentView, and after fontManager is assigned, because it and the methods
     * it calls read fontManager.typeface; onCreate keeps that order.
     */
    private void initViews() {
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        selectFrame1 = (FrameLayout) findViewById(R.id.select_frame1);
        selectFrame2 = (FrameLayout) findViewById(R.id.select_frame2);
        titleText = (TextView) findViewById(R.id.title);
        friendSelectedText = (TextView) findViewById(R.id.friend_selected);
        nationalSelectedText = (TextView) findViewById(R.id.national_selected);
        globalSelectedText = (TextView) findViewById(R.id.global_selected);
        thisWeekSelectedText = (TextView) findViewById(R.id.thisweek_selected);
        monthlySelectedText = (TextView) findViewById(R.id.monthly_selected);
        allTimeSelectedText = (TextView) findViewById(R.id.alltime_selected);
        closeButton = (ImageView) findViewById(R.id.close);

        imageFrame2 = (ImageView) findViewById(R.id.image_frame2);
        leaderList = (ListView) findViewById(R.id.leader_list);
        noDataText = (TextView) findViewById(R.id.no_data);

        // Top Three Players
        initTopPlayerViews();

        try {
            mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
        } catch (Exception e) {
        }

        // Starting tab state: the monthly tab and imageFrame2 are hidden, and selectFrame1 shows
        // the global background to match the initial leaderScope.
        nationalSelectedText.setVisibility(View.VISIBLE);
        monthlySelectedText.setVisibility(View.GONE);
        imageFrame2.setVisibility(View.GONE);
        selectFrame1.setBackgroundResource(R.drawable.leader_global_selected);

        noDataText.setVisibility(View.GONE);
        noDataText.setText("Oops no data available !");

        buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

        // Table join request
        requestFrame = (LinearLayout) findViewById(R.id.request_frame);
        requestText = (TextView) findViewById(R.id.request_text);
        closeRequestButton = (ImageView) findViewById(R.id.close_request);
        acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
        requestFrame.setVisibility(View.GONE);

        // scaledTextSize returns a size in pixels, so COMPLEX_UNIT_PX applies it without further
        // scaling by density.
        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(28));
        requestText.setTypeface(fontManager.typeface, Typeface.BOLD);

        slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);

        acceptRequestButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);

        // Calculate scaled sizes
        int crownWidth = 84 * settings.screenWidth / 1280;
        int crownHeight = crownWidth * 83 / 84;
        FrameLayout.LayoutParams crownParams = new FrameLayout.LayoutParams(crownWidth, crownHeight);
        crownParams.topMargin = crownHeight / 17;

        // The popup keeps the 347:76 ratio and is then enlarged by 1.2; on a 1280x720 screen it is
        // 347x76 before and 416x91 after the truncating casts, placed 103 px from the top and 50
        // px from the left.
        int requestWidth = 347 * settings.screenWidth / 1280;
        int requestHeight = requestWidth * 76 / 347;
        FrameLayout.LayoutParams reqParams = new FrameLayout.LayoutParams((int) (requestWidth * 1.2), (int) (requestHeight * 1.2), Gravity.LEFT | Gravity.TOP);
        reqParams.topMargin = 103 * settings.screenHeight / 720;
        reqParams.leftMargin = 50 * settings.screenWidth / 1280;
        requestFrame.setLayoutParams(reqParams);

        // The close and accept icons are square because closeHeight equals closeWidth; at 1920 px
        // wide that is 64, which becomes 76 after the 1.2 factor, and the accept icon gets a 16 px
        // left gap.
        int closeWidth = 43 * settings.screenWidth / 1280;
        int closeHeight = closeWidth * 43 / 43;
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (closeWidth * 1.2), (int) (closeHeight * 1.2));
        closeRequestButton.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (closeWidth * 1.2), (int) (closeHeight * 1.2));
        lp2.leftMargin = closeWidth / 4;
        acceptRequestButton.setLayoutParams(lp2);

        // Text styles and the tab layout are applied only after all the lookups above, because
        // both methods use the fields assigned here.
        applyTextStyles();

        layoutLeaderViews();

        closeButton.setOnClickListener(this);

        // Each tab sends a new leaderboard request from onClick.
        friendSelectedText.setOnClickListener(this);
        nationalSelectedText.setOnClickListener(this);
        globalSelectedText.setOnClickListener(this);
        thisWeekSelectedText.setOnClickListener(this);
        monthlySelectedText.setOnClickListener(this);
        allTimeSelectedText.setOnClickListener(this);

    }

    /**
     * Finds the three podium slots by building id names such as "username1" to "username3" and
     * resolving them through getResources().getIdentifier, so the layout must define one id of
     * each family per slot.
     */
    private void initTopPlayerViews() {

        crownImage = (ImageView) findViewById(R.id.crown1);
        bottomDataLayout = (LinearLayout) findViewById(R.id.bottom_data_linear);

        for (int i = 0; i < topPlayerNames.length; i++) {
            topPlayerNames[i] = findViewById(getResources().getIdentifier("username" + (i + 1), "id", getPackageName()));
            topPlayerScores[i] = findViewById(getResources().getIdentifier("text_number" + (i + 1), "id", getPackageName()));
            topPlayerChips[i] = findViewById(getResources().getIdentifier("user_chip" + (i + 1), "id", getPackageName()));

            topPlayerLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("left_linear" + (i + 1), "id", getPackageName()));
            topPlayerChipLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("left_chip_linear" + (i + 1), "id", getPackageName()));

            topPlayerImages[i] = (CircularImageView) findViewById(getResources().getIdentifier("circularimage" + (i + 1), "id", getPackageName()));
            topPlayerFrames[i] = (FrameLayout) findViewById(getResources().getIdentifier("user_frame" + (i + 1), "id", getPackageName()));
        }

        verticalDivider = (ImageView) findViewById(R.id.vertical_devider_leaderboard);

        // Needs the slot arrays filled by the loop above and fontManager already set.
        layoutTopPlayers();

    }

    /**
     * Slot 1, which updateTopThree fills with the first-ranked player, gets a 170 frame and its
     * own set of values passed to settings.layoutView, while slots 0 and 2 get 150 and zeros; text
     * size, font and colour are the same for all three.
     */
    private void layoutTopPlayers() {

        for (int i = 0; i < topPlayerNames.length; i++) {
            if (i == 1) {
                settings.layoutView(topPlayerFrames[i], 170, 170, 0.0f, 5.0f, 0.0f, 5.0f);
                settings.layoutView(topPlayerLayouts[i], -2, -2, 20.0f, 0.0f, 20.0f, 60.0f);
            } else {
                settings.layoutView(topPlayerFrames[i], 150, 150, 0.0f, 5.0f, 0.0f, 5.0f);
                settings.layoutView(topPlayerLayouts[i], -2, -2, 0.0f, 0.0f, 0.0f, 0.0f);
            }

            settings.layoutView(topPlayerChipLayouts[i], 47, -1, 0.0f, 0.0f, 0.0f, 0.0f);


            topPlayerNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(22));
            topPlayerScores[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(30));
            topPlayerChips[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(22));

            topPlayerNames[i].setTypeface(fontManager.typeface);
            topPlayerScores[i].setTypeface(fontManager.typeface);
            topPlayerChips[i].setTypeface(fontManager.typeface);

            topPlayerNames[i].setTextColor(ContextCompat.getColor(this, R.color.white_text));
            topPlayerScores[i].setTextColor(ContextCompat.getColor(this, R.color.white_text));
            topPlayerChips[i].setTextColor(ContextCompat.getColor(this, R.color.white_text));
        }

        // Crown and divider are laid out once here rather than per slot.
        settings.layoutView(crownImage, 85, 88, -28.0f, -28.0f, 0.0f, 0.0f);
        settings.layoutView(verticalDivider, -1, 5, 0.0f, 0.0f, 0.0f, 0.0f);

    }

    /**
     * Both tab rows are 850/1280 of the screen width and keep an 850:58 ratio; on 1280x720 each is
     * 850x58, with the scope row 122 px and the period row 185 px from the top, so the second sits
     * below the first.
     */
    private void layoutLeaderViews() {

        int closeWidth = 84 * settings.screenWidth / 1280;
        int closeHeight = closeWidth * 83 / 84;

        int selectWidth = 850 * settings.screenWidth / 1280;
        int selectHeight = selectWidth * 58 / 850;
        FrameLayout.LayoutParams sfLp1 = new FrameLayout.LayoutParams(selectWidth, selectHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        sfLp1.topMargin = 122 * settings.screenHeight / 720;
        selectFrame1.setLayoutParams(sfLp1);

        FrameLayout.LayoutParams sfLp2 = new FrameLayout.LayoutParams(selectWidth, selectHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        sfLp2.topMargin = 185 * settings.screenHeight / 720;
        selectFrame2.setLayoutParams(sfLp2);

        // imageFrame2 is 8/850 of the tab row width, so it is 8 px tall when the row is 850 px
        // wide.
        int frame2Height = 8 * selectWidth / 850;
        FrameLayout.LayoutParams frame2Lp = new FrameLayout.LayoutParams(selectWidth, frame2Height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        imageFrame2.setLayoutParams(frame2Lp);

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER);
        lp1.leftMargin = 120 * settings.screenWidth / 1280;
        friendSelectedText.setLayoutParams(lp1);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER);
        lp2.rightMargin = 120 * settings.screenWidth / 1280;
        globalSelectedText.setLayoutParams(lp2);

        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER);
        lp3.leftMargin = 100 * settings.screenWidth / 1280;
        thisWeekSelectedText.setLayoutParams(lp3);

        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER);
        lp4.rightMargin = 110 * settings.screenWidth / 1280;
        allTimeSelectedText.setLayoutParams(lp4);

        // The no-data text takes the same 466/720 height as bottomDataLayout below, so it fills
        // the area the podium would use when updateTopThree hides the podium.
        FrameLayout.LayoutParams noDataParams = new FrameLayout.LayoutParams(850 * settings.screenWidth / 1280, 466 * settings.screenHeight / 720, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        noDataParams.bottomMargin = 10 * settings.screenHeight / 720;
        noDataText.setLayoutParams(noDataParams);

        // Edits the params object the view already holds; since this runs in onCreate before the
        // first layout pass, the new height and gravity are used when the view is first laid out.
        FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams) bottomDataLayout.getLayoutParams();
        layout_params.height = 466 * settings.screenHeight / 720;
        layout_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    }

    /**
     * Scope tabs use a base size of 30, period tabs 25 and the no-data text 40, all passed through
     * scaledTextSize and set in pixels.
     */
    private void applyTextStyles() {
        friendSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(30));
        nationalSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(30));
        globalSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(30));
        thisWeekSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(25));
        monthlySelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(25));
        allTimeSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(25));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(40));

        titleText.setTypeface(fontManager.typeface);
        friendSelectedText.setTypeface(fontManager.typeface);
        nationalSelectedText.setTypeface(fontManager.typeface);
        globalSelectedText.setTypeface(fontManager.typeface);
        thisWeekSelectedText.setTypeface(fontManager.typeface);
        monthlySelectedText.setTypeface(fontManager.typeface);
        allTimeSelectedText.setTypeface(fontManager.typeface);
        noDataText.setTypeface(fontManager.typeface);

    }

    /**
     * The Handler is created from onCreate on the main thread, so every server message handled
     * here runs on the UI thread and can touch views directly.
     */
    private void createHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The loader is hidden 700 ms later on a separate Handler, while the reply is
                // parsed at once, so the list and podium are filled in behind the loader.
                if (msg.what == 1036) {
                    // Leaderboard data
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.hideLoader();
                        }
                    }, 700);

                    handleLeaderboardResponse(msg.obj.toString());

                } else if (msg.what == 1060) {
                    loader.hideLoader();
                } else if (msg.what == 2010) {
                    loader.hideLoader();
                } else if (msg.what == 2005) {
                    loader.hideLoader();
                } else if (msg.what == 1055) {
                    // Table request by player
                    try {
                        JSONObject jobj = new JSONObject(msg.obj.toString());
                        JSONObject data = jobj.getJSONObject("data");

                        String userName = data.getString("name");

                        tableId = data.getString("t_id");
                        notificationId = data.getString("nid");
                        tableIndex = data.getString("index");

                        requestText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(userName)));
                        requestFrame.setVisibility(View.VISIBLE);
                        requestFrame.startAnimation(slideInRightAnim);

                        // Clearing the queue first means a second request within 7 seconds gets a
                        // full 7 seconds of its own instead of being hidden by the first request's
                        // timer.
                        requestHideHandler.removeCallbacksAndMessages(null);
                        requestHideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The visibility check stops the slide-out from running again when
                                // a popup button has already closed the popup.
                                if (requestFrame.getVisibility() == View.VISIBLE) {
                                    requestFrame.setVisibility(View.GONE);
                                    requestFrame.startAnimation(slideInLeftAnim);
                                }
                            }
                        }, 7000);

                    } catch (Exception e) {
                    }

                } else if (msg.what == 1072) {
                    // Hide the table request if it is still shown
                    if (requestFrame.getVisibility() == View.VISIBLE) {
                        // Sends the dismiss with the id stored by the last join request, and only
                        // when the popup is still showing.
                        ServerEvents.sendDismissNotification(notificationId);
                        requestFrame.setVisibility(View.GONE);
                        requestFrame.startAnimation(slideInLeftAnim);
                    }

                } else if (msg.what == 1018) {
                    System.out.println("Loader close: 5");
                    // Joined Table
                    Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
                    intent.putExtra("DATA", msg.obj.toString());
                    intent.putExtra("TUT", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    finish();
                }

                // Returning false lets the Handler also run its own handleMessage after the
                // callback.
                return false;
            }
        });
    }

    /**
     * Expects a JSON object with a boolean "err" and a "data" array. The list, divider and all
     * three podium slots are made visible first so an earlier empty reply's hidden views come
     * back; when err is true nothing else changes and the old entries stay on screen.
     */
    private void handleLeaderboardResponse(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            boolean err = jobj.getBoolean("err");

            leaderList.setVisibility(View.VISIBLE);
            verticalDivider.setVisibility(View.VISIBLE);
            topPlayerLayouts[0].setVisibility(View.VISIBLE);
            topPlayerLayouts[1].setVisibility(View.VISIBLE);
            topPlayerLayouts[2].setVisibility(View.VISIBLE);

            if (!err) {
                // optJSONArray gives null when "data" is absent or not an array; the lists are
                // cleared anyway, so such a reply ends in the no-data state shown by
                // updateTopThree.
                JSONArray array = jobj.optJSONArray("data");

                rankedPlayers.clear();
                topThreePlayers.clear();

                if (array != null) {
                    // Indexes 0 to 2 go to topThreePlayers and the rest to rankedPlayers; with
                    // five entries the podium gets three and the list gets two, shown as ranks 4
                    // and 5. Each entry needs "_id", "un", "chips" and "pp", while "onf" is
                    // optional and defaults to "0".
                    for (int i = 0; i < array.length(); i++) {
                        if (i > 2) {
                            JSONObject fopbj = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(settings.idColumn, fopbj.getString("_id"));
                            map.put("name", fopbj.getString("un"));
                            map.put("chips", fopbj.getString("chips"));
                            map.put(settings.imageColumn, fopbj.getString("pp"));

                            if (fopbj.has("onf")) {
                                map.put("online", fopbj.getString("onf"));
                            } else {
                                map.put("online", "0");
                            }

                            rankedPlayers.add(map);
                        } else {
                            JSONObject topObj = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(settings.idColumn, topObj.getString("_id"));
                            map.put("name", topObj.getString("un"));
                            map.put("chips", topObj.getString("chips"));
                            map.put(settings.imageColumn, topObj.getString("pp"));

                            if (topObj.has("onf")) {
                                map.put("online", topObj.getString("onf"));
                            } else {
                                map.put("online", "0");
                            }

                            topThreePlayers.add(map);
                        }
                    }
                }

                // The adapter is created only from the first reply that has list entries; after
                // that it is reused with notifyDataSetChanged because it points at the same
                // rankedPlayers list.
                if (adapter == null) {
                    try {
                        if (rankedPlayers.size() != 0) {
                            adapter = new LeaderAdapter(rankedPlayers);
                            leaderList.setAdapter(adapter);
                        } else {
                            leaderList.setVisibility(View.GONE);
                            verticalDivider.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    adapter.notifyDataSetChanged();

                    if (rankedPlayers.size() == 0) {
                        leaderList.setVisibility(View.GONE);
                        verticalDivider.setVisibility(View.GONE);
                    }
                }

                // Runs inside the try, so a bad chips value there is caught by the catch below as
                // well.
                updateTopThree();

            }
        } catch (Exception e) {
            // When parsing fails partway, the lists may hold only the entries read so far; the
            // adapter is notified so the ListView matches them, and updateTopThree is not called.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the podium slots that match the number of top entries (none shows the no-data text,
     * one shows only slot 1, two show slots 0 and 1, three show all) and fills them with entry 0
     * in slot 1, entry 1 in slot 0 and entry 2 in slot 2.
     */
    private void updateTopThree() {

        bottomDataLayout.setVisibility(View.VISIBLE);

        if (topThreePlayers.size() <= 0) {
            bottomDataLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        } else if (topThreePlayers.size() == 1) {
            noDataText.setVisibility(View.GONE);
            topPlayerLayouts[0].setVisibility(View.GONE);
            topPlayerLayouts[1].setVisibility(View.VISIBLE);
            topPlayerLayouts[2].setVisibility(View.GONE);
        } else if (topThreePlayers.size() == 2) {
            noDataText.setVisibility(View.GONE);
            topPlayerLayouts[0].setVisibility(View.VISIBLE);
            topPlayerLayouts[1].setVisibility(View.VISIBLE);
            topPlayerLayouts[2].setVisibility(View.GONE);
        } else if (topThreePlayers.size() == 3) {
            noDataText.setVisibility(View.GONE);
            topPlayerLayouts[0].setVisibility(View.VISIBLE);
            topPlayerLayouts[1].setVisibility(View.VISIBLE);
            topPlayerLayouts[2].setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < topThreePlayers.size(); i++) {
            if (i == 0) {
                topPlayerNames[1].setText(String.format("%s", topThreePlayers.get(i).get("name")));
                imageLoader.loadImage(this, PreferenceManager.toAbsoluteUrl(topThreePlayers.get(i).get(settings.imageColumn)), topPlayerImages[1]);
                // Chips are parsed as a long before formatCompact, so a non-numeric value throws
                // NumberFormatException and stops the filling of the remaining slots.
                topPlayerChips[1].setText(String.format("%s", PreferenceManager.formatCompact(Long.parseLong(topThreePlayers.get(i).get("chips")))));
            } else if (i == 1) {
                topPlayerNames[0].setText(String.format("%s", topThreePlayers.get(i).get("name")));
                imageLoader.loadImage(this, PreferenceManager.toAbsoluteUrl(topThreePlayers.get(i).get(settings.imageColumn)), topPlayerImages[0]);
                topPlayerChips[0].setText(String.format("%s", PreferenceManager.formatCompact(Long.parseLong(topThreePlayers.get(i).get("chips")))));
            } else if (i == 2) {
                topPlayerNames[2].setText(String.format("%s", topThreePlayers.get(i).get("name")));
                imageLoader.loadImage(this, PreferenceManager.toAbsoluteUrl(topThreePlayers.get(i).get(settings.imageColumn)), topPlayerImages[2]);
                topPlayerChips[2].setText(String.format("%s", PreferenceManager.formatCompact(Long.parseLong(topThreePlayers.get(i).get("chips")))));
            }
        }

    }

    /**
     * Drops queued messages and the handler reference so no server message is handled by this
     * screen after it finishes; this path is used by the close button, back key and table join
     * alike.
     */
    @Override
    public void finish() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        super.finish();
    }

    /**
     * Uses the same exit animation as the close button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    /**
     * Clicks within 1000 ms of the last accepted click are ignored, the popup buttons included;
     * with an accepted click at 5000 ms, one at 5600 is dropped and one at 6000 is accepted,
     * because 6000 - 5000 is not below 1000.
     */
    @Override
    public void onClick(View view) {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (view == closeButton) {
            closeButton.startAnimation(buttonClickAnim);

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (view == friendSelectedText) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            // Each tab click follows the same steps: store the choice, show the loader, resend the
            // request with both current values and redraw the tab row background; the reply goes
            // through messageHandler to handleLeaderboardResponse.
            leaderScope = "friend";
            loader.showLoader();
            ServerEvents.sendLeaderboard(leaderScope, boardType);

            selectFrame1.setBackgroundResource(R.drawable.leader_friend_selected);

        } else if (view == nationalSelectedText) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            leaderScope = "country";
            loader.showLoader();
            ServerEvents.sendLeaderboard(leaderScope, boardType);

            selectFrame1.setBackgroundResource(R.drawable.leader_national_selected);

        } else if (view == globalSelectedText) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            leaderScope = "global";
            loader.showLoader();
            ServerEvents.sendLeaderboard(leaderScope, boardType);

            selectFrame1.setBackgroundResource(R.drawable.leader_global_selected);

        } else if (view == thisWeekSelectedText) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            // The period tabs change boardType, which is sent with the scope that is already
            // selected, so scope and period can be combined freely.
            boardType = "WLB";
            loader.showLoader();
            ServerEvents.sendLeaderboard(leaderScope, boardType);

            selectFrame2.setBackgroundResource(R.drawable.leader_friend_selected);

        } else if (view == monthlySelectedText) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            loader.showLoader();
            ServerEvents.sendLeaderboard(leaderScope, boardType);

            selectFrame2.setBackgroundResource(R.drawable.leader_national_selected);

        } else if (view == allTimeSelectedText) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            boardType = "LB";
            loader.showLoader();
            ServerEvents.sendLeaderboard(leaderScope, boardType);

            selectFrame2.setBackgroundResource(R.drawable.leader_global_selected);

        }
        // Accept table request
        else if (view == acceptRequestButton) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            // Uses tableId and tableIndex from the last join request message, then dismisses that
            // notification and hides the popup.
            ServerEvents.sendJoinTableByIndex(tableId, tableIndex);
            ServerEvents.sendDismissNotification(notificationId);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeftAnim);
        }
        // Dismiss table request
        else if (view == closeRequestButton) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }

            // Dismissing sends only the notification id and does not contact the table.
            ServerEvents.sendDismissNotification(notificationId);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeftAnim);
        }
    }

    /**
     * Order matters here: the layout must be inflated before any lookup, loader and fontManager
     * must exist before initViews, and createHandler must run before onResume publishes
     * messageHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating the layout throws, the activity finishes at once and none of the later
        // setup runs.
        try {
            setContentView(R.layout.leaderboard);
        } catch (Exception ex) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loader = new LoaderView(this);
        fontManager = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());

        initViews();
        createHandler();

        loader.showLoader();
        // The first request uses the same values that leaderScope and boardType start with, so the
        // tabs and the data match before any click.
        ServerEvents.sendLeaderboard("global", "WLB");
    }

    @Override
    protected void onDestroy() {
        // Clears the drawables of these views before destruction; the try means a null view, as
        // after a failed inflation in onCreate, stops the remaining resets but still lets
        // super.onDestroy run.
        try {
            mainBgFrame.setBackgroundResource(0);
            closeButton.setImageResource(0);
            requestFrame.setBackgroundResource(0);
            closeRequestButton.setImageResource(0);
            acceptRequestButton.setImageResource(0);
            selectFrame1.setBackgroundResource(0);
            selectFrame2.setBackgroundResource(0);
            imageFrame2.setBackgroundResource(0);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Publishes this screen's handler in the shared settings so incoming server messages are
        // delivered to it while the screen is in front.
        settings.uiHandler = messageHandler;
        ConnectionManager.onActivityResume(this);
    }

    /**
     * Adapter over the rankedPlayers list reference it is given; getItem returns the position
     * rather than the entry, so callers read rows straight from the list.
     */
    private class LeaderAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> array;

        LeaderAdapter(ArrayList<HashMap<String, String>> array) {
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Row views are recycled: sizes, text sizes and fonts are set only when a row is inflated
         * and cached in a ViewHolder tag, while the content below is rebound on every call.
         */
        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.leader_list_item, parent, false);
                holder = new ViewHolder();

                holder.mainLayout = (LinearLayout) view.findViewById(R.id.main_linear);
                holder.rankText = (TextView) view.findViewById(R.id.rank);
                holder.nameText = (TextView) view.findViewById(R.id.name);
                holder.onlineDot = (ImageView) view.findViewById(R.id.online);
                holder.cupText = (TextView) view.findViewById(R.id.cup);

                holder.chipText = (TextView) view.findViewById(R.id.chip);
                holder.avatarImage = (CircularImageView) view.findViewById(R.id.image);
                holder.avatarFrame = (FrameLayout) view.findViewById(R.id.image_frame);

                // Row height is 75/720 of the screen height, so 75 px at 720 and 112 px at 1080;
                // the other sizes scale with width against 1280.
                int layoutheight = settings.screenHeight * 75 / 720;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutheight);
                holder.mainLayout.setLayoutParams(layoutParams);

                int frameSize = settings.screenWidth * 50 / 1280;
                LinearLayout.LayoutParams ih = new LinearLayout.LayoutParams(frameSize, frameSize);
                ih.rightMargin = frameSize / 2;
                holder.avatarFrame.setLayoutParams(ih);

                int ih1Size = settings.screenWidth * 50 / 1280;
                FrameLayout.LayoutParams ih1 = new FrameLayout.LayoutParams(ih1Size, ih1Size, Gravity.CENTER);
                holder.avatarImage.setLayoutParams(ih1);

                LinearLayout.LayoutParams rk = new LinearLayout.LayoutParams(ih1Size, ih1Size);
                rk.rightMargin = ih1Size / 2;
                holder.rankText.setLayoutParams(rk);

                int onSize = settings.screenWidth * 17 / 1280;
                FrameLayout.LayoutParams onp = new FrameLayout.LayoutParams(onSize, onSize, Gravity.TOP | Gravity.RIGHT);
                holder.onlineDot.setLayoutParams(onp);

                int nw = settings.screenWidth * 250 / 1280;
                LinearLayout.LayoutParams nw1 = new LinearLayout.LayoutParams(nw, FrameLayout.LayoutParams.WRAP_CONTENT);
                holder.nameText.setLayoutParams(nw1);

                int cup = settings.screenWidth * 42 / 1280;
                // The cup label keeps a 42:40 ratio, and its bottom padding is the height divided
                // by 2.5, so at 1280 wide it is 42x40 with 16 px of padding.
                int cup1 = cup * 40 / 42;

                LinearLayout.LayoutParams cup2 = new LinearLayout.LayoutParams(cup, cup1);
                holder.cupText.setLayoutParams(cup2);
                holder.cupText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                holder.cupText.setPadding(0, 0, 0, (int) (cup1 / 2.5));

                holder.cupText.setVisibility(View.GONE);

                int chipSize = settings.screenWidth * 170 / 1280;
                LinearLayout.LayoutParams chipParms = new LinearLayout.LayoutParams(chipSize, FrameLayout.LayoutParams.WRAP_CONTENT);
                chipParms.rightMargin = chipSize / 20;
                holder.chipText.setLayoutParams(chipParms);

                holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(25));
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(28));
                holder.chipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(33));
                holder.cupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaledTextSize(28));

                holder.rankText.setTypeface(fontManager.typeface);
                holder.nameText.setTypeface(fontManager.typeface);
                holder.chipText.setTypeface(fontManager.typeface);
                holder.cupText.setTypeface(fontManager.typeface);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The signed-in player's row shows "Me" and a highlight; other rows reset the
            // background to 0 because a recycled row may still have the highlight. Ranks start at
            // 4 because the list begins after the top three, so position 0 shows 4.
            if (array.get(pos).get(settings.idColumn).equals(PreferenceManager.getId())) {
                holder.rankText.setText("Me");
                holder.mainLayout.setBackgroundResource(R.drawable.leader_my_bg);
            } else {
                holder.rankText.setText(String.format("%d", (pos + 4)));
                holder.mainLayout.setBackgroundResource(0);
            }

            holder.cupText.setVisibility(View.GONE);

            holder.nameText.setText(String.format("%s", array.get(pos).get("name")));
            imageLoader.loadImage(LeaderBoard.this, PreferenceManager.toAbsoluteUrl(array.get(pos).get(settings.imageColumn)), holder.avatarImage);
            // As on the podium, chips must parse as a long or this row throws.
            holder.chipText.setText(String.format("%s", PreferenceManager.formatCompact(Long.parseLong(array.get(pos).get("chips")))));

            // Only the string "1" counts as online; any other value, including the "0" default set
            // during parsing, shows the offline dot.
            if (array.get(pos).get("online").equals("1")) {
                holder.onlineDot.setBackgroundResource(R.drawable.dot_online);
            } else {
                holder.onlineDot.setBackgroundResource(R.drawable.dot_offline);
            }

            // A fresh animation starts each time a row is bound, delayed by 50 ms per position, so
            // position 10 starts 500 ms late; rows rebound while scrolling animate again.
            Animation overshootAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wave);
            overshootAnim.setStartOffset(pos * 50);
            view.startAnimation(overshootAnim);

            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            CircularImageView avatarImage;
            TextView rankText, nameText, chipText;
            LinearLayout mainLayout;
            ImageView onlineDot;
            FrameLayout avatarFrame;
            TextView cupText;
        }
    }
}
