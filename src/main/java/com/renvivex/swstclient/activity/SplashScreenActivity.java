/*
 * Installs a DefaultDeviceInfo in SessionManager, starts MainActivity and finishes at once, so the
 * splash screen is not kept in the back stack.
 */
package com.renvivex.swstclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvivex.swstclient.session.DefaultDeviceInfo;
import com.renvivex.swstclient.session.SessionManager;

public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager.getInstance().setInfo(new DefaultDeviceInfo());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected View getTopBarView() {
        return null;
    }
}
