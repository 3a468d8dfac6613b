/*
 * Formats timestamps and durations as text, using string resources for date patterns and for the
 * words for today and yesterday. All date formatting goes through formatTime, which uses one
 * shared SimpleDateFormat under the class lock and sets its pattern on every call.
 */
package com.renvivex.swstclient.util;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式辅助类
 * 该类用于管理时间格式的统一处理
 * 
 *
 */
public class TimeFormatUtils {

    public static final String TIME_LONG_TYPE = "time_long_type";
    public static final String TIME_SHORT_TYPE = "time_short_type";
    /**
     * SimpleDateFormat is not thread-safe and this one instance is shared. It is therefore touched
     * only inside the synchronized formatTime, which reapplies the pattern each time.
     */
    private static volatile SimpleDateFormat formatter = new SimpleDateFormat();

    private TimeFormatUtils() {

    }

    /**
     * 按SimpleDateFormat格式（eg:yyyy/MM/dd HH:mm）格式化时间
     * @param time 毫秒
     * @param format yyyy/MM/dd HH:mm
     * @return 格式化后的时间
     */
    public static synchronized String formatTime(long time, String format) {
        formatter.applyPattern(format);
        return formatter.format(new Date(time));
    }

    /**
     * @param time 时间戳
     * @return 按date_format格式化的时间
     */
    public static String formatDate(long time) {
        return formatTime(time, MyApplication.getAppContext()
                .getString(R.string.date_format));
    }
    
    /**
     * @param time 时间戳
     * @return 按date_format_MMdd格式化的时间
     */
    public static String formatDateMMdd(long time) {
        return formatTime(time, MyApplication.getAppContext()
                .getString(R.string.date_format_MMdd));
    }

    /**
     * @param time 时间戳
     * @return 如果是今天或昨天，返回对应的字符串，否则返回按date_format格式化的时间
     */
    public static String formatRelativeDate(long time) {
        String value;
        Date date = new Date(time);
        if (isToday(date)) {
            value = MyApplication.getAppContext().getString(R.string.document_today);
        } else if (isYesterday(date)) {
            value = MyApplication.getAppContext().getString(R.string.document_yesterday);
        } else {
            value = formatDate(time);
        }
        return value;
    }

    public static boolean isToday(Date date) {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));
        Calendar today = Calendar.getInstance();
        today.setTime(date);
        if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // Matching year and day of year compares calendar days in the default time zone. So
            // 00:05 today counts as today, while 23:55 yesterday does not.
            if (today.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isYesterday(Date date) {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));
        Calendar today = Calendar.getInstance();
        today.setTime(date);
        if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            // The date's day of year must be exactly one less than today's, within the same year.
            if (today.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == -1) {
                return true;
            }
        }
        return false;
    }

    /***
     * 格式化时长
     * @param duration 时长毫秒
     * @param type 时间格式类型
     * @return 时间格式化结果
     */
    public static String formatDuration(long duration, String type) {
        // Example: 3725000 ms is 3725 s, giving hour 1, min 2 and sec 5. The long form is then
        // "01:02:05" and the short form "1:2:05". Hours wrap at 24, so 25 hours shows as hour 1.
        long seconds = duration / 1000;
        long sec = seconds % 60;
        long min = (seconds / 60) % 60;
        long hour = ((seconds / 60) / 60) % 24;
        String result;
        // Any type other than TIME_LONG_TYPE gives the short form. In that form only seconds are
        // padded, and hours appear only when nonzero.
        if (type.equals(TIME_LONG_TYPE)) {
            result = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else {
            if (hour > 0) {
                result = hour + ":" + min + ":" + padTwoDigits(sec);
            } else {
                result = min + ":" + padTwoDigits(sec);
            }
        }
        return result;
    }

    public static String padTwoDigits(long digits) {
        return (digits >= 10) ? Long.toString(digits) : "0" + digits;
    }

    /***
     * 按date_format_MMdd格式化时间后转换为数字
     * @param duration 时间戳
     * @return 转换结果
     */
    public static long parseDuration(long duration) {
        // Long.parseLong succeeds only if the pattern yields digits alone; otherwise it throws
        // NumberFormatException. For example, a pattern of MMdd turns 7 March into "0307" and so
        // into 307.
        return Long.parseLong(formatDateMMdd(duration));
    }
}
