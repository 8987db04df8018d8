/*
 * Applies a fade to activity changes; entering and leaving use the same fade pair. Call it right
 * after startActivity or finish for it to take effect.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.app.Activity;

/**
 * The screen-change animations.
 */
public class QuendelTransition {

    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
