/*
 * Tracks the remote devices and their sessions (Function objects) in one list, and the sessions
 * still waiting for an answer in a second list grouped by device identity. A single shared
 * instance holds both lists. handleGranted rebuilds the device list from a granted response.
 * handleReport merges a report into the matching device, or creates or removes one, then posts
 * abnormal-state, new-request and check-request events on the event bus. getSortedDevices returns
 * a sorted copy. buildGranted, mapState and selectFunction turn a device's shown session into an
 * outgoing message, and getStatusText turns a mode and state into display text.
 */
package com.renvivex.swstclient.cast;

import android.os.SystemClock;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.connect.BaseGranted;
import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.easiair.protocol.connect.GrantedRequest;
import com.renvivex.easiair.protocol.connect.ReportRequest;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.event.ControlRequestBroadcastHandler;
import com.renvivex.swstclient.model.FunctionGroup;
import com.renvivex.swstclient.model.ServerConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 对设备状态的操作：
 * handleGranted，负责处理授权后返回的在线列表
 * handleReport，负责处理设备返回状态的列表
 * 对上面列表的所有操作都会在上面的方法中完成
 * getSortedDevices，负责返回设备列表，并且已进行排序
 * getStatusText，根据状态和模式返回显示文本
 */
public class DeviceStateManager {

    /**
     * One FunctionGroup per device identity, holding only sessions reported in state 1; a group is
     * dropped once its count reaches zero. countSessions and isEmpty read this list.
     */
    private List<FunctionGroup> functionRecords = new CopyOnWriteArrayList<FunctionGroup>();
    /**
     * Copy-on-write lists let the sorted copy and the scans iterate a snapshot while report
     * handling adds or removes entries, without a ConcurrentModificationException.
     */
    private List<ServerConnection> devices = new CopyOnWriteArrayList<ServerConnection>();
    private DeviceComparator comparator = new DeviceComparator();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed manager.
     */
    private static volatile DeviceStateManager instance = null;

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    private DeviceStateManager() {
    }

    /**
     * 处理授权返回的设备列表，存储
     */
    public boolean handleGranted(Message response) {
        // Cleared before the granted check, so a refused response also leaves the device list
        // empty; the request records are left untouched.
        devices.clear();

        long refTime = 0;
        // The message must be a GrantedRequest; any other type throws ClassCastException.
        GrantedRequest gRequest = (GrantedRequest) response;
        if (gRequest.isGranted()) {
            BaseGranted[] bgArray = gRequest.getDevices();
            // Walks the array backwards while refTime counts up, overwriting the start time set by
            // createDevice. For three devices, index 2 gets 0, index 1 gets 1 and index 0 gets 2.
            // The comparator puts the larger start time first, so equal devices sort back into
            // array order.
            for (int i = bgArray.length-1; i >= 0; i--) {
                ServerConnection connection = createDevice(bgArray[i]);
                addDeviceAt(connection, bgArray[i], refTime++);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理设备返回的状态，更新
     */
    public void handleReport(Message bRequest) {
        // The message must be a ReportRequest, or the cast throws.
        ReportRequest request = (ReportRequest) bRequest;
        if (request.isConnected()) {
            // The order matters: the device list is merged first, then error toasts are posted,
            // and updateAll changes the request records before it counts them for its
            // notification.
            updateFromReport(request);
            notifyStateErrors(request);
            updateAll(request);
        } else {
            // A disconnect drops both the device and its pending-request group, matched by
            // identity.
            removeDevice(request.getIdentity());
            removeFunctionRecord(request.getIdentity());
        }
        //没有待处理的请求时发送通知
        notifyIfIdle();
    }

    public boolean isEmpty() {
        return functionRecords == null || functionRecords.isEmpty();
    }

    public List<ServerConnection> getSortedDevices() {
        // Sorting a copy keeps the shared list in arrival order, and the caller gets a list it can
        // change freely.
        List<ServerConnection> devices = new ArrayList<ServerConnection>(this.devices);

        Collections.sort(devices, comparator);
        return devices;
    }

    private static class DeviceComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDevices((ServerConnection) lhs, (ServerConnection) rhs);
        }

        /**
         * Orders by status ascending, then by error code descending, then by start time
         * descending. With equal status and error codes 2 and 5, ret is -3 and then 3, so the
         * device with error 5 comes first. With start times 100 and 200, the result is 100, so the
         * newer device comes first.
         */
        public int compareDevices(ServerConnection d1, ServerConnection d2) {
            int ret = d1.getStatus() - d2.getStatus();
            if (ret == 0) {
                ret = d1.getErrorCode() - d2.getErrorCode();
                if (ret != 0) {
                    ret = -ret;
                } else {
                    ret = (int)-(d1.getStartTime() - d2.getStartTime());
                }
            }
            return ret;
        }
    }

    public void clear() {
        devices.clear();
        functionRecords.clear();
    }
    /**
     * Modes 5, 6 and 10 share the screening text. Any mode not listed, and any state a helper does
     * not handle, yields an empty string.
     */
    public String getStatusText(int srcMode, int state) {
        String text = "";
        switch (srcMode) {
            case 3:
                text = getControlText(state);
                break;
            case    4:
                text = getMirrorText(state);
                break;
            case    5:
            case    6:
            case    10:
                text = getScreeningText(state);
                break;
            case    7:
                text = getCameraText(state);
                break;
            case    8:
                text = getMediaText(state);
                break;
            case    9:
                text = getPhotoText(state);
                break;
            case    11:
                text = getFileText(state);
                break;
            case    12:
                text = getBroadcastingText();
                break;
        }

        return text;
    }

    private String getBroadcastingText() {
        return MyApplication.getAppContext().getString(R.string.content_broadcasting);
    }

    /**
     * 根据ServerConnection的状态组建BaseGranted
     */
    public BaseGranted buildGranted(ServerConnection device, int state, boolean isCamera) {
        // Copies the device's identity, name, mode and version into a new message. It takes the
        // device's shown session, or a blank Function when there is none, and maps its state
        // together with the caller's state through mapState. When isCamera is true,
        // pickPrimaryFunction reads index 1, so the device must then have at least two sessions.
        BaseGranted bg = new BaseGranted();
        bg.setIdentity(device.getServerAddress());
        bg.setName(device.getDeviceName());
        bg.setType(device.getMode());
        bg.setProtoVersion(device.getVersion());
        Function oldFunc;

        if (device.getFunctions().size() > 0) {
            if (isCamera) {
                oldFunc = pickPrimaryFunction(device.getFunctions());
            } else {
                oldFunc = selectFunction(device.getFunctions());
            }
        } else {
            oldFunc = new Function();
        }

        Function func = new Function();
        // The outgoing message always carries exactly one function, built fresh rather than
        // reusing the stored session.
        Function[] functions = {func};
        func.setState(mapState(oldFunc.getState(), state));
        // Old states 0, 4 and 6 map to 16. In that case the type comes from the device type: 2 or
        // 7 gives 5, 8 gives 10, and anything else gives 6. For every other mapped state the old
        // session's type is kept.
        if (func.getState() == 16) { //根据设备类型设置type
            if (isScreenType(bg)) {
                func.setType(5);
            } else {
                if (isSpecialType(bg)) {
                    func.setType(10);
                } else {
                    func.setType(6);
                }
            }

        } else {
            //设为会话type
            func.setType(oldFunc.getType());
        }
        bg.setFunctions(functions);

        return bg;
    }

    /**
     * 查找是否存在相同的设备
     */
    public boolean hasMatchingDevice(ServerConnection device, boolean isCamera) {
        // Linear scan that stops at the first match; an empty device list gives false.
        boolean result = false;

        int size = devices.size();
        for (int i = 0; i < size; i++) {
            ServerConnection tempDevice = devices.get(i);

            result = isSameDevice(tempDevice, device, isCamera);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * 返回当前已经连接的设备名
     */
    public String findConnectedIdentity() {
        // Returns the display name, not the address, of the first device whose shown session has
        // type 3 or 4 and state 3. Returns null when no device matches.
        int size = devices.size();
        String identity = null;

        for (int i = 0; i < size; i++) {
            ServerConnection gr = devices.get(i);
            if (this.isActiveDevice(gr)) {
                Function function = this.selectFunction(gr.getFunctions());
                if (function.getState() == 3) {
                    identity = devices.get(i).getDeviceName();
                    break;
                }
            }
        }
        return identity;
    }

    /**
     * 界面状态转换成共用状态
     */
    public int mapState(int request, int state) {
        // The first argument is the stored session state and the second is the caller's state. For
        // example, (1, 0) gives 17, (1, 2) gives 18, (3, x) gives 19, and an unlisted stored state
        // such as 2 gives 0.
        switch (request) {
            case 1:
                if (state == 0) {
                    return 17;
                } else {
                    return 18;
                }
            case 3:
                return 19;
            case 0:
            case 4:
            case 6:
                return 16;
            default:
                return 0;
        }
    }

    public boolean isActiveDevice(ServerConnection device) {
        // Decides by the type of the shown session, not by its state.
        Function func = selectFunction(device.getFunctions());
        return 4 == func.getType() ||
                3 == func.getType();
    }


    /**
     * 一个设备可能有不同类型的会话，选出要显示的会话
     */
    public Function selectFunction(List<Function> functions) {
        // Only the first two sessions are ever considered. An empty list yields a new blank
        // Function that is not added to the list.
        Function ret;

        if (functions.size() == 0) {
            ret = new Function();
        } else {
            if (functions.size() == 1) {
                ret = functions.get(0);
            } else {
                ret = functions.get(0);
                Function function1 = functions.get(1);

                //第一个会话类型为8时，使用第二个会话
                if (ret.getType() == 8) {
                    ret = function1;
                }
            }
        }

        return ret;
    }

    /**
     * 将每种session的状态赋予不同的优先级
     */
    public static int mapPriority(int state) {
        // A lower value means an earlier stage: state 1 gives 0, 2 gives 1, 3 and 9 give 2, and
        // every other state gives 3. isStateBefore and isStateAtMost compare sessions with these
        // values.
        int priority;

        switch (state) {
            case 1:
                priority = 0;
                break;
            case 2:
                priority = 1;
                break;
            case 3:
            case 9:
                priority = 2;
                break;
            default:
                priority = 3;
                break;
        }
        
        return priority;
    }

    /**
     * 使用report更新设备列表和会话状态
     */
    private void updateFromReport(ReportRequest request) {
        // Handles a known device in three ways, by how many sessions it already holds (0, 1 or 2).
        // With more than two sessions the report changes nothing. A report without functions only
        // refreshes the device fields. An unknown device is created with every reported function,
        // terminal ones included.
        ServerConnection targetServer = findDevice(request);

        if (targetServer != null) {
            if (request.getFunctions() != null) {
                List<Function> sessions = targetServer.getFunctions();
                //列表中还没有会话，则直接添加到列表中
                if (sessions.size() == 0) {
                    Function[] sessionsArr = request.getFunctions();
                    for (Function session : sessionsArr) {
                        // Sessions in a terminal state are never stored. Any session that is not
                        // in state 5 or 8 moves the start time to now, which sorts the device
                        // ahead of others with the same status and error code.
                        if (!isTerminalState(session)) {
                            targetServer.addFunction(session);
                        }

                        if (isActiveState(session)) {
                            targetServer.setStartTime(SystemClock.elapsedRealtime());
                        }
                    }
                } else {
                    if (sessions.size() == 1) {
                        //列表中已有一会话A，更新A，判断是否要添加B
                        Function oldSession1 = sessions.get(0);

                        Function[] report = request.getFunctions();
                        for (Function session : report) {
                            // Sessions are matched by type. A reported session of the stored type
                            // updates the stored one, and a different type becomes a second
                            // session.
                            if (session.getType() == oldSession1.getType()) {
                                //状态4按状态1处理
                                if (4 == session.getState()) {
                                    oldSession1.setState(1);
                                } else {
                                    oldSession1.setState(session.getState());
                                }

                                // The status is updated before the terminal check, so the device
                                // status reflects the last state even when the session is then
                                // removed.
                                targetServer.updateStatus(oldSession1);
                                if (isActiveState(oldSession1)) {
                                    targetServer.setStartTime(SystemClock.elapsedRealtime());
                                }

                                if (this.isTerminalState(oldSession1)) {
                                    targetServer.removeFunction(oldSession1);
                                }
                            } else {
                                if (!isTerminalState(session)) {
                                    targetServer.addFunction(session);
                                }

                                // Here the start time moves to now even when the new session was
                                // terminal and therefore not stored.
                                targetServer.setStartTime(SystemClock.elapsedRealtime());
                            }
                        }
                    } else {
                        if (sessions.size() == 2) {
                            //列表中已有两个会话，更新与report类型对应的会话
                            Function report = request.getFunctions()[0];
                            Function oldSession1 = sessions.get(0);
                            Function oldSession2 = sessions.get(1);
                            if (report.getType() == oldSession1.getType()) {
                                updateTwoFunctions(targetServer, oldSession1, oldSession2, report);
                            } else {
                                updateTwoFunctions(targetServer, oldSession2, oldSession1, report);
                            }
                        }
                    }
                }
            } else {
                fillFromRequest(targetServer, request);
            }
        } else {
            ServerConnection newServer = createDevice(request);
            addDeviceFunctions(newServer, request);
        }
    }

    private void fillFromRequest(ServerConnection connection, ReportRequest request) {
        // Refreshes an existing device with the same fields and top-of-list start time that
        // createDevice sets on a new one.
        connection.setServerAddress(request.getIdentity());
        connection.setDeviceName(request.getName());
        connection.setMode(request.getType());
        connection.setVersion(request.getProtoVersion());
        //状态置顶
        connection.setStartTime(SystemClock.elapsedRealtime());
        connection.setStatus(3);
    }

    /**
     * 根据ReportRequest中的设备ID，在设备列表中找到对应的设备
     */
    private ServerConnection findDevice(ReportRequest request) {
        ServerConnection device = null;

        for (int i = 0; i < devices.size(); i++) {
            device = devices.get(i);
            if (device.getServerAddress().equals(request.getIdentity())) {
                break;
            }
            // Reset on every miss, so the loop returns null when no address equals the report
            // identity.
            device = null;
        }

        return device;
    }

    private boolean isStateBefore(Function session1, Function session2) {
        return mapPriority(session1.getState()) < mapPriority(session2.getState());
    }

    private boolean isStateAtMost(Function session1, Function session2) {
        return mapPriority(session1.getState()) <= mapPriority(session2.getState());
    }

    private void updateTwoFunctions(ServerConnection targetServer, Function oldSession1, Function oldSession2, Function report) {
        // Priorities are compared before the state is overwritten. The start time moves to now
        // only when the target session was at an earlier stage than the other one.
        if (isStateBefore(oldSession1, oldSession2)) {
            targetServer.setStartTime(SystemClock.elapsedRealtime());
        }

        oldSession1.setState(report.getState());
        if (isTerminalState(oldSession1)) {
            targetServer.removeFunction(oldSession1);
        } else {
            // A non-terminal session drives the device status only when its new priority value is
            // no greater than the other session's. For example, target state 3 (priority 2)
            // against other state 3 (priority 2) updates the status, while target state 3 against
            // other state 1 (priority 0) does not.
            if (isStateAtMost(oldSession1, oldSession2)) {
                targetServer.updateStatus(oldSession1);
            }
        }
    }

    private boolean isActiveState(Function session) {
        // Every state except 5 and 8 counts, including the terminal states 0, 4, 6 and 7.
        return session.getState() != 5 &&
                session.getState() != 8;
    }

    private boolean isTerminalState(Function session) {
        return session.getState() == 0 ||
                session.getState() == 4 ||
                session.getState() == 6 ||
                session.getState() == 7;
    }

    private boolean isScreenType(BaseGranted response) {
        return response.getType() == 2
                || response.getType() == 7;
    }

    private boolean isSpecialType(BaseGranted response) {
        return response.getType() == 8;
    }

    private boolean isSameDevice(ServerConnection device1, ServerConnection device2, boolean isCamera) {
        // Devices match only when both the address and the session count are equal. Two empty
        // session lists always match, a single session is compared directly, and longer lists
        // compare the session picked for the camera or display case.
        boolean result = device1.getServerAddress().equals(device2.getServerAddress()) &&
                (device1.getFunctions().size()) == device2.getFunctions().size();
        if (result) {
            int size = device1.getFunctions().size();
            if (size == 0) {
                // 如果双方function长度均为0，则肯定相同
            } else if (size == 1) {
                result = isSameFunction(device1.getFunctions().get(0), device2.getFunctions().get(0));
            } else {
                Function function1;
                Function function2;
                if (isCamera) {
                    function1 = pickPrimaryFunction(device1.getFunctions());
                    function2 = pickPrimaryFunction(device2.getFunctions());
                } else {
                    function1 = selectFunction(device1.getFunctions());
                    function2 = selectFunction(device2.getFunctions());
                }
                result = isSameFunction(function1, function2);
            }
        }
        return result;
    }



    private boolean hasFunctions(BaseGranted response) {
        return response.getFunctions() != null && response.getFunctions().length > 0;
    }

    private boolean isSameFunction(Function function1, Function function2) {
        // Equal only when both type and state are equal.
        return function1.getType() == function2.getType() && function1.getState() == function2.getState();
    }

    private Function pickPrimaryFunction(List<Function> sessions) {
        // Needs at least two sessions. For two sessions it always returns the opposite element to
        // selectFunction: the first when it has type 8, otherwise the second.
        Function session1 = sessions.get(0);
        Function session2 = sessions.get(1);

        if (session1.getType() == 8) {
            return session1;
        } else {
            return session2;
        }
    }

    private String getControlText(int state) {
        String text;
        // Only states 1 and 3 have text; the screening helper below also handles state 2.
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_control_screen);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_controling);
                break;
            default:
                text = "";
        }
        return text;
    }

    private String getMirrorText(int state) {
        String text;
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_mirroring_to_client);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_mirroring);
                break;
            default:
                text = "";
        }
        return text;
    }

    private String getScreeningText(int state) {
        String text;
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_mirroring_to_server);
                break;
            case 2:
                text = MyApplication.getAppContext().getString(R.string.request_screen_waiting);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_screening);
                break;
            default:
                text = "";
        }
        return text;
    }

    private String getCameraText(int state) {
        String text;
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_camera);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_cameraing);
                break;
            default:
                text = "";
        }
        return text;
    }

    private String getMediaText(int state) {
        String text;
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_media);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_mediaing);
                break;
            default:
                text = "";
        }
        return text;
    }

    private String getPhotoText(int state) {
        String text;
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_photo);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_photoing);
                break;
            default:
                text = "";
        }
        return text;
    }

    private String getFileText(int state) {
        String text;
        switch (state) {
            case 1:
                text = MyApplication.getAppContext().getString(R.string.request_file);
                break;
            case 3:
                text = MyApplication.getAppContext().getString(R.string.content_filing);
                break;
            default:
                text = "";

        }
        return text;
    }


    private void notifyStateErrors(BaseGranted request) {
        // Posts one abnormal-state event for each reported function in state 4, 6, 7 or 8, so a
        // report with several such functions posts several events. State 7 joins two strings with
        // a full-width comma.
        if (hasFunctions(request)) {
            Function[] functions = request.getFunctions();
            for (Function func : functions) {
                switch (func.getState()) {
                    case 4:
                        showToast(R.string.max_support_screen_title);
                        break;
                    case 6:
                        showToast(R.string.remote_refused_content);
                        break;
                    case 7:
                        showToast(MyApplication.getAppContext().getString(R.string.client_canceled_title) +
                                "，" + MyApplication.getAppContext().getString(R.string.client_canceled_content));
                        break;
                    case 8:
                        showToast(R.string.system_not_support_content);
                        break;
                }
            }
        }
    }

    private void showToast(int resId) {
        // Both overloads post the same abnormal-state action; this one resolves the string
        // resource before posting.
        EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_STATE_ABNORMAL), MyApplication.getAppContext().getString(resId));
    }

    private void showToast(String content) {
        EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_STATE_ABNORMAL), content);
    }

    private void addDeviceAt(ServerConnection connection, BaseGranted info, long refTime) {
        // Overwrites the elapsed-time start value that createDevice set, so the ordering follows
        // the caller's counter.
        connection.setStartTime(refTime);
        addDeviceFunctions(connection, info);
    }

    private void addDeviceFunctions(ServerConnection connection, BaseGranted info) {
        // Functions are appended without any state filtering. The device is added even when it has
        // no functions.
        if (hasFunctions(info)) {
            Function[] functions = info.getFunctions();
            for (Function function : functions) {
                connection.addFunction(function);
            }
        }

        // No duplicate check: handleGranted clears the list first, and updateFromReport only gets
        // here after findDevice returns null.
        devices.add(connection);
    }

    private ServerConnection createDevice(BaseGranted info) {
        ServerConnection device = new ServerConnection();
        device.setServerAddress(info.getIdentity());
        device.setDeviceName(info.getName());
        device.setMode(info.getType());
        device.setVersion(info.getProtoVersion());
        //状态置顶
        device.setStartTime(SystemClock.elapsedRealtime());
        // New devices start with status 3 and the current elapsed time, which sorts them at the
        // top among equal statuses and errors.
        device.setStatus(3);
        return device;
    }

    private void removeDevice(String identity) {
        // Removes only the first device with that address. A null identity throws
        // NullPointerException.
        for (int i = 0; i < devices.size(); ++i) {
            if (identity.equals(devices.get(i).getServerAddress())) {
                devices.remove(devices.get(i));
                break;
            }
        }
    }

    private void removeFunctionRecord(String identity) {
        for (int i = 0; i < functionRecords.size(); ++i) {
            FunctionGroup group = functionRecords.get(i);
            if (identity.equals(group.getGroupName())) {
                functionRecords.remove(i);
                break;
            }
        }
    }

    /**
     * Each reported function is removed from its device's group. A report with no functions drops
     * the device's whole group.
     */
    private void updateFunctions(BaseGranted info) {
        if (hasFunctions(info)) {
            for (Function function : info.getFunctions()) {
                removeFinishedFunction(info.getIdentity(), function);
            }
        } else {
            removeFunctionRecord(info.getIdentity());
        }
    }

    private void updateAll(BaseGranted info) {
        // Removal runs before re-adding, so a session that is still in state 1 stays recorded.
        // notifyStatus runs last so that its count includes this report.
        updateFunctions(info);
        updateRecords(info);
        notifyStatus(info);
    }

    private void updateRecords(BaseGranted info) {
        String identity = info.getIdentity();
        if (hasFunctions(info)) {
            Function[] fArray = info.getFunctions();
            for (Function function : fArray) {
                // Only sessions in state 1 are recorded as pending.
                if (isRequesting(function)) {
                    addFunction(identity, function);
                }
            }
        }
    }

    private void notifyStatus(BaseGranted info) {
        Function func;
        // Only the first reported function is checked. With more than one pending session across
        // all devices, the event carries just the total count; otherwise it carries this device's
        // name and the session's type and state. A check-request event with false follows either
        // way.
        if (hasFunctions(info) && isRequesting((func = info.getFunctions()[0]))) {
            int count = countSessions();
            if ( count > 1) {
                EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_NEW_REQUEST), count);
            } else {
                int type = func.getType();
                int state = func.getState();
                EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_NEW_REQUEST), info.getName(), type, state);
            }
            EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_CHECK_REQUEST), false);
        }
    }

    private void removeFinishedFunction(String identity, Function func) {
        FunctionGroup group;

        for (int i = 0; i < functionRecords.size(); ++i) {
            // Functions reported in state 4 are skipped, so they stay in the pending records.
            if (func.getState() != 4) {
                group = functionRecords.get(i);
                if (identity.equals(group.getGroupName())) {
                    group.removeFunction(func);
                    // A group is removed as soon as it becomes empty, which keeps isEmpty and
                    // countSessions consistent.
                    if (group.getFunctionCount() == 0) {
                        functionRecords.remove(i);
                    }
                }
            }
        }
    }

    private void addFunction(String identity, Function function) {
        FunctionGroup group;

        // Appends to the device's existing group when there is one; otherwise it creates and
        // appends a new group for that identity.
        for (int i = 0; i < functionRecords.size(); ++i) {
            group = functionRecords.get(i);
            if (identity.equals(group.getGroupName())) {
                group.addFunction(function);
                return;
            }
        }

        group = new FunctionGroup();
        group.setGroupName(identity);
        group.addFunction(function);
        functionRecords.add(group);
    }

    private boolean isRequesting(Function session) {
        return session.getState() == 1;
    }

    private int countSessions() {
        // Sums the pending sessions across all device groups; with no groups it returns 0.
        int count = 0;
        for (int i = 0; i < functionRecords.size(); ++i) {
            FunctionGroup group = functionRecords.get(i);
            count += group.getFunctionCount();
        }

        return count;
    }

    private void notifyIfIdle() {
        int count = countSessions();
        // A check-request event with true is posted only when no pending session remains on any
        // device.
        if (count == 0) {
            EventBus.getInstance().post(new Event(ControlRequestBroadcastHandler.ACTION_CHECK_REQUEST), true);
        }
    }
}
