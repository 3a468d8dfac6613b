package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * The receiver grants or withdraws the moderator rights, with the device list (1/112).
 */
public class GrantedRequest extends Message {

    private boolean granted;
    private BaseGranted[] devices;

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public BaseGranted[] getDevices() {
        return devices;
    }

    public void setDevices(BaseGranted[] devices) {
        this.devices = devices;
    }
}
