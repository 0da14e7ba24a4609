/*
 * Shows a five-column grid of avatars built from the JSON passed in the launching intent, and lets
 * the player pick one, checking its price against the stored chip count before asking the server
 * to switch. Server replies arrive as Messages on a Handler that onResume installs as
 * settings.uiHandler. The selectedFlags array drives both the check marks drawn by the adapter and
 * the rollback when the server refuses a change. The same Handler shows a timed table-join request
 * popup, whose accept and close buttons go through onClick, and on one message code it starts
 * PlayingActivity. onCreate must create fonts and soundManager before initViews, and initHandler
 * must run before onResume publishes the handler.
 */
package com.welritia.courtpiece;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.utils.CircularImageView;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import app.ui.BaseActivity;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarScreen extends BaseActivity implements View.OnClickListener {
    FrameLayout mainBackground;
    FrameLayout mainFrame;
    ImageView closeButton;
    TextView titleView;
    RecyclerView avatarRecycler;
    /**
     * Each map holds one avatar under the keys settings.idColumn, settings.imageColumn,
     * settings.priceColumn and "title". The adapter shares this same list.
     */
    ArrayList<HashMap<String, String>> avatarList = new ArrayList<>();
    /**
     * Runs parallel to avatarList, and true marks an avatar as the current one. It stays null
     * until loadAvatars parses a successful response.
     */
    boolean[] selectedFlags;
    /**
     * Position of the avatar last sent to the server. The success branch of case 1046 reads it to
     * store that avatar's image as the user picture.
     */
    int selectedIndex = 0;
    /**
     * Loader overlay that is shown before a server request and hidden by the handler cases that
     * answer it.
     */
    LoaderView tableHelper;
    Handler handler;
    FontProvider fonts;
    SoundManager soundManager;
    GameSettings settings = GameSettings.getInstance();
    LinearLayout requestFrame;
    /**
     * Runs the 7-second auto-hide of the join-request popup. It is separate from handler so that
     * its callbacks can be cleared without touching server messages.
     */
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequestButton;
    ImageView acceptRequestButton;
    Animation slideInRight;
    Animation slideInLeft;
    /**
     * tableNid, tableId and tableIndex are filled only by case 1055. The accept and close buttons
     * that read them sit in requestFrame, which only that case makes visible.
     */
    String tableNid;
    String tableId = "";
    String tableIndex;

    /**
     * Reads fonts.typeface, so onCreate has to create fonts before calling this.
     */
    private void initViews() {
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        closeButton = (ImageView) findViewById(R.id.close);
        titleView = (TextView) findViewById(R.id.title);
        avatarRecycler = (RecyclerView) findViewById(R.id.recycler_view_avatar);
        mainBackground = (FrameLayout) findViewById(R.id.mainbgfrm);
        requestFrame = (LinearLayout) findViewById(R.id.request_frame);
        requestText = (TextView) findViewById(R.id.request_text);
        closeRequestButton = (ImageView) findViewById(R.id.close_request);
        acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
        // The popup stays hidden until a join request arrives in case 1055.
        requestFrame.setVisibility(View.GONE);
        // The unit is pixels, so the already-scaled value is used as is.
        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
        requestText.setTypeface(fonts.typeface, Typeface.BOLD);
        slideInRight = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_right);
        slideInLeft = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_left);
        acceptRequestButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);
        titleView.setTypeface(fonts.typeface);
        // layoutViews sizes requestFrame and its buttons after they have been looked up. setupGrid
        // then gives the recycler its layout manager before loadAvatars sets an adapter.
        layoutViews();
        closeButton.setOnClickListener(this);
        setupGrid();
    }

    // Sizes are scaled from a 1280x720 reference layout.
    private void layoutViews() {
        int mainWidth = (84 * settings.screenWidth) / 1280;
        // The recycler is bottom-centered at 910x550 reference units. On a 1920x1080 screen that
        // gives 910*1920/1280 = 1365 by 550*1080/720 = 825, with a bottom margin of 15.
        FrameLayout.LayoutParams mainFrameParams = new FrameLayout.LayoutParams((910 * settings.screenWidth) / 1280, (550 * settings.screenHeight) / 720, Gravity.CENTER | Gravity.BOTTOM);
        mainFrameParams.bottomMargin = (10 * settings.screenHeight) / 720;
        avatarRecycler.setLayoutParams(mainFrameParams);
        int imageSize = (84 * settings.screenWidth) / 1280;
        // The 84:83 aspect ratio is kept by deriving the height from the scaled width. At width
        // 1920, imageSize is 126 and imageHeight is 83*126/84 = 124 after integer division.
        int imageHeight = (83 * imageSize) / 84;
        LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(imageSize, imageHeight);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize, imageHeight);
        imageParams.topMargin = imageHeight / 17;
        int infoWidth = (347 * settings.screenWidth) / 1280;
        int infoHeight = (76 * infoWidth) / 347;
        // The request popup box is enlarged by 1.2. At 1920x1080, infoWidth is 520 and infoHeight
        // is 76*520/347 = 113, so the box is 624x135, placed 154 down and 75 in from the top left.
        FrameLayout.LayoutParams avatarListParams = new FrameLayout.LayoutParams((int) (((double) infoWidth) * 1.2d), (int) (((double) infoHeight) * 1.2d), Gravity.LEFT | Gravity.TOP);
        avatarListParams.topMargin = (103 * settings.screenHeight) / 720;
        avatarListParams.leftMargin = (50 * settings.screenWidth) / 1280;
        requestFrame.setLayoutParams(avatarListParams);
        int layoutWidth = (43 * settings.screenWidth) / 1280;
        int mainLayoutHeight = (43 * layoutWidth) / 43;
        // The accept and close icons are square (43:43), also scaled by 1.2. At width 1920,
        // layoutWidth is 64, so each icon is 76 px and the accept icon sits 16 px to the right of
        // the close icon.
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams((int) (((double) layoutWidth) * 1.2d), (int) (((double) mainLayoutHeight) * 1.2d));
        closeRequestButton.setLayoutParams(closeButtonParams);
        LinearLayout.LayoutParams acceptButtonParams = new LinearLayout.LayoutParams((int) (((double) layoutWidth) * 1.2d), (int) (((double) mainLayoutHeight) * 1.2d));
        acceptButtonParams.leftMargin = layoutWidth / 4;
        acceptRequestButton.setLayoutParams(acceptButtonParams);
    }

    /**
     * Builds an alert with an Ok button and a Buy Chips button, filled from a server message. Any
     * exception while building or showing it is swallowed, so on failure no dialog appears.
     */
    private void showChipsDialog(String message, String title) {
        try {
        	DebugLogger.log("www : errrr AVATAR");
            final Dialog dialog = new Dialog(AvatarScreen.this, R.style.Theme_Transparent);
            // The no-title window has to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            final SoundManager soundManager = SoundManager.getInstance(AvatarScreen.this);
            FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.main_frame);
            LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.main_linear);
            TextView alertTitle = (TextView) dialog.findViewById(R.id.title);
            ImageView alertLine = (ImageView) dialog.findViewById(R.id.line);
            TextView alertMessage = (TextView) dialog.findViewById(R.id.message);
            Button alertButton1 = (Button) dialog.findViewById(R.id.button1);
            Button alertButton2 = (Button) dialog.findViewById(R.id.button2);
            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
            alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
            alertButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
            alertButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
            // A new FontProvider and a SoundManager from the activity context are used here rather
            // than the fields, so the dialog only depends on getAssets().
            FontProvider alertFont = new FontProvider(getAssets());
            alertTitle.setTypeface(alertFont.typeface);
            alertMessage.setTypeface(alertFont.typeface);
            alertButton1.setTypeface(alertFont.typeface);
            alertButton2.setTypeface(alertFont.typeface);
            // Concatenating with "" means a null title or message is shown as the text null
            // instead of throwing.
            alertTitle.setText("" + title);
            alertMessage.setText("" + message);
            alertButton1.setText("Ok");
            alertButton2.setText("Buy Chips");
            // Multiplying and dividing by the same reference size leaves the full screen size, so
            // the transparent root covers the whole screen.
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams((settings.screenWidth * 1280) / 1280, (settings.screenHeight * 720) / 720, Gravity.CENTER);
            frameLayout.setLayoutParams(rootParams);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((settings.screenWidth * 650) / 1280, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            dialogLayout.setLayoutParams(layoutParams);
            // The divider line keeps a 160:6 ratio. At width 1920 it is 240x9 px, with fixed 15 px
            // margins above and below.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams((160 * settings.screenWidth) / 1280, (6 * ((160 * settings.screenWidth) / 1280)) / 160);
            lineParams.bottomMargin = 15;
            lineParams.topMargin = 15;
            alertLine.setLayoutParams(lineParams);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParams.topMargin = (15 * settings.screenHeight) / 720;
            messageParams.bottomMargin = (15 * settings.screenHeight) / 720;
            alertMessage.setLayoutParams(messageParams);
            // Both buttons are 177:77. At width 1920 each is 265x115 px with a top margin of 115/5
            // = 23. The second button also gets 265/10 = 26 px of left margin to separate it from
            // the first.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((177 * settings.screenWidth) / 1280, (77 * ((177 * settings.screenWidth) / 1280)) / 177);
            buttonParams.topMargin = (77 * ((177 * settings.screenWidth) / 1280)) / 177 / 5;
            alertButton1.setLayoutParams(buttonParams);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((177 * settings.screenWidth) / 1280, (77 * ((177 * settings.screenWidth) / 1280)) / 177);
            buttonLayoutParams.topMargin = (77 * ((177 * settings.screenWidth) / 1280)) / 177 / 5;
            buttonLayoutParams.leftMargin = ((177 * settings.screenWidth) / 1280) / 10;
            alertButton2.setLayoutParams(buttonLayoutParams);
            alertButton2.setVisibility(View.VISIBLE);
            alertButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (soundManager != null) {
                            soundManager.playButtonClick();
                        }
                        // The isShowing check keeps a repeated tap from dismissing a dialog that
                        // is already closed.
                        if (dialog.isShowing()) {
                        	DebugLogger.log("www : errrr -5");
                            ConnectionManager.dismissDialog(dialog);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            alertButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before BuyChips starts, so it does not remain over
                    // this screen when the player comes back.
                    ConnectionManager.dismissDialog(dialog);
                    if (soundManager != null) {
                        soundManager.playButtonClick();
                    }
                    startActivity(new Intent(AvatarScreen.this, BuyChips.class));
                    AvatarScreen.this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                }
            });
            ConnectionManager.showDialog(dialog);
        } catch (Exception ignored) {
        }
    }

    private void initHandler() {
        // Every case reads message.obj through toString(), so the sender must post the server
        // payload as the object. Each case ends with break, so cases do not fall through.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1018:
                        System.out.println("Loader close: 5");
                        // Opens the game with the payload as DATA and TUT set to 0, then finishes
                        // so that back does not return here.
                        Intent intent = new Intent(AvatarScreen.this.getApplicationContext(), PlayingActivity.class);
                        intent.putExtra("DATA", message.obj.toString());
                        intent.putExtra("TUT", 0);
                        AvatarScreen.this.startActivity(intent);
                        AvatarScreen.this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        AvatarScreen.this.finish();
                        break;
                    case 1043:
                        AvatarScreen.this.tableHelper.hideLoader();
                        try {
                            JSONObject jSONObject = new JSONObject(message.obj.toString());
                            // On success, the stored user name is replaced and the title is
                            // refreshed from storage. On err, a one-button message dialog is shown
                            // instead.
                            if (!jSONObject.getBoolean("err")) {
                                PreferenceManager.setUserName(jSONObject.getJSONObject("data").getString("name"));
                                AvatarScreen.this.titleView.setText(String.format("%s", new Object[]{PreferenceManager.getUserName()}));
                            } else {
                                AvatarScreen.this.showMessageDialog("Message", "UserName Not Changed", "OK");
                            }
                            break;
                        } catch (Exception ignored) {
                        }
                        break;
                    case 1046:
                        // This case answers the avatar change sent from the adapter's click
                        // listener.
                        AvatarScreen.this.tableHelper.hideLoader();
                        try {
                            JSONObject jSONObject2 = new JSONObject(message.obj.toString());
                            if (!jSONObject2.getBoolean("err")) {
                                // Only a flag of 1 commits the change locally, by storing the
                                // absolute URL of the avatar at selectedIndex. Any other flag
                                // leaves the stored picture and the optimistic tick as they are.
                                if (jSONObject2.getJSONObject("data").getInt("flag") == 1) {
                                    PreferenceManager.setUserPicture(PreferenceManager.toAbsoluteUrl(avatarList.get(selectedIndex).get(settings.imageColumn)));
                                    break;
                                }
                            } else {
                                // On refusal, the flags are rebuilt from the stored picture, which
                                // undoes the tick that the click listener set before the reply
                                // arrived.
                                for (int i = 0; i < selectedFlags.length; i++) {
                                    selectedFlags[i] = PreferenceManager.getUserPicture().contains(avatarList.get(i).get(settings.imageColumn));
                                }
                                avatarRecycler.getAdapter().notifyDataSetChanged();
                                String msg = jSONObject2.getString("msg");
                                String title = jSONObject2.getString("title");
                                // When errcode is 1111, or absent, the fixed out-of-chips alert is
                                // shown. Any other errcode shows the chips dialog with the
                                // server's own msg and title.
                                if (jSONObject2.has("errcode")) {
                                    if (jSONObject2.getInt("errcode") != 1111) {
                                        showChipsDialog(msg, title);
                                        break;
                                    } else {
                                        ConnectionManager.showAlert(AvatarScreen.this, true, false, AvatarScreen.this.getResources().getString(R.string.instructionTexts), "Out of Chips");
                                        break;
                                    }
                                } else {
                                    ConnectionManager.showAlert(AvatarScreen.this, true, false, AvatarScreen.this.getResources().getString(R.string.instructionTexts), "Out of Chips");
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    case 1055:
                        try {
                            // Fills the table fields and slides the request popup in. If a field
                            // is missing, the exception skips the popup entirely.
                            JSONObject jSONObject3 = new JSONObject(message.obj.toString()).getJSONObject("data");
                            String name = jSONObject3.getString("name");
                            tableId = jSONObject3.getString("t_id");
                            tableNid = jSONObject3.getString("nid");
                            tableIndex = jSONObject3.getString("index");
                            requestText.setText(String.format("%s request you to join the table", new Object[]{PreferenceManager.formatShortName(name)}));
                            requestFrame.setVisibility(View.VISIBLE);
                            requestFrame.startAnimation(slideInRight);
                            // Pending hide timers are cleared first, so that a timer from an
                            // earlier request cannot close this new popup before its full 7
                            // seconds.
                            requestHideHandler.removeCallbacksAndMessages(null);
                            requestHideHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The visibility check skips the slide-out when a button has
                                    // already closed the popup.
                                    if (requestFrame.getVisibility() == View.VISIBLE) {
                                        requestFrame.setVisibility(View.GONE);
                                        requestFrame.startAnimation(slideInLeft);
                                    }
                                }
                            }, 7000);
                            break;
                        } catch (Exception ignored) {
                        }
                        break;
                    case 1060:
                        tableHelper.hideLoader();
                        break;
                    case 1072:
                        // Closes an open request popup and tells the server it was dismissed. When
                        // the popup is not showing, nothing is sent.
                        if (requestFrame.getVisibility() == View.VISIBLE) {
                            ServerEvents.sendDismissNotification(tableNid);
                            requestFrame.setVisibility(View.GONE);
                            requestFrame.startAnimation(slideInLeft);
                            break;
                        }
                        break;
                    // Cases 1060, 2005 and 2010 only hide the loader.
                    case 2005:
                        tableHelper.hideLoader();
                        break;
                    case 2010:
                        tableHelper.hideLoader();
                        break;
                }
                // Returning false reports the message as not handled, which lets the Handler's own
                // handleMessage also run.
                return false;
            }
        });
    }

    /**
     * Same layout and scaling as showChipsDialog, but with a single button whose label is passed
     * in. It uses the fonts field, so it must not run before onCreate sets that field. Unlike
     * showChipsDialog, it has no try block.
     */
    private void showMessageDialog(String titleText, String messageText, String buttonText) {
        final Dialog dialog = new Dialog(AvatarScreen.this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.main_frame);
        LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.main_linear);
        TextView alertTitle = (TextView) dialog.findViewById(R.id.title);
        ImageView alertLine = (ImageView) dialog.findViewById(R.id.line);
        TextView alertMessage = (TextView) dialog.findViewById(R.id.message);
        Button alertButton1 = (Button) dialog.findViewById(R.id.button1);
        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
        alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        alertButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        alertTitle.setTypeface(fonts.typeface);
        alertMessage.setTypeface(fonts.typeface);
        alertButton1.setTypeface(fonts.typeface);
        alertTitle.setText("" + titleText);
        alertMessage.setText("" + messageText);
        alertButton1.setText("" + buttonText);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams((settings.screenWidth * 1280) / 1280, (settings.screenHeight * 720) / 720, Gravity.CENTER);
        frameLayout.setLayoutParams(rootParams);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((settings.screenWidth * 650) / 1280, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        dialogLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams((160 * settings.screenWidth) / 1280, (6 * ((160 * settings.screenWidth) / 1280)) / 160);
        lineParams.bottomMargin = 15;
        lineParams.topMargin = 15;
        alertLine.setLayoutParams(lineParams);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = (15 * settings.screenHeight) / 720;
        messageParams.bottomMargin = (15 * settings.screenHeight) / 720;
        alertMessage.setLayoutParams(messageParams);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((177 * settings.screenWidth) / 1280, (77 * ((177 * settings.screenWidth) / 1280)) / 177);
        buttonParams.topMargin = (77 * ((177 * settings.screenWidth) / 1280)) / 177 / 5;
        alertButton1.setLayoutParams(buttonParams);
        alertButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                ConnectionManager.dismissDialog(dialog);
            }
        });
        ConnectionManager.showDialog(dialog);
    }

    private void loadAvatars(String message) {
        try {
            JSONObject jSONObject = new JSONObject(message);
            if (!jSONObject.getBoolean("err")) {
                // Each element must have _id, AvatarImage, AvatarPrice and AvatarTitle as strings.
                // A missing key throws and skips the adapter, so the grid stays empty, as it does
                // when err is true.
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jsonObject = jSONArray.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put(settings.idColumn, jsonObject.getString("_id"));
                    item.put(settings.imageColumn, jsonObject.getString("AvatarImage"));
                    item.put(settings.priceColumn, jsonObject.getString("AvatarPrice"));
                    item.put("title", jsonObject.getString("AvatarTitle"));
                    avatarList.add(item);
                }
                // The flags are sized after the loop, so they match avatarList one-to-one.
                selectedFlags = new boolean[avatarList.size()];
                for (int i2 = 0; i2 < avatarList.size(); i2++) {
                    // This is a substring test: the stored picture is an absolute URL, while each
                    // avatar's image field is the relative path that toAbsoluteUrl expands.
                    if (PreferenceManager.getUserPicture().contains(avatarList.get(i2).get(settings.imageColumn))) {
                        selectedFlags[i2] = true;
                    }
                }
                avatarRecycler.setAdapter(new AvatarAdapter(avatarList));
            }
        } catch (Exception ignored) {
        }
    }

    private void setupGrid() {
        // Five columns per row. With the 1365 px recycler at width 1920, each cell gets about 273
        // px for the 270 px item frame.
        avatarRecycler.setLayoutManager(new GridLayoutManager(
                getApplicationContext(), 5));
        avatarRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Binds the shared avatar list and reads the outer selectedFlags, so flag changes made by the
     * handler show after notifyDataSetChanged.
     */
    private class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {
        ArrayList<HashMap<String, String>> items;

        public AvatarAdapter(ArrayList<HashMap<String, String>> inputList) {
            items = inputList;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int id) {
            // The item id is simply the position.
            return (long) id;
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_grid_item, parent, false);
            return new AvatarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AvatarViewHolder holder, final int position) {
            // The check mark follows selectedFlags. A recycled holder therefore always has its
            // visibility reset rather than inheriting it from the previous item.
            if (selectedFlags[position]) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            // The spinner is shown before each load, and either listener callback hides it.
            holder.progressBar.setVisibility(ProgressBar.VISIBLE);
            Glide.with(AvatarScreen.this).load(PreferenceManager.toAbsoluteUrl(items.get(position).get(settings.imageColumn))).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(ProgressBar.GONE);
                    // Returning false from both callbacks lets Glide go on to set the image, or
                    // its error handling, on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(ProgressBar.GONE);
                    return false;
                }
            }).into(holder.avatarImage);
            // A price of exactly "0" is labeled Free. Other prices go through formatStringNumber.
            if (items.get(position).get(settings.priceColumn).equals("0")) {
                holder.priceText.setText("Free");
            } else {
                holder.priceText.setText(String.format("%s", PreferenceManager.formatStringNumber(items.get(position).get(settings.priceColumn))));
            }
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundManager != null) {
                        soundManager.playButtonClick();
                    }
                    // Tapping the current avatar only plays the click.
                    if (selectedFlags[position]) {
                        return;
                    }
                    // The price is parsed as a long and compared against
                    // PreferenceManager.getChips(). When it is larger, the out-of-chips
                    // alert is shown and no request is sent.
                    if (Long.parseLong(items.get(position).get(settings.priceColumn)) > PreferenceManager.getChips()) {
                        ConnectionManager.showAlert(AvatarScreen.this, true, false, AvatarScreen.this.getResources().getString(R.string.instructionTexts), "Out of Chips");
                        return;
                    }
                    // The tick is moved before the server answers, giving immediate feedback. Case
                    // 1046 rebuilds the flags if the server refuses.
                    for (int i = 0; i < selectedFlags.length; i++) {
                        selectedFlags[i] = false;
                    }
                    selectedFlags[position] = true;
                    notifyDataSetChanged();
                    // selectedIndex is saved so that case 1046 knows which image to store on
                    // success. The loader stays up until that reply hides it.
                    selectedIndex = position;
                    tableHelper.showLoader();
                    ServerEvents.sendClaimAchievement(items.get(position).get(settings.idColumn));
                }
            });
        }

        class AvatarViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linearLayout;
            ImageView checkIcon;
            FrameLayout frame;
            CircularImageView avatarImage;
            ImageView chipsIcon;
            TextView priceText;
            ProgressBar progressBar;

            /**
             * All item sizes scale from the screen width only, so cells stay square. At width
             * 1920, the frame is 270 px, the item column is 360 px tall, the round image is 231 px
             * with a 13 px top margin, and the chips icon is 45 px with an 11 px right margin.
             */
            public AvatarViewHolder(View view) {
                super(view);
                frame = (FrameLayout) view.findViewById(R.id.main_frame);
                linearLayout = (LinearLayout) view.findViewById(R.id.main_linear);
                avatarImage = (CircularImageView) view.findViewById(R.id.image);
                checkIcon = (ImageView) view.findViewById(R.id.check);
                priceText = (TextView) view.findViewById(R.id.price);
                chipsIcon = (ImageView) view.findViewById(R.id.chips_icon);
                progressBar = (ProgressBar) view.findViewById(R.id.progress);
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(settings.screenWidth * 180 / 1280, settings.screenWidth * 180 / 1280);
                frame.setLayoutParams(frameParams);
                FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(settings.screenWidth * 180 / 1280, settings.screenWidth * 180 / 1280, Gravity.CENTER);
                checkIcon.setLayoutParams(checkParams);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, settings.screenWidth * 240 / 1280);
                linearLayout.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(settings.screenWidth * 154 / 1280, settings.screenWidth * 154 / 1280, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                imageParams.topMargin = (settings.screenWidth * 154 / 1280) / 17;
                avatarImage.setLayoutParams(imageParams);
                LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(settings.screenWidth * 30 / 1280, settings.screenWidth * 30 / 1280);
                chipsParams.rightMargin = (settings.screenWidth * 30 / 1280) / 4;
                chipsIcon.setLayoutParams(chipsParams);
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(40));
                priceText.setTypeface(fonts.typeface);
                // The later setTextSize call is the one that takes effect, so prices render at the
                // scaled size of 25.
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(25));
            }
        }
    }

    @Override
    public void finish() {
        // Clearing and nulling handler drops queued server messages before the activity goes away.
        // Because the null check guards it, this is done only once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set right after finish so the screen slides out to the right.
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (view == acceptRequestButton) {
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            // The join request uses tableId and tableIndex from the last 1055 message, and the
            // dismiss uses its tableNid. The loader stays up until a later handler case hides it.
            tableHelper.showLoader();
            ServerEvents.sendJoinTableByIndex(tableId, tableIndex);
            ServerEvents.sendDismissNotification(tableNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeft);
        } else if (view == closeRequestButton) {
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            // Declining only tells the server the notification was dismissed and closes the popup.
            ServerEvents.sendDismissNotification(tableNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeft);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_screen);
        // This keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tableHelper = new LoaderView(this);
        fonts = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());
        // fonts and soundManager must exist first because initViews and the view holders use them.
        initViews();
        initHandler();
        // The avatar JSON is expected under the DATA extra. loadAvatars swallows parse errors, but
        // the intent must still carry extras.
        loadAvatars(getIntent().getExtras().getString("DATA"));
    }

    @Override
    protected void onDestroy() {
        try {
            // Setting each resource to 0 detaches the drawables from these views before the
            // activity is destroyed. Any exception is ignored so that super.onDestroy still runs.
            mainBackground.setBackgroundResource(0);
            closeButton.setImageResource(0);
            requestFrame.setBackgroundResource(0);
            closeRequestButton.setImageResource(0);
            acceptRequestButton.setImageResource(0);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Server messages are routed through settings.uiHandler, so this screen only receives
        // them while it is resumed. finish() clears and nulls the same handler.
        settings.uiHandler = handler;
        // ConnectionManager is notified with this activity after the handler is published, so
        // anything it triggers can already reach the handler.
        ConnectionManager.onActivityResume(this);
    }
}
