/*
 * Runs a three-reel slot screen driven by one static Handler: a spin tap starts a self-reposting
 * turn runnable and sends the bet, a 2126 message schedules the reels to stop left to right, and a
 * 1060 or 2010 message ends the spin early. The field turning is the shared state: it counts
 * moving reels, gates every button except close, and tells both runnables which reel comes next.
 * Chips are saved when the reply arrives but shown only after the last reel stops.
 */
package com.welritia.courtpiece;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

/**
 * The slot machine MiniGame opens. A spin sends the bet (SPIN); the reels turn until the reply
 * (2126) names where they stop, then stop one after another and the win is added to the chips.
 */
public class SlotMachine extends BaseActivity implements View.OnClickListener {

    /**
     * Static; created in createHandler, copied into gameSettings.uiHandler in onResume and set to
     * null in finish, which also ends the turn loop.
     */
    public static Handler handler;

    /**
     * Picked by betIndex, which onClick keeps within 0..4.
     */
    private static final long[] BETS = {100, 500, 1000, 5000, 10000};
    private static final int[] SYMBOLS = {R.drawable.icon_buy1, R.drawable.icon_buy2, R.drawable.icon_buy3,
            R.drawable.icon_buy4, R.drawable.icon_buy5, R.drawable.icon_buy6};
    /**
     * At a TURN_MS of 100, a moving reel changes symbol ten times a second. STOP_MS separates the
     * reply from the first stop and each stop from the next, so the third reel stops 1200 ms after
     * the reply.
     */
    private static final long TURN_MS = 100, STOP_MS = 400;

    private final GameSettings gameSettings = GameSettings.getInstance();
    private SoundManager soundManager;
    private final ImageView[] reels = new ImageView[3];
    /**
     * Index into SYMBOLS drawn on each reel, starting at 0; turn advances it and stopReels
     * overwrites it.
     */
    private final int[] shown = new int[3];
    private TextView chipsText, betText, winText;
    private View spinButton;
    private int betIndex;
    /**
     * Reels still moving: 3 during a spin, lowered by each stop, 0 when idle. Reels stop in order,
     * so the moving ones are always the last turning indices.
     */
    private int turning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slot_machine);
        soundManager = SoundManager.getInstance(this);
        reels[0] = findViewById(R.id.reel1);
        reels[1] = findViewById(R.id.reel2);
        reels[2] = findViewById(R.id.reel3);
        chipsText = findViewById(R.id.tvSlotChips);
        betText = findViewById(R.id.tvSlotBet);
        winText = findViewById(R.id.tvSlotWin);
        spinButton = findViewById(R.id.btnSpin);
        FontProvider fonts = new FontProvider(getAssets());
        chipsText.setTypeface(fonts.typeface);
        betText.setTypeface(fonts.typeface);
        winText.setTypeface(fonts.typeface);
        spinButton.setOnClickListener(this);
        findViewById(R.id.btnBetMinus).setOnClickListener(this);
        findViewById(R.id.btnBetPlus).setOnClickListener(this);
        findViewById(R.id.btnSlotClose).setOnClickListener(this);
        // The handler must exist before onResume copies it into gameSettings.
        createHandler();
        // Starts from the locally stored chip count; it changes only when a 2126 reply arrives.
        showChips(PreferenceManager.getChips());
        showBet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionManager.onActivityResume(this);
        gameSettings.uiHandler = handler;
    }

    @Override
    public void finish() {
        if (handler != null) {
            // Drops queued turn and stop runnables so none touch views after the screen closes.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        soundManager.pauseReel();
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    @Override
    public void onClick(View view) {
        soundManager.playButtonClick();
        int id = view.getId();
        if (id == R.id.btnSlotClose) {
            finish();
        } else if (turning == 0 && id == R.id.btnBetMinus && betIndex > 0) {
            betIndex--;
            showBet();
        } else if (turning == 0 && id == R.id.btnBetPlus && betIndex < BETS.length - 1) {
            betIndex++;
            showBet();
        } else if (turning == 0 && id == R.id.btnSpin) {
            spin();
        }
    }

    private void spin() {
        winText.setText("");
        // Stays disabled until the last reel stops or a 1060 or 2010 message arrives.
        spinButton.setEnabled(false);
        // All three reels move, so turn's loop starts at index 0.
        turning = 3;
        soundManager.playSpin();
        soundManager.playReel();
        // The first symbol change runs at once, then every TURN_MS.
        handler.post(turn);
        ServerEvents.sendSpin(BETS[betIndex], BETS[betIndex]);
    }

    // Every reel that still turns shows its next symbol.
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Starting at 3 - turning skips stopped reels: with turning 1 only index 2 advances,
            // and with 0 none do.
            for (int i = 3 - turning; i < 3; i++) {
                // Wraps after the last symbol, so 5 becomes 0.
                shown[i] = (shown[i] + 1) % SYMBOLS.length;
                reels[i].setImageResource(SYMBOLS[shown[i]]);
            }
            // The loop ends on its own once turning reaches 0 or finish has nulled the handler.
            if (turning > 0 && handler != null)
                handler.postDelayed(this, TURN_MS);
        }
    };

    /**
     * Each run stops one reel and reposts until all three have stopped, then shows the chips and
     * the result.
     */
    private void stopReels(final JSONArray stops, final long win, final long chips, final boolean jackpot) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A turning of 3 picks reel 0, 2 picks reel 1, and 1 picks reel 2.
                int reel = 3 - turning;
                // optInt gives 0 for a missing entry; the modulo keeps the index in range, so 7
                // becomes 1.
                shown[reel] = stops.optInt(reel) % SYMBOLS.length;
                reels[reel].setImageResource(SYMBOLS[shown[reel]]);
                soundManager.playReelStop();
                turning--;
                if (turning > 0) {
                    handler.postDelayed(this, STOP_MS);
                    return;
                }
                soundManager.pauseReel();
                handler.removeCallbacks(turn);
                spinButton.setEnabled(true);
                // The chip total from the reply, already saved when it arrived.
                showChips(chips);
                if (win > 0) {
                    if (jackpot)
                        soundManager.playJackpot();
                    else
                        soundManager.playWinSound();
                    winText.setText(String.format("You won %s", PreferenceManager.formatCompact(win)));
                } else {
                    winText.setText("Try again");
                }
            }
        }, STOP_MS);
    }

    private void showChips(long chips) {
        chipsText.setText(PreferenceManager.formatCompact(chips));
    }

    private void showBet() {
        betText.setText(String.format("Bet %s", PreferenceManager.formatCompact(BETS[betIndex])));
    }

    private void createHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The reply's data holds chips, reels and win; jackpot is optional and reads as
                // false when absent.
                if (msg.what == 2126) {
                    try {
                        JSONObject reply = new JSONObject(msg.obj.toString());
                        JSONObject data = reply.getJSONObject("data");
                        long chips = data.getLong("chips");
                        // Saved at once, while the display waits for the reels.
                        PreferenceManager.setChips(chips);
                        stopReels(data.getJSONArray("reels"), data.getLong("win"), chips, data.optBoolean("jackpot"));
                    } catch (Exception e) {
                        DebugLogger.log("SLOT : bad reply " + e.getMessage());
                    }
                } else if (msg.what == 1060 || msg.what == 2010) {
                    // An error (e.g. not enough chips): the reels stop where they are.
                    turning = 0;
                    soundManager.pauseReel();
                    spinButton.setEnabled(true);
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }
}
