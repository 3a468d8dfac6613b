/*
 * Base activity that ties event-bus topics to the activity lifecycle. It finishes itself on a
 * server or local disconnect, or on ScreenShareHandler.ACTION_SERVER_ASK_SCREEN, and shows upgrade
 * dialogs only while started. An integer state from AvPlaybackController.ACTION_SERVER_EXIT either
 * opens a message dialog or runs the subclass's slideUp action. The topics subscribed in onCreate
 * are dropped only in finish(), while the upgrade topic is added in onStart and removed in onStop.
 * Subclasses supply slideDown and setupContainer, which decide how Back is handled.
 */
package com.renvivex.swstclient.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.event.UpdateDialogHandler;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.tencent.bugly.beta.UpgradeInfo;

public abstract class EventActivity extends BaseActivity {
  /**
   * True only between onStart and onStop; onRotationChanged uses it to decide whether a dialog may
   * be shown.
   */
  private boolean started;

  private EventListener finishListener = new EventListener() {
    @Override
    public void onEvent(Event action, Object... arg) {
      if (action.equals(ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT)
          || action.equals(ConnectBroadcastHandler.ACTION_LOCAL_DISCONNECT)
          || action.equals(ScreenShareHandler.ACTION_SERVER_ASK_SCREEN)) {
          finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    subscribeTopics(finishListener, ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT, ConnectBroadcastHandler.ACTION_LOCAL_DISCONNECT, ScreenShareHandler.ACTION_SERVER_ASK_SCREEN);
    // arg[0] must be an Integer: a missing or differently typed argument fails in the cast or
    // unboxing.
    subscribeTopics(new EventListener() {
      @Override
      public void onEvent(Event action, Object... arg) {
        if (action.equals(AvPlaybackController.ACTION_SERVER_EXIT)) {
            onRotationChanged((int) arg[0]);
        }
      }
    }, AvPlaybackController.ACTION_SERVER_EXIT);
  }

  @Override
  protected void onStart() {
    super.onStart();
    started = true;
    // A new listener is added on every onStart; the matching unsubscribe by topic is in onStop.
    subscribeTopics(new EventListener() {
      @Override
      public void onEvent(Event action, Object... arg1) {
        if (action.equals(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG)) {
          DialogUtils.showUpgradeDialog((UpgradeInfo) arg1[0], EventActivity.this);
        }
      }
    }, UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
  }

  /**
   * With state 2 while started, the dialog is shown and receives slideUp()'s result. With state 2
   * after onStop, or any other state, that runnable runs at once if it is non-null.
   */
  private void onRotationChanged(int state) {
      if (state == 2 && started) {
          DialogUtils.showMessageDialog(EventActivity.this, R.string.race_screen, slideUp());
      } else {
          Runnable runnable = slideUp();
          if (runnable != null) {
              runnable.run();
          }
      }
  }

  /**
   * The default null makes the non-dialog branch of onRotationChanged do nothing; subclasses
   * override it to supply an action.
   */
  protected Runnable slideUp() {
      return null;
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
    started = false;
    unsubscribeTopics(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean consume = false;
    // When slideDown returns true, Back calls setupContainer and is consumed. Other keys keep
    // default handling.
    if (!slideDown()) {
      consume = super.onKeyDown(keyCode, event);
    } else {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          setupContainer();
          consume = true;
          break;
        default:
          consume = super.onKeyDown(keyCode, event);
          break;
      }
    }
    return consume;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Checked only when focus is gained, so an unverified pin closes the activity each time it
    // comes to the front.
    if (!ConnectSettings.isPinVerified() && hasFocus) {
        finish();
    }
  }

  @Override
  public void finish() {
    // Removes all four topics subscribed in onCreate before the activity finishes.
    unsubscribeTopics(ConnectBroadcastHandler.ACTION_SERVER_DISCONNECT, ConnectBroadcastHandler.ACTION_LOCAL_DISCONNECT, ScreenShareHandler.ACTION_SERVER_ASK_SCREEN, AvPlaybackController.ACTION_SERVER_EXIT);
    super.finish();
  }

  protected abstract boolean slideDown();

  protected abstract void setupContainer();
}
