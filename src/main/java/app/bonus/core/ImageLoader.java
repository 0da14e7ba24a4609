package app.bonus.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welritia.courtpiece.R;
import com.bumptech.glide.load.engine.GlideException;

import app.callbacks.ImageLoadCallback;

/**
 * Lazily created singleton. The static option fields are filled by the constructor, so they are
 * set once getInstance has run.
 */
public class ImageLoader {
    private static  ImageLoader instance;
    private static y2.f_2 defaultOptions;
    private static y2.f_2 fallbackOptions;
    private ImageLoader(){
        defaultOptions = y2.f_2.o0(j2.a_2.b).T();
        fallbackOptions = y2.f_2.o0(j2.a_2.a).T();
    }

    public static ImageLoader getInstance(){
        if(instance == null){
            instance = new ImageLoader();
        }
        return instance;
    }

    private static void loadImageInternal(Activity activity, String imageUrl, View targetView, ImageLoadCallback callback, ProgressBar progressBar, y2.f_2 options) {
        // Loads are skipped entirely for a null, destroyed or finishing activity.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {

            // With no callback and no progress bar, targetView must be an ImageView, because the
            // cast here is unchecked. The path below skips other view types.
            if (callback == null && progressBar == null) {
                com.bumptech.glide.b_2.t(activity).q(imageUrl).a(options).x0((ImageView) targetView);
                return;
            }

            if (targetView instanceof ImageView) {
                // A failure calls onLoadFailed and a success passes the drawable to onImageLoaded.
                // Both hide the progress bar if one was given.
                com.bumptech.glide.b_2.t(activity).q(imageUrl).a(new y2.f_2().Y(R.drawable.user_default).j(R.drawable.user_default)).z0(new y2.e_2<Drawable>() {
                    @Override
                    public boolean b(GlideException e, Object model, z2.h_2<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean a(Drawable resource, Object model, z2.h_2<Drawable> target, h2.a_2 dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageLoaded(resource);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }).a(options).x0((ImageView) targetView);
            }
        }
    }

    /**
     * The activity must be non-null here, because isFinishing is called before the internal null
     * check.
     */
    public void loadImage(Activity activity, String imageUrl, View targetView) {
        if(!activity.isFinishing()){
            loadImageInternal(activity, imageUrl, targetView, null, null, defaultOptions);
        }
    }

    public void loadImageWithProgress(Activity activity, String imageUrl, View targetView, ProgressBar progressBar) {
        loadImageInternal(activity, imageUrl, targetView, null, progressBar, defaultOptions);
    }

    public void loadImageWithCallback(Activity activity, String imageUrl, View targetView, ImageLoadCallback callback, ProgressBar progressBar) {
        if(!activity.isFinishing()){
            loadImageInternal(activity, imageUrl, targetView, callback, progressBar, defaultOptions);
        }
    }

    public void loadImageWithOptions(Activity activity, String imageUrl, View targetView, ImageLoadCallback callback,ProgressBar progressBar, y2.f_2 options) {
        if(!activity.isFinishing()){
            loadImageInternal(activity, imageUrl, targetView,callback, progressBar, options);
        }
    }
}
