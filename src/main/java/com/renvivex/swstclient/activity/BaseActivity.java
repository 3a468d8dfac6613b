package com.renvivex.swstclient.activity;

/**
 * Base of the screens outside the main/guide/settings line: the notice banner and top bar of
 * TopBarActivity, and the event API of BaseEventActivity.
 */
public abstract class BaseActivity extends TopBarActivity {

    /**
     * Empty override target: subclasses override it, nothing calls it.
     */
    protected void onPrepare() {
    }

    /**
     * Empty override target: subclasses override it, nothing calls it.
     */
    protected void setupTitle() {
    }
}
