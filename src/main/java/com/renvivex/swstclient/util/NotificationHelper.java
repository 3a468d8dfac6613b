/*
 * Shows, cancels and reacts to the app's status-bar notification. The NotificationManager is
 * fetched once when the class loads, so MyApplication's context must exist before any member is
 * used. showNotification always posts under NOTIFICATION_ID, so each call replaces the previous
 * notification. Tapping the notification opens DeviceListActivity.
 */
package com.renvivex.swstclient.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.synevel.maxme.R;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.activity.DeviceListActivity;
import com.renvivex.swstclient.activity.NoticeActivity;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.event.NotificationHandler;

public class NotificationHelper {

    public static final int NOTIFICATION_ID = 1;
    private static NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    public static void showNotification(String content) {
        NotificationCompat.Builder notifyBuilder = buildNotification();
        notifyBuilder.setContentText(content);
        notificationManager.notify(NOTIFICATION_ID, notifyBuilder.build());
    }

    public static void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * Does nothing for a null or implicit intent, or for a class name that cannot be loaded. For
     * NoticeActivity or any subclass of it, posts ACTION_CLEAR_INSIDE on the EventBus.
     */
    public static void notifyActivityOpened(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return;
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null && NoticeActivity.class.isAssignableFrom(clazz)) {
            EventBus.getInstance().post(new Event(NotificationHandler.ACTION_CLEAR_INSIDE));
        }
    }

    /**
     * 创建通知
     */
    private static NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(MyApplication.getAppContext());
        // DEFAULT_ALL turns on the default sound, vibration and lights for each posted
        // notification.
        notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
        notifyBuilder.setContentTitle(MyApplication.getAppContext().getString(R.string.app_name));
        // The small icon comes from a different R class than the title string above.
        notifyBuilder.setSmallIcon(com.renvivex.screensharepro.client.R.mipmap.app_launcher);
        // Auto-cancel removes the notification when the user taps it.
        notifyBuilder.setAutoCancel(true);
        Intent intent = new Intent(MyApplication.getAppContext(), DeviceListActivity.class);
        notifyBuilder.setContentIntent(PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, 0));
        return notifyBuilder;
    }
}
