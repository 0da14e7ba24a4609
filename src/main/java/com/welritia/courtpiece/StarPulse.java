/*
 * Pulses one star of a DailyBonus for the first star group in animateStars. run scales
 * starViews[index] from 0 to 2 around its centre after a 200 ms delay, then reverses once, taking
 * 500 ms each way. A StarPulseListener swaps the star's images and restarts the cycle.
 */
package com.welritia.courtpiece;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class StarPulse implements Runnable {
    final DailyBonus bonus;
    final int index;

    StarPulse(DailyBonus bonus, int index) {
        this.bonus = bonus;
        this.index = index;
    }

    @Override
    public void run() {
        Animation animation = new ScaleAnimation(0f, 2f, 0f, 2f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setRepeatCount(1);
        animation.setStartOffset(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(500);
        bonus.starViews[this.index].startAnimation(animation);
        animation.setAnimationListener(new StarPulseListener(this));
    }
}
