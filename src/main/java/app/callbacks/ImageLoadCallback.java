package app.callbacks;

import android.graphics.drawable.Drawable;

/**
 * Result of ImageLoader.loadImageWithCallback: the loaded drawable, or a failure.
 */
public interface ImageLoadCallback {
    void onImageLoaded(Drawable drawable);

    void onLoadFailed();
}
