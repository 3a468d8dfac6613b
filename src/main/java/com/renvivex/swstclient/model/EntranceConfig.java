/*
 * Builds one menu entrance from a JSON object, resolving its label, icon, view id, target class
 * and key through MenuFunctionParser and the application context. An entry is accepted only if its
 * platform bit mask shares a bit with the connected server's platform. A mismatch, a missing or
 * mistyped key, or an action that names no loadable class all surface as
 * UnsupportedPlatformException, so callers can skip the entry with one catch.
 */
package com.renvivex.swstclient.model;

import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.util.MenuFunctionParser;

import org.json.JSONException;
import org.json.JSONObject;

public class EntranceConfig {

    public static final String ENTRANCE_CONTROLLER = "controller_entrance";

    public static final String ENTRANCE_DESKTOP = "desktop_entrance";

    public static final String ENTRANCE_AV_LIST = "av_list_entrance";

    private static final String KEY_NAME = "name";

    private static final String KEY_DRAWABLE = "drawable";

    private static final String KEY_PLATFORM = "platform";

    private static final String KEY_ACTION = "action";

    private static final String KEY_ID = "id";

    private String label;

    private int iconResId;

    private Class targetClass;

    private int entranceId;

    private String entranceKey;

    public EntranceConfig(JSONObject config, int platform)
            throws UnsupportedPlatformException {

        try {
            // Check whether this entrance support current platform
            if ((config.getInt(KEY_PLATFORM) & platform) == 0) {
                throw new UnsupportedPlatformException();
            }
            // The name key is mapped to a string resource id and resolved to text here, in the
            // locale active at construction.
            this.label = MyApplication.getAppContext().
                    getString(MenuFunctionParser.getIconId(config.getString(KEY_NAME)));
            this.iconResId = MenuFunctionParser.getDrawableId(config.getString(KEY_DRAWABLE));
            this.entranceId = MenuFunctionParser.getViewId(config.getString(KEY_ID));
            // The action must be a fully qualified class name; loading it here makes a bad name
            // fail when the entrance is built rather than when it is opened.
            this.targetClass = Class.forName(config.getString(KEY_ACTION));
            this.entranceKey = config.getString(KEY_ID);
        } catch (JSONException e) {
            throw new UnsupportedPlatformException();
        } catch (ClassNotFoundException e) {
            throw new UnsupportedPlatformException();
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getEntranceId() {
        return entranceId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public String getEntranceKey() {
        return entranceKey;
    }

    public static class UnsupportedPlatformException extends Exception {

        @Override
        public String toString() {
            return "Platform of the connected server do not support this function";
        }
    }
}
