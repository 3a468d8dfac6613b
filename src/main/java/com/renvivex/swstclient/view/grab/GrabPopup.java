/*
 * Wraps a GrabLinearLayout in a non-focusable PopupWindow that sizes to its content. showAt sets
 * where the arrow tip falls, measured from the panel's right edge, and then drops the popup below
 * the anchor view. Visibility toggles apply to the whole content view.
 */
package com.renvivex.swstclient.view.grab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renvivex.screensharepro.client.R;

public class GrabPopup extends PopupWindow {

    private GrabLinearLayout contentView;

    public GrabPopup(Context context) {
        initContent(context);
    }

    private void initContent(Context context) {
        contentView = (GrabLinearLayout) LayoutInflater.from(context).inflate(R.layout.grab_popup, null, false);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup neither takes focus nor reacts to outside touches, so input keeps going to the
        // window underneath.
        setFocusable(false);
        setOutsideTouchable(false);
    }

    public void showAt(View view, int xOff, int yOff, int triangleMarginRight) {
        // This is set before showing so the first draw already places the arrow tip
        // triangleMarginRight from the right edge.
        contentView.setTriangleXMarginRight(triangleMarginRight);
        showAsDropDown(view, xOff, yOff);
    }

    public void setArrowVisible(boolean visible) {
        if (visible) {
            showArrow();
        } else {
            hideArrow();
        }
    }

    private void showArrow() {
        contentView.setVisibility(View.VISIBLE);
    }

    private void hideArrow() {
        // This hides the whole content view, panel included, not only the arrow; INVISIBLE keeps
        // its layout space.
        contentView.setVisibility(View.INVISIBLE);
    }
}
