/*
 * Shows a non-cancelable, untitled loading dialog for one activity, with an animated preloader and
 * an optional message. The constructor builds and sizes the dialog once. showLoader and hideLoader
 * then show and dismiss it through ConnectionManager and start or stop the animation drawable
 * taken from the preloader's background. setMessage reveals the text under the preloader.
 * Exceptions in these steps are caught and dropped.
 */
package app.bonus.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.courtpiece.R;
import com.utils.GameSettings;

import app.events.ConnectionManager;

public class LoaderView {

    private Activity activity;
    private AnimationDrawable animation;
    private Dialog dialog;
    private TextView reloadingText;
    private ImageView preloaderView;

    public LoaderView(Activity activity){
        this.activity = activity;

        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loader);

        preloaderView = dialog.findViewById(R.id.preloader);
        reloadingText = dialog.findViewById(R.id.reloading_text);
        reloadingText.setVisibility(View.GONE);
        dialog.setCancelable(false);

        GameSettings settings = GameSettings.getInstance();

        // The preloader is 300 by 118 design units on a 1280 by 720 screen, scaled by width. At
        // 1920 by 1080 it is 450 wide and 450 * 118 / 300 = 177 high, and it is lifted by 1080 *
        // 38 / 720 = 57 px. The text is pushed down by the same amount.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                settings.screenWidth * 300 / 1280,
                settings.screenWidth * 300 / 1280 * 118 / 300,
                Gravity.CENTER
        );
        params.topMargin = -(settings.screenHeight * 38 / 720);
        preloaderView.setLayoutParams(params);

        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) reloadingText.getLayoutParams();
        textParams.bottomMargin = -(settings.screenHeight * 38 / 720);
        reloadingText.setLayoutParams(textParams);

        preloaderView.setBackgroundResource(R.drawable.preloader_animation);
        // The background must be an AnimationDrawable, or this cast fails.
        animation = (AnimationDrawable) preloaderView.getBackground();
    }

    public void hideLoader() {
        if (dialog != null && dialog.isShowing()) {
            try {
                if (animation != null) {
                    animation.stop();
                }
                ConnectionManager.dismissDialog(dialog);
            } catch (Exception e) {
            }
        }
    }

    public void showLoader() {
        try {
            if (dialog != null) {

                // Showing again while already showing, or over a finishing activity, is skipped,
                // so the animation starts only when the dialog is actually shown.
                if(!dialog.isShowing() && !activity.isFinishing()){
                    ConnectionManager.showDialog(dialog);

                    if(animation == null){
                        animation = (AnimationDrawable) preloaderView.getBackground();
                    }

                    animation.start();
                } else {
                    DebugLogger.log( "wwwwww SHHHHHHHOWWWWWWWWW is showing");
                }
            } else {
                DebugLogger.log( "wwwwww SHHHHHHHOWWWWWWWWW null");
            }
        } catch (Exception e){
        }
    }

    public void setMessage(String message) {
        DebugLogger.log( "WWW : : : : Loader setMessage : " );
        try {
            FontProvider fontProvider = new FontProvider(this.activity.getAssets());
            reloadingText.setTypeface(fontProvider.typeface);
        } catch (Exception e) {
        }
        reloadingText.setText(message);
        reloadingText.setVisibility(View.VISIBLE);
    }

}
