/*
 * Lets the user edit a display name of at most 16 characters and saves it to the session.
 * Instances come only from the nested builder, and the save button reacts only after the builder
 * is given a save handler. The window keeps the default dialog width but wraps its height to the
 * content. Every dismissal resets the input method manager.
 */
package com.renvivex.swstclient.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.RestrictedEditText;

public class ModifyNameDialog extends BaseDialog implements DialogInterface.OnDismissListener,
        View.OnClickListener {

    private RestrictedEditText editText;
    private TextView saveView;
    private TextView anomalyView;
    private TextView cancelView;

    /**
     * Used both for the hint text and for the edit field's limit, so the two always agree.
     */
    private static final int maxLength = 16;

    private ModifyNameDialog(Context context, boolean landscape) {
        super(context, landscape);
        setOnDismissListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.modify_name_dialog_layout);
        bindViews(getContext());
    }

    private void bindViews(Context context) {
        editText = (RestrictedEditText) findViewById(R.id.dialog_edit_editText);
        saveView = (TextView) findViewById(R.id.dialog_save_textView);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        anomalyView = (TextView) findViewById(R.id.dialog_anomaly_textView);

        editText.setHint(context.getString(R.string.desktop_maxchar, String.valueOf(maxLength)));
        editText.setMaxEditLength(maxLength);
        // Posted so that focus and keyboard handling run once the view is attached. The toggle
        // call runs only when hideKeyboard returns false.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                if (!SystemInfoUtils.hideKeyboard(getWindow().getDecorView())) {
                    SystemInfoUtils.toggleSoftInput2();
                }
            }
        });
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void configureWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width);
        // Replaces the base class's fixed default height, so the height follows the content,
        // including the error text once it becomes visible.
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered with this handler, so every call is a cancel and is
        // reported under the cancel event name.
        dismiss();
        EventReporter.trackClick("client_settings_cancel_change_name");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for save, cancel and back-key dismissals alike.
        SystemInfoUtils.resetInputMethodManager();
    }

    public static class ModifyNameDialogBuilder {
        private ModifyNameDialog dialog;

        public ModifyNameDialogBuilder(Context context, boolean landscape) {
            dialog = new ModifyNameDialog(context, landscape);
        }

        public ModifyNameDialogBuilder setInitialText(String text) {
            dialog.editText.setText(text);
            return this;
        }

        public ModifyNameDialogBuilder setSaveListener(final View.OnClickListener listener) {
            dialog.saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = dialog.editText.getText().toString().trim();
                    // Emptiness is judged after trimming, so "   " shows the error view and keeps
                    // the dialog open. Nothing shown hides the error view again.
                    if (TextUtils.isEmpty(text)) {
                        dialog.anomalyView.setVisibility(View.VISIBLE);
                    } else {
                        dialog.dismiss();
                        // Stores the untrimmed field text, so " Bob " is saved as " Bob ". The
                        // caller's listener runs only after the dialog is dismissed and the name
                        // is stored.
                        SessionManager.getInstance().setName(dialog.editText.getText().toString());
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                }
            });
            return this;
        }

        public ModifyNameDialog build() {
            return dialog;
        }
    }
}
