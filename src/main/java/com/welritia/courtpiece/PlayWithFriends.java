/*
 * Screen where the player picks a stake on a slider, a game variant and public or private
 * visibility to create a table, joins a table by code through a dialog, and browses listed tables
 * filtered by variant. Each user action shows the loader and sends a request through ServerEvents.
 * Replies come back as Messages on the Handler built in initHandler, which onResume registers as
 * settings.uiHandler, and each handled reply code hides the loader. onCreate must run first
 * because it creates the binding, loader, sound, animation and handler that every listener uses. A
 * 1018 reply opens PlayingActivity with the reply payload and closes this screen.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.databinding.TableLayoutBinding;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import adapters.TableListAdapter;
import models.TableInfo;

/**
 * Implements both listener interfaces so that one onClick serves every bound view, told apart by
 * identity, while onCheckedChanged tracks the radio group used for table creation.
 */
public class PlayWithFriends extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
    /**
     * Stake ladder indexed by slider position. onCreate sets the slider max to length minus one
     * (12), so positions 0 to 12 map through getPrizeAt to 100 up to 10000000.
     */
    public static int[] prizeValues = {
            100, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 1500000, 3000000, 5000000, 10000000
    };
    TableLayoutBinding binding;
    SoundManager clickSound;
    Animation clickAnimation;
    LoaderView loadingDialog;
    Handler handler;
    FontProvider fontLoader;
    TableListAdapter tableAdapter;
    /**
     * Elapsed-realtime stamp of the last accepted click. It is shared by every view routed through
     * onClick, so a tap on any of them blocks taps on all the others for 1000 ms.
     */
    private long lastClickTime;
    /**
     * 0 or 1, kept in step with tableVisibility; toggleTableVisibility always flips both together.
     */
    int publicState = 0;
    /**
     * Variant code sent when creating a table, set from the radio group. It is kept separate from
     * selectedSirType, which filters the table list.
     */
    String sirType = "S";
    /**
     * Starts at 100, which equals prizeValues[0], and afterwards changes only through setBet.
     */
    int selectedBet = 100;
    String tableVisibility = "private";
    /**
     * Variant code used by requestSelectedTables; the four public selector images set it.
     */
    String selectedSirType = "S";
    GameSettings settings = GameSettings.getInstance();
    /**
     * The same list object is reused: each table-list reply clears and refills it, then hands it
     * to a new adapter.
     */
    ArrayList<TableInfo> tables = new ArrayList<>();
    /**
     * Shows a non-cancelable alert built from alert_dialog, with the given title and message and
     * sizes scaled from a 1280x720 design. The second button, which leads to BuyChips, appears
     * only for error code 1111.
     */
    @SuppressLint("SetTextI18n")
    private void showMessageDialog(int errorcode_received, String msg_received, String title_received) {
        DebugLogger.log("www : errrr 3");
        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final SoundManager soundManager = SoundManager.getInstance(PlayWithFriends.this);
        FrameLayout frame = dialog.findViewById(R.id.main_frame);
        LinearLayout main = dialog.findViewById(R.id.main_linear);
        TextView title = dialog.findViewById(R.id.title);
        ImageView line = dialog.findViewById(R.id.line);
        TextView message = dialog.findViewById(R.id.message);
        Button button1 = dialog.findViewById(R.id.button1);
        Button button2 = dialog.findViewById(R.id.button2);
        // Text sizes are scaled to screen width through settings, so fonts grow with the device
        // rather than staying at fixed pixel values.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,settings.scaleFloatToWidth(40));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX,settings.scaleFloatToWidth(30));
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX,settings.scaleFloatToWidth(30));
        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX,settings.scaleFloatToWidth(30));
        FontProvider font = new FontProvider(getAssets());
        title.setTypeface(font.typeface);
        message.setTypeface(font.typeface);
        button1.setTypeface(font.typeface);
        button2.setTypeface(font.typeface);
        title.setText(title_received + "");
        message.setText(msg_received + "");
        button1.setText("Ok");
        button2.setText("Buy Chips");

        // Sizes scale from a 1280x720 reference. The frame works out to exactly the screen size,
        // and the panel is 650*w/1280, for example 975 px on a 1920 px wide screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1280 * settings.screenWidth / 1280, 720 * settings.screenHeight / 720, Gravity.CENTER);
        frame.setLayoutParams(params);
        frame.setBackgroundResource(R.drawable.background_main);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(650 * settings.screenWidth / 1280, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        main.setLayoutParams(params1);

        // The line keeps a 160:6 aspect ratio. On a 1920 px screen the width is 240 and the height
        // is 6*240/160 = 9 px.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(160 * settings.screenWidth / 1280, 6 * (160 * settings.screenWidth / 1280) / 160);
        params2.topMargin = 15;
        params2.bottomMargin = 15;
        line.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.topMargin = 15 * settings.screenHeight / 720;
        params3.bottomMargin = 15 * settings.screenHeight / 720;
        message.setLayoutParams(params3);

        // Buttons keep a 177:77 ratio. On a 1920 px screen the width is 265 (integer division of
        // 265.5), the height is 77*265/177 = 115 and the top margin is 115/5 = 23.
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(177 * settings.screenWidth / 1280, 77 * (177 * settings.screenWidth / 1280) / 177);
        params4.topMargin = (77 * (177 * settings.screenWidth / 1280) / 177) / 5;
        button1.setLayoutParams(params4);

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(177 * settings.screenWidth / 1280, 77 * (177 * settings.screenWidth / 1280) / 177);
        params5.topMargin = (77 * (177 * settings.screenWidth / 1280) / 177) / 5;
        // Gap between the two buttons is a tenth of the button width, 26 px on a 1920 px screen.
        params5.leftMargin = (177 * settings.screenWidth / 1280) / 10;
        button2.setLayoutParams(params5);

        if (errorcode_received == 1111) {
            button2.setVisibility(View.VISIBLE);
        } else {
            button2.setVisibility(View.GONE);
        }
        button1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (soundManager != null)
                        soundManager.playButtonClick();
                    // The isShowing check avoids dismissing a dialog twice. Any exception in this
                    // handler is swallowed, so the click does nothing further.
                    if (dialog.isShowing()) {
                        DebugLogger.log("www : errrr 5");
                        ConnectionManager.dismissDialog(dialog);
                    }
                } catch (Exception e) {
                }
            }
        });
        button2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is closed before BuyChips starts. This activity stays on the back
                // stack, so returning lands here again.
                ConnectionManager.dismissDialog(dialog);
                if (soundManager != null)
                    soundManager.playButtonClick();
                Intent obj = new Intent(PlayWithFriends.this, BuyChips.class);
                startActivity(obj);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        });
        DebugLogger.log("www : errrr 4");
        ConnectionManager.showDialog(dialog);
    }

    /**
     * Opens the join-by-code dialog and forces the soft keyboard for the code field. A valid code
     * is sent to the server, and the result arrives later on the handler, not in this dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showJoinTableDialog() {
        DebugLogger.log("www : errrr 3");
        Dialog dialog = new Dialog(this, R.style.Theme_BlackTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.join_table_dialog);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        final SoundManager soundManager = SoundManager.getInstance(PlayWithFriends.this);
        EditText editTextTable = dialog.findViewById(R.id.EnterCode);
        TextView buttonJoinTable = dialog.findViewById(R.id.Jointable);
        TextView titleTextView = dialog.findViewById(R.id.txtEnter);
        ImageView buttonClose = dialog.findViewById(R.id.btnClose);
        TextView uniqueIdText = dialog.findViewById(R.id.txtunique);
        FontProvider font = new FontProvider(getAssets());
        editTextTable.setTypeface(font.typeface);
        editTextTable.setFocusableInTouchMode(true);
        buttonJoinTable.setTypeface(font.typeface);
        titleTextView.setTypeface(font.typeface);
        uniqueIdText.setTypeface(font.typeface);
        InputMethodManager imm = (InputMethodManager) PlayWithFriends.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // requireNonNull makes a missing input service throw here instead of failing later on a
        // null.
        Objects.requireNonNull(imm).showSoftInput(editTextTable, InputMethodManager.SHOW_FORCED);
        // Moves the cursor to the end both before and after every edit, so typed characters always
        // append to the code.
        editTextTable.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edit) {
                editTextTable.setSelection(editTextTable.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editTextTable.setSelection(editTextTable.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        buttonJoinTable.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (soundManager != null)
                        soundManager.playButtonClick();
                    // Only a truly empty field is rejected. Whitespace-only text passes this check
                    // and is trimmed to an empty code before it is sent.
                    if (editTextTable.getText().toString().equals("")) {
                        editTextTable.setError("Please enter code!");
                    } else {
                        // isLocked is set before the request goes out and the loader stays up
                        // until a handled reply code hides it. The dialog closes right after
                        // sending, so any error reply shows as a separate dialog.
                        settings.isLocked = true;
                        loadingDialog.showLoader();
                        ServerEvents.sendJoinTableByCode("",
                                editTextTable.getText().toString().trim(), false);
                        ConnectionManager.dismissDialog(dialog);
                    }
                } catch (Exception e) {
                }
            }
        });
        buttonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ConnectionManager.dismissDialog(dialog);
                if (soundManager != null)
                    soundManager.playButtonClick();
            }
        });
        DebugLogger.log("www : errrr 4");
        ConnectionManager.showDialog(dialog);
    }

    /**
     * Shows the loader and asks for tables of selectedSirType; the 512462 reply hides the loader
     * and rebuilds the list.
     */
    private void requestSelectedTables() {
        loadingDialog.showLoader();
        ServerEvents.sendGetPlayType(selectedSirType);
    }

    /**
     * Builds the handler on the thread that calls it, which is the main thread because onCreate
     * calls it. Every listed message code hides the loader first. Codes not listed leave the
     * loader showing.
     */
    private void initHandler() {
        handler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1049:
                        loadingDialog.hideLoader();
                        JSONObject jsonObject;
                        int errorCode;
                        String errorMessage, errorTitle;
                        try {
                            // The payload is parsed from msg.obj as JSON text. When err is false
                            // nothing happens beyond hiding the loader, and malformed JSON is
                            // ignored the same way.
                            jsonObject = new JSONObject(msg.obj.toString());
                            boolean isError = jsonObject.getBoolean("err");
                            if (isError) {
                                errorCode = jsonObject.getInt("errcode");
                                errorMessage = jsonObject.getString("msg");
                                errorTitle = jsonObject.getString("title");
                                // Code 1111 gets a fixed "Out of Chips" alert built from a string
                                // resource, and the server's own message and title are not used.
                                // Every other error code goes to showMessageDialog.
                                if (errorCode == 1111)
                                {
                                    ConnectionManager.showAlert(PlayWithFriends.this, true, false,
                                            getResources().getString(R.string.instructionTexts),
                                            "Out of Chips");

                                }
                                else showMessageDialog(errorCode, errorMessage, errorTitle);
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    case 1022:
                        loadingDialog.hideLoader();
                        break;
                    case 1006:
                        loadingDialog.hideLoader();
                        break;
                    case 1060:
                        loadingDialog.hideLoader();
                        break;
                    case 2010:
                        loadingDialog.hideLoader();
                        break;
                    case 2005:
                        loadingDialog.hideLoader();
                        break;
                    case 1018:
                        loadingDialog.hideLoader();
                        // Passes the raw reply payload under "DATA" with IsPrivate set to true and
                        // TUT set to 0. finish then clears the handler queue and drops the loader.
                        Intent intent_server = new Intent(getApplicationContext(),
                                PlayingActivity.class);
                        intent_server.putExtra("IsPrivate", true);
                        intent_server.putExtra("TUT", 0);
                        intent_server.putExtra("DATA", msg.obj.toString());
                        startActivity(intent_server);
                        overridePendingTransition(R.anim.from_righttoleft,
                                R.anim.none);
                        finish();
                        break;
                    case 512462:
                        loadingDialog.hideLoader();
                        try {
                            JSONObject jObject = new JSONObject(msg.obj.toString());
                            DebugLogger.log("GTPL data::" + jObject.toString());
                            // A reply without a "data" array leaves the current list and adapter
                            // untouched. An empty array clears the list.
                            JSONArray array = jObject.optJSONArray("data");
                            if (array != null) {
                                tables.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    TableInfo tableInfo = new TableInfo();
                                    // A row missing any of these keys, or with a non-numeric "bv",
                                    // throws. The catch then stops the loop and the adapter is not
                                    // replaced.
                                    tableInfo.setTableId(array.getJSONObject(i)
                                            .getString("t_id"));
                                    tableInfo.setTableCode(array.getJSONObject(i)
                                            .getString("tbl_code"));
                                    tableInfo.setTableName(array.getJSONObject(i)
                                            .getString("tbl_name"));
                                    tableInfo.setModeName(array.getJSONObject(i)
                                            .getString("mode_name"));
                                    tableInfo.setBootValue(array.getJSONObject(i)
                                            .getLong("bv"));

                                    tables.add(tableInfo);
                                }
                                // A fresh adapter is built for each reply and given the shared
                                // loader, sound and click animation for its own row actions.
                                tableAdapter = new TableListAdapter(PlayWithFriends.this,
                                        tables, loadingDialog, clickSound, clickAnimation);
                                binding.recyclerMain.setAdapter(tableAdapter);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1054:
                        loadingDialog.hideLoader();
                        break;
                }
                // Returning false means the message is not marked consumed, so the Handler's own
                // handleMessage also runs.
                return false;
            }
        });
    }
    /**
     * Flips between private and public, updating the checkbox image, tableVisibility and
     * publicState in one step so the three never disagree.
     */
    private void toggleTableVisibility() {
        if (publicState == 0) {
            binding.checkPublicOrNotImage.setBackgroundResource(R.drawable.public_tbl_select);
            tableVisibility = "public";
            publicState = 1;
        } else {
            binding.checkPublicOrNotImage.setBackgroundResource(R.drawable.public_tbl_normal);
            publicState = 0;
            tableVisibility = "private";
        }
    }
    /**
     * Puts the unselected radio image on each given view; an empty argument list does nothing.
     */
    private void resetRadioButtons(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setBackgroundResource(R.drawable.radiobtn);
        }
    }
    /**
     * Every listed view is routed to this activity's onClick, which dispatches by view identity
     * and applies the shared 1000 ms click guard.
     */
    private void bindClickListeners() {
        binding.createTableText2.setOnClickListener(this);
        binding.publicTableText.setOnClickListener(this);
        binding.selectionLayout.setOnClickListener(this);
        binding.createTableText.setOnClickListener(this);
        binding.joinTableText.setOnClickListener(this);
        binding.btnCloseImage.setOnClickListener(this);
        binding.publicSingleSelectImage.setOnClickListener(this);
        binding.publicDoubleSelectImage.setOnClickListener(this);
        binding.publicDoubleAceSelectImage.setOnClickListener(this);
        binding.publicHiddenSelectImage.setOnClickListener(this);
    }
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.recyclerMain.setLayoutManager(layoutManager);
    }

    private void applyTypefaces() {
        binding.createTableText2.setTypeface(fontLoader.typeface);
        binding.publicTableText.setTypeface(fontLoader.typeface);
        binding.txtMode.setTypeface(fontLoader.typeface);
        binding.createTableText.setTypeface(fontLoader.typeface);
        binding.singleSirRadio.setTypeface(fontLoader.typeface);
        binding.hiddenRungRadio.setTypeface(fontLoader.typeface);
        binding.doubleSirRadio.setTypeface(fontLoader.typeface);
        binding.doubleAceSirRadio.setTypeface(fontLoader.typeface);
        binding.joinTableText.setTypeface(fontLoader.typeface);
        binding.chipsValue1Text.setTypeface(fontLoader.typeface);
        binding.txtJoin.setTypeface(fontLoader.typeface);
        binding.txtSingleSir.setTypeface(fontLoader.typeface);
        binding.txtDoubleSir.setTypeface(fontLoader.typeface);
        binding.txtDoubleAceSir.setTypeface(fontLoader.typeface);
        binding.txtHiddenSir.setTypeface(fontLoader.typeface);
    }

    /**
     * Updates both the shown chip amount, formatted by PreferenceManager, and selectedBet, so the
     * label and the value sent on create always match.
     */
    public void setBet(int bet) {
        binding.chipsValue1Text.setText(String.format("%s", PreferenceManager.formatChipCount(bet)));
        selectedBet = bet;
    }


    /**
     * super.finish comes first. Then the loader is hidden and every pending message and callback
     * is removed from the handler. Both fields are nulled afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        if (loadingDialog != null) {
            loadingDialog.hideLoader();
            loadingDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Center of the thumb drawable's bounds in the SeekBar's own coordinates, used to place the
     * stake label above the thumb.
     */
    public int getThumbCenterX(SeekBar seekBar) {
        return seekBar.getThumb()
                .getBounds().centerX();
    }
    /**
     * No bounds check is made; an index outside 0 to 12 throws ArrayIndexOutOfBoundsException.
     */
    public int getPrizeAt(int index) {
        return prizeValues[index];
    }

    /**
     * Maps the radio ids to the creation variant codes. Any other id leaves sirType unchanged, but
     * the click sound still plays.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (clickSound != null)
            clickSound.playButtonClick();
        if (checkedId == R.id.singleSir) {
            sirType = "S";
        } else if (checkedId == R.id.DoubleSir) {
            sirType = "DWA";
        } else if (checkedId == R.id.DoubleAceSir) {
            sirType = "DA";
        } else if (checkedId == R.id.HiddenRung) {
            sirType = "HID";
        }
    }
    @Override
    public void onClick(View v) {
        // Debounce: a second click within 1000 ms of the last accepted one is dropped, and the
        // stamp is updated only for accepted clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (v == binding.selectionLayout) {
            if (clickSound != null)
                clickSound.playButtonClick();
            toggleTableVisibility();
        } else if (v == binding.createTableText) {
            binding.createTableText.startAnimation(clickAnimation);
            if (clickSound != null)
                clickSound.playButtonClick();
            // Sends the current bet, variant and visibility. The loader stays up until the handler
            // receives a listed reply code.
            settings.isLocked = true;
            loadingDialog.showLoader();
            ServerEvents.sendPlayTableStatus(selectedBet, sirType, tableVisibility);
        } else if (v == binding.joinTableText) {
            binding.joinTableText.startAnimation(clickAnimation);
            if (clickSound != null)
                clickSound.playButtonClick();
            showJoinTableDialog();
        } else if (v == binding.btnCloseImage) {
            binding.btnCloseImage.startAnimation(clickAnimation);
            if (clickSound != null)
                clickSound.playButtonClick();
            // finish runs before the transition override, so the screen slides out to the right.
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        } else if (v == binding.publicSingleSelectImage) {
            if (clickSound != null)
                clickSound.playButtonClick();
            // Each public variant button follows the same order. It sets the filter code, marks
            // its own indicator, clears the other three and then requests the list, so the request
            // always uses the new code.
            selectedSirType = "S";
            binding.checkPublicSingleImage.setBackgroundResource(R.drawable.radio_btn_select);
            resetRadioButtons(binding.checkPublicHiddenImage, binding.checkPublicDoubleImage, binding.checkPublicDoubleAceImage);
            requestSelectedTables();
        } else if (v == binding.publicDoubleSelectImage) {
            if (clickSound != null)
                clickSound.playButtonClick();
            selectedSirType = "DWA";
            binding.checkPublicDoubleImage.setBackgroundResource(R.drawable.radio_btn_select);
            resetRadioButtons(binding.checkPublicSingleImage, binding.checkPublicHiddenImage, binding.checkPublicDoubleAceImage);
            requestSelectedTables();
        } else if (v == binding.publicDoubleAceSelectImage) {
            if (clickSound != null)
                clickSound.playButtonClick();
            selectedSirType = "DA";
            binding.checkPublicDoubleAceImage.setBackgroundResource(R.drawable.radio_btn_select);
            resetRadioButtons(binding.checkPublicSingleImage,binding.checkPublicDoubleImage,binding.checkPublicHiddenImage);
            requestSelectedTables();
        } else if (v == binding.publicHiddenSelectImage) {
            if (clickSound != null)
                clickSound.playButtonClick();
            selectedSirType = "HID";
            binding.checkPublicHiddenImage.setBackgroundResource(R.drawable.radio_btn_select);
            resetRadioButtons(binding.checkPublicSingleImage,binding.checkPublicDoubleImage,binding.checkPublicDoubleAceImage);
            requestSelectedTables();
        }
    }

    /**
     * Sets up in a fixed order: binding first, then sound, animation, loader and fonts, then the
     * listeners and handler that use them. The first table request waits for layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_play_with_friends);
        clickSound = SoundManager.getInstance(getApplicationContext());
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
        loadingDialog = new LoaderView(this);
        fontLoader = new FontProvider(getAssets());
        bindClickListeners();
        initHandler();
        setupRecyclerView();
        applyTypefaces();
        binding.radioGroup.setOnCheckedChangeListener(this);
        // With max set to 12, slider positions line up one to one with prizeValues indices.
        binding.loadingSlider.setMax(prizeValues.length - 1);
        binding.loadingSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The bet is read back from the slider itself, so each position change updates the
                // label and selectedBet together.
                setBet(getPrizeAt(binding.loadingSlider.getProgress()));
                DebugLogger.log("progress" + progress);
                // Because the max is 12, every reachable position takes this branch. The label is
                // shifted to the thumb center minus 55 px; a thumb center of 300 gives a
                // translation of 245.
                if (progress < 13) {
                    int offSet = 55;
                    int x1 = getThumbCenterX(binding.loadingSlider) - offSet;
                    binding.chipsValue1Text.setBackgroundResource(R.drawable.bg_prize);
                    binding.chipsValueLayout.setTranslationX(x1);
                } else if (progress == 14) {
                    binding.chipsValue1Text.setBackgroundResource(R.drawable.bg_prize_center);
                } else if (progress == 15) {
                    binding.chipsValue1Text.setBackgroundResource(R.drawable.bg_prize_right);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is not relied on to set the first value, so setBet is called directly and
        // shows 100.
        binding.loadingSlider.setProgress(0);
        setBet(getPrizeAt(binding.loadingSlider.getProgress()));
        // Requests the table list once, after the first layout pass. The listener then removes
        // itself so later layouts don't send repeat requests.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                requestSelectedTables();
                binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    /**
     * Hides and drops the loader even if finish did not run, for example when the system destroys
     * the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.hideLoader();
            loadingDialog = null;
        }

    }
    @Override
    protected void onResume() {
        // Registers this screen's handler as settings.uiHandler each time the activity comes to
        // the front, so server replies reach it again after returning from BuyChips or another
        // screen.
        super.onResume();
        settings.uiHandler = handler;
        ConnectionManager.onActivityResume(this);
    }
}
