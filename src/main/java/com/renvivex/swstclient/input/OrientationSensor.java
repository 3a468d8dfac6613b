/*
 * Turns accelerometer readings into a debounced rotation value and broadcasts it to registered
 * listeners. start() registers the sensor callback, and each reading stores the gravity vector and
 * runs updateRotation. updateRotation computes a candidate through computeRotation and
 * mapToRotation. A candidate that differs from the current rotation must appear in two readings in
 * a row to schedule message 276 after 200 ms. When that message fires, the handler commits the
 * candidate as currentRotation and notifies listeners. A reading that returns to the current
 * rotation, or switches to another candidate, removes the queued message. Only the first reading
 * is handed to the main looper instead of being handled inline.
 */
package com.renvivex.swstclient.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class OrientationSensor {
    /**
     * Guards start() and stop() so the sensor callback is registered at most once between them.
     */
    private boolean listening;
    private CopyOnWriteArrayList<OrientationListener> listeners;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private float gravityX = 1.0F;
    private float gravityY = 1.0F;
    private float gravityZ;
    private boolean initialized;
    /**
     * An orientation of 0 shifts the quadrant index back by one in computeRotation; any other
     * value leaves it unchanged.
     */
    private int orientation;
    /**
     * Starts at 0, which computeRotation never returns because mapToRotation yields 1 to 4. The
     * first steady candidate therefore always differs from it and gets committed.
     */
    private int currentRotation = 0;
    /**
     * -1 means no candidate is waiting.
     */
    private int pendingRotation = -1;
    /**
     * Set once message 276 has been sent for the current candidate, so further equal readings do
     * not queue more messages.
     */
    private boolean rotationPending;
    private static final int DEBOUNCE_DELAY_MS = 200;
    private static final int QUADRANT_OFFSET = 45;
    private static final int QUADRANT_SIZE = 90;
    private static final int HALF_TURN = 180;
    private static final int FULL_TURN = 360;
    /**
     * Radians to degrees, that is 180/π.
     */
    private static final float RAD_TO_DEG = 57.29578F;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int rotation;

            // The message only survives to here if no later reading removed it, so the candidate
            // held steady for the whole delay.
            if (msg.what == 276) {
                rotation = pendingRotation;
                currentRotation = rotation;
                notifyListeners(rotation);
                pendingRotation = -1;
            }
        }
    };

    public OrientationSensor(Context context, int orientation) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.orientation = orientation;
        // Copy-on-write lets notifyListeners iterate while listeners are added or removed from
        // other code.
        listeners = new CopyOnWriteArrayList();
    }

    public void addListener(OrientationListener listener) {
        // Null and listeners already present by equals are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OrientationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public boolean isAvailable() {
        return accelerometer != null;
    }

    public void start() {
        // Does nothing on devices without an accelerometer or when already listening.
        if (accelerometer != null && !listening) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            listening = true;
        }
    }

    public void stop() {
        if (accelerometer != null && listening) {
            sensorManager.unregisterListener(sensorListener);
            listening = false;
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                handleSensorEvent(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };

    private void handleSensorEvent(SensorEvent event) {
        boolean dueToZ = true;
        float x = event.values[0],
                y = event.values[1],
                z = event.values[2];
        // Only the very first reading after construction keeps dueToZ true; every later one sets
        // it to false.
        if (!initialized) {
            gravityZ = z;
            initialized = true;
        } else {
            dueToZ = false;
        }
        gravityX = x;
        gravityY = y;
        gravityZ = z;
        if (dueToZ) {
            // first reading: post the rotation update to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateRotation();
                }
            });
        } else {
            // immediate update
            updateRotation();
        }
    }

    private void updateRotation() {
        int rotation = computeRotation();
        // the computed rotation differs from the current one
        if (rotation != currentRotation)
        {
            // A first sighting only records the candidate in the else branch; the second
            // consecutive sighting schedules the commit. Example: readings 2 then 2 queue a commit
            // of 2 in 200 ms, while readings 2 then 3 restart with 3 as the candidate.
            if (pendingRotation == rotation) {
                // if there isn't a rotation pending yet for this
                // then make one
                if (!rotationPending) {
                    // queue up the update, only if it remains steady for some time
                    handler.sendEmptyMessageDelayed(276, DEBOUNCE_DELAY_MS);
                    rotationPending = true;
                }
            }
            // a new candidate rotation
            else {
                // remove queued up updates (if any)
                handler.removeMessages(276);
                // start queueing for new
                pendingRotation = rotation;
                rotationPending = false;
            }
        } else {
            // remove queued up updates (if any)
            handler.removeMessages(276);
            rotationPending = false;
            pendingRotation = -1;
        }
    }

    private void notifyListeners(int rotation) {
        for (OrientationListener listener : listeners) {
            listener.onRotationChanged(rotation);
        }
    }

    private int computeRotation() {
        // negate the gravity components
        float x = -gravityX,
                y = -gravityY,
                z = -gravityZ;
        int rotation = currentRotation;
        // only recompute when the device is not lying too flat
        if ((x * x + y * y) * 4.0F >= z * z) {
            // Worked example, held upright with readings (0, 9.8, z): atan2(9.8, 0) is 90°, and
            // 180 - 90 gives 90. Adding 45 gives 135, and 135 / 90 gives index 1. In orientation
            // mode 0 that shifts to index 0, which maps to 1.
            int nRotateAngle = Math.round((float) Math.atan2(-y, x) * RAD_TO_DEG);
            nRotateAngle = HALF_TURN - nRotateAngle;
            // normalize to 0-359 range
            while (nRotateAngle >= FULL_TURN) {
                nRotateAngle -= FULL_TURN;
            }
            while (nRotateAngle < 0) {
                nRotateAngle += FULL_TURN;
            }

            // find the rotation index that maps to the rotate angle
            nRotateAngle += QUADRANT_OFFSET;
            rotation = 0;
            // After the 45° offset the angle lies in 45..404. Anything from 360 on falls back to
            // index 0, so 315°–359° counts as the first quadrant.
            if (nRotateAngle < FULL_TURN) {
                rotation = nRotateAngle / QUADRANT_SIZE;
            }
            // in orientation mode 0 shift the index back by one quadrant
            if (orientation == 0 && --rotation < 0) {
                rotation = 3;
            }
        }
        // map the 0-3 quadrant index to the reported rotation value
        return mapToRotation(rotation);
    }

    /**
     * Indexes 0, 1 and 2 become 1, 4 and 2; any other value passes through unchanged, so index 3
     * stays 3.
     */
    private int mapToRotation(int index) {
        switch (index) {
            case 0 : {
                return 1;
            }
            case 1: {
                return 4;
            }
            case 2 :{
                return 2;
            }
            default: {
                return index;
            }
        }
    }

    public void release() {
        // Unlike stop(), this unregisters without checking the sensor or the listening flag, and
        // it also drops any queued commit. Registered listeners are kept.
        sensorManager.unregisterListener(sensorListener);
        listening = false;
        handler.removeMessages(276);
        rotationPending = false;
    }

    public interface OrientationListener {
        void onRotationChanged(int rotation);
    }
}
