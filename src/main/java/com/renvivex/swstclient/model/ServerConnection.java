/*
 * Tracks one remote server: its address, name, mode, version, start time and offered protocol
 * Functions, plus a status derived from those functions. Status is mapped from function states
 * through DeviceStateManager.mapPriority. Adding a function lowers status to the smallest mapped
 * value seen, and removing one resets it from the sole remaining function, or to
 * STATUS_DISCONNECTED when none remain. updateStatus overwrites status from one function, and
 * setting an address equal to this device's own IP sets error code 1.
 */
package com.renvivex.swstclient.model;

import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerConnection {

    public static final int STATUS_UNKNOWN = 0;

    public static final int STATUS_CONNECTING = 1;

    public static final int STATUS_CONNECTED = 2;

    public static final int STATUS_DISCONNECTED = 3;

    private static final int DEFAULT_MODE = 1;

    private String serverAddress;

    private String deviceName;

    private int mode;

    private int version;

    private int status;

    private int errorCode;

    private long startTime;

    private List<Function> functions = new CopyOnWriteArrayList<>();

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
        // A match sets error code 1, but a different address leaves any earlier code in place.
        if (isCurrentServer(serverAddress)) {
            setErrorCode(1);
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Function> getFunctions() {
        return functions;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void addFunction(Function function) {
        functions.add(function);
        int newStatus = DeviceStateManager.
                getInstance().mapPriority(function.getState());
        // Keeps the minimum; for example, with status 2, a function mapping to 1 leaves 1, while
        // one mapping to 3 keeps 2.
        if (newStatus < status) {
            status = newStatus;
        }
    }

    public void removeFunction(Function function) {
        // Walks backward so that removing an element does not skip the next one, and drops every
        // function of the given type, not just the first.
        for (int i = functions.size() - 1; i >= 0; i--) {
            if (function.getType() == functions.get(i).getType()) {
                functions.remove(i);
            }
        }
        // With two or more functions left, status keeps its previous value.
        if (functions.size() == 1) {
            status = DeviceStateManager.
                    getInstance().mapPriority(functions.get(0).getState());
        } else if (functions.size() == 0) {
            status = STATUS_DISCONNECTED;
        }
    }

    public void updateStatus(Function function) {
        status = DeviceStateManager.
                getInstance().mapPriority(function.getState());
    }

    private boolean isCurrentServer(String address) {
        String currIpAddress = AddressUtils.intToIp(
                SystemInfoUtils.getIpAddress2());
        return address.equals(currIpAddress);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(deviceName).append(", ").append(status).append(", ").append(mode);
        sb.append(", [");
        for (Function f : functions) {
            sb.append("(").append(f.getState()).append(", ").append(f.getType()).append(")");
        }
        sb.append("]");
        return sb.toString();
    }
}
