/*
 * Relays telephony call-state changes to one callback fixed at construction, passing the state
 * through unchanged.
 */
package com.synevel.maxme.sdk.speaker;

import android.telephony.PhoneStateListener;

/**
 * Hands each call-state change on to the {@link PhoneCallStateUpdate} it was made with.
 */
public class CallDetectionPhoneStateListener extends PhoneStateListener {

    public interface PhoneCallStateUpdate {
        void phoneCallStateUpdated(int state, String incomingNumber);
    }

    private final PhoneCallStateUpdate callback;

    public CallDetectionPhoneStateListener(PhoneCallStateUpdate callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // A null number becomes an empty string, so this listener never hands null to the callback
        // as incomingNumber.
        callback.phoneCallStateUpdated(state, incomingNumber == null ? "" : incomingNumber);
    }
}
