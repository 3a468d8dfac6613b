/*
 * Builds a 300 ms alpha animation that fades a view in or out and ties the view's visibility to
 * it. A fade-in makes the view VISIBLE when the animation starts. A fade-out sets it GONE when the
 * animation ends. Each of those moments posts ACTION_CONNECT_FRAGMENT_SHOW on the EventBus with
 * true or false. An optional AnimationListener is told of start and end along with the direction.
 * animate() only builds and returns the animator; the caller has to start it.
 */
package com.renvivex.swstclient.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;

public class FadeAnimator {

    private static final int DURATION_MS = 300;

    private View target;
    private AnimationListener listener;
    private boolean shown;

    public FadeAnimator(View target) {
        this.target = target;
    }

    public Animator animate(boolean shown) {
        this.shown = shown;
        Animator animator;
        if (shown) {
            animator = fadeIn();
        } else {
            animator = fadeOut();
        }
        if (animator != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (listener != null) {
                        listener.onStart(FadeAnimator.this.shown);
                    }
                    if (FadeAnimator.this.shown) {
                        // Visibility is switched on at the start, before alpha rises, so the
                        // fade-in can be seen at all.
                        target.setVisibility(View.VISIBLE);
                        EventBus.getInstance().post(
                                new Event(ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW),
                                true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (listener != null) {
                        listener.onEnd(FadeAnimator.this.shown);
                    }
                    if (!FadeAnimator.this.shown) {
                        // GONE is set only after the fade-out ends, so the whole fade plays; GONE
                        // also takes the view out of layout.
                        target.setVisibility(View.GONE);
                        EventBus.getInstance().post(
                                new Event(ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW),
                                false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return animator;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    private ObjectAnimator fadeIn() {
        // The explicit start and end values mean each fade begins from 0 or 1, whatever the view's
        // current alpha is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        animator.setDuration(DURATION_MS);
        return animator;
    }

    private ObjectAnimator fadeOut() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        animator.setDuration(DURATION_MS);
        return animator;
    }

    public interface AnimationListener {
        void onStart(boolean shown);

        void onEnd(boolean shown);
    }
}
