/*
 * Process-wide holder of the current DeviceInfo. Callers set it with setInfo, and the getters
 * forward to it, returning an empty string, 0 or false while none is set. Login state is read from
 * preferences and does not depend on the info.
 */
package com.renvivex.swstclient.session;

import com.renvivex.swstclient.util.PrefsHelper;

/**
 * 用户会话信息管理者
 */

public class SessionManager {

    /**
     * volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile SessionManager instance;
    private DeviceInfo info;

    public static SessionManager getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SessionManager() {

    }

    /**
     * 获取设备信息
     */
    public DeviceInfo getInfo() {
        return info;
    }

    public void setInfo(DeviceInfo info) {
        this.info = info;
    }

    /**
     * Unlike the getters it has no null check, so setInfo must have been called first.
     */
    public void setName(Object o) {
        info.setName(o);
    }

    public String getName() {
        return null == info ? "" : info.getName();
    }

    /**
     * The fallback only covers a missing info; a DefaultDeviceInfo returns null here and for the
     * OS version, app version and serial, and these are passed through.
     */
    public String getModel() {
        return null == info ? "" : info.getModel();
    }

    public String getOsVersion() {
        return null == info ? "" : info.getOsVersion();
    }

    public String getAppVersion() {
        return null == info ? "" : info.getAppVersion();
    }

    public int getType() {
        return null == info ? 0 : info.getType();
    }

    public String getSerial() {
        return null == info ? "" : info.getSerial();
    }

    public boolean isOnline() {
        return null == info ? false : info.isOnline();
    }

    /**
     * 判断是否登录
     */
    public boolean isLoggedIn() {
        // Reads a flag from preferences, independent of whether any DeviceInfo is set.
        return PrefsHelper.getBoolean2("key_is_login");
    }
}
