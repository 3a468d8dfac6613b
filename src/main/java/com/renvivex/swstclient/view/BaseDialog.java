/*
 * Builds a dialog with a fixed layout: a title, a message, one confirm button and a close button.
 * The constructors are private, so instances come only through Builder. Builder creates the dialog
 * at once, which inflates its views, so each setter writes straight into those views. create()
 * returns that same instance, so a setter called after create() still changes it.
 */
package com.renvivex.swstclient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class BaseDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private BaseDialog(Context context) {
        this(context, R.style.base_defined_dialog);
    }

    private BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.base_dialog_layout);
        // The window is sized from a dimension resource for width, wraps its height and is
        // centred; this runs after setContentView, on the dialog's own window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.out_of_range_window_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        titleView = (TextView) findViewById(R.id.update_dialog_title_textview);
        confirmButton = (Button) findViewById(R.id.update_dialog_one_button);
        messageView = (TextView) findViewById(R.id.update_dialog_message_textview);
        Button close = (Button) findViewById(R.id.update_dialog_close_button);
        // The close button only dismisses, and no caller callback runs.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class Builder {
        private BaseDialog dialog;

        public Builder(Context context) {
            dialog = new BaseDialog(context);
        }


        public Builder setTitle(int title) {
            // title is a string resource id, not text.
            dialog.titleView.setText(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.messageView.setText(message);
            return this;
        }

        /**
         * On click, the dialog is dismissed first and then listener runs; listener must be
         * non-null or the click throws.
         */
        public Builder setButton(int resid,final View.OnClickListener listener) {
            dialog.confirmButton.setText(resid);
            dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(v);
                }
            });
            return this;
        }

        public BaseDialog create() {
            return dialog;
        }

    }
}
