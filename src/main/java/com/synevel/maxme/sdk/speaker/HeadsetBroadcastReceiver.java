/*
 * Turns headset broadcasts into two boolean callbacks on a single listener: wired plug events by
 * their state extra, and Bluetooth headset changes by their connection state. addListener replaces
 * any earlier listener, and after removeListener broadcasts are dropped.
 */
package com.synevel.maxme.sdk.speaker;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when a wired headset is plugged in or out and when a Bluetooth headset
 * connects or disconnects.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    public interface HeadsetBroadcastEventListener {
        void onHeadsetPlugStateChanged(boolean hasPlugged);

        void onBluetoothConnectionChanged(boolean connected);
    }

    private HeadsetBroadcastEventListener listener;

    public void addListener(HeadsetBroadcastEventListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is read once, so the null check and the calls below use the same listener even
        // if it is replaced meanwhile.
        HeadsetBroadcastEventListener l = listener;
        if (l == null || intent == null) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing state extra defaults to 0, which counts as unplugged; only 1 counts as
            // plugged.
            l.onHeadsetPlugStateChanged(intent.getIntExtra("state", 0) == 1);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // Intermediate states such as connecting or disconnecting produce no callback.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                l.onBluetoothConnectionChanged(true);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                l.onBluetoothConnectionChanged(false);
            }
        }
    }
}
