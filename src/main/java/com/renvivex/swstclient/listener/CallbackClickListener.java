/*
 * Click listener base that holds an optional callback, which subclasses fire through dispatch().
 */
package com.renvivex.swstclient.listener;

import android.view.View;

/**
 * 点击事件监听器
 */
public abstract class CallbackClickListener implements View.OnClickListener {
    public interface Callback {
        /**
         * 回调
         *
         * @param args 参数
         */
        void invoke(Object... args);
    }

    private Callback callback;

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when no callback is set; otherwise the arguments pass through unchanged.
     */
    public void dispatch(Object... args) {
        if (callback != null) {
            callback.invoke(args);
        }
    }
}
