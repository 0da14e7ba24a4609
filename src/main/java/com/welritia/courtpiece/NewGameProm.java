/*
 * Full-screen promotion screen driven by shared GameSettings state. onCreate binds and sizes the
 * views, shows a banner unless moreAppsList is empty, then creates a static Handler that other
 * code can use to close the screen. onResume publishes that handler as appState.uiHandler, and
 * onDestroy withdraws it only while it still belongs to this instance. The banner either reuses a
 * preloaded ImageView from appState.imageRef or is downloaded with Glide. Tracking hits go through
 * FetchTask and fetchUrl off the UI thread.
 */
package com.welritia.courtpiece;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.utils.GameSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

import app.bonus.core.DebugLogger;
import app.bonus.core.ImageLoader;
import app.bonus.core.LoaderView;
import app.events.ConnectionManager;

import com.bumptech.glide.request.target.Target;

/**
 * Promotion screen for another game. It shows the first banner from moreGamesJson, opens that
 * game's store page on tap, and reports "display" and "click" to the tracking URL.
 */
public class NewGameProm extends Activity
{
    ConstraintLayout mainLayout;
    ImageView bannerImage;
    ImageView closeButton;
    ProgressBar progressBar;
    LoaderView resourceHolder;

    /**
     * Static, so it holds the handler of whichever instance last ran initFinishHandler. Sending it
     * what = 2009 closes that screen.
     */
    public static Handler finishHandler;
    /**
     * Remembers which handler this instance made, so onDestroy clears shared references only when
     * they still point to it. For example, if a second NewGameProm has replaced finishHandler,
     * destroying the first leaves the new handler in place.
     */
    private Handler ownHandler;
    /**
     * Stays empty until showBanner reads "pn". While it is empty, banner taps do nothing.
     */
    String packageName = "";
    /**
     * Shared by the close and banner listeners, so a tap on either blocks both for one second.
     */
    private long lastClickTime = 0;
    GameSettings appState = GameSettings.getInstance();
    /**
     * The action name, "display" or "click", is appended to the end of this URL. Its host is
     * the setting courtpiece.tracker where one is given (as LoginActivity's server setting).
     */
    String trackingUrl = System.getProperty("courtpiece.tracker", "https://www.tracker.example:3501") + "/onlinetrack?det=android&game_name=courtpiece&action=";
    ImageLoader bannerLoader = ImageLoader.getInstance();

    /**
     * Blocking GET that returns the body only on HTTP 200. Any other status or any exception
     * yields "". Being static and network-bound, it is called from FetchTask's background thread.
     */
    public static String fetchUrl(String url)
    {
        DebugLogger.log("<<<<<<<<<<<< game click  "+url);
        String res = "";
        HttpURLConnection conn = null;
        try
        {
            URL urlOt = new URL(url);
            conn = (HttpURLConnection) urlOt.openConnection();

            // getResponseCode sends the request and waits for the status line.
            if(conn.getResponseCode() == 200)
            {
                InputStream in = conn.getInputStream();
                if (in != null)
                {
                    res = readStream(in);
                } else
                    res = "Did not work.";
            }
        } catch (Exception e)
        {
        } finally
        {
            // Runs on every path, including failures, so the connection is always released.
            if (conn != null)
                conn.disconnect();
        }
        return res;
    }

    /**
     * When a shared image view exists, all views are removed from mainLayout, so the view held in
     * imageRef no longer sits in this destroyed activity's layout.
     */
    private void clearLayout()
    {
        try
        {
            if (appState.imageRef != null) {
                if (mainLayout != null)
                    mainLayout.removeAllViews();
            }
        } catch (Exception e)
        {
        }
    }

    private static String readStream(InputStream in) throws IOException
    {
        // readLine drops line terminators and the lines are joined with no separator. For example,
        // "a\nb" becomes "ab".
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String s = "", temp = "";
        while ((temp = br.readLine()) != null) {
            s = s + temp;
        }
        in.close();
        return s;

    }

    /**
     * Must run after setContentView, because it looks up the views by id.
     */
    private void bindViews()
    {
        bannerImage = findViewById(R.id.banner_Image);
        closeButton = findViewById(R.id.imgclose);
        progressBar = findViewById(R.id.pbar);
        mainLayout = findViewById(R.id.main);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Debounce check. For example, a tap at 5000 ms followed by one at 5600 ms gives
                // 600 < 1000, so the second is ignored. lastClickTime moves only when a tap is
                // accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                finish();
                overridePendingTransition(R.anim.none, R.anim.dialogue_scale_anim_exit);
            }
        });
        bannerImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if (!packageName.equals(""))
                {
                    // The click hit starts before the activity finishes. The task runs on after
                    // finish because it holds no activity reference.
                    new FetchTask().execute(trackingUrl + "click");
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        finish();
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // When no app handles the market scheme, the web store page for the same
                        // package is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        finish();
                    }
                }

            }
        });

        // Assumes the close button sits in a ConstraintLayout. The params are changed in place
        // during onCreate, before the first layout pass, so they take effect without
        // setLayoutParams.
        ConstraintLayout.LayoutParams imgLayoutParam = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        imgLayoutParam.width = appState.scaleIntToWidth(88);
        imgLayoutParam.height = appState.scaleIntToWidth(88);
        imgLayoutParam.topMargin = appState.scaleIntToWidth(20);
        imgLayoutParam.rightMargin = appState.scaleIntToWidth(20);
    }

    private void initFinishHandler()
    {
        finishHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Only 2009 is acted on, and false is returned for every message.
                switch (msg.what)
                {
                    case 2009 :
                        try
                        {
                            finish();
                            // This exit uses a different animation from the close button and back
                            // key.
                            overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                }
                return false;
            }
        });
        // Recorded so that onDestroy can tell this instance's handler from one made by a later
        // instance.
        ownHandler = finishHandler;
    }
    private void showBanner()
    {
        try
        {
            // Expects appState.moreGamesJson to be JSON holding a game.banner array. Only entry 0 is
            // used, with keys "pn", "bcpath" and "banner". A missing key throws, and the catch
            // finishes the activity.
            JSONObject obj = new JSONObject(appState.moreGamesJson);
            int size = obj.getJSONObject("game").getJSONArray("banner").length();
            if (size > 0)
            {
                bannerImage.setVisibility(View.VISIBLE);
                packageName = obj.getJSONObject("game").getJSONArray("banner").getJSONObject(0).getString("pn");
                String path = obj.getJSONObject("game").getJSONArray("banner").getJSONObject(0).getString("bcpath");
                String img = obj.getJSONObject("game").getJSONArray("banner").getJSONObject(0).getString("banner");

                // Passes the "bcpath" value and the close button to ImageLoader.
                bannerLoader.loadImage(this, path, closeButton);

                // Reuses the preloaded view when its weak reference is still alive. Otherwise the
                // banner image is downloaded below.
                if (appState.imageRef != null && appState.imageRef.get() != null)
                {
                    DebugLogger.log("<<<<<< banner if ");
                    ImageView view = appState.imageRef.get();
                    view.setVisibility(View.VISIBLE);

                    // A View can have only one parent, and addView throws while it still has one,
                    // so the view is detached first.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) 
                    {
                        try 
                        {
                            parent.removeView(view);
                        }
                        catch (Exception e) {}
                    }

                    if (mainLayout != null)
                        mainLayout.addView(view);

                    // Set after addView, so these MATCH_PARENT params replace the ones addView
                    // assigned.
                    view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT));
                }
                else
                {

                    DebugLogger.log("<<<<<< banner else ");
                    // Glide caches both the original and transformed images on disk. Both
                    // callbacks return false, so Glide still sets the image or error drawable
                    // itself after hiding the progress bar.
                    com.bumptech.glide.Glide.with(this).load(img)
                            .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>()
                                    {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource)
                                        {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                            .into(bannerImage);
                }
                // Keeps the close button above the full-size reused view just added to mainLayout.
                closeButton.bringToFront();
                // Sent once each time a banner is actually shown.
                new FetchTask().execute(trackingUrl + "display");
            }
            else
            {
                // An empty banner array leaves nothing to promote, so the screen closes.
                finish();
            }
        }
        catch (Exception e)
        {
            finish();
        }

    }

   
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.none, R.anim.dialogue_scale_anim_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game_prom);
        bindViews();
        // An empty moreAppsList finishes the activity at once, but initFinishHandler still runs
        // afterwards.
        if (appState.moreAppsList.size() > 0) {
            showBanner();
        } else {
            finish();
        }
        initFinishHandler();
    }
    @Override
    protected void onDestroy()
    {
        // Withdraws the shared handler references first, then releases drawables and detaches the
        // shared view.
        super.onDestroy();
        if (ownHandler != null)
        {
            ownHandler.removeCallbacksAndMessages(null);
            if (finishHandler == ownHandler)
                finishHandler = null;
            if (appState.uiHandler == ownHandler)
                appState.uiHandler = null;
            ownHandler = null;
        }
        // Clearing the drawables drops this activity's references to the loaded images.
        bannerImage.setBackgroundResource(0);
        bannerImage.setImageResource(0);

        closeButton.setBackgroundResource(0);
        closeButton.setImageResource(0);

        try
        {
            if (resourceHolder != null)
            {
                resourceHolder.hideLoader();
                resourceHolder = null;
            }

            // Runs last, after the drawables are cleared.
            clearLayout();
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    protected void onResume()
    {
        // Re-published on every resume, so while this screen is active appState.uiHandler is the
        // static finishHandler.
        appState.uiHandler = finishHandler;
        ConnectionManager.onActivityResume(this);
        super.onResume();
    }

    /**
     * A static nested class holds no implicit reference to the activity. Its result is only
     * logged.
     */
    private static class FetchTask extends AsyncTask<String, Void, String> 
    {
        @Override
        protected String doInBackground(String... params) 
        {
            return fetchUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String s)
        {
            try {
                DebugLogger.log("<<< game result " + s);
            } catch (Exception e) {
            }
        }
    }
}
