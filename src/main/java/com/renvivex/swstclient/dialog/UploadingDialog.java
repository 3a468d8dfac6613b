/*
 * Shows a non-cancelable progress message in a centered square window, built through the base
 * class content and window hooks.
 */
package com.renvivex.swstclient.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class UploadingDialog extends BaseDialog {

    /**
     * Protected so that subclass content hooks can bind it. setMessageText assumes it has been
     * bound.
     */
    protected TextView messageView;

    public UploadingDialog(Context context, boolean landscape) {
        super(context, landscape);
        // Applied after the base constructor finishes, so back presses cannot close the dialog.
        setCancelable(false);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.fragment_photo_uploading);
        messageView = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void configureWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width and height read the same dimension, which overrides the base default size with a
        // square.
        attributes.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_photo_uploading_size);
        attributes.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_photo_uploading_size);
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    public void setMessageText(String s) {
        messageView.setText(s);
    }
}
