package com.renvivex.swstclient.activity;

import android.content.Intent;
import android.view.View;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.SettingsListAdapter;
import com.renvivex.swstclient.listener.CallbackClickListener;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;

public class SettingsActivity extends SettingsActivity2 {

    @Override
    protected SettingsListAdapter createSettingsAdapter() {
        return new SettingsListAdapter.Builder(this)
                .addDefaultSpacing()
                .addItem(0, getString(R.string.settings_devicename), SessionManager.getInstance().getName(), new CallbackClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.trackClick("client_settings_change_name");
                        // After a rename, the row shows the name read back from SessionManager.
                        DialogUtils.showRenameDialog(SettingsActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                dispatch(SessionManager.getInstance().getName());
                            }
                        });
                    }
                })
                .addItem(0, getString(R.string.advanced_pin_code_mode), createAdvancedCodeSwitch(), null)
                .addDivider()
                .addView(createAdvancedCodeTip())
                .addDefaultSpacing()
                .addItem(0, getString(R.string.about_title), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                        EventReporter.trackClick("client_settings_about_use");
                    }
                })
                .addDivider()
                .build();
    }
}
