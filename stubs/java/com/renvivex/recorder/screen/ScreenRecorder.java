/*
 * Stand-in for com.renvivex.recorder.screen.ScreenRecorder (the in-house screen recorder library:
 * MediaProjection, virtual display, H.264 encoder), which no registry serves. Only the members the
 * app calls. A plain encoder: it reads no pixels from the projection; once started, its encoder
 * thread reports the output size, hands out SPS/PPS, then one synthetic picture per frame at
 * FRAME_RATE (an IDR picture first, every KEY_FRAME_INTERVAL frames and on request), sized by the
 * bitrate.
 */
package com.renvivex.recorder.screen;

import android.media.projection.MediaProjection;
import android.util.Log;

import com.renvivex.recorder.RecorderException;
import com.renvivex.recorder.capture.FrameListener;
import com.renvivex.recorder.codec.CommandEvent;
import com.renvivex.recorder.codec.EncoderMonitor;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenRecorder {

    private static final String TAG = "ScreenRecorder";
    private static final int FRAME_RATE = 15;
    private static final int KEY_FRAME_INTERVAL = 2 * FRAME_RATE;
    /** Output buffers: with all of them held by the sender, captured frames are dropped. */
    private static final int OUTPUT_BUFFERS = 4;

    private MediaProjection projection;
    private volatile int captureWidth;
    private volatile int captureHeight;
    private volatile int width;
    private volatile int height;
    private volatile int bitrate;

    private FrameListener frameListener;
    private EncoderMonitor.EncoderListener encoderListener;
    private CommandEvent.CommandListener commandListener;

    private ScheduledExecutorService encoder;
    /** Set when the encoder must be configured again (start, new size). */
    private volatile boolean reconfigure = true;
    /** Set when SPS/PPS and a key frame must be handed out again at the same size. */
    private volatile boolean resendConfig;
    private volatile boolean keyFrameRequested;
    private volatile boolean skipRequested;
    private final AtomicInteger heldBuffers = new AtomicInteger();
    private int frameCount;
    private int frameNum;

    public ScreenRecorder(MediaProjection projection, int captureWidth, int captureHeight,
                          int scaleWidth, int scaleHeight) throws RecorderException {
        if (scaleWidth <= 0 || scaleHeight <= 0) {
            throw new RecorderException("cannot configure the encoder for " + scaleWidth + "x" + scaleHeight);
        }
        this.projection = projection;
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
        this.width = scaleWidth;
        this.height = scaleHeight;
        this.bitrate = scaleWidth * scaleHeight * 3;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setEncoderListener(EncoderMonitor.EncoderListener listener) {
        encoderListener = listener;
    }

    public void setCommandListener(CommandEvent.CommandListener listener) {
        commandListener = listener;
    }

    public synchronized void start() {
        if (encoder != null) {
            return;
        }
        Log.i(TAG, "start: capture " + captureWidth + "x" + captureHeight + ", output " + width + "x" + height);
        encoder = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        encoder.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    encodeFrame();
                } catch (RuntimeException e) {
                    // a failing listener must not end the encoder thread
                    Log.e(TAG, "frame " + frameCount, e);
                }
            }
        }, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the encoder thread and the projection.
     */
    public synchronized void release() {
        Log.i(TAG, "release after " + frameCount + " frames");
        if (encoder != null) {
            encoder.shutdownNow();
            encoder = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    /**
     * Hands out SPS/PPS and a key frame again at the same size.
     */
    public void refresh() {
        resendConfig = true;
    }

    /**
     * Configures the encoder again for a new output size.
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
        reconfigure = true;
    }

    public void requestKeyFrame() {
        keyFrameRequested = true;
    }

    /**
     * The captured screen size changed (rotation): the output starts again from SPS/PPS and a key
     * frame.
     */
    public void resize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
        resendConfig = true;
    }

    /**
     * The sender is done with the last picture handed out.
     */
    public void releaseFrame() {
        if (heldBuffers.decrementAndGet() < 0) {
            heldBuffers.set(0);
        }
    }

    /**
     * Drops the frame being requested (call it from onFrameRequested).
     */
    public void skipFrame() {
        skipRequested = true;
    }

    /**
     * Key "bitrate" (bits per second) sets the bitrate of the following pictures.
     */
    public void setParameters(Map<String, Integer> parameters) {
        Integer value = parameters.get("bitrate");
        if (value != null) {
            bitrate = value;
        }
    }

    private void encodeFrame() {
        if (reconfigure) {
            reconfigure = false;
            resendConfig = true;
            heldBuffers.set(0);
            commandListener.onEncoderStarted(width, height);
        }
        if (resendConfig) {
            resendConfig = false;
            keyFrameRequested = true;
            byte[] config = SyntheticAvc.codecConfig(width, height);
            encoderListener.onEncodedFrame(config, config.length);
        }
        frameListener.onFrameRequested();
        if (skipRequested || heldBuffers.get() >= OUTPUT_BUFFERS) {
            skipRequested = false;
            frameListener.onFrameSkipped();
            return;
        }
        boolean key = keyFrameRequested || frameCount % KEY_FRAME_INTERVAL == 0;
        keyFrameRequested = false;
        frameNum = key ? 0 : frameNum + 1;
        byte[] picture = SyntheticAvc.picture(key, frameNum, bitrate / 8 / FRAME_RATE);
        frameCount++;
        heldBuffers.incrementAndGet();
        encoderListener.onFrameSend(picture, picture.length);
    }
}
