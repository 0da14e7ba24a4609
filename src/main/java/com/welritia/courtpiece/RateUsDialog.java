/*
 * Shows a non-cancelable rating dialog with five tappable stars, a rate button and a cancel icon,
 * all sized from the screen width through GameSettings.toWidthUnits. Tapping a star updates the
 * rating field and redraws the stars. The rate button reports the rating to the ProgressListener,
 * sends low ratings to the Feedback activity and higher ones to the store listing, then resets the
 * stored rate value and requests a gift bonus from the server. showDialog and dismissDialog also
 * set the shared DashBoard.adsEnabled flag.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bonus.core.FontProvider;
import app.events.ServerEvents;
import app.ui.ProgressListener;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.Objects;

public class RateUsDialog extends Dialog {

    private Context context;
    private ProgressListener listener;
    private GameSettings settings;
    private FontProvider fonts;
    /**
     * Filled in onCreate; setRating reads these entries, so it cannot run before onCreate.
     */
    private ImageView[] stars = new ImageView[5];
    /**
     * Starts at 5, so pressing rate without tapping a star counts as five.
     */
    private int rating = 5;
    /**
     * Ratings strictly below this go to feedback: 1 and 2 go there, while 3 to 5 go to the store.
     */
    private int ratingThreshold = 3;
    int popupWidth, popupHeight;

    RateUsDialog(Context c, ProgressListener listener) {
        super(c, R.style.Theme_Transparent);
        settings = GameSettings.getInstance();
        fonts = new FontProvider(c.getAssets());
        this.listener = listener;
        this.context = c;
    }

    /**
     * Fills the first value stars and empties the rest. For example, 3 fills indices 0 to 2 and
     * empties 3 and 4, while 0 empties all of them.
     */
    private void setRating(int value) {
        this.rating = value;
        for(int i=0; i < stars.length; i++) {
            if(i < value) stars[i].setBackgroundResource(R.drawable.star_fill);
            else stars[i].setBackgroundResource(R.drawable.star_empty);
        }


    }

    /**
     * Clears adsEnabled even when the dialog is not showing.
     */
    public void dismissDialog() {
        DashBoard.adsEnabled = false;
        if(isShowing())
            dismiss();
    }

    public void showDialog() {
        DashBoard.adsEnabled = true;
        // Shows only if the activity is not finishing and the dialog is not already up. The window
        // is non-focusable while the activity's system UI visibility flags are copied onto it,
        // then made focusable again.
        if(!((Activity) context).isFinishing() && !isShowing()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            show();
            getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        setContentView(R.layout.dialog_rateus);

        setCancelable(false);

        // Background
        popupWidth = settings.toWidthUnits(746);
        // popupWidth and popupHeight are reused as scratch values for each element below. Here the
        // background keeps a 746:514 ratio, so a width of 746 gives a height of 514.
        popupHeight = popupWidth * 514 / 746;
        ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams)findViewById(R.id.ivPopupBg).getLayoutParams();
        bgParams.width = popupWidth;
        bgParams.height = popupHeight;

        // Title
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.toWidthUnits(32));
        tvTitle.setTypeface(fonts.typeface);

        // Seperator
        popupWidth = settings.toWidthUnits(400);
        popupHeight = popupWidth * 10 / 400;
        ConstraintLayout.LayoutParams separatorParams = (ConstraintLayout.LayoutParams)findViewById(R.id.ivSeperator).getLayoutParams();
        separatorParams.width = popupWidth;
        separatorParams.height = popupHeight;
        // The top margin is 6/10 of the separator height: a width of 400 gives a height of 10 and
        // a margin of 6.
        separatorParams.topMargin = popupHeight * 6 / 10;

        // Description
        TextView tvDesc = findViewById(R.id.tvDesc);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.toWidthUnits(24));
        tvDesc.setTypeface(fonts.typeface);

        // Rate button

        Button rateButton = findViewById(R.id.btnRateUs);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.toWidthUnits(36));
        rateButton.setTypeface(fonts.typeface);

        popupWidth = settings.toWidthUnits(227);
        // The button keeps a 227:76 ratio, so a width of 227 gives a height of 76.
        popupHeight = popupWidth * 76 / 227;
        ConstraintLayout.LayoutParams rateButtonParams = (ConstraintLayout.LayoutParams)rateButton.getLayoutParams();
        rateButtonParams.width = popupWidth;
        rateButtonParams.height = popupHeight;

        // Cancel Button
        ImageView cancelButton = findViewById(R.id.btnExit);

        stars[0] = findViewById(R.id.star1);
        stars[1] = findViewById(R.id.star2);
        stars[2] = findViewById(R.id.star3);
        stars[3] = findViewById(R.id.star4);
        stars[4] = findViewById(R.id.star5);

        stars[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(1);
            }
        });

        stars[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(2);
            }
        });

        stars[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(3);
            }
        });

        stars[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(4);
            }
        });

        stars[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRating(5);
            }
        });

        // The stars are square at toWidthUnits(120). Each star after the first gets a left margin
        // of width*2/120, which is 2 at a width of 120.
        popupWidth = settings.toWidthUnits(120);

        for(int i = 0; i < stars.length; i++) {
            ConstraintLayout.LayoutParams starParams = (ConstraintLayout.LayoutParams)stars[i].getLayoutParams();
            starParams.width = popupWidth;
            starParams.height = popupWidth;    
            if(i != 0) {
                starParams.leftMargin = popupWidth * 2 / 120;
            }
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the rating before either navigation branch runs.
                listener.onProgress(rating);
                if(rating < ratingThreshold) {
                    Intent intent = new Intent(context, Feedback.class);
                    context.startActivity(intent);
                    Activity a = (Activity) context;
                    // This cast requires the context to be an Activity.
                    a.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                } else {
                    try {
                        // Tries the store app's market URI first; if no activity handles it, the
                        // catch opens the store's web page instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welritia.courtpiece"));
                        context.startActivity(intent);
                    }
                }
                // After either branch the saved rate value is set to 0 and a gift bonus is
                // requested; the dialog itself is not dismissed here.
                PreferenceManager.setRate(0);
                ServerEvents.sendRequestGiftBonus();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only calls onReset; closing the dialog is left to the listener.
                listener.onReset();

            }
        });
    }
}
