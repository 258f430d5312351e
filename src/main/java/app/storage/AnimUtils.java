/*
 * Fades views in and out through the ViewCompat property animator and ties visibility to the fade.
 * A fade-in makes the view VISIBLE when it starts, and a fade-out sets it GONE when it ends or is
 * cancelled. crossFade starts both fades at once with one duration, so the two views overlap while
 * they change.
 */
package app.storage;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public class AnimUtils {

    public static void crossFade(View inView, View outView, int duration) {
        fadeIn(inView, duration);
        fadeOut(outView, duration);
    }

    public static void fadeIn(final View view, int duration) {
        fadeIn(view, duration, 0, null);
    }

    /**
     * Alpha is reset to 0 first, so the fade always runs the full range even if the view was
     * partly visible. A duration of -1 leaves the animator's default duration in place.
     */
    public static void fadeIn(final View view, int duration, int startDelay, final AnimCallback callback) {
        view.setAlpha(0f);

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        // Stops any fade already running on this view before the new target and listener replace
        // it.
        animator.cancel();
        animator.setStartDelay(startDelay);
        animator.alpha(1f).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationEnd(View v) {
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(View v) {

            }

            @Override
            public void onAnimationStart(View v) {
                view.setVisibility(View.VISIBLE);
            }
        });

        if (duration != -1) {
            animator.setDuration(duration);
        }
        animator.start();
    }

    public static void fadeOut(final View view, int duration) {
        fadeOut(view, duration, null);
    }

    public static void fadeOut(final View view, int duration, final AnimCallback callback) {
        view.setAlpha(1f);

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.cancel();
        animator.alpha(0f).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationEnd(View v) {
                view.setVisibility(View.GONE);
                view.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(View v) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(View v) {

            }
        });

        if (duration != -1) {
            animator.setDuration(duration);
        }

        animator.start();
    }

    public static class AnimCallback {
    }
}
