/*
 * The card table screen for one Court Piece game: it builds the table from a snapshot, then keeps
 * seats, hand, trick cards, trump, scores and a countdown status line up to date from numbered
 * messages. Every message reaches one Handler, which other code finds through the static field;
 * createHandler passes each one to onMessage, which dispatches by number to showTable, onTurn,
 * onCard, onTrick, onWin and the smaller cases. User taps go through onClick, and moves, trump
 * choices and leave requests go out through ServerEvents. The fields mySeat, turnSeat, trickCards,
 * leadSuit, hand and myTurn together decide what each seat shows and which cards may be played. In
 * the tutorial the user's card is posted back to this screen's own handler, MoveSender plays the
 * other seats, and delayed steps from later() drive the game.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.MoveSender;
import app.bonus.core.NotificationHelper;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

/**
 * The card table: a Court Piece (Hidden Rung) game. Opened with the table reply (GTI) in "DATA" and
 * "TUT" 0, or with "TUT" 1 for the tutorial game, whose moves MoveSender scripts. Seats are 1..4
 * (1+3 and 2+4 play together); on screen the user's seat is at the bottom and the others follow in
 * the order of play (right, top, left). Cards are "<suit>-<rank>-<n>": suit L, K, S or F, rank
 * 2..14 (14 = ace), drawn with the drawables card_l/k/c/f_1..13 (the ace is 1).
 */
public class PlayingActivity extends BaseActivity implements View.OnClickListener {

    // The running table's handler, null when none runs. The connection layer, MoveSender and the
    // screens opened from the table send to it.
    public static Handler handler;

    /**
     * The two strings are parallel: a card's suit letter is looked up in SUITS, and the letter at
     * the same index in CARD_SUITS names the drawable. For example "S-12-0" gives index 2, so the
     * drawable is card_c_12.
     */
    private static final String SUITS = "LKSF", CARD_SUITS = "lkcf";
    /**
     * Indexed by screen position (0 is the user's seat at the bottom), not by seat number;
     * position() converts a seat number to an index.
     */
    private static final int[] SEAT_IDS = {R.id.seat_0, R.id.seat_1, R.id.seat_2, R.id.seat_3};
    /**
     * Indexed by screen position like SEAT_IDS, so a seat's card lands in front of that seat.
     */
    private static final int[] TABLE_CARD_IDS = {R.id.table_card_0, R.id.table_card_1, R.id.table_card_2, R.id.table_card_3};
    /**
     * Each of these gets the table font and a click listener in bindViews; the tutorial hides all
     * of them except the leave button.
     */
    private static final int[] TOP_BUTTON_IDS = {R.id.btn_leave, R.id.btn_info, R.id.btn_chat, R.id.btn_invite,
            R.id.btn_buddies, R.id.btn_notifications, R.id.btn_rules, R.id.btn_store};
    // The tutorial's hand is MoveSender's first card set: card i is the user's card in trick i.
    private static final String[] TUTORIAL_HAND = {"L-14-0", "L-13-0", "K-13-0", "K-14-0", "S-14-0", "L-13-0",
            "S-13-1", "S-11-0", "K-10-1", "K-9-0", "K-13-1", "S-11-1", "K-14-0"};
    // MoveSender has trick results for seven tricks: after the seventh the user's team has won.
    private static final int TUTORIAL_TRICKS = 7;

    /**
     * The shared settings object carries the pending messages replayed on start, playerCount,
     * uiHandler, notificationCount and the tutorial event values.
     */
    private final GameSettings settings = GameSettings.getInstance();
    /**
     * This instance's handler. finish compares it with the static field, so a newer table that has
     * already replaced the static handler is not cleared.
     */
    private Handler ownHandler;
    private SoundManager sound;
    private FontProvider fonts;
    private LoaderView loader;
    private Animation clickAnimation;
    private MoveSender moveSender;
    /**
     * Kept so that a new invitation or a 1072 message can dismiss the invitation already on
     * screen.
     */
    private MessageDialog inviteDialog;

    /**
     * Both arrays are indexed by screen position.
     */
    private final View[] seatViews = new View[4];
    private final ImageView[] tableCards = new ImageView[4];
    private LinearLayout handLayout, trumpChooser;
    private TextView tableInfoText, scoreText, statusText, trumpText;
    private ImageView trumpImage;
    private Button showTrumpButton, notificationsButton;

    /**
     * paused is set in onPause and makes onTurn post a notification. trumpShown hides the
     * show-trump button. tutorialDone stops finishTutorial from running twice, since both a 1062
     * message and the seventh trick can call it.
     */
    private boolean tutorial, tutorialFromSetting, tutorialDone, myTurn, paused, trumpShown, isPrivate;
    /**
     * state takes the values WAIT, CHOOSE and PLAY. statusLine is the status text without the
     * countdown; tick appends the seconds to it.
     */
    private String tableId = "", mode = "S", tableName = "", state = "WAIT", trump = "", leadSuit = "", statusLine = "";
    /**
     * boot is the table's entry value. timerEnd is the countdown deadline in
     * SystemClock.uptimeMillis time.
     */
    private long boot, timerEnd;
    /**
     * trickCards counts the cards lying on the table in the current trick, 0 to 4. A value of 4
     * means the trick is complete but the cards have not been cleared yet.
     */
    private int speed, mySeat = 1, turnSeat, callerSeat, trickCards, tutorialTrick;
    /**
     * The trick counts and pile are reset by newGame. The game counts only ever grow, in onWin,
     * and last as long as this screen does.
     */
    private int usTricks, themTricks, pile, usGames, themGames;
    /**
     * Indexed by seat number 1..4. Index 0 is never set, so it stays null.
     */
    private final JSONObject[] players = new JSONObject[5];
    /**
     * The order of hand matches the order of the card views in handLayout, so a tapped view's
     * index is the card's index.
     */
    private final ArrayList<String> hand = new ArrayList<>();
    /**
     * chatHistory is passed whole to ChatScreen. Chat from ids in blockedIds, filled by message
     * 1035, is neither shown nor stored.
     */
    private final ArrayList<HashMap<String, String>> chatHistory = new ArrayList<>();
    private final HashSet<String> blockedIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap on the turn notification (NotificationHelper): the table below shows again.
        if (getIntent().getBooleanExtra("ReloadData", false) && !getIntent().hasExtra("DATA")) {
            finish();
            return;
        }
        setContentView(R.layout.playing_table);
        // Keeps the screen on while the user waits for turns.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sound = SoundManager.getInstance(getApplicationContext());
        fonts = new FontProvider(getAssets());
        loader = new LoaderView(this);
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.button_click);
        // bindViews must run first because every later step writes to the views. createHandler
        // must run before showTable or startTutorial, since both reach ownHandler through
        // stopTimer, startTimer and later.
        bindViews();
        createHandler();
        tutorial = getIntent().getIntExtra("TUT", 0) == 1;
        if (tutorial) {
            startTutorial();
        } else {
            // If DATA is missing or cannot be parsed, data() yields an empty object, and every
            // field takes its default: seat 1, state WAIT, no players.
            showTable(getIntent().getStringExtra("DATA"));
            // Runs after showTable because its filters read the snapshot's state, turnSeat and
            // tableId.
            replayPending();
        }
    }

    private void bindViews() {
        handLayout = findViewById(R.id.hand_layout);
        trumpChooser = findViewById(R.id.trump_chooser);
        tableInfoText = findViewById(R.id.tv_table_info);
        scoreText = findViewById(R.id.tv_score);
        statusText = findViewById(R.id.tv_status);
        trumpText = findViewById(R.id.tv_trump);
        trumpImage = findViewById(R.id.iv_trump);
        showTrumpButton = findViewById(R.id.btn_show_trump);
        notificationsButton = findViewById(R.id.btn_notifications);
        // Works per screen position: a seat click listener, text sizes scaled to the screen width,
        // and a bordered round picture.
        for (int i = 0; i < 4; i++) {
            seatViews[i] = findViewById(SEAT_IDS[i]);
            seatViews[i].setOnClickListener(this);
            tableCards[i] = findViewById(TABLE_CARD_IDS[i]);
            style(seatText(i, R.id.seat_name), 22);
            style(seatText(i, R.id.seat_chips), 20);
            style(seatText(i, R.id.seat_info), 20);
            CircularImageView image = seatViews[i].findViewById(R.id.seat_image);
            image.setBorderWidth((int) settings.scaleFloatToWidth(3));
            image.setBorderColor(getResources().getColor(R.color.game_status_user_border));
        }
        for (int id : TOP_BUTTON_IDS) {
            style((TextView) findViewById(id), 22);
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.trump_l, R.id.trump_k, R.id.trump_c, R.id.trump_f})
            findViewById(id).setOnClickListener(this);
        // Every card view shares this listener; onClick finds the tapped view's index and hands it
        // to onCardTap.
        for (int i = 0; i < handLayout.getChildCount(); i++)
            handLayout.getChildAt(i).setOnClickListener(this);
        showTrumpButton.setOnClickListener(this);
        style(showTrumpButton, 22);
        style(tableInfoText, 22);
        style(scoreText, 22);
        style(statusText, 26);
        style(trumpText, 22);
        style((TextView) findViewById(R.id.tv_choose_trump), 28);
    }

    /**
     * Sizes are given in pixels after scaleFloatToWidth, so text keeps the same proportion on any
     * screen width.
     */
    private void style(TextView text, int size) {
        text.setTypeface(fonts.typeface);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(size));
    }

    private TextView seatText(int position, int id) {
        return seatViews[position].findViewById(id);
    }

    // ---- seats: position 0 is the user's seat, then the next seats in the order of play

    private int position(int seat) {
        // Adding 4 keeps the value non-negative before the modulo. For example, with mySeat 3,
        // seat 3 maps to 0, seat 4 to 1, seat 1 to 2 and seat 2 to 3.
        return (seat - mySeat + 4) % 4;
    }

    private int seatAt(int position) {
        // This is the inverse of position(). With mySeat 3, position 2 gives (2 + 2) % 4 + 1 = 1.
        return (mySeat - 1 + position) % 4 + 1;
    }

    private boolean sameTeam(int seat) {
        // Partners share parity: seats 1 and 3 are odd, seats 2 and 4 are even.
        return seat % 2 == mySeat % 2;
    }

    private String name(int seat) {
        if (seat == mySeat) return "You";
        // An out-of-range seat or an empty seat falls back to "Seat n".
        return seat >= 1 && seat <= 4 && players[seat] != null ? PreferenceManager.formatUserName(players[seat].optString("name")) : "Seat " + seat;
    }

    private void showSeat(int seat) {
        int position = position(seat);
        JSONObject player = players[seat];
        // the players a gift to all goes to: TableGift's For All price is the gift's price times this
        settings.playerCount = (int) Arrays.stream(players).filter(p -> p != null && p != players[mySeat]).count();
        CircularImageView image = seatViews[position].findViewById(R.id.seat_image);
        TextView nameText = seatText(position, R.id.seat_name), chipsText = seatText(position, R.id.seat_chips);
        // An empty seat resets the name, chips and picture, so a player who left leaves nothing
        // behind.
        if (player == null) {
            nameText.setText("Empty");
            chipsText.setText("");
            image.setImageResource(R.drawable.user_default);
            return;
        }
        nameText.setText(PreferenceManager.formatUserName(player.optString("name")));
        // The user's chips come from the stored balance, so a 1053 or gift refresh shows the
        // current value. In the tutorial the made-up seats have no chips and show blank.
        if (seat == mySeat && !tutorial)
            chipsText.setText(PreferenceManager.formatCompact(PreferenceManager.getChips()));
        else
            chipsText.setText(player.has("chips") ? PreferenceManager.formatCompact(player.optLong("chips")) : "");
        ImageLoader.getInstance().loadImage(this, PreferenceManager.getImageUrl(player.optString("pp")), image);
    }

    private void showSeats() {
        for (int seat = 1; seat <= 4; seat++) showSeat(seat);
        markTurn();
    }

    // The name of the seat whose turn it is shows in gold.
    private void markTurn() {
        for (int seat = 1; seat <= 4; seat++)
            seatText(position(seat), R.id.seat_name).setTextColor(seat == turnSeat && !state.equals("WAIT") ? getResources().getColor(R.color.golden) : Color.WHITE);
    }

    // ---- the table from the GTI snapshot

    private static JSONObject data(String message) {
        // Any parse failure or a missing "data" key gives an empty object, so callers' opt calls
        // return 0, "" or their given defaults instead of throwing.
        try {
            return new JSONObject(message).getJSONObject("data");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void showTable(String message) {
        JSONObject data = data(message);
        tableId = data.optString("t_id");
        mode = data.optString("mode", "S");
        tableName = data.optString("tbl_name");
        boot = data.optLong("bv");
        speed = data.optInt("speed");
        isPrivate = data.optInt("isPrivate") == 1;
        // mySeat must be set before any position() call below (placeCard, showSeats), otherwise
        // the cards and seats would be drawn at the wrong places.
        mySeat = data.optInt("seat", 1);
        state = data.optString("state", "WAIT");
        callerSeat = data.optInt("caller");
        // While the trump is being chosen, the caller is the seat whose turn it is.
        turnSeat = state.equals("CHOOSE") ? callerSeat : data.optInt("turn");
        // Clearing first makes seats that emptied since the last snapshot show as empty.
        Arrays.fill(players, null);
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            int seat = user.optInt("seat");
            // Users whose seat is outside 1..4 are dropped.
            if (seat >= 1 && seat <= 4) players[seat] = user;
        }
        tableInfoText.setText(String.format("%s  Boot %s  %s", tableName, PreferenceManager.formatCompact(boot), modeName()));
        // newGame wipes trump, hand and table cards, so the snapshot's trump, hand and trick are
        // restored after it, not before.
        newGame();
        trump = data.optString("hukam");
        trumpShown = data.optInt("hs") == 1;
        showTrump();
        setHand(data.optJSONArray("cards"));
        JSONArray trick = data.optJSONArray("trick");
        // Each placeCard call counts the card, so trickCards ends up equal to the number of cards
        // in the current trick (newGame set it to 0).
        for (int i = 0; trick != null && i < trick.length(); i++)
            placeCard(trick.optJSONObject(i).optInt("seat"), trick.optJSONObject(i).optString("card"));
        leadSuit = data.optString("cs");
        pile = data.optInt("ec");
        // Recomputes both teams' tricks from the per-seat counts in the snapshot.
        countTricks(data);
        showSeats();
        loader.hideLoader();
        if (state.equals("CHOOSE")) {
            // Shows the chooser only when the user is the caller and no trump has been set yet;
            // otherwise the status names the caller.
            if (callerSeat == mySeat && trump.isEmpty()) askTrump();
            else setStatus(name(callerSeat) + (callerSeat == mySeat ? " chose the trump" : " is choosing the trump"));
        } else if (state.equals("PLAY")) {
            // The snapshot carries no permission flag, so the show-trump button stays hidden until
            // a 1013 message arrives with sf set to 1.
            onTurn(turnSeat, data.optLong("time"), false);
        } else {
            setStatus("Waiting for the game to start");
        }
    }

    private String modeName() {
        // Any unknown mode, including the default "S", shows as Single Sir.
        switch (mode) {
            case "DWA":
                return "Double Sir";
            case "DA":
                return "Double Sir With Ace";
            case "HID":
                return "Hidden Rung";
            default:
                return "Single Sir";
        }
    }

    /**
     * Hands the messages ConnectionManager kept while no table was open to the handler: the players
     * who sat down since the snapshot, and the first card played and game result when they belong
     * to this table's current state (the card of the seat whose turn the snapshot shows, the result
     * of this table).
     */
    private void replayPending() {
        // Each non-empty pending player message is replayed as a sit-down (1011).
        for (String message : new String[]{settings.pendingUserMessage1, settings.pendingUserMessage2, settings.pendingUserMessage3})
            if (!message.isEmpty()) send(1011, message);
        // A stored card is replayed only in PLAY and only when it belongs to the seat whose turn
        // the snapshot shows.
        if (!settings.pendingTocMessage.isEmpty() && state.equals("PLAY") && data(settings.pendingTocMessage).optInt("seat") == turnSeat)
            send(1008, settings.pendingTocMessage);
        if (!settings.pendingWinMessage.isEmpty() && data(settings.pendingWinMessage).optString("t_id").equals(tableId))
            send(1012, settings.pendingWinMessage);
        // The stored card and result are cleared whether or not they were replayed.
        settings.pendingTocMessage = "";
        settings.pendingWinMessage = "";
    }

    private void send(int what, Object obj) {
        // The message goes onto the handler's queue, so replayed messages are handled after
        // onCreate returns, not during it.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        ownHandler.sendMessage(message);
    }

    // ---- messages

    private void createHandler() {
        // Built without a Looper, on the main thread in onCreate, so messages are handled on the
        // UI thread that owns the views.
        ownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // obj is a String from ConnectionManager and the screens, a JSONObject from
                // MoveSender and GameStatus.
                String text = msg.obj == null ? "" : msg.obj.toString();
                DebugLogger.log("PLAYING : message " + msg.what);
                try {
                    // A failure in one message is logged and dropped, and the screen keeps
                    // handling later messages.
                    onMessage(msg.what, msg.arg1, text);
                } catch (Exception e) {
                    DebugLogger.log("PLAYING : message " + msg.what + " failed: " + e);
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // in a plain Handler.
                return false;
            }
        });
        // The static field is published only once the handler exists.
        handler = ownHandler;
    }

    private void onMessage(int what, int arg1, String text) throws Exception {
        JSONObject data = data(text);
        switch (what) {
            case 1018: // GTI: this table again, or the table joined from here
                showTable(text);
                break;
            case 1011: // NU: a player sat down
                // The range check keeps a bad seat from indexing outside players.
                if (data.optInt("seat") >= 1 && data.optInt("seat") <= 4) {
                    players[data.optInt("seat")] = data;
                    showSeat(data.optInt("seat"));
                }
                break;
            case 1010: // RU: a player left
                for (int seat = 1; seat <= 4; seat++) {
                    // Matches by id, so every seat holding that id is emptied.
                    if (players[seat] != null && players[seat].optString("id").equals(data.optString("id"))) {
                        players[seat] = null;
                        showSeat(seat);
                    }
                }
                // When the id is the user's own, the status says so.
                if (data.optString("id").equals(PreferenceManager.getId())) setStatus("You are no longer at this table");
                break;
            case 1017: // GS: the next game starts after data.time
                // The next game's countdown starts from a cleared table.
                newGame();
                state = "WAIT";
                setStatus("The game starts soon");
                startTimer(data.optLong("time"));
                break;
            case 1016: // PC: the first five cards; the seat after the dealer calls the trump
                // newGame throws away the previous game's hand before the first five cards arrive.
                newGame();
                state = "CHOOSE";
                callerSeat = data.optInt("caller");
                setHand(data.optJSONArray("cards"));
                if (sound != null) sound.playDealtCard();
                break;
            case 1014: // TC: whose turn it is to choose the trump
                state = "CHOOSE";
                // The caller's seat also becomes the turn seat, so markTurn colours the caller's
                // name gold.
                callerSeat = turnSeat = data.optInt("seat");
                markTurn();
                if (callerSeat == mySeat) askTrump();
                else setStatus(name(callerSeat) + " is choosing the trump");
                startTimer(data.optLong("time"));
                break;
            case 1020: // OHC: the trump is shown
                trump = data.optString("hukam");
                trumpShown = true;
                // The chooser closes whichever seat showed the trump.
                trumpChooser.setVisibility(View.GONE);
                showTrump();
                if (sound != null) sound.playHukumOpen();
                setStatus(name(data.optInt("seat")) + " showed the trump");
                // In the tutorial, showing the trump is what deals the full hand.
                if (tutorial) tutorialDeal();
                break;
            case 1015: // NH: the whole hand
                state = "PLAY";
                setHand(data.optJSONArray("cards"));
                if (sound != null) sound.playDealtCard();
                break;
            case 1013: // PT: whose turn it is
                state = "PLAY";
                // sf decides whether the show-trump button may appear on the user's turn.
                onTurn(data.optInt("seat"), data.optLong("time"), data.optInt("sf") == 1);
                break;
            case 1008: // TOC: a card played
                // The card is trimmed so that suit() and sameCard compare without surrounding
                // spaces; cs is the suit that was led.
                onCard(data.optInt("seat"), data.optString("card").trim(), data.optString("cs"));
                break;
            case 1007: // WOR: the trick's result
                onTrick(data);
                break;
            case 1012: // WIN: the game's end
                onWin(text, data);
                break;
            case 1029: // CM: table chat
                if (!blockedIds.contains(data.optString("uid"))) {
                    HashMap<String, String> line = new HashMap<>();
                    line.put("name", data.optString("name"));
                    line.put("msg", data.optString("msg"));
                    chatHistory.add(line);
                    final String said = data.optString("msg");
                    // The bubble is cleared after 4 s only if it still shows this text. If a newer
                    // line arrives at the same seat in between, the comparison fails and the newer
                    // line stays.
                    final TextView bubble = showSeatInfo(data.optInt("seat"), said);
                    if (bubble != null) later(4000, () -> {
                        if (bubble.getText().toString().equals(said)) bubble.setText("");
                    });
                }
                break;
            case 1034: // SG: a gift; TableGift closes with the reply to its own gift and hands it back
                // The user's own gift goes to an open TableGift screen; any other gift is shown on
                // the table.
                if (TableGift.sharedHandler != null && data.optString("uid").equals(PreferenceManager.getId())) {
                    Message copy = new Message();
                    copy.what = 1034;
                    copy.obj = text;
                    TableGift.sharedHandler.sendMessage(copy);
                } else {
                    showGift(data);
                }
                break;
            case 1085: // SHC: the cards the players still hold
                // Lists each other player's remaining cards by short name in their seat bubble;
                // for example "S-14-0" and "L-10-1" show as "AS 10L". The user's own seat and
                // empty hands are skipped.
                JSONArray users = data.optJSONArray("users");
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    JSONArray cards = user.optJSONArray("cards");
                    StringBuilder shown = new StringBuilder();
                    for (int c = 0; cards != null && c < cards.length(); c++)
                        shown.append(c > 0 ? " " : "").append(cardName(cards.optString(c)));
                    if (user.optInt("seat") != mySeat && shown.length() > 0) showSeatInfo(user.optInt("seat"), shown.toString());
                }
                break;
            case 2014: // UCARD: the user's hand as the server holds it
                setHand(data.optJSONArray("cards"));
                break;
            case 2033: // CH: this table was left for another; its GTI follows
            case 1064: // SWITCH
            case 1005: // PLAY
                // The loader stays up until the next GTI, where showTable hides it.
                loader.setMessage("Finding a table...");
                loader.showLoader();
                break;
            case 2090: // INVITEALL
                if (data.has("msg")) setStatus(data.optString("msg"));
                break;
            case 1035: // GMBB: the players this user blocked; their chat is not shown
                // Here "data" is an array, so the text is parsed directly instead of through
                // data(), which expects an object.
                JSONArray blocked = new JSONObject(text).optJSONArray("data");
                for (int i = 0; blocked != null && i < blocked.length(); i++) blockedIds.add(blocked.optString(i));
                break;
            case 1053: // counters and chips
                showSeat(mySeat);
                // The alerts button shows the count only when it is above zero.
                notificationsButton.setText(settings.notificationCount > 0 ? "Alerts " + settings.notificationCount : "Alerts");
                break;
            case 1022: // signed in again after a reconnect: the hand as the server holds it
                showSeat(mySeat);
                // After a reconnect the server's copy of the hand replaces the local one; the
                // tutorial has no server hand to ask for.
                if (!tutorial) ServerEvents.sendUserCard(tableId);
                break;
            case 1060: // an error (ConnectionManager shows it): the hand again, as the server holds it
                loader.hideLoader();
                if (!tutorial && state.equals("PLAY")) {
                    // onCardTap clears myTurn before sending a move, so myTurn is worked out again
                    // from turnSeat; the hand is then fetched again.
                    myTurn = turnSeat == mySeat;
                    ServerEvents.sendUserCard(tableId);
                }
                break;
            case 1055: // an invitation to another table
                showInvitation(data);
                break;
            case 1072: // the invitation was withdrawn
                if (inviteDialog != null) inviteDialog.dismiss();
                break;
            case 2006: // 2039: the table was left from the result screen (it sent BL)
                loader.hideLoader();
                // arg1 carries the sub-case; only 2039 closes the table.
                if (arg1 == 2039) close();
                break;
            case 1062: // the tutorial script has no more turns
                if (tutorial) finishTutorial();
                break;
        }
    }

    // ---- the game

    private void newGame() {
        // Resets everything that belongs to one game. The game counts and the players stay.
        hand.clear();
        showHand();
        clearTableCards();
        trump = "";
        trumpShown = false;
        showTrump();
        myTurn = false;
        leadSuit = "";
        // The trick counts and the pile restart at zero.
        usTricks = themTricks = pile = 0;
        showScore();
        trumpChooser.setVisibility(View.GONE);
        showTrumpButton.setVisibility(View.GONE);
        for (int i = 0; i < 4; i++) {
            seatText(i, R.id.seat_info).setText("");
            seatViews[i].findViewById(R.id.seat_gift).setVisibility(View.GONE);
        }
        stopTimer();
    }

    private void askTrump() {
        // The chooser stays visible until a suit is accepted or a 1020 message arrives.
        trumpChooser.setVisibility(View.VISIBLE);
        setStatus(tutorial ? "You call the trump: tap the bright suit" : "Choose the trump from your first five cards");
    }

    private void chooseTrump(String suit) {
        if (tutorial) {
            // In the tutorial only L is accepted; startTutorial dims the other suits, and taps on
            // them do nothing.
            if (!suit.equals("L")) return;
            trumpChooser.setVisibility(View.GONE);
            ServerEvents.sendTutorialStep(settings.eventReset);
            // From here MoveSender's messages move the tutorial on.
            moveSender.sendHukamChoice();
            return;
        }
        trumpChooser.setVisibility(View.GONE);
        // In Hidden Rung the trump is marked by a card of its suit laid face down (hbc).
        String hidden = null;
        // In Hidden Rung the first card of the chosen suit in hand is sent as the hidden card; for
        // example choosing L with hand "K-13-0", "L-14-0" sends "L-14-0". If no card of that suit
        // is held, null is sent.
        if (mode.equals("HID"))
            for (String card : hand)
                if (suit(card).equals(suit)) {
                    hidden = card;
                    break;
                }
        ServerEvents.sendShowHukam(mySeat, tableId, suit, hidden);
        // The trump is set locally while trumpShown stays false, so the label reads "Trump
        // (hidden)".
        trump = suit;
        showTrump();
        setStatus("You chose the trump");
    }

    private void showTrump() {
        // The trump is drawn as the ace of its suit: trump "K" becomes "K-14-0", which maps to
        // card_k_1. With no trump, the card back is shown.
        trumpImage.setImageResource(trump.isEmpty() ? R.drawable.back_card : cardDrawable(trump + "-14-0"));
        trumpText.setText(!trump.isEmpty() && !trumpShown ? "Trump (hidden)" : "Trump");
    }

    private void onTurn(int seat, long time, boolean mayAskTrump) {
        turnSeat = seat;
        myTurn = seat == mySeat;
        markTurn();
        // The button appears only on the user's turn, with the server's sf permission, while the
        // trump is still hidden.
        showTrumpButton.setVisibility(myTurn && mayAskTrump && !trumpShown ? View.VISIBLE : View.GONE);
        if (myTurn) {
            if (sound != null) sound.playUserTurn();
            setStatus(tutorial ? "Your turn: play the bright card" : "Your turn");
            // If the screen is in the background, a notification tells the user it is their turn.
            if (paused) notifyTurn();
        } else {
            setStatus(name(seat) + "'s turn");
            // In the tutorial, MoveSender plays the other seat's card after 800 ms.
            if (tutorial) later(800, () -> tutorialMove(seat));
        }
        // Redraws the hand so that cards the user may not play are dimmed now that myTurn has
        // changed.
        showHand();
        // A time of 0 cancels any running countdown without starting a new one.
        startTimer(time);
    }

    private void onCard(int seat, String card, String ledSuit) {
        // The four cards of the last trick stay on the table until onTrick clears them or the next
        // trick's first card arrives.
        if (trickCards >= 4) clearTableCards();
        // Only the first card of a trick sets leadSuit, taken from cs or, when cs is empty, from
        // the card itself.
        if (trickCards == 0) leadSuit = ledSuit.isEmpty() ? suit(card) : ledSuit;
        placeCard(seat, card);
        if (seat == mySeat) {
            // Removes the first card matching by suit and rank only, so "L-13-0" matches "L-13-1",
            // and only one copy goes.
            for (int i = 0; i < hand.size(); i++)
                if (sameCard(hand.get(i), card)) {
                    hand.remove(i);
                    break;
                }
            // Stops the last-ten-seconds sound that tick may have started.
            if (sound != null) sound.pauseLastTenSeconds();
        }
        myTurn = false;
        showTrumpButton.setVisibility(View.GONE);
        showHand();
        if (sound != null) sound.playThrowCard();
        stopTimer();
        // In the tutorial, 700 ms later MoveSender either settles the trick or passes the turn on.
        if (tutorial) later(700, () -> {
            if (moveSender.isRoundComplete()) moveSender.sendRoundResult(tutorialTrick);
            else moveSender.sendPlayerTurn();
        });
    }

    private void placeCard(int seat, String card) {
        // A seat outside 1..4 is ignored and not counted.
        if (seat < 1 || seat > 4) return;
        tableCards[position(seat)].setImageResource(cardDrawable(card));
        tableCards[position(seat)].setVisibility(View.VISIBLE);
        trickCards++;
    }

    private void clearTableCards() {
        for (ImageView card : tableCards) card.setVisibility(View.INVISIBLE);
        trickCards = 0;
    }

    private void onTrick(JSONObject data) {
        // w is the seat that won the trick.
        int winner = data.optInt("w");
        clearTableCards();
        leadSuit = "";
        pile = data.optInt("ec");
        countTricks(data);
        if (sound != null) sound.playHathComing();
        if (data.optInt("isW") == 1)
            setStatus(String.format("%s took %d %s", name(winner), data.optInt("oc"), data.optInt("oc") == 1 ? "trick" : "tricks"));
        else
            setStatus(name(winner) + " won the trick");
        if (tutorial) {
            // After the seventh trick the tutorial ends 1.5 s later; before that the next turn
            // follows 0.9 s later.
            tutorialTrick++;
            if (tutorialTrick >= TUTORIAL_TRICKS) later(1500, this::finishTutorial);
            else later(900, () -> moveSender.sendPlayerTurn());
        }
    }

    // The tricks each team has taken, from the seats' counts s1_cnt..s4_cnt.
    private void countTricks(JSONObject data) {
        usTricks = themTricks = 0;
        for (int seat = 1; seat <= 4; seat++) {
            // With mySeat 2, seats 2 and 4 count for us: s2_cnt 3 and s4_cnt 1 give usTricks 4.
            if (sameTeam(seat)) usTricks += data.optInt("s" + seat + "_cnt");
            else themTricks += data.optInt("s" + seat + "_cnt");
        }
        showScore();
    }

    private void showScore() {
        // The pile appears only when it is above zero, for example "Tricks  Us 4 : 2 Them (pile
        // 3)".
        scoreText.setText(String.format("Tricks  Us %d : %d Them%s\nGames  Us %d : %d Them", usTricks, themTricks,
                pile > 0 ? String.format(" (pile %d)", pile) : "", usGames, themGames));
    }

    private void onWin(final String message, JSONObject data) {
        state = "WAIT";
        myTurn = false;
        stopTimer();
        showHand();
        boolean won = false;
        JSONObject winners = data.optJSONObject("W");
        JSONArray users = winners == null ? null : winners.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++)
            if (users.optJSONObject(i).optString("id").equals(PreferenceManager.getId())) won = true;
        if (won) usGames++;
        else themGames++;
        showScore();
        setStatus(won ? "Your team won the game" : "Your team lost the game");
        // The cards left in the other hands show for a moment before the result screen.
        ServerEvents.sendShowCards(tableId, mySeat);
        later(1500, () -> {
            // If the table was left during the wait, no result screen opens.
            if (isFinishing()) return;
            Intent intent = new Intent(PlayingActivity.this, GameStatus.class);
            intent.putExtra("My", mySeat);
            intent.putExtra("Table", tableId);
            intent.putExtra("DATA", message);
            open(intent);
        });
    }

    // ---- the hand

    private void setHand(JSONArray cards) {
        hand.clear();
        // A null array leaves the hand empty. Cards are trimmed like those in onCard.
        for (int i = 0; cards != null && i < cards.length(); i++) hand.add(cards.optString(i).trim());
        showHand();
    }

    private void showHand() {
        for (int i = 0; i < handLayout.getChildCount(); i++) {
            ImageView view = (ImageView) handLayout.getChildAt(i);
            // Card views beyond the size of the hand are hidden, so the number of card views is
            // the most cards shown. On the user's turn, unplayable cards are dimmed to alpha 0.45;
            // otherwise every card shows at full alpha.
            if (i < hand.size()) {
                view.setImageResource(cardDrawable(hand.get(i)));
                view.setAlpha(!myTurn || playable(hand.get(i)) ? 1f : 0.45f);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private boolean playable(String card) {
        // In the tutorial only the scripted card for the current trick may be played, and none
        // once the script runs out.
        if (tutorial) return tutorialTrick < TUTORIAL_HAND.length && card.equals(TUTORIAL_HAND[tutorialTrick]);
        // A card is free to play when no card is on the table, when the last trick is complete and
        // waiting to be cleared, when no lead suit is known, or when it follows the lead.
        if (trickCards == 0 || trickCards >= 4 || leadSuit.isEmpty() || suit(card).equals(leadSuit)) return true;
        // A card of another suit may be played only when the hand holds none of the lead suit. For
        // example, with K led and a hand of K-10 and S-3, S-3 is not playable.
        for (String held : hand) if (suit(held).equals(leadSuit)) return false;
        return true;
    }

    private void onCardTap(int index) {
        // Taps on hidden views past the end of the hand are ignored.
        if (index >= hand.size()) return;
        String card = hand.get(index);
        if (!myTurn) {
            Toast.makeText(this, "Wait for your turn", Toast.LENGTH_SHORT).show();
        } else if (!playable(card)) {
            Toast.makeText(this, tutorial ? "Play the bright card" : "You must follow the suit that was led", Toast.LENGTH_SHORT).show();
        } else if (tutorial) {
            myTurn = false;
            try {
                // Builds a TOC message in the server's shape and posts it to this screen's own
                // handler, so onCard treats it like a card from the server.
                JSONObject move = new JSONObject().put("seat", mySeat).put("card", card).put("cs", suit(card)).put("time_out", 0).put("type", "move");
                send(1008, new JSONObject().put("data", move).put("en", "TOC"));
            } catch (Exception ignored) {
            }
        } else {
            // myTurn is cleared before sending so that a second tap cannot send another move; a
            // 1060 error sets it again from turnSeat.
            myTurn = false;
            showHand();
            ServerEvents.sendMoveCard(mySeat, tableId, card);
        }
    }

    private static String suit(String card) {
        // The suit is the first character after trimming.
        return card.trim().substring(0, 1);
    }

    private static int rank(String card) {
        try {
            // The rank is the second dash-separated part; any failure gives 0, which cardDrawable
            // turns into the card back.
            return Integer.parseInt(card.trim().split("-")[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean sameCard(String a, String b) {
        // The third part of the card is ignored.
        return suit(a).equals(suit(b)) && rank(a) == rank(b);
    }

    private int cardDrawable(String card) {
        int suit = SUITS.indexOf(suit(card)), rank = rank(card);
        if (suit < 0 || rank < 2 || rank > 14) return R.drawable.back_card;
        // For example "F-14-2" gives suit index 3 ('f') and the ace drawn as 1, so the drawable is
        // card_f_1. An unknown suit or a rank outside 2..14 shows the card back.
        return getResources().getIdentifier("card_" + CARD_SUITS.charAt(suit) + "_" + (rank == 14 ? 1 : rank), "drawable", getPackageName());
    }

    private static String cardName(String card) {
        int rank = rank(card);
        // For example "K-11-0" gives "JK".
        String r = rank == 14 ? "A" : rank == 13 ? "K" : rank == 12 ? "Q" : rank == 11 ? "J" : String.valueOf(rank);
        return r + suit(card);
    }

    // ---- status line with the turn or start countdown

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Rounds up to whole seconds: 9,001 ms left shows 10.
            long left = (timerEnd - SystemClock.uptimeMillis() + 999) / 1000;
            statusText.setText(left > 0 ? String.format("%s (%d)", statusLine, left) : statusLine);
            // The warning sound plays once, when 10 seconds are left on the user's turn.
            if (myTurn && left == 10 && sound != null) sound.playLastTenSeconds();
            // Reposts every second until the time runs out, and then leaves the plain status line.
            if (left > 0) ownHandler.postDelayed(this, 1000);
        }
    };

    private void setStatus(String text) {
        // A running countdown keeps appending its seconds to the new line from the next tick on.
        statusLine = text;
        statusText.setText(text);
    }

    private void startTimer(long ms) {
        // Removing the old tick first keeps only one countdown chain alive.
        ownHandler.removeCallbacks(tick);
        timerEnd = SystemClock.uptimeMillis() + ms;
        if (ms > 0) tick.run();
    }

    private void stopTimer() {
        ownHandler.removeCallbacks(tick);
        // The plain line replaces any countdown text already on screen.
        timerEnd = 0;
        statusText.setText(statusLine);
    }

    private void later(long ms, Runnable step) {
        // Steps posted on ownHandler are cancelled by finish along with everything else in its
        // queue.
        ownHandler.postDelayed(step, ms);
    }

    private TextView showSeatInfo(int seat, String text) {
        // Returns the bubble so a caller can clear it later; returns null for a seat outside 1..4.
        if (seat < 1 || seat > 4) return null;
        TextView info = seatText(position(seat), R.id.seat_info);
        info.setText(text);
        return info;
    }

    private void showGift(JSONObject data) {
        JSONArray to = data.optJSONArray("to");
        for (int i = 0; to != null && i < to.length(); i++) {
            int seat = to.optInt(i);
            // Receivers outside 1..4 are skipped.
            if (seat < 1 || seat > 4) continue;
            ImageView gift = seatViews[position(seat)].findViewById(R.id.seat_gift);
            gift.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(this, PreferenceManager.getImageUrl(data.optString("image")), gift);
        }
        setStatus(name(data.optInt("seat")) + " sent a gift");
        // The user's own seat is redrawn so the chips shown follow the stored balance.
        showSeat(mySeat);
    }

    private void showInvitation(JSONObject data) {
        final String table = data.optString("t_id"), index = data.optString("index"), nid = data.optString("nid");
        // Only one invitation shows at a time; the older one is dismissed.
        if (inviteDialog != null) inviteDialog.dismiss();
        inviteDialog = new MessageDialog.Builder()
                .setTitle("Invitation")
                .setMessage(String.format("%s invites you to a table", PreferenceManager.formatUserName(data.optString("name"))))
                .setButtonOne("Join", () -> {
                    ServerEvents.sendJoinTableByIndex(table, index);
                    ServerEvents.sendDismissNotification(nid);
                })
                .setButtonTwo("Close", () -> ServerEvents.sendDismissNotification(nid))
                .create(this);
        inviteDialog.show();
    }

    // Tells the user it is their turn while the table is in the background.
    private void notifyTurn() {
        try {
            NotificationHelper notification = new NotificationHelper(this);
            // Uses 1013 as the notification id; any failure to notify is ignored.
            notification.getNotificationManager().notify(1013, notification.buildNotification(getString(R.string.app_name), "It is your turn to play").build());
        } catch (Exception ignored) {
        }
    }

    // ---- the tutorial: MoveSender plays the other seats, tricks and turns

    private void startTutorial() {
        // MoveSender exists only in the tutorial; every use of it is behind a tutorial check.
        moveSender = new MoveSender(this);
        tutorialFromSetting = getIntent().getBooleanExtra("isTutorialFromSetting", false);
        // The tutorial always seats the user at seat 1 as the trump caller, in Double Sir mode.
        mySeat = 1;
        mode = "DWA";
        state = "CHOOSE";
        callerSeat = turnSeat = 1;
        // Seat 1 uses the user's own id, name and picture; the other seats have fixed names and
        // pictures and an empty id.
        String[][] seats = {{PreferenceManager.getId(), PreferenceManager.getUserName(), PreferenceManager.getUserPicture()},
                {"", "Uday", "images/avatar/1.png"}, {"", "RDX", "images/avatar/2.png"}, {"", "Majnu", "images/avatar/3.png"}};
        for (int seat = 1; seat <= 4; seat++) {
            try {
                players[seat] = new JSONObject().put("id", seats[seat - 1][0]).put("name", seats[seat - 1][1]).put("pp", seats[seat - 1][2]);
            } catch (Exception ignored) {
            }
        }
        // Only the leave button stays visible in the tutorial.
        for (int id : TOP_BUTTON_IDS) if (id != R.id.btn_leave) findViewById(id).setVisibility(View.GONE);
        tableInfoText.setText("Tutorial  " + modeName());
        showSeats();
        showScore();
        showTrump();
        ServerEvents.sendTutorialStep(settings.eventDeal);
        // The first five scripted cards act as the cards the trump is called from.
        hand.addAll(Arrays.asList(TUTORIAL_HAND).subList(0, 5));
        showHand();
        // The other suits are dimmed because chooseTrump accepts only L.
        for (int id : new int[]{R.id.trump_k, R.id.trump_c, R.id.trump_f}) findViewById(id).setAlpha(0.4f);
        askTrump();
    }

    // After the trump is shown: the rest of the cards, then the first turn.
    private void tutorialDeal() {
        // Fills the full 13-card script, so card i is the card played in trick i, and starts the
        // first turn 1.2 s later.
        state = "PLAY";
        hand.clear();
        hand.addAll(Arrays.asList(TUTORIAL_HAND));
        showHand();
        setStatus("Win seven tricks for your team");
        later(1200, () -> moveSender.sendPlayerTurn());
    }

    private void tutorialMove(int seat) {
        // Seat 1 is the user's own, so no move is scripted for it.
        if (seat == 2) moveSender.sendMoveSeat2(tutorialTrick);
        else if (seat == 3) moveSender.sendMoveSeat3(tutorialTrick);
        else if (seat == 4) moveSender.sendMoveSeat4(tutorialTrick);
    }

    private void finishTutorial() {
        // The guard lets both a 1062 message and the seventh trick call this without opening the
        // result screen twice.
        if (tutorialDone) return;
        tutorialDone = true;
        ServerEvents.sendTutorialStep(settings.eventWin);
        Intent intent = new Intent(this, GameStatus.class);
        intent.putExtra("Tutorial", true);
        intent.putExtra("isTutorialFromSetting", tutorialFromSetting);
        open(intent);
        finish();
    }

    // ---- user actions

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Hand cards are checked first and skip the click sound and animation.
        for (int i = 0; i < handLayout.getChildCount(); i++)
            if (view == handLayout.getChildAt(i)) {
                onCardTap(i);
                return;
            }
        if (sound != null) sound.playButtonClick();
        view.startAnimation(clickAnimation);
        for (int i = 0; i < 4; i++)
            if (view == seatViews[i]) {
                // The tapped position is turned into a seat number with seatAt.
                onSeatTap(seatAt(i));
                return;
            }
        if (id == R.id.trump_l) chooseTrump("L");
        else if (id == R.id.trump_k) chooseTrump("K");
        else if (id == R.id.trump_c) chooseTrump("S");
        else if (id == R.id.trump_f) chooseTrump("F");
        else if (id == R.id.btn_show_trump) {
            showTrumpButton.setVisibility(View.GONE);
            // A request to show the trump carries an empty suit and no card.
            ServerEvents.sendShowHukam(mySeat, tableId, "", null);
        } else if (id == R.id.btn_leave) confirmLeave();
        else if (id == R.id.btn_info)
            open(new Intent(this, HelpInfo.class).putExtra("DATA", true).putExtra("Boot", (int) boot).putExtra("Speed", speed)
                    .putExtra("Category", tableName).putExtra("Mode", mode));
        else if (id == R.id.btn_chat) open(new Intent(this, ChatScreen.class).putExtra("DATA", chatHistory));
        else if (id == R.id.btn_invite) invite(0);
        else if (id == R.id.btn_buddies) open(new Intent(this, BuddiesScreen.class).putExtra("Playing", true));
        else if (id == R.id.btn_notifications)
            open(new Intent(this, Notifications.class).putExtra("Playing", true).putExtra("TableId", tableId));
        else if (id == R.id.btn_rules) open(new Intent(this, HiddenRungRules.class).putExtra("isFromDashboard", false));
        else if (id == R.id.btn_store) open(new Intent(this, BuyChips.class));
    }

    private void onSeatTap(int seat) {
        // Seats do nothing in the tutorial.
        if (tutorial) return;
        final JSONObject player = players[seat];
        if (player == null) {
            // Tapping an empty seat invites buddies to that seat.
            invite(seat);
        } else if (seat == mySeat) {
            open(new Intent(this, ProfileActivity.class).putExtra("MyProfile", true).putExtra("FromWhere", true));
        } else {
            final String id = player.optString("id"), name = player.optString("name");
            MessageDialog.Builder builder = new MessageDialog.Builder()
                    .setTitle(PreferenceManager.formatUserName(name))
                    .setMessage(player.optInt("isRobot") == 1 ? "Computer player" : String.format("Level %d", player.optInt("level")))
                    .setCloseButton(true, null)
                    .setButtonOne("Gift", () -> open(new Intent(PlayingActivity.this, TableGift.class).putExtra("USERNAME", name).putExtra("DATA", id)));
            // Computer players get only the Gift button; people also get Profile and Send Chips.
            if (player.optInt("isRobot") != 1) {
                builder.setButtonTwo("Profile", () -> open(new Intent(PlayingActivity.this, ProfileActivity.class)
                        .putExtra("MyProfile", false).putExtra("ID", id).putExtra("FromWhere", true)));
                builder.setButtonThree("Send Chips", () -> open(new Intent(PlayingActivity.this, SendChips.class)
                        .putExtra("chipUserId", id).putExtra("un", name)));
            }
            builder.create(this).show();
        }
    }

    // Invites buddies to this table: to the given seat, or to the first empty one (0: any).
    private void invite(int seat) {
        // The loop stops as soon as seat is set, so it picks the first empty seat; with no empty
        // seat, 0 is sent.
        for (int s = 1; seat == 0 && s <= 4; s++) if (players[s] == null) seat = s;
        open(new Intent(this, InviteFriends.class).putExtra("Facebook", false).putExtra("INDEX", seat));
    }

    private void confirmLeave() {
        // The tutorial closes at once, without a dialog or a leave request.
        if (tutorial) {
            close();
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder()
                .setTitle("Leave Table")
                .setMessage("Do you want to leave this table?")
                .setCloseButton(true, null)
                .setDestructive(true)
                .setButtonTwo("Leave", () -> {
                    ServerEvents.sendLeaveTable(mySeat, tableId);
                    close();
                });
        // Private tables offer no switch.
        if (!isPrivate)
            builder.setButtonOne("Switch Table", () -> ServerEvents.sendChangeTable(tableId));
        builder.create(this).show();
    }

    // Back to the lobby below.
    private void close() {
        finish();
        // Slides out the other way from open().
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
    }

    @Override
    public void onBackPressed() {
        // Back asks the same question as the leave button.
        confirmLeave();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen finished in onCreate has no handler, so it skips everything below.
        if (ownHandler == null) return;
        paused = false;
        // Points the shared uiHandler at this table again after another screen was on top.
        settings.uiHandler = handler;
        ConnectionManager.onActivityResume(this);
        // Redraws the user's chips, which may have changed on another screen.
        showSeat(mySeat);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void finish() {
        // Cancels every pending tick, delayed tutorial step and queued message, so nothing runs on
        // a closed table.
        if (ownHandler != null) ownHandler.removeCallbacksAndMessages(null);
        // The static handler is cleared only while it still points at this table.
        if (handler == ownHandler) handler = null;
        if (sound != null) sound.pauseLastTenSeconds();
        super.finish();
    }
}
