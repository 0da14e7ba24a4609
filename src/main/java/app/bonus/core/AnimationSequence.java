/*
 * Builds translate animations that all move a view by one offset, each starting a step later than
 * the last; call setAnimationCount first, because buildAnimations fills the array it sizes.
 */
package app.bonus.core;

import android.view.animation.TranslateAnimation;

public class AnimationSequence {
    public TranslateAnimation[] animations;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int startDelay;// Starting delay
    public int delayStep;// Delay step
    public int count = 0;// Number of animations

    public AnimationSequence() {
        startDelay = 400;
        delayStep = 40;
    }

    public void setAnimationCount(int n) {
        animations = new TranslateAnimation[n];
        count = n;
    }

    public void buildAnimations(float x1, float x2, float y1, float y2) {
        startX = x1;
        startY = y1;
        endX = x2;
        endY = y2;
        for (int i = 0; i < count; i++) {
            animations[i] = new TranslateAnimation(0.0f, x2 - x1, 0.0f, y2 - y1);
            animations[i].setFillAfter(false);
            animations[i].setDuration(500);
            animations[i].setStartOffset(startDelay);
            // The start delay is never reset, so with the defaults three animations start at 400,
            // 440 and 480 ms, and a later build continues at 520.
            startDelay += delayStep;
        }
    }
}
