/*
 * An ImageView that clears its background to transparent once a non-null image is set, so a
 * background shows only until the first image arrives. Setting null later does not bring the
 * background back.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 缩略图显示控件，设置图片后清除背景色
 */
public class ThumbnailImageView extends ImageView {


    public ThumbnailImageView(Context context) {
        super(context);
    }

    public ThumbnailImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            // Color 0 is fully transparent. A null drawable leaves the current background in
            // place.
            setBackgroundColor(0);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Same rule as for drawables: only a non-null bitmap clears the background.
        if (bm != null) {
            setBackgroundColor(0);
        }
        super.setImageBitmap(bm);
    }

}
