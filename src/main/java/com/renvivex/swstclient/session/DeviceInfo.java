/*
 * Device details the session exposes, with a settable name; SessionManager reads them through its
 * current instance.
 */
package com.renvivex.swstclient.session;

/**
 * 设备信息
 */
public interface DeviceInfo {

    String getName();

    void setName(Object o);

    String getModel();

    String getOsVersion();

    String getMacAddress();

    String getAppVersion();

    String getSerial();

    int getType();

    boolean isOnline();
}
