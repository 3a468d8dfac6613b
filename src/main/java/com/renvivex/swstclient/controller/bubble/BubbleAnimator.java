/*
 * Configures plain rising bubbles: one of six drawables starts at the bottom edge with alpha 155
 * to 254, rises 5 to 9 px per frame without turning, fades out, and a new one is added every 500
 * ms.
 */
package com.renvivex.swstclient.controller.bubble;

import android.view.View;

import com.renvivex.screensharepro.client.R;

/**
 * The basic bubble animation implement
 */
public class BubbleAnimator extends BaseBubbleAnimator {

    private static final int[] IMAGE_IDS = new int[] {
            R.drawable.img_bubble_1,
            R.drawable.img_bubble_2,
            R.drawable.img_bubble_3,
            R.drawable.img_bubble_4,
            R.drawable.img_bubble_5,
            R.drawable.img_bubble_6
    };

    public BubbleAnimator(View view) {
        super(view);
    }

    @Override
    protected int[] getImageIds() {
        return IMAGE_IDS;
    }

    @Override
    protected int getViewHeight() {
        return view.getHeight();
    }

    @Override
    protected int getInitialAlpha() {
        // nextInt(100) yields 0 to 99, so the alpha stays below the 255 maximum.
        return random.nextInt(100) + 155;
    }

    @Override
    protected int getSpeed() {
        return random.nextInt(5) + 5;
    }

    @Override
    protected int getRotationSpeed() {
        return 0;
    }

    @Override
    protected boolean shouldFade() {
        return true;
    }

    @Override
    protected int getSendDelay() {
        return 500;
    }

}
