/*
 * Asks the user for screen-capture consent through MediaProjectionManager as soon as the activity
 * is created, and hands the result code and data to PermissionHelper. A new intent delivered to a
 * running instance just finishes it.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.renvivex.swstclient.input.PermissionHelper;

public class ScreenPermissionActivity extends Activity {

    private static final int REQUEST_SCREEN_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture request's result is forwarded; the activity does not finish itself
        // here.
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            PermissionHelper.getInstance().onPermissionResult(this, resultCode, data);
        }
    }
}
