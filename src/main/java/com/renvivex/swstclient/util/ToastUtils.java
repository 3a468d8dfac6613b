/*
 * Shows text as toasts from any thread by posting each request to the main looper. After init, it
 * reuses one toast built from a custom layout, changing that toast's TextView text, duration and
 * gravity on each call. Before init, or if building that toast failed, each call makes a standard
 * toast instead. cancelToast dismisses the shared toast and builds a replacement, and one lock
 * keeps these steps from interleaving.
 */
package com.renvivex.swstclient.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.screensharepro.client.R;

/**
 * 提示toast
 */
public class ToastUtils {
    /**
     * Holds the application context captured by init. Keeping this rather than a caller's context
     * stops the static field from pinning a short-lived Activity.
     */
    private static Context sAppContext;
    /**
     * Null until init succeeds, or after a failed rebuild. While it is null, show calls go to
     * Toast.makeText.
     */
    private static Toast sToast = null;
    private static TextView sMessage;
    /**
     * Guards sToast and sMessage between the show tasks posted to the main thread and cancelToast,
     * which runs on the caller's thread.
     */
    private static final Object sLock = new Object();
    /**
     * Bound to the main looper, so every show runs on the UI thread no matter which thread calls
     * it.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * 初始化
     * @param context 上下文
     */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
        synchronized (sLock) {
            createToastView();
        }
    }

    /**
     * 显示Toast,时间为Toast.LENGTH_LONG
     * @param context 上下文
     * @param text 显示文字
     */
    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast,时间为Toast.LENGTH_LONG
     * @param context 上下文
     * @param resId 资源id
     */
    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast,时间为Toast.LENGTH_LONG,并显示在底部
     * @param context 上下文
     * @param text 显示文字
     */
    public static void showToastAtBottom(Context context, String text) {
        showToastAtBottom(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast,时间为Toast.LENGTH_LONG,并显示在底部
     * @param context 上下文
     * @param resId 资源id
     */
    public static void showToastAtBottom(Context context, int resId) {
        showToastAtBottom(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast，可设置显示时间
     * @param context 上下文
     * @param text 显示文字
     * @param duration 显示时间
     */
    public static void showToast(final Context context, final String text, final int duration) {
        // The show happens later on the main thread, after this method has returned.
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (sLock) {
                    if (sToast == null) {
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // The shared view's text is replaced, so this toast displays only the
                        // latest message.
                        sMessage.setText(text);
                        sToast.setDuration(duration);
                        // Gravity is set on every show because the bottom variant moves this same
                        // shared toast.
                        sToast.setGravity(Gravity.CENTER, 0, 0);
                        sToast.show();
                    }
                }
            }
        });
    }

    /**
     * 显示Toast，可设置显示时间
     * @param context 上下文
     * @param resId 资源id
     * @param duration 显示时间
     */
    public static void showToast(Context context, int resId, int duration) {
        // The resource string is resolved on the calling thread before posting.
        showToast(context, context.getString(resId), duration);
    }

    /**
     * 显示Toast，可设置显示时间,并显示在底部
     * @param context 上下文
     * @param text 显示文字
     * @param duration 显示时间
     */
    public static void showToastAtBottom(final Context context, final String text,
            final int duration) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (sLock) {
                    if (sToast == null) {
                        Toast toast = Toast.makeText(context, text, duration);
                        // Places the toast at the bottom, centred horizontally and lifted 60
                        // pixels off the bottom edge.
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
                        toast.show();
                    } else {
                        sMessage.setText(text);
                        sToast.setDuration(duration);
                        sToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
                        sToast.show();
                    }
                }
            }
        });
    }

    /**
     * 显示Toast，可设置显示时间，并显示在底部
     * @param context 上下文
     * @param resId 资源id
     * @param duration 显示时间
     */
    public static void showToastAtBottom(Context context, int resId, int duration) {
        showToastAtBottom(context, context.getString(resId), duration);
    }

    /**
     * 取消显示所有的Toast
     */
    public static void cancelToast() {
        synchronized (sLock) {
            if (sToast != null) {
                sToast.cancel();
                // After cancelling, a new toast is built so that later calls use a fresh instance
                // rather than the cancelled one.
                createToastView();
            }
        }
    }

    private static void createToastView() {
        try {
            sToast = new Toast(sAppContext.getApplicationContext());
            sToast.setGravity(Gravity.CENTER, 0, 0);
            View view = LayoutInflater.from(sAppContext).inflate(R.layout.error_toast_layout, null);
            sMessage = (TextView) view.findViewById(R.id.message);
            sToast.setView(view);
        } catch (Exception e) {
            // Any failure leaves sToast null, so later shows fall back to standard toasts.
            sToast = null;
        }
    }
}
