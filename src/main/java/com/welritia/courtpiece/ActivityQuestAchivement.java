/*
 * Shows a list of quests in two tabs, one requested with "daily" and one with "lifetime", and lets
 * the player claim finished quests. onCreate builds the views, installs the static messageHandler
 * and requests the daily list through ServerEvents.sendQuickUnlock. onResume makes that handler
 * appSettings.uiHandler, which is how server replies reach it. The handler turns a JSON reply into
 * questList and builds a new QuestAdapter, and questMode (1 for daily, 2 for lifetime) records
 * which tab is shown and is copied into each adapter. A claim click may first show an interstitial
 * ad; then trackQuestCompletion reports the claim, requests the current tab again and logs an
 * analytics event.
 */
package com.welritia.courtpiece;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ads.AdCallback;
import ads.InterstitialAd;
import app.events.ConnectionManager;
import app.events.ServerEvents;
import app.ui.BaseActivity;
import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.GameSettings;
import com.utils.PreferenceManager;
import app.bonus.core.DebugLogger;
import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestAchivement extends BaseActivity implements View.OnClickListener {
    AppCompatTextView lifetimeText;
    AppCompatTextView dailyText;
    GameSettings appSettings;
    FontProvider assetLoader;
    SoundManager soundManager;
    int dailyLimit;
    int lifetimeLimit;
    LoaderView loader;
    ConstraintLayout mainLayout;
    GridView questGrid;
    /**
     * Rows from the latest server reply, one map of string fields per quest. The same list object
     * is handed to QuestAdapter, so clearing it here also empties the adapter's data.
     */
    ArrayList<HashMap<String, String>> questList;
    QuestAdapter questAdapter;
    ImageView closeButton;
    ImageView tabLayout;
    /**
     * Starts at 0 and is set to 1 in onCreate. It becomes 1 for the daily tab and 2 for the
     * lifetime tab as soon as a tab is requested, before the reply arrives. It decides which list
     * trackQuestCompletion asks for again.
     */
    private int questMode;
    /**
     * Static so that code outside this instance can post to it. It is null before initHandler runs
     * and again after finish or clearHandler.
     */
    public static Handler messageHandler;


    private String shareMessage;
    private CallbackManager callbackManager;
    private FirebaseAnalytics analytics;

    public ActivityQuestAchivement() {
        questList = new ArrayList<>();
        questMode = 0;
    }

    /**
     * Needs appSettings to be set first, because the grid spacing is scaled with scaleIntToWidth.
     * Only the two tab labels and the close button get this activity as their listener; grid rows
     * handle their own claim clicks.
     */
    private void initViews() {

        questGrid = findViewById(R.id.questdata);
        // A single column makes the GridView behave as a vertical list.
        questGrid.setNumColumns(1);
        questGrid.setVerticalSpacing(appSettings.scaleIntToWidth(10));

        mainLayout = findViewById(R.id.quest_main);
        tabLayout = findViewById(R.id.life_daily_linear);
        lifetimeText = findViewById(R.id.lifetime_txt);
        dailyText = findViewById(R.id.daily_txt);
        lifetimeText.setOnClickListener(this);
        dailyText.setOnClickListener(this);
        // The loader is created here, so any showLoader call must come after initViews.
        loader = new LoaderView(this);
        closeButton = findViewById(R.id.close_quest);
        closeButton.setOnClickListener(this);
    }

    /**
     * Claims row index of itemList. It shows the loader, sends that row's time, type and sub_type,
     * then asks for the current tab again so the reply rebuilds the list. The loader is hidden
     * when a 2084 or 2085 reply reaches messageHandler. While questMode is 0, no refresh is
     * requested.
     */
    final void trackQuestCompletion(ArrayList<HashMap<String, String>> itemList, int index) {
        loader.showLoader();
        ServerEvents.sendQuickRecord(itemList.get(index).get("time"), itemList.get(index).get("type"), itemList.get(index).get("sub_type"));

        if (questMode == 1) {
            ServerEvents.sendQuickUnlock("daily");
        } else if (questMode == 2) {
            ServerEvents.sendQuickUnlock("lifetime");
        }
        shareMessage = "Yay! | Complete " + itemList.get(index).get("won_total") + " of " + itemList.get(index).get("won_total") +
                " , " + itemList.get(index).get("f_name") + " at Mindi Multiplayer btnquest! Can anyone beat me in this btnquest?";

        // The event values are copied from the row's strings. analytics is only assigned at the
        // end of onCreate, so this must not run before onCreate has finished.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("time", itemList.get(index).get("time"));
        analyticsBundle.putString("type", itemList.get(index).get("type"));
        analyticsBundle.putString("subtype", itemList.get(index).get("sub_type"));
        analyticsBundle.putString("wontotal", itemList.get(index).get("won_total"));

        analytics.logEvent("quest_achivment", analyticsBundle);
    }

    /**
     * Builds the handler that server replies reach through appSettings.uiHandler. Every branch
     * returns false, which leaves the message to the Handler's own handleMessage as well.
     */
    private void initHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // A 2084 reply is parsed as a JSON object with a boolean err and an optional data
                // array of quests.
                if (msg.what == 2084) {
                    loader.hideLoader();
                    JSONArray quest_array;
                    JSONObject obj;
                    boolean err;
                    try {
                        // If the reply is not JSON or has no readable err, the method returns
                        // before anything is cleared, so the current list stays on screen.
                        obj = new JSONObject(msg.obj.toString());
                        err = obj.getBoolean("err");
                    } catch (JSONException e) {
                        return false;
                    }
                    // From this point the old rows and adapter are dropped even when err is true
                    // or data is missing, so in those cases the grid ends up empty.
                    questList.clear();
                    try {
                        questGrid.setAdapter(null);
                    } catch (Exception e) {
                    }

                    questAdapter = null;
                    if (err)
                        return false;
                    quest_array = obj.optJSONArray("data");

                    if (quest_array == null)
                        return false;

                    // Each quest is copied into a string map. Numbers are stored as their decimal
                    // text and parsed back in getView. If any field cannot be read with its
                    // getter, that item is skipped and the others are still added.
                    for (int i = 0; i < quest_array.length(); i++) {
                        try {
                            JSONObject item = quest_array.getJSONObject(i);
                            HashMap<String, String> quest_map = new HashMap<>();

                            quest_map.put("won_total", String.valueOf(item.getInt("won_total")));
                            quest_map.put("won_remain", String.valueOf(item.getInt("won_remain")));
                            quest_map.put("type", item.getString("type"));
                            quest_map.put("sub_type", item.getString("sub_type"));
                            quest_map.put("f_name", item.getString("f_name"));
                            quest_map.put("time", item.getString("time"));
                            quest_map.put("b_claim", String.valueOf(item.getInt("b_claim")));
                            quest_map.put("chips", String.valueOf(item.getLong("chips")));
                            quest_map.put("coin", String.valueOf(item.getLong("coin")));

                            questList.add(quest_map);
                        } catch (Exception e) {
                        }
                    }

                    // An adapter is attached only when at least one row was parsed. It keeps the
                    // value questMode has at this moment.
                    if (questList.size() > 0) {
                        questAdapter = new QuestAdapter(getApplicationContext(), questList, questMode);
                        questGrid.setAdapter(questAdapter);
                    }
                } else if (msg.what == 2085) {
                    loader.hideLoader();
                } else if (msg.what == 2009) {
                    loader.hideLoader();
                    try {
                        finish();
                        clearHandler();
                        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                    } catch (Exception e) {
                    }

                }
                return false;
            }
        });
    }

    public void clearHandler() {
        messageHandler = null;
    }

    /**
     * Removes pending messages and the static reference before finishing. After that, replies
     * posted to this handler are dropped, and the finished activity can no longer be reached
     * through messageHandler.
     */
    @Override
    public void finish() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.finish();
    }

    /**
     * Passes activity results to the Facebook CallbackManager, but only when they carry an Intent.
     * Exceptions thrown by the manager are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        clearHandler();
        overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    /**
     * A tab click is ignored when that tab is already active. Otherwise the tab is restyled, the
     * loader is shown and its list is requested. questMode changes right away, so a second tap on
     * the same tab while it loads does nothing.
     */
    public void onClick(View view) {
        if (view == closeButton) {
            soundManager.playButtonClick();
            finish();
            clearHandler();
            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
        } else if (view == dailyText) {
            soundManager.playButtonClick();
            if (questMode == 1)
                return;

            tabLayout.setBackgroundResource(R.drawable.daily_select);
            dailyText.setTextColor(getResources().getColor(R.color.golden));
            lifetimeText.setTextColor(getResources().getColor(R.color.white));
            loader.showLoader();
            ServerEvents.sendQuickUnlock("daily");
            questMode = 1;
        } else if (view == lifetimeText) {
            soundManager.playButtonClick();
            if (questMode == 2)
                return;
            loader.showLoader();
            ServerEvents.sendQuickUnlock("lifetime");
            tabLayout.setBackgroundResource(R.drawable.life_time_select);
            lifetimeText.setTextColor(getResources().getColor(R.color.golden));
            dailyText.setTextColor(getResources().getColor(R.color.white));
            questMode = 2;
        }
    }

    /**
     * If inflating the layout throws, the activity finishes before any field is set, so the later
     * lifecycle methods run with null fields. After that the order matters: appSettings must exist
     * before initViews, and initViews must create the loader before showLoader is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        try {
            setContentView(R.layout.questdiadlog);

        } catch (Exception e) {
            finish();
            return;
        }
        appSettings = GameSettings.getInstance();
        dailyLimit = appSettings.screenHeight;
        lifetimeLimit = appSettings.screenWidth;
        assetLoader = new FontProvider(getAssets());
        soundManager = SoundManager.getInstance(getApplicationContext());

        initViews();
        initHandler();

        // The first request is for the daily tab. questMode 1 matches the golden colour given to
        // the daily label.
        loader.showLoader();
        ServerEvents.sendQuickUnlock("daily");
        questMode = 1;
        lifetimeText.setTextColor(getResources().getColor(R.color.white));
        dailyText.setTextColor(getResources().getColor(R.color.golden));
        analytics = FirebaseAnalytics.getInstance (this);

    }

    /**
     * Clears image views under mainLayout, which is null if the layout failed to inflate. Any
     * exception is ignored so that super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            GameSettings.clearImageViews(SystemClock.elapsedRealtime(), mainLayout);
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    /**
     * Each time the screen comes to the front, appSettings.uiHandler is pointed at this screen's
     * handler, so that replies are routed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appSettings.uiHandler = messageHandler;
        ConnectionManager.onActivityResume(this);
    }


    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    class QuestViewHolder {
        AppCompatTextView taskNameText;
        SeekBar progressBar;
        Button claimButton;
        AppCompatTextView completedText;
        AppCompatTextView chipsText;
    }

    /**
     * Shares the activity's questList object instead of copying it. getItem returns the position
     * itself, not the row map.
     */
    class QuestAdapter extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> questItems;
        int questMode;

        QuestAdapter(Context applicationContext, ArrayList<HashMap<String, String>> messageList, int quest_mode) {
            context = applicationContext;
            questItems = messageList;
            questMode = quest_mode;
        }

        public int getCount() {
            return questItems.size();
        }

        public Object getItem(int location) {
            return location;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when one is given. Each bind parses the row's
         * numeric strings again, and it decodes and scales the coin icon again to a square of
         * scaleIntToWidth(30) pixels.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            QuestViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_questdata, parent, false);
                holder = new QuestViewHolder();
                holder.chipsText = convertView.findViewById(R.id.chips_txt);
                holder.claimButton = convertView.findViewById(R.id.btnclaim);
                holder.taskNameText = convertView.findViewById(R.id.taskname);
                holder.completedText = convertView.findViewById(R.id.tvcomplete);
                holder.progressBar = convertView.findViewById(R.id.seekBar1);
                convertView.setTag(holder);
            } else {
                holder = (QuestViewHolder) convertView.getTag();
            }

            holder.taskNameText.setText(questItems.get(position).get("f_name"));
            holder.completedText.setText(String.format("Completed %s / %s", questItems.get(position).get("won_remain"), questItems.get(position).get("won_total")));

            Bitmap discoinsIcon2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_coin_icon)).getBitmap();
            BitmapDrawable discoinsIconWithBounds2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(discoinsIcon2, appSettings.scaleIntToWidth(30),
                    appSettings.scaleIntToWidth(30), true));

            holder.chipsText.setCompoundDrawablesWithIntrinsicBounds(discoinsIconWithBounds2, null, null, null);
            holder.chipsText.setText(PreferenceManager.formatCompact(Long.parseLong(questItems.get(position).get("chips"))));

            // A b_claim of 1 enables claiming. Any other value disables the button and removes its
            // listener. The removal matters because a recycled view would otherwise keep the claim
            // listener of its previous row.
            if (Integer.parseInt(questItems.get(position).get("b_claim")) == 1) {
                holder.claimButton.setBackgroundResource(R.drawable.greenbutton);
                holder.claimButton.setTextColor(getResources().getColor(R.color.white_text));
                holder.claimButton.setEnabled(true);
                holder.claimButton.setAlpha(1f);
                holder.claimButton.setOnClickListener(new ClaimClickListener(position));
            } else {
                holder.claimButton.setBackgroundResource(R.drawable.btn_disable);
                holder.claimButton.setTextColor(Color.parseColor("#343240"));
                holder.claimButton.setOnClickListener(null);
                holder.claimButton.setEnabled(false);
            }

            // The bar's maximum is won_total and its progress is won_remain. For example, with
            // won_total 10 and won_remain 4 the bar is 40% full and the text reads "Completed 4 /
            // 10".
            holder.progressBar.setMax(Integer.parseInt(questItems.get(position).get("won_total")));
            holder.progressBar.setProgress(Integer.parseInt(questItems.get(position).get("won_remain")));
            // The progress bar only displays progress; user touches are consumed.
            holder.progressBar.setOnTouchListener((new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            }));
            return convertView;
        }

        /**
         * Stores the row position from when the row was bound. When appSettings.adShowCount is 1
         * and the dashboard's interstitial is loaded, the claim waits until the ad closes.
         * Otherwise the claim is sent at once.
         */
        class ClaimClickListener implements View.OnClickListener {
            final int position;

            ClaimClickListener(int position) {
                super();
                this.position = position;
            }

            public void onClick(View view) {
                if (appSettings.adShowCount == 1) {
                    InterstitialAd temp_adView = DashBoard.interstitialAd;
                    if (temp_adView != null && temp_adView.isLoaded()) {
                        appSettings.maybeShowAdWithCallback(ActivityQuestAchivement.this, new InterstitialListener(this));
                        return;
                    }
                }
                trackQuestCompletion(questItems, position);
            }

            /**
             * Only onAdClosed acts: it sends the claim for the stored position. The other
             * callbacks only log. If the ad fails or never closes, this listener sends no claim.
             */
            class InterstitialListener implements AdCallback {

                final ClaimClickListener claimListener;

                InterstitialListener(ClaimClickListener listener) {
                    claimListener = listener;
                }

                @Override
                public void onAdLoaded() {
                    DebugLogger.logWithTag("ActivityQuestAchivement", "showIntresitialAdWithListner ............. onLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    DebugLogger.logWithTag("ActivityQuestAchivement", "showIntresitialAdWithListner ............. onFailtoLoadAds");
                }

                @Override
                public void onAdShown() {
                    DebugLogger.logWithTag("ActivityQuestAchivement", "showIntresitialAdWithListner ............. onShow");
                }

                @Override
                public void onAdClosed() {
                    DebugLogger.logWithTag("ActivityQuestAchivement", "showIntresitialAdWithListner ............. onAdOpened");
                    trackQuestCompletion(questItems, claimListener.position);
                }

                @Override
                public void onAdOpened() {
                    DebugLogger.logWithTag("ActivityQuestAchivement", "showIntresitialAdWithListner ............. onAdOpened");
                }
            }

        }
    }
}
