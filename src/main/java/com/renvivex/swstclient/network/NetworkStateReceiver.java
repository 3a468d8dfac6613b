/*
 * Turns Wi-Fi network state broadcasts into one callback per change between connected and
 * disconnected. Two flags remember which side was last reported.
 */
package com.renvivex.swstclient.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Both flags start true, so whichever of CONNECTED or DISCONNECTED arrives first is reported.
     */
    private boolean wasDisconnected = true;
    private boolean wasConnected = true;

    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    private void notifyListener(boolean connected) {
        if (listener != null) {
            listener.onStateChanged(connected);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

            // Other actions, and states such as CONNECTING, are ignored. Trace: CONNECTED reports
            // true and clears wasDisconnected. A second CONNECTED reports nothing. DISCONNECTED
            // then reports false and clears wasConnected.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // notify only once per change between connected and disconnected
            if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                wasDisconnected = true;
                if (wasConnected) {
                    notifyListener(false);
                    wasConnected = false;
                }
            } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                wasConnected = true;
                if (wasDisconnected) {
                    notifyListener(true);
                    wasDisconnected = false;
                }
            }
        }
    }

    public interface NetworkStateListener {
        void onStateChanged(boolean connected);
    }
}
