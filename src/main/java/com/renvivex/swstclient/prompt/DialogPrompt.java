/*
 * Shows a cancellable waiting dialog and a secondary waiting dialog, and routes their button
 * clicks to the current PromptListener. Showing the main dialog posts a heartbeat lock of true on
 * the event bus, and dismissing it posts false. Each show call first dismisses its dialog and then
 * rebuilds it from the given context.
 */
package com.renvivex.swstclient.prompt;

import android.content.Context;
import android.view.View;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.dialog.WaitingCancelDialog;
import com.renvivex.swstclient.dialog.WaitingDialog;
import com.renvivex.swstclient.event.HeartbeatHandler;

public class DialogPrompt implements Prompt {

    private WaitingCancelDialog dialog;
    private PromptListener listener;
    private WaitingDialog secondaryDialog;
    /**
     * Context from the latest show or showSecondary call, read by the dialog builders.
     */
    private Context context;

    @Override
    public void show(Context context, boolean isMirror) {
        this.context = context;
        // Any dialog still open is closed before the field is overwritten, so the old one is not
        // left on screen.
        dismissDialog();
        createDialog(isMirror);
        dialog.show();
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), true);
    }

    @Override
    public void dismiss(Context context) {
        // The unlock event is posted whenever a dialog has been built, even one no longer showing;
        // the context argument is unused.
        if (dialog != null) {
            dialog.dismiss();
            EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
        }
    }

    @Override
    public void showSecondary(Context context, boolean isPresenter) {
        this.context = context;
        dismissSecondary();
        createSecondaryDialog(isPresenter);
        secondaryDialog.show();
    }

    private void dismissSecondary() {
        if (secondaryDialog != null && secondaryDialog.isShowing()) {
            secondaryDialog.dismiss();
        }
    }

    @Override
    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    public byte getType() {
        return MODE_DIALOG;
    }

    @Override
    public void release() {
        // The listener is cleared first, so a click arriving after release reaches no listener.
        listener = null;
        dismissDialog();
        dialog = null;
        dismissSecondary();
        secondaryDialog = null;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void createDialog(boolean isMirror) {
        dialog = new WaitingCancelDialog
                .WaitingCancelDialogBuilder(context, isMirror)
                .setCancelListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .build();
    }

    private void createSecondaryDialog(boolean isMirror) {
        secondaryDialog = new WaitingDialog
                .WaitingDialogBuilder(context, isMirror)
                .setCancelListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .build();
    }
}
