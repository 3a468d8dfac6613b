/*
 * Spins the image without end, one full turn every 500 ms, using a rotation ObjectAnimator built
 * once in the constructor; startRotation and stopRotation start and end it.
 */
package com.renvivex.swstclient.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
* 这个圈圈转圈圈的动画
 */
public class ConnectingIconView extends ImageView {
	private static final int ROTATION_DURATION_MS = 500;
	private ObjectAnimator rotationAnimator;

	public ConnectingIconView(Context context) {
		this(context, null ,0);
	}

	public ConnectingIconView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConnectingIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupAnimator();
	}

	private void setupAnimator() {
		rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0.0F, 360.0F);
		rotationAnimator.setDuration(ROTATION_DURATION_MS);
		rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
		rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	}

	public void startRotation(){
		// Posted so the pivot is set after layout, when getWidth and getHeight are known, making
		// the image turn about its center.
		post(new Runnable() {
			@Override
			public void run() {
				setPivotX(getWidth()/2);
				setPivotY(getHeight()/2);
				rotationAnimator.start();
			}
		});
	}

	public void stopRotation(){
		// end moves the rotation to its end value of 360 degrees, which looks the same as 0.
		rotationAnimator.end();
	}
}
