package com.renvivex.swstclient.activity;

/**
 * Base of the screens outside the main/guide/settings line: the notice banner and top bar of
 * TopBarActivity, and the event API of BaseEventActivity.
 */
public abstract class BaseActivity extends TopBarActivity {

    /**
     * Hook for work before the screen starts; empty by default.
     */
    protected void onPrepare() {
    }

    /**
     * Hook for setting the screen title; empty by default.
     */
    protected void setupTitle() {
    }
}
