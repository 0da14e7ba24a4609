/*
 * Shows a private-table setup screen where the player picks a boot amount with a slider and a game
 * mode with radio buttons, then asks the server to create the table through ServerEvents. Server
 * replies reach this screen through messageHandler, which onCreate builds and onResume installs as
 * the shared GameSettings.uiHandler. A 1018 reply opens PlayingActivity with the reply payload, a
 * 1055 reply slides in a join request that hides itself after seven seconds, and a failed 1049
 * reply opens an alert. The join-request fields written by the handler are read later by the
 * accept and close clicks, and finish clears the handler's pending messages.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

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
 * One onClick serves the close, create, facebook, accept-request and close-request views, told
 * apart by identity, while onCheckedChanged serves the mode radio group.
 */
public class PrivateTable extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    AppCompatButton facebookButton;
    TextView modeText;
    AppCompatTextView bodyText;
    AppCompatTextView penaltyText;
    AppCompatImageView closeButton;
    ImageView line1;
    ImageView divider;
    ImageView line2;
    TextView chipsAmountText;
    ImageView coinIcon;
    AppCompatTextView chipsValueText;
    ImageView line3;
    SeekBar loadingSlider;
    RadioGroup modeGroup;
    RadioButton singleRadio;
    RadioButton doubleRadio;
    RadioButton doubleWithRadio;
    RadioButton hiddenRadio;
    AppCompatButton createTableButton;
    Handler messageHandler;
    FrameLayout mainBgFrame;
    LinearLayout requestFrame;
    /**
     * Created with the activity, so it posts to the thread that builds the activity; it only runs
     * the delayed hide of the join-request frame.
     */
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequestButton;
    ImageView acceptRequestButton;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    /**
     * Set from the "nid" of the latest 1055 message and sent back by accept, close and a 1072
     * message to dismiss that notification.
     */
    String requestNid;
    /**
     * Set from the "index" of the latest 1055 message and sent with the table id when the request
     * is accepted.
     */
    String requestIndex;
    AppCompatTextView titleText;
    FontProvider typefaces;
    SoundManager soundManager;
    LoaderView tableService;
    Animation clickAnimation;

    /**
     * Starts at 100, equal to BET_VALUES[0], the value the slider shows at progress 0;
     * updateChipsDisplay keeps it in step with the slider, and it is the amount sent on create.
     */
    int betAmount = 100;
    /**
     * No shown code sets this to anything but 0; it is sent as-is with each create request.
     */
    int tableVariant = 0;
    /**
     * Starts as "S", the code onCheckedChanged gives the single radio, and changes only when
     * another radio is checked.
     */
    String modeCode = "S";
    GameSettings settings = GameSettings.getInstance();
    /**
     * Filled from "t_id" of the latest 1055 message and used when the request is accepted.
     */
    String requestTableId = "";
    /**
     * Shared by every view in onClick, so a tap on any of them blocks taps on all of them for 1500
     * ms.
     */
    private long lastClickTime = 0;
    // Boot amounts selectable with the slider, indexed by its progress
    public static int[] BET_VALUES = {100, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 1500000, 3000000, 5000000, 10000000};

    /**
     * Needs typefaces set first, because the radios and penalty text take its typeface. Only
     * Resources.NotFoundException is caught here, so a null or wrongly typed view throws out to
     * onCreate, and every field after that point stays unset.
     */
    private void initViews() {
        try {
            this.modeGroup = (RadioGroup) findViewById(R.id.rg_mode);
            this.singleRadio = (RadioButton) findViewById(R.id.rb_single);
            this.doubleRadio = (RadioButton) findViewById(R.id.rb_double);
            this.doubleWithRadio = (RadioButton) findViewById(R.id.rb_doublewith);
            this.hiddenRadio = (RadioButton) findViewById(R.id.rb_hidden);
            this.singleRadio.setTypeface(this.typefaces.typeface);
            this.doubleRadio.setTypeface(this.typefaces.typeface);
            this.doubleWithRadio.setTypeface(this.typefaces.typeface);
            this.hiddenRadio.setTypeface(this.typefaces.typeface);
            this.titleText = (AppCompatTextView) findViewById(R.id.tv_title);
            this.closeButton = (AppCompatImageView) findViewById(R.id.close);
            this.chipsAmountText = (TextView) findViewById(R.id.chips_amount);
            this.chipsValueText = (AppCompatTextView) findViewById(R.id.chips_value);
            this.line1 = (ImageView) findViewById(R.id.line1);
            this.divider = (ImageView) findViewById(R.id.divider);
            this.line2 = (ImageView) findViewById(R.id.line2);
            this.coinIcon = (ImageView) findViewById(R.id.coin_icon);
            this.loadingSlider = (SeekBar) findViewById(R.id.loading_slider);
            this.createTableButton = (AppCompatButton) findViewById(R.id.create_table);
            this.line3 = (ImageView) findViewById(R.id.line3);
            try {
                // A failure here is ignored and leaves mainBgFrame null, which onDestroy's catch
                // absorbs.
                this.mainBgFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
            } catch (Exception ignored) {
            }
            this.requestFrame = (LinearLayout) findViewById(R.id.request_frame);
            this.requestText = (TextView) findViewById(R.id.request_text);
            this.closeRequestButton = (ImageView) findViewById(R.id.close_request);
            this.acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
            // The request frame stays hidden until a 1055 message arrives.
            this.requestFrame.setVisibility(View.GONE);
            this.slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
            // Played whenever the request frame is hidden, by accept, close, a 1072 message or the
            // timed hide.
            this.slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
            this.acceptRequestButton.setOnClickListener(this);
            this.closeRequestButton.setOnClickListener(this);
            // sizes are scaled from a 1280x720 reference layout
            int crownWidth = (this.settings.screenWidth * 84) / 1280;
            // Keeps the 84:83 shape; on a 1920-wide screen crownWidth is 1920*84/1280 = 126 and
            // crownHeight 126*83/84 = 124.
            int crownHeight = (crownWidth * 83) / 84;
            new ConstraintLayout.LayoutParams(crownWidth, crownHeight).topMargin = crownHeight / 17;
            // On a 1920x1080 screen the base is 1920*347/1280 = 520 by 520*76/347 = 113, scaled by
            // 1.2 to 624 by 135, with a top margin of 1080*103/720 = 154 and a left margin of
            // 1920*50/1280 = 75.
            int frameBaseWidth = (this.settings.screenWidth * 347) / 1280;
            int frameBaseHeight = (frameBaseWidth * 76) / 347;
            int frameWidth = (int) (frameBaseWidth * 1.2d);
            ConstraintLayout.LayoutParams frameParams = new ConstraintLayout.LayoutParams(frameWidth, (int) (frameBaseHeight * 1.2d));
            frameParams.topMargin = (this.settings.screenHeight * 103) / 720;
            frameParams.leftMargin = (this.settings.screenWidth * 50) / 1280;
            this.requestFrame.setLayoutParams(frameParams);
            try {
                // Both request buttons are square; at width 1920 the base is 64 px, each button 76
                // by 76, and the accept button sits 16 px to the right of close. A failure here is
                // printed and the rest of the setup still runs.
                int buttonBaseWidth = (this.settings.screenWidth * 43) / 1280;
                int buttonBaseHeight = (buttonBaseWidth * 43) / 43;
                int buttonWidth = (int) (buttonBaseWidth * 1.2d);
                int buttonHeight = (int) (buttonBaseHeight * 1.2d);
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                this.closeRequestButton.setLayoutParams(closeParams);
                LinearLayout.LayoutParams acceptParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                acceptParams.leftMargin = buttonBaseWidth / 4;
                this.acceptRequestButton.setLayoutParams(acceptParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.modeText = (TextView) findViewById(R.id.mode_text);
            this.bodyText = (AppCompatTextView) findViewById(R.id.body_text);
            this.facebookButton = (AppCompatButton) findViewById(R.id.facebook_btn);
            this.penaltyText = (AppCompatTextView) findViewById(R.id.panltytext);
            this.clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
            this.penaltyText.setTypeface(this.typefaces.typeface);
            // privateTablePenaltyPercent is shown as a percentage of the boot amount.
            this.penaltyText.setText("* " + this.settings.privateTablePenaltyPercent + "% of Boot Amount will be levied");
            // The unit is pixels, so the size follows the screen width rather than the user's font
            // scale.
            this.penaltyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.scaleFloatToWidth(30.0f));
            this.closeButton.setOnClickListener(this);
            this.createTableButton.setOnClickListener(this);
            this.facebookButton.setOnClickListener(this);
            // A max of length - 1 = 12 keeps every progress from 0 to 12 a valid index for
            // getBetValue, which has no bounds check.
            this.loadingSlider.setMax(BET_VALUES.length - 1);
            this.loadingSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reads the slider's own progress rather than the callback argument; for
                    // example progress 3 gives BET_VALUES[3] = 2000, shown and stored as
                    // betAmount.
                    PrivateTable.this.updateChipsDisplay(PrivateTable.this.getBetValue(PrivateTable.this.loadingSlider.getProgress()));
                    PrivateTable.this.getWindow().getDecorView().invalidate();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // setProgress(0) need not call the listener when the progress is already 0, so the
            // display and betAmount are set directly here.
            this.loadingSlider.setProgress(0);
            updateChipsDisplay(getBetValue(this.loadingSlider.getProgress()));
            getWindow().getDecorView().invalidate();
            if (PreferenceManager.getLoginType().equals("FB")) {
                findViewById(R.id.iv_divider1).setVisibility(View.GONE);
                this.facebookButton.setVisibility(View.GONE);
                this.bodyText.setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_divider1).setVisibility(View.GONE);
                this.facebookButton.setVisibility(View.GONE);
                this.bodyText.setVisibility(View.GONE);
            }
            // The listener is attached only after the mode is reset, so setting up the screen
            // plays no click sound.
            this.tableVariant = 0;
            this.modeCode = "S";
            this.modeGroup.setOnCheckedChangeListener(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the amount with PreferenceManager.formatStringNumber and stores it in betAmount,
     * which onClick sends when a table is created.
     */
    public void updateChipsDisplay(int i) {
        this.chipsValueText.setText(String.format("%s", PreferenceManager.formatStringNumber("" + i)));
        this.betAmount = i;
    }

    @SuppressLint({"SetTextI18n"})
    private void showAlertDialog(int errorCode, String message, String title) {
        DebugLogger.log("www : errrr 3");
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        // Android requires this before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        // Back cannot close it, so only the two buttons dismiss it.
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final SoundManager soundManager = SoundManager.getInstance(this);
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.main_frame);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.main_linear);
        TextView textView = (TextView) dialog.findViewById(R.id.title);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.line);
        TextView textView2 = (TextView) dialog.findViewById(R.id.message);
        Button button = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.scaleFloatToWidth(40.0f));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.scaleFloatToWidth(30.0f));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.scaleFloatToWidth(30.0f));
        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.settings.scaleFloatToWidth(30.0f));
        FontProvider fontProvider = new FontProvider(getAssets());
        textView.setTypeface(fontProvider.typeface);
        textView2.setTypeface(fontProvider.typeface);
        button.setTypeface(fontProvider.typeface);
        button2.setTypeface(fontProvider.typeface);
        textView.setText("" + title);
        textView2.setText("" + message);
        button.setText("Ok");
        button2.setText("Buy Chips");
        int frameWidth = (this.settings.screenWidth * 1280) / 1280;
        int frameHeight = (this.settings.screenHeight * 720) / 720;
        // The frame fills the whole screen (the ratios are 1), centred.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER));
        frameLayout.setBackgroundResource(R.drawable.background_main);
        // The centred column is 650/1280 of the screen width, for example 975 px at width 1920,
        // and as tall as its content.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams((this.settings.screenWidth * 650) / 1280, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The separator is 160/1280 of the width and 6/160 of that high, so 240 by 9 px at width
        // 1920.
        imageView.setLayoutParams(new LinearLayout.LayoutParams((this.settings.screenWidth * 160) / 1280, (((this.settings.screenWidth * 160) / 1280) * 6) / 160));
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = 15;
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).topMargin = 15;
        textView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) textView2.getLayoutParams()).topMargin = (this.settings.screenHeight * 15) / 720;
        ((LinearLayout.LayoutParams) textView2.getLayoutParams()).bottomMargin = (this.settings.screenHeight * 15) / 720;
        // At width 1920 each button is 265 by 265*77/177 = 115 px, with a top margin of 23 and the
        // second button shifted 26 px right.
        int buttonWidth = (this.settings.screenWidth * 177) / 1280;
        int buttonHeight = (buttonWidth * 77) / 177;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.topMargin = buttonHeight / 5;
        button.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams2.topMargin = buttonHeight / 5;
        layoutParams2.leftMargin = buttonWidth / 10;
        button2.setLayoutParams(layoutParams2);
        if (errorCode == 1111) {
            button2.setVisibility(View.VISIBLE);
        } else {
            button2.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while closing is swallowed, so Ok never crashes the screen.
                try {
                    if (soundManager != null) {
                        soundManager.playButtonClick();
                    }
                    if (dialog.isShowing()) {
                        DebugLogger.log("www : errrr 5");
                        ConnectionManager.dismissDialog(dialog);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before BuyChips starts, and this activity is not finished, so
                // back returns here.
                ConnectionManager.dismissDialog(dialog);
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                Intent intent = new Intent(PrivateTable.this, BuyChips.class);
                PrivateTable.this.startActivity(intent);
                PrivateTable.this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        });
        DebugLogger.log("www : errrr 4");
        ConnectionManager.showDialog(dialog);
    }

    private void setupMessageHandler() {
        // The Handler is bound to the looper of the thread running onCreate. The callback returns
        // false for every message, so Handler.handleMessage still runs afterwards.
        this.messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The raw reply text is passed to PlayingActivity as "DATA" along with IsPrivate
                // true and TUT 0; finish then clears this handler so no later message reaches this
                // screen.
                if (message.what == 1018) {
                    PrivateTable.this.tableService.hideLoader();
                    Intent intent = new Intent(PrivateTable.this.getApplicationContext(), PlayingActivity.class);
                    intent.putExtra("IsPrivate", true);
                    intent.putExtra("TUT", 0);
                    intent.putExtra("DATA", message.obj.toString());
                    PrivateTable.this.startActivity(intent);
                    PrivateTable.this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    PrivateTable.this.finish();
                } else if (message.what == 1022) {
                    PrivateTable.this.tableService.hideLoader();
                } else if (message.what == 1006) {
                    PrivateTable.this.tableService.hideLoader();
                } else if (message.what == 1060) {
                    PrivateTable.this.tableService.hideLoader();
                } else if (message.what == 2010) {
                    PrivateTable.this.tableService.hideLoader();
                } else if (message.what == 2005) {
                    PrivateTable.this.tableService.hideLoader();
                } else if (message.what == 1055) {
                    try {
                        // Expects a "data" object with name, t_id, nid and index. A missing key
                        // throws, is ignored and leaves the frame unchanged, but ids read before
                        // the missing one are already overwritten.
                        JSONObject data = new JSONObject(message.obj.toString()).getJSONObject("data");
                        String string = data.getString("name");
                        PrivateTable.this.requestTableId = data.getString("t_id");
                        PrivateTable.this.requestNid = data.getString("nid");
                        PrivateTable.this.requestIndex = data.getString("index");
                        PrivateTable.this.requestText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(string)));
                        PrivateTable.this.requestFrame.setVisibility(View.VISIBLE);
                        PrivateTable.this.requestFrame.startAnimation(PrivateTable.this.slideInAnimation);
                        // hide the join request again after a while
                        requestHideHandler.removeCallbacksAndMessages(null);
                        requestHideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The check skips the out animation when accept, close or a 1072
                                // message has already hidden the frame.
                                if (PrivateTable.this.requestFrame.getVisibility() == View.VISIBLE) {
                                    PrivateTable.this.requestFrame.setVisibility(View.GONE);
                                    PrivateTable.this.requestFrame.startAnimation(PrivateTable.this.slideOutAnimation);
                                }
                            }
                        }, 7000L);
                    } catch (Exception ignored) {
                    }
                } else if (message.what == 1072 && PrivateTable.this.requestFrame.getVisibility() == View.VISIBLE) {
                    ServerEvents.sendDismissNotification(PrivateTable.this.requestNid);
                    PrivateTable.this.requestFrame.setVisibility(View.GONE);
                    PrivateTable.this.requestFrame.startAnimation(PrivateTable.this.slideOutAnimation);
                } else if (message.what == 1049) {
                    // The loader is hidden for every 1049 reply, but an alert appears only when
                    // "err" is true and errcode, msg and title are all present; a parse failure
                    // shows nothing.
                    PrivateTable.this.tableService.hideLoader();
                    try {
                        JSONObject response = new JSONObject(message.obj.toString());
                        if (response.getBoolean("err")) {
                            int i = response.getInt("errcode");
                            String msg = response.getString("msg");
                            String title = response.getString("title");
                            // 1111: not enough chips
                            if (i == 1111) {
                                ConnectionManager.showAlert(PrivateTable.this, true, false, PrivateTable.this.getResources().getString(R.string.instructionTexts), "Out of Chips");
                            } else {
                                PrivateTable.this.showAlertDialog(i, msg, title);
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
                // Returning false leaves each message marked unhandled.
                return false;
            }
        });
    }

    public int getBetValue(int i) {
        // The index must be 0 to 12; the slider's max keeps it in range.
        return BET_VALUES[i];
    }

    @Override
    public void finish() {
        // Removing pending messages and dropping the reference stops replies already queued from
        // acting on a finished screen.
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button, without its animation and sound.
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        new StringBuilder().append("onCheckedChanged:  RadioGroup  ").append(i);
        if (this.soundManager != null) {
            this.soundManager.playButtonClick();
        }
        // Each radio id maps to one mode code; an id not listed leaves modeCode as it was. The
        // click sound plays on every change.
        if (i == R.id.rb_single) {
            this.modeCode = "S";
        } else if (i == R.id.rb_double) {
            this.modeCode = "DWA";
        } else if (i == R.id.rb_doublewith) {
            this.modeCode = "DA";
        } else if (i == R.id.rb_hidden) {
            this.modeCode = "HID";
        }
    }

    @Override
    public void onClick(View view) {
        // ignore clicks that come too quickly after the previous one
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1500) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        if (view == this.closeButton) {
            this.closeButton.startAnimation(this.clickAnimation);
            if (this.soundManager != null) {
                this.soundManager.playButtonClick();
            }
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (view == this.createTableButton) {
            this.createTableButton.startAnimation(this.clickAnimation);
            // The button is disabled for only 100 ms, while the loader stays up until one of the
            // reply codes in messageHandler hides it.
            this.createTableButton.setEnabled(false);
            if (this.soundManager != null) {
                this.soundManager.playButtonClick();
            }
            this.tableService.showLoader();
            // Sends the boot amount, variant and mode chosen on this screen.
            ServerEvents.sendPlayTableReport(this.betAmount, this.tableVariant, this.modeCode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrivateTable.this.createTableButton.setEnabled(true);
                }
            }, 100L);
        } else if (view == this.facebookButton) {
            if (this.soundManager != null) {
                this.soundManager.playButtonClick();
            }
            // Opens the connect screen and finishes this one, so back does not return here.
            startActivity(new Intent(getApplicationContext(), Activity_Connect_With_Facebook.class));
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (view == this.acceptRequestButton) {
            if (this.soundManager != null) {
                this.soundManager.playButtonClick();
            }
            // Uses the table id and index of the latest 1055 message, then dismisses that
            // notification with its nid.
            ServerEvents.sendJoinTableByIndex(this.requestTableId, this.requestIndex);
            ServerEvents.sendDismissNotification(this.requestNid);
            this.requestFrame.setVisibility(View.GONE);
            this.requestFrame.startAnimation(this.slideOutAnimation);
        } else if (view == this.closeRequestButton) {
            if (this.soundManager != null) {
                this.soundManager.playButtonClick();
            }
            // Dismisses the notification without joining the table.
            ServerEvents.sendDismissNotification(this.requestNid);
            this.requestFrame.setVisibility(View.GONE);
            this.requestFrame.startAnimation(this.slideOutAnimation);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.private_table_new);
        try {
            // Keeps the display on while this window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.tableService = new LoaderView(this);
            this.typefaces = new FontProvider(getAssets());
            this.soundManager = SoundManager.getInstance(getApplicationContext());
            initViews();
            setupMessageHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Setting resource 0 drops each image. The first null view throws, is ignored and
            // skips the remaining releases, and super.onDestroy still runs.
            this.mainBgFrame.setBackgroundResource(0);
            this.closeButton.setImageResource(0);
            this.requestFrame.setBackgroundResource(0);
            this.closeRequestButton.setImageResource(0);
            this.acceptRequestButton.setImageResource(0);
            this.line1.setBackgroundResource(0);
            this.line2.setBackgroundResource(0);
            this.line3.setBackgroundResource(0);
            this.divider.setBackgroundResource(0);
            this.createTableButton.setBackgroundResource(0);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installing this handler in the shared settings makes server replies reach this screen
        // while it is in front.
        this.settings.uiHandler = this.messageHandler;
        // The flag is cleared before the out-of-chips alert is shown, so the alert appears once
        // and not on every later resume.
        if (this.settings.isFullscreen && this.settings.pendingDialogType == 1) {
            this.settings.isFullscreen = false;
            ConnectionManager.showOutOfChips(this, true, false);
        }
        ConnectionManager.onActivityResume(this);
    }
}
