/*
 * Shows a non-cancelable share prompt with a description, a share button and a close button, and
 * reports the taps to a GameCallback. showDialog and hideDialog also switch the static
 * DashBoard.adsEnabled flag. The layout is built and sized in onCreate, which the first show()
 * triggers. The context must be an Activity, since showDialog casts it.
 */
package app.bonus.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welritia.courtpiece.DashBoard;
import com.welritia.courtpiece.R;
import com.utils.GameSettings;

public class ShareDialog extends Dialog {

    private Context context;
    private GameCallback listener;
    private GameSettings settings;
    private TextView descriptionText;
    private FontProvider fontProvider;
    private SoundManager soundManager;

    public ShareDialog(Context context, GameCallback listener) {
        super(context, R.style.Theme_BlackTransparent);
        this.soundManager = SoundManager.getInstance(context);
        this.settings = GameSettings.getInstance();
        this.listener = listener;
        this.context = context;
        fontProvider = new FontProvider(context.getAssets());
    }

    public void hideDialog() {
        // The flag is cleared even when the dialog is not showing.
        DashBoard.adsEnabled = false;
        if (isShowing()) {
            dismiss();
        }
    }

    public void showDialog() {
        // The flag is set before the checks, so it changes even when the dialog is not shown.
        DashBoard.adsEnabled = true;
        if (!((Activity) context).isFinishing() && !isShowing()) {
            // The window is non-focusable while show() runs and becomes focusable again only
            // afterwards. In between, the decor view's current system UI visibility is reapplied,
            // so showing the dialog does not take focus at the moment it appears.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            show();
            this.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * descriptionText is only looked up in onCreate, so text set before the dialog is first shown
     * is dropped.
     */
    public void setDescription(String description) {
        if (descriptionText != null) {
            descriptionText.setText(description);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_with_facebook);


        setCancelable(false);
        // Sizes are design widths scaled by the settings. The background keeps a 932:626 ratio, so
        // a width of 466 gives a height of 313. The share button keeps 244:82 and the close button
        // is square.
        int targetWidth = settings.scaleIntToWidth(932);
        int targetHeight = targetWidth * 626 / 932;
        View bgImage = findViewById(R.id.ivBackground);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bgImage.getLayoutParams();
        layoutParams.height = targetHeight;
        layoutParams.width = targetWidth;
        descriptionText = findViewById(R.id.tvDesc);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleIntToWidth(36));
        descriptionText.setTypeface(fontProvider.typeface);
        Button shareButton = findViewById(R.id.btnShare);
        targetWidth = settings.scaleIntToWidth(244);
        targetHeight = targetWidth * 82 / 244;
        layoutParams = (ConstraintLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.height = targetHeight;
        layoutParams.width = targetWidth;

        Button closeButton = findViewById(R.id.btnClose);
        targetWidth = settings.scaleIntToWidth(72);
        targetHeight = targetWidth;
        layoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.height = targetHeight;
        layoutParams.width = targetWidth;

        // Neither button dismisses the dialog here; closing is left to the callback.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playButtonClick();
                listener.onOpen();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playButtonClick();
                listener.onClose();
            }
        });
    }
}
