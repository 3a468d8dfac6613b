/*
 * An uploading dialog whose content hook loads the same layout and message view as its parent, and
 * which inherits the parent's square non-cancelable window and message setter.
 */
package com.renvivex.swstclient.dialog;

import android.content.Context;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

public class PhotoUploadingDialog extends UploadingDialog {

    public PhotoUploadingDialog(Context context, boolean landscape) {
        super(context, landscape);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.fragment_photo_uploading);
        messageView = (TextView) findViewById(R.id.message);
    }
}
