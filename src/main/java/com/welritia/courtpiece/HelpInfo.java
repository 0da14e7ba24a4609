/*
 * Shows either a table-information panel or a scrollable help list in one screen, and the boolean
 * "DATA" intent extra picks which one. onCreate must create fontLoader before initViews, because
 * initViews applies its typeface. initViews finds and sizes the views, applyLayoutParams sizes the
 * list and the panel, and then one of them is filled with text. While the screen is resumed, a
 * Handler built in createMessageHandler is set as settings.uiHandler. It shows or hides a
 * join-request banner whose buttons answer through ServerEvents, or it switches to
 * PlayingActivity. finish clears that Handler's queue before closing.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;
import android.widget.TextView;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONObject;

/**
 * Handles clicks from the two banner buttons. The top-right close button has its own listener, set
 * in initViews.
 */
public class HelpInfo extends BaseActivity implements View.OnClickListener {

    ListView listView;
    Handler messageHandler;
    TextView titleView;
    /**
     * The four row arrays are parallel: index i in each holds a view of row i+1, found through the
     * ids "l", "lb", "d" and "pd" followed by that row number.
     */
    LinearLayout[] rowLayouts = new LinearLayout[8];
    ScrollView infoScroll;
    LinearLayout infoLayout;
    TextView[] rowLabels = new TextView[8];
    TextView[] rowValues = new TextView[8];
    TextView[] rowDetails = new TextView[8];
    /**
     * Copied from the "DATA" extra in onCreate. True fills the eight info rows, and false fills
     * the help list.
     */
    boolean isTableInfo = false;
    GameSettings settings = GameSettings.getInstance();
    ImageView closeButton;
    SoundManager soundManager;
    FontProvider fontLoader;
    FrameLayout mainBgFrame;

    /**
     * These three request fields are overwritten by each 1055 message and read by the banner
     * buttons and by message 1072. Until the first request, requestNid and requestIndex are null.
     */
    String requestTableId = "";
    String requestNid, requestIndex;
    Animation buttonClickAnim, slideInRightAnim, slideInLeftAnim;
    LinearLayout requestFrame;
    /**
     * Kept apart from messageHandler so that the banner's auto-hide timer has its own queue, which
     * can be reset on each new request.
     */
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequestButton, acceptRequestButton;

    /**
     * Must run after setContentView and after fontLoader and settings are ready, since every size
     * here is taken from settings.screenWidth and settings.screenHeight.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        closeButton = (ImageView) findViewById(R.id.close);

        listView = (ListView) findViewById(R.id.list_view);
        infoLayout = (LinearLayout) findViewById(R.id.info_linear);

        infoScroll = (ScrollView) findViewById(R.id.info_scroll);
        mainBgFrame = (FrameLayout) findViewById(R.id.mainbgframe);

        // The layout must define all eight ids of each kind. A missing id makes getIdentifier
        // return 0, findViewById return null, and the text-size loop below throw.
        for (int i = 0; i < rowLayouts.length; i++) {
            rowLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("l" + (i + 1), "id", getPackageName()));
            rowLabels[i] = (TextView) findViewById(getResources().getIdentifier("lb" + (i + 1), "id", getPackageName()));
            rowValues[i] = (TextView) findViewById(getResources().getIdentifier("d" + (i + 1), "id", getPackageName()));
            rowDetails[i] = (TextView) findViewById(getResources().getIdentifier("pd" + (i + 1), "id", getPackageName()));
        }

        buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

        requestFrame = (LinearLayout) findViewById(R.id.request_frame);
        requestText = (TextView) findViewById(R.id.request_text);
        closeRequestButton = (ImageView) findViewById(R.id.close_request);
        acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
        // The banner starts hidden and only appears when a 1055 message arrives.
        requestFrame.setVisibility(View.GONE);
        slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        acceptRequestButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);

        int width, height;
        int topMargin;
        width = 84 * settings.screenWidth / 1280;
        height = 83 * width / 84;

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
        topMargin = height / 17;
        frameLayoutParams.topMargin = topMargin;

        // Sizes the banner from a 347 by 76 reference and then enlarges it by 1.2. For a 1920 by
        // 1080 screen: width 347*1920/1280 = 520, height 76*520/347 = 113, params 624 by 135, top
        // margin 103*1080/720 = 154, left margin 75.
        width = 347 * settings.screenWidth / 1280;
        height = 76 * width / 347;
        frameLayoutParams = new FrameLayout.LayoutParams((int)(width * 1.2), (int)(height * 1.2), Gravity.LEFT | Gravity.TOP);
        topMargin = (settings.screenHeight * 103) / 720;
        frameLayoutParams.topMargin = topMargin;
        int leftMargin = (settings.screenWidth * 50) / 1280;
        frameLayoutParams.leftMargin = leftMargin;
        requestFrame.setLayoutParams(frameLayoutParams);

        // Each banner button is square, because height equals width, and is also scaled by 1.2. At
        // 1920 wide the width is 64, so each button is 76 by 76.
        width = 43 * settings.screenWidth / 1280;
        height = (43 * width / 43);
        int scaledWidth = (int) (width * 1.2);
        int scaledHeight = (int) (height * 1.2);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
        closeRequestButton.setLayoutParams(linearLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
        // The gap before the accept button is a quarter of the unscaled width, which is 16 pixels
        // at 1920 wide.
        leftMargin = width / 4 ;
        linearLayoutParams.leftMargin = leftMargin;
        acceptRequestButton.setLayoutParams(linearLayoutParams);

        // Runs after the banner sizing so that the list and the info panel get their sizes before
        // any content is set in onCreate.
        applyLayoutParams();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same exit as onBackPressed: finish, then the to_lefttoright transition.
                closeButton.startAnimation(buttonClickAnim);
                if (soundManager != null)
                    soundManager.playButtonClick();
                finish();
                overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
            }
        });

        titleView.setTypeface(fontLoader.typeface);

        // Sizes and typefaces are set for all eight rows here, even though onCreate may later hide
        // row 8 or show the help list instead.
        for (int i = 0; i < rowLayouts.length; i++) {
            rowLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(32f));
            rowValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(32f));
            rowDetails[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(38f));

            rowLabels[i].setTypeface(fontLoader.typeface);
            rowValues[i].setTypeface(fontLoader.typeface);
            rowDetails[i].setTypeface(fontLoader.typeface);
        }
    }

    /**
     * Scales the list and the info panel from a 1280 by 720 reference. Integer division rounds
     * each value down.
     */
    private void applyLayoutParams() {
        FrameLayout.LayoutParams frameLayoutParams;
        int topMargin;
        int width, height;

        // List view Main frame
        width = 1250 * settings.screenWidth / 1280;
        height = 535 * settings.screenHeight / 720;
        frameLayoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        topMargin = 100 * settings.screenHeight / 720;
        frameLayoutParams.topMargin = topMargin;
        listView.setLayoutParams(frameLayoutParams);

        int height2 = 10 * settings.screenHeight / 720;
        listView.setDividerHeight(height2);

        // Table Info
        width = 950 * settings.screenWidth / 1280;
        frameLayoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        topMargin = 140 * settings.screenHeight / 720;
        frameLayoutParams.topMargin = topMargin;
        infoLayout.setLayoutParams(frameLayoutParams);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        int bottomMargin = 15 * settings.screenHeight / 720 ;
        linearLayoutParams.bottomMargin = bottomMargin;
        infoScroll.setLayoutParams(linearLayoutParams);

        // Every row first gets a fixed height of 90*screenHeight/720, which is 135 at 1080 high.
        height = 90 * settings.screenHeight / 720;
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        for (LinearLayout layout : rowLayouts) {
            layout.setLayoutParams(linearLayoutParams);
        }

        // Must come after the loop above. It replaces the fixed height of the last row with
        // wrap-content and a small top margin, so the longer text of row 8 is not cut off. If it
        // came before the loop, the loop would overwrite it.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topMargin = 6 * settings.screenHeight / 720 ;
        linearLayoutParams.topMargin = topMargin;
        rowLayouts[rowLayouts.length - 1].setLayoutParams(linearLayoutParams);

        // Labels share one fixed width, 450 at 1920 wide, so the value column lines up across the
        // rows.
        width = 300 * settings.screenWidth / 1280;
        linearLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < rowLabels.length; i++) {
            rowLabels[i].setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Builds the handler that receives server events through settings.uiHandler. Message 1055 shows
     * a join request, 1072 hides it, and 1018 opens PlayingActivity.
     */
    private void createMessageHandler() {
        // The callback returns false for every message, so the Handler's own handleMessage also
        // runs afterwards. Messages with other codes are ignored.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1055) {
                    // Table join request from another player
                    try {
                        // Expects msg.obj to hold JSON with a "data" object that has "name",
                        // "t_id", "nid" and "index". If a key is missing, parsing throws and the
                        // catch below ignores it. Fields read before the failing key keep their
                        // new values, and the banner is not shown.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        obj = obj.getJSONObject("data");

                        String playerId = obj.getString("name");
                        requestTableId = obj.getString("t_id");
                        requestNid = obj.getString("nid");
                        requestIndex = obj.getString("index");

                        requestText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(playerId)));

                        requestFrame.setVisibility(View.VISIBLE);
                        requestFrame.startAnimation(slideInRightAnim);
                        // The auto-hide runs on its own Handler, not on messageHandler, so
                        // removeCallbacksAndMessages in finish() does not cancel it. After 7000 ms
                        // it hides the frame only if it is still showing, so a frame already
                        // closed by a button or by message 1072 is left alone.
                        requestHideHandler.removeCallbacksAndMessages(null);
                        requestHideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if(requestFrame.getVisibility() == View.VISIBLE) {
                                    requestFrame.setVisibility(View.GONE);
                                    requestFrame.startAnimation(slideInLeftAnim);
                                }
                            }
                        }, 7000);
                    }
                    catch (Exception e) {

                    }
                }
                else if(msg.what == 1072) {
                    // Dismisses only a banner that is showing, using the nid of the latest
                    // request. When the banner is already hidden, nothing is sent.
                    if(requestFrame.getVisibility() == View.VISIBLE) {
                        ServerEvents.sendDismissNotification(requestNid);
                        requestFrame.setVisibility(View.GONE);
                        requestFrame.startAnimation(slideInLeftAnim);
                    }
                }
                else if(msg.what == 1018) {
                    System.out.println("Loader close: 5");
                    // Passes the message payload on unchanged as "DATA", with "TUT" set to 0. The
                    // finish() call then clears messageHandler, so no more events are handled
                    // here.
                    Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
                    intent.putExtra("DATA", msg.obj.toString());
                    intent.putExtra("TUT", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * The "" + concatenation turns a null argument into the text "null" instead of throwing.
     */
    @SuppressLint("SetTextI18n")
    private void setInfoRow(int pos, String label, String value) {
        rowLabels[pos].setText("" + label);
        rowValues[pos].setText("" + value);
    }

    /**
     * Matches helpTexts index by index, and both arrays hold 22 entries. getView reads
     * helpHeadings[i] for every i below helpTexts.length, so the two arrays must keep the same
     * length. An empty heading means the paragraph continues the section above it.
     */
    String[] helpHeadings = {"Introduction", "Basic Rules" , "","", "", "Single Sir", "Double Sir", "", "","","","","","","Double Sir With Ace Rule","Hidden Rung", "", "", "", "", "", "Double Pay"};
    /**
     * Each string is one list row. The section comments show where each heading from helpHeadings
     * begins.
     */
    String[] helpTexts = new String[] {
            // Introduction
            "Court piece is the card game whist in which eldest hand makes trumps after the first five cards have been dealt, and trick-play is typically stopped after one party has won seven tricks. The game is played by four players in two teams.",


            // Basic Rules
            "The game is played with a full standard deck of 52 cards by four players in fixed partnerships, sitting crosswise. Cards are dealt in batches of 5-4-4.",
            "The player who sits after the dealer in the direction of play is known as trump-caller. Having received the first five cards, this player announces the trump suit (usually called rang of the game). The trump-caller leads to the first trick. In trick-play the normal whist rules apply: Players must follow suit if possible, and the highest trump, or the highest card of the suit led, takes the trick. The winner of a trick leads to the next trick.",

            "The party that wins seven or more tricks wins the hand and will usually stop the game at this point.",


            "The first trump-caller is determined at random. The role of the trump-caller only passes on to the next player if the trump-caller's party did not win the hand.",

            // Single Sir
            "Game will be played with all basic rules. There is not variation in Single Sir mode.",

            // Double Sir
            "There is some variation in this mode.",

            "Player who wins a  trick does not gather in the cards, but turns the cards of the trick face down in the centre of the table. Cards are only gathered in when the same player wins two consecutive tricks. Until then the tricks pile up in the centre.",

            "When a player does win two consecutive tricks, that player takes all the cards from the centre (the trick just won and the pile of previous tricks), adds them to his team's face down trick pile, and leads to the next trick.",

            "After a player has won two consecutive tricks and gathered in the cards, the following trick is left in the centre to begin a new pile. So if a player who has just won two consecutive tricks and taken the pile wins the next trick as well, he does not automatically take in this third trick. He would be able to do so if he also won the following trick.",

            "The player who wins the 13th and last trick takes in this and any tricks that have accumulated in the centre, even if he did not win the 12th trick.",

            "Note that it is not possible to  pick up the cards in the centre if two consecutive tricks are won by two different players of a partnership. For example if AC and BD  are two partnerships, 4 tricks are lying in the centre, \"Player A\" wins a trick and the next trick is won by \"Player C\", then they can't pick up the 6 tricks. But if the next trick is also won by Player C, then he'll  pick up all 7 tricks for AC.",


            "The team that wins seven or more tricks wins the game.",


            "Player who wins the first two tricks cannot pick them up (but a player who wins the second and third tricks can pick up the three tricks as usual).",

            // Double Sir With Ace Rule
            "Player who wins two consecutive tricks with aces is not entitled to pick them up. The trick with second Ace is not counted as winning trick. The player who played second highest card (after Ace) will get chance to lead next trick.",


            // Hidden Rung

            "In this Double Sir variant the first player chooses trumps from the first five cards dealt by placing a card of the trump suit face down without telling the other players what it is. A player who is unable to follow suit may ask for the trump to be revealed and must then play a trump to the trick if possible.",

            "If the player who chose trump is unable to follow suit, he or she may either reveal the trump and play a trump card (not necessarily the revealed card) or may play a card of another suit face down, so as not to give any clue about the suit chosen as trumps. The trump maker may choose to reveal the trump when leading, and in that case a trump must be led.",

            "If a suit other than trumps was led, the chosen suit becomes trumps at the moment when the trump card is revealed. That may sometimes result in a lower card beating a higher card of the same suit. Example. Player 1 leads the heart A, player 2 follows suit with the heart 5 and player 3 discards the diamond 6 having no hearts. Player 4 also has no hearts and asks for the trump to be revealed. Player 2 reveals a diamond and player 4 trumps with the diamond 3. Player 4 wins the trick: the 3 of diamonds beats the 6 of diamonds, because the 6 was not a trump it the time when it was played.",

            "However, if the trump suit turns out to be the suit that was led, the highest card of that suit wins even if the suit was revealed in the middle of the trick. For example player 1 leads the spade A, player 2 has no spades and asks the trump maker (player 4) to reveal the trump. Player 4 shows the spade 7, and player 2 throws the diamond 3. Player 3 follows suit with the spade 5 and player 4 plays the spade 7. Player 1 wins the trick: since the chosen suit was led, the Ace wins even though it was not known to be a trump at the time when it was played.",

            "In order to claim the tricks from the centre of the table a player needs to win two consecutive tricks after the trump suit has been revealed. No tricks can be claimed at the end of the 1st, 2nd or 12th trick. From the 3rd to the 11th trick inclusive, if the trick is won by the same player that won the previous trick, and the winning card of the previous trick was played after the trump had been revealed, the player's team collects all the tricks from the centre of the table.",

            "The winner of the 13th trick takes all remaining tricks from the table. If the trump has not been revealed by the time the trump maker plays to the 13th trick, the trump maker naturally has to reveal and play it to that trick.",
            // Double Pay

            "In case of 52 court. Team with zero trick have to pay double chips. opponent team gets double chips for winning all tricks."
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fontLoader = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());
        initViews();

        createMessageHandler();

        // getExtras() must not be null here. A missing "DATA" key reads as false, so the help list
        // is shown.
        isTableInfo = getIntent().getExtras().getBoolean("DATA");
        DebugLogger.log("Data from table info " + isTableInfo);

        int bootValue, speed;
        String category, mode;
        String modeText = "", speedText = "", boot;

        // Missing "Boot" or "Speed" extras read as 0.
        if(isTableInfo) {
            bootValue = getIntent().getExtras().getInt("Boot");
            speed = getIntent().getExtras().getInt("Speed");
            category = getIntent().getExtras().getString("Category");
            mode = getIntent().getExtras().getString("Mode");

            titleView.setText("Table Information");
            listView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);

            // Only 0 counts as Normal, and any other speed value shows as Fast.
            speedText = speed == 0 ? "Normal" : "Fast";
            if (mode != null) {
                // An unknown or null mode leaves modeText empty, so the Mode row shows a blank
                // value.
                switch (mode) {
                    case "S":
                        modeText = "Single Sir";
                        break;
                    case "DWA":
                        modeText = "Double Sir";
                        break;
                    case "DA":
                        modeText = "Double Sir With Ace";
                        break;
                    case "HID":
                        modeText = "Hidden Rung";
                        break;
                }
            }

            boot = "" + bootValue;

            // Rows 0 to 6 always get text in table mode. A null Category is shown as the text
            // "null" through setInfoRow.
            setInfoRow(0, "Initial Boot Price ", PreferenceManager.formatStringNumber(boot));
            setInfoRow(1, "Table Speed ", speedText);
            setInfoRow(2, "No. of Players ", "4");
            setInfoRow(3, "Category ", category);
            setInfoRow(4, "Mode ", modeText);

            setInfoRow(5, "Points ", "Complete the game and get 1 point.\nWin the game and get 1 bonus point.");
            setInfoRow(6, "Result ", "In case of 52 court, team gets double chips for winning all tricks.");

            // With sessionLength 0, row 8 is made INVISIBLE rather than GONE, so it still takes up
            // its space in the panel.
            if (settings.sessionLength == 0) {
                rowLabels[7].setVisibility(View.INVISIBLE);
                rowValues[7].setVisibility(View.INVISIBLE);
                rowDetails[7].setVisibility(View.INVISIBLE);
            }
            else {
                // privateTablePenaltyPercent is shown as the levy percentage.
                setInfoRow(7, "Note ", "* "  +settings.privateTablePenaltyPercent+ "% of Boot Amount will be levied" );
            }
        }
        else {
            titleView.setText("Help");
            // In help mode only the list is shown, and the eight info rows stay unfilled.
            listView.setAdapter(new HelpAdapter());
            listView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the close button, the back key and the 1018 path. Each of them therefore drops any
     * events still queued on messageHandler before the activity closes.
     */
    @Override
    public void finish() {

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            // After this, the next onResume would set settings.uiHandler to null, because onCreate
            // is the only place messageHandler is built.
            messageHandler = null;
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Calls finish instead of super, so the back key gets the same exit transition as the
        // close button.
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    @Override
    protected void onDestroy() {
        try {
            // Clearing backgrounds and images drops these views' references to their drawables.
            // The empty catch makes sure super.onDestroy still runs if any of these calls throws.
            mainBgFrame.setBackgroundResource(0);
            closeButton.setImageResource(0);

            requestFrame.setBackgroundResource(0);
            closeRequestButton.setImageResource(0);
            acceptRequestButton.setImageResource(0);
        }
        catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume, so server events reach this screen's handler whenever it returns to
        // the foreground.
        settings.uiHandler = messageHandler;
        ConnectionManager.onActivityResume(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons act on the fields stored by the latest 1055 message. The buttons are only
        // visible while the banner shows, which happens after such a message has been parsed in
        // full.
        if (view == acceptRequestButton) {
            if (soundManager != null)
                soundManager.playButtonClick();
            // Accepting sends the join first and then the dismissal for the same request. Closing
            // sends only the dismissal.
            ServerEvents.sendJoinTableByIndex(requestTableId, requestIndex);
            ServerEvents.sendDismissNotification(requestNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeftAnim);
        }
        else if (view == closeRequestButton) {
            if (soundManager != null)
                soundManager.playButtonClick();
            ServerEvents.sendDismissNotification(requestNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeftAnim);
        }
    }

    /**
     * Shows one helpTexts paragraph per row, with its heading above it when the heading is not
     * empty.
     */
    private class HelpAdapter extends BaseAdapter {

        class ViewHolder {
            TextView textView;
            TextView headingView;
            ImageView dotsView;
        }

        @Override
        public int getCount() {
            // The row count comes from helpTexts alone, which is why helpHeadings must be at least
            // as long.
            return helpTexts.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Sizing, fonts and the holder are set up only when a row view is first inflated.
            // Recycled views reuse them through the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.text_list_item, viewGroup, false);

                holder = new ViewHolder();
                holder.dotsView = (ImageView) convertView.findViewById(R.id.dots);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.headingView = (TextView) convertView.findViewById(R.id.heading);

                // set images size
                int height, width;
                // For a 1920 by 1080 screen the dots image is 28 by 30 (21*28/19), with a 28-pixel
                // right margin and a 15-pixel top margin. Headings get a 52-pixel top margin.
                width = 19 * settings.screenWidth / 1280;
                height = 21 * width / 19;
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
                linearLayoutParams.rightMargin = width;
                int topMargin = height / 2;
                linearLayoutParams.topMargin = topMargin;
                holder.dotsView.setLayoutParams(linearLayoutParams);

                linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                topMargin = 35 * settings.screenHeight / 720;
                linearLayoutParams.topMargin = topMargin;
                holder.headingView.setLayoutParams(linearLayoutParams);

                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(35));
                holder.textView.setTypeface(fontLoader.typeface);

                holder.headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(45));
                holder.headingView.setTypeface(fontLoader.typeface);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(String.format("%s", helpTexts[i]));
            String heading = helpHeadings[i];
            // Visibility is set on both branches because a recycled view may still have GONE from
            // an earlier row that had no heading.
            if (heading.equals(""))
                holder.headingView.setVisibility(View.GONE);
            else {
                holder.headingView.setVisibility(View.VISIBLE);
                holder.headingView.setText(String.format("%s", helpHeadings[i]));
            }
            return convertView;
        }
    }
}
