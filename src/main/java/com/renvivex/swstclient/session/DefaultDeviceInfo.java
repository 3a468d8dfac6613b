/*
 * DeviceInfo that only keeps a device name. The name is read from preferences, with the device
 * model padded to 16 characters as a fallback, and setName saves it back. Every other getter
 * returns null, 0 or false.
 */
package com.renvivex.swstclient.session;

import android.text.TextUtils;

import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.PrefsHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class DefaultDeviceInfo implements DeviceInfo {

    private String name = PrefsHelper.getString2("device_name");

    public DefaultDeviceInfo() {
        // Runs after the field initializer, so it sees the stored name; an empty or missing name
        // is replaced by the padded model, which is not written to preferences.
        if (TextUtils.isEmpty(name)) {
            name = SystemInfoUtils.getDeviceModel();
            name = AddressUtils.padToLength(name, 16);
        }
    }

    @Override
    public void setName(Object o) {
        // The argument must be a String, or the cast throws.
        name = (String) o;
        // Memory keeps the name as given while preferences get it trimmed, so a later instance
        // reads the trimmed form.
        PrefsHelper.putString("device_name", name.trim());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getModel() {
        return null;
    }

    @Override
    public String getOsVersion() {
        return null;
    }

    @Override
    public String getMacAddress() {
        return null;
    }

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public String getSerial() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isOnline() {
        return false;
    }
}
