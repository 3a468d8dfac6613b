/*
 * Turns app events into outgoing protocol commands for the connection to a receiver, and turns the
 * server's messages into further events. The constructor registers this handler's actions with the
 * base class and registers a Wi-Fi network-state receiver, which destroy unregisters.
 * dispatchEvent routes each event by its action string. A completed connection sends a connect
 * request that carries the pin stored earlier by ACTION_RECORD_PIN. Server replies arrive through
 * ACTION_RECEIVE and are routed by command id. The instance keeps the pin, the last window count
 * and a lock flag between events, and shares lock and device state through the PromptManager,
 * ConnectSettings and DeviceStateManager singletons.
 */
package com.renvivex.swstclient.event;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.connect.ActiveState;
import com.renvivex.easiair.protocol.connect.ConnectRequest;
import com.renvivex.easiair.protocol.connect.ConnectResponse;
import com.renvivex.easiair.protocol.connect.FullScreenMessage;
import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.easiair.protocol.connect.LockModeChangeMessage;
import com.renvivex.easiair.protocol.connect.LockState;
import com.renvivex.easiair.protocol.connect.UndefinedMessage;
import com.renvivex.easiair.protocol.connect.WindowCount;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.model.ServerConnection;
import com.renvivex.swstclient.network.NetworkStateReceiver;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.MessageHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

/**
 * Also serves as the network receiver's listener, so network changes enter the same event flow
 * through onStateChanged.
 */
public class ConnectBroadcastHandler extends BaseActionHandler implements NetworkStateReceiver.NetworkStateListener {
    /**
     * Every action string starts with the fully qualified class name and a dot, so these actions
     * differ from other handlers' actions that use the same suffixes.
     */
    private static final String PREFIX = ConnectBroadcastHandler.class.getName() + ".";

    public static final String ACTION_CONNECT_COMPLETE = PREFIX + "action_connect_complete";
    public static final String ACTION_RECEIVE = PREFIX + "action_receive";
    public static final String ACTION_CONNECT_FAILED = PREFIX + "action_connect_failed";
    public static final String ACTION_SERVER_DISCONNECT = PREFIX + "action_server_disconnect";
    public static final String ACTION_SERVER_LOCK_WINDOW = PREFIX + "action_server_lock_window";
    public static final String ACTION_RECORD_PIN = PREFIX + "action_record_pin";
    public static final String ACTION_GET_RECEIVER_TYPE = PREFIX + "action_get_receiver_type";
    public static final String ACTION_GRAB_SCREEN = PREFIX + "action_grab_screen";
    public static final String ACTION_GRAB_SCREEN_REPORT = PREFIX + "action_grab_screen_report";
    public static final String ACTION_GET_WINDOW_NUM = PREFIX + "action_get_window_num";
    public static final String ACTION_SHOW_GRAB_SCREEN_HINT = PREFIX + "action_show_grab_screen_hint";
    public static final String ACTION_REDUCE_WINDOW_NUM = PREFIX + "action_reduce_window_num";
    public static final String ACTION_SERVER_RESPONSE_SUCCESS = PREFIX + "action_server_response_success";
    public static final String ACTION_SERVER_RESPONSE_FAILURE = PREFIX + "action_server_response_failure";
    public static final String ACTION_SERVER_RESPONSE_DISCONNECT = PREFIX + "action_server_response_disconnect";
    public static final String ACTION_SERVER_NOTIFY_WINDOW_NUM = PREFIX + "action_server_notify_window_num";
    public static final String ACTION_NETWORK_CHANGED = PREFIX + "action_network_changed";
    public static final String ACTION_REGISTERED = PREFIX + "action_registered";
    public static final String ACTION_QUERY_WINDOW_LOCK = PREFIX + "action_query_window_lock";
    public static final String ACTION_REPORT_MSG = PREFIX + "action_report_msg";
    public static final String ACTION_LOCAL_DISCONNECT = PREFIX + "action_local_disconnect";
    public static final String ACTION_LOCAL_CALL_DISCONNECT = PREFIX + "action_local_call_disconnect";
    public static final String ACTION_SERVER_GRANT = PREFIX + "action_server_grant";
    public static final String ACTION_EXIT_GRANT = PREFIX + "action_exit_grant";
    public static final String ACTION_REPORT_STATE = PREFIX + "action_report_state";
    public static final String ACTION_REPORT_ADDITION_STATE = PREFIX + "action_report_addition_state";
    public static final String ACTION_CONNECT_FRAGMENT_SHOW = PREFIX + "action_connect_fragment_show";
    public static final String CHANGE_SERVER_LOCK_STATE = PREFIX + "change_server_lock_state";
    public static final String SERVER_LOCK_STATE_CHANGE = PREFIX + "server_lock_state_change";
    public static final String SERVER_LOCKED_STATE_TOAST = PREFIX + "server_locked_state_toast";
    public static final String ACTION_LOGOUT = PREFIX + "action_logout";
    public static final String ACTION_EXIT_DESKTOP_CAST = PREFIX + "action_exit_desktop_cast";

    /**
     * MODE_ONE is the payload posted when a window-lock query finds the window locked. It is also
     * the mode given to PromptManager when the connect response reports control mode 1.
     */
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;

    /**
     * Set by ACTION_RECORD_PIN and read only by sendConnectRequest. It stays null until a pin is
     * recorded.
     */
    private String pinCode;

    /**
     * Starts at 0. It is replaced by each window-count message (command 106) and lowered by one on
     * each ACTION_REDUCE_WINDOW_NUM.
     */
    private int windowCount;
    private NetworkStateReceiver networkReceiver;
    /**
     * True only when the last lock-state message (command 110) carried 1. ACTION_QUERY_WINDOW_LOCK
     * reads it.
     */
    private boolean locked;

    public ConnectBroadcastHandler(EventBus eventBus) {
        // These are the actions registered with the base class. ACTION_GET_RECEIVER_TYPE,
        // ACTION_REPORT_MSG, SERVER_LOCK_STATE_CHANGE and SERVER_LOCKED_STATE_TOAST are left out,
        // and this class only posts them.
        super(eventBus, ACTION_CONNECT_COMPLETE, ACTION_RECEIVE, ACTION_GRAB_SCREEN_REPORT, ACTION_CONNECT_FAILED,
                ACTION_SERVER_DISCONNECT, ACTION_RECORD_PIN, ACTION_GRAB_SCREEN, ACTION_GET_WINDOW_NUM, ACTION_SHOW_GRAB_SCREEN_HINT,
                ACTION_REDUCE_WINDOW_NUM, ACTION_SERVER_RESPONSE_SUCCESS, ACTION_SERVER_RESPONSE_FAILURE,
                ACTION_SERVER_RESPONSE_DISCONNECT, ACTION_LOCAL_CALL_DISCONNECT, ACTION_SERVER_NOTIFY_WINDOW_NUM,
                ACTION_NETWORK_CHANGED, ACTION_LOCAL_DISCONNECT, ACTION_SERVER_LOCK_WINDOW, ACTION_REGISTERED,
                ACTION_QUERY_WINDOW_LOCK, ACTION_SERVER_GRANT, ACTION_EXIT_GRANT, ACTION_REPORT_STATE,
                ACTION_REPORT_ADDITION_STATE, ACTION_CONNECT_FRAGMENT_SHOW, CHANGE_SERVER_LOCK_STATE,
                ACTION_LOGOUT, ACTION_EXIT_DESKTOP_CAST);
        // The receiver is registered on the application context here, so destroy has to
        // unregister it.
        registerNetworkReceiver();
    }

    /**
     * Filters only on WifiManager.NETWORK_STATE_CHANGED_ACTION. Because this handler is set as the
     * receiver's listener, its reports come back through onStateChanged.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkStateReceiver();
        networkReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        MyApplication.getAppContext().registerReceiver(networkReceiver, intentFilter);
    }


    @Override
    public void onEvent(Event action, Object... args) {
        // An event with no action string is dropped before dispatch.
        if (action == null || action.getAction() == null) {
            return;
        }
        dispatchEvent(action, args);

    }

    /**
     * Checks the event against each action in turn and runs at most one branch. Registered actions
     * with no branch here, such as ACTION_SERVER_RESPONSE_SUCCESS, have no effect in this method.
     * Several branches cast args by position, so a missing argument throws
     * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
     */
    private void dispatchEvent(Event action, Object... args) {
        if (action.equals(ACTION_CONNECT_COMPLETE)) {
            sendConnectRequest();
        } else if (action.equals(ACTION_RECEIVE)) {
            handleServerMessage(args);
        } else if (action.equals(ACTION_CONNECT_FAILED)) {
            postEvent(action);
        } else if (action.equals(ACTION_SERVER_DISCONNECT)
                || action.equals(ACTION_LOCAL_DISCONNECT)
                || action.equals(ACTION_LOCAL_CALL_DISCONNECT)) {
            postEvent(action, args);
        } else if (action.equals(ACTION_RECORD_PIN)) {
            pinCode = (String) args[0];
        } else if (action.equals(ACTION_GRAB_SCREEN)) {
            // args[0] is unboxed as a Boolean, so null throws NullPointerException.
            sendFullScreen((boolean) args[0]);
        } else if (action.equals(ACTION_GET_WINDOW_NUM) || action.equals(ACTION_NETWORK_CHANGED)) {
            // Both actions are answered with the cached windowCount. When this branch handles
            // ACTION_NETWORK_CHANGED, the isConnected argument from onStateChanged is replaced by
            // the count.
            postEvent(action, windowCount);
        } else if (action.equals(ACTION_REDUCE_WINDOW_NUM)) {
            // Only changes the local count; the next window-count message from the server
            // overwrites it.
            windowCount--;
        } else if (action.equals(ACTION_QUERY_WINDOW_LOCK)) {
            // Only the locked case produces an event; when locked is false the query gets no
            // answer.
            if (locked) {
                postEvent(new Event(ACTION_SERVER_LOCK_WINDOW), MODE_ONE);
            }
        } else if (action.equals(ACTION_EXIT_GRANT)) {
            sendExitGrant(action);
        } else if (action.equals(ACTION_REPORT_STATE)) {
            handleGrabScreen(action, args);
        } else if (action.equals(ACTION_REPORT_ADDITION_STATE)) {
            handleGrabScreenReport(action, args);
        } else if (action.equals(ACTION_CONNECT_FRAGMENT_SHOW)) {
            postEvent(action, args);
        } else if (isAction(action, CHANGE_SERVER_LOCK_STATE)) {
            // Toggles the lock: the new state is the inverse of PromptManager's active flag.
            // sendLockMode runs after the flag is updated, so the command it sends carries the new
            // value, not the old one.
            setServerLockState(!PromptManager.getInstance().isActive());
            sendLockMode();
        } else if (action.equals(ACTION_LOGOUT)) {
            postEvent(action);
        } else if (isAction(action, ACTION_EXIT_DESKTOP_CAST)) {
            postEvent(action);
        }
    }

    /**
     * Reads the lock mode from PromptManager at send time rather than taking a parameter.
     */
    private void sendLockMode() {
        LockModeChangeMessage message = new LockModeChangeMessage();
        message.setLockMode(PromptManager.getInstance().isActive());
        MessageHelper.sendCommand((byte) 1, (byte) 18, message);
    }

    /**
     * Builds the connect request from the session's device name, a fixed device type of 1, the
     * recorded pin, the app's version name and the key codes from ConnectSettings. The reply is
     * handled as a ConnectResponse under command id 101.
     */
    private void sendConnectRequest() {
        ConnectRequest request = new ConnectRequest();
        request.setDeviceName(SessionManager.getInstance().getName());
        request.setDeviceType(1);
        request.setPinCode(pinCode);
        request.setDeviceVersion(SystemInfoUtils.getVersionName(MyApplication.getAppContext()));
        request.setFunctions(ConnectSettings.getKeyCodes());
        MessageHelper.sendCommand((byte) 1, (byte) 1, request);
    }

    /**
     * args[0] must be a Message. Each command id casts the message to the subtype that id implies,
     * so a mismatched type throws ClassCastException. Ids not listed fall through and are ignored.
     */
    private void handleServerMessage(Object... args) {
        Message msg = (Message) args[0];

        switch (msg.getCommandId()) {
            case 101:
                handleConnectResponse(msg);
                break;
            case 102:
                handleResponseDisconnect();
                break;
            case 105:
                // The server's full-screen flag is stored in ConnectSettings.debugLog, and the
                // same value is then posted with ACTION_GRAB_SCREEN_REPORT.
                ConnectSettings.debugLog = ((FullScreenMessage) msg).getFullScreen();
                postEvent(new Event(ACTION_GRAB_SCREEN_REPORT), ConnectSettings.debugLog);
                break;
            case 106:
                handleWindowCount(msg);
                break;
            case 109:
                handleActiveState(msg);
                break;
            case 110:
                handleLockState(msg);
                break;
            case 111:
                postEvent(new Event(ACTION_REPORT_MSG), ((UndefinedMessage) msg).getMessage());
                break;
            case 112:
                handleQueryWindowLock(msg);
                break;
            case 114:
                handleDeviceUpdate(msg);
                break;
            case 118:
                // Marks the prompt as shown, applies the server's lock mode, and posts a toast
                // event only when that mode is locked.
                PromptManager.getInstance().setShown(true);
                setServerLockState(((LockModeChangeMessage) msg).getLockMode());
                showLockedToast(((LockModeChangeMessage) msg).getLockMode());
                break;
        }
    }

    private void showLockedToast(boolean lockMode) {
        if (lockMode) {
            postEvent(new Event(SERVER_LOCKED_STATE_TOAST));
        }
    }

    private void setServerLockState(boolean lockMode) {
        PromptManager.getInstance().setActive(lockMode);
        // Posts the value read back from PromptManager after setting it, so listeners get what the
        // singleton holds.
        postEvent(new Event(SERVER_LOCK_STATE_CHANGE), PromptManager.getInstance().isActive());
    }

    /**
     * Result 1 means success. On success, receiver type, version, control mode and functions are
     * all stored before ACTION_SERVER_RESPONSE_SUCCESS is posted last. Codes -100, -101 and -104
     * post fixed localized texts. Any other code uses the server's fail reason, or a generic text
     * if the reason is empty. The trailing boolean is false for -100 and -101 and true for every
     * other failure.
     */
    private void handleConnectResponse(Message msg) {
        ConnectResponse response = (ConnectResponse) msg;
        int code = response.getResultType();
        if (code == 1) {
            int receiverType = response.getReceiverType();
            applyConnectInfo(receiverType, response.getVersion());
            applyLockState(response.getControlMode());
            saveFunctions(response.getFunctions());
            postEvent(new Event(ACTION_GET_RECEIVER_TYPE), receiverType, readMaxWindowCount(response));
            postEvent(new Event(ACTION_SERVER_RESPONSE_SUCCESS));
        } else if(code == -100) {
            postEvent(new Event(ACTION_SERVER_RESPONSE_FAILURE), MyApplication.getAppContext().getString(R.string.connect_error), false);
        } else if(code == -101) {
            postEvent(new Event(ACTION_SERVER_RESPONSE_FAILURE), MyApplication.getAppContext().getString(R.string.connect_maxconnect_fail), false);
        } else if (code == -104) {
            postEvent(new Event(ACTION_SERVER_RESPONSE_FAILURE), MyApplication.getAppContext().getString(R.string.client_version_too_old), true);
        } else {
            String reason = response.getFailReason();
            if (TextUtils.isEmpty(reason)) {
                postEvent(new Event(ACTION_SERVER_RESPONSE_FAILURE),
                        MyApplication.getAppContext().getString(R.string.unknown_failure), true);
            } else {
                postEvent(new Event(ACTION_SERVER_RESPONSE_FAILURE), reason, true);
            }
        }
    }

    private void saveFunctions(int[] functions) {
        PromptManager.getInstance().setCodes(functions);
    }

    /**
     * Resets lastEvent and activeDevice to 0, sets the input style from the receiver type, and
     * stores the server version in sessionCount. Bit 0 of activeDevice is then set only for
     * version 6 or above. For example, version 5 leaves activeDevice at 0, while version 6 makes
     * it 1.
     */
    private void applyConnectInfo(int type, int version) {
        ConnectSettings.lastEvent = 0;
        ConnectSettings.setInputStyle(type);
        ConnectSettings.activeDevice = 0;
        ConnectSettings.sessionCount = version;

        if (version < 6) {
            ConnectSettings.activeDevice &= ~1;
        } else {
            ConnectSettings.activeDevice |= 1;
        }
    }

    /**
     * Control mode 1 selects MODE_ONE; every other value, 2 included, selects mode 0.
     */
    private void applyLockState(int lockState) {
        if (lockState == 1) {
            PromptManager.getInstance().switchMode(MODE_ONE);
        } else {
            PromptManager.getInstance().switchMode(0);
        }
    }

    /**
     * Returns 4 if reading the maximum window count throws. The exception is printed and not
     * rethrown.
     */
    private int readMaxWindowCount(ConnectResponse response) {
        int windowCount = 4;
        try {
            windowCount = response.getMaxWindowCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return windowCount;
    }

    private void handleResponseDisconnect() {
        postEvent(new Event(ACTION_SERVER_RESPONSE_DISCONNECT));
    }

    /**
     * The hint fires only when the count rises from at most one window to two or more. For
     * example, 1 then 3 posts it, but 2 then 3 does not. This check has to run before windowCount
     * is overwritten.
     */
    private void handleWindowCount(Message msg) {
        int windowNum = ((WindowCount) msg).getNumOfWindows();
        if (windowCount <= 1 && windowNum >= 2) {
            postEvent(new Event(ACTION_SHOW_GRAB_SCREEN_HINT));
        }
        windowCount = windowNum;
        postEvent(new Event(ACTION_SERVER_NOTIFY_WINDOW_NUM), windowNum);
    }

    private void handleActiveState(Message msg) {
        int state = ((ActiveState) msg).getActivated();
        postEvent(new Event(ACTION_REGISTERED), state);
    }

    private void handleLockState(Message msg) {
        int state = ((LockState) msg).getWindowsLocked();
        locked = (state == 1);
        postEvent(new Event(ACTION_SERVER_LOCK_WINDOW), state);
    }

    private void sendFullScreen(boolean isFullScreen) {
        FullScreenMessage request = new FullScreenMessage();
        request.setFullScreen(isFullScreen);
        MessageHelper.sendCommand((byte) 1, (byte) 5, request);
    }

    private void sendExitGrant(Event action) {
        // Sends the command with no message body, then posts the exit-grant event itself.
        MessageHelper.sendCommand((byte) 1, (byte) 13);
        postEvent(action);
    }

    /**
     * args are the item view, a button view whose tag holds the ServerConnection, and an int order
     * index. Any fourth argument sends the request straight to tryGrantScreen with index 0.
     * Otherwise an allowed grab asks for confirmation through ACTION_CONTROL_CONFIRM instead of
     * granting, and a disallowed one tries to grant at the given index. If no matching device is
     * found, the action is posted with false.
     */
    private void handleGrabScreen(Event action, Object... args) {
        View item = (View) args[0];
        View button = (View) args[1];
        int orderIndex = (int) args[2];
        ServerConnection device = (ServerConnection) button.getTag();
        if (DeviceStateManager.getInstance().hasMatchingDevice(device, false)) {
            if (args.length > 3) {
                tryGrantScreen(action, item, button, device, 0);
            } else if (canGrabScreen(device, orderIndex)) {
                postEvent(new Event(ControlRequestBroadcastHandler.ACTION_CONTROL_CONFIRM), item, button, orderIndex);
            } else {
                tryGrantScreen(action, item, button, device, orderIndex);
            }
        } else {
            postEvent(action, item, button, false);
        }

    }

    /**
     * Refuses when windowCount has reached ConnectSettings.getDigitCount() and isScreenBusy is
     * true. A refusal posts a state-abnormal text and then ACTION_REPORT_STATE with false.
     * Otherwise it sends the grant built by DeviceStateManager and posts the action with true.
     */
    private void tryGrantScreen(Event action, View item, View button, ServerConnection device, int orderIndex) {
        if (windowCount >= ConnectSettings.getDigitCount() && isScreenBusy(device, orderIndex)) {
            postEvent(new Event(ControlRequestBroadcastHandler.ACTION_STATE_ABNORMAL),
                    MyApplication.getAppContext().getString(R.string.max_support_screen_title));
            postEvent(new Event(ACTION_REPORT_STATE), item, button, false);
        } else {
            MessageHelper.sendCommand((byte) 1, (byte) 15,
                    DeviceStateManager.getInstance().buildGranted(device, orderIndex, false));
            postEvent(action, item, button, true);
        }
    }

    /**
     * True only for a device with an empty function list whose mapped state for state 0 at this
     * index is 16.
     */
    private boolean isScreenBusy(ServerConnection device, int orderIndex) {
        return device.getFunctions().isEmpty() && DeviceStateManager.getInstance().mapState(0, orderIndex) == 16;
    }

    /**
     * Unlike handleGrabScreen, the ServerConnection comes from the item's own tag and the match is
     * checked with true. A match sends a grant at index 1 with the last flag set to true.
     */
    private void handleGrabScreenReport(Event action, Object... args) {
        View item = (View) args[0];
        ServerConnection device = (ServerConnection) item.getTag();
        if (DeviceStateManager.getInstance().hasMatchingDevice(device, true)) {
            MessageHelper.sendCommand((byte) 1, (byte) 15,
                    DeviceStateManager.getInstance().buildGranted(device, 1, true));
            postEvent(action, item, true);
        } else {
            postEvent(action, item, false);
        }
    }

    private void handleQueryWindowLock(Message msg) {
        // The boolean from handleGranted is forwarded unchanged as the ACTION_SERVER_GRANT
        // payload.
        boolean unlocked = DeviceStateManager.getInstance().handleGranted(msg);
        postEvent(new Event(ACTION_SERVER_GRANT), unlocked);
    }

    private void handleDeviceUpdate(Message msg) {
        DeviceStateManager.getInstance().handleReport(msg);
        // Posts through EventBus.getInstance() rather than postEvent, after the device report has
        // been applied.
        EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_DEVICE_LIST_CHANGE));
    }

    /**
     * All of these must hold: the device has functions, DeviceStateManager counts it as active,
     * its selected function maps to state 17 at this index, and a connected identity exists. The
     * empty-list test comes first, so isWindowStateAllowed never selects from an empty list.
     */
    private boolean canGrabScreen(ServerConnection device, int orderIndex) {
        if (device.getFunctions().size() == 0
                || !DeviceStateManager.getInstance().isActiveDevice(device)
                || !isWindowStateAllowed(device, orderIndex)) {
            return false;
        }
        if (DeviceStateManager.getInstance().findConnectedIdentity() == null) {
            return false;
        }
        return true;
    }

    private boolean isWindowStateAllowed(ServerConnection device, int orderIndex) {
        Function function = DeviceStateManager.getInstance().selectFunction(device.getFunctions());
        int state = DeviceStateManager.getInstance().mapState(function.getState(), orderIndex);
        return state == 17;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Undoes the registration made in the constructor and drops the reference.
        MyApplication.getAppContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }

    @Override
    public void onStateChanged(boolean isConnected) {
        // Wraps the receiver's connectivity flag as ACTION_NETWORK_CHANGED.
        postEvent(new Event(ACTION_NETWORK_CHANGED), isConnected);
    }

}
