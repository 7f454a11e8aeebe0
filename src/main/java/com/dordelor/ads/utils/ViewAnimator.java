/*
 * Collapses a view in place and then clears its parent. Four animators run together for 500 ms
 * with accelerate-decelerate easing: layout height goes from its current value to 0, while alpha,
 * scaleX and scaleY each go from 1 to 0. When the set ends, every child of the given parent is
 * removed, not only the animated view.
 */
package com.dordelor.ads.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ViewAnimator {
    public static void collapseAndRemoveViews(View view, ViewGroup parent) {
        // The start height is read once, when the method is called; a view that has not been laid
        // out yet reports 0, so there is no height to shrink.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = value;
            // The params must be set again on the view so the new height triggers a layout pass;
            // only changing the field would not resize it.
            view.setLayoutParams(layoutParams);
        });

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1, 0);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once, after all four animators have finished.
                parent.removeAllViews();
            }
        });
        animatorSet.start();
    }
}
