/*
 * Answers device and build-channel questions from system and resource values. An HRA device needs
 * both a Build.DISPLAY string with the fixed prefix and a large or xlarge screen. Each channel
 * check compares the channel_name string resource, read through the application context, with one
 * literal.
 */
package com.renvivex.swstclient.util;

import android.content.res.Configuration;
import android.os.Build;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;

/**
 * 渠道工具类
 */
public class ChannelUtils {
    /**
     * Read once when the class loads.
     */
    private static final String DISPLAY = Build.DISPLAY;
    private static final String DISPLAY_PREFIX = "renvivex_HRA";

    private ChannelUtils() {
    }

    public static boolean isHraDevice() {
        return hasHraDisplay() && isLargeScreen();
    }

    private static boolean hasHraDisplay() {
        return DISPLAY.startsWith(DISPLAY_PREFIX);
    }

    public static boolean isLargeScreen() {
        // Masks the size bits of screenLayout; both large and xlarge pass, while small, normal and
        // undefined fail.
        return (MyApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isOverseaChannel() {
        return "oversea".equals(MyApplication.getAppContext().getString(R.string.channel_name));
    }

    public static boolean isGeneralChannel() {
        return "general".equals(MyApplication.getAppContext().getString(R.string.channel_name));
    }

    public static boolean isCleverChannel() {
        return "clever".equals(MyApplication.getAppContext().getString(R.string.channel_name));
    }

    public static boolean isCollageChannel() {
        return "collage".equals(MyApplication.getAppContext().getString(R.string.channel_name));
    }
}
