/*
 * Animates bitmaps rising across a host view. start must run first: it decodes the subclass's
 * images and starts a HandlerThread whose BubbleHandler adds, removes and clears bubbles, and it
 * creates the handler and lists the other methods use. restart then begins a loop in which each
 * add message appends a bubble, sends a refresh and schedules the next add after getSendDelay().
 * Refresh messages invalidate the view every 30 ms unless paused. draw paints the current bubbles
 * on the given canvas, moves, turns and fades them, and posts finished ones back to the handler
 * for removal. Subclasses supply the images, start height, alpha, speed, rotation, fading and
 * delay.
 */
package com.renvivex.swstclient.controller.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renvivex.swstclient.model.ImageCropParams;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 气泡动画类，此类封装了气泡动画效果的实现。
 */
public abstract class BaseBubbleAnimator {

    private static final String TAG = BaseBubbleAnimator.class.getSimpleName();

    private static final int MSG_ADD_BUBBLE = 0x123;
    private static final int MSG_REFRESH = 0x124;

    private static final int REFRESH_INTERVAL_MS = 30;

    private static final int MSG_REMOVE_BUBBLE = 0x125;
    private static final int MSG_CLEAR = 0x126;

    private int[] imageIds;
    private Bitmap[] bitmaps;

    private HandlerThread thread;
    private List<ImageCropParams> bubbles;
    private List<ImageCropParams> drawingBubbles; // snapshot used while drawing

    protected View view; // host view, used for its size and to invalidate it
    private Handler handler;

    protected Random random = new Random();
    private Paint paint = new Paint();

    /**
     * Pausing only stops invalidation; the refresh loop keeps rescheduling itself, so unpausing
     * resumes drawing within one 30 ms interval.
     */
    private boolean paused;

    public BaseBubbleAnimator(View view) {
        this.view = view;
    }

    /**
     * Loads the bubble bitmaps and starts the thread whose handler drives the animation.
     */
    public void start(Context context) {
        imageIds = getImageIds();
        bitmaps = new Bitmap[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), imageIds[i]);
        }

        thread = new HandlerThread(TAG);
        thread.start();
        handler = new BubbleHandler(thread.getLooper());

        bubbles = new CopyOnWriteArrayList<ImageCropParams>();
        drawingBubbles = new CopyOnWriteArrayList<ImageCropParams>();
    }

    public void restart() {
        clearBubbles();
        // The clear message is queued before the first add, and both are sent without delay, so
        // the handler empties the list before the new add loop starts.
        handler.sendMessage(createBubbleMessage());
    }

    public void clearBubbles() {
        // Dropping pending add, refresh and remove messages ends both self-rescheduling loops;
        // MSG_CLEAR then restarts only the refresh loop, so no new bubbles appear until restart.
        handler.removeMessages(MSG_ADD_BUBBLE);
        handler.removeMessages(MSG_REFRESH);
        handler.removeMessages(MSG_REMOVE_BUBBLE);
        handler.sendEmptyMessage(MSG_CLEAR);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void stop() {
        // Once quit, the thread handles no further messages, so the add and refresh loops stop;
        // animating again needs start, which builds a new thread and handler.
        thread.quit();
        bubbles.clear();
        bitmaps = null;
    }

    private Message createBubbleMessage() {
        Message msg = handler.obtainMessage(MSG_ADD_BUBBLE);
        // While the view has no width, the message carries no bubble and random.nextInt is not
        // called with a zero bound; the handler still schedules the next add, so creation retries
        // every send delay until the view is laid out.
        if (view.getWidth() != 0) { // make sure view shown
            ImageCropParams bubble = new ImageCropParams();
            int index = random.nextInt(imageIds.length);
            bubble.bitmap = bitmaps[index];
            bubble.cropLeft = random.nextInt(view.getWidth());
            bubble.cropTop = getViewHeight();
            bubble.cropHeight = getInitialAlpha(); // for setting alpha
            bubble.cropWidth = getSpeed(); // for setting the speed
            bubble.rotation = getRotationSpeed();

            bubble.transform = new Matrix();
            bubble.transform.postTranslate(bubble.cropLeft, bubble.cropTop);

            msg.obj = bubble;
        }
        return msg;
    }

    public void draw(Canvas canvas) {
        // The copy is taken per frame, so bubbles the handler thread adds or removes during this
        // loop only affect the next frame; the copy is emptied at the end.
        drawingBubbles.addAll(bubbles);
        for (ImageCropParams bubble : drawingBubbles) { // add to drawing list to avoid concurrent exception
            // A bubble is retired once it is wholly above the top, fully transparent or below the
            // bottom; removal happens on the handler thread, and later frames may request it again
            // before it is handled.
            if (bubble.cropTop + bubble.bitmap.getHeight() < 0
                    || bubble.cropHeight <= 0
                    || bubble.cropTop > view.getHeight()) {
                Message msg = handler.obtainMessage(MSG_REMOVE_BUBBLE);
                msg.obj = bubble;
                handler.sendMessage(msg);
            } else {
                if (shouldFade()) {
                    // we consider 255 for bubble disappear in view height
                    bubble.cropHeight -= bubble.cropWidth * 255 / view.getHeight();
                    if (bubble.cropHeight < 0) {
                        bubble.cropHeight = 0;
                    }
                }

                // draw, then update bubble properties
                paint.setAlpha(bubble.cropHeight);
                canvas.drawBitmap(bubble.bitmap, bubble.transform, paint);
                // The transform used above was built on the previous call, so these updates show
                // on the next frame; quality holds the running angle, kept in [0, 360) by the
                // modulo.
                bubble.cropTop -= bubble.cropWidth;
                bubble.quality = (bubble.quality + bubble.rotation) % 360;
                bubble.transform.reset();
                bubble.transform.postRotate(bubble.quality, bubble.bitmap.getWidth() / 2,
                        bubble.bitmap.getHeight() / 2);
                bubble.transform.postTranslate(bubble.cropLeft, bubble.cropTop);
            }
        }
        drawingBubbles.clear();
    }

    protected abstract int[] getImageIds();

    protected abstract int getViewHeight();

    protected abstract int getInitialAlpha();

    protected abstract int getSpeed();

    protected abstract int getRotationSpeed();

    protected abstract boolean shouldFade();

    protected abstract int getSendDelay();

    private class BubbleHandler extends Handler {

        private BubbleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_BUBBLE:
                    if (msg.obj != null) {
                        bubbles.add((ImageCropParams) msg.obj);
                    }
                    handler.sendEmptyMessage(MSG_REFRESH);
                    handler.sendMessageDelayed(createBubbleMessage(), getSendDelay());
                    break;
                case MSG_REFRESH:
                    if (!paused) {
                        view.postInvalidate();
                    }
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL_MS);
                    break;
                case MSG_REMOVE_BUBBLE:
                    if (bubbles.contains(msg.obj)) {
                        bubbles.remove(msg.obj);
                    }
                    break;
                case MSG_CLEAR:
                    bubbles.clear();
                    handler.sendEmptyMessage(MSG_REFRESH);
                    break;
            }
        }
    }

}
