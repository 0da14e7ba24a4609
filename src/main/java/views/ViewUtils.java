package views;

import android.view.View;

import app.animation.ViewTransformAnimation;

/**
 * View helpers that also work before API 11, where View has no setAlpha.
 */
public class ViewUtils {

    public static void setAlpha(View view, float alpha) {
        if (ViewTransformAnimation.preHoneycomb) {
            ViewTransformAnimation.getInstance(view).setAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }
}
