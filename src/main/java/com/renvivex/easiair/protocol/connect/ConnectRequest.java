/*
 * Carries the phone's registration fields as the message body: name, type, pin, version string and
 * supported function codes. Only deviceName and functions have getters here; Message.toString
 * still reads every field by reflection.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * The phone registers with the receiver (1/1); functions are the codes it supports.
 */
public class ConnectRequest extends Message {

    private String deviceName;
    private int deviceType;
    private String pinCode;
    private String deviceVersion;
    private int[] functions;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int[] getFunctions() {
        return functions;
    }

    public void setFunctions(int[] functions) {
        this.functions = functions;
    }
}
