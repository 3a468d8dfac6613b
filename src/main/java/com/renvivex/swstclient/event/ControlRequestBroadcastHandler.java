/*
 * Passes control-request events on to the rest of the app, mostly re-posting them unchanged or
 * with only their first argument. A new request is first turned into display text: either a prefix
 * plus status text from DeviceStateManager, or a localized count hint. While the app is in the
 * foreground the text is posted as an event. Otherwise it is shown as a system notification.
 * Either way, NotificationHandler is told which side to clear.
 */
package com.renvivex.swstclient.event;

import android.content.Context;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.util.NotificationHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class ControlRequestBroadcastHandler extends BaseActionHandler {
    private static final String PREFIX = ControlRequestBroadcastHandler.class.getName() + ".";

    public static final String ACTION_DEVICE_LIST_CHANGE = PREFIX + "action_device_list_change";
    public static final String ACTION_NEW_REQUEST = PREFIX + "action_new_request";
    public static final String ACTION_CHECK_REQUEST = PREFIX + "action_check_request";
    public static final String ACTION_STATE_ABNORMAL = PREFIX + "action_state_abnormal";
    public static final String ACTION_CONTROL_CONFIRM = PREFIX + "action_control_confirm";

    public ControlRequestBroadcastHandler(EventBus eventBus) {
        super(eventBus, ACTION_DEVICE_LIST_CHANGE, ACTION_NEW_REQUEST, ACTION_CHECK_REQUEST, ACTION_STATE_ABNORMAL, ACTION_CONTROL_CONFIRM);
    }

    @Override
    public void onEvent(Event action, Object... args) {
        if (action == null || action.getAction() == null) {
            return;
        }
        if (isAction(action, ACTION_DEVICE_LIST_CHANGE)) {
            postEvent(action);
        } else if (isAction(action, ACTION_NEW_REQUEST)) {
            showRequestHint(action, args);
        } else if (isAction(action, ACTION_CHECK_REQUEST)) {
            // Only args[0] is forwarded; any further arguments are dropped.
            postEvent(action, args[0]);
        } else if (isAction(action, ACTION_STATE_ABNORMAL)) {
            postEvent(action, args[0]);
        } else if (isAction(action, ACTION_CONTROL_CONFIRM)) {
            postEvent(action, args);
        }
    }

    private void showRequestHint(Event action, Object... args) {
        String content;
        // With more than one argument, args[1] and args[2] must be ints; for example, (name, 2, 0)
        // gives name followed by getStatusText(2, 0). A single argument fills the request_num_hint
        // format instead.
        if (args.length > 1) {
            content = args[0] + DeviceStateManager.getInstance().getStatusText((int) args[1], (int) args[2]);
        } else {
            Context appContext = MyApplication.getAppContext();
            content = appContext.getString(R.string.request_num_hint, args[0]);
        }

        Context appContext = MyApplication.getAppContext();
        // In the foreground the text goes to in-app listeners and ACTION_CLEAR_OUTSIDE is posted.
        // In the background it becomes a notification and ACTION_CLEAR_INSIDE is posted.
        if (SystemInfoUtils.isAppInForeground(appContext)) {
            postEvent(action, content);
            EventBus.getInstance().post(new Event(NotificationHandler.ACTION_CLEAR_OUTSIDE));
        } else {
            NotificationHelper.showNotification(content);
            EventBus.getInstance().post(new Event(NotificationHandler.ACTION_CLEAR_INSIDE));
        }
    }

}
