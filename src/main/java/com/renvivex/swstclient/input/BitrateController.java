/*
 * Adapts a streaming bitrate to the share of dropped frames reported through onFrameSent and
 * onFrameDropped. start() runs a HandlerThread that calls adjustBitrate once a second; each tick
 * judges the counts gathered since the last tick, then zeroes them. Sustained high loss cuts the
 * bitrate by a third, with a quarter of the ceiling as floor, and sustained low loss raises it by
 * an eighth, up to the ceiling set by setBitrate. Each change reaches the listener; stop() ends
 * the tick loop.
 */
package com.renvivex.swstclient.input;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.log.util.Logger;

public class BitrateController {
    private static final String TAG = BitrateController.class.getSimpleName();
    /**
     * Loss percentage above which a tick counts towards a downgrade
     */
    private static final int MAX_LOSS_PERCENT = 50;

    /**
     * Loss percentage below which a tick counts towards an upgrade
     */
    private static final int MIN_LOSS_PERCENT = 25;

    /**
     * Number of good ticks needed before the bitrate is raised
     */
    private static final int UPGRADE_THRESHOLD = 10;

    /**
     * Number of bad ticks needed before the bitrate is lowered
     */
    private static final int DOWNGRADE_THRESHOLD = 10;

    private BitrateListener listener;
    private int currentBitrate;
    private int maxBitrate;
    /**
     * Frames counted since the last tick; lossCount is the dropped part of this count.
     */
    private int sampleCount;
    private int lossCount;
    private boolean paused;
    private HandlerThread thread;
    private Handler handler;
    /**
     * upgradeCounter counts good ticks and is halved by a bad one; downgradeCounter counts bad
     * ticks and loses one per good tick. Ticks with loss from 25% to 50% touch neither.
     */
    private int upgradeCounter;
    private int downgradeCounter;

    private static final int TICK_MS = 1000;
    private static final int MIN_SAMPLE_COUNT = 5;

    public BitrateController(BitrateListener listener) {
        this.listener = listener;
    }

    /**
     * The first call sets both the current value and the ceiling. Later calls keep the
     * current-to-ceiling ratio: current 1500 at ceiling 3000 with a new ceiling of 6000 gives
     * 3000, and the long product keeps large values from overflowing int. Only later calls that
     * change the value notify the listener, on a new thread.
     */
    public synchronized void setBitrate(int bitrate) {
        int old = this.currentBitrate;
        if(this.currentBitrate == 0){
            this.currentBitrate = bitrate;
        } else {
            this.currentBitrate = (int) ((long) bitrate * this.currentBitrate / maxBitrate);
        }
        this.maxBitrate = bitrate;
        if(old != 0){
            if(this.currentBitrate != old && listener != null){
                new Thread(){
                    @Override
                    public void run() {
                        listener.onBitrateChanged(currentBitrate);
                    }
                }.start();
            }
        }
    }

    /**
     * Resets all counters and starts the one-second tick loop; stop() always leaves handler null,
     * so every start builds a fresh thread.
     */
    public synchronized void start() {
        stop();
        paused = false;
        sampleCount = 0;
        lossCount = 0;
        upgradeCounter = 0;
        downgradeCounter = 0;
        if (handler == null) {
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0x12) {
                        adjustBitrate();
                        // Re-posting from inside the handler keeps the loop going until stop()
                        // removes the pending message.
                        sendEmptyMessageDelayed(0x12, TICK_MS);
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0x12, TICK_MS);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ticks with fewer than 5 samples, or while paused, change nothing but still discard the
     * counts at the end.
     */
    private synchronized void adjustBitrate() {
        if (sampleCount >= MIN_SAMPLE_COUNT && !paused) {
            // keep only the last 30 samples, preserving the number of good ones
            if (sampleCount > 30) {
                // E.g. 40 samples with 10 lost: 30 good are kept, so sampleCount becomes 30 and
                // lossCount 0.
                int ok = sampleCount - lossCount;
                int newDrop = sampleCount - 30;
                sampleCount = 30;
                lossCount = sampleCount - ok;
                lossCount = lossCount > 0 ? lossCount : 0;
            }
            // Integer percent: 7 lost of 20 gives 35, which falls in the band where neither
            // counter moves.
            int lossPercent = lossCount * 100 / sampleCount;
            if (lossPercent > MAX_LOSS_PERCENT) {
                upgradeCounter /= 2;
                downgradeCounter++;
                if (downgradeCounter == DOWNGRADE_THRESHOLD) {
                    int old = currentBitrate;
                    // With ceiling 3000 and current 3000, repeated downgrades give 2000, 1333,
                    // 888, then 592 is raised to the floor of 750.
                    currentBitrate = currentBitrate * 2 / 3;
                    currentBitrate = currentBitrate > (maxBitrate / 4) ? currentBitrate : (maxBitrate / 4);
                    upgradeCounter = 0;
                    downgradeCounter = 0;
                    if(old != currentBitrate && listener != null){
                        Logger.info(TAG, "downgrade bitrate level");
                        // The listener runs on the tick thread while this object's lock is held.
                        listener.onBitrateChanged(currentBitrate);
                    }
                }
            } else if (lossPercent < MIN_LOSS_PERCENT) {
                upgradeCounter++;
                if(downgradeCounter > 0){
                    downgradeCounter--;
                }
                if (upgradeCounter == UPGRADE_THRESHOLD) {
                    upgradeCounter = 0;
                    downgradeCounter = 0;
                    // At the ceiling there is nothing to raise, so the counts are cleared and the
                    // method returns early.
                    if(currentBitrate == maxBitrate){
                        sampleCount = 0;
                        lossCount = 0;
                        return;
                    }
                    // E.g. 2000 becomes 2250; 2800 becomes 3150 and is capped to a ceiling of
                    // 3000.
                    int temp = currentBitrate * 9 / 8;
                    currentBitrate = (maxBitrate <= temp) ? maxBitrate : temp;
                    if(listener != null){
                        Logger.info(TAG, "upgrade bitrate level");
                        listener.onBitrateChanged(currentBitrate);
                    }
                }
            }
        }
        sampleCount = 0;
        lossCount = 0;
    }

    public synchronized void stop() {
        paused = true;
        if (handler != null) {
            handler.removeMessages(0x12);
            thread.quit();
            handler = null;
            thread = null;
        }
    }

    public synchronized void onFrameSent() {
        sampleCount++;
    }

    public synchronized void onFrameDropped() {
        sampleCount++;
        lossCount++;
    }

    public interface BitrateListener {
        void onBitrateChanged(int bitrate);
    }
}
