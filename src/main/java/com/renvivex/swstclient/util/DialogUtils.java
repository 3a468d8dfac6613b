/*
 * View sizing helpers and builders for the app's alert, progress and custom dialogs. Two static
 * fields each hold at most one lock dialog and one loading dialog. Their show methods do nothing
 * while a reference is held, and dismissal clears it so the next call builds a new one. Most alert
 * dialogs use the same theme, cannot be cancelled, run an optional callback after dismissing, and
 * are widened to a share of the screen width through setDialogWidthRatio after show(). Pixel
 * conversions use the application context's display metrics.
 */
package com.renvivex.swstclient.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.codec.UpdateHandler;
import com.renvivex.swstclient.dialog.LoginStatusDialog;
import com.renvivex.swstclient.dialog.ModifyNameDialog;
import com.renvivex.swstclient.callback2.OnFinishListener;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.view.BaseDialog;
import com.tencent.bugly.beta.UpgradeInfo;

/**
 * 对话框相关的工具类
 */
public class DialogUtils {
    /**
     * Non-null while a lock dialog exists; cleared by its own dismiss listener or by
     * dismissLockDialog.
     */
    private static Dialog lockDialog;
    /**
     * Cleared by the cancel callback or by dismissLoadingDialog. A plain dismiss() does not fire
     * the cancel listener, so dismissLoadingDialog clears the field itself.
     */
    private static Dialog loadingDialog;

    private DialogUtils() {
    }

    /**
     * 设置视图对象的宽度,单位为：像素
     *
     * @param view      视图对象
     * @param viewWidth 视图宽度
     */
    public static void setViewWidth(View view, int viewWidth) {
        // -1 leaves the height alone because setViewSize writes only non-negative values. For the
        // same reason, MATCH_PARENT (-1) and WRAP_CONTENT (-2) cannot be set through these
        // helpers.
        setViewSize(view, viewWidth, -1);
    }

    /**
     * 设置视图对象的高度,单位为：像素
     *
     * @param view       视图对象
     * @param viewHeight 视图高度
     */
    public static void setViewHeight(View view, int viewHeight) {
        setViewSize(view, -1, viewHeight);
    }

    /**
     * 设置视图对象的尺寸,单位为：像素
     *
     * @param view       视图对象
     * @param viewWidth  视图宽度
     * @param viewHeight 视图高度
     */
    public static void setViewSize(View view, int viewWidth, int viewHeight) {
        // The view must already have layout params; they are changed in place and set again so the
        // view lays out with the new size.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (viewWidth >= 0) {
            params.width = viewWidth;
        }
        if (viewHeight >= 0) {
            params.height = viewHeight;
        }
        view.setLayoutParams(params);
    }

    /**
     * 设置视图对象的边距,单位为：像素
     *
     * @param view   目标视图对象
     * @param left   左边距
     * @param top    上边距
     * @param right  右边距
     * @param bottom 下边距
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        // The cast throws unless the parent's params extend MarginLayoutParams. requestLayout is
        // needed because setMargins changes the params in place.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.requestLayout();
    }

    /**
     * 将dip为单位的一个值转换为px为单位的一个值
     *
     * @param dp dip大小
     * @return 转换后的px大小
     */
    public static int dipToPx(int dp) {
        // The result is truncated toward zero: 3dp at density 1.5 gives 4.5, returned as 4.
        // dipToPxFloat keeps the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MyApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static float dipToPxFloat(float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, MyApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static void showUpgradeDialog(UpgradeInfo upgradeInfo, final Context context) {
        new BaseDialog.Builder(context)
                .setTitle(R.string.update_newfound)
                .setMessage(upgradeInfo.newFeature)
                .setButton(R.string.update_local, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateHandler.getInstance().install(context);
                    }
                }).create().show();
    }

    public static void showLockDialog(final Context context, final Runnable onExit) {
        // A second call while a lock dialog exists is ignored, even with a different context or
        // onExit.
        if (lockDialog == null) {
            lockDialog = new AlertDialog.Builder(context, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                    .setMessage(R.string.desktop_lock)
                    .setPositiveButton(R.string.desktop_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // onExit is run without a null check, so callers must pass one.
                            onExit.run();
                        }
                    })
                    .create();
            lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    lockDialog = null;
                }
            });
            // Back and outside touches cannot close it; only the exit button or dismissLockDialog
            // can.
            lockDialog.setCancelable(false);
            lockDialog.setCanceledOnTouchOutside(false);
            lockDialog.show();
        }
    }

    public static void dismissLockDialog() {
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }
        // Cleared even when the dialog is no longer showing, so a stale reference does not block
        // the next showLockDialog.
        lockDialog = null;
    }

    public static void showMessageDialog(Context context, int msgResId, final Runnable onDone) {
        Dialog dialog = new AlertDialog.Builder(context, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(msgResId)
                .setPositiveButton(R.string.common_iknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Applied after show(), this resizes the visible window to DEFAULT_SCALE of the screen
        // width.
        setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
    }

    public static void showTextDialog(Context context, String msgText, final Runnable onDone) {
        Dialog dialog = new AlertDialog.Builder(context, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(msgText)
                .setPositiveButton(R.string.common_iknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
    }

    /**
     * Same as showTextDialog but with caller-chosen button text, and it returns the dialog so the
     * caller can dismiss it.
     */
    public static Dialog showPositiveDialog(Context context, String msgText, String btnText, final Runnable onClick) {
        Dialog dialog = new AlertDialog.Builder(context, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(msgText)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onClick != null) {
                            onClick.run();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
        return dialog;
    }

    /**
     * Not shown and not resized; the caller must call show(). The message fills the device-limit
     * string with ConnectSettings.getDigitCount().
     */
    public static Dialog createMaxDeviceDialog(Context context, final OnFinishListener listener) {
        Dialog dialog = new AlertDialog.Builder(context, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(context.getString(R.string.mirror_maxdevice, String.valueOf(ConnectSettings.getDigitCount())))
                .setPositiveButton(R.string.desktop_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showRenameDialog(final Context context, final Runnable onSaved){
        new ModifyNameDialog.ModifyNameDialogBuilder(context, false)
                .setInitialText(SessionManager.getInstance().getName())
                .setSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records that the name was modified, shows one of two toasts depending on
                        // whether the PIN is verified, runs onSaved, and then logs the click
                        // event, in that order.
                        PrefsHelper.putBoolean("key_modify_device_name", true);
                        if (ConnectSettings.isPinVerified()) {
                            ToastUtils.showToast(context, context.getString(R.string.settings_name_master_save_tips));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.settings_name_save_tips));
                        }
                        if (onSaved != null) {
                            onSaved.run();
                        }
                        EventReporter.trackClick("client_settings_save_name");
                    }
                })
                .build().show();
    }

    public static void showLoadingDialog(Context context, final DialogInterface.OnCancelListener listener) {
        if (loadingDialog == null) {
            // Indeterminate and cancelable: back cancels it, but touching outside does not.
            loadingDialog = ProgressDialog.show(context, null, context.getString(R.string.ac_hud_loading),
                    true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The field is cleared before the caller's listener runs, so that
                            // listener may open a new loading dialog.
                            loadingDialog = null;
                            if (listener != null) {
                                listener.onCancel(dialog);
                            }
                        }
                    });
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Fills the texts and listener on a LoginStatusDialog, shows it, and returns it so the caller
     * can update or dismiss it.
     */
    public static LoginStatusDialog showEditDialog(Context context, String titleText, String messageText, String cancelText,
                                                   String acceptText, LoginStatusDialog.LoginStatusListener listener) {

        LoginStatusDialog loginStatusDialog = new LoginStatusDialog(context);
        loginStatusDialog.setListener(listener);

        loginStatusDialog.setTitleText(titleText);
        loginStatusDialog.setMessageText(messageText);
        loginStatusDialog.setCancelText(cancelText);
        loginStatusDialog.setAcceptText(acceptText);
        loginStatusDialog.show();
        return loginStatusDialog;
    }

    public static Dialog showConfirmDialog(Context context, String title, String msgText, String btnPosition,
                                           String btnNegative, final Runnable onPosition, final Runnable onNegative, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog);
        // An empty or null title or message is omitted, and a button whose text is empty is not
        // added.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msgText)) {
            builder.setMessage(msgText);
        }
        if (!TextUtils.isEmpty(btnPosition)) {
            builder.setPositiveButton(btnPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (onPosition != null) {
                        onPosition.run();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(btnNegative)) {
            builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (onNegative != null) {
                        onNegative.run();
                    }
                }
            });
        }
        Dialog dialog = builder.create();
        // The single flag controls both back-key cancel and outside-touch cancel.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
        return dialog;
    }

    public static void setDialogWidthRatio(Dialog dialog, float ratio) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is a share of the screen width, with the height unchanged; for example, 1920
        // px at 0.5 gives 960 px.
        params.width = (int) (SystemInfoUtils.getScreenWidth() * ratio);
        dialog.getWindow().setAttributes(params);
    }
}
