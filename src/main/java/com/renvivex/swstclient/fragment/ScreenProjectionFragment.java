/*
 * Shows a grid of function entrances built for the connected receiver type, and drives screen
 * mirroring through a ScreenMirrorController bound to the layout's mirroring view. Bus events
 * reach eventCallback, which drops null ones and passes the rest to handleEvent. Topics are
 * subscribed in groups: two from onActivityCreated, three after the first accepted receiver type,
 * nine mirror actions while projecting, and nine AV actions for the adapter when the menu loads. A
 * projection runs from onStartRequested through the permission request to onProjectionResult,
 * which sends ACTION_START. CONNECT_SUCCESS then starts the screen at the size set by
 * CHANGE_RESOLUTION.
 */
package com.renvivex.swstclient.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvivex.common.bus.EventBus;
import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.activity.AVActivity;
import com.renvivex.swstclient.activity.AVListActivity;
import com.renvivex.swstclient.activity.CameraActivity;
import com.renvivex.swstclient.activity.ControllerActivity;
import com.renvivex.swstclient.activity.DocumentListActivity;
import com.renvivex.swstclient.activity.PhotoListActivity;
import com.renvivex.swstclient.activity.RemoteDesktopActivity;
import com.renvivex.swstclient.adapter.FunctionMenuAdapter;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.controller.ScreenMirrorController;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.input.PermissionHelper;
import com.renvivex.swstclient.model.EntranceConfig;
import com.renvivex.swstclient.model.ObjectCache;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.util.AppConstants;
import com.renvivex.swstclient.util.ClickThrottle;
import com.renvivex.swstclient.util.ControlRightDialogs;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.MenuFunctionParser;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.ConnectBGAnimationView;
import com.renvivex.swstclient.view.ScreenMirroringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the interface callbacks, onAnimationStart, onExpanded and onCollapsed have empty bodies.
 */
public class ScreenProjectionFragment extends ProjectionBaseFragment implements AdapterView.OnItemClickListener, EventBus.EventSubscriber, PromptListener, ScreenMirrorController.MirrorCallback, ConnectBGAnimationView.AnimationListener {
    /**
     * Bundle key for receiverType. onActivityCreated reads it back to rebuild the menu, and a
     * missing key gives 0, which handleReceiverType ignores.
     */
    private static final String RECEIVER_TYPE = "receiver_type";
    /**
     * Request codes matched in onActivityResult; a result with any other code is ignored.
     */
    private static final int REQUEST_CODE_CONTROLLER = 0x3;
    private static final int REQUEST_CODE_AV_LIST = 0x2;
    public static ScreenProjectionFragment newInstance() {
        return new ScreenProjectionFragment();
    }
    private View rootView;
    private GridView functionGridView;
    private FunctionMenuAdapter functionAdapter;
    /**
     * Set true by handleAskScreen and false by an onStartRequested call with internal false. In
     * onProjectionResult it picks pattern 1 over 0, and onAuthorityCancelled sends
     * CLIENT_SCREEN_DENY only while it is true.
     */
    private boolean authorityGranted;
    private MediaProjectionManager projectionManager;
    private AlertDialog tipsDialog;
    private ScreenMirrorController mirroringController;
    /**
     * True from startScreenProjection until stopScreenProjection, onAuthorityCancelled,
     * releaseProjection or SERVER_DENY clears it. While true, grid clicks open tipsDialog and
     * handleAskScreen skips the remote start request.
     */
    private boolean projectionStarted;
    /**
     * Kept so the tips dialog's positive button can open the entry that was clicked, after
     * projection has been stopped.
     */
    private int selectedPosition;
    private Activity activity;
    private List<EntranceConfig> functionList;
    private Dialog loadingDialog;
    /**
     * Screen size used by startScreenService. Both fields stay 0 until CHANGE_RESOLUTION sets
     * them, and while the width is 0 startScreenService returns without starting.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True until handleReceiverType adds the three broadcast topics; onDestroyView sets it back so
     * a new view subscribes again.
     */
    private boolean firstLoad = true;
    private int receiverType;
    /**
     * Options passed to AVListActivity and replaced from its RESULT_OK data. The defaults, true
     * and 1, also stand in for missing extras.
     */
    private boolean isVideo = true;
    private int videoPattern = 1;
    private PromptManager projectionHelper = PromptManager.getInstance();
    /**
     * Volatile because the background thread started in handleAskScreen reads it while
     * configReceiver writes it on the main thread.
     */
    private volatile boolean resolutionChanging;
    /**
     * Kept so a call to setFunctionVisible made before onCreateView still takes effect when the
     * root view is inflated.
     */
    private int visibility = View.GONE;
    /**
     * Holds the last seen screen width, not a full configuration. It is first set when the
     * receiver is registered.
     */
    private int lastConfiguration;
    /**
     * Kept so onCreateAnimator can cancel the previous transition animator before it makes a new
     * one.
     */
    private Animator currentAnimator;
    /**
     * Fires on any configuration change, so only a change in screen width counts as a resize. While
     * projecting, a changed width sets resolutionChanging, and only a broadcast that sees the width
     * equal to lastConfiguration clears it. Without projection, lastConfiguration moves to the new
     * width at once and the flag is cleared.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (lastConfiguration != SystemInfoUtils.getScreenWidth()) {
                resolutionChanging = true;
                if (projectionStarted) {
                    mirroringController.resizeRecorder(SystemInfoUtils.getScreenWidth(),
                            SystemInfoUtils.getScreenHeight());
                    lastConfiguration = SystemInfoUtils.getScreenWidth();
                    sendEvent(new Event(ScreenShareHandler.ACTION_CHANGE_DIRECTION),
                            1, SystemInfoUtils.getScreenWidth(), SystemInfoUtils.getScreenHeight());
                } else {
                    lastConfiguration = SystemInfoUtils.getScreenWidth();
                    resolutionChanging = false;
                }
            } else {
                resolutionChanging = false;
            }
        }
    };
    /**
     * Shared listener for every topic this fragment subscribes for itself. Events with a null
     * action are dropped before dispatch.
     */
    private EventListener eventCallback = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            if (event == null || event.getAction() == null) {
                return;
            }
            handleEvent(event, args);
        }
    };

    /**
     * Dispatches one bus event by action, comparing with equals except for the last branch, which
     * uses matchesName. The args are positional and cast without checks, so each branch relies on
     * the sender's argument order and types.
     */
    private void handleEvent(Event event, Object... args) {
        if (event.equals(ScreenShareHandler.ACTION_RESPONSE_FAILURE)) {
            showMirrorFailure(args);
        } else if (event.equals(ScreenShareHandler.ACTION_CONNECT_FAILED)) {
            showMirrorFailure(args);
            mirroringController.clickMirrorButton();
        } else if (event.equals(ScreenShareHandler.ACTION_RESPONSE_OUT_OF_RANGE)) {
            // Prompts are dismissed and the dialog made by createMaxDeviceDialog is shown before
            // the failure teardown, which also sends ACTION_EXIT.
            projectionHelper.dismissAll(activity);
            loadingDialog.show();
            onPushFailed();
        } else if (event.equals(ScreenShareHandler.ACTION_CHANGE_RESOLUTION)) {
            // args[0] is the width and args[1] the height, both boxed Integers.
            changeResolution((Integer)args[0], (Integer)args[1]);
        } else if (event.equals(ScreenShareHandler.ACTION_SERVER_EXIT)) {
            projectionHelper.dismissAll(activity);
            dismissTipsDialog();
            // A negative code sends ACTION_EXIT and offers a retry dialog, 2 shows the race_screen
            // message, and any other value shows nothing. Each case then stops with self true, so
            // for code -1, ACTION_EXIT is sent once, from the branch below, and not again from
            // stopScreenProjection.
            int code = (int)args[0];
            if (code < 0) {
                sendEvent(new Event(ScreenShareHandler.ACTION_EXIT));
                showTransmitFailedDialog();
            } else if (code == 2) {
                DialogUtils.showMessageDialog(getActivity(), R.string.race_screen, null);
            }
            stopScreenProjection(true);
            mirroringController.hideRemoteCursor();
        } else if (event.equals(ScreenShareHandler.ACTION_CONNECT_SUCCESS)) {
            startScreenService();
        } else if (event.equals(ScreenShareHandler.ACTION_START_SUCCESS)) {
            resetMirroring();
            // The start time is stored only if absent, so repeated START_SUCCESS events keep the
            // first timestamp; onPushFailed removes it.
            if (ObjectCache.getInstance().getStrong("client_push_screen_running_time") == null) {
                ObjectCache.getInstance().putStrong("client_push_screen_running_time", SystemClock.elapsedRealtime());
            }
        } else if (event.equals(ConnectBroadcastHandler.ACTION_SERVER_NOTIFY_WINDOW_NUM)) {
            setMirrorQuality((Integer) args[0]);
        } else if (event.equals(ConnectBroadcastHandler.ACTION_GET_RECEIVER_TYPE)) {
            // args[0] is the receiver type and args[1] the digit count. The dialog that
            // OUT_OF_RANGE shows is rebuilt here on each such event.
            mirroringController.resetView();
            handleReceiverType((int)args[0]);
            ConnectSettings.setDigitCount((int) args[1]);
            loadingDialog = DialogUtils.createMaxDeviceDialog(getActivity(), null);
        } else if (event.equals(ScreenShareHandler.ACTION_SERVER_DENY)) {
            // Clears projectionStarted so a later onStartRequested call goes ahead, then replaces
            // the open prompts with the secondary one.
            projectionStarted = false;
            projectionHelper.dismissAll(activity);
            mirroringController.hideRemoteCursor();
            projectionHelper.showSecondary(getActivity(), false);
        } else if (event.equals(ScreenShareHandler.ACTION_RESPONSE_SUCCESS)) {
            projectionHelper.dismissAll(activity);
            mirroringController.pauseMirrorView();
            mirroringController.resumeMirrorView();
            // The cursor is shown here only when the prompt is a dialog, which is the reverse of
            // the check in onProjectionResult.
            if (projectionHelper.isDialog()) {
                mirroringController.showRemoteCursor();
            }
        } else if (event.equals(ScreenShareHandler.ACTION_SERVER_ASK_SCREEN)) {
            handleAskScreen();
        } else if (event.equals(ConnectBroadcastHandler.ACTION_GRAB_SCREEN_REPORT)) {
            // args[0] is a Boolean passed straight to setViewActive.
            mirroringController.setViewActive((Boolean) args[0]);
        } else if (matchesName(event, ConnectBroadcastHandler.ACTION_EXIT_DESKTOP_CAST)) {
            refreshFunctionAdapter();
        }
    }

    /**
     * Rebuilds the adapter over the current list. With a null or empty list, the grid keeps its
     * old adapter.
     */
    private void refreshFunctionAdapter() {
        Logger.d(TAG, "onRefreshFunctionAdapter");
        if (functionList != null && !functionList.isEmpty()) {
            setupAdapter();
        } else {
            Logger.d(TAG, "onRefreshFunctionAdapter return");
        }
    }

    /**
     * A first argument is shown as the toast text and must be a String. With no arguments, the
     * mirror_failed text is used instead.
     */
    private void showMirrorFailure(Object[] args) {
        projectionHelper.dismissAll(activity);
        onPushFailed();
        if(args != null && args.length > 0) {
            ToastUtils.showToast(activity, (String)args[0]);
        } else {
            ToastUtils.showToast(activity, getString(R.string.mirror_failed));
        }
    }

    /**
     * When not projecting, a remote start is requested. If a resize is still pending, a new thread
     * waits for configReceiver to clear resolutionChanging, then requests the start and sets
     * authorityGranted, so on that path the flag is set only after the wait. When already
     * projecting, only authorityGranted is set.
     */
    private void handleAskScreen() {
        Logger.d(TAG, "onAskScreenAction");
        if (!projectionStarted) {
            if (resolutionChanging) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // wait until the pending configuration change has been handled
                        while (resolutionChanging);
                        mirroringController.requestRemoteStart();
                        authorityGranted =  true;
                    }
                }).start();
                return;
            } else {
                mirroringController.requestRemoteStart();
            }
        }
        authorityGranted =  true;
    }

    private void resetMirroring() {
        mirroringController.hideRemoteCursor();
        mirroringController.showMirrorControls();
    }

    private void setMirrorQuality(int subscriberCount) {
        mirroringController.setMirrorState(subscriberCount);
    }

    /**
     * Type 0, or a session count of 0, leaves receiverType and the menu unchanged. Otherwise the
     * menu is reloaded for the type, and the three broadcast topics are subscribed only on the
     * first accepted type after view creation.
     */
    private void handleReceiverType(int type) {
        if (type == 0 || ConnectSettings.sessionCount == 0) {
            return;
        }
        receiverType = type;
        loadFunctionList(type);
        if (firstLoad) {
            subscribeTopics(eventCallback, new String[]{
                    ConnectBroadcastHandler.ACTION_SERVER_NOTIFY_WINDOW_NUM,
                    ConnectBroadcastHandler.ACTION_GRAB_SCREEN_REPORT,
                    ConnectBroadcastHandler.ACTION_EXIT_DESKTOP_CAST
            });
            firstLoad = false;
        }
    }

    /**
     * Failure teardown: stops with self false, so ACTION_EXIT is sent, then drops the stored start
     * time.
     */
    private void onPushFailed() {
        stopScreenProjection(false);
        EventReporter.trackClick("client_push_screen_failure");
        ObjectCache.getInstance().removeStrong("client_push_screen_running_time");
        mirroringController.hideRemoteCursor();
    }

    private void startScreenService() {
        Logger.d(TAG, "startScreenService: " + screenWidth);
        if (screenWidth == 0) {
            return;
        }
        mirroringController.startScreen(screenWidth, screenHeight);
    }

    /**
     * The new size is stored after it is passed to the controller, so a later CONNECT_SUCCESS
     * starts the screen at this width and height.
     */
    private void changeResolution(int width, int height) {
        Logger.d(TAG, "changeResolution: " + width);
        mirroringController.changeScreenResolution(width, height);
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * bindViews makes a new controller for every view. On recreation the mirror is refreshed, and
     * the stored visibility is applied, which is GONE unless setFunctionVisible(true) has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_function, container, false);
        bindViews();
        if (savedInstanceState != null) {
            mirroringController.refreshMirror();
        }
        rootView.setVisibility(visibility);
        return rootView;
    }

    public void setFunctionVisible(boolean visible) {
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Any running animator is cancelled first. With nextAnim 0, no animator is returned.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (nextAnim != 0) {
            currentAnimator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        } else {
            currentAnimator = null;
        }
        return currentAnimator;
    }

    /**
     * Order matters here. activity and functionList must be set before handleReceiverType, which
     * clears the list, and before registerConfigReceiver and setupDialogs, which use activity. A
     * restored receiverType rebuilds both the menu and the max-device dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.register(this);
        functionList = new ArrayList<>();
        activity = getActivity();
        subscribeTopics(eventCallback, new String[] {
                ConnectBroadcastHandler.ACTION_GET_RECEIVER_TYPE,
                ScreenShareHandler.ACTION_SERVER_ASK_SCREEN
        });
        if (savedInstanceState != null) {
            handleReceiverType(savedInstanceState.getInt(RECEIVER_TYPE));
            loadingDialog = DialogUtils.createMaxDeviceDialog(getActivity(), null);
        }
        registerConfigReceiver();
        setupDialogs();
        PermissionHelper.getInstance().setActivity(activity);
    }

    /**
     * Must run after rootView is inflated. The controller starts with the mirror view shown and
     * this fragment as its callback.
     */
    private void bindViews() {
        functionGridView = (GridView) rootView.findViewById(R.id.screen_projection_function_gridView);
        mirroringController = new ScreenMirrorController((ScreenMirroringView) rootView.findViewById(R.id.screen_mirroring_view));
        mirroringController.setCallback(this);
        mirroringController.showMirrorView();
    }

    private void setupDialogs() {
        createTipsDialog();
    }

    /**
     * Built once per activity creation and then reused. The positive button stops projection,
     * which sends ACTION_EXIT, then opens the entry at selectedPosition. The negative button only
     * closes the dialog, and touches outside it do not close it.
     */
    private void createTipsDialog() {
        tipsDialog = new AlertDialog.Builder(activity, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(activity.getString(R.string.function_tips))
                .setPositiveButton(activity.getString(R.string.screen_disconnect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopScreenProjection(false);
                        openFunction(selectedPosition);
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        tipsDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The current width becomes the baseline first, so the first broadcast compares against the
     * width at registration.
     */
    private void registerConfigReceiver() {
        lastConfiguration = SystemInfoUtils.getScreenWidth();
        activity.registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * Replaces the list with the parser's result for this type and the menu_function_num_columns
     * resource, then removes optional entrances and builds the adapter. The AV topics are
     * subscribed last, to the new adapter's listener, which needs setupAdapter to have run.
     */
    private void loadFunctionList(int type) {
        int numColumns = activity.getResources().getInteger(R.integer.menu_function_num_columns);
        functionList.clear();
        functionList = MenuFunctionParser.loadMenuFunctions(activity.getApplication(), type, numColumns);
        removeOptionalEntrances();
        setupAdapter();
        subscribeFunctionEvents();
    }

    private void removeOptionalEntrances() {
        // With an online session, the controller and desktop entrances are left out of the menu.
        if (SessionManager.getInstance().isOnline()) {
            removeEntrance("controller_entrance");
            removeEntrance("desktop_entrance");
        }
    }

    /**
     * Removes only the first entry with a matching key, and nothing if none matches. The loop
     * breaks right after removal, so the shifted indices are never read.
     */
    private void removeEntrance(String name) {
        for (int i = 0; i < functionList.size(); i++) {
            if (name.equals(functionList.get(i).getEntranceKey())) {
                functionList.remove(i);
                break;
            }
        }
    }

    /**
     * Makes a new adapter over the current list on each call, and this fragment receives its item
     * clicks.
     */
    private void setupAdapter() {
        functionAdapter = new FunctionMenuAdapter(activity, functionList);
        functionGridView.setAdapter(functionAdapter);
        functionGridView.setOnItemClickListener(this);
    }

    private void startScreenProjection() {
        Logger.d(TAG, "startScreenProjection");
        // Set before asking for permission so that repeated onStartRequested calls return early.
        projectionStarted = true;
        // Mirror topics added here are removed by stopScreenProjection, onAuthorityCancelled,
        // releaseProjection and onDestroyView.
        subscribeMirrorEvents();
        // onProjectionResult fetches the manager again when a stop path has already set it to
        // null.
        projectionManager = (MediaProjectionManager) activity.getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);
        PermissionHelper.getInstance().requestPermission();
        PermissionHelper.getInstance().setPermissionGranted(true);
    }

    /**
     * self true, used by the SERVER_EXIT handler and onCancel, skips sending ACTION_EXIT. Every
     * call sends REDUCE_WINDOW_NUM, stops the controller, disconnects the video client, shows the
     * mirror view again and drops the mirror topics.
     */
    private void stopScreenProjection(boolean self) {
        if (!self) {
            sendEvent(new Event(ScreenShareHandler.ACTION_EXIT));
        }
        sendEvent(new Event(ConnectBroadcastHandler.ACTION_REDUCE_WINDOW_NUM));
        mirroringController.stop();
        VideoClient.getInstance().disconnect();
        projectionManager = null;
        mirroringController.showMirrorView();
        unsubscribeMirrorEvents();
        projectionStarted = false;
    }

    /**
     * Runs when onProjectionResult gets null data. CLIENT_SCREEN_DENY is sent only if
     * authorityGranted is set. The rest undoes startScreenProjection without sending
     * REDUCE_WINDOW_NUM or ACTION_EXIT.
     */
    private void onAuthorityCancelled() {
        if (authorityGranted) {
            sendEvent(new Event(ScreenShareHandler.ACTION_CLIENT_SCREEN_DENY));
        }
        projectionStarted = false;
        mirroringController.showMirrorView();
        VideoClient.getInstance().disconnect();
        projectionManager = null;
        unsubscribeMirrorEvents();
        EventReporter.trackClick("client_push_screen_authority_cancel");
    }

    /**
     * The buttons are styled after show(), because AlertDialog creates them only when it is shown.
     * The width ratio is applied last.
     */
    private void showTipsDialog() {
        if (tipsDialog != null) {
            tipsDialog.show();
            tipsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            tipsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            tipsDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(activity.getResources().getColor(R.color.text_devices));
            DialogUtils.setDialogWidthRatio(tipsDialog, AppConstants.DEFAULT_SCALE);
        }
    }

    private void dismissTipsDialog() {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
    }

    /**
     * Public full teardown. If the permission flag is set, requestPermission is called again and
     * the flag is cleared. Unlike stopScreenProjection, it sends LOCK_HEARTBEAT with false instead
     * of ACTION_EXIT and REDUCE_WINDOW_NUM. It also releases the prompt manager, stops the adapter
     * animation, closes dialogs and drops the AV topics.
     */
    public void releaseProjection() {
        if (PermissionHelper.getInstance().isPermissionGranted()) {
            PermissionHelper.getInstance().requestPermission();
            PermissionHelper.getInstance().setPermissionGranted(false);
        }
        resetProjectionUi();
        mirroringController.showMirrorView();
        mirroringController.hideRemoteCursor();
        mirroringController.stop();
        unsubscribeMirrorEvents();
        VideoClient.getInstance().disconnect();
        projectionManager = null;
        if (functionAdapter != null) {
            functionAdapter.stopAnimation();
        }
        projectionStarted = false;
        if (loadingDialog != null)
            loadingDialog.dismiss();
        unsubscribeFunctionEvents();
    }

    /**
     * Calls AVActivity.stop only when CacheManager is initialized and reports AVActivity/server as
     * running; otherwise it does nothing.
     */
    private void startAVServer() {
        if (CacheManager.isInitialized()
                && CacheManager.getInstance().isServerRunning("AVActivity/server")) {
            AVActivity.stop();
        }
    }

    /**
     * Usage is reported before the lock-mode check, so a blocked click is still counted. The AV
     * list skips the check here and runs its own in startAVListForResult. The controller and
     * remote desktop go through the switch-control dialog, and every other class starts directly.
     */
    private void openFunction(int position) {
        Class targetClass = functionList.get(position).getTargetClass();
        reportFunctionUsage(targetClass);
        if (!AVListActivity.class.equals(targetClass) && SystemInfoUtils.showLockModeHint(activity)) {
            return;
        }
        if (AVListActivity.class.equals(targetClass)) {
            startAVListForResult();
        } else if (ControllerActivity.class.equals(targetClass)) {
            openController();
        } else if (RemoteDesktopActivity.class.equals(targetClass)) {
            openRemoteDesktop();
        } else {
            Intent intent = new Intent(activity, functionList.get(position).getTargetClass());
            startActivity(intent);
        }
    }

    /**
     * When showSwitchControlDialog returns false, the controller starts at once; otherwise
     * starting is left to the runnable handed to it.
     */
    private void openController() {
        if (!ControlRightDialogs.showSwitchControlDialog(activity, new Runnable() {
            @Override
            public void run() {
                startControllerForResult();
            }
        }, null)) {
            startControllerForResult();
        }
    }

    /**
     * Same switch-control pattern as openController, but RemoteDesktopActivity is started without
     * a request code.
     */
    private void openRemoteDesktop() {
        if (!ControlRightDialogs.showSwitchControlDialog(activity, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, RemoteDesktopActivity.class));
            }
        }, null)) {
            startActivity(new Intent(activity, RemoteDesktopActivity.class));
        }
    }

    /**
     * Matches by simple class name, so classes outside these six are not reported.
     */
    private void reportFunctionUsage(Class targetClass) {
        String className = targetClass.getSimpleName();
        if (className.equals(AVListActivity.class.getSimpleName())) {
            EventReporter.trackClick("client_media_use");
        } else if (className.equals(PhotoListActivity.class.getSimpleName())) {
            EventReporter.trackClick("client_photo_use");
        } else if (className.equals(DocumentListActivity.class.getSimpleName())) {
            EventReporter.trackClick("client_document_use");
        } else if (className.equals(CameraActivity.class.getSimpleName())) {
            EventReporter.trackClick("client_camera_use");
        } else if (className.equals(ControllerActivity.class.getSimpleName())) {
            EventReporter.trackClick("client_remote_use");
        } else if (className.equals(RemoteDesktopActivity.class.getSimpleName())) {
            EventReporter.trackClick("client_desktop_mirror_use");
        }
    }

    /**
     * Passes the current display mode; handleControllerResult stores the mode that comes back with
     * RESULT_OK.
     */
    private void startControllerForResult() {
        Intent intent = new Intent(activity, ControllerActivity.class);
        intent.putExtra("key_pattern", ConnectSettings.getDisplayMode());
        startActivityForResult(intent, REQUEST_CODE_CONTROLLER);
    }

    /**
     * The lock-mode hint can block the list only while AVActivity/server is not running.
     */
    private void startAVListForResult() {
        if (!CacheManager.getInstance().isServerRunning("AVActivity/server")
                && SystemInfoUtils.showLockModeHint(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AVListActivity.class);
        intent.putExtra("key_is_video", isVideo);
        intent.putExtra("key_video_pattern", videoPattern);
        startActivityForResult(intent, REQUEST_CODE_AV_LIST);
    }

    /**
     * Releases the prompt manager, closes tipsDialog and sends LOCK_HEARTBEAT with false.
     */
    private void resetProjectionUi() {
        projectionHelper.release();
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        sendEvent(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_AV_LIST:
                handleAVListResult(resultCode, data);
                break;
            case REQUEST_CODE_CONTROLLER:
                handleControllerResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the result of the projection permission request, and null data counts as a refusal.
     * Otherwise pattern is 1 when authorityGranted is set and 0 for a local start, which also
     * shows the prompt. For example, a remote ask followed by a grant sends ACTION_START with 1
     * and no new prompt. The MediaProjection goes to the controller, and AVActivity is stopped if
     * running, before ACTION_START is sent.
     */
    public void onProjectionResult(int resultCode, Intent data) {
        Logger.d(TAG, "onHandleScreenProjection: " + resultCode);
        if (data == null) {
            onAuthorityCancelled();
        } else {
            EventReporter.trackClick("client_push_screen_authority_start");
            int pattern;
            if (authorityGranted) {
                pattern = 1;
            } else {
                pattern = 0;
                projectionHelper.show(activity, false);
            }
            if (!projectionHelper.isDialog()) {
                mirroringController.showRemoteCursor();
            }
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
            mirroringController.setMediaProjection(projection);
            startAVServer();
            sendEvent(new Event(ScreenShareHandler.ACTION_START), pattern);
        }
    }

    /**
     * A missing key_pattern extra falls back to mode 1; results other than RESULT_OK leave the
     * mode unchanged.
     */
    private void handleControllerResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ConnectSettings.setDisplayMode(data.getIntExtra("key_pattern", 1));
        }
    }

    private void handleAVListResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            isVideo = data.getBooleanExtra("key_is_video", true);
            videoPattern = data.getIntExtra("key_video_pattern", 1);
        }
    }

    /**
     * Clicks refused by ClickThrottle are dropped. selectedPosition is stored before the null
     * check. While projecting, the tips dialog asks the user to stop first instead of opening the
     * entry.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!ClickThrottle.tryAcquire()) {
            return;
        }
        selectedPosition = position;
        if (functionList.get(position) == null) {
            return;
        }
        if (projectionStarted) {
            showTipsDialog();
        } else {
            openFunction(position);
        }
    }

    /**
     * Only receiverType is added here; the parent then saves the hidden flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(RECEIVER_TYPE, receiverType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters all five events this fragment may have registered outside the mirror and
        // function lists. eventCallback is kept and firstLoad reset, so a recreated view
        // subscribes again.
        EventBus.unregister(this);
        activity.unregisterReceiver(configReceiver);
        unsubscribeTopics(new String[] {
                ConnectBroadcastHandler.ACTION_SERVER_NOTIFY_WINDOW_NUM,
                ConnectBroadcastHandler.ACTION_GET_RECEIVER_TYPE,
                ScreenShareHandler.ACTION_SERVER_ASK_SCREEN,
                ConnectBroadcastHandler.ACTION_GRAB_SCREEN_REPORT,
                ConnectBroadcastHandler.ACTION_EXIT_DESKTOP_CAST
        });
        unsubscribeMirrorEvents();
        unsubscribeFunctionEvents();
        functionAdapter = null;
        firstLoad = true;
        super.onDestroyView();
    }

    /**
     * When an adapter exists, haltUIAnimation is called here and needHaltUIAnimation in onStop.
     * The prompt manager's listener is set to this fragment again on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (functionAdapter != null) {
            functionAdapter.haltUIAnimation();
        }
        projectionHelper.setListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (functionAdapter != null) {
            functionAdapter.needHaltUIAnimation();
        }
    }

    /**
     * An external request (internal false) clears authorityGranted even when the method then
     * returns early because projection has already started.
     */
    @Override
    public void onStartRequested(boolean internal) {
        Logger.d(TAG, "onStartRequest: " + internal);
        if (!internal) {
            authorityGranted =  false;
        }
        if (projectionStarted) {
            Logger.d(TAG, "onStartRequest return");
            return;
        }
        startScreenProjection();
    }

    /**
     * Stops with self false, so ACTION_EXIT is sent.
     */
    @Override
    public void onStopRequested() {
        stopScreenProjection(false);
    }

    @Override
    public void onLog(String tag, String message) {
        Logger.d(tag, message);
    }

    @Override
    public void onAnimationStart(boolean isIn) {

    }

    @Override
    public void onExpanded() {

    }

    @Override
    public void onCollapsed() {

    }

    /**
     * Stops the running push with ACTION_EXIT and records the cancel click.
     */
    @Override
    public void onConfirm() {
        stopScreenProjection(false);
        EventReporter.trackClick("client_push_screen_cancel_request");
    }

    /**
     * Stops only when not projecting, and with self true, so no ACTION_EXIT is sent.
     */
    @Override
    public void onCancel() {
        if (!projectionStarted) {
            stopScreenProjection(true);
        }
    }

    /**
     * Retry requests a remote start again. Both buttons record a click, and the negative button
     * gets the text_devices color.
     */
    private void showTransmitFailedDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.transmit_failed)
                .setPositiveButton(R.string.desktop_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mirroringController.requestRemoteStart();
                        EventReporter.trackClick("client_push_screen_restart");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.trackClick("client_push_screen_cancel");
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                activity.getResources().getColor(R.color.text_devices));
    }

    /**
     * Subscribes the same nine actions that unsubscribeMirrorEvents removes, so the two lists must
     * stay in step.
     */
    private void subscribeMirrorEvents() {
        subscribeTopics(eventCallback,
                new String[]{
                        ScreenShareHandler.ACTION_RESPONSE_FAILURE,
                        ScreenShareHandler.ACTION_SERVER_EXIT,
                        ScreenShareHandler.ACTION_RESPONSE_OUT_OF_RANGE,
                        ScreenShareHandler.ACTION_CHANGE_RESOLUTION,
                        ScreenShareHandler.ACTION_START_SUCCESS,
                        ScreenShareHandler.ACTION_CONNECT_FAILED,
                        ScreenShareHandler.ACTION_SERVER_DENY,
                        ScreenShareHandler.ACTION_RESPONSE_SUCCESS,
                        ScreenShareHandler.ACTION_CONNECT_SUCCESS
                });
    }

    private void unsubscribeMirrorEvents() {
        unsubscribeTopics(new String[] {
                ScreenShareHandler.ACTION_RESPONSE_FAILURE,
                ScreenShareHandler.ACTION_SERVER_EXIT,
                ScreenShareHandler.ACTION_RESPONSE_OUT_OF_RANGE,
                ScreenShareHandler.ACTION_CHANGE_RESOLUTION,
                ScreenShareHandler.ACTION_START_SUCCESS,
                ScreenShareHandler.ACTION_CONNECT_FAILED,
                ScreenShareHandler.ACTION_SERVER_DENY,
                ScreenShareHandler.ACTION_RESPONSE_SUCCESS,
                ScreenShareHandler.ACTION_CONNECT_SUCCESS
        });
    }

    /**
     * Needs functionAdapter to be set, as loadFunctionList does before calling this. These AV
     * topics go to the adapter's own listener, not to eventCallback.
     */
    private void subscribeFunctionEvents() {
        subscribeTopics(functionAdapter.getEventListener(), new String[]{
                AvPlaybackController.ACTION_AV_PLAY,
                AvPlaybackController.ACTION_RECEIVE,
                AvPlaybackController.ACTION_AV_FINISH_EXIT,
                AvPlaybackController.ACTION_AV_EXIT,
                AvPlaybackController.ACTION_AV_PLAYING,
                AvPlaybackController.ACTION_SERVER_EXIT,
                AvPlaybackController.ACTION_AV_TRANSMISSION,
                AvPlaybackController.ACTION_AV_PROGRESS_CHANGE,
                AvPlaybackController.ACTION_AV_FAILED
        });
    }

    private void unsubscribeFunctionEvents() {
        unsubscribeTopics(new String[]{
                AvPlaybackController.ACTION_AV_PLAY,
                AvPlaybackController.ACTION_RECEIVE,
                AvPlaybackController.ACTION_AV_FINISH_EXIT,
                AvPlaybackController.ACTION_AV_EXIT,
                AvPlaybackController.ACTION_AV_PLAYING,
                AvPlaybackController.ACTION_SERVER_EXIT,
                AvPlaybackController.ACTION_AV_TRANSMISSION,
                AvPlaybackController.ACTION_AV_PROGRESS_CHANGE,
                AvPlaybackController.ACTION_AV_FAILED
        });
    }
}
