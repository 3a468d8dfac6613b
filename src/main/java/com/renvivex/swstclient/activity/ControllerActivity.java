/*
 * Runs a remote-control session and hosts the control fragment for the chosen pattern. onCreate
 * registers RemoteControlHandler, subscribes eventListener to its control events, places the
 * fragment in activity_content and starts control by showing loading and dispatching
 * ACTION_START_REQUEST with the intent's mode. eventListener turns the replies into hiding the
 * loading state, dialogs or finishing, while PromptManager prompts call back through onConfirm and
 * onCancel. The pattern can be changed through ControllerPatternActivity's result and is saved
 * across recreation. finish() undoes the setup: it releases control, sends a stop request unless
 * the server revoked control, and unregisters the handler and the subscriptions.
 */
package com.renvivex.swstclient.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.renvivex.config.event.Event;
import com.renvivex.config.base.BaseFragment;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.fragment.BodySenseFragment;
import com.renvivex.swstclient.fragment.ControllerFragment;
import com.renvivex.swstclient.fragment.ProjectionBaseFragment;
import com.renvivex.swstclient.fragment.TouchBarFragment;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.ControlRightDialogs;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.FragmentUtils;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.ControllerPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller
 */
public class ControllerActivity extends EventActivity implements View.OnClickListener, PromptListener {

    /**
     * Intent extra read in onCreate with default 1; mode 3 asks for confirmation before control
     * starts.
     */
    public static final String KEY_MODE = "key_mode";
    /**
     * Same key for the intent extra, the saved instance state and both result intents;
     * finishWithResult writes the identical literal "key_pattern".
     */
    public static final String KEY_PATTERN = "key_pattern";

    /**
     * Request code used by ControllerPatternActivity.start; onActivityResult ignores any other
     * code.
     */
    public static final int REQUEST_PATTERN = 1;

    /**
     * Tags under which each pattern's fragment is added, so findFragment can look it up again by
     * tag.
     */
    private static final String TAG_TOUCH_FRAGMENT = "touch_fragment";
    private static final String TAG_BODY_SENSE_FRAGMENT = "body_sense_fragment";
    private static final String TAG_KEY_FRAGMENT = "key_fragment";

    /**
     * 选中的模式
     */
    private int pattern;

    /**
     * Filled from R.array.controller_setting_array by setupGestureDetector; it must be filled
     * before createSettingPopup passes it to the popup.
     */
    private List<String> settingItems;

    /**
     * 下拉菜单
     */
    private ControllerPopupWindow settingPopup;

    /**
     * Fragment now shown in activity_content; onActivityResult removes it before adding the
     * replacement.
     */
    private BaseFragment currentFragment;

    private FragmentManager fragmentManager;

    /**
     * Looked up in showLoading, so it is null until the first start request.
     */
    private ImageView loadingView;

    /**
     * Set and started only when the prompt is not a dialog, so it can stay null; finish checks for
     * that.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Set when the server denies or ends control; finish then skips ACTION_STOP_REQUEST.
     */
    private boolean controlRevoked;

    /**
     * Written as a side effect of createFragment and findFragment and read by the next addFragment
     * call, so one of them must run right before each add.
     */
    private String fragmentTag;

    /**
     * elapsedRealtime when the start request was acknowledged; 0 means control never started, and
     * finish then reports no duration.
     */
    private long controlStartTime;

    /**
     * Shared singleton; onStart sets this activity as its listener so prompt buttons reach
     * onConfirm and onCancel.
     */
    private PromptManager remoteManager = PromptManager.getInstance();

    private EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(Event event, Object... args) {
            // Events with no name are ignored.
            if (null == event || null == event.getName()) {
                return;
            }
            // Start acknowledged: loading ends and the running-time clock begins.
            if (event.equals(RemoteControlHandler.ACTION_START_REQUEST)) {
                hideLoading();
                controlStartTime = SystemClock.elapsedRealtime();
            } else if (event.equals(RemoteControlHandler.ACTION_CONTROL_FAILED)) {
                hideLoading();
                EventReporter.trackClick("client_remote_control_failure");
                // args[0] carries the failure text; closing the dialog returns the pattern and
                // finishes.
                DialogUtils.showTextDialog(ControllerActivity.this, (String)args[0], new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                });
            } else if (event.equals(RemoteControlHandler.ACTION_CONTROL_OUT_OF_RANGE)) {
                hideLoading();
                // Control is occupied elsewhere; the dialog ends the screen once closed.
                DialogUtils.showMessageDialog(ControllerActivity.this, R.string.control_occupy, new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                });
                EventReporter.trackClick("client_remote_control_failure");
            } else if (event.equals(RemoteControlHandler.ACTION_SERVER_DENY)) {
                // Set before anything else so a later finish does not send a stop request for
                // control the server has already withdrawn.
                controlRevoked = true;
                hideLoading();
                // Shows a secondary prompt; its buttons come back through onConfirm or onCancel,
                // which both finish with a result.
                remoteManager.showSecondary(ControllerActivity.this, false);
            } else if (event.equals(RemoteControlHandler.ACTION_SERVER_EXIT)) {
                controlRevoked = true;
                hideLoading();
                // args[0] is an Integer reason code: 2 shows master_control_occupy before
                // finishing, any other value finishes at once.
                Integer reason = (Integer)args[0];
                if (reason.intValue() == 2) {
                    DialogUtils.showMessageDialog(ControllerActivity.this, R.string.master_control_occupy, new Runnable() {
                        @Override
                        public void run() {
                            finishWithResult();
                        }
                    });
                } else {
                    finishWithResult();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.trackFirstUseFunction("remote");
        setContentView(R.layout.activity_controller);
        pattern = getIntent().getIntExtra(KEY_PATTERN, 0);

        // Registers RemoteControlHandler before subscribing and starting; finish dispatches
        // ACTION_REMOVE to undo this.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT), RemoteControlHandler.class);
        subscribeTopics(eventListener,
                RemoteControlHandler.ACTION_START_REQUEST,
                RemoteControlHandler.ACTION_CONTROL_FAILED,
                RemoteControlHandler.ACTION_CONTROL_OUT_OF_RANGE,
                RemoteControlHandler.ACTION_SERVER_DENY,
                RemoteControlHandler.ACTION_SERVER_EXIT);
        // Binds the three top-bar buttons to onClick and hides the keyboard button.
        onFinish();
        // Must run before createSettingPopup, which uses the settingItems built here.
        setupGestureDetector();
        createSettingPopup();
        restoreFragment(savedInstanceState);

        // Mode defaults to 1 when the caller sets none.
        int mode = getIntent().getIntExtra(KEY_MODE, 1);
        // 模式为3时先由 ControlRightDialogs 询问, 确认后再开始控制
        if (3 != mode || !ControlRightDialogs.showSwitchControlDialog(this, onRotationChanged(mode), onPanelHidden())) {
            // Starts at once unless mode is 3 and the dialog is shown; then the dialog holds two
            // runnables, one starting this mode and one finishing the activity.
            switchMode(mode);
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Re-set on every start because the PromptManager instance is shared.
        remoteManager.setListener(this);
    }

    /**
     * Wraps switchMode(mode) for the switch-control dialog; the mode is captured as final.
     */
    private Runnable onRotationChanged(final int mode) {
        return new Runnable() {
            @Override
            public void run() {
                switchMode(mode);
            }
        };
    }

    /**
     * Second dialog callback; plain finish() also releases and stops control.
     */
    private Runnable onPanelHidden() {
        return new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
    }

    /**
     * Loading stays visible until eventListener sees ACTION_START_REQUEST, a failure or a server
     * reply.
     */
    private void switchMode(int mode) {
        showLoading();
        dispatchEvent(new Event(RemoteControlHandler.ACTION_START_REQUEST), mode);
    }

    private void onFinish() {
        ImageView controller_back_imageView = (ImageView) findViewById(R.id.controller_back_imageView);
        ImageView controller_keyboard_imageView = (ImageView) findViewById(R.id.controller_keyboard_imageView);
        ImageView controller_setting_imageView = (ImageView) findViewById(R.id.controller_setting_imageView);

        controller_back_imageView.setOnClickListener(this);
        controller_keyboard_imageView.setOnClickListener(this);
        controller_setting_imageView.setOnClickListener(this);

        // 隐藏keyboard 按键
        controller_keyboard_imageView.setVisibility(View.GONE);
    }

    /**
     * Copies each string of controller_setting_array into a fresh list, keeping array order.
     */
    private void setupGestureDetector() {
        settingItems = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.controller_setting_array);
        for (String item : items) {
            settingItems.add(item);
        }
    }

    private void createSettingPopup() {
        settingPopup = new ControllerPopupWindow(this, settingItems);
    }

    /**
     * Three cases: no saved state creates the fragment for the intent's pattern; saved state whose
     * fragment is still found by tag reuses it and adopts the saved pattern; saved state with no
     * fragment creates one for the intent's pattern. For example, a saved 0 with touch_fragment
     * present sets pattern to 0 and re-adds that fragment under touch_fragment.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();
        if (null != savedInstanceState) {

        // Bundle.getInt returns 0, POSITION_TOUCH, when the key is absent.
        int savedPattern = savedInstanceState.getInt(KEY_PATTERN);
        currentFragment = findFragment(savedPattern);
        if (null == currentFragment) {
            currentFragment = createFragment(pattern);
            FragmentUtils.addFragment(R.id.activity_content, fragmentManager, currentFragment, fragmentTag);
        } else {
            pattern = savedPattern;
            FragmentUtils.addFragment(R.id.activity_content, fragmentManager, currentFragment, fragmentTag);
        }
        } else {
            currentFragment = createFragment(pattern);
            FragmentUtils.addFragment(R.id.activity_content, fragmentManager, currentFragment, fragmentTag);
        }
    }

    private void showLoading() {
        // With a dialog prompt, nothing is started here, so loadingAnimation keeps its previous
        // value.
        loadingView = (ImageView) findViewById(R.id.file_loading_view);
        // With a dialog prompt, the loading image is hidden and no animation is started.
        // hideLoading and finish() test this condition before touching loadingAnimation.
        if (remoteManager.isDialog()) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingAnimation = (AnimationDrawable)loadingView.getBackground();
            loadingAnimation.start();
        }
        remoteManager.show(this, false);
    }

    private void hideLoading() {
        // Same isDialog test as showLoading, so the animation is stopped only in the branch that
        // started it.
        if (!remoteManager.isDialog()) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
        // Closes the prompts opened by remoteManager.show.
        remoteManager.dismissAll(this);
    }

    /**
     * 切换下拉菜单
     */
    private void toggleSettingPopup(View anchorView) {
        if (settingPopup.isShowing()) {
            settingPopup.dismiss();
        } else {
            // Passes the current pattern to the popup along with the anchor.
            settingPopup.showAt(anchorView, pattern);
        }
    }

    /**
     * Runs first in finish; sends the heartbeat lock event with false after releasing the prompt
     * manager.
     */
    private void releaseControl() {
        remoteManager.release();
        dispatchEvent(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    @Override
    protected void setupContainer() {
        // An open popup is dismissed first; only with no popup showing does this finish and return
        // the pattern.
        if (settingPopup.isShowing()) {
            settingPopup.dismiss();
        } else {
            finishWithResult();
            EventReporter.trackClick("client_remote_back");
        }
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.controller_topBar);
    }

    /**
     * Returns the current pattern with RESULT_OK so the caller keeps the mode chosen here.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("key_pattern", pattern);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not read; any reply with data counts, and a missing extra gives -1.
        if (requestCode == REQUEST_PATTERN && null != data) {
            int selectedPattern = data.getIntExtra(KEY_PATTERN, -1);
            // Same pattern does nothing. Example: pattern 1 and reply 0 saves display mode 0,
            // removes the body-sense fragment, finds touch_fragment or creates a TouchBarFragment,
            // and adds it under touch_fragment.
            if (selectedPattern != pattern) {
                pattern = selectedPattern;
                ConnectSettings.setDisplayMode(pattern);
                FragmentUtils.removeFragment(fragmentManager, currentFragment);
                currentFragment = findFragment(pattern);
                if (null == currentFragment) {
                    currentFragment = createFragment(pattern);
                }
                FragmentUtils.addFragment(R.id.activity_content, fragmentManager, currentFragment, fragmentTag);
            }
        }
    }

    /**
     * Maps a pattern to a new fragment and sets fragmentTag; any unknown value falls back to body
     * sense.
     */
    private BaseFragment createFragment(int pattern) {
        ProjectionBaseFragment fragment;
        switch (pattern) {
            case ControllerPatternActivity.POSITION_TOUCH:
                fragmentTag = TAG_TOUCH_FRAGMENT;
                fragment = TouchBarFragment.newInstance();
                break;
            case ControllerPatternActivity.POSITION_BODY_SENSE:
                fragmentTag = TAG_BODY_SENSE_FRAGMENT;
                fragment = BodySenseFragment.newInstance();
                break;
            case ControllerPatternActivity.POSITION_KEY:
                fragmentTag = TAG_KEY_FRAGMENT;
                fragment = ControllerFragment.newInstance();
                break;
            default:
                fragmentTag = TAG_BODY_SENSE_FRAGMENT;
                fragment = BodySenseFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * Sets fragmentTag and returns the fragment already added under it, or null. An unknown
     * pattern returns a new BodySenseFragment instead, so callers never create one in that case;
     * -1 gives a new BodySenseFragment tagged body_sense_fragment.
     */
    private BaseFragment findFragment(int pattern) {
        switch (pattern) {
            case ControllerPatternActivity.POSITION_TOUCH:
                fragmentTag = TAG_TOUCH_FRAGMENT;
                break;
            case ControllerPatternActivity.POSITION_BODY_SENSE:
                fragmentTag = TAG_BODY_SENSE_FRAGMENT;
                break;
            case ControllerPatternActivity.POSITION_KEY:
                fragmentTag = TAG_KEY_FRAGMENT;
                break;
            default:
                fragmentTag = TAG_BODY_SENSE_FRAGMENT;
                return BodySenseFragment.newInstance();
        }
        return (BaseFragment)fragmentManager.findFragmentByTag(fragmentTag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so restoreFragment can read it when the activity is recreated.
        outState.putInt(KEY_PATTERN, pattern);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controller_back_imageView:
                finishWithResult();
                EventReporter.trackClick("client_remote_back");
                break;
            case R.id.controller_keyboard_imageView:
                // This button is hidden in onFinish, so this branch runs only if it is made
                // visible again.
                SystemInfoUtils.toggleSoftInput2();
                break;
            case R.id.controller_setting_imageView:
                toggleSettingPopup(v);
                EventReporter.trackClick("client_remote_more");
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Teardown order: release, stop request unless revoked, unregister the handler, release
        // the popup, stop any animation, reset input, unsubscribe, report running time, then
        // finish.
        releaseControl();
        if (!controlRevoked) {
            dispatchEvent(new Event(RemoteControlHandler.ACTION_STOP_REQUEST));
        }
        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE), RemoteControlHandler.class);
        settingPopup.release();
        // loadingAnimation is null when showLoading never took the non-dialog branch.
        if (!remoteManager.isDialog() && loadingAnimation != null) {
            loadingAnimation.stop();
        }
        SystemInfoUtils.resetInputMethodManager();
        unsubscribeTopics(RemoteControlHandler.ACTION_START_REQUEST,
                RemoteControlHandler.ACTION_CONTROL_FAILED,
                RemoteControlHandler.ACTION_CONTROL_OUT_OF_RANGE,
                RemoteControlHandler.ACTION_SERVER_DENY,
                RemoteControlHandler.ACTION_SERVER_EXIT);
        // Duration is reported only once the start request was acknowledged.
        if (controlStartTime != 0) {
            EventReporter.trackDuration("client_remote_control_running_time", controlStartTime);
        }

        super.finish();
    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    @Override
    public void onConfirm() {
        // Both PromptListener callbacks finish with the pattern; only confirm logs the
        // cancel-request click.
        finishWithResult();
        EventReporter.trackClick("client_remote_cancel_request");
    }

    @Override
    public void onCancel() {
        finishWithResult();
    }
}
