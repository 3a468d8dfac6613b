/*
 * Offers a confirm-or-cancel dialog about switching control to the currently connected identity.
 * It does so only while PromptManager reports silent mode and a connected identity exists, and it
 * tells the caller whether the dialog was shown.
 */
package com.renvivex.swstclient.util;

import android.content.Context;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.prompt.PromptManager;

public class ControlRightDialogs {

    /**
     * 显示切换控制权限的Dialog
     * @param context 上下文
     * @param confirmRunnable 确认执行的回调
     * @param cancelRunnable 取消执行的回调
     * @return 是否显示成功
     */
    public static boolean showSwitchControlDialog(Context context,
            Runnable confirmRunnable,
            Runnable cancelRunnable) {
        boolean isSuccess = false;
        // Outside silent mode, the method returns false at once.
        if (PromptManager.getInstance().isSilent()) {
            String connectKey = DeviceStateManager.getInstance().findConnectedIdentity();
            // With no connected identity, no dialog appears, neither runnable runs and false is
            // returned, so the caller must handle that path itself.
            if (!(connectKey == null)) {
                DialogUtils.showConfirmDialog(context,
                        context.getString(R.string.switching_control_right_title),
                        context.getString(R.string.switching_control_right_content,
                                connectKey),
                        context.getString(R.string.confirm),
                        context.getString(R.string.cancel),
                        confirmRunnable,
                        cancelRunnable, false);
                isSuccess = true;
            }
        }
        return isSuccess;
    }
}
