/*
 * Shows a fixed request-refused notice that reuses the waiting layouts. The content hook sets the
 * icon, the message and the button text, and hides the hint. Orientation chooses the layout and,
 * in landscape, the window size. It is built only through the nested builder, whose listener runs
 * after the dialog is dismissed.
 */
package com.renvivex.swstclient.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class WaitingDialog extends BaseDialog {
    private ImageView iconView;
    private TextView textView;
    private TextView hintView;
    private TextView cancelView;

    private WaitingDialog(Context context, boolean landscape) {
        super(context, landscape);
        setCancelable(false);
    }

    @Override
    protected void initContent() {
        if (landscape) {
            setContentView(R.layout.waiting_dialog_layout_phone_land);
        } else {
            setContentView(R.layout.waiting_dialog_layout);
        }

        iconView = (ImageView) findViewById(R.id.dialog_icon);
        textView = (TextView) findViewById(R.id.dialog_text);
        hintView = (TextView) findViewById(R.id.dialog_hint);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        iconView.setLayoutParams(layoutParams);
        // Context.getDrawable needs API level 21 or later.
        iconView.setImageDrawable(getContext().getDrawable(R.drawable.icon_refuse_request));
        textView.setText(getContext().getString(R.string.master_request_refuse));
        // INVISIBLE rather than GONE, so the hint still takes up its space in the layout.
        hintView.setVisibility(View.INVISIBLE);
        // The cancel view is relabelled with the OK string and serves as the acknowledgement
        // button.
        cancelView.setText(getContext().getString(R.string.desktop_ok));
    }

    @Override
    protected void configureWindow() {
        // Portrait keeps the base default size, which was applied just before this hook runs.
        if (landscape) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width_phone_land);
            attributes.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_height_phone_land);
            attributes.gravity = Gravity.CENTER;
            getWindow().setAttributes(attributes);
        }
    }

    public static class WaitingDialogBuilder {
        private WaitingDialog dialog;

        public WaitingDialogBuilder(Context context, boolean landscape) {
            dialog = new WaitingDialog(context, landscape);
        }

        public WaitingDialogBuilder setCancelListener(final View.OnClickListener listener) {
            // Dismissal always comes before the optional listener. Without setCancelListener the
            // button has no handler, and a back press cannot close the dialog.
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

        public WaitingDialog build() {
            return dialog;
        }
    }
}
