/*
 * Runs the main screen of a screen-share client. It shows a connect panel until a connection is
 * confirmed, then swaps to a projection menu panel, and tears everything down on disconnect or
 * finish. onCreate registers a set of handler classes and subscribes one listener to their topics,
 * and that listener routes logout, grant, badge, quiz and desktop-cast events to private methods.
 * Connection state lives in the static pin-verified flag of ConnectSettings: onConfirm sets it,
 * handleDisconnect clears it, and onStop, the back key and state restore all read it.
 * handleDisconnect and finish both end in releaseConnections, which destroys the client singletons
 * and the heartbeat.
 */
package com.renvivex.swstclient.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.desktopcast.DesktopCastMessage;
import com.renvivex.easiair.protocol.quiz.ModeStateChangeMessage;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.cast.DesktopCastController;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.codec.HeartbeatManager;
import com.renvivex.swstclient.codec.LogDialog;
import com.renvivex.swstclient.codec.UpdateHandler;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.connection.DiscoveryClient;
import com.renvivex.swstclient.connection.RemoteDesktopClient;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.controller.ConnectKeyboardView;
import com.renvivex.swstclient.controller.FadeAnimator;
import com.renvivex.swstclient.controller.KeyboardInputBuffer;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.ControlRequestBroadcastHandler;
import com.renvivex.swstclient.event.DesktopCastBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.NotificationHandler;
import com.renvivex.swstclient.event.PinLookupHandler;
import com.renvivex.swstclient.event.QuizHandler;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.event.UpdateDialogHandler;
import com.renvivex.swstclient.fragment.ConnectFragment;
import com.renvivex.swstclient.fragment.ScreenProjectionFragment;
import com.renvivex.swstclient.input.AudioLoader;
import com.renvivex.swstclient.input.DocumentLoader;
import com.renvivex.swstclient.input.VideoLibrary;
import com.renvivex.swstclient.model.ObjectCache;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.service.MusicService;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.FragmentUtils;
import com.renvivex.swstclient.util.ImageFolderCache;
import com.renvivex.swstclient.util.NotificationHelper;
import com.renvivex.swstclient.util.PrefsHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.BadgeDrawable;
import com.renvivex.swstclient.view.ConnectBGAnimationView;
import com.renvivex.swstclient.view.granted.GrantedPopup;
import com.tencent.bugly.beta.UpgradeInfo;

public class MainActivity extends TopBarActivity implements View.OnClickListener, FadeAnimator.AnimationListener,
        ConnectFragment.OnConnectListener {
    // view tag
    private static final String HIDE_TAG = "hide";
    private static final String SHOW_TAG = "show";
    /**
     * Bundle keys under which onSaveInstanceState stores the two fragment tags, so
     * restoreOrCreateFragments can find the fragments again after the activity is recreated.
     */
    private static String CONNECT_FRAGMENT_TAG = "connect_fragment";
    private static String MENU_FRAGMENT_TAG = "menu_fragment";
    /**
     * Static, so it outlives a single activity instance; onDeviceIconChanged sets it when the
     * badge should stay on, and onResume re-applies the badge from it.
     */
    private static boolean deviceIconPinned;
    private static final int MSG_SHOW_CONTROL = 0x123;
    /**
     * Delay between onConfirm and the delayed reveal of the control icon and menu panel.
     */
    private static final long DELAY_MILLIS = 500L;
    // view groups
    private ImageView connectControlView;
    private ImageView deviceImageView;
    private BadgeDrawable deviceDrawable;
    // view logic
    private LogDialog sessionController;
    private ConnectFragment connectFragment;
    /**
     * Tags the FragmentManager assigned when setupGestureDetector added the fragments; they are
     * saved in onSaveInstanceState and read back on restore.
     */
    private String connectFragmentTag, menuFragmentTag;
    /**
     * Shared heartbeat singleton; onConfirm starts it and handleDisconnect stops it.
     */
    private HeartbeatManager connectionManager = HeartbeatManager.getInstance();
    private ScreenProjectionFragment menuFragment;
    private ConnectBGAnimationView bgAnimationView;
    private ConnectKeyboardView keyboardView;
    // activity lifeCycle
    private PowerManager.WakeLock wakeLock;
    private FragmentManager fragmentManager;
    /**
     * False only while finishing because the activity is not the task root, so finish skips
     * teardown and leaves the existing connection alone; finish sets it back to true.
     */
    private boolean shouldDisconnectOnFinish = true;
    /**
     * Handles the single delayed message posted by onConfirm: it makes the control icon visible
     * and switches to the menu panel. handleDisconnect removes a pending message, so disconnecting
     * within the delay keeps the reveal from happening.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_CONTROL) {
                connectControlView.setVisibility(View.VISIBLE);
                showConnectPanel();
            }
        }
    };

    /**
     * Routes the topics subscribed in slideDown. The payload type depends on the event: the grant
     * result is a Boolean, the abnormal-state text a String, quiz and cast events carry their
     * message objects, and only objects[0] is read.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... objects) {
            if (event == null || event.getName() == null)
                return;
            if (matchesName(event, ConnectBroadcastHandler.ACTION_LOGOUT)) {
                // Logout finishes the activity, and finish releases connections and unsubscribes
                // while shouldDisconnectOnFinish is true.
                finish();
            } else if (matchesName(event, ConnectBroadcastHandler.ACTION_SERVER_GRANT)) {
                handleGrantedResult(objects);
            } else if (matchesName(event, ConnectBroadcastHandler.ACTION_EXIT_GRANT)) {
                rejectGranted();
            } else if (matchesName(event, ControlRequestBroadcastHandler.ACTION_CHECK_REQUEST)) {
                onDeviceIconChanged(objects);
            } else if (matchesName(event, ControlRequestBroadcastHandler.ACTION_STATE_ABNORMAL)) {
                ToastUtils.showToast(MainActivity.this, (String) objects[0]);
            } else if (matchesName(event, QuizHandler.ACTION_START_QUIZ)) {
                startQuizMode((ModeStateChangeMessage) objects[0]);
            } else if (matchesName(event, ConnectBroadcastHandler.SERVER_LOCKED_STATE_TOAST)) {
                // The locked-state toast is shown only while the prompt manager reports silent
                // mode; otherwise the event is dropped.
                if (PromptManager.getInstance().isSilent()) {
                    ToastUtils.showToast(MainActivity.this, getString(R.string.lock_mode_locked_hint));
                }
            } else if (matchesName(event, DesktopCastBroadcastHandler.ACTION_START_DESKTOP_CAST)) {
                startDesktopCast((DesktopCastMessage) objects[0]);
            } else if (matchesName(event, DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST)) {
                // A stop request goes to onFinish and the cast activity's stopped response goes to
                // onCancel, which may open the cast activity again.
                onFinish();
            } else if (matchesName(event, DesktopCastBroadcastHandler.ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED)) {
                onCancel();
            }
        }
    };

    /**
     * Re-opens the desktop cast activity when it reports it stopped while the controller is not
     * stopped and the connection is still verified. It passes the message last stored by
     * startDesktopCast.
     */
    private void onCancel() {
        if (!DesktopCastController.getInstance().isStopped()
                && ConnectSettings.isPinVerified()) {
            DesktopCastController.getInstance().startDesktopCastActivity(this, desktopCastMessage);
        }
    }

    private void onFinish() {
        Logger.d(className, "onStopDesktopCast");
        // 已经处于静默状态则不处理消息
        if (PromptManager.getInstance().isSilent()) {
            Logger.d(className, "onStopDesktopCast return");
            return;
        }
        // Closes the cast activity only when not silent; the stored message is kept for a later
        // relaunch.
        DesktopCastController.getInstance().stopDesktopCastActivity();
    }


    /**
     * Last start message received, kept so onCancel can relaunch the cast activity with the same
     * content.
     */
    private DesktopCastMessage desktopCastMessage;

    private void startDesktopCast(DesktopCastMessage message) {
        Logger.d(className, "onStartDesktopCast: " + message);
        // 已经处于静默状态则不处理消息
        if (PromptManager.getInstance().isSilent()) {
            Logger.d(className, "onStartDesktopCast return");
            return;
        }
        // Stored before launching so a later onCancel reuses this message.
        desktopCastMessage = message;
        DesktopCastController.getInstance().startDesktopCastActivity(this, desktopCastMessage);
    }

    private void startQuizMode(ModeStateChangeMessage message) {
        // Quiz mode starts only if the prompt manager contains code 13; otherwise the event is
        // logged as unsupported and dropped.
        if (!PromptManager.getInstance().containsCode(13)) {
            Logger.warn(className, "onStartQuiz receiver non support");
            return;
        }
        QuizActivity.launch(this, message.getMode(), message.getCount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(className, "onCreate");
        // When another activity is already the task root, this instance closes immediately with
        // teardown disabled, so the running session and its subscriptions survive.
        if (!isTaskRoot()) {
            // 不是任务栈根时直接结束页面
            Logger.d(className, "isn`t task root");

            // 此时finish不断开连接
            shouldDisconnectOnFinish = false;
            finish();
        } else {
            // 没有会话信息时启动闪屏页
            if (SessionManager.getInstance().getInfo() == null) {
                Intent splashIntent = new Intent(this, SplashScreenActivity.class);
                startActivity(splashIntent);
                // Returning here skips setContentView, so no views, wake lock or subscriptions are
                // created for this instance.
                finish();
                return;
            }
            setContentView(R.layout.activity_main);
            // Order matters: handlers are registered first, setupContainer finds the views, and
            // then initContent runs, whose restore path uses connectControlView.
            sessionController = new LogDialog(this);
            slideDown();
            setupContainer();
            initContent(savedInstanceState);
            // 检查更新
            UpdateHandler.getInstance().checkUpdate(false, false);
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // Partial wake lock keeps the CPU running with the screen off; it is only acquired in
            // onStop while connected.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The update-dialog subscription exists only between onStart and onStop, so an upgrade
        // dialog is shown only while the activity is visible.
        subscribeTopics(new EventListener() {

            @Override
            public void onEvent(Event event, Object... objects) {
                if (event.equals(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG)) {
                    DialogUtils.showUpgradeDialog((UpgradeInfo) objects[0], MainActivity.this);
                }
            }
        }, UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
        // 释放休眠锁
        releaseWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.resumeSession(this);
        // 静默状态下显示设备图标
        if (PromptManager.getInstance().isSilent()) {
            // deviceImageView is shown in silent mode; rejectGranted is what hides it again.
            deviceImageView.setVisibility(View.VISIBLE);
        }
        // Re-applies a badge pinned while this screen was not in front.
        if (deviceIconPinned) {
            deviceDrawable.setShowBadge(true);
        }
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
        // While connected, leaving the screen takes the wake lock so the session keeps running;
        // onStart, handleDisconnect and finish release it.
        if (ConnectSettings.isPinVerified()) {
            // 申请休眠锁
            wakeLock.acquire();
            slideUp();
        }
    }

    /**
     * Dismisses the grant popup only when the app is still in front but another activity is on
     * top; the popup reference is kept.
     */
    private void slideUp() {
        // 只有应用在前台但是当前页面不在前台需要取消授权弹窗
        if (grantedDialog != null
                && SystemInfoUtils.isAppInForeground(this)
                && !SystemInfoUtils.isTopActivity(this, MainActivity.class.getName())) {
            grantedDialog.dismiss();
        }
    }

    /**
     * Registers the handler classes and subscribes eventListener. finish() removes exactly these
     * when it disconnects.
     */
    private void slideDown() {
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT),
                PinLookupHandler.class,
                ConnectBroadcastHandler.class,
                HeartbeatHandler.class,
                ControlRequestBroadcastHandler.class,
                ScreenShareHandler.class,
                NotificationHandler.class,
                QuizHandler.class,
                DesktopCastBroadcastHandler.class);
        subscribeTopics(eventListener,
                ConnectBroadcastHandler.ACTION_LOGOUT,
                ConnectBroadcastHandler.ACTION_SERVER_GRANT,
                ConnectBroadcastHandler.ACTION_EXIT_GRANT,
                ControlRequestBroadcastHandler.ACTION_CHECK_REQUEST,
                ControlRequestBroadcastHandler.ACTION_STATE_ABNORMAL,
                QuizHandler.ACTION_START_QUIZ,
                ConnectBroadcastHandler.SERVER_LOCKED_STATE_TOAST,
                DesktopCastBroadcastHandler.ACTION_START_DESKTOP_CAST,
                DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST,
                DesktopCastBroadcastHandler.ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED);
    }

    /**
     * 设置各个View的监听器
     */
    private void setupContainer() {
        connectControlView = (ImageView) findViewById(R.id.connect_control_imageView);
        // Starts in the hidden state, so the first click in toggleControl shows the menu panel.
        connectControlView.setTag(HIDE_TAG);
        connectControlView.setOnClickListener(this);

        ImageView settingView = (ImageView) findViewById(R.id.ic_about);
        settingView.setImageResource(R.drawable.settings_icon);
        settingView.setOnClickListener(this);
        deviceImageView = (ImageView) findViewById(R.id.device_imageView);
        // Wrapping the icon lets the badge be toggled later without replacing the image.
        deviceDrawable = BadgeDrawable.wrap(this, getDrawable(R.drawable.icon_device));
        deviceImageView.setImageDrawable(deviceDrawable);
        deviceImageView.setOnClickListener(this);
    }

    private void initContent(Bundle savedInstanceState) {
        // 初始化成员变量
        bgAnimationView = (ConnectBGAnimationView) findViewById(R.id.bg_animation_view);
        keyboardView = (ConnectKeyboardView) findViewById(R.id.connect_keyboard_gridView);
        // Hands the keyboard view to the static KeyboardInputBuffer so input can reach it from
        // outside the activity.
        KeyboardInputBuffer.setKeyboardView(keyboardView);
        restoreOrCreateFragments(savedInstanceState);
        // 为动画容器设置回调
        bgAnimationView.setAnimatorListener(menuFragment);
    }

    /**
     * Either finds the fragments again by saved tag after recreation, or creates fresh ones and
     * forces a disconnected state, then shows the panel that fits the connection flag.
     */
    private void restoreOrCreateFragments(Bundle savedInstanceState) {
        // 保存和初始化各个Fragment
        fragmentManager = getFragmentManager();
        // 保存Fragment的情况下重建
        if (savedInstanceState != null) {
            connectFragmentTag = savedInstanceState.getString(CONNECT_FRAGMENT_TAG);
            menuFragmentTag = savedInstanceState.getString(MENU_FRAGMENT_TAG);
            Fragment fragment = fragmentManager.findFragmentByTag(connectFragmentTag);
            if (fragment != null && fragment instanceof ConnectFragment) {
                connectFragment = (ConnectFragment) fragment;
                // The restored fragment still needs this new activity instance as its connect and
                // panel listener.
                connectFragment.setOnConnectListener(this);
                connectFragment.setPanelListener(this);
            } else {
                Logger.warn(className, "cannot find connectFragment on savedInstanceState: " + connectFragmentTag);
            }
            fragment = fragmentManager.findFragmentByTag(menuFragmentTag);
            if (fragment != null && fragment instanceof ScreenProjectionFragment) {
                menuFragment = (ScreenProjectionFragment) fragment;
            } else {
                Logger.warn(className, "cannot find menuFragment on savedInstanceState: " + menuFragmentTag);
            }
        } else {
            // 新建FragmentA
            connectFragment = ConnectFragment.newInstance();
            connectFragment.setOnConnectListener(this);
            connectFragment.setPanelListener(this);
            // 无保存实例状态强制标识设置为未连接状态
            ConnectSettings.setPinVerified(false);
            Logger.d(className, "ConnectFragment newInstance");
            // 确保底层网络状态处于未连接状态
            releaseConnections();
            // 新建FragmentB
            menuFragment = ScreenProjectionFragment.newInstance();
        }
        // 添加到ContainerView中
        setupGestureDetector();
        // On a fresh start the flag was just set false, so only a restore of a connected session
        // takes this branch: control icon visible in the shown state, connect fragment hidden and
        // menu functions on. Every other case resets the connect fragment and hides the menu.
        if (savedInstanceState != null && ConnectSettings.isPinVerified()) {
            connectControlView.setVisibility(View.VISIBLE);
            setControlShown();
            FragmentUtils.hideFragment(fragmentManager, connectFragment);
            menuFragment.setFunctionVisible(true);
        } else {
            connectFragment.resetConnect();
            FragmentUtils.hideFragment(fragmentManager, menuFragment);
        }
    }

    /**
     * Adds both fragments to activity_content, menu first and then connect, and records the tags
     * the manager assigned so onSaveInstanceState can save them.
     */
    private void setupGestureDetector() {
        FragmentUtils.addFragment(R.id.activity_content, fragmentManager, menuFragment);
        FragmentUtils.addFragment(R.id.activity_content, fragmentManager, connectFragment);
        if (menuFragment != null) {
            menuFragmentTag = menuFragment.getTag();
        }
        if (connectFragment != null) {
            connectFragmentTag = connectFragment.getTag();
        }
    }

    private void setControlHidden() {
        // The tag doubles as the panel state that toggleControl and onKeyDown read.
        connectControlView.setImageResource(R.drawable.bg_hide);
        connectControlView.setTag(HIDE_TAG);
        connectControlView.setContentDescription(HIDE_TAG);
    }

    private void setControlShown() {
        connectControlView.setImageResource(R.drawable.bg_show);
        connectControlView.setTag(SHOW_TAG);
        connectControlView.setContentDescription(SHOW_TAG);
    }

    /**
     * 显示连接信息界面
     */
    private void showConnectPanel() {
        // Hides the connect fragment and shows the menu fragment with the show and hide animators,
        // then marks the control as shown.
        bgAnimationView.show();
        FragmentUtils.hideFragmentWithAnimation(fragmentManager, connectFragment);
        FragmentUtils.addFragmentWithAnimation(R.id.activity_content, fragmentManager, menuFragment, R.animator.framgment_show, R.animator.framgment_hide);
        setControlShown();
    }

    /**
     * 隐藏连接信息界面
     */
    private void hideConnectPanel() {
        // The reverse of showConnectPanel: the connect fragment comes back, the menu fragment is
        // hidden and the control returns to the hidden state.
        bgAnimationView.hide();
        FragmentUtils.addFragmentWithDefaultAnimation(R.id.activity_content, fragmentManager, connectFragment);
        FragmentUtils.hideFragment(fragmentManager, menuFragment, R.animator.framgment_show, R.animator.framgment_hide);
        setControlHidden();
    }

    /*
     * 获取MenuFragment
     * */
    public ScreenProjectionFragment getMenuFragment() {
        return menuFragment;
    }

    /**
     * Resets the views first, then closes the network clients, then clears the media and document
     * caches.
     */
    private void resetConnectUi() {
        Logger.d(className, "reset");
        resetViews();
        releaseConnections();
        releaseSingletons();
    }

    private void resetViews() {
        // Hides the control icon, releases the current projection, and puts the connect fragment
        // back with its panel visible and the menu functions off.
        connectControlView.setVisibility(View.GONE);
        menuFragment.releaseProjection();
        FragmentUtils.addFragment(R.id.activity_content, fragmentManager, connectFragment);
        connectFragment.setPanelVisible(true);
        menuFragment.setFunctionVisible(false);
        bgAnimationView.reset();
    }

    private void releaseSingletons() {
        VideoLibrary.getInstance().release();
        AudioLoader.getInstance().clear();
        ImageFolderCache.getInstance().release();
        DocumentLoader.getInstance().clear();
    }

    public void loggerClick(View v) {
        // Each tap is counted by the LogDialog created in onCreate.
        sessionController.countTap();
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.connect_control_imageView:
                toggleControl();
                break;
            case R.id.device_imageView:
                startActivity(new Intent(this, DeviceListActivity.class));
                EventReporter.trackClick("client_enter_device_list");
                break;
            case R.id.ic_about:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                EventReporter.trackClick("client_settings_use");
                break;
            default:
                break;
        }
    }

    private void toggleControl() {
        // The tag set by setControlShown or setControlHidden decides which panel to show next.
        if (connectControlView.getTag().equals(HIDE_TAG)) {
            showConnectPanel();
            EventReporter.trackClick("client_connect_hide_view");
        } else {
            hideConnectPanel();
            EventReporter.trackClick("client_connect_show_view");
        }
    }

    /**
     * Each client is destroyed only if it is initialized or active, except CommandClient, which is
     * always destroyed. The heartbeat is stopped and AvPlaybackController is unregistered. This
     * runs on a fresh start, on disconnect and on finish.
     */
    private void releaseConnections() {
        Logger.d(className, "releaseSocket");
        if (CacheManager.isInitialized()) {
            CacheManager.getInstance().destroy();
        }
        // stop RemoteDesktopClient
        if (RemoteDesktopClient.isActive()) {
            RemoteDesktopClient.getInstance().destroy();
        }
        // stop VideoClient
        if (VideoClient.isActive()) {
            VideoClient.getInstance().destroy();
        }
        // stop discoveryClient
        if (DiscoveryClient.isRunning()) {
            DiscoveryClient.getInstance().destroy();
        }
        // stop CommandClient
        CommandClient.getInstance().destroy();
        HeartbeatManager.getInstance().stop();

        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE),
                AvPlaybackController.class);
    }

    private void handleDisconnect() {
        Logger.d(className, "onDisconnectAction");
        // Order: stop the music service, cancel a pending reveal, stop the heartbeat, clear the
        // flag, reset the UI and clients, drop the wake lock, and revert the grant state.
        stopMusicService();
        timeoutHandler.removeMessages(MSG_SHOW_CONTROL);
        connectionManager.stop();
        ConnectSettings.setPinVerified(false);
        resetConnectUi();
        releaseWakeLock();
        rejectGranted();
    }

    /**
     * connectStartTime of zero means no duration is pending. Example: onConfirm at an elapsed time
     * of 10000 reports the duration from 10000, then resets to zero, so a second call for the same
     * connection reports nothing.
     */
    private void reportConnectionStats() {
        // 结束连接上屏时长
        EventReporter.endTimedEvent("client_push_screen_running_time");

        // remove保存global cache
        ObjectCache.getInstance().removeStrong("client_first_use_function");

        // end duration
        if (connectStartTime != 0) {
            // Report Connecting Duration
            EventReporter.trackDuration("client_connect_connecting_time", connectStartTime);
            connectStartTime = 0;
        }
    }

    private void releaseWakeLock() {
        // wakeLock is null when onCreate returned early, and the isHeld check avoids releasing a
        // lock that is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            // 释放唤醒锁
            wakeLock.release();
        }
    }

    private void handleGrantedResult(Object... args) {
        // args[0] must be a Boolean. True switches the prompt manager to mode 2 and shows the
        // device icon; false reverts through rejectGranted.
        boolean granted = (Boolean) args[0];
        if (granted) {
            PromptManager.getInstance().switchMode(2);
            deviceImageView.setVisibility(View.VISIBLE);
            showGrantedDialog();
        } else {
            rejectGranted();
        }
    }

    private GrantedPopup grantedDialog;
    private long connectStartTime;

    private void showGrantedDialog() {
        // The popup appears at most once per install of the preference; the key is set right after
        // the first show.
        boolean isGranted = PrefsHelper.getBoolean2("key_granted");
        if (!isGranted) {
            grantedDialog = new GrantedPopup(this);
            grantedDialog.show(deviceImageView);
            PrefsHelper.putBoolean("key_granted", true);
        }
    }

    /**
     * Shared by a denied grant, an exit-grant event and handleDisconnect. It returns to mode 1,
     * clears device state, hides the icon, removes notice and notification 1, drops the popup and
     * clears the badge.
     */
    private void rejectGranted() {
        PromptManager.getInstance().switchMode(1);
        DeviceStateManager.getInstance().clear();
        deviceImageView.setVisibility(View.GONE);
        removeNotice();
        NotificationHelper.cancelNotification(1);
        if (grantedDialog != null) {
            grantedDialog.dismiss();
            grantedDialog = null;
        }
        clearDeviceIconState();
    }

    private void onDeviceIconChanged(Object... objects) {
        // True clears the badge and the pin; false shows the badge and pins it so onResume shows
        // it again.
        boolean show = (boolean) objects[0];
        if (show) {
            clearDeviceIconState();
        } else {
            deviceDrawable.setShowBadge(true);
            deviceIconPinned = true;
        }
    }

    private void clearDeviceIconState() {
        deviceDrawable.setShowBadge(false);
        deviceIconPinned = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed. When connected with the connect panel in front, it switches to
        // the menu panel; otherwise the task moves to the background instead of finishing, which
        // keeps the connection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果处于连接模式，显示连接信息界面
            if (connectControlView.getTag().equals(HIDE_TAG) && ConnectSettings.isPinVerified()) {
                showConnectPanel();
            } else {
                moveTaskToBack(false);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onConnectError(final String reason) {
        Logger.d(className, "onServerDisconnect");
        // Disconnect and fragment updates are posted to the UI thread, while the stats and the new
        // session run at once on the calling thread, possibly before the runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleDisconnect();
                connectFragment.showErrorTip(reason);
                connectFragment.resetConnect();
            }
        });
        reportConnectionStats();
        EventReporter.startSession();
    }

    @Override
    public void onPanelHidden() {
        Logger.d(className, "onDisconnect");
        // 移除旧的ConnectFragment并替换成新实例
        FragmentUtils.removeFragment(fragmentManager, connectFragment);
        connectFragment = ConnectFragment.newInstance();
        connectFragment.setOnConnectListener(this);
        connectFragment.setPanelListener(this);
        // 清除连接状态
        handleDisconnect();
        reportConnectionStats();
        EventReporter.startSession();
    }

    @Override
    public void onConfirm() {
        // Guarded by the flag, so a repeated confirm while connected is only logged. Otherwise it
        // starts the heartbeat, sets the flag, expands the background, schedules the reveal after
        // DELAY_MILLIS, records the start time and starts the music service.
        if (!ConnectSettings.isPinVerified()) {
            connectionManager.start();
            ConnectSettings.setPinVerified(true);
            bgAnimationView.expand();
            timeoutHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTROL, DELAY_MILLIS);
            connectStartTime = SystemClock.elapsedRealtime();
            // 连接成功后launch媒体服务
            startMusicService();
        } else {
            // 正在连接时重复回调直接忽略
            Logger.warn(className, "has already connected");
        }
    }

    private void startMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        startService(intent);
    }

    private void stopMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        stopService(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tags are written before super so restoreOrCreateFragments can read them back.
        outState.putString(CONNECT_FRAGMENT_TAG, connectFragmentTag);
        outState.putString(MENU_FRAGMENT_TAG, menuFragmentTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        Logger.d(className, "finish");
        // Teardown mirrors slideDown: the same topics are unsubscribed and the same handler
        // classes removed, then both fragments are removed and fragmentManager dropped.
        if (shouldDisconnectOnFinish) {
            Logger.d(className, "disconnect on MainActivity finish");
            releaseConnections();
            unsubscribeTopics(ConnectBroadcastHandler.ACTION_LOGOUT,
                    ConnectBroadcastHandler.ACTION_SERVER_GRANT,
                    ConnectBroadcastHandler.ACTION_EXIT_GRANT,
                    ControlRequestBroadcastHandler.ACTION_CHECK_REQUEST,
                    ControlRequestBroadcastHandler.ACTION_STATE_ABNORMAL,
                    QuizHandler.ACTION_START_QUIZ,
                    ConnectBroadcastHandler.SERVER_LOCKED_STATE_TOAST,
                    DesktopCastBroadcastHandler.ACTION_START_DESKTOP_CAST,
                    DesktopCastBroadcastHandler.ACTION_STOP_DESKTOP_CAST,
                    DesktopCastBroadcastHandler.ACTION_RESPONSE_DESKTOP_CAST_ACTIVITY_STOPPED);
            dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE),
                    PinLookupHandler.class,
                    ConnectBroadcastHandler.class,
                    HeartbeatHandler.class,
                    ControlRequestBroadcastHandler.class,
                    ScreenShareHandler.class,
                    NotificationHandler.class,
                    QuizHandler.class,
                    DesktopCastBroadcastHandler.class);
            FragmentUtils.removeFragment(fragmentManager, connectFragment);
            FragmentUtils.removeFragment(fragmentManager, menuFragment);
            fragmentManager = null;
        }
        // Reset for any later finish call; the wake lock is released whether or not teardown ran.
        shouldDisconnectOnFinish = true;
        releaseWakeLock();
        super.finish();
    }

    @Override
    public void onEnd(boolean hidden) {
        // When an animation ends without hiding, the menu functions become visible.
        if (menuFragment != null && !hidden) {
            menuFragment.setFunctionVisible(true);
        }
    }

    @Override
    public void onStart(boolean showQuitKeyboard) {
        // When the quit keyboard is to be shown, menu functions are hidden and cancel is enabled
        // on the connect fragment.
        if (menuFragment != null && showQuitKeyboard) {
            menuFragment.setFunctionVisible(false);
        }
        if (connectFragment != null && showQuitKeyboard) {
            connectFragment.enableCancel();
        }
    }

    @Override
    protected View getTopBarView() {
        // Supplies the top_bar view from activity_main to TopBarActivity.
        return findViewById(R.id.top_bar);
    }

}
