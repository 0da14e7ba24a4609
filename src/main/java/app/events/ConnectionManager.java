/*
 * Keeps one Socket.IO connection to the game server, decrypts every incoming "res" payload and
 * routes it by its "en" event name to whichever screen currently has a static Handler registered.
 * It also owns the reconnect loader and several shared alert dialogs. connectSocket builds the
 * socket and wires its lifecycle listeners. responseListener decrypts each frame and passes it to
 * handleEvent, which fans out through the sendTo*, dispatchMessage and handleCountUpdate helpers
 * as android Message objects: "what" is a numeric code and "obj" is the raw JSON string. Outgoing
 * JSON goes through sendEvent, which encrypts it and emits it on "req", or treats a dead socket as
 * a disconnect. All state is static and shared between socket callback threads and the UI thread,
 * and the static activity must be set, via onActivityResume, before connecting or showing any
 * dialog.
 */
package app.events;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.ClickCallback;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;

import com.welritia.courtpiece.ActivityQuestAchivement;
import com.welritia.courtpiece.Activity_Inbox;
import com.welritia.courtpiece.Activity_Special_Offer;
import com.welritia.courtpiece.AlertBox;
import com.welritia.courtpiece.Andar_Bahar;
import com.welritia.courtpiece.BuyChips;
import com.welritia.courtpiece.ChipsHistory;
import com.welritia.courtpiece.CoinStore;
import com.welritia.courtpiece.DashBoard;
import com.welritia.courtpiece.High_Low;
import com.welritia.courtpiece.LoginActivity;
import com.welritia.courtpiece.LuckyCard;
import com.welritia.courtpiece.Lucky_winner_ownuser;
import com.welritia.courtpiece.Maintenance;
import com.welritia.courtpiece.MessageDialog;
import com.welritia.courtpiece.MiniGame;
import com.welritia.courtpiece.MoreApps;
import com.welritia.courtpiece.Notifications;
import com.welritia.courtpiece.PlayOnTable;
import com.welritia.courtpiece.PlayingActivity;
import com.welritia.courtpiece.ProfileActivity;
import com.welritia.courtpiece.R;
import com.welritia.courtpiece.ScratchGame;
import com.welritia.courtpiece.SettingScreen;
import com.welritia.courtpiece.TableGift;
import com.facebook.login.LoginResult;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import io.socket.emitter.Emitter;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class acts as one process-wide connection and dialog owner;
 * callers never instantiate it.
 */
public class ConnectionManager {
    public static String defaultServerUrl = "http://192.168.0.102:7008";
    /**
     * Replaced on every connectSocket call because forceNew is set; it is null until the first
     * call, and then disconnectSocket and sendEvent end in their catch blocks.
     */
    public static Socket socket;
    /**
     * The Activity that dialogs, loaders and runOnUiThread hops are built on; onActivityResume
     * overwrites it, so callbacks from the socket thread always target the most recently resumed
     * screen.
     */
    public static Activity activity;
    /**
     * Read only when connectSocket builds a new socket, so a change takes effect on the next
     * connect, not on the live socket.
     */
    public static String serverUrl = "http://192.168.0.102:7008";
    /**
     * Its UTF-8 bytes are the AES key for both encrypt and decrypt, so outgoing and incoming
     * frames only round-trip with the server when both sides use the same key.
     */
    public static String encryptionKey = "";
    /**
     * Built by showErrorDialog, which dismisses the previous one first; an "RU" event for this
     * player's own id also closes it.
     */
    public static Dialog errorDialog;
    /**
     * Replaced by every showAlertWithFreeChips or showAlert call, which first dismisses whatever
     * is showing, so at most one info alert is tracked.
     */
    public static Dialog infoDialog;
    /**
     * Created by showReconnectDialog; dismissReconnectDialog cancels it and resets it to null.
     */
    static MessageDialog reconnectDialog;
    /**
     * Points at the watch button of the latest out-of-chips dialog so updateFreeChipsButtons can
     * refresh its countdown after the dialog has been built.
     */
    private static Button watchNowButton;
    /**
     * Only read here: the connect listener dismisses it and onActivityResume re-shows it.
     */
    private static Dialog resumeDialog;
    /**
     * Created by showInternetAlert; while it is showing, further calls return early, and a
     * successful connect dismisses it.
     */
    private static Dialog noInternetDialog;
    /**
     * A single "Reconnecting..." overlay. Each place that shows a new one first hides the current
     * one, then overwrites the field, so only the latest loader is tracked.
     */
    private static LoaderView loader;
    /**
     * The free-chips button of whichever of showAlertWithFreeChips or showCoinStoreAlert ran last;
     * updateFreeChipsButtons updates it.
     */
    private static Button freeChipsButton;
    /**
     * Held so that a second showOutOfChips call while the dialog is visible does nothing, and so
     * the close button can dismiss it and reset it to null.
     */
    private static Dialog outOfChipsDialog;
    /**
     * Shared singleton that holds the screen scaling helpers, the UI handler and most of the
     * cross-screen flags this class reads and writes.
     */
    private static GameSettings gameData = GameSettings.getInstance();
    /**
     * Set true when a reconnect loader is shown. Cleared when the connect listener resends the
     * config request or when connect_error gives up. onActivityResume uses it to decide whether to
     * show a loader again.
     */
    private static boolean reconnecting = false;
    /**
     * Counts connect_error events for the current reconnect. Reset to 0 on connect, on a
     * loader-showing connectSocket call, and when the retry limit is reached.
     */
    private static int connectAttempts = 0;
    /**
     * IV passed to AesCipher for every encrypt and decrypt call; this private field is never
     * reassigned in this class.
     */
    private static byte[] cipherIv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Registered on the "res" event. args[0] is the Base64 ciphertext; if decryption fails the
     * text is parsed as it is. A payload that is not JSON, or has no "en" field, throws
     * JSONException, which is swallowed, so that frame is silently dropped.
     */
    private static Emitter.Listener responseListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                String gzip = args[0].toString();
                String json = decrypt(gzip);
                JSONObject jsonObject = new JSONObject(json);
                String en = jsonObject.getString("en");
                // Heartbeat and online-user frames are excluded from the log; every other event is
                // logged with its decrypted JSON.
                if (!en.equals("HB") && !en.equals("OnlineUser"))
                    DebugLogger.log("Event<<Received :: " + json);
                handleEvent(en, json);
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Builds and shows the full-screen out-of-chips dialog on act. isFreeChipsVisible takes
     * priority over isShowEarnChipsLinear: the first gives "Earn Free Chips" with no chip row, the
     * second a won/lost amount row, and neither gives a plain "Out Of Chips". The sound and font
     * helpers come from the static activity rather than act, so that field must already be set.
     */
    public static void showOutOfChips(final Activity act, final boolean isFreeChipsVisible, boolean isShowEarnChipsLinear) {
        // Returns early while the previous dialog is still on screen, so repeated triggers cannot
        // stack several copies.
        if (outOfChipsDialog != null && outOfChipsDialog.isShowing()) {
            return;
        }
        SoundManager sound = SoundManager.getInstance(ConnectionManager.activity);
        FontProvider fp = new FontProvider(ConnectionManager.activity.getAssets());

        outOfChipsDialog = new Dialog(act, R.style.Theme_Transparent);
        outOfChipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        outOfChipsDialog.setContentView(R.layout.out_of_chips_full);
        // Not cancelable, so back presses and outside taps do nothing; only the close button
        // dismisses it and resets the field.
        outOfChipsDialog.setCancelable(false);

        LinearLayout topLinearParent = outOfChipsDialog.findViewById(R.id.title_linear);
        LinearLayout chipLinear = outOfChipsDialog.findViewById(R.id.chip_linear);
        LinearLayout middleMainLinear = outOfChipsDialog.findViewById(R.id.middle_main_linear);
        LinearLayout linear1 = outOfChipsDialog.findViewById(R.id.store_linear);
        LinearLayout linear2 = outOfChipsDialog.findViewById(R.id.watch_linear);
        TextView watchNow1 = outOfChipsDialog.findViewById(R.id.watch_now_1);
        ImageView watchNow2 = outOfChipsDialog.findViewById(R.id.watch_now_2);
        TextView offerwallText = outOfChipsDialog.findViewById(R.id.offerwall_1);
        ImageView offerwallIcon = outOfChipsDialog.findViewById(R.id.offerwall_2);
        TextView storeText = outOfChipsDialog.findViewById(R.id.store_1);
        ImageView storeIcon = outOfChipsDialog.findViewById(R.id.store_2);
        ImageView topLine = outOfChipsDialog.findViewById(R.id.title_line);

        ImageView coinIcon = outOfChipsDialog.findViewById(R.id.chip_icon);
        ImageView line = outOfChipsDialog.findViewById(R.id.chips_underline);
        ImageView closeButton = outOfChipsDialog.findViewById(R.id.close_img);
        watchNowButton = outOfChipsDialog.findViewById(R.id.watch_now_btn);
        Button offerwallBtn = outOfChipsDialog.findViewById(R.id.offerwall_btn);
        Button storeBtn = outOfChipsDialog.findViewById(R.id.store_btn);
        TextView title = outOfChipsDialog.findViewById(R.id.title_txt);
        TextView chipText = outOfChipsDialog.findViewById(R.id.chip_txt2);

        // The watch row is hidden in every layout variant, whatever the flags are.
        linear2.setVisibility(View.GONE);

        if (isFreeChipsVisible) {
            title.setText("Earn Free Chips");
            linear1.setVisibility(View.GONE);
            chipLinear.setVisibility(View.GONE);
            line.setVisibility(View.GONE);

        } else if (isShowEarnChipsLinear) {
            title.setText("Out Of Chips");
            coinIcon.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // The sign of resultChips picks the title, and Math.abs always shows a positive
            // amount. For example, -500 shows "500" under "You Lose Chips", and 0 also counts as a
            // loss.
            if (gameData.resultChips > 0) {
                chipText.setText("" + PreferenceManager.formatStringNumber(
                        String.valueOf(Math.abs(gameData.resultChips))));
                title.setText("You Won Chips");
            } else {
                chipText.setText("" + PreferenceManager.formatStringNumber(
                        String.valueOf(Math.abs(gameData.resultChips))));
                title.setText("You Lose Chips");
            }

        } else {
            title.setText("Out Of Chips");
            chipLinear.setVisibility(View.GONE);

        }

        // All sizes below are design-pixel values scaled by screen width through scaleIntToWidth,
        // so the dialog keeps its proportions on every screen; here the close icon is 75 design
        // units square.
        FrameLayout.LayoutParams frameCloseParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        frameCloseParams.height = gameData.scaleIntToWidth(75);
        frameCloseParams.width = gameData.scaleIntToWidth(75);
        frameCloseParams.topMargin = gameData.scaleIntToWidth(15);
        frameCloseParams.rightMargin = gameData.scaleIntToWidth(15);

        LinearLayout.LayoutParams topLinearParentParams = (LinearLayout.LayoutParams) topLinearParent.getLayoutParams();
        topLinearParentParams.topMargin = gameData.scaleIntToWidth(25);

        LinearLayout.LayoutParams topLineParams = (LinearLayout.LayoutParams) topLine.getLayoutParams();
        topLineParams.topMargin = gameData.scaleIntToWidth(15);

        LinearLayout.LayoutParams chipLinearParams = (LinearLayout.LayoutParams) chipLinear.getLayoutParams();
        chipLinearParams.topMargin = gameData.scaleIntToWidth(20);

        LinearLayout.LayoutParams middleMainLinearParams = (LinearLayout.LayoutParams) middleMainLinear.getLayoutParams();
        middleMainLinearParams.width = gameData.scaleIntToWidth(920);
        middleMainLinearParams.topMargin = gameData.scaleIntToWidth(35);

        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        lineParams.width = gameData.scaleIntToWidth(920);
        lineParams.topMargin = gameData.scaleIntToWidth(5);

        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) coinIcon.getLayoutParams();
        iconParams.height = gameData.scaleIntToWidth(27);
        iconParams.width = gameData.scaleIntToWidth(27);
        iconParams.rightMargin = gameData.scaleIntToWidth(5);


        // This one LayoutParams instance is also assigned to offerwallText and storeText below, so
        // the three labels share one object, and editing it later resizes all three.
        LinearLayout.LayoutParams watchNow1Params = (LinearLayout.LayoutParams) watchNow1.getLayoutParams();
        watchNow1Params.width = gameData.scaleIntToWidth(235);
        watchNow1Params.height = gameData.scaleIntToWidth(100);
        watchNow1Params.bottomMargin = gameData.scaleIntToWidth(30);

        offerwallText.setLayoutParams(watchNow1Params);
        storeText.setLayoutParams(watchNow1Params);

        // Likewise, this instance is shared by the three icons, at 150 design units square.
        LinearLayout.LayoutParams watchNow2Params = (LinearLayout.LayoutParams) watchNow2.getLayoutParams();
        watchNow2Params.width = gameData.scaleIntToWidth(150);
        watchNow2Params.height = gameData.scaleIntToWidth(150);
        watchNow2Params.bottomMargin = gameData.scaleIntToWidth(25);

        offerwallIcon.setLayoutParams(watchNow2Params);
        storeIcon.setLayoutParams(watchNow2Params);

        // The watch button's params are reused for the store and offerwall buttons, so all three
        // stay 170 by 80 design units.
        LinearLayout.LayoutParams watchNowParams = (LinearLayout.LayoutParams) watchNowButton.getLayoutParams();
        watchNowParams.width = gameData.scaleIntToWidth(170);
        watchNowParams.height = gameData.scaleIntToWidth(80);

        storeBtn.setLayoutParams(watchNowParams);
        offerwallBtn.setLayoutParams(watchNowParams);

        // Sizes are given in raw pixels (COMPLEX_UNIT_PX) because scaleFloatToWidth already
        // returns device pixels; a density-based unit would scale them a second time.
        title.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(45));
        watchNowButton.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(25));
        offerwallBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(25));
        storeBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(25));
        chipText.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(25));
        offerwallText.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(43));
        storeText.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(43));
        watchNow1.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(43));

        title.setTypeface(fp.typeface);
        offerwallBtn.setTypeface(fp.typeface);
        storeBtn.setTypeface(fp.typeface);
        watchNowButton.setTypeface(fp.typeface);
        chipText.setTypeface(fp.typeface);
        watchNow1.setTypeface(fp.typeface);
        offerwallText.setTypeface(fp.typeface);
        storeText.setTypeface(fp.typeface);


        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    sound.playButtonClick();
                } catch (Exception ignored) {

                }

                Intent intent = new Intent(act, BuyChips.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        });

        // In landscape it tells every registered game screen handler about message 2009; otherwise
        // it only sets isLandscape to true. Either way it leaves the dialog open.
        offerwallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 8 ");
                    if (gameData.isLandscape) {
                        if (High_Low.messageHandler != null) {
                            High_Low.messageHandler.sendEmptyMessage(2009);
                        }
                        if (Andar_Bahar.messageHandler != null) {
                            Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                        }
                        if (ScratchGame.messageHandler != null) {
                            ScratchGame.messageHandler.sendEmptyMessage(2009);
                        }
                        if (MiniGame.handler != null) {
                            MiniGame.handler.sendEmptyMessage(2009);
                        }
                    } else {
                        gameData.isLandscape = true;
                    }
                    sound.playButtonClick();
                } catch (Exception e) {
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 10 ");
                }
            }
        });

        // Runs the same landscape handler notification, then opens BuyChips with the
        // "isShowEarnChipsfalse" extra set to false and sends a level-up event. The navigation
        // sits outside the try, so a sound failure does not block it.
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 13");

                    if (gameData.isLandscape) {
                        if (High_Low.messageHandler != null) {
                            High_Low.messageHandler.sendEmptyMessage(2009);
                        }
                        if (Andar_Bahar.messageHandler != null) {
                            Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                        }
                        if (ScratchGame.messageHandler != null) {
                            ScratchGame.messageHandler.sendEmptyMessage(2009);
                        }
                        if (MiniGame.handler != null) {
                            MiniGame.handler.sendEmptyMessage(2009);
                        }
                    } else {
                        gameData.isLandscape = true;
                    }
                    sound.playButtonClick();
                } catch (Exception e) {
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 14");
                }
                // The Intent is built on the application context, but it is started from act, so
                // the normal activity-stack launch applies.
                Intent intent = new Intent(act.getApplicationContext(), BuyChips.class);
                intent.putExtra("isShowEarnChipsfalse", false);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                ServerEvents.sendLevelUp();
                DebugLogger.log("_buyChips 12");
            }
        });


        // Notifies the game handlers, dismisses the dialog and sends a level-up event. Resetting
        // the field to null lets the next showOutOfChips call build a fresh dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 16");
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 17");
                    if (gameData.isLandscape) {
                        if (High_Low.messageHandler != null) {
                            High_Low.messageHandler.sendEmptyMessage(2009);
                        }
                        if (Andar_Bahar.messageHandler != null) {
                            Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                        }
                        if (ScratchGame.messageHandler != null) {
                            ScratchGame.messageHandler.sendEmptyMessage(2009);
                        }
                        if (MiniGame.handler != null) {
                            MiniGame.handler.sendEmptyMessage(2009);
                        }
                    } else {
                        gameData.isLandscape = true;
                    }
                    sound.playButtonClick();
                    if (outOfChipsDialog != null) {
                        dismissDialog(outOfChipsDialog);
                        outOfChipsDialog = null;
                        DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 19");
                    }
                    ServerEvents.sendLevelUp();
                } catch (Exception e) {
                    DebugLogger.log("_OPen OUT OF CHIPS DIALOGUE 20");
                }


            }
        });

        // The show step is posted 100 ms later on the calling thread's Looper and then switched to
        // act's UI thread. new Handler() throws on a thread without a Looper, in which case the
        // catch swallows it and the dialog is never shown.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the runnable runs, so it shows whatever
                            // outOfChipsDialog holds after the delay.
                            showDialog(outOfChipsDialog);
                        }
                    });

                }
            }, 100);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reacts to a lost connection that was neither a manual disconnect nor caused by a shown
     * banner. It pings the dashboard with 2005. Unless a video is ready, it also closes the
     * socket, turns notifications off and shows the no-internet alert on the UI thread.
     */
    private static void handleDisconnect() {
        if (!GameSettings.isManualDisconnect() && !gameData.isBannerShown) {
            DebugLogger.log("www isManualDisconnect 1 ");
            try {
                sendToDashboard(2005, "");
                // While isVideoReady is true only the log line runs, so the socket is left as it
                // is and no alert interrupts the video.
                if (gameData.isVideoReady) {
                    DebugLogger.log("www isManualDisconnect 2 ");
                } else {
                    // Closing the socket before the alert appears means the alert's Ok button
                    // reconnects from a clean, closed state.
                    socket.disconnect();
                    gameData.isNotifyOn = false;
                    DebugLogger.log("www isManualDisconnect 3 ");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInternetAlert();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DebugLogger.log("www isManualDisconnect");
        }
    }

    /**
     * Safe to call repeatedly: it cancels the dialog only if it is showing and always resets the
     * field, so showReconnectDialog can call it before building a new one.
     */
    public static void dismissReconnectDialog() {
        try {
            if (reconnectDialog != null) {
                if (reconnectDialog.isShowing())
                    reconnectDialog.cancel();
                reconnectDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the input unchanged if it cannot be decrypted
    private static String decrypt(String gzip) {
        // Base64-decodes the payload without line wrapping, AES-decrypts it with the shared IV and
        // the key bytes, and reads the result as UTF-8. Any failure (for example, input that is
        // already plain JSON and not valid Base64) falls through to the catch.
        String json;
        try {
            byte[] key = encryptionKey.getBytes("UTF-8");
            byte[] b = Base64.decode(gzip.getBytes("UTF-8"), Base64.NO_WRAP);
            byte[] d = AesCipher.decrypt(cipherIv, key, b);
            json = new String(d, "UTF-8");
        } catch (Exception e) {
            json = gzip;
        }
        return json;
    }

    /**
     * Hides the loader but keeps its reference, so loader == null checks elsewhere still see it. A
     * null socket throws after the hide, which the catch swallows.
     */
    public static void dismissLoader() {
        try {
            if (loader != null) {
                DebugLogger.log("_SOCKET_CONNECTION : loader dismissed");
                DebugLogger.log("_LOADER_RELEASE : dismissing on dismissConnectionLoader() method");
                loader.hideLoader();
                if (!socket.connected()) {
                    disconnectSocket();
                }
            } else {
                DebugLogger.log("_SOCKET_CONNECTION : loader null");
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Creates a new socket to serverUrl and connects. With showLoader true, it also starts
     * reconnect mode on the UI thread: it resets the attempt counter, replaces any loader, mutes
     * sound and shows "Reconnecting...". loginCallback, if given, is forwarded to the dashboard
     * once the connection is up.
     */
    public static void connectSocket(final boolean showLoader, final LoginResult loginCallback) {

        // The loader work is posted to the UI thread while socket creation continues on the
        // calling thread, so the loader can appear after the connect attempt has already started.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showLoader) {
                    DebugLogger.log("www _LOADER_RELEASE : showing loader on connect");
                    // Marking reconnect mode here is what later makes the connect listener resend
                    // the config or sign-up request.
                    setReconnecting(true);
                    connectAttempts = 0;
                    try {
                        if (loader != null)
                            loader.hideLoader();
                    } catch (Exception ignored) {
                    }
                    if (SettingScreen.handler != null) {
                        SettingScreen.handler.sendEmptyMessage(2009);
                    }

                    // Sound stays off while the loader is up; this method does not turn it back
                    // on.
                    gameData.soundEnabled = false;
                    loader = new LoaderView(activity);
                    loader.setMessage("Reconnecting...");
                    loader.showLoader();
                }
            }
        });

        try {
            // forceNew gives a fresh manager instead of sharing one with an older socket.
            // Socket.IO's own reconnection is capped at the preference retry limit, and timeout
            // bounds each connect attempt.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionAttempts = PreferenceManager.getRetryLimit();
            options.timeout = PreferenceManager.getTimeoutMs();

            socket = IO.socket(serverUrl, options);
            DebugLogger.log("<<<<<<<<IIIIIIIIIII : " + serverUrl);

            // The response listener is attached before connect so that no "res" frame is missed.
            socket.on("res", responseListener);
            // Socket.IO waits 5000 ms between its automatic reconnection attempts.
            socket.io().reconnectionDelay(5000L);
            socket.connect();
            // On connect, it clears the no-internet and resume dialogs, clears the
            // manual-disconnect flag and resets the counter. If this was a reconnect after the
            // config had already been requested, it resends sign-up or config and sets
            // reconnectUnderWay, so the later "SP" reply makes dispatchMessage re-request the
            // blocked list and the followed users.
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DebugLogger.log("WWWWWWWWWWWWWW SOCKET IS CONNECTED:: " + Arrays.toString(args));
                    DebugLogger.log("_SOCKET_CONNECTION : connected to : " + serverUrl);
                    DebugLogger.log("WWWWWWWWWWWWWW SOCKET IS EVENT_CONNECT_:: " + Arrays.toString(args));
                    // Dialogs are only dismissed when the current activity is not finishing, which
                    // avoids touching a window that is being torn down.
                    if (resumeDialog != null && resumeDialog.isShowing() && !activity.isFinishing()) {
                        dismissDialog(resumeDialog);
                    }
                    if (noInternetDialog != null && noInternetDialog.isShowing() && !activity.isFinishing()) {
                        dismissDialog(noInternetDialog);
                    }
                    GameSettings.setManualDisconnect(false);
                    connectAttempts = 0;
                    // Both conditions are needed: a first-time connect before any config request
                    // sends nothing here, and a reconnect that happens before the config was
                    // requested leaves reconnecting set.
                    if (isReconnecting() && gameData.configRequested) {
                        if (gameData.isTournament) {
                            ServerEvents.sendSignUpEvent();
                        } else {
                            ServerEvents.sendConfigRequest();
                        }
                        setReconnecting(false);
                        gameData.reconnectUnderWay = true;
                    }

                    try {
                        // A login result is handed to the dashboard as message 2017 only when the
                        // dashboard handler exists; reconnectUnderWay is cleared, so this connect
                        // is treated as a fresh login rather than a resume.
                        if (loginCallback != null && DashBoard.mainHandler != null) {
                            DebugLogger.log("_facebook send login result");
                            gameData.reconnectUnderWay = false;
                            Message message = new Message();
                            message.what = 2017;
                            message.obj = loginCallback;
                            DashBoard.mainHandler.sendMessage(message);
                        }
                    } catch (Exception ignore) {

                    }

                    // Every successful connect, first or repeated, ends with message 2001 to the
                    // current UI handler.
                    dispatchMessage(2001, "Socket Connected");
                }
            });
            // Counts failed attempts only while PreferenceManager.isInterstitialEnabled() is true.
            // Below the retry limit it shows a loader if none is held and no config was requested.
            // At the limit it stops reconnecting on the UI thread. For example, with a limit of 3,
            // errors 1 and 2 take the first branch and error 3 gives up and resets the counter to
            // 0.
            socket.on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DebugLogger.log("WWWWWWWWWWWWWW SOCKET IS EVENT_CONNECT_ERROR:: " + Arrays.toString(args));

                    if (PreferenceManager.isInterstitialEnabled()) {
                        connectAttempts += 1;
                        DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION : tried : " + connectAttempts);
                        if (connectAttempts < PreferenceManager.getRetryLimit()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A loader is created only if the field holds none, and only
                                    // before the config request, so the first connection attempts
                                    // can show progress.
                                    if (loader == null) {
                                        if (!gameData.configRequested) {
                                            loader = new LoaderView(activity);
                                            loader.setMessage("Reconnecting...");
                                            DebugLogger.log("wwwwwwwwwwwwwww _LOADER_RELEASE 1111: showing loader on Connect ERROR 1 ");
                                            loader.showLoader();
                                            if (SettingScreen.handler != null) {
                                                SettingScreen.handler.sendEmptyMessage(2009);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gives up on the UI thread: it hides the loader, clears the
                                    // reconnect flags and the manual-disconnect flag, so the
                                    // handleDisconnect guard passes and the no-internet alert can
                                    // appear.
                                    dismissLoader();
                                    connectAttempts = 0;
                                    setReconnecting(false);
                                    gameData.reconnectUnderWay = false;
                                    GameSettings.setManualDisconnect(false);
                                    handleDisconnect();
                                }
                            });

                            // Also reset right away on the socket thread, so an error that arrives
                            // before the posted runnable runs starts counting from zero.
                            connectAttempts = 0;
                            DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION in : tried : " + connectAttempts);
                        }
                    } else {
                        DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION : PreferenceManager.isReconnect() : " + PreferenceManager.isInterstitialEnabled());
                    }
                }
            });
            // Generic socket errors and connect timeouts are only logged; retry and give-up
            // decisions are made in connect_error.
            socket.on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DebugLogger.log("WWWWWWWWWWWWWW SOCKET IS EVENT_ERROR:: " + Arrays.toString(args));
                }
            });
            socket.on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DebugLogger.log("WWWWWWWWWWWWWW SOCKET IS EVENT_CONNECT_TIMEOUT:: " + Arrays.toString(args));
                }
            });
            // On every disconnect it turns notifications off and sends 2005 to the UI handler and
            // to the dashboard. If the drop was unexpected and the app is visible and unlocked, it
            // shows a reconnect loader and leaves recovery to Socket.IO's own reconnection.
            // Otherwise, unless a banner is shown, it falls back to handleDisconnect.
            socket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DebugLogger.log("WWWWWWWWWWWWWW SOCKET IS EVENT_DISCONNECT");
                    gameData.isNotifyOn = false;
                    dispatchMessage(2005, "Socket DISCONNECT");
                    sendToDashboard(2005, "");
                    // All five must hold: no banner, not a manual disconnect, the preference
                    // enabled, the app in the foreground and the device not locked. A manual
                    // disconnect (the Ok or restart buttons set that flag first) therefore never
                    // triggers the loader.
                    if (!gameData.isBannerShown && !GameSettings.isManualDisconnect() && PreferenceManager.isInterstitialEnabled() && isAppInForeground(activity) && !isDeviceLocked()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setReconnecting(true);
                                DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION showing loader");
                                try {
                                    if (loader != null)
                                        loader.hideLoader();
                                } catch (Exception ignored) {
                                }
                                if (SettingScreen.handler != null) {
                                    SettingScreen.handler.sendEmptyMessage(2009);
                                    DebugLogger.log("_Setting :: 11");
                                }
                                try {
                                    if (DashBoard.mainHandler != null) {
                                        // Sends 2038 to the dashboard before the loader appears.
                                        DashBoard.mainHandler.sendEmptyMessage(2038);

                                    }
                                } catch (Exception ignored) {
                                }
                                gameData.soundEnabled = false;
                                loader = new LoaderView(activity);
                                loader.setMessage("Reconnecting...");
                                DebugLogger.log("wwwwwwwwwwwwwww _LOADER_RELEASE : showing loader on disconnect");
                                // Marks a resume in progress, so the next connect plus the "SP"
                                // reply trigger the follow-up requests in dispatchMessage.
                                gameData.reconnectUnderWay = true;
                                loader.showLoader();
                            }
                        });
                    } else {

                        // handleDisconnect checks the manual flag again itself, so a deliberate
                        // disconnect ends here with only reconnectUnderWay cleared.
                        if (!gameData.isBannerShown) {
                            handleDisconnect();
                            gameData.reconnectUnderWay = false;
                        }
                        DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION myData.isReconnect : " + gameData.isBannerShown);
                        DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION PreferenceManager.getIsManualDisconnection() : " + GameSettings.isManualDisconnect());
                        DebugLogger.log("wwwwwwwwwwwwwww _SOCKET_CONNECTION PreferenceManager.isReconnect() : " + PreferenceManager.isInterstitialEnabled());
                    }
                }
            });
        } catch (Exception e) {
            DebugLogger.log("WWWWWWWWWWWWWW SOCKET EXCEPTION");
        }
    }

    /**
     * Always clears DashBoard.isDialogOpen, even for a null or hidden dialog. A themed Dialog
     * wraps its Activity in a ContextThemeWrapper, so one getBaseContext call reaches the
     * Activity. The dismiss is skipped when that Activity is finishing or destroyed, and any
     * exception is swallowed.
     */
    public static void dismissDialog(Dialog dialog) {
        DashBoard.isDialogOpen = false;
        if (dialog == null) return;
        try {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Disconnects only a connected socket, so calling it twice, or before any connect, has no
     * effect; a null socket ends in the catch.
     */
    public static void disconnectSocket() {
        try {
            if (socket.connected())
                socket.disconnect();
        } catch (Exception ignored) {
        }
    }

    // Returns the input unchanged if it cannot be encrypted
    private static String encrypt(String json) {
        // The reverse of decrypt: it AES-encrypts the UTF-8 bytes with the same IV and key, then
        // Base64-encodes them without line breaks so the result is a single-line string for emit.
        String gzip;
        try {
            byte[] key = encryptionKey.getBytes("UTF-8");
            byte[] e = AesCipher.encrypt(cipherIv, key, json.getBytes("UTF-8"));
            gzip = Base64.encodeToString(e, Base64.NO_WRAP);
        } catch (Exception e) {
            gzip = json;
        }
        return gzip;
    }

    /**
     * Replaces errorDialog with a small alert for a server error. errorCode picks the buttons:
     * 1111 shows Buy Chips, 1112 and 1113 hide the close icon, and every other code hides Buy
     * Chips. Code 2222 also turns Ok into "Buy Now", which opens CoinStore. Anything that throws
     * while it is built is swallowed, so no dialog appears.
     */
    private static void showErrorDialog(final int errorCode, String message, String title) {
        try {
            DebugLogger.log("www : errrr -4");
            int w = 700;
            int h = 360;

            // The previous error dialog is dismissed before the field is overwritten; otherwise it
            // would stay on screen with no reference to close it.
            dismissDialog(errorDialog);
            errorDialog = new Dialog(activity, R.style.Theme_Transparent);

            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.alert_dialog_small);
            errorDialog.setCancelable(false);
            errorDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            final SoundManager sound = SoundManager.getInstance(activity);
            FontProvider fp = new FontProvider(activity.getAssets());

            FrameLayout frame = errorDialog.findViewById(R.id.main_frame);
            LinearLayout mainLinear = errorDialog.findViewById(R.id.main_linear);
            TextView username = errorDialog.findViewById(R.id.username_txt);
            ImageView line = errorDialog.findViewById(R.id.line);
            TextView messageTxt = errorDialog.findViewById(R.id.message);

            Button buyChipsBtn = errorDialog.findViewById(R.id.button2);
            Button okBtn = errorDialog.findViewById(R.id.button1);
            Button storeBtn = errorDialog.findViewById(R.id.button4);
            ImageView closeBtn = errorDialog.findViewById(R.id.close);

            username.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(40));
            messageTxt.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
            okBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
            buyChipsBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));

            username.setTypeface(fp.typeface);
            messageTxt.setTypeface(fp.typeface);
            okBtn.setTypeface(fp.typeface);
            buyChipsBtn.setTypeface(fp.typeface);

            username.setText(title + "");
            messageTxt.setText(message + "");
            okBtn.setText("Ok");
            buyChipsBtn.setText("Buy Chips");

            // The frame is 700 by 360 design units, with the width scaled by screen width and the
            // height by screen height, so its aspect ratio follows the screen.
            w = gameData.scaleIntToWidth(w);
            h = gameData.scaleIntToHeight(h);
            frame.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));

            FrameLayout.LayoutParams closeBtnParam = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
            int cs = gameData.scaleIntToWidth(70);
            closeBtnParam.height = cs;
            closeBtnParam.width = cs;
            closeBtnParam.topMargin = gameData.scaleIntToWidth(10);
            closeBtnParam.rightMargin = gameData.scaleIntToWidth(10);

            w = gameData.scaleIntToWidth(650);
            mainLinear.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            w = gameData.scaleIntToWidth(330);
            // The divider keeps a 5:160 ratio to its width. For example, a scaled width of 330
            // gives 5 * 330 / 160 = 10 after integer division.
            h = 5 * w / 160;
            LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(w, h);
            // These 15-pixel margins are raw device pixels and are not scaled like the other
            // sizes.
            lineParam.bottomMargin = 15;
            lineParam.topMargin = 15;
            line.setLayoutParams(lineParam);

            w = gameData.scaleIntToWidth(177);
            // Buttons keep the 177:77 artwork ratio, and margins are one fifth of the height. For
            // example, w = 177 gives h = 77 and margins of 15.
            h = 77 * w / 177;
            LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(w, h);
            buyParams.leftMargin = h / 5;
            buyParams.topMargin = h / 5;

            okBtn.setLayoutParams(buyParams);
            // storeBtn shares the same params object as okBtn, so both are laid out identically.
            storeBtn.setLayoutParams(buyParams);

            w = gameData.scaleIntToWidth(177);
            h = 77 * w / 177;
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(w, h);
            okParams.topMargin = h / 5;
            okParams.leftMargin = w / 10;
            buyChipsBtn.setLayoutParams(okParams);


            // The close icon gets a click listener only in the 2222 branch below; for other codes
            // it keeps whatever the layout defines.
            if (errorCode == 1111) {
                buyChipsBtn.setVisibility(View.VISIBLE);
            } else if (errorCode == 1112 || errorCode == 1113) {
                closeBtn.setVisibility(View.GONE);
            } else {
                buyChipsBtn.setVisibility(View.GONE);
            }

            if (errorCode == 2222) {
                okBtn.setText("Buy Now");
                closeBtn.setVisibility(View.VISIBLE);
                closeBtn.bringToFront();
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            sound.playButtonClick();
                            if (errorDialog.isShowing()) {
                                DebugLogger.log("www : errrr 5");
                                dismissDialog(errorDialog);
                                if (High_Low.messageHandler != null) {
                                    High_Low.messageHandler.sendEmptyMessage(2009);
                                }
                                if (Andar_Bahar.messageHandler != null) {
                                    Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                                }

                                if (ScratchGame.messageHandler != null) {
                                    ScratchGame.messageHandler.sendEmptyMessage(2009);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            // Ok dismisses the dialog unless the activity is finishing, tells the game screens
            // about 2009, and opens CoinStore only for 2222. Notifications gets 2009 on every tap,
            // even when the dialog was already hidden.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (sound != null)
                            sound.playButtonClick();
                        if (errorDialog.isShowing()) {
                            DebugLogger.log("www : errrr -5");
                            if (!activity.isFinishing()) {
                                dismissDialog(errorDialog);
                            }

                            if (High_Low.messageHandler != null) {
                                High_Low.messageHandler.sendEmptyMessage(2009);
                            }
                            if (Andar_Bahar.messageHandler != null) {
                                Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                            }

                            if (ScratchGame.messageHandler != null) {
                                ScratchGame.messageHandler.sendEmptyMessage(2009);
                            }

                            if (errorCode == 2222) {
                                Intent adIntent = new Intent(activity, CoinStore.class);
                                activity.startActivity(adIntent);
                                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                            }
                        }
                        if (Notifications.messageHandler != null) {
                            Message message = new Message();
                            message.what = 2009;
                            Notifications.messageHandler.sendMessage(message);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // Buy Chips always navigates to BuyChips after notifying the game screens, including
            // MiniGame, which the Ok button does not notify.
            buyChipsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!activity.isFinishing()) {
                        dismissDialog(errorDialog);
                    }
                    try {
                        if (High_Low.messageHandler != null) {
                            High_Low.messageHandler.sendEmptyMessage(2009);
                        }
                        if (Andar_Bahar.messageHandler != null) {
                            Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                        }

                        if (ScratchGame.messageHandler != null) {
                            ScratchGame.messageHandler.sendEmptyMessage(2009);
                        }

                        if (MiniGame.handler != null) {
                            MiniGame.handler.sendEmptyMessage(2009);
                        }
                    } catch (Exception ignored) {
                    }
                    if (sound != null)
                        sound.playButtonClick();
                    Intent intent = new Intent(activity, BuyChips.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                }
            });

            showDialog(errorDialog);
        } catch (Exception ignored) {

        }

    }


    /**
     * Returns true only when mobile or Wi-Fi reports CONNECTED; a null context, a missing
     * ConnectivityManager or any other network type counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mobileWifi, wifiNetwork;
        if (conMgr != null) {
            mobileWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (mobileWifi != null && mobileWifi.getState() == NetworkInfo.State.CONNECTED) || (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED);
        }

        return false;
    }

    /**
     * Requires two signals: the top activity of the most recent task belongs to this package, and
     * this process has foreground importance. If either fails, the result is false, and the
     * disconnect listener then skips the reconnect loader.
     */
    public static boolean isAppInForeground(Context context) {
        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = null;
        if (activityManager != null) {
            runningTasks = activityManager.getRunningTasks(1);
        }
        if (runningTasks != null) {
            for (int i = 0; i < runningTasks.size(); i++) {
                String pn = runningTasks.get(i).topActivity.getPackageName();
                if (pn.equalsIgnoreCase(context.getPackageName())) {
                    foreground = true;
                }
            }
        }
        // The system lists the app's own task even while it is in the background.
        ActivityManager.RunningAppProcessInfo ownProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(ownProcess);
        return foreground && ownProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    private static boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Receives internal codes chosen by handleEvent, not server codes. It parses each payload,
     * stores a counter or balance in shared state, and tells screens to refresh, mostly as message
     * 1053. Any parse failure is swallowed and skips the remaining steps of that branch, including
     * the forwarding.
     */
    private static void handleCountUpdate(int code, String message) {
        try {

            // The "NOF" and "ROF" events both overwrite notificationCount from data.cnt and
            // forward the same 1053 refresh.
            if (code == 1050) {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.notificationCount = data.getInt("cnt");
                sendToDashboardOrOffer(1053, message);
                sendToPlayingActivity(1053, message);
            } else if (code == 1051) {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.notificationCount = data.getInt("cnt");
                sendToDashboardOrOffer(1053, message);
                sendToPlayingActivity(1053, message);
            } else if (code == 1052) {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.streakCount = data.getInt("cnt");
                sendToDashboardOrOffer(1053, message);
                sendToPlayingActivity(1053, message);
                dispatchMessage(1052, message);
            } else if (code == 1053) {
                // The "DC" event is applied only when err is false; streakCount comes from NC and
                // notificationCount from OUC.
                JSONObject jsonObject = new JSONObject(message);
                if (!jsonObject.getBoolean("err")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    gameData.streakCount = data.getInt("NC");
                    gameData.notificationCount = data.getInt("OUC");
                    sendToDashboardOrOffer(1053, message);
                    sendToPlayingActivity(1053, message);
                }
            } else if (code == 1056) {
                // For the "UC" event, chips are stored, then 1053 goes to the UI handler. The
                // dashboard gets its own copy only when it is not already the UI handler, which
                // avoids a duplicate refresh.
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                long chipss = data.getLong("chips");
                PreferenceManager.setChips(chipss);
                DebugLogger.log("CHHHHHHHHIPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPSSSSSSSSSSSSSSSSSSSSSSSSSSS : " + chipss);
                DebugLogger.log("CHHHHHHHHIPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPSSSSSSSSSSSSSSSSSSSSSSSSSSS : " + PreferenceManager.getChips());
                dispatchMessage(1053, message);
                if (DashBoard.mainHandler != gameData.uiHandler) {
                    sendToDashboard(1053, message);
                }
                // The lucky-winner screen gets the raw payload under code 1056 so it can read the
                // new balance itself.
                if (Lucky_winner_ownuser.messageHandler != null) {
                    Message message1 = new Message();
                    message1.what = 1056;
                    message1.obj = message;
                    Lucky_winner_ownuser.messageHandler.sendMessage(message1);
                }
            } else if (code == 2060) {
                // The "UCO" event stores the coin balance from data.coin and refreshes only
                // through the UI handler.
                PreferenceManager.setCoins(new JSONObject(message).getJSONObject("data").getLong("coin"));
                dispatchMessage(1053, message);
            } else if (code == 1032) {
                JSONObject jsonObject = new JSONObject(message);
                if (!jsonObject.getBoolean("err")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    PreferenceManager.setChips(data.getLong("chips"));
                    dispatchMessage(1053, message);
                }
            } else if (code == 1052) {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.streakCount = data.getInt("cnt");
                sendToDashboardOrOffer(1053, message);
                sendToPlayingActivity(1053, message);
                dispatchMessage(1052, message);
            } else if (code == 2086) {
                // Quest count comes from data.tqcount and is broadcast to the dashboard, the
                // playing screen and, as 1052, the UI handler.
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.questCount = data.getInt("tqcount");
                sendToDashboardOrOffer(1053, message);
                sendToPlayingActivity(1053, message);
                dispatchMessage(1052, message);

                DebugLogger.log("QUEST COUNT " + gameData.questCount);
            } else if (code == 2055) {
                // The "GCMC" event stores data.ct into pageSize and forwards it to the UI handler
                // as 2055.
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.pageSize = data.getInt("ct");
                sendToDashboardOrOffer(1053, message);
                sendToPlayingActivity(1053, message);
                dispatchMessage(2055, message);

            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the static activity for the system service, so it throws if no activity has been set; a
     * missing KeyguardManager counts as unlocked.
     */
    private static boolean isDeviceLocked() {
        KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM != null && myKM.inKeyguardRestrictedInputMode();
    }

    /**
     * Routes one decrypted event. The routing is three independent if-else chains followed by
     * standalone ifs, so one name can match more than once. "CPTOP" reaches PlayingActivity as
     * 45124 and the UI handler as 45215, and "GPGC" is delivered under two codes.
     */
    private static void handleEvent(String en, String message) throws JSONException {
        new StringBuilder().append("GotEvent: ").append(message);
        // Any event except the heartbeat first pings the dashboard with 2012.
        if (!en.equals("HB")) {
            sendToDashboard(2012, "");
        }
        // While a video is ready, every event is dropped after the 2012 ping, including state
        // updates such as chips or counts.
        if (gameData.isVideoReady) return;
        if (en.equals("PLAY")) {
            sendToPlayingActivity(1005, message);
        } else if (en.equals("INVITEALL")) {
            sendToPlayingActivity(2090, message);
        } else if (en.equals("GTI")) {
            dispatchMessage(1018, message);
        } else if (en.equals("NU")) {
            sendToPlayingActivity(1011, message);
        } else if (en.equals("RU")) {
            // When the removed user is this player, the open info and error dialogs are closed
            // before the playing screen gets 1010. A payload without data.id only skips the dialog
            // step.
            try {
                JSONObject responseObject = new JSONObject(message).getJSONObject("data");
                String playerId = responseObject.getString("id");
                if (playerId.equals(PreferenceManager.getId())) {
                    if (infoDialog != null && infoDialog.isShowing()) {
                        dismissDialog(infoDialog);
                    }
                    if (errorDialog != null && errorDialog.isShowing()) {
                        dismissDialog(errorDialog);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendToPlayingActivity(1010, message);

        } else if (en.equals("GS")) {
            sendToPlayingActivity(1017, message);
        } else if (en.equals("TC")) {
            sendToPlayingActivity(1014, message);
        } else if (en.equals("PC")) {
            sendToPlayingActivity(1016, message);
        } else if (en.equals("NH")) {
            sendToPlayingActivity(1015, message);
        } else if (en.equals("PT")) {
            sendToPlayingActivity(1013, message);
        } else if (en.equals("CPTOP")) {
            sendToPlayingActivity(45124, message);
        } else if (en.equals("TOC")) {
            sendToPlayingActivity(1008, message);
        } else if (en.equals("WOR")) {
            sendToPlayingActivity(1007, message);
        } else if (en.equals("OHC")) {
            sendToPlayingActivity(1020, message);
        } else if (en.equals("CB")) {
            sendToPlayingActivity(1048, message);
        } else if (en.equals("WIN")) {
            sendToPlayingActivity(1012, message);
        } else if (en.equals("CM")) {
            sendToPlayingActivity(1029, message);
        } else if (en.equals("NOTI")) {
            dispatchMessage(1055, message);
        } else if (en.equals("SG")) {
            sendToPlayingActivity(1034, message);
        } else if (en.equals("SHC")) {
            sendToPlayingActivity(1085, message);
        } else if (en.equals("config")) {
            dispatchMessage(1071, message);
        } else if (en.equals("BL")) {
            dispatchMessage(1002, message);
        } else if (en.equals("WAIT")) {
            dispatchMessage(1009, message);
        } else if (en.equals("SP")) {
            // The "SP" event also ends the reconnect loader; message 1022 then triggers the
            // post-reconnect work in dispatchMessage.
            dismissLoader();
            dispatchMessage(1022, message);
        } else if (en.equals("UPIT")) {
            dispatchMessage(1023, message);
        } else if (en.equals("FDBK")) {
            dispatchMessage(1024, message);
        } else if (en.equals("ABR")) {
            dispatchMessage(1025, message);
        }

        // The second chain. Its matches do not depend on the first chain, so names such as "CPTOP"
        // and "DBC" can hit both chains.
        if (en.equals("OnlineUser")) {
            sendToDashboardOrOffer(2091, message);
        } else if (en.equals("RBR")) {
            dispatchMessage(1026, message);
        } else if (en.equals("AB")) {
            dispatchMessage(1027, message);
        } else if (en.equals("RB")) {
            dispatchMessage(1028, message);
        } else if (en.equals("ST")) {
            dispatchMessage(1030, message);
        } else if (en.equals("WW")) {
            // The weekly winners payload is cached in shared state as well as forwarded, so a
            // screen opened later can read it.
            gameData.weeklyWinnersData = message;
            new StringBuilder().append("handleMessage:  Response.WEEKLY_WINNER  specialoffer ").append(message);
            sendToDashboardOrOffer(1063, message);
        } else if (en.equals("DBC")) {
            dispatchMessage(1032, message);
        } else if (en.equals("GAGIF")) {
            dispatchMessage(1033, message);
        } else if (en.equals("LB")) {
            dispatchMessage(1036, message);
        } else if (en.equals("IFB")) {
            dispatchMessage(1037, message);
        } else if (en.equals("OFI")) {
            dispatchMessage(1038, message);
        } else if (en.equals("ITJT")) {
            dispatchMessage(1039, message);
        } else if (en.equals("SCI")) {
            dispatchMessage(3041, message);
        } else if (en.equals("SCTF")) {
            dispatchMessage(3040, message);
        } else if (en.equals("JTB")) {
            dispatchMessage(1054, message);
        } else if (en.equals("GFI")) {
            dispatchMessage(1040, message);
        } else if (en.equals("MTI")) {
            dispatchMessage(1041, message);
        } else if (en.equals("MT")) {
            dispatchMessage(1042, message);
        } else if (en.equals("EN")) {
            dispatchMessage(1043, message);
        } else if (en.equals("CS")) {
            dispatchMessage(1044, message);
        } else if (en.equals("GAA")) {
            dispatchMessage(1045, message);
        } else if (en.equals("CA")) {
            dispatchMessage(1046, message);
        } else if (en.equals("GN")) {
            dispatchMessage(1047, message);
        } else if (en.equals("PRTB")) {
            dispatchMessage(1049, message);
        } else if (en.equals("CPTOP")) {
            dispatchMessage(45215, message);
        } else if (en.equals("DUN")) {
            dispatchMessage(1059, message);
        } else if (en.equals("FBFI")) {
            dispatchMessage(1067, message);
        } else if (en.equals("ONLINEFI")) {
            dispatchMessage(3001, message);
        } else if (en.equals("BI")) {
            dispatchMessage(1068, message);
        } else if (en.equals("AFI")) {
            dispatchMessage(1068, message);
        } else if (en.equals("BUI")) {
            dispatchMessage(1069, message);
        } else if (en.equals("SO")) {
            dispatchMessage(1073, message);
        } else if (en.equals("HP")) {
            dispatchMessage(1074, message);
        } else if (en.equals("UBU")) {
            dispatchMessage(1058, message);
        } else if (en.equals("WWN")) {
            dispatchMessage(1079, message);
        } else if (en.equals("DB")) {
            dispatchMessage(1031, message);
        } else if (en.equals("RCONNECT")) {
            disconnectSocket();
            // "ERROR", "Mmn" and "Mmr" map to internal codes 1006, 1076 and 1077 handled by
            // handleErrorResponse.
            handleErrorResponse(1060, message);
        } else if (en.equals("ERROR")) {
            handleErrorResponse(1006, message);
        } else if (en.equals("Mmn")) {
            handleErrorResponse(1076, message);
        } else if (en.equals("Mmr")) {
            handleErrorResponse(1077, message);
        } else if (en.equals("NOF")) {
            // Count and balance events are translated to internal codes that handleCountUpdate
            // parses before forwarding.
            handleCountUpdate(1050, message);
        } else if (en.equals("ROF")) {
            handleCountUpdate(1051, message);
        } else if (en.equals("NC")) {
            handleCountUpdate(1052, message);
        } else if (en.equals("DC")) {
            handleCountUpdate(1053, message);
        } else if (en.equals("UC")) {
            handleCountUpdate(1056, message);
        } else if (en.equals("DBC")) {
            handleCountUpdate(1032, message);
        } else if (en.equals("GSCBN")) {
            // Sent through the same UI-handler path as sendMainMessage.
            sendMainMessageCopy(2092, message);
        } else if (en.equals("GPTL")) {
            sendMainMessageCopy(512462, message);
        }

        // The third chain, checked independently of the two above.
        if (en.equals("UCO")) {
            handleCountUpdate(2060, message);
        } else if (en.equals("GMBB")) {
            sendToPlayingActivity(1035, message);
        } else if (en.equals("LU")) {
            DebugLogger.log("LEVEL_UP GOT FOR SENT::: 2  ");
            sendToDashboardOrOffer(2070, message);
        } else if (en.equals("FBB")) {
            sendToDashboardOrOffer(1066, message);
        } else if (en.equals("RGB")) {
            sendToDashboardOrOffer(1078, message);
        } else if (en.equals("VB")) {
            sendToDashboardOrOffer(1080, message);
        } else if (en.equals("RJTI")) {
            sendToDashboardOrOffer(1081, message);
        } else if (en.equals("RJT")) {
            sendToDashboardOrOffer(1082, message);
        } else if (en.equals("HB")) {
            // The heartbeat reaches only the dashboard, as 1075, and nothing else.
            sendToDashboard(1075, message);
        } else if (en.equals("UCARD")) {
            sendToPlayingActivity(2014, message);
        } else if (en.equals("SC")) {
            // Uses the named constants in Response rather than a literal code.
            sendToPlayingActivity(Response.GET_SCRATCH_LIST_RESPONSE, message);
        } else if (en.equals("CT")) {
            sendToChipsHistory(2016, message);
        } else if (en.equals("HLIN")) {
            dispatchMessage(2018, message);
        } else if (en.equals("HLR")) {
            dispatchMessage(2019, message);
        } else if (en.equals("HLCR")) {
            // High-low results go only to that screen's handler and are lost if it is not open.
            sendToHighLow(2020, message);
        }
        // Scratch individual
        else if (en.equals("SCIN")) {
            dispatchMessage(2021, message);
        } else if (en.equals("SCRS")) {
            dispatchMessage(2022, message);
        } else if (en.equals("SCRRE")) {
            sendToScratchGame(2023, message);
        }

        // andarbahar
        else if (en.equals("ABIN")) {
            dispatchMessage(2024, message);
        } else if (en.equals("ABS")) {
            dispatchMessage(2025, message);
        } else if (en.equals("GC")) {
            sendToAndarBahar(2026, message);
        } else if (en.equals("WINAB")) {
            sendToAndarBahar(2027, message);
        } else if (en.equals("THCARD")) {
            sendToAndarBahar(2029, message);
        } else if (en.equals("CH")) {
            sendToPlayingActivity(2033, message);
        } else if (en.equals("MGPL")) {
            // Stores the data field as text for later use; optString yields an empty string when
            // it is missing, so dispatch still happens.
            DashBoard.miniGamePrices = new JSONObject(message).optString("data");
            dispatchMessage(2041, message);
        } else if (en.equals("NM")) {
            dispatchMessage(2035, message);
        } else if (en.equals("OFFI")) {
            dispatchMessage(2044, message);
        } else if (en.equals("SWITCH")) {
            dispatchMessage(1064, message);
        } else if (en.equals("LDWAD")) {
            dispatchMessage(2093, message);
        }

        // The standalone ifs below each test one more name; each name matches at most one of them,
        // except "GPGC".
        if (en.equals("IU")) {
            dispatchMessage(2094, message);
        }

        if (en.equals("GCTH")) {
            dispatchMessage(2054, message);
        }

        if (en.equals("GGCH")) {
            sendToInbox(2051, message);
        }

        if (en.equals("PRC")) {
            dispatchMessage(2056, message);
        }

        if (en.equals("GCMC")) {
            handleCountUpdate(2055, message);
        }

        // Prefers the dashboard (or its special-offer fallback), and goes to the login screen only
        // when no dashboard handler exists.
        if (en.equals("GPGC")) {
            if (DashBoard.mainHandler != null) {
                sendToDashboardOrOffer(Response.GPGC, message);
            } else {
                if (LoginActivity.messageHandler != null) {
                    Message message2 = new Message();
                    message2.what = Response.GPGC;
                    message2.obj = message;
                    if (LoginActivity.messageHandler != null)
                        LoginActivity.messageHandler.sendMessage(message2);
                }
            }
        }

        if (en.equals("SSG")) {
            dispatchMessage(2127, message);
        }

        if (en.equals("SPIN")) {
            dispatchMessage(2126, message);
        }

        if (en.equals("CNS")) {
            dispatchMessage(Response.CNS, message);
        }

        if (en.equals("GPGCC")) {
            dispatchMessage(2089, message);
        }

        if (en.equals("SHL")) {
            sendToHighLow(2061, message);
        }

        if (en.equals("HLACT")) {
            sendToHighLow(2062, message);
        }

        if (en.equals("GSCB")) {
            sendToScratchGame(2063, message);
        }

        if (en.equals("Other")) {
            sendToScratchGame(2064, message);
        }

        if (en.equals("SCRES")) {
            sendToScratchGame(2065, message);
        }

        if (en.equals("ADDSHOW")) {
            // The ad flag is parsed and persisted before being forwarded; see handleAdFlag.
            handleAdFlag(2066, message);
        }

        if (en.equals("SAB")) {
            sendToAndarBahar(2067, message);
        }

        if (en.equals("ABWIN")) {
            sendToAndarBahar(2068, message);
        }
        if (en.equals("THCARDS")) {
            sendToAndarBahar(2069, message);
        }

        if (en.equals("LWL")) {
            sendToLuckyCard(2077, message);
        }

        if (en.equals("GMLC")) {
            sendToLuckyCard(2078, message);
        }

        if (en.equals("CLC")) {
            sendToLuckyCard(2079, message);
        }

        // Unlike "GPGC", this event prefers the login screen and falls back to the dashboard only
        // when login is not running.
        if (en.equals("LDWL")) {
            Message message2 = new Message();
            message2.what = 2083;
            message2.obj = message;
            if (LoginActivity.messageHandler != null) {
                LoginActivity.messageHandler.sendMessage(message2);
            } else {
                if (DashBoard.mainHandler != null)
                    DashBoard.mainHandler.sendMessage(message2);
            }
        }

        if (en.equals("OPS")) {
            sendToLuckyCard(2080, message);
        }

        if (en.equals("QUL")) {
            sendToQuestAchievement(2084, message);
        }

        if (en.equals("QRC")) {
            sendToQuestAchievement(2085, message);
        }

        if (en.equals("QUC")) {
            handleCountUpdate(2086, message);
        }

        if (en.equals("ILD")) {
            sendToDashboardOrOffer(2088, message);
        }

        if (en.equals("RGS")) {
            sendToDashboardOrOffer(1083, message);
        }

        if (en.equals("FBC")) {
            sendToDashboardOrOffer(1801, message);
        }

        if (en.equals("BU")) {
            sendMainMessage(1057, message);
        }

        // This second "GPGC" match always runs as well, so the dashboard or offer screen also
        // receives it as 3079.
        if (en.equals("GPGC")) {
            sendToDashboardOrOffer(3079, message);
        }


    }

    /**
     * Delivers to whichever screen is registered as the shared UI handler; the message is dropped
     * if there is none.
     */
    private static void sendMainMessage(int code, String message) {

        Message message1 = new Message();
        message1.what = code;
        message1.obj = message;
        if (gameData.uiHandler != null)
            gameData.uiHandler.sendMessage(message1);
    }

    /**
     * Shows the no-internet alert unless it is already visible, and first sends 2010 to the UI
     * handler. Its Ok button does nothing while the device is still offline. Once online, it
     * disconnects on purpose and starts a fresh connect with the reconnect loader.
     */
    private static void showInternetAlert() {
        try {
            if (noInternetDialog != null && noInternetDialog.isShowing()) {
                return;
            }
            Message message = new Message();
            message.what = 2010;
            if (gameData.uiHandler != null)
                gameData.uiHandler.sendMessage(message);

            noInternetDialog = new Dialog(activity, R.style.Theme_Transparent);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.alert_dialog);
            noInternetDialog.setCancelable(false);
            noInternetDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            final SoundManager sound = SoundManager.getInstance(activity);

            FrameLayout frame = noInternetDialog.findViewById(R.id.main_frame);
            LinearLayout mainLinear = noInternetDialog.findViewById(R.id.main_linear);
            TextView title = noInternetDialog.findViewById(R.id.title);
            ImageView line = noInternetDialog.findViewById(R.id.line);
            TextView message1 = noInternetDialog.findViewById(R.id.message);
            Button okBtn = noInternetDialog.findViewById(R.id.button1);

            title.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(40));
            message1.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
            okBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));

            FontProvider fp = new FontProvider(activity.getAssets());
            title.setTypeface(fp.typeface);
            message1.setTypeface(fp.typeface);
            okBtn.setTypeface(fp.typeface);

            title.setText("Attention!");
            message1.setText("Please make sure your device is connected to the internet.Connect with internet and press ok");

            okBtn.setText("Ok");

            // Sizes here are ratios of a 1280 by 720 design, so the frame is simply the whole
            // screen; for example, a 1920-pixel-wide screen gives a 1920-pixel frame.
            int w = gameData.screenWidth * 1280 / 1280;
            int h = gameData.screenHeight * 720 / 720;
            frame.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));

            // For example, a screen width of 1920 gives 1920 * 650 / 1280 = 975 pixels for the
            // content column.
            w = gameData.screenWidth * 650 / 1280;
            mainLinear.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            w = gameData.screenWidth * 160 / 1280;
            // For example, with screen width 1920: w = 240 and h = 6 * 240 / 160 = 9.
            h = 6 * w / 160;
            LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(w, h);
            lineParam.bottomMargin = 15;
            lineParam.topMargin = 15;
            line.setLayoutParams(lineParam);

            w = gameData.screenWidth * 167 / 1280;
            // For example, with screen width 1920: w = 320640 / 1280 = 250, h = 77 * 250 / 167 =
            // 115 and topMargin = 23, all by integer division.
            h = 77 * w / 167;
            LinearLayout.LayoutParams okparam = new LinearLayout.LayoutParams(w, h);
            okparam.topMargin = h / 5;
            okBtn.setLayoutParams(okparam);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkConnected(activity)) {

                        // The manual flag is set before disconnecting, so the resulting disconnect
                        // event neither re-opens this alert nor shows a second loader; the next
                        // successful connect clears it again.
                        GameSettings.setManualDisconnect(true);
                        try {
                            sound.playButtonClick();
                        } catch (Exception ignored) {
                        }
                        disconnectSocket();
                        DebugLogger.log("www disconnect 1");
                        dismissDialog(noInternetDialog);
                        // This reconnect goes through connectSocket with the loader, so
                        // reconnecting is true and the connect listener resends the config request
                        // if one was made before.
                        connectSocket(true, null);
                    }
                }
            });
            if (!noInternetDialog.isShowing()) {
                showDialog(noInternetDialog);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Behaves exactly like sendMainMessage: the code and payload go to the shared UI handler, or
     * are dropped when it is null.
     */
    private static void sendMainMessageCopy(int code, String message) {

        Message message1 = new Message();
        message1.what = code;
        message1.obj = message;
        if (gameData.uiHandler != null)
            gameData.uiHandler.sendMessage(message1);
    }

    /**
     * Delegates with a null checkbox message, so the extra Ok button stays hidden and only the
     * requested Buy Chips and Free Chips buttons can appear.
     */
    public static void showAlert(Activity activity, boolean isBuyChipVisible, boolean isWatchtAdVisible, String message, String title) {
        showAlertWithFreeChips(activity, isBuyChipVisible, isWatchtAdVisible, message, title, null);
    }

    /**
     * Call from each screen's resume. It hides any loader that belonged to the previous screen,
     * adopts the new activity and re-shows a visible resume dialog. While a reconnect is pending,
     * it shows a fresh loader on an unlocked device, or sends 2031 to AlertBox on a locked one.
     */
    public static void onActivityResume(Activity activity) {
        if (isReconnecting()) {
            // Must run before activity is replaced, because the loader being hidden was built on
            // the previous screen.
            dismissLoader();
        }
        ConnectionManager.activity = activity;
        if (resumeDialog != null && resumeDialog.isShowing() && !ConnectionManager.activity.isFinishing()) {
            dismissDialog(resumeDialog);
            showDialog(resumeDialog);
        }
        // The early return stops the locked-device branch from also running; the two cases are
        // mutually exclusive anyway through isDeviceLocked.
        if (isReconnecting() && socket != null && !socket.connected() && !isDeviceLocked()) {
            loader = new LoaderView(ConnectionManager.activity);
            loader.setMessage("Reconnecting...");
            loader.showLoader();
            return;
        }
        if (socket != null && isReconnecting() && !socket.connected() && isDeviceLocked()) {
            if (AlertBox.handler != null) {
                AlertBox.handler.sendEmptyMessage(2031);
            }
        }
    }

    private static void setReconnecting(Boolean reconnecting) {
        ConnectionManager.reconnecting = reconnecting;
    }

    /**
     * Replaces infoDialog with a small alert. button1, held in buyChipsBtn, is labelled "Ok" and
     * appears only when checkboxMessage is non-empty. button2, held in okBtn, is "Buy Chips" and
     * follows isBuyChipVisible. button4 becomes the tracked freeChipsButton and follows
     * isFreeChipsVisible.
     */
    public static void showAlertWithFreeChips(final Activity activity, boolean isBuyChipVisible, final boolean isFreeChipsVisible, String message, String title, final String checkboxMessage) {
        int w = 700;
        int h = 360;
        if (infoDialog != null && infoDialog.isShowing()) {
            dismissDialog(infoDialog);
        }
        infoDialog = new Dialog(activity, R.style.Theme_Transparent);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.alert_dialog_small);
        infoDialog.setCancelable(false);
        infoDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final SoundManager sound = SoundManager.getInstance(activity.getApplicationContext());
        FontProvider fp = new FontProvider(activity.getAssets());

        FrameLayout frame = infoDialog.findViewById(R.id.main_frame);
        LinearLayout mainLinear = infoDialog.findViewById(R.id.main_linear);
        TextView username = infoDialog.findViewById(R.id.username_txt);
        ImageView line = infoDialog.findViewById(R.id.line);
        TextView messageTxt = infoDialog.findViewById(R.id.message);

        Button buyChipsBtn = infoDialog.findViewById(R.id.button1);
        Button okBtn = infoDialog.findViewById(R.id.button2);
        // Overwrites the static field, so countdown updates from updateFreeChipsButtons now go to
        // this dialog's button.
        freeChipsButton = infoDialog.findViewById(R.id.button4);
        ImageView closeBtn = infoDialog.findViewById(R.id.close);
        closeBtn.setVisibility(View.VISIBLE);

        username.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(40));
        messageTxt.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
        buyChipsBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
        okBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
        freeChipsButton.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));

        username.setTypeface(fp.typeface);
        messageTxt.setTypeface(fp.typeface);
        buyChipsBtn.setTypeface(fp.typeface);
        okBtn.setTypeface(fp.typeface);
        freeChipsButton.setTypeface(fp.typeface);

        username.setText(title + "");
        messageTxt.setText(message + "");
        buyChipsBtn.setText("Ok");
        buyChipsBtn.setVisibility(View.GONE);
        okBtn.setText("Buy Chips");
        freeChipsButton.setText("Free Chips");

        // An empty or null checkboxMessage leaves this button hidden and without a listener.
        if (!TextUtils.isEmpty(checkboxMessage)) {
            buyChipsBtn.setVisibility(View.VISIBLE);
            buyChipsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sound.playButtonClick();
                    dismissDialog(infoDialog);
                }
            });
        }

        // The same 700 by 360 frame, divider and 177:77 button sizing as showErrorDialog.
        w = gameData.scaleIntToWidth(w);
        h = gameData.scaleIntToHeight(h);
        frame.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));

        FrameLayout.LayoutParams closeBtnParam = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
        int cs = gameData.scaleIntToWidth(70);
        closeBtnParam.height = cs;
        closeBtnParam.width = cs;
        closeBtnParam.topMargin = gameData.scaleIntToWidth(10);
        closeBtnParam.rightMargin = gameData.scaleIntToWidth(10);

        w = gameData.scaleIntToWidth(650);
        mainLinear.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        w = gameData.scaleIntToWidth(330);
        h = 5 * w / 160;
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(w, h);
        // Unlike the other alerts, this divider gets no 15-pixel margins.
        line.setLayoutParams(lineParam);

        w = gameData.scaleIntToWidth(177);
        h = 77 * w / 177;
        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(w, h);
        buyParams.leftMargin = h / 5;
        buyParams.topMargin = h / 5;

        buyChipsBtn.setLayoutParams(buyParams);
        freeChipsButton.setLayoutParams(buyParams);

        w = gameData.scaleIntToWidth(177);
        h = 77 * w / 177;
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(w, h);
        okParams.topMargin = h / 5;
        okParams.leftMargin = w / 10;
        okBtn.setLayoutParams(okParams);

        if (isBuyChipVisible) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        if (isFreeChipsVisible) {
            freeChipsButton.setVisibility(View.VISIBLE);
        } else {
            freeChipsButton.setVisibility(View.GONE);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.playButtonClick();
                dismissDialog(infoDialog);
            }
        });

        // Dismisses first, then opens BuyChips, so the store screen does not start under an open
        // dialog.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(infoDialog);
                sound.playButtonClick();
                Intent intent = new Intent(activity, BuyChips.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        });

        // Online with a loaded rewarded ad, it asks the dashboard (2074) to play it and closes the
        // alert. Online without an ad, the alert is replaced by a "No Ads!" alert. Offline, a "No
        // Internet" alert replaces it, because showAlert dismisses the current infoDialog first.
        freeChipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected(activity.getApplicationContext())) {
                    if (DashBoard.rewardedAd != null && DashBoard.rewardedAd.isLoaded()) {
                        if (DashBoard.mainHandler != null) {
                            DashBoard.mainHandler.sendEmptyMessage(2074);
                        }
                        dismissDialog(infoDialog);
                    } else {
                        if (infoDialog != null && infoDialog.isShowing()) {
                            dismissDialog(infoDialog);
                        }
                        showAlert(activity, false, false, "No Reward Video available right now!, please check back later.", "No Ads!");

                    }
                } else {
                    showAlert(activity, false, false, "Please check your Internet Connection.", "No Internet");
                }
            }
        });
        showDialog(infoDialog);
    }


    /**
     * Builds an untracked local alert whose "Buy Now" button opens CoinStore. Since no field holds
     * it, only its own close and Buy Now buttons can dismiss it. It also takes over
     * freeChipsButton for countdown updates.
     */
    private static void showCoinStoreAlert(final Activity activity, boolean isBuyChipVisible, boolean isWatchtAdVisible, String message, String title) {
        int w = 700;
        int h = 360;
        final Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_small);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final SoundManager sound = SoundManager.getInstance(activity.getApplicationContext());
        FontProvider fp = new FontProvider(activity.getAssets());

        FrameLayout frame = dialog.findViewById(R.id.main_frame);
        LinearLayout mainLinear = dialog.findViewById(R.id.main_linear);
        TextView username = dialog.findViewById(R.id.username_txt);
        ImageView line = dialog.findViewById(R.id.line);
        TextView messageTxt = dialog.findViewById(R.id.message);

        Button buyChipsBtn = dialog.findViewById(R.id.button1);
        Button okBtn = dialog.findViewById(R.id.button2);
        freeChipsButton = dialog.findViewById(R.id.button4);
        ImageView closeBtn = dialog.findViewById(R.id.close);
        closeBtn.setVisibility(View.VISIBLE);

        username.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(40));
        messageTxt.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
        buyChipsBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
        okBtn.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));
        freeChipsButton.setTextSize(COMPLEX_UNIT_PX, gameData.scaleFloatToWidth(30));

        username.setTypeface(fp.typeface);
        messageTxt.setTypeface(fp.typeface);
        buyChipsBtn.setTypeface(fp.typeface);
        okBtn.setTypeface(fp.typeface);
        freeChipsButton.setTypeface(fp.typeface);

        username.setText(title + "");
        messageTxt.setText(message + "");
        buyChipsBtn.setText("Ok");
        buyChipsBtn.setVisibility(View.GONE);
        okBtn.setText("Buy Now");
        freeChipsButton.setText("Free Chips");
        // Hidden here and then set again from isWatchtAdVisible below, so that flag decides its
        // final visibility.
        freeChipsButton.setVisibility(View.GONE);

        w = gameData.scaleIntToWidth(w);
        h = gameData.scaleIntToHeight(h);
        frame.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));

        FrameLayout.LayoutParams closeBtnParam = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
        int cs = gameData.scaleIntToWidth(70);
        closeBtnParam.height = cs;
        closeBtnParam.width = cs;
        closeBtnParam.topMargin = gameData.scaleIntToWidth(10);
        closeBtnParam.rightMargin = gameData.scaleIntToWidth(10);

        w = gameData.scaleIntToWidth(650);
        mainLinear.setLayoutParams(new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        w = gameData.scaleIntToWidth(330);
        h = 5 * w / 160;
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(w, h);
        lineParam.bottomMargin = 15;
        lineParam.topMargin = 15;
        line.setLayoutParams(lineParam);

        w = gameData.scaleIntToWidth(177);
        h = 77 * w / 177;
        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(w, h);
        buyParams.leftMargin = h / 5;
        buyParams.topMargin = h / 5;

        buyChipsBtn.setLayoutParams(buyParams);
        freeChipsButton.setLayoutParams(buyParams);

        w = gameData.scaleIntToWidth(177);
        h = 77 * w / 177;
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(w, h);
        okParams.topMargin = h / 5;
        okParams.leftMargin = w / 10;
        okBtn.setLayoutParams(okParams);

        if (isBuyChipVisible) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        if (isWatchtAdVisible) {
            freeChipsButton.setVisibility(View.VISIBLE);
        } else {
            freeChipsButton.setVisibility(View.GONE);
        }

        // Closing also tells the high-low, andar bahar and scratch screens about 2009, the same
        // way the error dialog's buttons do.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.playButtonClick();
                dismissDialog(dialog);
                try {
                    if (High_Low.messageHandler != null) {
                        High_Low.messageHandler.sendEmptyMessage(2009);
                    }
                    if (Andar_Bahar.messageHandler != null) {
                        Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                    }

                    if (ScratchGame.messageHandler != null) {
                        ScratchGame.messageHandler.sendEmptyMessage(2009);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
                sound.playButtonClick();
                Intent intent = new Intent(activity, CoinStore.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                try {
                    if (High_Low.messageHandler != null) {
                        High_Low.messageHandler.sendEmptyMessage(2009);
                    }
                    if (Andar_Bahar.messageHandler != null) {
                        Andar_Bahar.messageHandler.sendEmptyMessage(2009);
                    }

                    if (ScratchGame.messageHandler != null) {
                        ScratchGame.messageHandler.sendEmptyMessage(2009);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // When the device is offline, this button shows a "No Internet" alert through showAlert,
        // on top of this dialog.
        freeChipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkConnected(activity.getApplicationContext())) {
                    showAlert(activity, false, false, "Please check your Internet Connection.", "No Internet");
                }
            }
        });
        showDialog(dialog);
    }

    // Quest Achievement
    private static void sendToQuestAchievement(int t, String message) {
        // Delivers quest list and reward replies only when that screen is open; otherwise they are
        // dropped.
        if (ActivityQuestAchivement.messageHandler != null) {
            Message message1 = new Message();
            message1.what = t;
            message1.obj = message;
            ActivityQuestAchivement.messageHandler.sendMessage(message1);
        }
    }

    /**
     * Always sets DashBoard.isDialogOpen, even when dialog is null. For an Activity context it
     * shows only if that Activity is alive and the dialog is hidden. The dialog is first made
     * non-focusable, then the Activity's system UI visibility is copied onto it, then focus is
     * allowed, so the dialog opens with the same bars hidden or shown as its screen.
     */
    public static void showDialog(Dialog dialog) {
        DashBoard.isDialogOpen = true;
        if (dialog == null) return;
        try {

            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            DebugLogger.log("_ERROR_DIALOG 11 : ");
            if (context instanceof Activity) {
                try {
                    DebugLogger.log("_ERROR_DIALOG c1 : " + !((Activity) context).isFinishing());
                    DebugLogger.log("_ERROR_DIALOG c2 : " + !((Activity) context).isDestroyed());
                    DebugLogger.log("_ERROR_DIALOG c2 : " + !dialog.isShowing());

                } catch (Exception ignored) {
                }
                // A finishing or destroyed Activity has no valid window to attach to, so the show
                // is skipped and only logged.
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed() && !dialog.isShowing()) {
                    DebugLogger.log("_ERROR_DIALOG 12 : ");
                    Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    DebugLogger.log("_ERROR_DIALOG 22 : ");
                }
            } else {
                if (!dialog.isShowing()) {
                    DebugLogger.log("_ERROR_DIALOG 14 : ");
                    Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    if (context instanceof Activity)
                        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces any reconnect dialog and hides the loader. Its single button sets the manual flag,
     * so the disconnect listener stays quiet, then restarts LoginActivity in a cleared task and
     * ends the current process.
     */
    public static void showReconnectDialog(String title, String message, String button_text) {
        DebugLogger.log("_RECONNECT : 1");
        dismissReconnectDialog();
        DebugLogger.log("_RECONNECT : 4");
        MessageDialog.Builder builder = new MessageDialog.Builder();

        if (loader != null) {
            loader.hideLoader();
        }

        builder.setTitle(title).setMessage(message).setButtonTwo(button_text, new ClickCallback() {
            @Override
            public void onClick() {
                GameSettings.setManualDisconnect(true);
                disconnectSocket();
                DebugLogger.log("www disconnect 14");
                Intent newActivity = new Intent(activity, LoginActivity.class);
                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(newActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        DebugLogger.log("Dialog open Reconnect:::::" + activity.getPackageName());

        // Built on the static activity, which must be alive when this is called.
        reconnectDialog = builder.create(activity);
        reconnectDialog.show();
    }

    // Send To Andar Bahar from the server
    private static void sendToAndarBahar(int t, String message) {
        // Built before the null check, so a message for a closed Andar Bahar screen is just
        // discarded.
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (Andar_Bahar.messageHandler != null) {
            Andar_Bahar.messageHandler.sendMessage(message1);
        }
    }

    private static void sendToChipsHistory(int t, String message) {
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (ChipsHistory.historyHandler != null) {
            ChipsHistory.historyHandler.sendMessage(message1);
        }
    }

    /**
     * Requires an "en" field; without it the exception is swallowed and nothing is sent. When
     * connected, the encrypted JSON is emitted on "req" and non-heartbeat sends ping the dashboard
     * with 2012. When not connected, it reports 2005 and runs handleDisconnect unless a banner is
     * showing, so the user gets the no-internet alert.
     */
    public static void sendEvent(JSONObject messageData) {
        try {
            String en = messageData.getString("en");
            if (!en.equalsIgnoreCase("HB")) DebugLogger.log("Event>>Sent :: " + messageData);
            if (socket.connected()) {
                socket.emit("req", encrypt(messageData.toString()));
                if (!messageData.getString("en").equals("HB")) {
                    sendToDashboard(2012, "");
                }
            } else {
                // Notifications are switched off at the first failed send, before any reconnect
                // attempt.
                gameData.isNotifyOn = false;
                dispatchMessage(2005, "");
                if (!gameData.isBannerShown) {
                    handleDisconnect();
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Send data to the dashboard
    private static void sendToDashboard(int t, String message) {
        // Dropped silently when the dashboard is not running.
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (DashBoard.mainHandler != null) {
            DashBoard.mainHandler.sendMessage(message1);
        }
    }

    private static void sendToHighLow(int t, String message) {
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (High_Low.messageHandler != null) {
            High_Low.messageHandler.sendMessage(message1);
        }
    }

    /**
     * Falls back to the special-offer screen only when the dashboard handler is null; if both are
     * null the message is lost.
     */
    private static void sendToDashboardOrOffer(int t, String message) {
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (DashBoard.mainHandler != null) {
            DashBoard.mainHandler.sendMessage(message1);
        } else if (Activity_Special_Offer.uiHandler != null) {
            Activity_Special_Offer.uiHandler.sendMessage(message1);
        }
    }

    private static void sendToLuckyCard(int t, String message) {
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (LuckyCard.cardHandler != null) {
            LuckyCard.cardHandler.sendMessage(message1);
        }
    }

    /**
     * Routes to the shared UI handler, with two special cases. Code 1022 (the "SP" event) runs the
     * post-reconnect follow-ups, sends 2009 to eight screen handlers, then goes to the playing
     * screen or else the UI handler. Code 1018 (the "GTI" event) first empties the three pending
     * new-user slots.
     */
    private static void dispatchMessage(int t, String message) {
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (t == 1022) {
            // Only after a resume (reconnectUnderWay set by the connect or disconnect listeners)
            // are the blocked-user and follow lists requested again.
            if (gameData.reconnectUnderWay) {
                ServerEvents.sendGetBlockedList();
                ServerEvents.sendFollowUsers();
            }

            if (Andar_Bahar.messageHandler != null)
                Andar_Bahar.messageHandler.sendEmptyMessage(2009);
            if (High_Low.messageHandler != null)
                High_Low.messageHandler.sendEmptyMessage(2009);
            if (ScratchGame.messageHandler != null)
                ScratchGame.messageHandler.sendEmptyMessage(2009);
            if (MoreApps.sharedHandler != null)
                MoreApps.sharedHandler.sendEmptyMessage(2009);
            if (SettingScreen.handler != null)
                SettingScreen.handler.sendEmptyMessage(2009);
            if (TableGift.sharedHandler != null)
                TableGift.sharedHandler.sendEmptyMessage(2009);
            if (MiniGame.handler != null)
                MiniGame.handler.sendEmptyMessage(2009);
            if (PlayOnTable.handler != null)
                PlayOnTable.handler.sendEmptyMessage(2009);

            if (PlayingActivity.handler != null) {
                PlayingActivity.handler.sendMessage(message1);
            } else {
                if (gameData.uiHandler != null)
                    gameData.uiHandler.sendMessage(message1);
            }
        } else if (t == 1018) {
            // Empties the slots that sendToPlayingActivity fills with "NU" payloads, making room
            // for the next three.
            gameData.pendingUserMessage1 = "";
            gameData.pendingUserMessage2 = "";
            gameData.pendingUserMessage3 = "";
            sendToDashboardOrOffer(t, message);
        } else {
            if (gameData.uiHandler != null)
                gameData.uiHandler.sendMessage(message1);
        }
    }

    private static void sendToInbox(int t, String message) {
        Message message1 = new Message();
        message1.what = t;
        message1.obj = message;
        if (Activity_Inbox.messageHandler != null) {
            Activity_Inbox.messageHandler.sendMessage(message1);
        }
    }

    // Send Data to Playing Activity; keeps some messages while it is not running
    private static void sendToPlayingActivity(int code, String message) {
        // Sends to the playing screen when it exists. Otherwise it keeps only the first table-over
        // (1008) and first win (1012) payload in shared state, while the slot is empty, and drops
        // later ones until the slot is cleared.
        Message message1 = new Message();
        message1.what = code;
        message1.obj = message;
        try {
            if (PlayingActivity.handler != null) {
                PlayingActivity.handler.sendMessage(message1);
                DebugLogger.log("www play handler not null ");
            } else {
                DebugLogger.log("www play handler null ");
                if (code == 1008) {
                    if (gameData.pendingTocMessage.equals("")) {
                        gameData.pendingTocMessage = message;
                    }
                }

                if (code == 1012) {
                    if (gameData.pendingWinMessage.equals("")) {
                        gameData.pendingWinMessage = message;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // New-user payloads (1011) are always also stored, whether or not the screen received
        // them, in the first empty of three slots. For example, the first three go to slots 1, 2
        // and 3, and a fourth is dropped until a "GTI" event empties them.
        if (code == 1011) {
            try {
                if (gameData.pendingUserMessage1.equals("")) {
                    DebugLogger.log("wwwwwwwwwwwwwwwww  cccc new 1");
                    gameData.pendingUserMessage1 = message;
                } else if (gameData.pendingUserMessage2.equals("")) {
                    DebugLogger.log("wwwwwwwwwwwwwwwww cccc new 1");
                    gameData.pendingUserMessage2 = message;
                } else if (gameData.pendingUserMessage3.equals("")) {
                    DebugLogger.log("wwwwwwwwwwwwwwwww cccc new 1");
                    gameData.pendingUserMessage3 = message;
                } else {
                    DebugLogger.log("wwwwwwwwwwwwwwwww new ooooooo 1");
                }
            } catch (Exception ignored) {
            }
        }
    }

    // Send Data to Scratch Game Page
    private static void sendToScratchGame(int code, String message) {
        // Delivers only while the scratch screen is open; otherwise the result is logged and
        // discarded.
        Message message1 = new Message();
        message1.what = code;
        message1.obj = message;
        if (ScratchGame.messageHandler != null) {
            ScratchGame.messageHandler.sendMessage(message1);
            DebugLogger.log("WWWW : Scratch Game Handler is not null");
        } else {
            DebugLogger.log("WWWW : Scratch Game Handler is null");
        }

    }

    /**
     * Only code 2066 is acted on. data.adFlag is stored, and ads are enabled only when it equals 1
     * (so 0 or 2 both disable them). The profile and dashboard screens get the raw message even
     * when parsing failed.
     */
    private static void handleAdFlag(int code, String msg) {
        if (2066 == code) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject data = jsonObject.getJSONObject("data");
                gameData.adShowCount = data.getInt("adFlag");

                PreferenceManager.setAdsEnabled(gameData.adShowCount == 1);
            } catch (JSONException ignored) {
            }

            if (ProfileActivity.handler != null) {
                Message message = new Message();
                message.what = code;
                message.obj = msg;
                ProfileActivity.handler.sendMessage(message);
            }

            if (DashBoard.mainHandler != null) {
                Message message = new Message();
                message.what = code;
                message.obj = msg;
                DashBoard.mainHandler.sendMessage(message);
            }

        }
    }


    /**
     * "0" means the reward is available: the button becomes clickable, green and reads "Free
     * chips". Any other string, such as a countdown, becomes the label and disables the button. It
     * touches views, so it must run on the UI thread, and a null time throws.
     */
    public static void updateFreeChipsButtons(String time) {
        if (watchNowButton != null) {
            if (time.equals("0")) {
                watchNowButton.setClickable(true);
                watchNowButton.setBackgroundResource(R.drawable.greenbutton);
                watchNowButton.setText("Free chips");
            } else {
                watchNowButton.setText(time);
                watchNowButton.setClickable(false);
                watchNowButton.setBackgroundResource(R.drawable.btn_disable);
            }
        }

        if (freeChipsButton != null) {
            if (time.equals("0")) {
                freeChipsButton.setClickable(true);
                freeChipsButton.setBackgroundResource(R.drawable.greenbutton);
                freeChipsButton.setText("Free chips");
            } else {
                freeChipsButton.setText(time);
                freeChipsButton.setClickable(false);
                freeChipsButton.setBackgroundResource(R.drawable.btn_disable);
            }
        }
    }

    /**
     * Handles the internal error codes from handleEvent. 1060 forces a restart at login with the
     * server's title and message. 1006 shows an alert chosen by errcode. 1076 forwards a
     * maintenance notice unless StartAfter is negative. 1077 opens the Maintenance screen.
     */
    private static void handleErrorResponse(final int code, final String message) {
        DebugLogger.log("www : errrr -1");
        if (code == 1060) {
            // Setting the banner flag first makes the disconnect listener and handleDisconnect
            // skip their own alerts while the app restarts.
            gameData.isBannerShown = true;
            dispatchMessage(code, message);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameSettings.setManualDisconnect(true);
                        disconnectSocket();
                        // title and msg are read from the data object here. If either is missing,
                        // the exception skips the restart, although the socket has already been
                        // closed.
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String msg = data.getString("msg");
                        String title = data.getString("title");

                        GameSettings.setManualDisconnect(true);
                        disconnectSocket();
                        DebugLogger.log("www disconnect 14");
                        Intent newActivity = new Intent(activity, LoginActivity.class);
                        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        newActivity.putExtra("TITLE", title);
                        newActivity.putExtra("MESSAGE", msg);
                        activity.startActivity(newActivity);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (code == 1006) {
            DebugLogger.log("www : errrr -2");
            // Every "ERROR" event first sends 1060 to the UI handler, even when no alert follows.
            dispatchMessage(1060, message);
            // No alert is shown while the table gift screen is the current UI handler.
            if (gameData.uiHandler != TableGift.sharedHandler) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DebugLogger.log("www : errrr -3");
                            // Unlike the 1060 case, msg, title and errcode are read from the top
                            // level of the payload, not from data.
                            String msg = new JSONObject(message).getString("msg");
                            String title = new JSONObject(message).getString("title");
                            int errorCode = new JSONObject(message).getInt("errcode");

                            // 1111 shows the out-of-chips instruction text with Buy Chips. 2075
                            // shows Buy Chips and Free Chips, 2076 shows the coin store alert, and
                            // every other code goes to showErrorDialog.
                            if (errorCode == 1111) {
                                showAlert(activity, true, false, activity.getResources().getString(R.string.instructionTexts), "Out of Chips");
                            } else if (errorCode == 2076 || errorCode == 2075) {

                                if (errorCode == 2075) {
                                    showAlert(activity, true, true, msg, title);
                                } else {
                                    showCoinStoreAlert(activity, true, false, msg, title);
                                }
                            } else {
                                showErrorDialog(errorCode, msg, title);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } else {
            try {
                if (code == 1076) {
                    JSONObject data = new JSONObject(message).getJSONObject("data");
                    final int startAfter = data.getInt("StartAfter");
                    // A negative StartAfter means the notice is ignored entirely; zero or more
                    // forwards it to both the UI handler and the dashboard.
                    if (startAfter < 0) {
                        return;
                    }
                    dispatchMessage(1060, message);
                    sendToDashboardOrOffer(1076, message);
                } else if (code == 1077) {
                    JSONObject data = new JSONObject(message).getJSONObject("data");
                    final int removeAfter = data.getInt("RemoveAfter");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, Maintenance.class);
                            // RemoveAfter is passed to the Maintenance screen as an int extra
                            // named "DATA".
                            intent.putExtra("DATA", removeAfter);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        }
                    });

                }
            } catch (Exception ignored) {
            }
        }
    }


}
