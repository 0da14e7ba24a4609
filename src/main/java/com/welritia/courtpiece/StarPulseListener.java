/*
 * Reacts to one StarPulse animation: the star shows star_2 when the pulse starts and goes back to
 * star_1 when it ends. A pulse ending on index 4 calls DailyBonus.animateStars again, which
 * repeats the star cycle as long as the screen's handler is still set.
 */
package com.welritia.courtpiece;

import android.view.animation.Animation;

class StarPulseListener implements Animation.AnimationListener {
    final StarPulse pulse;

    StarPulseListener(StarPulse pulse) {
        this.pulse = pulse;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        pulse.bonus.starViews[pulse.index].setBackgroundResource(com.welritia.courtpiece.R.drawable.star_1);
        // the last star of the first group restarts the whole sequence
        if (pulse.index == 4) {
            pulse.bonus.animateStars();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        pulse.bonus.starViews[pulse.index].setBackgroundResource(com.welritia.courtpiece.R.drawable.star_2);
    }
}
