/*
 * An activity that shows a full-screen alert whose title, message and button text come from the
 * "DATA" map extra, while its "Code" extra decides what the button does. Code 2012 logs out to
 * LoginActivity and ends the process. Any other code either reconnects the socket or reports the
 * close back to the screen that was in front. On resume it installs its own handler as
 * GameSettings.uiHandler and keeps the previous one as callerHandler, so server messages reach it
 * while it is visible. That handler also shows a timed join-request popup, hands table data to
 * PlayingActivity and reopens the alert when asked.
 */
package com.welritia.courtpiece;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.HashMap;

import org.json.JSONObject;

public class AlertBox  extends BaseActivity implements OnClickListener{

    /**
     * Static, so each new instance's createHandler replaces it. onResume publishes it as
     * appConfig.uiHandler, which is how outside code reaches this screen.
     */
    public static Handler handler;
    FrameLayout mainFrame;
    LinearLayout mainLinear;
    TextView titleView,messageView;
    ImageView lineView;
    Button button;
    FontProvider fontLoader;
    SoundManager soundManager;
    LinearLayout requestFrame;
    /**
     * Runs the auto-hide timer for the join-request popup. It is cleared on each new request, so
     * only the latest request's timer is pending.
     */
    Handler requestHideHandler = new Handler();
    TextView requestText;
    ImageView closeRequestButton,acceptRequestButton;
    Animation slideInRightAnim,slideInLeftAnim;
    FrameLayout backgroundFrame;
    /**
     * Shared across instances. showDisconnectDialog closes any one still showing before it builds
     * a new one, and the dialog's button sets it back to null.
     */
    private static Dialog dialog;
    String  requesterNid,requestIndex;
    /* Button Click Animation */
    Animation clickAnim;

    /**
     * Set from the "Code" extra and 0 when absent. Only 2012 changes the button's behaviour; every
     * other value takes the reconnect or notify path.
     */
    int code=0;
    GameSettings appConfig = GameSettings.getInstance();
    String tableId="";
    /**
     * True only between onResume and onPause. Message 2031 relaunches this activity only while it
     * is false.
     */
    boolean resumed=false;
    /**
     * The uiHandler that was active before this alert took over. It receives 2006 when the alert
     * closes and 2010 before the disconnect dialog opens, and it is skipped when null.
     */
    Handler callerHandler;

    String disconnectMessage = "Looks like the server is disconnected due to no or slow Internet connection. Please check if Internet is connected & working and then press Reconnect. Sorry for any inconvenience caused.";

    /**
     * This method is used to initialise all view of this class.
     */
    private void setupViews() {
        mainFrame = (FrameLayout)findViewById(R.id.main_frame);
        mainLinear=(LinearLayout)findViewById(R.id.main_linear);
        titleView=(TextView)findViewById(R.id.title);
        messageView=(TextView)findViewById(R.id.message);
        lineView=(ImageView)findViewById(R.id.line);
        button=(Button)findViewById(R.id.button);
        backgroundFrame=(FrameLayout)findViewById(R.id.mainbgfrm);
        /* Load Button Animation */
        clickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

        requestFrame = (LinearLayout) findViewById(R.id.request_frame);
        requestText = (TextView) findViewById(R.id.request_text);
        closeRequestButton = (ImageView) findViewById(R.id.close_request);
        acceptRequestButton = (ImageView) findViewById(R.id.accept_request);
        requestFrame.setVisibility(View.GONE);

        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(28));
        requestText.setTypeface(fontLoader.typeface, Typeface.BOLD);
        slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        acceptRequestButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);

        int w = 84* appConfig.screenWidth / 1280;
        int h = w * 83 / 84;
        FrameLayout.LayoutParams box;
        box = new FrameLayout.LayoutParams(
                w, h);
        int m=h/17;
        box.topMargin=m;

        // The request popup is sized from a 347x76 design box scaled to screen width and then
        // enlarged by 1.2. For a 1920x1080 screen: w=520, h=113, params 624x135, topMargin 154 and
        // leftMargin 75.
        w = 347* appConfig.screenWidth / 1280;
        h = w * 76 / 347;

        box = new FrameLayout.LayoutParams(
                (int) (w*1.2), (int) (h*1.2),Gravity.LEFT|Gravity.TOP);
        box.topMargin = 103* appConfig.screenHeight / 720;
        box.leftMargin = 50 * appConfig.screenWidth / 1280;
        requestFrame.setLayoutParams(box);

        // The close and accept icons are square, from a 43-unit base times 1.2. At width 1920,
        // w=64 gives 76x76 icons, and the accept icon is offset by 16.
        w = 43* appConfig.screenWidth / 1280;
        h = w * 43 / 43;

        LinearLayout.LayoutParams icon = new LinearLayout.LayoutParams((int)(w*1.2), (int)(h*1.2));
        closeRequestButton.setLayoutParams(icon);

        icon = new LinearLayout.LayoutParams((int)(w*1.2), (int)(h*1.2));
        icon.leftMargin = w/4;
        acceptRequestButton.setLayoutParams(icon);
        // The alert body is 550/1280 of the screen width, which is 825 at width 1920, centered
        // with its height wrapping its content.
        w = 550* appConfig.screenWidth / 1280;
        box = new FrameLayout.LayoutParams(
                w, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        mainLinear.setLayoutParams(box);

        // The divider keeps a 160:6 ratio with margins of three times its height. At width 1920 it
        // is 240x9 with 27 above and below.
        w = 160* appConfig.screenWidth / 1280;
        h = w * 6 / 160;
        icon = new LinearLayout.LayoutParams(
                w, h);
        m=h*3;
        icon.bottomMargin = icon.topMargin = m;
        lineView.setLayoutParams(icon);
        icon = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m = 15* appConfig.screenHeight / 720;
        icon.topMargin =icon.bottomMargin=m;
        messageView.setLayoutParams(icon);
        // The button keeps a 167:77 ratio. At width 1920 it is 250x115 with a 38 top margin.
        w = 167* appConfig.screenWidth / 1280;
        h = w * 77 / 167;
        icon = new LinearLayout.LayoutParams(
                w, h);
        icon.topMargin=h/3;
        button.setLayoutParams(icon);
        // Any failure while setting sizes or fonts is swallowed, so the affected views keep their
        // layout defaults.
        try{
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(40));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(30));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(30));
            titleView.setTypeface(fontLoader.typeface);
            messageView.setTypeface(fontLoader.typeface);
            button.setTypeface(fontLoader.typeface);
        }
        catch (Exception e){
        }
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				/* Play Sound */
                if(soundManager != null)
                    soundManager.playButtonClick();

                /* Apply Animation */
                button.startAnimation(clickAnim);

                // When isNotifyOn is false, a non-2012 press reconnects by itself if the network
                // is up and shows the disconnect dialog if it is not. When it is true, the press
                // only reports the close to callerHandler.
                if(!appConfig.isNotifyOn)
                {
                    DebugLogger.log("SSSSSSSSSSSSSSSSSSSSS:: SOCKET DISCONNECTED IN ALERT BOX");

                    /* Idle time code */
                    if(code==2012) {
                        DebugLogger.log("SSSSSSSSSSSSSSSSSSSSS:: SOCKET DISCONNECTED IN ALERT BOX IDLE_TIME");
                        GameSettings.setManualDisconnect(true);
                        PreferenceManager.setAppOpenBlocked(false);
                        ConnectionManager.disconnectSocket();
                        DebugLogger.log("www disconnect 2");
                        Intent intent2 = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        /* Start Login Activity */
                        startActivity(intent2);
                        finish();

                        // The process is ended right after the login activity is started, so
                        // nothing after this point runs.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);

                    }else{
                        // With no network there is nothing to reconnect to, so the alert stays
                        // open and the dialog replaces the action.
                        if (ConnectionManager.isNetworkConnected(getApplicationContext())) {
                            GameSettings.setManualDisconnect(true);
                            ConnectionManager.disconnectSocket();
                            DebugLogger.log("www disconnect 1");
                            /* Start Manual Reconnecting */
                            ConnectionManager.connectSocket(true, null);
                            finish();
                            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        } else {
                            DebugLogger.log("www disconnect 2");
                            showDisconnectDialog();
                        }
                    }

                }
                else {
                    /* Idle time code */
                    if(code==2012) {
                        DebugLogger.log("SSSSSSSSSSSSSSSSSSSSS:: SOCKET DISCONNECTED IN ALERT BOX IDLE_TIME");
                        GameSettings.setManualDisconnect(true);
                        PreferenceManager.setAppOpenBlocked(false);
                        ConnectionManager.disconnectSocket();
                        Intent intent2 = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        /* Start Login Activity */
                        startActivity(intent2);
                        finish();

                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }else{
                        DebugLogger.log("SSSSSSSSSSSSSSSSSSSSS:: SOCKET CONNECT IN ALERT BOX");
                        /* Tell the current screen that the alert was closed */
                        Message msg =new Message();
                        msg.what=2006;
                        msg.arg1=code;
                        if(callerHandler!=null)
                            callerHandler.sendMessage(msg);

                        // This undoes the flag that onCreate raised for the time the alert is on
                        // screen.
                        appConfig.isInterstitialShown = false;
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                    }

                }
            }
        });
        // This runs after the size set near the start of setupViews, so the request text ends up
        // at the 18-based size.
        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(18));
        requestText.setTypeface(fontLoader.typeface);
        // This keeps the join-request popup drawn above the alert body inside the same parent.
        requestFrame.bringToFront();

    }

    private void createHandler() {
        // Every case returns false. The handler reads and writes this instance's views and request
        // fields, so it must be created after setupViews.
        handler = new Handler (new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    /* Incoming join request */
                    case 1055:
                        try {
                            // msg.obj must be a JSON string holding a "data" object with name,
                            // t_id, nid and index. A parse or missing-key error skips the popup,
                            // but fields read before the failing key keep their new values.
                            JSONObject result = new JSONObject(msg.obj.toString()).getJSONObject("data");
                            String name = result.getString("name");
                            tableId = result.getString("t_id");
                            requesterNid = result.getString("nid");
                            requestIndex = result.getString("index");
                            requestText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(name)));
                            requestFrame.setVisibility(View.VISIBLE);
                            requestFrame.startAnimation(slideInRightAnim);
                            /* Hide the request again after a while */
                            requestHideHandler.removeCallbacksAndMessages(null);
                            // After 7000 ms the popup slides out, but only if it is still visible,
                            // so a popup already answered by the user is not animated twice.
                            requestHideHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (requestFrame.getVisibility() == View.VISIBLE) {
                                        requestFrame.setVisibility(View.GONE);
                                        requestFrame.startAnimation(slideInLeftAnim);
                                    }
                                }
                            }, 7*1000);
                        }catch (Exception e) {
                        }
                        break;
                    /* Dismiss the join request */
                    case 1072:
                        // The visibility check means the dismiss notification goes out only for a
                        // popup that is still showing.
                        if(requestFrame.getVisibility() == View.VISIBLE) {
                            ServerEvents.sendDismissNotification(requesterNid);
                            requestFrame.setVisibility(View.GONE);
                            requestFrame.startAnimation(slideInLeftAnim);
                        }
                        break;
                    /* Table data received */
                    case 1018:
                        System.out.println("Loader close: 5");

                        // The raw table message is forwarded unchanged as "DATA", with TUT set to
                        // 0. This alert then finishes so the playing screen replaces it.
                        Intent i = new Intent(getApplicationContext(),PlayingActivity.class);
				/* Pass Table Data To PlayingActivity */
                        i.putExtra("DATA", msg.obj.toString());
                        i.putExtra("TUT", 0);
                        startActivity(i);
                        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        finish();
                        break;
                    /* Reopen the alert box when it is not in front */
                    case 2031:
                        // A new AlertBox is started only when this one is not resumed and
                        // isNotifyOn is false. It arrives without extras, so its code is 0 and its
                        // texts are the layout defaults.
                        if(!resumed) {
                            if(!appConfig.isNotifyOn)
                            {
                                Intent i1 = new Intent(getApplicationContext(),
                                        AlertBox.class);
                                startActivity(i1);
                                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }
    /* This method is used to Show Dialog */
    private void showDisconnectDialog() {
        try {
            // Any earlier dialog still on screen is closed through ConnectionManager first, so two
            // disconnect dialogs are never stacked by this method.
            if (dialog != null && dialog.isShowing()) {
                ConnectionManager.dismissDialog(dialog);
            }
        }catch (Exception e){}
        try {
            // The caller is sent what=2010 before the dialog is built, even if building it later
            // fails.
            Message msg = new Message();
            msg.what = 2010;
            if(callerHandler!=null)
                callerHandler.sendMessage(msg);

		/* Create Dialog */
            dialog = new Dialog(this, R.style.Theme_Transparent);

		/* Requests a window feature */
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Set View For Dialog */
            dialog.setContentView(R.layout.alert_dialog);

		/* Set dialog is cancelable or not */
            dialog.setCancelable(false);

		/* Shadow Animation */
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

            SoundManager soundManager = SoundManager.getInstance(getApplicationContext());

		/* Initialise All View Of This Class */
            FrameLayout mainFrame = (FrameLayout) dialog
                    .findViewById(R.id.main_frame);
            LinearLayout mainLinear=(LinearLayout)dialog.findViewById(R.id.main_linear);
            // The local messageView holds the dialog's title view and button1 holds its message
            // view, which is why the title gets the 40-based size and "Attention!".
            TextView messageView = (TextView) dialog
                    .findViewById(R.id.title);
            final ImageView line = (ImageView) dialog.findViewById(R.id.line);
            TextView button1 = (TextView) dialog
                    .findViewById(R.id.message);
            final Button button = (Button) dialog.findViewById(R.id.button1);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(40));
            button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(30));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleFloatToWidth(30));
            FontProvider fontLoader= new FontProvider(getAssets());

            messageView.setTypeface(fontLoader.typeface);
            button1.setTypeface(fontLoader.typeface);
            button.setTypeface(fontLoader.typeface);
            messageView.setText("Attention!");
            button1.setText("Please make sure your device is connected to the internet.Connect with internet and press ok");
            button.setText("Ok");

            /* Set Layout Params */
            int w = appConfig.screenWidth * 1280 / 1280;
            int h = appConfig.screenHeight * 720 / 720;
            LayoutParams box = new LayoutParams(w, h,Gravity.CENTER);
            mainFrame.setLayoutParams(box);
            w=appConfig.screenWidth* 650 / 1280;
            box = new FrameLayout.LayoutParams(
                    w, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
            mainLinear.setLayoutParams(box);

            w = 160* appConfig.screenWidth / 1280;
            h = w * 6 / 160;
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    w, h);
            // These margins are a fixed 15 pixels and are not scaled by screen size, unlike the
            // other spacings.
            iconParams.bottomMargin = iconParams.topMargin = 15;
            line.setLayoutParams(iconParams);

            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p1.topMargin = p1.bottomMargin = 15* appConfig.screenHeight / 720;
            button1.setLayoutParams(p1);

            // This first LayoutParams only supplies the scaled width used to derive the height. At
            // width 1920 that is 250 wide and 115 high, with a 23 top margin.
            p1= new LinearLayout.LayoutParams(
                    167* appConfig.screenWidth / 1280,(LinearLayout.LayoutParams.WRAP_CONTENT));
            h = p1.width * 77 / 167;
            p1= new LinearLayout.LayoutParams(
                    167* appConfig.screenWidth / 1280,h);
            p1.topMargin=h/5;
            button.setLayoutParams(p1);

            /* Set Listener On Button Click */
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A sound failure is swallowed so that the reconnect below still runs.
                    try {
                         /* Play Sound */
                        soundManager.playButtonClick();
                    }catch (Exception e){}
                    GameSettings.setManualDisconnect(true);
                    ConnectionManager.disconnectSocket();
                    DebugLogger.log("www disconnect 1");
                    /* Start Manual Reconnecting */
                    ConnectionManager.connectSocket(true, null);
                    // Clearing the static reference lets the next showDisconnectDialog start
                    // without a stale dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                }
            });

            /* Show Dialog */
            if (!isFinishing() && !dialog.isShowing()) {
                ConnectionManager.showDialog(dialog);

            }

        }catch (Exception e){}
    }
    /**
     * String.format with "%s" turns a missing key into the text "null", so each of title, message
     * and btn should be present in the map.
     */
    private void bindAlertText(HashMap<String, String> d) {

        titleView.setText(String.format("%s",d.get("title")));
        messageView.setText(String.format("%s",d.get("message")));
        button.setText(String.format("%s",d.get("btn")));
    }

    /**
     * Back is ignored, so the alert can only be left through its button or through a handler
     * message.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onClick(View v) {
        // Accepting joins using the tableId and requestIndex stored by the most recent 1055
        // message, then dismisses the request with that requester's nid.
        if(v == acceptRequestButton)
        {
            if(soundManager != null)
                soundManager.playButtonClick();
            ServerEvents.sendJoinTableByIndex(tableId, requestIndex);
            ServerEvents.sendDismissNotification(requesterNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeftAnim);
        }
        else if(v == closeRequestButton)
        {
            if(soundManager != null)
                soundManager.playButtonClick();
            ServerEvents.sendDismissNotification(requesterNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeftAnim);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_box);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* Initialise FontProvider Class */
        fontLoader = new FontProvider(getAssets());
        /* Get The Sound Manager */
        soundManager = SoundManager.getInstance(getApplicationContext());
        // The flag stays true while the alert is open. Only the notify-path button press in
        // setupViews resets it.
        appConfig.isInterstitialShown= true;
        /* Just initialise All View */
        setupViews();
        // The handler is created after setupViews because its cases touch requestFrame,
        // requestText and the slide animations.
        createHandler();
        HashMap<String, String> d =null;
        if(getIntent().hasExtra("DATA")) {
        	   /* Store HashMap Value */
            d = (HashMap<String, String>) getIntent().getSerializableExtra(
                    "DATA");
        }
        if(getIntent().hasExtra("Code")) {
            // getInt returns 0 when the value is not an int, which leaves the default behaviour.
            code =getIntent().getExtras().getInt("Code");
        }
        if(d!=null)
            bindAlertText(d);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Background and image resources are cleared to release drawables when the activity is
            // destroyed. Missing views are tolerated by the empty catch.
            backgroundFrame.setBackgroundResource(0);
            requestFrame.setBackgroundResource(0);
            closeRequestButton.setImageResource(0);
            acceptRequestButton.setImageResource(0);

            lineView.setBackgroundResource(0);
            button.setBackgroundResource(0);
            resumed = false;
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    protected void onResume() {
        // If uiHandler is already this class's handler, for example on a second resume,
        // callerHandler keeps the earlier caller instead of pointing at itself. Otherwise the
        // current handler is saved before the swap.
        if(appConfig.uiHandler!=handler)
            callerHandler=appConfig.uiHandler;
        appConfig.uiHandler=handler;
        resumed = true;
        super.onResume();
    }
}
