/*
 * Loads images into views with Glide through one shared instance. Every public method ends in
 * loadImageInternal, which does nothing unless the activity exists and is neither destroyed nor
 * finishing. It then starts either a plain request or, when a callback or progress bar is given, a
 * request with a default user placeholder and a listener. The request options are static and are
 * built by the first getInstance call.
 */
package app.bonus.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welritia.courtpiece.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.callbacks.ImageLoadCallback;

public class ImageLoader {
    private static  ImageLoader instance;
    private static RequestOptions defaultOptions;
    private static RequestOptions fallbackOptions;
    private ImageLoader(){
        // defaultOptions skips the disk cache and fallbackOptions caches everything; both turn off
        // Glide's animation.
        defaultOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).dontAnimate();
        fallbackOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).dontAnimate();
    }

    public static ImageLoader getInstance(){
        if(instance == null){
            instance = new ImageLoader();
        }
        return instance;
    }

    private static void loadImageInternal(Activity activity, String imageUrl, View targetView, ImageLoadCallback callback, ProgressBar progressBar, RequestOptions options) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {

            // With no callback and no progress bar, the target is cast straight to ImageView, so
            // it must be one here.
            if (callback == null && progressBar == null) {
                Glide.with(activity).load(imageUrl).apply(options).into((ImageView) targetView);
                return;
            }

            // On this path a target that is not an ImageView is skipped and nothing is loaded. The
            // caller's options are applied after the placeholder options, so Glide merges them on
            // top.
            if (targetView instanceof ImageView) {
                Glide.with(activity).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.user_default).error(R.drawable.user_default)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide still set the error drawable on the target.
                        // The progress bar is hidden on failure as well as on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onImageLoaded(resource);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }).apply(options).into((ImageView) targetView);
            }
        }
    }

    public void loadImage(Activity activity, String imageUrl, View targetView) {
        // The activity is dereferenced here before the internal null check, so it must not be
        // null. loadImageWithProgress skips this check and relies on the internal one.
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

    public void loadImageWithOptions(Activity activity, String imageUrl, View targetView, ImageLoadCallback callback,ProgressBar progressBar, RequestOptions options) {
        if(!activity.isFinishing()){
            loadImageInternal(activity, imageUrl, targetView,callback, progressBar, options);
        }
    }
}
