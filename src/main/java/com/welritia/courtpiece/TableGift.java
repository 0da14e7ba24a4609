/*
 * Shows a gift picker for a table and sends the chosen gift to the server. Gift catalog JSON,
 * taken from settings.giftListJson or requested from the server, is parsed into five category
 * lists, and one list at a time backs the GridView through GiftAdapter. selectedGiftId and
 * selectedFlags hold the current choice and are shared by the tab clicks, the adapter's item
 * clicks and the two send buttons. Server replies arrive as Messages on sharedHandler and are
 * dispatched by msg.what to hide the loader, forward data to PlayingActivity, show a join-request
 * banner or close the screen. onCreate must build the views before creating the handler and before
 * parsing, since parsing writes into the grid and the buttons.
 */
package com.welritia.courtpiece;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.BaseActivity;

import app.callbacks.ImageLoadCallback;

import app.bonus.core.FontProvider;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;

import app.events.ConnectionManager;
import app.events.ServerEvents;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableGift extends BaseActivity implements OnClickListener {

    /**
     * Spinner shown while a server request is pending; handleMessage hides it for 1033, 1034,
     * 1060, 2010, 2005 and 2009, but not for 1055, 1072 or 1018.
     */
    LoaderView loader;
    FrameLayout mainBackgroundFrame;
    ImageView closeButton;
    TextView categoryText, titleText, animalTab, carTab, christmasTab, drinkTab, gifTab, textForUser, textForAll;
    ImageView divider;
    GridView giftGrid;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Static so other screens can post to it. onResume publishes it as settings.uiHandler, and
     * finish() clears its queue and nulls it so no message is handled after the screen closes.
     */
    public static Handler sharedHandler;
    SoundManager soundManager;
    LinearLayout bottomLayout;
    Button sendGiftButton, sendAllButton;
    Animation clickAnimation, slideInLeft, slideInRight;
    FontProvider fonts;

    /**
     * Per-category gift rows filled by parseGifts; each map holds the gift id, image path and
     * price under the column keys from settings. parseGifts only appends to these lists and
     * nothing in this class clears them.
     */
    ArrayList<HashMap<String, String>> animalGifts = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> carGifts = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> christmasGifts = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> drinkGifts = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> gifGifts = new ArrayList<HashMap<String, String>>();
    /**
     * An empty id means nothing is chosen, and both send buttons then do nothing on click.
     */
    String selectedGiftId = "";
    /**
     * One flag per item of the list now shown in the grid, with only the selected index true. It
     * is rebuilt at the new list's length whenever the adapter changes, because GiftAdapter
     * indexes it by position.
     */
    boolean[] selectedFlags;
    /**
     * Both come from the intent extras "USERNAME" and "DATA"; tableData is passed unchanged to
     * sendSendGift, and username only picks the "For ..." label.
     */
    String tableData = "", username = "";
    GameSettings settings = GameSettings.getInstance();

    LinearLayout requestFrame;
    TextView requestText;
    ImageView closeRequestButton, acceptRequestButton;
    /**
     * Filled from the latest join-request message; accept uses the table id and index to join, and
     * accept, close and message 1072 all use requestNid to dismiss the notification.
     */
    String requestTableId = "", requestNid, requestIndex;
    /**
     * Kept apart from sharedHandler so that clearing the banner's pending auto-hide never drops
     * server messages.
     */
    private final Handler requestHideHandler = new Handler();

    /**
     * Resets all five tabs to the unselected background before marking the given one, so only one
     * tab looks selected whatever was highlighted before.
     */
    private void highlightCategory(TextView view) {
        animalTab.setBackgroundResource(R.drawable.daily_detail);
        carTab.setBackgroundResource(R.drawable.daily_detail);
        christmasTab.setBackgroundResource(R.drawable.daily_detail);
        drinkTab.setBackgroundResource(R.drawable.daily_detail);
        gifTab.setBackgroundResource(R.drawable.daily_detail);
        view.setBackgroundResource(R.drawable.daily_detail_selected);
    }

    /**
     * Binds the views, scales text and sizes to the screen through settings and registers this
     * activity as click listener. fonts must already be set, because requestText takes
     * fonts.typeface; onCreate creates it before calling this.
     */
    private void initViews() {

        // One drawable is shared by both send buttons; setCompoundDrawables draws nothing unless
        // bounds are set, so the icon is sized here to 30 units of scaled width.
        Drawable coin = getResources().getDrawable(R.drawable.coin_icon);
        coin.setBounds(0, 0, settings.scaleIntToWidth(30), settings.scaleIntToWidth(30));


        titleText = (TextView) findViewById(R.id.title);
        closeButton = (ImageView) findViewById(R.id.close);
        animalTab = (TextView) findViewById(R.id.animal_text);
        carTab = (TextView) findViewById(R.id.car_text);
        christmasTab = (TextView) findViewById(R.id.christmas_text);
        drinkTab = (TextView) findViewById(R.id.drink_text);
        gifTab = (TextView) findViewById(R.id.gif_text);
        divider = (ImageView) findViewById(R.id.divider);
        giftGrid = (GridView) findViewById(R.id.grid_gift);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        sendGiftButton = (Button) findViewById(R.id.send_gift);
        sendGiftButton.setCompoundDrawables(coin, null, null, null);
        sendGiftButton.setPadding(settings.toWidthUnits(10), 0, 0, 0);
        sendAllButton = (Button) findViewById(R.id.send_all);
        sendAllButton.setCompoundDrawables(coin, null, null, null);
        sendAllButton.setPadding(settings.toWidthUnits(10), 0, 0, 0);
        textForUser = (TextView) findViewById(R.id.text_for_user);
        textForAll = (TextView) findViewById(R.id.text_for_all);
        categoryText = (TextView) findViewById(R.id.category_text);
        // A cast failure here is swallowed and leaves the field null; onDestroy's try block then
        // stops at its first line.
        try {
            mainBackgroundFrame = (FrameLayout) findViewById(R.id.mainbgfrm);
        } catch (Exception e) {
        }
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.button_click);

        //settings text sizes
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(38));
        animalTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(33));
        carTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(33));
        christmasTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(33));
        drinkTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(33));
        gifTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(33));
        sendGiftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        sendAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        textForUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
        textForAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));

        //setting up layout params
        setupLayoutParams();

        //setting Click Listeners
        closeButton.setOnClickListener(this);
        animalTab.setOnClickListener(this);
        carTab.setOnClickListener(this);
        christmasTab.setOnClickListener(this);
        drinkTab.setOnClickListener(this);
        gifTab.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        sendAllButton.setOnClickListener(this);

        // GIF is the starting category, matching parseGifts, which fills the grid with gifGifts
        // first.
        highlightCategory(gifTab);

        requestFrame = (LinearLayout) findViewById(R.id.request_frame);
        requestText = (TextView) findViewById(R.id.request_text);
        closeRequestButton = (ImageView) findViewById(R.id.close_request);
        acceptRequestButton = (ImageView) findViewById(R.id.accept_request);

        // The banner stays hidden until a join-request message arrives.
        requestFrame.setVisibility(View.GONE);
        requestText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(28));
        requestText.setTypeface(fonts.typeface, Typeface.BOLD);

        slideInRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_right);

        slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_left);

        acceptRequestButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);

        int width = (settings.screenWidth * 84) / 1280;
        int height = (width * 83) / 84;
        FrameLayout.LayoutParams image1Params = new FrameLayout.LayoutParams(width, height);
        image1Params.topMargin = height / 17;

    }

    /**
     * Sizes come from a 1280x720 reference layout scaled to the real screen with integer division.
     * On a 1920 px wide screen the close button is 1920*84/1280 = 126 px wide and 126*83/84 = 124
     * px tall.
     */
    private void setupLayoutParams() {

        int height, width;

        int margin;

        width = (settings.screenWidth * 84) / 1280;
        height = (width * 83) / 84;
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
                width, height, Gravity.RIGHT | Gravity.TOP);
        closeButton.setLayoutParams(closeButtonParams);

        // Send buttons keep a 127:61 ratio, 127x61 with a 17 px left margin on a 1280 wide screen.
        // One params object is set on both buttons, so they always match in size.
        width = (settings.screenWidth * 127) / 1280;
        height = (width * 61) / 127;
        LinearLayout.LayoutParams sendButtonParams = new LinearLayout.LayoutParams(width, height);
        sendButtonParams.leftMargin = (settings.screenWidth * 17) / 1280;
        sendGiftButton.setLayoutParams(sendButtonParams);
        sendAllButton.setLayoutParams(sendButtonParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (settings.screenWidth * 120) / 1280;
        textForAll.setLayoutParams(textParams);

        // Grid row spacing scales with screen height: 15 px at 720, and 1080*15/720 = 22 px at
        // 1080.
        margin = (settings.screenHeight * 15) / 720;
        giftGrid.setVerticalSpacing(margin);

    }

    /**
     * The Handler is created on the main thread in onCreate, so it uses that looper and
     * handleMessage can touch views directly. Returning false lets the Handler's own handleMessage
     * run too, which does nothing for a plain Handler.
     */
    private void createHandler() {
        sharedHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Every case that reads msg.obj calls toString on it, so those messages must carry
                // a non-null payload.
                switch (msg.what) {
                    // Gift list reply. It is kept in settings.giftListJson so later openings parse
                    // it directly in onCreate and skip the server request.
                    case 1033: {
                        loader.hideLoader();
                        settings.giftListJson = msg.obj.toString();
                        parseGifts(msg.obj.toString());
                        break;
                    }
                    // A new Message is built because the one being dispatched is still in use by
                    // the looper and cannot be sent again. The payload reaches PlayingActivity
                    // only if its handler exists; this screen closes either way.
                    case 1034: {
                        loader.hideLoader();
                        Message mm = new Message();
                        mm.what = 1034;
                        mm.obj = msg.obj.toString();
                        if (PlayingActivity.handler != null)
                            PlayingActivity.handler.sendMessage(mm);
                        TableGift.this.finish();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        break;
                    }
                    // These codes only stop the loader and leave the screen open.
                    case 1060: {
                        loader.hideLoader();
                        break;
                    }
                    case 2010: {
                        loader.hideLoader();
                        break;
                    }
                    case 2005: {
                        loader.hideLoader();
                        break;
                    }
                    // Closes the screen with the same exit animation as 1034, but forwards
                    // nothing.
                    case 2009: {
                        loader.hideLoader();
                        try {
                            TableGift.this.finish();
                            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        } catch (Exception e) {
                        }
                        break;
                    }


                    // Reads data.name, t_id, nid and index from the payload; a missing key throws,
                    // the catch ends the case, and the banner is not shown.
                    case 1055: {
                        try {

                            JSONObject jObj = null;
                            String requestFrom = "";

                            jObj = new JSONObject(msg.obj.toString());
                            JSONObject data = jObj.getJSONObject("data");
                            requestFrom = data.getString("name");
                            requestTableId = data.getString("t_id");
                            requestNid = data.getString("nid");
                            requestIndex = data.getString("index");
                            requestText.setText(String.format("%s request you to join the table", PreferenceManager.formatShortName(requestFrom)));
                            requestFrame.setVisibility(View.VISIBLE);
                            requestFrame.startAnimation(slideInRight);

                            // Cancels the timer of any earlier banner so the newest request gets
                            // the full 7000 ms before it hides.
                            requestHideHandler.removeCallbacksAndMessages(null);
                            requestHideHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // The visibility check keeps a banner already closed by accept
                                    // or close from being animated out again.
                                    if (requestFrame.getVisibility() == View.VISIBLE) {
                                        requestFrame.setVisibility(View.GONE);
                                        requestFrame.startAnimation(slideInLeft);
                                    }
                                }
                            }, 7000);

                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Dismisses the shown request on the server and hides the banner; with no
                    // banner visible, nothing is sent.
                    case 1072: {

                        if (requestFrame.getVisibility() == View.VISIBLE) {
                            ServerEvents.sendDismissNotification(requestNid);
                            requestFrame.setVisibility(View.GONE);
                            requestFrame.startAnimation(slideInLeft);
                        }
                        break;
                    }
                    // Opens PlayingActivity with the payload as "DATA" and "TUT" set to 0, then
                    // finishes this screen; as the last case it needs no break.
                    case 1018: {
                        System.out.println("Loader close: 5");
                        Intent i = new Intent(getApplicationContext(), PlayingActivity.class);
                        i.putExtra("DATA", msg.obj.toString());
                        i.putExtra("TUT", 0);
                        startActivity(i);
                        overridePendingTransition(
                                R.anim.from_righttoleft, R.anim.none);
                        finish();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Expects
     * {"err":false,"data":[{"CategoryName":...,"Gifts":[{"GiftId","GiftImage","GiftPrice"}]}]}.
     * Gifts of any other category name are dropped, and with err true nothing changes. Any
     * exception, such as malformed JSON or an empty GIF list making get(0) throw, is swallowed and
     * ends parsing before the grid gets an adapter.
     */
    private void parseGifts(String data) {

        try {

            JSONObject jObj = null;

            jObj = new JSONObject(data);

            if (!jObj.getBoolean("err")) {

                JSONArray array = jObj.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {

                    String category = array.getJSONObject(i).getString("CategoryName");
                    JSONArray gifts = array.getJSONObject(i).getJSONArray("Gifts");

                    for (int j = 0; j < gifts.length(); j++) {

                        JSONObject data1 = gifts.getJSONObject(j);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(settings.idColumn, data1.getString("GiftId"));
                        map.put(settings.imageColumn, data1.getString("GiftImage"));
                        map.put(settings.priceColumn, data1.getString("GiftPrice"));

                        // Category names must match exactly, including case; "gif" would not land
                        // in gifGifts.
                        if (category.equals("Animal"))
                            animalGifts.add(map);
                        else if (category.equals("Car"))
                            carGifts.add(map);
                        else if (category.equals("Christmas"))
                            christmasGifts.add(map);
                        else if (category.equals("Drink"))
                            drinkGifts.add(map);
                        else if (category.equals("GIF"))
                            gifGifts.add(map);

                    }
                }

                // The flags are sized before the adapter is created, because getView reads
                // selectedFlags[position] for every cell.
                selectedFlags = new boolean[gifGifts.size()];
                selectedGiftId = gifGifts.get(0).get(settings.idColumn);
                selectedFlags[0] = true;

                try {
                    GiftAdapter adapter = new GiftAdapter(gifGifts);
                    giftGrid.setAdapter(adapter);
                } catch (Exception e) {
                }

                gifTab.setTextColor(Color.parseColor("#FFFFFF"));
                updatePrices(gifGifts.get(0).get(settings.priceColumn));
            }

        } catch (Exception ex) {
        }

    }

    /**
     * price must be a decimal integer string; otherwise parseInt throws to the caller. "For All"
     * shows playerCount times the price, for example price 50 with playerCount 3 gives 150.
     */
    private void updatePrices(String price) {

        int amountToRequest = Integer.parseInt(price);
        sendGiftButton.setText(price + "");
        sendAllButton.setText((settings.playerCount * amountToRequest) + "");

    }

    @Override
    public void finish() {
        if (sharedHandler != null) {
            sharedHandler.removeCallbacksAndMessages(null);
            sharedHandler = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    private long lastClickTime = 0l;

    @Override
    public void onClick(View view) {

        // Clicks less than 1000 ms after the last accepted one are ignored for every view handled
        // here. A click at 5000 ms is accepted, one at 5800 ms is dropped, and one at 6100 ms is
        // accepted. Grid item clicks use their own listener and skip this check.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000l)
            return;
        else
            lastClickTime = SystemClock.elapsedRealtime();

        if (view == closeButton) {
            closeButton.startAnimation(clickAnimation);
            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            finish();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (view == sendGiftButton) {
            if (!selectedGiftId.equals("")) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                sendGiftButton.startAnimation(clickAnimation);
                loader.showLoader();
                ServerEvents.sendSendGift(PreferenceManager.getId(), tableData, selectedGiftId, "private");
            }
        } else if (view == sendAllButton) {
            if (!selectedGiftId.equals("")) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                sendAllButton.startAnimation(clickAnimation);
                loader.showLoader();
                ServerEvents.sendSendGift(PreferenceManager.getId(), tableData, selectedGiftId, "public");
            }
        } else if (view == animalTab) {
            highlightCategory(animalTab);
            if (animalGifts.size() > 0) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                selectedFlags = new boolean[animalGifts.size()];
                selectedFlags[0] = true;
                selectedGiftId = animalGifts.get(0).get(settings.idColumn);
                try {
                    GiftAdapter adapter = new GiftAdapter(animalGifts);
                    giftGrid.setAdapter(adapter);
                } catch (Exception e) {
                }
                updatePrices(animalGifts.get(0).get(settings.priceColumn));
            }
            // The active tab gets plain white text and the others use the white_text color
            // resource.
            animalTab.setTextColor(Color.parseColor("#FFFFFF"));
            carTab.setTextColor(getResources().getColor(R.color.white_text));
            christmasTab.setTextColor(getResources().getColor(R.color.white_text));
            drinkTab.setTextColor(getResources().getColor(R.color.white_text));
            gifTab.setTextColor(getResources().getColor(R.color.white_text));
        } else if (view == carTab) {
            highlightCategory(carTab);
            if (carGifts.size() > 0) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                selectedFlags = new boolean[carGifts.size()];
                selectedFlags[0] = true;
                selectedGiftId = carGifts.get(0).get(settings.idColumn);
                try {
                    GiftAdapter adapter = new GiftAdapter(carGifts);
                    giftGrid.setAdapter(adapter);
                } catch (Exception e) {
                }
                updatePrices(carGifts.get(0).get(settings.priceColumn));
            }
            carTab.setTextColor(Color.parseColor("#FFFFFF"));
            animalTab.setTextColor(getResources().getColor(R.color.white_text));
            christmasTab.setTextColor(getResources().getColor(R.color.white_text));
            drinkTab.setTextColor(getResources().getColor(R.color.white_text));
            gifTab.setTextColor(getResources().getColor(R.color.white_text));
        } else if (view == christmasTab) {
            highlightCategory(christmasTab);
            if (christmasGifts.size() > 0) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                selectedFlags = new boolean[christmasGifts.size()];
                selectedFlags[0] = true;
                selectedGiftId = christmasGifts.get(0).get(settings.idColumn);
                try {
                    GiftAdapter adapter = new GiftAdapter(christmasGifts);
                    giftGrid.setAdapter(adapter);
                } catch (Exception e) {
                }
                updatePrices(christmasGifts.get(0).get(settings.priceColumn));
            }
            christmasTab.setTextColor(Color.parseColor("#FFFFFF"));
            carTab.setTextColor(getResources().getColor(R.color.white_text));
            animalTab.setTextColor(getResources().getColor(R.color.white_text));
            drinkTab.setTextColor(getResources().getColor(R.color.white_text));
            gifTab.setTextColor(getResources().getColor(R.color.white_text));
        } else if (view == drinkTab) {
            highlightCategory(drinkTab);
            if (drinkGifts.size() > 0) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                selectedFlags = new boolean[drinkGifts.size()];
                selectedFlags[0] = true;
                selectedGiftId = drinkGifts.get(0).get(settings.idColumn);
                try {
                    GiftAdapter adapter = new GiftAdapter(drinkGifts);
                    giftGrid.setAdapter(adapter);
                } catch (Exception e) {
                }
                updatePrices(drinkGifts.get(0).get(settings.priceColumn));
            }
            drinkTab.setTextColor(Color.parseColor("#FFFFFF"));
            carTab.setTextColor(getResources().getColor(R.color.white_text));
            christmasTab.setTextColor(getResources().getColor(R.color.white_text));
            animalTab.setTextColor(getResources().getColor(R.color.white_text));
            gifTab.setTextColor(getResources().getColor(R.color.white_text));
        } else if (view == gifTab) {
            highlightCategory(gifTab);
            if (gifGifts.size() > 0) {
                if (soundManager != null) {
                    soundManager.playButtonClick();
                }
                selectedFlags = new boolean[gifGifts.size()];
                selectedFlags[0] = true;
                selectedGiftId = gifGifts.get(0).get(settings.idColumn);
                try {
                    GiftAdapter adapter = new GiftAdapter(gifGifts);
                    giftGrid.setAdapter(adapter);
                } catch (Exception e) {
                }
                updatePrices(gifGifts.get(0).get(settings.priceColumn));
            }
            gifTab.setTextColor(Color.parseColor("#FFFFFF"));
            carTab.setTextColor(getResources().getColor(R.color.white_text));
            christmasTab.setTextColor(getResources().getColor(R.color.white_text));
            animalTab.setTextColor(getResources().getColor(R.color.white_text));
            drinkTab.setTextColor(getResources().getColor(R.color.white_text));
        } else if (view == acceptRequestButton) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            ServerEvents.sendJoinTableByIndex(requestTableId, requestIndex);
            ServerEvents.sendDismissNotification(requestNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeft);
        } else if (view == closeRequestButton) {

            if (soundManager != null) {
                soundManager.playButtonClick();
            }
            ServerEvents.sendDismissNotification(requestNid);
            requestFrame.setVisibility(View.GONE);
            requestFrame.startAnimation(slideInLeft);
        }
    }

    /**
     * If the layout fails to inflate, the screen finishes before any field is set up. loader,
     * fonts and soundManager are created before initViews, which uses fonts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.table_gift);
        } catch (Exception e) {
            TableGift.this.finish();
            return;
        }

        // keep the screen on while this activity is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Loader
        loader = new LoaderView(this);
        fonts = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());

        initViews();
        // The handler is published here already: the reply to the server request below may come
        // before onResume.
        createHandler();
        settings.uiHandler = sharedHandler;

        try {

            // Missing extras make getExtras() return null; the NPE is caught, so gift loading and
            // the "For ..." label are skipped, but "For All" is still set below.
            username = getIntent().getExtras().getString("USERNAME");
            tableData = getIntent().getExtras().getString("DATA");

            //Get the gifts
            if (!TextUtils.isEmpty(settings.giftListJson))
                parseGifts(settings.giftListJson);
            else {
                loader.showLoader();
                ServerEvents.sendGetGifts();
            }

            // The label reads "For You" when the target name equals the local user's name,
            // otherwise "For <name>".
            if (username.equals(PreferenceManager.getUserName()))
                textForUser.setText("For You");
            else
                textForUser.setText(String.format("For %s", username));

        } catch (Exception ex) {
        }

        textForAll.setText("For All");

    }

    /**
     * Releases drawables by setting resource 0 on each view. A null view throws and skips the
     * rest, but super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            mainBackgroundFrame.setBackgroundResource(0);
            closeButton.setImageResource(0);
            requestFrame.setBackgroundResource(0);
            closeRequestButton.setImageResource(0);
            acceptRequestButton.setImageResource(0);
            animalTab.setBackgroundResource(0);
            christmasTab.setBackgroundResource(0);
            carTab.setBackgroundResource(0);
            drinkTab.setBackgroundResource(0);
            gifTab.setBackgroundResource(0);
            divider.setBackgroundResource(0);
            bottomLayout.setBackgroundResource(0);
            sendGiftButton.setBackgroundResource(0);
            sendAllButton.setBackgroundResource(0);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Re-publishes sharedHandler as settings.uiHandler every time this screen comes to the front,
     * and lets ConnectionManager know the activity resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        settings.uiHandler = sharedHandler;
        ConnectionManager.onActivityResume(this);
    }

    /**
     * Backs the grid with one category list and reads the outer selectedFlags, so the flags must
     * be as long as that list. getItem returns the position itself, not the gift map.
     */
    private class GiftAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> gifts;

        GiftAdapter(ArrayList<HashMap<String, String>> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            ViewHolder itemHolder = null;
            // Views are inflated and sized once, and recycled views reuse the holder stored in
            // their tag. On a 1280x720 screen a cell is 137x180, the image frame 137x137, the
            // chips icon 22 px and the image margin 10 px.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.gift_list_item, arg2, false);
                itemHolder = new ViewHolder();

                int width, height, padding;

                itemHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_linear);
                itemHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.main_frame);
                itemHolder.image = (ImageView) convertView.findViewById(R.id.image);
                itemHolder.selectMark = (ImageView) convertView.findViewById(R.id.select);
                itemHolder.priceText = (TextView) convertView.findViewById(R.id.price);
                itemHolder.chipsIcon = (ImageView) convertView.findViewById(R.id.gift_chips_icon);
                itemHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                width = (settings.screenWidth * 137) / 1280;
                height = (settings.screenHeight * 180) / 720;
                FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                itemHolder.mainLayout.setLayoutParams(mainParams);

                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(width, width);
                itemHolder.frameLayout.setLayoutParams(frameParams);

                LinearLayout.LayoutParams chipsIconParams = (LinearLayout.LayoutParams) itemHolder.chipsIcon.getLayoutParams();
                chipsIconParams.width = chipsIconParams.height = (settings.screenWidth * 22) / 1280;

                padding = (settings.screenHeight * 10) / 720;

                FrameLayout.LayoutParams giftImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                giftImageParams.setMargins(padding, padding, padding, padding);
                itemHolder.image.setLayoutParams(giftImageParams);

                itemHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleFloatToWidth(30));
                itemHolder.priceText.setTypeface(fonts.typeface);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder itemHolder1 = itemHolder;

            // The image is requested on every bind, relative paths are turned into absolute URLs,
            // and the progress bar hides only on success; a failed load leaves it showing.
            imageLoader.loadImageWithCallback(TableGift.this, PreferenceManager.toAbsoluteUrl(gifts.get(position).get(settings.imageColumn)), itemHolder.image, new ImageLoadCallback() {

                @Override
                public void onImageLoaded(Drawable drawable) {

                    itemHolder1.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadFailed() {

                }
            }, null);

            // The selection mark follows the flag for this position, so notifyDataSetChanged
            // redraws every mark after a new choice.
            if (selectedFlags[position])
                itemHolder.selectMark.setVisibility(View.VISIBLE);
            else
                itemHolder.selectMark.setVisibility(View.GONE);

            itemHolder.priceText.setText(gifts.get(position).get(settings.priceColumn) + "");

            // The click sound plays even when the tapped gift is already selected, and the handler
            // then returns. Otherwise it clears all flags, marks this position, stores its id,
            // redraws the grid and sets both send prices from this gift.
            itemHolder.image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if (soundManager != null) {
                        soundManager.playButtonClick();
                    }

                    if (selectedFlags[position])
                        return;

                    for (int i = 0; i < getTableGift().selectedFlags.length; i++)
                        getTableGift().selectedFlags[i] = false;

                    getTableGift().selectedGiftId = gifts.get(position).get(settings.idColumn);
                    getTableGift().selectedFlags[position] = true;
                    notifyDataSetChanged();

                    getTableGift().updatePrices(gifts.get(position).get(settings.priceColumn));

                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout mainLayout;
            FrameLayout frameLayout;
            ImageView image, selectMark, chipsIcon;
            TextView priceText;
            ProgressBar progressBar;
        }

        /**
         * Gives the item listener the enclosing activity so it can update the shared selection
         * state and prices.
         */
        private TableGift getTableGift() {
            return TableGift.this;
        }

    }

}
