package com.telnotia.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

/** View animations of the editor and the feed. */
public class Animations {
    /**
     * Shrinks v to scale while moving its centre to screen point (x, y), then puts v back as it
     * was and runs onEnd (also when the animation is cancelled).
     */
    public static void animateUpload(View v, float scale, int x, int y, int durationMs, Runnable onEnd) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        float dx = x - (loc[0] + v.getWidth() / 2f);
        float dy = y - (loc[1] + v.getHeight() / 2f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, dx),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, dy));
        anim.setDuration(durationMs);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setTranslationX(0f);
                v.setTranslationY(0f);
                onEnd.run();
            }
        });
        anim.start();
    }

    /** Grows v by half while fading it out, then removes it. */
    public static void performScaleUpAndFadeAwayAnimation(View v) {
        scaleAndFade(v, 1.5f, 600);
    }

    /** Blows v up four times while fading it out, then removes it. */
    public static void performScaleToInfinityAnimation(View v) {
        scaleAndFade(v, 4f, 500);
    }

    /** A short bounce of v that ends at its normal size. */
    public static void performSideLikeAnimation(View v) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f));
        anim.setDuration(300);
        anim.start();
    }

    private static void scaleAndFade(View v, float scale, int durationMs) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        anim.setDuration(durationMs);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            }
        });
        anim.start();
    }
}
