/*
 * Shows a fixed-width popup below an anchor view, shifted up and to the start by constant offsets.
 * Its width comes from a dimension resource and its height wraps the content. The content's close
 * image dismisses the popup.
 */
package com.renvivex.swstclient.view.granted;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.DialogUtils;

public class GrantedPopup extends PopupWindow {

    /**
     * Negative offsets pull the popup 5 dip toward the start and 10 dip up, overlapping the
     * anchor.
     */
    private static final int xOffset = DialogUtils.dipToPx(-5);
    private static final int yOffset = DialogUtils.dipToPx(-10);

    private View contentView;

    public GrantedPopup(Context context) {
        initContent(context);
        setupCloseButton();
    }

    private void initContent(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.granted_popup, null, false);
        setContentView(contentView);
        setWidth(context.getResources().getDimensionPixelOffset(R.dimen.granted_popup_view_width));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setupCloseButton() {
        // The layout must contain close_imageView; otherwise findViewById returns null and the
        // constructor throws.
        contentView.findViewById(R.id.close_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View anchor) {
        // Gravity.START | Gravity.TOP aligns the popup's start edge with the anchor's start edge
        // before the offsets are added.
        showAsDropDown(anchor, xOffset, yOffset, Gravity.START | Gravity.TOP);
    }
}
