package com.renvivex.easiair.protocol.connect;

/**
 * A change of one device in the moderator's list (1/114).
 */
public class ReportRequest extends BaseGranted {

    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
