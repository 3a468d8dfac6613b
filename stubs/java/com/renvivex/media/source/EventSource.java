/*
 * Stand-in for com.renvivex.media.source.EventSource (the in-house camera streaming library: the
 * camera source and its H.264 encoder), which no registry serves. Only the members the app calls.
 * A plain encoder: it opens no camera. Once startStream() runs, its capture thread takes a frame
 * every 1000 / FRAME_RATE ms: the first frame after a (re)start configures the encoder
 * (onResolutionChanged, SPS/PPS through onBitstream, then finish()); after that each frame is
 * either encoded into a synthetic picture (onPreviewStarted, then onFrameReceived: an IDR picture
 * first, every KEY_FRAME_INTERVAL frames and on request) or, while capture is paused, dropped
 * (onPreviewStopped).
 */
package com.renvivex.media.source;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.renvivex.media.ViewException;
import com.renvivex.media.command.CommandEvent;
import com.renvivex.media.encoder.callback.StreamListener;
import com.renvivex.media.preview.PreviewListener;
import com.renvivex.recorder.screen.SyntheticAvc;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class EventSource implements TextureView.SurfaceTextureListener {

    public interface EventListener {
        /**
         * Capture paused by itself (the preview surface went away).
         */
        void onPause();
    }

    private static final String TAG = "EventSource";
    private static final int FRAME_RATE = 15;
    private static final int KEY_FRAME_INTERVAL = 2 * FRAME_RATE;
    /** Quality codes: HD streams at width * height * 3 bit/s, smooth at half that. */
    private static final int QUALITY_SMOOTH = 290;
    /** Flashlight codes: 273 turns the torch on, 274 off. */
    private static final int FLASHLIGHT_ON = 273;

    private final int cameraId;
    private volatile int width;
    private volatile int height;
    private volatile int bitrate;
    private boolean torch;

    private PreviewListener previewListener;
    private StreamListener streamListener;
    private CommandEvent.CommandListener commandListener;
    private EventListener eventListener;

    private ScheduledExecutorService capture;
    private volatile boolean reconfigure;
    private volatile boolean paused;
    private volatile boolean keyFrameRequested;
    private int frameCount;
    private int frameNum;

    public EventSource(int quality, int width, int height) {
        this(quality, width, height, 0, null);
    }

    public EventSource(int quality, int width, int height, int cameraId) {
        this(quality, width, height, cameraId, null);
    }

    public EventSource(int quality, int width, int height, HashMap<String, Integer> encoderParams) {
        this(quality, width, height, 0, encoderParams);
    }

    public EventSource(int quality, int width, int height, int cameraId, HashMap<String, Integer> encoderParams) {
        if (width <= 0 || height <= 0) {
            throw new ViewException("cannot configure the camera for " + width + "x" + height);
        }
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        setBitrate(quality);
        if (encoderParams != null) {
            setEncoderParams(encoderParams);
        }
    }

    public void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    public void setStreamListener(StreamListener listener) {
        streamListener = listener;
    }

    public void setCommandListener(CommandEvent.CommandListener listener) {
        commandListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Called on the capture thread once the encoder has (re)started and handed out SPS/PPS.
     */
    public void finish() {
    }

    /**
     * Starts the stream, or restarts the encoder with the current size and parameters.
     */
    public synchronized void startStream() {
        reconfigure = true;
        if (capture != null) {
            return;
        }
        Log.i(TAG, "startStream: camera " + cameraId + ", " + width + "x" + height);
        capture = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
        capture.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    captureFrame();
                } catch (RuntimeException e) {
                    // a failing listener must not end the capture thread
                    Log.e(TAG, "frame " + frameCount, e);
                }
            }
        }, 1000 / FRAME_RATE, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
    }

    public synchronized void release() {
        Log.i(TAG, "release after " + frameCount + " frames");
        if (capture != null) {
            capture.shutdownNow();
            capture = null;
        }
    }

    /**
     * Size for the next startStream().
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Takes a quality code (289 HD, 290 smooth) and restarts a running encoder at its bitrate.
     */
    public void setBitrate(int quality) {
        bitrate = width * height * 3 / (quality == QUALITY_SMOOTH ? 2 : 1);
        reconfigure = true;
    }

    /**
     * Key "bitrate" (bit/s) sets the bitrate for the next startStream().
     */
    public void setEncoderParams(HashMap<String, Integer> params) {
        Integer value = params.get("bitrate");
        if (value != null) {
            bitrate = value;
        }
    }

    public void pauseCapture() {
        paused = true;
    }

    public void resumeCapture() {
        paused = false;
    }

    public void setFlashlight(int mode) {
        torch = mode == FLASHLIGHT_ON;
        Log.i(TAG, "flashlight " + (torch ? "on" : "off"));
    }

    /**
     * A tap on the preview: focus. No lens to move here.
     */
    public void onPreviewClicked() {
        Log.i(TAG, "focus");
    }

    /**
     * A picture was lost on the way: the next one is a key frame.
     */
    public void onSendFailed() {
        keyFrameRequested = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "preview surface " + width + "x" + height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Without its preview surface the camera stops: capture pauses and the event listener hears
     * of it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        paused = true;
        if (eventListener != null) {
            eventListener.onPause();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void captureFrame() {
        if (reconfigure) {
            reconfigure = false;
            keyFrameRequested = true;
            commandListener.onResolutionChanged(width, height);
            byte[] config = SyntheticAvc.codecConfig(width, height);
            streamListener.onBitstream(config, config.length);
            finish();
        }
        if (paused) {
            previewListener.onPreviewStopped();
            return;
        }
        previewListener.onPreviewStarted();
        boolean key = keyFrameRequested || frameCount % KEY_FRAME_INTERVAL == 0;
        keyFrameRequested = false;
        frameNum = key ? 0 : frameNum + 1;
        byte[] picture = SyntheticAvc.picture(key, frameNum, bitrate / 8 / FRAME_RATE);
        frameCount++;
        streamListener.onFrameReceived(picture, picture.length);
    }
}
