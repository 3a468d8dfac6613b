/*
 * Makes the image turn in 45-degree steps instead of spinning smoothly. An ObjectAnimator drives
 * an int property named "angle" from 0 to 7, linearly, once per second by default, repeating
 * forever. Each value reaches setAngle, which turns it into a rotation, so the view cycles through
 * eight positions from 0 to 315 degrees.
 */
package com.renvivex.swstclient.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class RotatingImageView extends ImageView {

    /**
     * 45 degrees per step: 9 * 5 = 45, and 7 * 45 = 315, the last position before a full turn.
     */
    private static final float ANGLE_STEP = 9 * 5f;
    private static final int DEFAULT_DURATION = 1000;

    private int angle;
    private ObjectAnimator animator;

    public RotatingImageView(Context context) {
        this(context, null);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator();
    }

    private void setupAnimator() {
        // The animator finds setAngle and getAngle through the name "angle", so renaming either
        // method stops the animation.
        animator = ObjectAnimator.ofInt(this, "angle", 0, 7);
        animator.setDuration(DEFAULT_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void setAnimDuration(int duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        // end() is used rather than cancel(), so the animator jumps to its final value before
        // stopping.
        animator.end();
    }

    public void setAngle(int angle) {
        this.angle = angle;
        setRotation(ANGLE_STEP * angle);
    }

    public int getAngle() {
        return angle;
    }
}
