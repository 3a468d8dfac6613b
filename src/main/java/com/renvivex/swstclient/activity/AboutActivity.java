/*
 * Shows the app's name and version and drives the in-app update flow through the UpdateHandler
 * singleton: check, download, pause, resume and install. The action button's tag holds the
 * Runnable that the next tap runs. Each state method sets the button text, enabled flag, hint and
 * that tag together. UpdateHandler reports back through the UpdateCallback methods and a
 * DownloadListener registered by onCancel. Both are detached in finish or, when the screen is
 * destroyed without finishing, in onDestroy. A check with no result within CHECK_TIMEOUT_MS is
 * turned into a network error by timeoutHandler, and timedOut then makes a late result be ignored.
 */
package com.renvivex.swstclient.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.commons.utils.NetworkUtil;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.codec.UpdateHandler;
import com.renvivex.swstclient.event.UpdateDialogHandler;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.AppConstants;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.DownloadProgressView;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

/**
 * @description: 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, UpdateHandler.UpdateCallback {
  private TextView actionButton;
  private TextView actionHint;
  private DownloadProgressView progressView;
  /**
   * Built and added once, then kept so that finish and onDestroy can remove this same instance.
   */
  private DownloadListener downloadListener;

  /**
   * How long slideUp waits for onUpdateAvailable or onNoUpdate before the timeout message is
   * handled.
   */
  private static final int CHECK_TIMEOUT_MS = 3000;

  /**
   * Runs on the main looper so the timeout can update views. Message MESSAGE_WHAT_275 is the
   * update-check timeout: slideUp schedules it and a check result removes it.
   */
  private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == AppConstants.MESSAGE_WHAT_275) {
        // Set before touching views so a late onUpdateAvailable or onNoUpdate is ignored until
        // slideUp starts a new check.
        timedOut = true;
        // Falls back to the recheck state, whose tag depends on downloadStarted, then replaces the
        // hint text that showErrorHint made visible.
        setupContainer();
        actionButton.setText(R.string.update_redownload);
        actionHint.setText(R.string.network_error);
        actionHint.setVisibility(View.VISIBLE);
      }
    }
  };

  /**
   * Cleared by slideUp when a check starts and set by the timeout. While it is true, both
   * check-result callbacks do nothing.
   */
  private boolean timedOut;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    onConfirm();

    // The screen opens in the state UpdateHandler already holds, so a download begun earlier shows
    // its progress and pause button here.
    applyUpdateState(UpdateHandler.getInstance().getState());
    // Without a network, the error state replaces whatever applyUpdateState just showed.
    if (!NetworkUtil.isNetworkAvailable(this)) {
      onPanelHidden();
    }
  }

  private void onPanelHidden() {
    // Marks UpdateHandler as errored, shows the recheck state, and sets the no-network hint text.
    UpdateHandler.getInstance().setError();
    setupContainer();
    actionHint.setText(R.string.update_netfailed);
  }

  /**
   * Set once a download has begun on this screen. From then on, the recheck state retries the
   * download instead of the check.
   */
  private boolean downloadStarted;

  @Override
  protected void onStart() {
    super.onStart();
    // Subscribed only between onStart and onStop. The event shows the upgrade dialog for the
    // UpgradeInfo in arg1[0] and moves the button to install.
    subscribeTopics(new EventListener() {
      @Override
      public void onEvent(Event action, Object... arg1) {
        if (action.equals(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG)) {
          DialogUtils.showUpgradeDialog((UpgradeInfo) arg1[0], AboutActivity.this);
          showInstallAction();
        }
      }
    }, UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
  }

  @Override
  protected void onResume() {
    super.onResume();
    EventReporter.resumeSession(this);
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
  }

  private void onConfirm() {
    ImageView imageView = (ImageView) findViewById(R.id.back_imageView);
    imageView.setOnClickListener(this);
    TextView versionView = (TextView) findViewById(R.id.about_version_view);
    versionView.setText(getString(com.synevel.maxme.R.string.app_name) + " v" + SystemInfoUtils.getVersionName(this));
    versionView.setOnClickListener(this);
    actionButton = (TextView) findViewById(R.id.about_action_button);
    actionButton.setOnClickListener(this);
    actionHint = (TextView) findViewById(R.id.about_action_hint);
    progressView = (DownloadProgressView) findViewById(R.id.about_action_progress);

    TextView infoView = (TextView) findViewById(R.id.about_copyright);
    showCopyright(infoView);
  }

  protected void showCopyright(TextView aboutCopyRightTextView) {
    aboutCopyRightTextView.setVisibility(View.INVISIBLE);
  }

  private void onCancel() {
    // The callback is set on every call, but the listener is built and added only once. This way,
    // calls from several states never add duplicate listeners.
    UpdateHandler.getInstance().setCallback(this);
    if (downloadListener == null) {
      downloadListener = new DownloadListener() {
        @Override
        public void onReceive(DownloadTask task) {
          // Integer percent, multiplying before dividing: 2,500,000 of 10,000,000 saved gives
          // 2,500,000 * 100 / 10,000,000 = 25.
          progressView.setProgress((int) (task.getSavedLength() * 100 / task.getTotalLength()));
        }

        @Override
        public void onCompleted(DownloadTask task) {
          showInstallAction();
        }

        @Override
        public void onFailed(DownloadTask task, int code, String extra) {
          // Moves to the recheck state. If downloadStarted is set, the next tap retries the
          // download; otherwise it runs the check again.
          setupContainer();
          actionButton.setText(R.string.update_redownload);
          actionHint.setText(R.string.network_error);
        }
      };
      UpdateHandler.getInstance().addDownloadListener(downloadListener);
    }
  }

  private void applyUpdateState(UpdateHandler.UpdateState downloadState) {
    // NORMAL and ERROR show the check button, DOWNLOADING the pause button, PAUSED the continue
    // button, and COMPLETE the install button.
    switch (downloadState) {
      case NORMAL:
      case ERROR:
        onFinish();
        break;
      case DOWNLOADING:
        slideDown();
        break;
      case PAUSED:
        setupGestureDetector();
        break;
      case COMPLETE:
        showInstallAction();
        break;
    }
  }

  private Runnable checkUpdateTask = new Runnable() {
    @Override
    public void run() {
      // Network is tested on each tap, so an offline tap shows the error at once instead of
      // waiting for the timeout.
      if (!NetworkUtil.isNetworkAvailable(AboutActivity.this)) {
        onPanelHidden();
      } else {
        UpdateHandler.getInstance().checkUpdate(true, false);
        // slideUp starts the timeout and onCancel registers the callback, so the result reaches
        // onUpdateAvailable or onNoUpdate.
        slideUp();
        onCancel();
      }
    }
  };

  private void onFinish() {
    // Initial state. The hint stays hidden until a result or error arrives.
    actionButton.setText(R.string.update_check);
    actionButton.setEnabled(true);
    actionButton.setTag(checkUpdateTask);
    actionHint.setVisibility(View.GONE);
  }

  private Runnable downloadTask = new Runnable() {
    @Override
    public void run() {
      if (!NetworkUtil.isNetworkAvailable(AboutActivity.this)) {
        onPanelHidden();
      } else {
        // Set before starting, so any failure from here on makes the recheck state retry the
        // download.
        downloadStarted = true;
        UpdateHandler.getInstance().setAutoDownload(true);
        progressView.setVisibility(View.VISIBLE);
        UpdateHandler.getInstance().startDownload(true);
        actionButton.setText(R.string.update_pause);
        actionHint.setVisibility(View.GONE);
        // The pause task first shows the continue state, whose tag is downloadTask, and then
        // pauses. Resuming therefore runs this same task and calls startDownload again.
        actionButton.setTag(new Runnable() {
          @Override
          public void run() {
            setupGestureDetector();
            UpdateHandler.getInstance().pauseDownload();
          }
        });
      }
    }
  };

  private void slideUp() {
    // Resetting the flag lets the results of this new check through.
    timedOut = false;
    actionButton.setText(R.string.about_checking_update);
    actionButton.setEnabled(false);
    actionHint.setVisibility(View.GONE);
    // MESSAGE_WHAT_275 arrives after 3000 ms unless onUpdateAvailable or onNoUpdate removes it
    // first.
    timeoutHandler.sendEmptyMessageDelayed(AppConstants.MESSAGE_WHAT_275, CHECK_TIMEOUT_MS);
  }

  @Override
  protected View getTopBarView() {
      return findViewById(R.id.activity_about_top_bar);
  }

  private void slideDown() {
    // Used when a download is already running as the screen opens. It sets the same pause UI as
    // downloadTask, and its onCancel call attaches the listener so progress keeps arriving.
    downloadStarted = true;
    actionButton.setText(R.string.update_pause);
    actionButton.setEnabled(true);
    progressView.setVisibility(View.VISIBLE);
    actionHint.setVisibility(View.GONE);
    actionButton.setTag(new Runnable() {
      @Override
      public void run() {
        setupGestureDetector();
        UpdateHandler.getInstance().pauseDownload();
      }
    });
    onCancel();
  }

  private void setupContainer() {
    // Error state shared by timeouts, download failures and missing network. The tag picked by
    // downloadStarted decides whether the next tap downloads or checks.
    actionButton.setText(R.string.update_recheck);
    actionButton.setEnabled(true);
    progressView.setVisibility(View.GONE);
    if (downloadStarted) {
      actionButton.setTag(downloadTask);
    } else {
      actionButton.setTag(checkUpdateTask);
    }
    showErrorHint();
  }

  private void setupGestureDetector() {
    // Registers the listener, since a screen opened in the PAUSED state reaches here without any
    // earlier onCancel call.
    onCancel();
    actionHint.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    actionButton.setText(R.string.update_continue);
    actionButton.setTag(downloadTask);
  }

  private void showErrorHint() {
    Drawable drawable = getDrawable(R.drawable.about_update_error_hint);
    // Square icon sized by about_update_error_icon_size, with padding of half that size. For 30 px
    // the padding is 15 px, and an odd size such as 31 also gives 15.
    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.about_update_error_icon_size), getResources().getDimensionPixelSize(R.dimen.about_update_error_icon_size));
    actionHint.setCompoundDrawables(drawable, null, null, null);
    actionHint.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.about_update_error_icon_size) / 2);
    actionHint.setVisibility(View.VISIBLE);
  }

  private void showInstallAction() {
    actionButton.setText(R.string.about_update_and_install);
    actionButton.setEnabled(true);
    progressView.setVisibility(View.GONE);
    actionButton.setTag(new Runnable() {
      @Override
      public void run() {
        UpdateHandler.getInstance().install(MyApplication.getAppContext());
      }
    });
    // Reads versionName from UpdateHandler's upgrade info, so that info must be non-null whenever
    // the install state is shown.
    actionHint.setText(getString(R.string.about_update_finish, UpdateHandler.getInstance().getUpgradeInfo().versionName));
    actionHint.setVisibility(View.VISIBLE);
  }

  @Override
  public void finish() {
    // Detaches before super.finish, so no update callback or download event reaches this screen
    // after it begins closing.
    UpdateHandler.getInstance().removeDownloadListener(downloadListener);
    UpdateHandler.getInstance().setCallback(null);
    super.finish();
  }

  @Override
  protected void onDestroy() {
    // A destroy without finish (rotation, the system) detaches here. After finish, a newer screen
    // may hold the callback already.
    if (!isFinishing()) {
      UpdateHandler.getInstance().removeDownloadListener(downloadListener);
      UpdateHandler.getInstance().setCallback(null);
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.about_version_view:
        TextView titleView = (TextView) v;
        // Tapping the version line appends the fixed build suffix from getVersionSuffix to the
        // same text.
        titleView.setText(getString(com.synevel.maxme.R.string.app_name) + " v" + SystemInfoUtils.getVersionName(this) + getVersionSuffix());
        EventReporter.trackClick("client_settings_about_detail_version");
        break;
      case R.id.about_action_button:
        // Logged before the tag runs, because running it changes the button text that
        // reportClickEvent reads.
        reportClickEvent();
        ((Runnable) actionButton.getTag()).run();
        break;
      case R.id.back_imageView:
        finish();
        EventReporter.trackClick("client_settings_about_back");
        break;
    }
  }

  private void reportClickEvent() {
    // Picks the event by matching the button's current text against the state strings. The
    // install, recheck, checking and size labels match none and report nothing.
    String buttonText = actionButton.getText().toString();
    if (buttonText.equals(getString(R.string.update_check))) {
      EventReporter.trackClick("client_settings_about_update");
    } else if (buttonText.equals(getString(R.string.update_redownload))) {
      EventReporter.trackClick("client_settings_about_download_again");
    } else if (buttonText.equals(getString(R.string.update_pause))) {
      EventReporter.trackClick("client_settings_about_download_pause");
    } else if (buttonText.equals(getString(R.string.update_continue))) {
      EventReporter.trackClick("client_settings_about_download_resume");
    }
  }

  private String getVersionSuffix() {
    return "(2018-09-11 c2e4bbd2)";
  }

  @Override
  public void onUpdateAvailable(UpgradeInfo info) {
    if (!timedOut) {
      timeoutHandler.removeMessages(AppConstants.MESSAGE_WHAT_275);
      // fileSize divided by 1,000,000 as a float: 12,500,000 becomes 12.5 before
      // AddressUtils.formatSize formats it.
      String text = getString(R.string.about_downloading_upgrade, AddressUtils.formatSize(info.fileSize / 1000.0f / 1000.0f));
      SpannableString spanText = new SpannableString(text);
      // Text before the first '(' gets one colour and the rest from the bracket on gets another. A
      // string with no '(' or one starting with it is set plain.
      int bracketIndex = text.indexOf('(');
      if (bracketIndex > 0) {
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.about_action_button_enable_color)), 0, bracketIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.about_action_button_pressed_color)), bracketIndex, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionButton.setText(spanText);
      } else {
        actionButton.setText(text);
      }
      actionButton.setEnabled(true);
      // The next tap starts the download.
      actionButton.setTag(downloadTask);
      actionHint.setText(getString(R.string.update_newtips, info.versionName));
      actionHint.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onNoUpdate() {
    if (!timedOut) {
      timeoutHandler.removeMessages(AppConstants.MESSAGE_WHAT_275);
      actionButton.setText(R.string.about_no_upgrade);
      // Disabled because there is nothing to download. The hint is hidden with it.
      actionButton.setEnabled(false);
      actionHint.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDownloadReady() {
    // A finished download goes straight to the install state.
    showInstallAction();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only logs the back key; the default key handling still runs afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      EventReporter.trackClick("client_settings_about_back");
    }
    return super.onKeyDown(keyCode, event);
  }
}
