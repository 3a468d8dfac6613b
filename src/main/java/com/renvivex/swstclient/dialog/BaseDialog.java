/*
 * Sets up a styled dialog by storing the orientation flag, letting the subclass build its content,
 * applying a default centered fixed size, then letting the subclass adjust the window.
 */
package com.renvivex.swstclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.renvivex.screensharepro.client.R;

public abstract class BaseDialog extends Dialog {
    protected boolean landscape;

    protected BaseDialog(Context context, boolean landscape) {
        super(context, R.style.base_defined_dialog);
        this.landscape = landscape;
        // Called from the superclass constructor, so subclass fields set here must carry no
        // initializers or they would be reset afterwards.
        initContent();
        applyDefaultSize(context);
        configureWindow();
    }

    private void applyDefaultSize(Context context) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        attributes.height = context.getResources().getDimensionPixelSize(R.dimen.dialog_height);
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    protected abstract void initContent();
    protected abstract void configureWindow();
}
