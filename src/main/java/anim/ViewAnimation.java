package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A short blink of a view (it fades out and back in), e.g. as a camera flash before a screenshot
 * is taken. Setters return this so a call chain ends in start().
 */
public class ViewAnimation {

    private final View view;
    private int repeatCount;
    private long duration;

    public ViewAnimation(View view) {
        this.view = view;
    }

    public ViewAnimation setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public ViewAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0f);
        blink.setDuration(duration);
        // Each repeat plays backwards, so the view is fully shown again at the end.
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(repeatCount);
        view.startAnimation(blink);
    }
}
