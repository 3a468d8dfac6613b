/*
 * Animates two wave images that scroll in opposite directions along the bottom edge. A background
 * HandlerThread started in the constructor sends itself MSG_WAVE every 30 ms and asks for a redraw
 * on each tick unless the drawing flag is set. onDraw moves both offsets by step and draws each
 * image twice so the strip wraps around. startWave begins the loop, stopWave removes the pending
 * message, and release ends the worker thread.
 */
package com.renvivex.swstclient.quiz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.screensharepro.client.R;

public class WaveView extends View {
    private static final int MSG_WAVE = 0x124;
    private static final int FRAME_INTERVAL_MS = 30;
    private static final String TAG = WaveView.class.getSimpleName();

    private Bitmap waveBitmap1;
    private Bitmap waveBitmap2;

    private int offset1;
    private int offset2;
    private int height1;
    private int height2;
    /**
     * Pixels moved per frame: one hundredth of the view width, fixed at the first draw.
     */
    private int step;

    private HandlerThread workerThread;
    private Handler workerHandler;

    private Rect destRect1 = new Rect();
    private Rect destRect2 = new Rect();

    private boolean drawing;

    public WaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    public WaveView(Context context) {
        this(context, null, 0);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initBitmaps() {
        waveBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_wave_1);
        waveBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_wave_2);

        workerThread = new HandlerThread(TAG);
        workerThread.start();

        workerHandler = new WaveHandler(workerThread.getLooper());
    }

    public void startWave() {
        workerHandler.sendEmptyMessage(MSG_WAVE);
    }

    public void stopWave() {
        workerHandler.removeMessages(MSG_WAVE);
    }

    public void release() {
        // quitSafely lets messages that are already due run, then stops the looper.
        workerThread.quitSafely();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        super.onDraw(canvas);

        // One-time setup on the first draw, once the width is known; height1 stays zero only until
        // then, provided the bitmap has height.
        if (height1 == 0) {
            step = getWidth() / 100;
            height1 = waveBitmap1.getHeight();
            height2 = waveBitmap2.getHeight();
        }

        // Image 1 moves right and wraps at its width; e.g. with width 500 and step 10, offset 495
        // becomes 505 % 500 = 5.
        offset1 = (offset1 + step) % waveBitmap1.getWidth();
        // Image 2 moves left; adding the width keeps the value from going negative before the
        // modulo, e.g. offset 3, step 10, width 500 gives 493.
        offset2 = (offset2 - step + waveBitmap2.getWidth()) % waveBitmap2.getWidth();

        destRect1.set(offset1, getHeight() - height1, offset1 + waveBitmap1.getWidth(), getHeight());
        canvas.drawBitmap(waveBitmap1, null, destRect1, null);

        // A second copy placed one image width to the left fills the gap that the shifted first
        // copy leaves.
        destRect1.set(offset1 - waveBitmap1.getWidth(), getHeight() - height1, offset1, getHeight());
        canvas.drawBitmap(waveBitmap1, null, destRect1, null);

        destRect2.set(offset2, getHeight() - height2, offset2 + waveBitmap2.getWidth(), getHeight());
        canvas.drawBitmap(waveBitmap2, null, destRect2, null);

        destRect2.set(offset2 - waveBitmap2.getWidth(), getHeight() - height2, offset2, getHeight());
        canvas.drawBitmap(waveBitmap2, null, destRect2, null);
        drawing = false;
    }

    private class WaveHandler extends Handler {
        private WaveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WAVE) {
                // No redraw is requested while the drawing flag is set, but the next tick is still
                // scheduled.
                if (!drawing) {
                    postInvalidate();
                }

                // The handler reschedules itself, so the loop runs until stopWave removes the
                // pending message.
                workerHandler.sendEmptyMessageDelayed(MSG_WAVE, FRAME_INTERVAL_MS);
            }
        }
    }
}
