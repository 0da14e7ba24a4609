/*
 * Lets the user send chips to another player named by intent extras, then shows the server's
 * answer. onCreate builds and scales the views, stores a main-thread Handler in the static
 * responseHandler and in GameSettings.uiHandler, shows the loader and sends a request for the
 * target id. Replies arrive on that handler: message 3041 fills the min/max limit text, and
 * message 3040 opens a result dialog whose OK button closes the screen. A click on Send checks and
 * parses the typed amount, shows the loader and calls ServerEvents.sendChipTransfer. finish()
 * empties the handler's queue and clears the static field.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

/**
 * Screen activity that handles its own clicks. The same onClick serves both the Send button and
 * the close button, and it tells them apart by comparing view identity.
 */
public class SendChips extends BaseActivity implements OnClickListener {
    SoundManager soundManager;
    ImageView closeButton;
    /**
     * Public and static, so it stays reachable after the activity is created. It is set in
     * createHandler and set back to null in finish.
     */
    public static Handler responseHandler;
    EditText chipInput;
    TextView sendButton;

    TextView limitText;
    GameSettings gameSettings = GameSettings.getInstance();
    /**
     * Both strings stay empty when the starting intent has no "chipUserId" extra, and those empty
     * values are then sent as they are.
     */
    private String targetUserId = "";
    private String userName = "";
    LoaderView chipPresenter;
    Toast toast = null;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime. It starts at 0, so the
     * first click always passes the one-second guard.
     */
    private long lastClickTime = 0;
    FontProvider fontLoader;

    /**
     * Only one result dialog is kept; showResultDialog cancels any dialog still showing before it
     * builds a new one.
     */
    Dialog resultDialog;
    TextView dialogTitle, dialogMessage;
    Button dialogOkButton, dialogCancelButton;

    ImageView titleUnderline;
    FrameLayout mainFrame;

    @SuppressLint("WrongViewCast")
    private void adjustLayout() {
        // The sizes are written into each view's existing LayoutParams object, not a new one.
        // Because this runs in onCreate, before the first layout pass, the changes take effect
        // without calling setLayoutParams.
        View top_bar = findViewById(R.id.top_bar);
        FrameLayout.LayoutParams topBarLayoutParams = (FrameLayout.LayoutParams) top_bar.getLayoutParams();
        topBarLayoutParams.height = gameSettings.scaleToScaledHeight(76);
        TextView usernameText = findViewById(R.id.username_txt);
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(28));
        // fontLoader must already exist here, and so must chipInput, sendButton and titleUnderline
        // from initViews; otherwise these dereferences fail. That is why onCreate calls
        // adjustLayout last.
        usernameText.setTypeface(fontLoader.typeface);
        //close Btn
        FrameLayout.LayoutParams settingButtonParams = (FrameLayout.LayoutParams) findViewById(R.id.close_btn).getLayoutParams();
        settingButtonParams.width = settingButtonParams.height = gameSettings.scaleIntToWidth(76);
        FrameLayout.LayoutParams main_frame_params = (FrameLayout.LayoutParams) findViewById(R.id.activity_main).getLayoutParams();
        int width = gameSettings.scaleIntToWidth(700);
        main_frame_params.topMargin = gameSettings.scaleToScaledHeight(20);
        main_frame_params.width = width;
        //activity_child
        FrameLayout.LayoutParams active_container = (FrameLayout.LayoutParams)findViewById(R.id.activity_child).getLayoutParams();
        active_container.leftMargin = active_container.rightMargin = gameSettings.scaleIntToWidth(10);
        active_container.bottomMargin = gameSettings.scaleToScaledHeight(10);
        TextView tvRecent =  findViewById(R.id.textView1);
        tvRecent.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(28));
        tvRecent.setTypeface(fontLoader.typeface);
        TextView tvLobby =  findViewById(R.id.textView2);
        tvLobby.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(28));
        tvLobby.setTypeface(fontLoader.typeface);
        //Send chips layout
        LinearLayout.LayoutParams sendChipsLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.layout_send_chip).getLayoutParams();

        sendChipsLayoutParams.topMargin = gameSettings.scaleToScaledHeight(30);
        //chip amount input
        LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) chipInput.getLayoutParams();

        // The variable width is reused here to hold the input's height. The input ends up 400
        // width-scaled units wide and 60 height-scaled units tall.
        width = gameSettings.scaleToScaledHeight(60);
        inputParams.width = gameSettings.scaleIntToWidth(400);
        inputParams.height = width;
        chipInput.setPadding(gameSettings.scaleIntToWidth(20), 0, 0, 0);
        chipInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(26));
        chipInput.setTypeface(fontLoader.typeface);
        //no_thanks_btn
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        int btnWidth = gameSettings.scaleToScaledHeight(120);
        int btnHeight = gameSettings.scaleToScaledHeight(60);
        btnParams.leftMargin = gameSettings.scaleIntToWidth(20);
        btnParams.width = btnWidth;
        btnParams.height = btnHeight;
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(26));
        sendButton.setTypeface(fontLoader.typeface);
        //limit text
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) findViewById(R.id.textView4).getLayoutParams();
        // limitText is assigned only here. The 3041 handler writes into it, and that is safe
        // because handler messages are dispatched on the main looper after onCreate has returned.
        limitText = findViewById(R.id.textView4);

        parentParams.rightMargin = gameSettings.scaleIntToWidth(72);

        limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(22));
        limitText.setTypeface(fontLoader.typeface);
        //commission message
        LinearLayout.LayoutParams messageLayout = (LinearLayout.LayoutParams) findViewById(R.id.commission_message).getLayoutParams();
        messageLayout.topMargin = gameSettings.scaleToScaledHeight(20);
        TextView messageText = findViewById(R.id.commission_message);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleToScaledHeight(22));
        messageText.setTypeface(fontLoader.typeface);
        //underline
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleUnderline.getLayoutParams();
        // The underline size follows the screen width. For example, at a width of 1280 it is 750
        // by 10 pixels, and at 1920 it is 1125 by 15.
        params.width = gameSettings.screenWidth * 750 / 1280;
        params.height = (gameSettings.screenWidth * 10 / 1280);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) limitText.getLayoutParams();
        params2.topMargin = gameSettings.scaleToScaledHeight(10);
    }

    private void initViews() {
        soundManager = SoundManager.getInstance(getApplicationContext());
        chipInput = findViewById(R.id.input_sendchips);
        sendButton = findViewById(R.id.no_thanks_btn);
        closeButton = findViewById(R.id.close_btn);
        mainFrame = findViewById(R.id.main_frame);
        titleUnderline = findViewById(R.id.title_underline);

        // Numeric input keeps most non-digit text out, but onClick still treats an empty entry and
        // a value too large to parse as invalid.
        chipInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        sendButton.setText("Send");
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    private void showResultDialog(String message) {
        try {
            // Closes a dialog that is still showing before a new one replaces the field, so two
            // result dialogs never stack.
            if (resultDialog != null && resultDialog.isShowing())
                resultDialog.cancel();

            resultDialog = null;
            resultDialog = new Dialog(SendChips.this, R.style.Theme_Transparent);
            resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            resultDialog.setContentView(R.layout.alert_dialog);
            // The dialog cannot be cancelled, so the OK button is the only way out, and OK also
            // closes the activity.
            resultDialog.setCancelable(false);

            Objects.requireNonNull(resultDialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;

            FrameLayout mainFrame = resultDialog.findViewById(R.id.main_frame);
            LinearLayout mainLinear = resultDialog.findViewById(R.id.main_linear);
            dialogTitle = resultDialog.findViewById(R.id.title);
            ImageView line = resultDialog.findViewById(R.id.line);
            dialogMessage = resultDialog.findViewById(R.id.message);
            dialogOkButton = resultDialog.findViewById(R.id.button1);
            dialogCancelButton = resultDialog.findViewById(R.id.button2);


            dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth((float) 40));
            dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth((float) 30));
            dialogOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth((float) 30));
            dialogCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameSettings.scaleFloatToWidth((float) 30));

            dialogTitle.setTypeface(fontLoader.typeface);
            dialogMessage.setTypeface(fontLoader.typeface);
            dialogOkButton.setTypeface(fontLoader.typeface);
            dialogCancelButton.setTypeface(fontLoader.typeface);

            FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(
                    gameSettings.screenWidth,gameSettings.screenHeight, Gravity.CENTER);
            mainFrame.setLayoutParams(mainFrameLayoutParams);

            FrameLayout.LayoutParams mainLinearLayoutParams = new FrameLayout.LayoutParams(
                    gameSettings.screenWidth * 650 / 1280, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mainLinear.setLayoutParams(mainLinearLayoutParams);

            // Sizes scale with a 1280-pixel-wide base. At width 1280 the line is 160 by 6 pixels;
            // at 1920 it is 240 by 9.
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(gameSettings.screenWidth * 160 / 1280, gameSettings.screenWidth * 160 / 1280 * 6 / 160);
            lineLayoutParams.bottomMargin = 15;
            lineLayoutParams.topMargin = 15;
            line.setLayoutParams(lineLayoutParams);

            LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageLayoutParams.topMargin = gameSettings.screenHeight * 15 / 720;
            messageLayoutParams.bottomMargin = gameSettings.screenHeight * 15 / 720;
            dialogMessage.setLayoutParams(messageLayoutParams);

            // The steps run in order with integer division. At width 1920: 1920*177/1280 = 265,
            // 265*77/177 = 115 pixels high, and the top margin is 115/5 = 23. The cancel button's
            // left margin is 265/10 = 26.
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(gameSettings.screenWidth * 177 / 1280, gameSettings.screenWidth * 177 / 1280 * 77 / 177);
            buttonLayoutParams.topMargin = gameSettings.screenWidth * 177 / 1280 * 77 / 177 / 5;
            dialogOkButton.setLayoutParams(buttonLayoutParams);

            LinearLayout.LayoutParams buttonLayoutParams2 = new LinearLayout.LayoutParams(gameSettings.screenWidth * 177 / 1280, gameSettings.screenWidth * 177 / 1280 * 77 / 177);
            buttonLayoutParams2.topMargin = gameSettings.screenWidth * 177 / 1280 * 77 / 177 / 5;
            buttonLayoutParams2.leftMargin = gameSettings.screenWidth * 177 / 1280 / 10;
            dialogCancelButton.setLayoutParams(buttonLayoutParams2);

            // Only the OK button is shown; the cancel button is styled but hidden.
            dialogCancelButton.setVisibility(View.GONE);
            dialogOkButton.setVisibility(View.VISIBLE);
            dialogOkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing()) {
                        soundManager.playButtonClick();
                        try {
                            ConnectionManager.dismissDialog(resultDialog);
                            SendChips.this.finish();
                            // Plays the same exit animation as the close button, so both ways of
                            // leaving look alike.
                            overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
                        } catch (Exception e) {
                            //Intentionally Blank
                        }

                    }
                }
            });

            dialogTitle.setText("Result");
            dialogMessage.setText("" + message);
            dialogOkButton.setText("Ok");

            DebugLogger.log("Dialog open called ");
            // The dialog is shown only while the activity is not finishing. Any exception while
            // building it is swallowed, so the user then sees no dialog.
            if (resultDialog != null && !resultDialog.isShowing() && !isFinishing()) {
                DebugLogger.log("Dialog open called 2");
                ConnectionManager.showDialog(resultDialog);

            }
        } catch (Exception ex) {
        }
    }

    private void createHandler() {
        // The Handler is built without a Looper argument, so it binds to the thread running
        // onCreate, the main thread. Its callbacks may therefore touch views.
        responseHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean msgRet = false;
                switch (msg.what) {
                    // chip transfer result
                    case 3040: {
                        try {
                            // The loader is hidden before the reply is parsed, so it closes even
                            // when the JSON turns out to be malformed.
                            chipPresenter.hideLoader();
                        } catch (Exception e) {
                            //Intentionally Blank
                        }
                        System.out.println("CHip Store Resp : " + msg.obj.toString());
                        String _msg = "";
                        try {
                            JSONObject resp = new JSONObject(msg.obj.toString());
                            // With "err" false, the message uses data.chips formatted by
                            // PreferenceManager. With "err" true, the server's "msg" text is shown
                            // as it is. If a key is missing, the JSONException is swallowed and no
                            // dialog appears.
                            if (!resp.getBoolean("err")) {
                                long chips = resp.getJSONObject("data").getLong("chips");
                                _msg = PreferenceManager.formatStringNumber(String.valueOf(chips)) + " chips successfully transfered";
                                showResultDialog(_msg);
                            } else {
                                _msg = resp.getString("msg");
                                showResultDialog(_msg);
                            }

                        } catch (JSONException e) {
                        }

                        break;
                    }
                    // chip transfer limits
                    case 3041: {
                        try {
                            chipPresenter.hideLoader();
                        } catch (Exception e) {
                            //Intentionally Blank
                        }
                        System.out.println("CHip Store Resp : " + msg.obj.toString());
                        try {
                            JSONObject resp = new JSONObject(msg.obj.toString());
                            // Both limits come from the "data" object. If either key is missing,
                            // limitText keeps its earlier text.
                            int minChips = resp.getJSONObject("data").getInt("minChips");
                            int maxChips = resp.getJSONObject("data").getInt("maxChips");
                            limitText.setText(String.format("(Min %s - Max %s)", PreferenceManager.formatStringNumber(String.valueOf(minChips)), PreferenceManager.formatStringNumber(String.valueOf(maxChips))));
                        } catch (JSONException e) {
                        }

                        break;
                    }
                }
                // Always false, because msgRet is never changed. The Handler therefore also passes
                // each message on to its own handleMessage.
                return msgRet;
            }
        });
    }

    @Override
    public void finish() {
        if (responseHandler != null) {
            // A null token removes every pending message and callback for this handler. Replies
            // already queued are then dropped instead of reaching a closing screen.
            responseHandler.removeCallbacksAndMessages(null);
            responseHandler = null;
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Clicks that come within 1000 ms of the last accepted one are ignored. For example, a
        // click at 5000 ms is accepted, one at 5600 ms is dropped, and one at 6100 ms passes.
        // Dropped clicks do not move lastClickTime.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (view == sendButton) {
            try {
                soundManager.playButtonClick();
            } catch (Exception e) {
                //Intentionally Blank
            }
            try {
                // Rejects an empty field and the exact strings "0" and " ". Any other text goes on
                // to be parsed.
                if (chipInput.getText().length() > 0 && !chipInput.getText().toString().equals("0") && !chipInput.getText().toString().equals(" ")) {
                    // The value is parsed before the loader is shown. A value beyond the long
                    // range throws NumberFormatException, which the catch below reports as an
                    // invalid value, so nothing is sent and no loader is left spinning.
                    long chipsToGift = Long.parseLong(chipInput.getText().toString());
                    chipPresenter.showLoader();
                    ServerEvents.sendChipTransfer(targetUserId, chipsToGift, userName);

                } else {
                    // Cancels any pending toast before the alert, so the two never show together.
                    if (toast != null)
                        toast.cancel();
                    ConnectionManager.showAlert(ConnectionManager.activity, false, false, "Invalid Chips Value.", "Alert");

                }
            } catch (NumberFormatException e) {
                ConnectionManager.showAlert(ConnectionManager.activity, false, false, "Invalid Chips Value.", "Alert");
            } catch (Exception e) {
                //Intentionally Blank
            }
        }
        // Checked separately from the Send branch, so a close click also passes through the same
        // one-second guard.
        if (view == closeButton) {
            this.finish();
            overridePendingTransition(R.anim.none,R.anim.to_lefttoright);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_chips);
        chipPresenter = new LoaderView(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TextView messageText = findViewById(R.id.commission_message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setSingleLine(true);
        // Both values are read only when "chipUserId" is present. Otherwise the empty defaults
        // from the field declarations remain.
        if (getIntent().hasExtra("chipUserId")) {

            targetUserId = getIntent().getStringExtra("chipUserId");
            userName = getIntent().getStringExtra("un");
        }

        fontLoader = new FontProvider(getAssets());

        initViews();

        createHandler();
        gameSettings.uiHandler = responseHandler;   // the limits may come back before onResume
        adjustLayout();
        // The loader stays up until a 3040 or 3041 reply reaches the handler, which hides it.
        chipPresenter.showLoader();

        ServerEvents.sendChatInvite(targetUserId);
    }

    @Override
    protected void onDestroy() {
        try {
            GameSettings.clearImageViews(SystemClock.elapsedRealtime(), mainFrame);
        } catch (Exception e) {
            //Intentionally Blank
        }
        try {
            // The loader reference is dropped on destroy. Any handler callback arriving afterwards
            // hits the null inside its own try, and the failure is ignored there.
            chipPresenter = null;
        } catch (Exception e) {
            //Intentionally Blank
        }
        try {
            // Calls the trim callback directly at the strongest level while the activity is being
            // torn down.
            onTrimMemory(TRIM_MEMORY_COMPLETE);
        } catch (Exception e) {
            //Intentionally Blank
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionManager.onActivityResume(this);
        // Assigned on every resume as well, so uiHandler points at this screen's handler again
        // whatever it was set to while the screen was paused.
        gameSettings.uiHandler = responseHandler;
    }
}
