/*
 * Shows a title, a message and two text buttons that callers can relabel, and tells an optional
 * listener which button was pressed. It extends Dialog directly rather than the shared base, so no
 * default fixed size is applied and the window follows the style.
 */
package com.renvivex.swstclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class LoginStatusDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView acceptView;
    private LoginStatusListener listener;

    public LoginStatusDialog(Context context) {
        super(context, R.style.notify_dialog);
        // Back presses and outside touches are both disabled, which leaves the two buttons as the
        // way the user closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        setContentView(R.layout.dialog_login_status);
        titleView = (TextView) findViewById(R.id.title_textView);
        messageView = (TextView) findViewById(R.id.msg_textView);
        cancelView = (TextView) findViewById(R.id.cancel_textView);
        acceptView = (TextView) findViewById(R.id.accept_textView);
        cancelView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String s) {
        messageView.setText(s);
    }

    public void setAcceptText(String s) {
        acceptView.setText(s);
    }

    public void setCancelText(String s) {
        cancelView.setText(s);
    }

    public void setListener(LoginStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback and whether or not a listener is set. The
        // pressed view is matched by identity, so a click from any other view only dismisses.
        dismiss();
        if (listener != null) {
            if (acceptView == v) {
                listener.onAccept();
            } else if (cancelView == v) {
                listener.onCancel();
            }
        }
    }

    public interface LoginStatusListener {
        void onAccept();
        void onCancel();
    }
}
