/*
 * Shows a non-cancelable tip with a title, an action button and an optional retry button, and
 * forwards the pressed button to a listener after dismissing. The content is built during the base
 * constructor, and the retry button and its divider appear once retry text is set. The window uses
 * its own fixed tip dimensions instead of the default size.
 */
package com.renvivex.swstclient.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class PhotoUploadTipsDialog extends BaseDialog implements View.OnClickListener{

    private PhotoTipsListener listener;
    private TextView titleView;
    private TextView actionView;
    private TextView retryView;
    private View dividerView;

    public interface PhotoTipsListener {
        void onAction();
        void onRetry();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (null != listener) {
            // Buttons are told apart by resource id. With no listener set, a click only dismisses.
            if (v.getId() == R.id.action) {
                listener.onAction();
            } else if (v.getId() == R.id.retry) {
                listener.onRetry();
            }
        }
    }

    public PhotoUploadTipsDialog(Context context, boolean landscape) {
        super(context, landscape);
        setCancelable(false);
    }

    public void setListener(PhotoTipsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.dialog_photo_upload_tips);
        // The title id comes from a different R class than the ids of the other views.
        titleView = (TextView) findViewById(com.renvivex.easiair.protocol.R.id.title);
        actionView = (TextView) findViewById(R.id.action);
        actionView.setOnClickListener(this);
        retryView = (TextView) findViewById(R.id.retry);
        retryView.setOnClickListener(this);
        dividerView = findViewById(R.id.divider);
    }

    @Override
    protected void configureWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_photo_upload_tip_width);
        attributes.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_photo_upload_tip_height);
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    public void setTitleText(String s) {
        titleView.setText(s);
    }

    public void setActionText(String s) {
        actionView.setText(s);
    }

    public void setRetryText(String s) {
        retryView.setText(s);
        // Setting retry text is the only shown call that makes the retry button and the divider
        // visible, so callers who want both buttons must call it.
        retryView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }
}
