/*
 * Shows a non-cancelable dialog for entering a promo code, with submit, close and three social
 * buttons. Each button plays a click sound and reports to a ConnectionListener. The constructor
 * keeps the context, the listener and shared singletons. onCreate inflates the layout, sizes the
 * animation view from the screen width and wires up the buttons. showDialog and hideDialog wrap
 * show and dismiss and also set the shared DashBoard.adsEnabled flag: true on show, false on hide.
 */
package com.welritia.courtpiece;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bonus.core.BackgroundMusic;
import app.bonus.core.FontProvider;
import app.bonus.core.SoundManager;
import app.ui.ConnectionListener;

import com.utils.GameSettings;

import java.util.Objects;
import java.util.Timer;

public class PromoCodeDialog extends Dialog {

    private ImageView animationView;
    private EditText promoCodeInput;
    private Timer timer;
    private int[] winImages;
    private int tickCount = 0;
    private SoundManager soundPlayer;
    private GameSettings settings;
    private FontProvider fonts;
    private ConnectionListener listener;
    /**
     * Must be an Activity, because showDialog casts it to check its lifecycle and to copy its
     * system UI flags.
     */
    private Context context;
    int width, height;

    /**
     * Every button handler calls the listener without checking it for null.
     */
    PromoCodeDialog(Context c, ConnectionListener listener) {
        super(c, R.style.Theme_BlackTransparent);
        soundPlayer = SoundManager.getInstance(c);
        settings = GameSettings.getInstance();
        fonts = new FontProvider(c.getAssets());
        this.listener = listener;
        this.context = c;

        winImages = new int[]{
                R.drawable.win1,
                R.drawable.win2,
                R.drawable.win3,
                R.drawable.win4,
                R.drawable.win5,
                R.drawable.win6,
                R.drawable.win7,
                R.drawable.win8,
                R.drawable.win9,
                R.drawable.win10,
                R.drawable.win11,
                R.drawable.win12,
                R.drawable.win13,
                R.drawable.win14,
                R.drawable.win15,
                R.drawable.win16,
                R.drawable.win17,
                R.drawable.win18,
                R.drawable.win19,
                R.drawable.win12,
                R.drawable.win21,
                R.drawable.win22,
                R.drawable.win23,
                R.drawable.win24,
                R.drawable.win25,
                R.drawable.win26,
                R.drawable.win27,
                R.drawable.win28,
                R.drawable.win29,
                R.drawable.win30,
                R.drawable.win31,
                R.drawable.win32,
                R.drawable.win33,
                R.drawable.win34,
                R.drawable.win35,
                R.drawable.win36,
                R.drawable.win37,
                R.drawable.win38,
                R.drawable.win39,
                R.drawable.win40
        };
    }

    /**
     * Pauses the background music and clears adsEnabled even when the dialog is not showing, then
     * cancels and clears the timer if one exists. A second call only repeats the pause and the
     * flag reset.
     */
    public void hideDialog() {
        BackgroundMusic.pause();
        DashBoard.adsEnabled = false;
        if (isShowing()) {
            dismiss();
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    public void showDialog() {
        // adsEnabled is set before the lifecycle check, so it becomes true even when the dialog is
        // not shown.
        DashBoard.adsEnabled = true;
        if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed() && !isShowing()) {
            try {
                // The window stays non-focusable while it appears so that the activity's system UI
                // visibility can be copied first. Clearing the flag afterwards lets the code field
                // take input.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                show();
                getWindow().getDecorView().setSystemUiVisibility(((Activity)context).getWindow().getDecorView().getSystemUiVisibility());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        setContentView(R.layout.dialog_promocode);
        setCancelable(false);

        // The animation view keeps a 934:580 ratio. For example, if toWidthUnits(850) returns 850,
        // the height is 850*580/934 = 527 after integer truncation.
        width = settings.toWidthUnits(850);
        height = width * 580 / 934;

        //Win animation
        animationView = findViewById(R.id.ivAnimation);
        ConstraintLayout.LayoutParams animationParams = (ConstraintLayout.LayoutParams) animationView.getLayoutParams();
        animationParams.width = width;
        animationParams.height = height;
        promoCodeInput = findViewById(R.id.etPromoCode);
        Button submitButton = findViewById(R.id.btnSubmit);
        Button twitterButton = findViewById(R.id.btnTwitter);
        Button instagramButton = findViewById(R.id.btnInsta);
        Button facebookButton = findViewById(R.id.btnFacebook);
        Button closeButton = findViewById(R.id.btnClose);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                // The code is trimmed but may be empty. The listener receives it as it is, and the
                // dialog is hidden right after.
                String text = promoCodeInput.getText().toString().trim();
                listener.onMessage(text);
                hideDialog();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                // Close only notifies the listener through onRetry; this handler does not hide the
                // dialog.
                listener.onRetry();
            }
        });

        // The social buttons call onOpen (twitter), onClose (facebook) and onCancel (instagram);
        // none of them hides the dialog here.
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                listener.onOpen();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                listener.onClose();
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                listener.onCancel();
            }
        });
    }
}
