/*
 * Runs a PIN-based connection screen that switches among four exclusive panels: Wi-Fi off, PIN
 * entry, connecting, and connected. A completed PIN locks input and hides the shared keyboard.
 * onHidden then starts the attempt: it dispatches a PIN lookup event, records the PIN and arms an
 * 8-second timeout message (277). A lookup result with status 1 carries an ip and port for
 * CommandClient.connect. Server outcomes arrive as subscribed topics that handleEvent routes to
 * success, failure or error handlers. The flags connectFailed, connectSucceeded and connectDone
 * are shared by all these paths: connectFailed stops a late lookup or success from acting after a
 * cancel or timeout.
 */
package com.renvivex.swstclient.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.activity.GuideActivity;
import com.renvivex.swstclient.adapter.KeyboardAdapter;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.controller.ConnectKeyboardView;
import com.renvivex.swstclient.controller.DisconnectTimer;
import com.renvivex.swstclient.controller.FadeAnimator;
import com.renvivex.swstclient.controller.KeyboardInputBuffer;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.PinLookupHandler;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.ChannelUtils;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.PrefsHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.ConnectPasswordDisplayView;
import com.renvivex.swstclient.view.ConnectingIconView;

public class ConnectFragment extends ProjectionBaseFragment implements View.OnClickListener,
    ConnectKeyboardView.KeyboardDisplayListener, KeyboardInputBuffer.InputListener {

  /**
   * Delay for message 277 posted by startConnect; unless a success, failure, cancel or error
   * removes it first, onConnectFailed runs 8000 ms later.
   */
  private final static int TIMEOUT_MS = 8000;
  /**
   * Length limit handed to the input buffer in initPasswordView.
   */
  private final static int MAX_PASSWORD_LENGTH = 6;

  /**
   * Used as the context for KeyboardAdapter in initPasswordView, which runs from onCreateView
   * after onAttach.
   */
  private Activity activity;//这个值是在onAttach的时候传进来的

  private View wifiDisconnectView;
  /**
   * Four panel views, of which each show*Panel method leaves exactly one visible.
   */
  private volatile View connectPanelView;
  private volatile View connectingView;
  private volatile View connectSuccessView;
  private TextView cancelTextView;
  private TextView disconnectTextView;

  private TextView tipsTextView;
  private TextView guideTipsTextView;
  private TextView wifiTextView;//键盘上面显示wifi信息的地方
  /**
   * Set from elapsedRealtime in onHidden and reported as the connect duration in onConnectSuccess.
   */
  private long startTime;

  //handler重要数据
  private Handler handler = new Handler(Looper.getMainLooper()) {
    // Runs on the main looper, so the timeout's view updates happen on the UI thread; every
    // message other than 277 is ignored.
    @Override
    public void handleMessage(Message msg) {
      //277: 连接超时
      if (msg.what == 277) {
        onConnectFailed();
      }
    }
  };

  /**
   * Kept so that the next transition can cancel an animator that is still running on the same root
   * view.
   */
  private Animator currentAnimator;
  /**
   * Created in initViews; until then setPanelListener only stores the listener in panelListener.
   */
  private FadeAnimator panelController;

  private View rootView;

  /**
   * Set by onInputComplete and consumed once in onHidden, so a keyboard hide with no completed PIN
   * starts nothing.
   */
  private String pendingPin;
  //连接中的loading
  private ConnectingIconView connectingIconView;
  private ConnectPasswordDisplayView passwordDisplayView;
  private KeyboardInputBuffer passwordController;
  //具体的键盘内容实现类
  private KeyboardAdapter adapter;
  private ConnectKeyboardView keyboardView;

  /**
   * Set only by onConnectSuccess and cleared by resetState; read there to decide whether
   * connectDone must be restored.
   */
  private boolean connectSucceeded;
  /**
   * Cleared only in startConnect; while true, sendPin and onConnectSuccess do nothing for the
   * current attempt.
   */
  private boolean connectFailed;
  /**
   * connect done : success / failed
   */
  private boolean connectDone;

  /**
   * Started on a server success response, cancelled on error, on disconnect, or when a
   * registration event reports activation.
   */
  private DisconnectTimer session = new DisconnectTimer();

  /**
   * onConnectSuccess and disconnect call this without a null check, so it must be set before a
   * connection succeeds or a disconnect happens.
   */
  private OnConnectListener connectListener;
  private FadeAnimator.AnimationListener panelListener;
  /**
   * Evaluated when the fragment is constructed; later replaced by network-changed events and the
   * delayed check in onResume.
   */
  private boolean wifiEnabled = SystemInfoUtils.isNetworkConnected(MyApplication.getAppContext());

  //系统语言变化时断开连接
  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Any broadcast matching the filter ends the session through disconnect, which hands panel
      // hiding to the listener.
      disconnect();
    }
  };

  private EventListener eventListener = new EventListener() {
    @Override
    public void onEvent(Event type, Object... data) {
      // Events with a null type or action are dropped before dispatch.
      if (null != type && null != type.getAction()) {
        handleEvent(type, data);
      }
    }
  };


  @Override
  public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    // Cancelling first keeps two transitions from animating the root view at once.
    if (null != currentAnimator) {
      currentAnimator.cancel();
    }

    // A nextAnim of 0 means no custom animation was requested, so the base fragment decides;
    // otherwise the fade controller builds one from enter.
    if (nextAnim == 0) {
      currentAnimator = super.onCreateAnimator(transit, enter, nextAnim);
    } else {
      currentAnimator = panelController.animate(enter);
    }

    return currentAnimator;
  }

  /**
   * Stored as well as applied, so initViews can attach it when the view is created later.
   */
  public void setPanelListener(FadeAnimator.AnimationListener listener) {
    if (null != panelController) {
      panelController.setAnimationListener(listener);
    }
    panelListener = listener;
  }

  /**
   * Does nothing before onCreateView; both branches post ACTION_CONNECT_FRAGMENT_SHOW with the new
   * visibility for subscribers.
   */
  public void setPanelVisible(boolean isShow) {
    if (null != rootView) {
      if (isShow) {
        rootView.setAlpha(1.0f);
        rootView.setVisibility(View.VISIBLE);
        postEvent(new Event(ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW), true);
      } else {
        rootView.setAlpha(0.0f);
        rootView.setVisibility(View.GONE);
        keyboardView.hide();
        postEvent(new Event(ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW), false);
      }
    }
  }

  public static ConnectFragment newInstance() {
    ConnectFragment fragment = new ConnectFragment();
    return fragment;
  }

  /**
   * Only the first matching action is handled; unknown actions are ignored.
   */
  private void handleEvent(Event type, Object... data) {
    if (type.equals(PinLookupHandler.ACTION_GET_PIN)) {
      handlePinResult(data);
    } else if (type.equals(ConnectBroadcastHandler.ACTION_CONNECT_FAILED)) {
      onConnectFailed();
    } else if (type.equals(ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT)) {
      // With no listener, clearing the verified flag makes the next onActivityCreated reset to PIN
      // entry instead of showing success.
      if (null != connectListener) {
        // A server-supplied message is both shown in a dialog and forwarded; without one, a
        // generic broken-connection text is used.
        if (null != data && 0 != data.length) {
          onConnectError((String) data[0]);
          DialogUtils.showTextDialog(getActivity(), (String) data[0], null);
        } else {
          onConnectError(getString(R.string.connect_breaked));
        }
      } else {
        Logger.d(TAG, "mOnConnectListener is null");
        ConnectSettings.setPinVerified(false);
      }
    } else if (type.equals(ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_SUCCESS)) {
      session.startTimer();
      onConnectSuccess();
    } else if (type.equals(ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_FAILURE)) {
      // The generic error goes out first. If data has entries, the server text follows, so the
      // listener ends with the specific text. Example: data {"msg", true} shows a dialog, then
      // calls onConnectError with "msg".
      onConnectError(getString(R.string.connect_error));
      if (null != data && data.length > 0) {
        boolean showDialog = data.length > 1 && (boolean) data[1];
        if (showDialog) {
          DialogUtils.showTextDialog(getActivity(), (String) data[0], null);
        }
        onConnectError((String) data[0]);
      }
    } else if (type.equals(ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_DISCONNECT)) {
      onConnectError(getString(R.string.connect_breaked));
    } else if (type.equals(ConnectBroadcastHandler.ACTION_NETWORK_CHANGED)) {
      // data[0] must be a Boolean here, or the cast throws.
      wifiEnabled = (boolean) data[0];
      refreshState();
    } else if (type.equals(ConnectBroadcastHandler.ACTION_REGISTERED)) {
      // data[0] is an int: 1 marks the device activated, stores that as keyboard-hidden and stops
      // the session timer. Any other value keeps the timer and shows a dialog with "10" filled
      // into the text.
      boolean actived = (int) data[0] == 1;
      ConnectSettings.setKeyboardHidden(actived);
      if (actived) {
        session.cancelTimer();
      } else {
        DialogUtils.showTextDialog(getActivity(), getString(R.string.connect_unactived, "10"),
            null);
      }
    } else if (type.equals(ConnectBroadcastHandler.ACTION_REPORT_MSG)) {
      DialogUtils.showTextDialog(getActivity(), (String) data[0], null);
    } else if (type.equals(ConnectBroadcastHandler.ACTION_LOCAL_CALL_DISCONNECT)) {
      disconnect();
    }
  }

  private void handlePinResult(Object... data) {
    // data[0] is the lookup status: 0 fails the attempt; 1 carries an ip String in data[1] and an
    // int port in data[2]; other values are ignored.
    switch ((int) data[0]) {
      case 0:
        onPinFailed();
        break;

      case 1:
        sendPin((String) data[1], (int) data[2]);
        break;

      default:
        break;
    }
  }

  private void onPinFailed() {
    Logger.d(TAG, "onGetPinFailed");

    onConnectFailed();
  }

  //连接服务端的操作
  private void sendPin(String ip, int port) {
    // A cancel, timeout or error during the lookup ends this attempt, so no connection is made.
    if (connectFailed) {
      return;
    }
    CommandClient.getInstance().connect(ip, port);
  }

  //连接成功
  private void onConnectSuccess() {
    // Skipped when the attempt already failed or was cancelled, so a late success after a timeout
    // does not show the connected panel.
    if (!connectFailed) {
      adapter.setInputLocked(false);
      // The cancel button stays unclickable after success until enableCancel runs in resetConnect.
      cancelTextView.setClickable(false);
      handler.removeMessages(277);
      connectingIconView.stopRotation();
      showSuccessPanel();
      connectListener.onConfirm();
      disconnectTextView.setOnClickListener(this);

      // Both flags are set so that resetState and onWifiReady treat this attempt as finished.
      connectSucceeded = true;
      connectDone = true;

      EventReporter.trackEvent("client_connect_success", "channel_band", SystemInfoUtils.getWifiBand());
      EventReporter.trackDuration("client_connect_starting_time", startTime);
      checkDeviceName();
    }
  }


  /**
   * Reached from the timeout message and from failure events. It sets connectFailed first so that
   * a lookup result arriving later is dropped in sendPin.
   */
  private synchronized void onConnectFailed() {
    Logger.d(TAG, "onConnectFailed");
    connectFailed = true;
    adapter.setInputLocked(false);
    handler.removeMessages(277);
    connectDone = true;
    showErrorTip(getString(R.string.connect_error));
    connectingIconView.stopRotation();
    showDisconnectPanel();
    CommandClient.getInstance().disconnect();

    EventReporter.trackClick("client_connect_failure");
    EventReporter.startSession();
  }

  /**
   * Unlike onConnectFailed, this leaves the panels unchanged and passes the message to the
   * listener. The adapter check allows it to run before the views exist.
   */
  private void onConnectError(String err) {
    handler.removeMessages(277);

    session.cancelTimer();
    connectFailed = true;
    if (null != adapter) {
      adapter.setInputLocked(false);
    }
    resetState();
    if (null != connectListener) {
      connectListener.onConnectError(err);
    }
  }

  /**
   * Same teardown as onConnectFailed, but with the neutral tip instead of the error tip, and
   * connectDone is left as it is.
   */
  private void cancelConnect() {
    Logger.d(TAG, "cancelConnect");
    connectFailed = true;
    adapter.setInputLocked(false);
    handler.removeMessages(277);
    this.showTip(getString(R.string.connect_tips));
    connectingIconView.stopRotation();
    showDisconnectPanel();
    CommandClient.getInstance().disconnect();
  }

  //设置activity
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  //释放事件
  @Override
  public void onDetach() {
    super.onDetach();
    // The keyboard view is shared rather than inflated here, so it is hidden explicitly. Clearing
    // the handler drops the timeout and onResume's delayed check.
    keyboardView.hide();

    handler.removeCallbacksAndMessages(null);
  }

  //这个很重要，UI变化
  public void setOnConnectListener(OnConnectListener listener) {
    this.connectListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_connect, container, false);
    // Taken from KeyboardInputBuffer instead of this layout, and it must be set before initViews
    // because initPasswordView and the panel methods use it.
    keyboardView = KeyboardInputBuffer.getKeyboardView();

    keyboardView.setKeyboardDisplayListener(this);

    //初始化view
    initViews();

    // Registered on the hosting activity and unregistered in onDestroyView.
    registerReceiver2();
    return rootView;
  }

  //绑定事件
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Logger.d(TAG, "onActivityCreated");
    super.onActivityCreated(savedInstanceState);

    // This topic list must match the one in onDestroyView, or a subscription would outlive the
    // view.
    subscribeTopics(eventListener, new String[]{ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_SUCCESS,
        ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_FAILURE,
        ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_DISCONNECT,
        ConnectBroadcastHandler.ACTION_CONNECT_FAILED,
        ConnectBroadcastHandler.ACTION_LOCAL_CALL_DISCONNECT,
        ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT,
        ConnectBroadcastHandler.ACTION_NETWORK_CHANGED,
        ConnectBroadcastHandler.ACTION_REGISTERED,
        ConnectBroadcastHandler.ACTION_REPORT_MSG});

    // A PIN that was already verified goes straight to the connected state; otherwise the screen
    // returns to PIN entry.
    if (ConnectSettings.isPinVerified()) {
      showSuccessPanel();
      onConnectSuccess();
    } else {
      resetConnect();
    }
  }

  //初始化view重要变量
  private void initViews() {
    wifiDisconnectView = rootView.findViewById(R.id.wifi_disconnect_view);
    connectPanelView = rootView.findViewById(R.id.connect_panel_view);
    connectingView = rootView.findViewById(R.id.connecting_view);
    connectSuccessView = rootView.findViewById(R.id.connect_success_view);
    tipsTextView = (TextView) rootView.findViewById(R.id.connect_tips_textView);
    guideTipsTextView = (TextView) rootView.findViewById(R.id.guide_tips);
    guideTipsTextView.setOnClickListener(this);
    disconnectTextView = (TextView) rootView.findViewById(R.id.disconnect_textView);
    rootView.findViewById(R.id.wifi_disconnect_imageView).setOnClickListener(this);
    //wifi显示
    initWifiView();
    initPasswordView();

    // The first panel depends on the live Wi-Fi state, not on the wifiEnabled field.
    if (!SystemInfoUtils.isWifiEnabled2()) {
      showWifiDisconnected();
    } else {
      showDisconnectPanel();
    }

    //取消
    cancelTextView = (TextView) rootView.findViewById(R.id.connecting_cancel_textView);
    cancelTextView.setOnClickListener(this);
    connectingIconView = (ConnectingIconView) rootView.findViewById(R.id.connecting_imageView);

    // The default tip is set here only when the fragment has no arguments.
    if (null == getArguments()) {
      showTip(getString(R.string.connect_tips));
    }

    panelController = new FadeAnimator(rootView);

    if (null != panelListener) {
      panelController.setAnimationListener(panelListener);
    }
  }

  //wifi名字显示出来
  private void initWifiView() {
    wifiTextView = (TextView) rootView.findViewById(R.id.connect_wifi_textView);
    wifiTextView.setOnClickListener(this);
    // setBounds is required because setCompoundDrawables draws the icon at its current bounds.
    Drawable icon = getResources().getDrawable(R.drawable.icon_wifi);
    icon.setBounds(0, 0,
        getResources().getDimensionPixelSize(R.dimen.connect_wifi_view_width),
        getResources().getDimensionPixelSize(R.dimen.connect_wifi_view_height));
    wifiTextView.setCompoundDrawables(icon, null, null, null);
    wifiTextView.setText(SystemInfoUtils.getWifiSsidUnquoted());
  }

  //重要,初始化密码
  private void initPasswordView() {
    passwordDisplayView =
        (ConnectPasswordDisplayView) rootView.findViewById(R.id.connect_password_gridView);

    // Keys flow from the adapter to this buffer, which updates the display view and calls back
    // onInputStarted and onInputComplete.
    passwordController = new KeyboardInputBuffer(passwordDisplayView);
    passwordController.setInputListener(this, MAX_PASSWORD_LENGTH);

    adapter = new KeyboardAdapter(activity);
    adapter.setListener(passwordController);
    keyboardView.setAdapter(adapter);
  }

  public void showErrorTip(String error) {
    tipsTextView.setText(error);
    tipsTextView.setBackgroundResource(R.drawable.full_fill_error_text_bg);
  }

  /**
   * Does nothing until initViews has created the adapter; setY(0) puts the root view back at the
   * top.
   */
  public void resetConnect() {
    if (null != adapter) {
      adapter.setInputLocked(false);
      enableCancel();
      //如果是wifi的连接情况
      if (wifiEnabled) {
        showDisconnectPanel();
      } else {
        showWifiDisconnected();
      }
      //通知广播
      postEvent(new Event(ConnectBroadcastHandler.ACTION_CONNECT_FRAGMENT_SHOW), true);
      rootView.setY(0);
    }
  }

  public void enableCancel() {
    if (null != cancelTextView) {
      cancelTextView.setClickable(true);
    }
  }

  /**
   * Clearing connectDone lets onWifiReady overwrite the tip later; showErrorTip does not clear it.
   */
  private void showTip(String tip) {
    tipsTextView.setText(tip);
    tipsTextView.setBackgroundResource(R.color.transparent);
    connectDone = false;
  }


  private void startConnect(String pin) {
    // A pending connect future from a previous attempt is dropped before a new one starts.
    if (null != CommandClient.getInstance().getConnectFuture()) {
      Logger.d(TAG, "disconnect before connect");
      CommandClient.getInstance().disconnect();
    }

    // Cleared before the lookup is dispatched, so a failure left over from the last attempt does
    // not block sendPin.
    connectFailed = false;
    showConnectingPanel();
    connectingIconView.startRotation();
    Event evt = new Event(PinLookupHandler.ACTION_GET_PIN);
    dispatchEventTo(evt, eventListener, new Object[]{pin});

    postEvent(new Event(ConnectBroadcastHandler.ACTION_RECORD_PIN), pin);

    // The timeout is armed last; every outcome path removes message 277.
    handler.sendEmptyMessageDelayed(277, TIMEOUT_MS);
  }

  //各种点击事件
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.connect_wifi_textView://连接wifi
      case R.id.wifi_disconnect_imageView:
        // Both the Wi-Fi label and the Wi-Fi-off icon open the system Wi-Fi settings, in a new
        // task.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        break;

      case R.id.connecting_cancel_textView://取消
        EventReporter.trackClick("client_connect_cancel");
        cancelConnect();
        break;
      case R.id.disconnect_textView://断开连接
        EventReporter.trackClick("client_connect_disconnect");
        disconnect();
        break;
      case R.id.guide_tips://跳转至引导页
        GuideActivity.start(getActivity());
        break;
      default:
        break;
    }
  }

  //断开连接的操作
  private void disconnect() {
    // Stops the session timer and leaves panel changes to the listener's onPanelHidden; the client
    // connection is not closed here.
    session.cancelTimer();
    connectListener.onPanelHidden();
  }

  //刷新连接wifi网络状态
  private void refreshState() {
    // Refreshes the cached Wi-Fi info first so that the SSID shown by onWifiReady is current.
    SystemInfoUtils.refreshWifiInfo();
    if (!wifiEnabled) {
      onNoWifi();
    } else {
      onWifiReady();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The advanced-code setting is read on every resume and applied to the adapter, the display
    // and the input mode together.
    adapter.setAdvanced(ConnectSettings.isAdvancedCode());
    passwordDisplayView.setHighlighted(ConnectSettings.isAdvancedCode());
    passwordController.setInputMode(ConnectSettings.isAdvancedCode());

    // Delayed by 300 ms and posted on the shared handler, so onDetach removes it if it has not run
    // yet.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        wifiEnabled = SystemInfoUtils.isNetworkConnected(MyApplication.getAppContext());
        refreshState();
      }
    }, 300);
  }

  //没有wifi时的处理
  private void onNoWifi() {
    showWifiDisconnected();

    // The listener receives a broken-connection error whenever Wi-Fi is lost, even if no attempt
    // was made.
    if (null != connectListener) {
      connectListener.onConnectError(getString(R.string.connect_breaked));
    }
    resetState();
  }

  //连接上wifi,执行的动作
  private void onWifiReady() {
    // After an attempt has finished, its result tip stays; otherwise the neutral tip is restored.
    if (!connectDone) {
      showTip(getString(R.string.connect_tips));
    }

    wifiTextView.setText(SystemInfoUtils.getWifiSsidUnquoted());

    if (ConnectSettings.isPinVerified()) {
      showSuccessPanel();
    } else {
      showDisconnectPanel();
    }
  }

  //重置连接状态，相当于一次性的
  private void resetState() {
    // This matters only when showTip cleared connectDone after a success. Example: success sets
    // both flags true; onWifiReady's showTip makes connectDone false; here connectDone becomes
    // true and connectSucceeded false.
    if (!connectDone && connectSucceeded) {
      connectDone = true;
    }
    connectSucceeded = false;
  }

  //检查当前名称是否被修改过
  private void checkDeviceName() {
    // The rename dialog needs a non-general channel, a dialog-enabled prompt setting, and an
    // unmodified name.
    if (!ChannelUtils.isGeneralChannel() && PromptManager.getInstance().isDialog()
        && !isDeviceNameModified()) {
      DialogUtils.showRenameDialog(getActivity(), null);
    }
  }

  private boolean isDeviceNameModified() {
    // The first check stores true, so later checks return true and the dialog is not offered
    // again.
    boolean isModified = PrefsHelper.getBoolean2("key_modify_device_name");
    if (!isModified) {
      PrefsHelper.putBoolean("key_modify_device_name", true);
    }
    return isModified;
  }

  //销毁事件
  @Override
  public void onDestroyView() {
    unsubscribeTopics(new String[]{
        ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_SUCCESS,
        ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_FAILURE,
        ConnectBroadcastHandler.ACTION_SERVER_RESPONSE_DISCONNECT,
        ConnectBroadcastHandler.ACTION_CONNECT_FAILED,
        ConnectBroadcastHandler.ACTION_LOCAL_CALL_DISCONNECT,
        ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT,
        ConnectBroadcastHandler.ACTION_NETWORK_CHANGED,
        ConnectBroadcastHandler.ACTION_REGISTERED,
        ConnectBroadcastHandler.ACTION_REPORT_MSG});

    unregisterReceiver2();
    super.onDestroyView();
  }

  @Override
  public void onInputStarted() {
    // Typing again replaces an error or broken-connection tip with the neutral one.
    if (getString(R.string.connect_error).equals(tipsTextView.getText())
        || getString(R.string.connect_breaked).equals(tipsTextView.getText())) {
      showTip(getString(R.string.connect_tips));
    }
  }

  //密码输入完成，收起键盘后再连接
  @Override
  public void onInputComplete(String result) {
    // Locks input and stores the PIN. The connection starts only in onHidden, after the
    // keyboard has finished hiding.
    adapter.setInputLocked(true);
    pendingPin = result;
    keyboardView.hide();
  }

  @Override
  public void onShown() {

  }

  @Override
  public void onHidden() {
    // Hiding the keyboard any other way leaves pendingPin null, so no attempt starts.
    if (null != pendingPin) {
      startConnect(pendingPin);
      pendingPin = null;
      EventReporter.trackClick("client_connect_try");
      startTime = SystemClock.elapsedRealtime();
    }
  }

  private void registerReceiver2() {
    getActivity().registerReceiver(connectivityReceiver,
        new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
  }

  private void unregisterReceiver2() {
    getActivity().unregisterReceiver(connectivityReceiver);
  }

  /**
   * Each show*Panel method makes one panel visible and hides the other three; only this one shows
   * the keyboard, the rest hide it.
   */
  private void showDisconnectPanel() {
    connectPanelView.setVisibility(View.VISIBLE);
    connectingView.setVisibility(View.GONE);
    connectSuccessView.setVisibility(View.GONE);
    wifiDisconnectView.setVisibility(View.GONE);
    if (keyboardView != null) {
      keyboardView.show();
    }
  }

  private void showConnectingPanel() {
    connectPanelView.setVisibility(View.GONE);
    connectingView.setVisibility(View.VISIBLE);
    connectSuccessView.setVisibility(View.GONE);
    wifiDisconnectView.setVisibility(View.GONE);
    if (keyboardView != null) {
      keyboardView.hide();
    }
  }

  private void showSuccessPanel() {
    connectPanelView.setVisibility(View.GONE);
    connectingView.setVisibility(View.GONE);
    connectSuccessView.setVisibility(View.VISIBLE);
    wifiDisconnectView.setVisibility(View.GONE);
    if (keyboardView != null) {
      keyboardView.hide();
    }
  }

  private void showWifiDisconnected() {
    connectPanelView.setVisibility(View.GONE);
    connectingView.setVisibility(View.GONE);
    connectSuccessView.setVisibility(View.GONE);
    wifiDisconnectView.setVisibility(View.VISIBLE);
    if (keyboardView != null) {
      keyboardView.hide();
    }
  }

  /**
   * Callbacks through which the host handles a disconnect, a verified PIN and an error message.
   */
  public interface OnConnectListener {

    void onPanelHidden();

    /**
     * password verified
     */
    void onConfirm();

    void onConnectError(String error);
  }

}
