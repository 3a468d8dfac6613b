/*
 * Holds the receiver's registration answer: the inherited result code and fail reason plus
 * receiver type, control mode, supported function codes and a window limit, all plain fields with
 * getters and setters.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.BaseResponse;

/**
 * The receiver's answer to the registration (1/101); the header version is the receiver's
 * protocol version.
 */
public class ConnectResponse extends BaseResponse {

    /**
     * Message.toString walks from this class up to Message, so these four fields print before
     * BaseResponse's resultType and failReason.
     */
    private int receiverType;
    private int controlMode;
    private int[] functions;
    private int maxWindowCount;

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public int getControlMode() {
        return controlMode;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public int[] getFunctions() {
        return functions;
    }

    public void setFunctions(int[] functions) {
        this.functions = functions;
    }

    public int getMaxWindowCount() {
        return maxWindowCount;
    }

    public void setMaxWindowCount(int maxWindowCount) {
        this.maxWindowCount = maxWindowCount;
    }
}
