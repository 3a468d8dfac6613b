package com.renvivex.easiair.protocol.desktopcast;

import com.renvivex.easiair.protocol.Message;

/**
 * Desktop cast state: pushed by the receiver with the conference address and room (12/101),
 * reported by the phone with isCasting only (12/1).
 */
public class DesktopCastMessage extends Message {

    private boolean isCasting;
    private String ip;
    private int port;
    private String roomId;

    public boolean getIsCasting() {
        return isCasting;
    }

    public void setIsCasting(boolean isCasting) {
        this.isCasting = isCasting;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
