/*
 * Half-sine easing: sin(πx)/2 reaches 0.5 at the midpoint, then 1 − sin(πx)/2 reaches 1, so motion
 * slows into the middle and speeds away; 0.25 maps to about 0.354.
 */
package com.obvolia.ringtonemanager.module.search;

import android.view.animation.Interpolator;

public class DecelerateAccelerateInterpolator implements Interpolator {

    public DecelerateAccelerateInterpolator() {

    }

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5) {
            return (float)(Math.sin(input * Math.PI) / 2.0);
        } else {
            return (float)(-Math.sin(input * Math.PI) / 2.0) + 1;
        }
    }
}
