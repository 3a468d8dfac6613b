package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.event.ImageShowHandler;

/**
 * Photo page that zooms like the receiver's copy. The zoom is (centerX, centerY, scale): the image
 * point at those fractions of its width and height sits in the middle of the view, shown scale
 * times its fitted size; (0.5, 0.5, 1) shows the whole image. A pinch or a drag while zoomed
 * changes it and posts it as ImageShowHandler.ACTION_SCALE (three Doubles), which sends it to the
 * receiver; setZoom applies a zoom without posting it.
 */
public class PhotoView extends ImageView {

    /**
     * The most the receiver is allowed to zoom in (PhotoActivity's ACTION_PLAY sends 3.0).
     */
    private static final double MAX_SCALE = 3.0;

    private static final double EPSILON = 1e-6;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private double centerX = 0.5;
    private double centerY = 0.5;
    private double scale = 1;
    private boolean touchable = true;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAt(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                pan(distanceX, distanceY);
                return true;
            }
        });
    }

    public void setZoom(double centerX, double centerY, double scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        applyZoom();
    }

    /**
     * While false, touches pass through to the pager and the photo cannot be zoomed.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Drops the image and the zoom before the view waits in the pool for its next page.
     */
    public void recycle(Context context) {
        setImageDrawable(null);
        setZoom(0.5, 0.5, 1);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A pinch belongs to the photo, not to the pager.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * While zoomed, the pager pages only once the photo's edge is reached.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!touchable || !hasImage()) {
            return false;
        }
        double halfWidth = getWidth() / 2.0 / (imageWidth() * fitScale() * scale);
        if (direction > 0) {
            return centerX + halfWidth < 1 - EPSILON;
        }
        return centerX - halfWidth > EPSILON;
    }

    private boolean hasImage() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    private int imageWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    private int imageHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    /**
     * Pixels on screen per image pixel at scale 1 (the whole image fits).
     */
    private double fitScale() {
        return Math.min((double) getWidth() / imageWidth(), (double) getHeight() / imageHeight());
    }

    private void applyZoom() {
        if (!hasImage()) {
            return;
        }
        float pixelScale = (float) (fitScale() * scale);
        matrix.setScale(pixelScale, pixelScale);
        matrix.postTranslate((float) (getWidth() / 2.0 - centerX * imageWidth() * pixelScale),
                (float) (getHeight() / 2.0 - centerY * imageHeight() * pixelScale));
        setImageMatrix(matrix);
    }

    /**
     * Scales by factor about the focus point, which keeps showing the same image point.
     */
    private void zoomAt(float focusX, float focusY, float factor) {
        if (!hasImage()) {
            return;
        }
        double newScale = Math.max(1, Math.min(MAX_SCALE, scale * factor));
        double offsetX = focusX - getWidth() / 2.0;
        double offsetY = focusY - getHeight() / 2.0;
        double pixelScale = fitScale() * scale;
        double newPixelScale = fitScale() * newScale;
        double pointX = centerX + offsetX / (imageWidth() * pixelScale);
        double pointY = centerY + offsetY / (imageHeight() * pixelScale);
        update(pointX - offsetX / (imageWidth() * newPixelScale),
                pointY - offsetY / (imageHeight() * newPixelScale), newScale);
    }

    private void pan(float distanceX, float distanceY) {
        if (!hasImage()) {
            return;
        }
        double pixelScale = fitScale() * scale;
        update(centerX + distanceX / (imageWidth() * pixelScale),
                centerY + distanceY / (imageHeight() * pixelScale), scale);
    }

    /**
     * Keeps the photo covering the view on each axis where it is larger than the view (centred
     * where it is not), then applies and posts the zoom if it changed.
     */
    private void update(double newCenterX, double newCenterY, double newScale) {
        double pixelScale = fitScale() * newScale;
        newCenterX = clampCenter(newCenterX, getWidth() / 2.0 / (imageWidth() * pixelScale));
        newCenterY = clampCenter(newCenterY, getHeight() / 2.0 / (imageHeight() * pixelScale));
        if (newCenterX == centerX && newCenterY == centerY && newScale == scale) {
            return;
        }
        setZoom(newCenterX, newCenterY, newScale);
        EventBus.getInstance().post(new Event(ImageShowHandler.ACTION_SCALE), centerX, centerY, scale);
    }

    private static double clampCenter(double center, double halfVisible) {
        if (halfVisible >= 0.5) {
            return 0.5;
        }
        return Math.max(halfVisible, Math.min(1 - halfVisible, center));
    }
}
