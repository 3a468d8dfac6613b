/*
 * Shows a waiting screen with a cancel button, choosing a portrait or landscape layout from the
 * flag stored by the base class. It is created only through the nested builder, whose cancel
 * listener dismisses the dialog before passing on the click.
 */
package com.renvivex.swstclient.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class WaitingCancelDialog extends BaseDialog {
    private TextView cancelView;

    private WaitingCancelDialog(Context context, boolean landscape) {
        super(context, landscape);
        setCancelable(false);
    }

    @Override
    protected void initContent() {
        // The flag is already set here because the base constructor stores it before calling this
        // hook.
        if (landscape) {
            setContentView(R.layout.waiting_dialog_layout_phone_land);
        } else {
            setContentView(R.layout.waiting_dialog_layout);
        }

        cancelView = (TextView) findViewById(R.id.dialog_cancel);
    }

    @Override
    protected void configureWindow() {
        // In portrait nothing is changed, so the base class's default fixed size stays in effect.
        if (landscape) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width_phone_land);
            attributes.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_height_phone_land);
            attributes.gravity = Gravity.CENTER;
            getWindow().setAttributes(attributes);
        }
    }

    public static class WaitingCancelDialogBuilder {
        private WaitingCancelDialog dialog;

        public WaitingCancelDialogBuilder(Context context, boolean landscape) {
            dialog = new WaitingCancelDialog(context, landscape);
        }

        public WaitingCancelDialogBuilder setCancelListener(final View.OnClickListener listener) {
            // Until this is called, the cancel view has no click handler, and the dialog cannot be
            // closed by a back press.
            dialog.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        public WaitingCancelDialog build() {
            return dialog;
        }
    }
}
