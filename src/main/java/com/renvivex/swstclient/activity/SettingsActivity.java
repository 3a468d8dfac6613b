/*
 * Builds the settings list from a SettingsListAdapter: a device-name row that opens a rename
 * dialog, an advanced PIN code mode switch with a tip below it, and an about row. Before a PIN is
 * verified, switching the PIN mode applies at once. After that, a confirmation dialog either
 * disconnects and applies the change or restores the switch. The upgrade-dialog topic is
 * subscribed only between onStart and onStop.
 */
package com.renvivex.swstclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.adapter.SettingsListAdapter;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.UpdateDialogHandler;
import com.renvivex.swstclient.listener.CallbackClickListener;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.tencent.bugly.beta.UpgradeInfo;

/**
 * 设置界面
 */
public class SettingsActivity extends TopBarActivity {

    /**
     * With no verified PIN, the new mode is stored and reported straight away. Otherwise the
     * stored mode stays unchanged until the user confirms in confirmPinModeChange.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (!ConnectSettings.isPinVerified()) {
                ConnectSettings.setAdvancedCode(isChecked);
                EventReporter.trackEvent("client_pin_advance_switch",
                        "switch_state", isChecked ? "on" : "off");
            } else {
                confirmPinModeChange(buttonView, isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ListView settingsListView = (ListView) findViewById(R.id.settings_list_view);
        settingsListView.setAdapter(createSettingsAdapter());
        findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
                EventReporter.trackClick("client_settings_back");
            }
        });
    }

    /**
     * Paired with onStop, so upgrade dialogs are shown only while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        subscribeTopics(new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                if (event.equals(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG)) {
                    DialogUtils.showUpgradeDialog((UpgradeInfo) args[0], SettingsActivity.this);
                }
            }
        }, UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.resumeSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventReporter.pauseSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unsubscribeTopics(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_about_top_bar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are reported here and are still handled by the default implementation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventReporter.trackClick("client_settings_back");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The switch starts from the stored mode; the shared listener set here is the one
     * confirmPinModeChange reattaches after reverting.
     */
    protected View createAdvancedCodeSwitch() {
        Switch switcher = new Switch(this);
        switcher.setChecked(ConnectSettings.isAdvancedCode());
        switcher.setOnCheckedChangeListener(checkedChangeListener);
        return switcher;
    }

    /**
     * The switch has already toggled when this runs, so the dialog decides whether that visible
     * state is kept.
     */
    private void confirmPinModeChange(final CompoundButton buttonView, final boolean isChecked) {
        AlertDialog alertDialog = new AlertDialog.Builder(this,
                com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.settings_change_pin_code_mode_title)
                .setMessage(R.string.settings_change_pin_code_mode_content)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The connection is dropped before the new mode is stored; then the screen
                        // closes and a local disconnect event is dispatched.
                        dialog.dismiss();
                        CommandClient.getInstance().disconnect();
                        ConnectSettings.setAdvancedCode(isChecked);
                        SettingsActivity.this.finish();
                        dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_LOCAL_CALL_DISCONNECT));
                        EventReporter.trackClick("client_pin_advance_confirm");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener is detached while the switch is flipped back; otherwise
                        // setChecked would call onCheckedChanged and open this dialog again.
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(checkedChangeListener);
                        EventReporter.trackClick("client_pin_advance_cancel");
                    }
                }).create();
        // Non-cancelable so that the dialog can only close through one of its buttons, which keeps
        // the switch and the stored mode in step.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // AlertDialog buttons exist only after show, so all-caps is turned off here rather than
        // through the builder.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    protected View createAdvancedCodeTip() {
        int margin = getResources().getDimensionPixelSize(R.dimen.settings_group_top_margin);
        // onTouchEvent returns true for every touch, so the tip consumes touches itself and does
        // nothing with them.
        TextView tipText = new TextView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        tipText.setClickable(false);
        tipText.setText(R.string.settings_advanced_pin_code_mode_tip);
        tipText.setTextColor(getResources().getColor(R.color.advanced_code_hint_text_color));
        tipText.setLineSpacing(0, 1.4f);
        tipText.setIncludeFontPadding(false);
        // The size comes from getDimensionPixelSize, which is already scaled, so it is applied as
        // raw pixels to avoid scaling it twice.
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_12));
        // Padded on the left, top and right by the group margin, with no bottom padding.
        tipText.setPadding(margin, margin, margin, 0);
        return tipText;
    }

    protected SettingsListAdapter createSettingsAdapter() {
        // Rows appear in builder order: spacing, device name, PIN mode switch, divider, tip,
        // spacing, about, divider.
        return new SettingsListAdapter.Builder(this)
                .addDefaultSpacing()
                .addItem(0, getString(R.string.settings_devicename), SessionManager.getInstance().getName(), new CallbackClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.trackClick("client_settings_change_name");
                        // The runnable reads the name again when the rename dialog calls back and
                        // passes the new value to dispatch.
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
