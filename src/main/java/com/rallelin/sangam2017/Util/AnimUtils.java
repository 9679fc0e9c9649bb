package com.rallelin.sangam2017.Util;

import android.view.View;

/** A short press animation on a view, then a callback. */
public class AnimUtils {

    public interface AnimationFinished {
        void onAnimationFinished();
    }

    /** Shrinks the view a little and back (200 ms in all), then calls finished. */
    public void animate(final View view, final AnimationFinished finished) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finished.onAnimationFinished();
                    }
                });
            }
        });
    }
}
