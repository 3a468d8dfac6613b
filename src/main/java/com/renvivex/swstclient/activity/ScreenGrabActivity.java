/*
 * Adds, on top of EventActivity, a button that turns a screen-grab mode on or off by posting
 * ACTION_GRAB_SCREEN on the event bus. The subclass supplies the button, and setContentView wires
 * it up, so the layout must be set before any window-count or grab event touches grabButton.
 * Window-count events enable or disable the button and may show a guide popup once. Grab reports
 * switch the icon and the grabbing flag. That flag is loaded from ConnectSettings.debugLog in
 * onStart and written back in onStop. Bits in ConnectSettings.lastEvent record which popups have
 * already been shown.
 */
package com.renvivex.swstclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.AppConstants;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.view.grab.GrabPopup;

public abstract class ScreenGrabActivity extends EventActivity {
  /**
   * Delay in milliseconds after which the guide popup is dismissed automatically.
   */
  private static final int GRAB_TIMEOUT_MS = 5000;
  private static final int MSG_GRAB_TIMEOUT = 0x111;
  /**
   * Bit 0 of ConnectSettings.activeDevice, read in onConfirm. When false, a window count above one
   * forces grabbing off.
   */
  private boolean grabAllowed;
  private boolean grabbing = ConnectSettings.debugLog;
  /**
   * Ensures the listener is registered only on the first onStart. setupGestureDetector does not
   * reset it, so a later onStart does not subscribe again.
   */
  private boolean listening;
  /**
   * Last window count received; ACTION_SHOW_GRAB_SCREEN_HINT replays it through onRotationChanged.
   */
  private int sessionCount;
  private GrabPopup grabTip;

  private ImageButton grabButton;

  /**
   * Once setupGestureDetector sets this, showGrabTip returns at once for the rest of the
   * activity's life.
   */
  private boolean tipDismissed;

  /**
   * Bound to the main looper, so the timeout dismissal runs on the UI thread.
   */
  private Handler grabTimeoutHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_GRAB_TIMEOUT) {
        dismissGrabTip();
      }
    }
  };

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after the layout is inflated, so getGrabButton can return a view from it.
    onConfirm();
  }

  @Override
  protected void onStart() {
    super.onStart();
    grabbing = ConnectSettings.debugLog;
    if (!listening) {
      subscribeTopics(new EventListener() {
        @Override
        public void onEvent(Event action, Object... arg) {
          if (action.equals(ConnectBroadcastHandler.ACTION_SERVER_NOTIFY_WINDOW_NUM) || action.equals(ConnectBroadcastHandler.ACTION_GET_WINDOW_NUM)) {
            onRotationChanged(((int) arg[0]));
          } else if (action.equals(ConnectBroadcastHandler.ACTION_GRAB_SCREEN_REPORT)) {
            onGrabModeChanged(((boolean) arg[0]));
          } else if (action.equals(ConnectBroadcastHandler.ACTION_SHOW_GRAB_SCREEN_HINT)) {
            onRotationChanged(sessionCount);
          }
        }
      }, ConnectBroadcastHandler.ACTION_GRAB_SCREEN_REPORT, ConnectBroadcastHandler.ACTION_SERVER_NOTIFY_WINDOW_NUM,
          ConnectBroadcastHandler.ACTION_SHOW_GRAB_SCREEN_HINT, ConnectBroadcastHandler.ACTION_GET_WINDOW_NUM);
      listening = true;
      dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_GET_WINDOW_NUM));
    }
  }

  @Override
  protected void onStop() {
    // Saves grabbing before super.onStop so the next onStart restores the same mode.
    ConnectSettings.debugLog = grabbing;
    super.onStop();
  }

  /**
   * Dismisses the popup, blocks future ones and cancels the pending timeout. It also drops the
   * four grab-related subscriptions.
   */
  protected void setupGestureDetector() {
      dismissGrabTip();
      tipDismissed = true;
      grabTimeoutHandler.removeMessages(MSG_GRAB_TIMEOUT);
      unsubscribeTopics(ConnectBroadcastHandler.ACTION_GRAB_SCREEN_REPORT, ConnectBroadcastHandler.ACTION_SERVER_NOTIFY_WINDOW_NUM,
          ConnectBroadcastHandler.ACTION_SHOW_GRAB_SCREEN_HINT, ConnectBroadcastHandler.ACTION_GET_WINDOW_NUM);
  }

  private void onConfirm() {
    grabButton = getGrabButton();
    // Starts disabled; only a count above one, or a grab report through onCancel when grabAllowed
    // is true, enables it.
    grabButton.setEnabled(false);
    grabButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissGrabTip();
        // Turning grab mode off takes effect at once: the icon is updated and false is posted.
        // Turning it on first asks for confirmation in showOccupyDialog.
        if (grabbing) {
          onFinish();
          EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_GRAB_SCREEN), false);
          EventReporter.trackEvent("client_full_screen_switch", "switch_state", "off");
        } else {
          showOccupyDialog();
        }
      }
    });
    grabAllowed = (ConnectSettings.activeDevice & (1 << 0)) != 0;
    // A hidden button also keeps showGrabTip from showing the popup, because that method checks
    // visibility.
    if (PromptManager.getInstance().isDialog() || PromptManager.getInstance().isSilent()) {
      grabButton.setVisibility(View.GONE);
    }
  }

  private void onCancel() {
    // Enabled state follows grabAllowed, so without bit 0 the cancel icon is shown on a disabled
    // button.
    grabButton.setEnabled(grabAllowed);
    grabButton.setImageResource(R.drawable.ic_cancel_grab_screen);
    grabbing = true;
  }

  private void onFinish() {
    grabButton.setImageResource(R.drawable.ic_grab_screen);
    // With one session, the button is disabled once grab mode is off.
    if (sessionCount == 1) {
      grabButton.setEnabled(false);
      dismissGrabTip();
    } else if (sessionCount > 1) {
      grabButton.setEnabled(true);
      showGrabTip();
    }
    grabbing = false;
  }

  /**
   * Example: n=1 while not grabbing disables the button. n=1 while grabbing changes nothing. n=3
   * with grabAllowed false resets the icon, clears grabbing, enables the button and queues the
   * popup. n=0 only records the count.
   */
  private void onRotationChanged(int n) {
    sessionCount = n;
    if (n == 1 && !grabbing) {
      grabButton.setEnabled(false);
      dismissGrabTip();
    } else if (n > 1) {
      if (!grabAllowed) {
        grabButton.setImageResource(R.drawable.ic_grab_screen);
        grabbing = false;
      }
      if (grabbing) {
        grabButton.setImageResource(R.drawable.ic_cancel_grab_screen);
      }
      grabButton.setEnabled(true);
      // The popup is shown later from the button's message queue rather than inside the event
      // callback.
      grabButton.post(new Runnable() {
        @Override
        public void run() {
          showGrabTip();
        }
      });
    }
  }

  private void onGrabModeChanged(boolean mode) {
    if (mode) {
      onCancel();
    } else {
      onFinish();
    }
  }

  /**
   * Shows the grab-screen guide popup once per tip flag; it is dismissed after a timeout.
   */
  protected void showGrabTip() {
    if (tipDismissed) {
        return;
    }
    // Example: if onPanelHidden() returns 4 and lastEvent is 0, the popup is shown and lastEvent
    // becomes 4. Every later call then skips it, because the bit is set.
    if (grabTip == null && grabButton.getVisibility() == View.VISIBLE && grabButton.isEnabled() && !grabbing && (ConnectSettings.lastEvent & onPanelHidden()) == 0) {
      grabTip = new GrabPopup(this);
      grabTip.showAt(grabButton, -DialogUtils.dipToPx(127), DialogUtils.dipToPx(6), DialogUtils.dipToPx(22));
      grabTimeoutHandler.sendEmptyMessageDelayed(MSG_GRAB_TIMEOUT, GRAB_TIMEOUT_MS);
      ConnectSettings.lastEvent |= onPanelHidden();
    }
  }

  /**
   * May be called with no popup showing; the pending timeout is removed either way.
   */
  protected void dismissGrabTip() {
    if (grabTip != null) {
      grabTip.dismiss();
      grabTip = null;
    }
    grabTimeoutHandler.removeMessages(MSG_GRAB_TIMEOUT);
  }

  private void showOccupyDialog() {
    EventReporter.trackEvent("client_full_screen_switch", "switch_state", "on");
    AlertDialog dialog = new AlertDialog.Builder(this, com.renvivex.easiair.protocol.R.style.Theme_AppCompat_Light_Dialog)
        .setTitle(R.string.mirror_occupy_title)
        .setMessage(R.string.mirror_occupy_content)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            onCancel();
            EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_GRAB_SCREEN), true);
            EventReporter.trackClick("client_full_screen_confirm");
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            EventReporter.trackClick("client_full_screen_cancel");
          }
        }).create();
    // The dialog cannot be dismissed by Back or by an outside touch, so the user must pick yes or
    // no. Only yes enters grab mode and posts true.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    // The width ratio is applied after show().
    DialogUtils.setDialogWidthRatio(dialog, AppConstants.DEFAULT_SCALE);
  }

  protected void resetGrabState(boolean enabled) {
    // Clears both the persisted value and the in-memory flag; the button's icon and enabled state
    // are left as they are.
    ConnectSettings.debugLog = false;
    grabbing = false;
  }

  @NonNull
  protected abstract ImageButton getGrabButton();
  /**
   * Returns the bit mask this screen uses in ConnectSettings.lastEvent to remember that its popup
   * was already shown.
   */
  protected abstract int onPanelHidden();
}
