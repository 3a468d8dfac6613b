/*
 * Shows the devices that are connected now, in the order DeviceStateManager sorts them, and lets
 * the user act on each device row, switch the lock mode or give up the grant. Row actions from
 * DeviceAdapter become dispatched events. The replies come back through one listener, which
 * re-enables the row's buttons, shows a loading image or opens a confirm dialog. The device list,
 * adapter and count label are built once in onCreate and refilled in place when the list-change
 * event or a new intent arrives. The listener is subscribed after the views exist, and every call
 * to finish unsubscribes the same six topics.
 */
package com.renvivex.swstclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.DeviceAdapter;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.ControlRequestBroadcastHandler;
import com.renvivex.swstclient.event.NotificationHandler;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.model.ServerConnection;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.SpaceItemDecoration;

import java.util.List;

/**
 * 连接的设备列表管理界面
 */
public class DeviceListActivity extends EventActivity implements View.OnClickListener, DeviceAdapter.OnDeviceActionListener {

    /**
     * Eight dp converted to pixels once; it supplies three of the four spacing values passed to
     * the item decoration.
     */
    private static final int ITEM_SPACING = DialogUtils.dipToPx(8);

    private RecyclerView deviceRecyclerView;
    private DeviceAdapter deviceAdapter;
    private ImageView backButton;
    private ImageView exitButton;

    private TextView deviceCountText;

    private ImageView lockModeButton;

    /**
     * The same list object is handed to the adapter; onFinish clears and refills it instead of
     * reassigning it, then notifies the adapter it was given.
     */
    private List<ServerConnection> devices;

    /**
     * Routes each subscribed event by name to one handler; each handler casts args by position, so
     * senders must keep that order and those types.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            // An event with no name cannot match any topic and is dropped.
            if (null == event || null == event.getName()) {
                return;
            }
            if (matchesName(event, ConnectBroadcastHandler.ACTION_SERVER_GRANT)) {
                finishIfDenied(args);
            } else if (matchesName(event, ControlRequestBroadcastHandler.ACTION_DEVICE_LIST_CHANGE)) {
                onFinish();
            } else if (matchesName(event, ConnectBroadcastHandler.ACTION_REPORT_STATE)) {
                updateLoadingState(args);
            } else if (matchesName(event, ControlRequestBroadcastHandler.ACTION_CONTROL_CONFIRM)) {
                showSwitchControlDialog(args);
            } else if (matchesName(event, ConnectBroadcastHandler.ACTION_REPORT_ADDITION_STATE)) {
                showDeviceLoading(args);
            } else if (matchesName(event, ConnectBroadcastHandler.SERVER_LOCK_STATE_CHANGE)) {
                // args[0] is the new lock state as a Boolean.
                updateLockIcon((Boolean) args[0]);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // While this screen is open it stops listening to the screen-request topic and both
        // notification-clear topics, then dispatches the two clear events once.
        unsubscribeTopics(ScreenShareHandler.ACTION_SERVER_ASK_SCREEN,
                NotificationHandler.ACTION_CLEAR_INSIDE, NotificationHandler.ACTION_CLEAR_OUTSIDE);
        // Asks for a request check, passing true as its only argument.
        dispatchEvent(new Event(ControlRequestBroadcastHandler.ACTION_CHECK_REQUEST), true);
        dispatchEvent(new Event(NotificationHandler.ACTION_CLEAR_INSIDE));
        dispatchEvent(new Event(NotificationHandler.ACTION_CLEAR_OUTSIDE));
        // Views and list are built before subscribing, because the handlers use lockModeButton,
        // devices, deviceAdapter and deviceCountText, which stay null until these two calls run.
        onConfirm();
        onCancel();
        onPanelHidden();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the new-request topic stays unsubscribed even after the activity
        // comes back to the foreground.
        unsubscribeTopics(ControlRequestBroadcastHandler.ACTION_NEW_REQUEST);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the existing instance only reloads the device list and count.
        onFinish();
    }

    @Override
    protected boolean slideDown() {
        return false;
    }

    /**
     * 监听广播，分析处理广播数据
     */
    private void onPanelHidden() {
        // Subscribes the six topics that finish unsubscribes; when adding a topic, keep the two
        // lists in step.
        subscribeTopics(eventListener,
                ControlRequestBroadcastHandler.ACTION_DEVICE_LIST_CHANGE, ConnectBroadcastHandler.ACTION_SERVER_GRANT,
                ConnectBroadcastHandler.ACTION_REPORT_STATE,
                ControlRequestBroadcastHandler.ACTION_CONTROL_CONFIRM,
                ConnectBroadcastHandler.ACTION_REPORT_ADDITION_STATE, ConnectBroadcastHandler.SERVER_LOCK_STATE_CHANGE);
    }

    /**
     * 初始化UI组件
     */
    private void onConfirm() {
        backButton = (ImageView) findViewById(R.id.back_imageView);
        exitButton = (ImageView) findViewById(R.id.exit_imageView);
        lockModeButton = (ImageView) findViewById(R.id.lock_mode_imageView);
        // The lock button is made visible only when the prompt is shown; otherwise it keeps the
        // visibility set by the layout.
        if (PromptManager.getInstance().isShown()) {
            lockModeButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        lockModeButton.setOnClickListener(this);
        // The icon starts from the current active state, and SERVER_LOCK_STATE_CHANGE events then
        // keep it up to date.
        updateLockIcon(PromptManager.getInstance().isActive());
    }

    /**
     * 用当前的设备列表配置界面数据，准备用于显示
     */
    private void onCancel() {
        deviceRecyclerView = (RecyclerView) findViewById(R.id.device_recyclerView);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceRecyclerView.addItemDecoration(new SpaceItemDecoration(ITEM_SPACING, 0, ITEM_SPACING, ITEM_SPACING));
        // The count label and the adapter both use this snapshot; for example, three devices put
        // "3" into the count string.
        devices = DeviceStateManager.getInstance().getSortedDevices();

        deviceCountText = (TextView) findViewById(R.id.device_num_textView);
        deviceCountText.setText(getString(R.string.connected_device_count, Integer.toString(devices.size())));
        deviceAdapter = new DeviceAdapter(this, devices);
        deviceAdapter.setListener(this);
        deviceRecyclerView.setAdapter(deviceAdapter);
    }

    /**
     * 未获授权时关闭本窗口
     *
     * @param args args[0] 是否授权
     */
    private void finishIfDenied(Object... args) {
        // Unboxes args[0]; only false closes the screen, and true leaves it open.
        if (!(Boolean) args[0]) {
            finish();
        }
    }

    /**
     * 重新加载设备列表并刷新显示
     */
    private void onFinish() {
        // Clears and refills the same list in place, then notifies the adapter and rewrites the
        // count so both match the new size.
        devices.clear();
        devices.addAll(DeviceStateManager.getInstance().getSortedDevices());
        deviceAdapter.notifyDataSetChanged();
        deviceCountText.setText(getString(R.string.connected_device_count, Integer.toString(devices.size())));
    }

    /**
     * 弹出提示框，确认取消
     */
    private void setupGestureDetector() {
        // Confirm runs createQuitRunnable; the cancel action is null, so cancelling only closes
        // the dialog.
        DialogUtils.showConfirmDialog(this, getString(R.string.quit_grant_title), getString(R.string.quit_grant_content),
                getString(R.string.confirm), getString(R.string.cancel),
                createQuitRunnable(), null, false);
        // The click is reported when the dialog opens, whichever button the user picks.
        EventReporter.trackClick("client_cancel_device_manager");
    }

    /**
     * 按钮点击完成前，阻塞所有的点击事件；点击完成后，开放所有的点击事件
     *
     * @param args 两个按钮视图及是否成功
     */
    private void updateLoadingState(Object... args) {
        // args[0] and args[1] are the row's two buttons and args[2] is a Boolean success flag;
        // onAction made the buttons unclickable, and they are made clickable again here in both
        // cases.
        ImageView impl1 = (ImageView) args[0];
        ImageView impl2 = (ImageView) args[1];
        impl1.setClickable(true);
        impl2.setClickable(true);
        boolean success = (Boolean) args[2];
        // On success the first button is hidden and loses its listener and image, and the second
        // shows the loading image with no listener, so further taps on either do nothing.
        if (success) {
            impl1.setVisibility(View.INVISIBLE);
            impl1.setOnClickListener(null);
            impl1.setImageDrawable(null);

            impl2.setImageResource(R.drawable.anim_loading);
            impl2.setOnClickListener(null);
        }
    }

    /**
     * 切换控制权时，需要通知用户
     *
     * @param args 两个按钮视图及功能类型
     */
    private void showSwitchControlDialog(Object... args) {
        View impl1 = (View) args[0];
        View impl2 = (View) args[1];
        impl1.setClickable(true);
        impl2.setClickable(true);
        // args[2] is the function type as an Integer, carried into the confirm callback.
        int type = (Integer) args[2];
        // The content names the identity that holds control now; confirm re-sends
        // ACTION_REPORT_STATE for the same buttons and type, and cancel does nothing more, leaving
        // the buttons clickable because they were re-enabled above.
        DialogUtils.showConfirmDialog(this, getString(R.string.switching_control_right_title),
                getString(R.string.switching_control_right_content, DeviceStateManager.getInstance().findConnectedIdentity()),
                getString(R.string.confirm), getString(R.string.cancel),
                createSwitchRunnable(impl1, impl2, type), null, false);
    }

    /**
     * 恢复按钮点击，成功时显示加载动画
     *
     * @param args 按钮视图及是否成功
     */
    private void showDeviceLoading(Object... args) {
        // args[0] is the view disabled in onDeviceClick and args[1] is a Boolean success flag.
        ImageView view = (ImageView) args[0];
        view.setClickable(true);
        if ((Boolean) args[1]) {
            view.setImageResource(R.drawable.anim_loading);
            view.setOnClickListener(null);
        }
    }

    /**
     * 确认切换控制权的回调，派发ACTION_REPORT_STATE事件
     *
     * @param impl1 按钮视图
     * @param impl2 按钮视图
     * @param type  功能类型
     * @return 回调
     */
    private Runnable createSwitchRunnable(final View impl1, final View impl2, final int type) {
        return new Runnable() {
            @Override
            public void run() {
                // Sends the same event as onAction, with true added as a fourth argument after the
                // type.
                dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_REPORT_STATE), impl1, impl2, type, true);
            }
        };
    }

    /**
     * 确认退出的回调，派发ACTION_EXIT_GRANT并关闭界面
     *
     * @return 回调
     */
    private Runnable createQuitRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Sends the exit event first, then closes through finish, which also unsubscribes
                // the listener.
                dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_EXIT_GRANT));
                finish();
            }
        };
    }

    /**
     * 检查旧版本连接（版本号小于5）能否处理该请求
     *
     * @param connection 连接
     * @param type       功能类型
     * @return true 旧版本且映射后的状态为16，此时请求无法进行
     */
    private boolean isRequestAllowed(ServerConnection connection, int type) {
        // Only connections below version 5 are checked; for example, version 4 whose chosen
        // function maps to 16 for this type gives true, while version 5 or higher gives false
        // without looking at its functions.
        boolean version = connection.getVersion() < 5;
        if (version) {
            Function function = DeviceStateManager.getInstance().selectFunction(connection.getFunctions());
            int state = DeviceStateManager.getInstance().mapState(function.getState(), type);
            return state == 16;
        }
        // Reached only when version is false, so this returns false.
        return version;
    }

    /**
     * 处理返回、退出和锁定模式按钮的点击
     *
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        // Back closes at once and then reports the click; exit only opens the confirm dialog, so
        // closing waits for its confirm.
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                EventReporter.trackClick("client_exit_device_list");
                break;

            case R.id.exit_imageView:
                setupGestureDetector();
                break;

            case R.id.lock_mode_imageView:
                toggleLockMode();
                break;

            default:
                break;
        }
    }

    /**
     * 切换锁定模式并上报
     */
    private void toggleLockMode() {
        dispatchEvent(new Event(ConnectBroadcastHandler.CHANGE_SERVER_LOCK_STATE));
        // isActive is read after the change event is dispatched; true is reported as "off" and
        // false as "on".
        EventReporter.trackEvent("client_lock_mode_switch", "switch_state", PromptManager.getInstance().isActive() ? "off" : "on");
    }

    /**
     * 动态更新“锁定”按钮状态
     *
     * @param isLocked true 锁定，显示锁定图标；false 未锁定，显示未锁定图标
     */
    private void updateLockIcon(boolean isLocked) {
        if (isLocked) {
            lockModeButton.setImageResource(R.drawable.icon_locked);
        } else {
            lockModeButton.setImageResource(R.drawable.icon_unlocked);
        }
    }

    /**
     * Left empty, so this screen adds nothing to the container setup.
     */
    @Override
    protected void setupContainer() {
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.topBar);
    }

    @Override
    public void finish() {
        // Unsubscribes the six topics from onPanelHidden before the base finish runs; the back
        // button, the quit confirm and a denied grant all close through here.
        unsubscribeTopics(ControlRequestBroadcastHandler.ACTION_DEVICE_LIST_CHANGE,
                ConnectBroadcastHandler.ACTION_SERVER_GRANT,
                ConnectBroadcastHandler.ACTION_REPORT_STATE,
                ControlRequestBroadcastHandler.ACTION_CONTROL_CONFIRM,
                ConnectBroadcastHandler.ACTION_REPORT_ADDITION_STATE,
                ConnectBroadcastHandler.SERVER_LOCK_STATE_CHANGE);
        super.finish();
    }

    /**
     * Called by the adapter for a row action; the tag on view2 must hold the row's
     * ServerConnection.
     */
    @Override
    public void onAction(View view1, View view2, int type) {
        //用户点击后，关闭所有的点击事件
        view1.setClickable(false);
        view2.setClickable(false);

        ServerConnection oldConnection = (ServerConnection) view2.getTag();
        // When this returns true, the request is not sent and only the toast appears, and the two
        // views are left unclickable here.
        if (isRequestAllowed(oldConnection, type)) {
            // 旧版本客户端无法处理该请求，提示失败
            ToastUtils.showToast(this, oldConnection.getDeviceName() + getString(R.string.request_screen_failed) + "\n" +
                    getString(R.string.client_version_too_old));
        } else {
            dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_REPORT_STATE), view1, view2, type);
        }
        // Reported in both branches, including the refused one.
        reportDeviceState(oldConnection, type);
    }

    @Override
    public void onDeviceClick(View view) {
        view.setClickable(false);
        dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_REPORT_ADDITION_STATE), view);
        EventReporter.trackClick("client_media_close");
    }

    private void reportDeviceState(ServerConnection connection, int type) {
        // Builds a granted result with false and reads its first function; state 16 reports one
        // fixed click, and any other state builds an event name from a type prefix and a state
        // suffix.
        Function function = DeviceStateManager.getInstance().buildGranted(connection, type, false).getFunctions()[0];
        if (function.getState() == 16) {
            EventReporter.trackClick("client_show_client_screen");
        } else {
            String message = onRotationChanged(function.getType());
            // For example, type 8 with state 17 gives "client_media_agree"; an unlisted type or
            // state sends nothing.
            if (message != null) {
                String state = getStateSuffix(function.getState());
                if (state != null) {
                    EventReporter.trackEvent("client_" + message + state, "authorization_window", "devices");
                }
            }
        }
    }

    /**
     * Types 5 and 6 share one prefix; any type not listed returns null.
     */
    private String onRotationChanged(int type) {
        String host = null;
        switch (type) {
            case 4:
                host = "desktop_mirroring_";
                break;
            case 5:
                host = "screen_mirroring_";
                break;
            case 7:
                host = "camera_";
                break;
            case 8:
                host = "media_";
                break;
            case 3:
                host = "control_";
                break;
            case 9:
                host = "photo_";
                break;
            case 11:
                host = "file_";
                break;
            case 6:
                host = "screen_mirroring_";
                break;
        }
        return host;
    }

    /**
     * Only codes 17, 18 and 19 get a suffix; any other code returns null and the report is
     * skipped.
     */
    private String getStateSuffix(int type) {
        String result = null;
        switch (type) {
            case 19:
                result = "close";
                break;
            case 17:
                result = "agree";
                break;
            case 18:
                result = "reject";
                break;
        }
        return result;
    }
}
