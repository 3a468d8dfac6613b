/*
 * Base fragment that reapplies its saved hidden or shown state after recreation, and calls the
 * onFirstStart hook once on the first onStart after each onCreate. It reports page start and end
 * with TAG on resume and pause, and passes each launched Intent to NotificationHelper after the
 * launch.
 */
package com.renvivex.swstclient.fragment;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.renvivex.config.base.BaseFragment;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.NotificationHelper;

public class ProjectionBaseFragment extends BaseFragment {
    private static final String STATE_HIDDEN_KEY = "state_save_is_hidden";
    private boolean pendingFirstStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation: the hidden flag stored by onSaveInstanceState is reapplied
        // through a committed transaction. A missing key reads as false, so the fragment is then
        // shown.
        if (savedInstanceState != null) {
            boolean hidden = savedInstanceState.getBoolean(STATE_HIDDEN_KEY);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (hidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
        pendingFirstStart = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // pendingFirstStart is set in onCreate and cleared here, so later starts without a new
        // onCreate skip the hook.
        if (pendingFirstStart) {
            onFirstStart();
        }
        pendingFirstStart = false;
    }

    public boolean shouldRestoreHidden() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_HIDDEN_KEY, isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.startPage(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventReporter.endPage(TAG);
    }

    protected void onFirstStart() {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        NotificationHelper.notifyActivityOpened(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        NotificationHelper.notifyActivityOpened(intent);
    }
}
