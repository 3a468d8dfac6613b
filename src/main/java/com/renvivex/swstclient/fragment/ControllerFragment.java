/*
 * Turns taps on a remote-control layout into posted events: function and volume buttons use
 * clicks, and the five direction keys use touch. A direction key swaps the disk image to the
 * matching pressed drawable on press and restores the normal one on release or cancel, then posts
 * a numeric direction code.
 */
package com.renvivex.swstclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.config.event.Event;
import com.renvivex.swstclient.event.RemoteControlHandler;

public class ControllerFragment extends ProjectionBaseFragment
    implements View.OnClickListener, View.OnTouchListener {

  /**
   * Index 0 is the released disk; indices 1 to 5 are the up, left, center, right and down pressed
   * images that onDirectionPressed picks.
   */
  private static final int DISK_IMAGES[] = new int[]{
      R.drawable.icon_controller_disk_normal,
      R.drawable.icon_controller_disk_up,
      R.drawable.icon_controller_disk_left,
      R.drawable.icon_controller_disk_center,
      R.drawable.icon_controller_disk_right,
      R.drawable.icon_controller_disk_down
  };

  private ImageView volumeUpView;
  private ImageView volumeDownView;
  private ImageView menuView;
  private ImageView homeView;
  private ImageView backView;
  private ImageView upKeyView;
  private ImageView leftKeyView;
  private ImageView centerKeyView;
  private ImageView rightKeyView;
  private ImageView downKeyView;
  private ImageView diskView;

  private View rootView;

  public static ControllerFragment newInstance() {
    ControllerFragment fragment = new ControllerFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so the XML root's layout parameters are not resolved against a
    // container.
    rootView = inflater.inflate(R.layout.fragment_key_press_controller, null, false);
    initViews();
    bindListeners();

    return rootView;
  }

  private void initViews() {
    volumeDownView = (ImageView) rootView.findViewById(R.id.controller_volume_decrease_imageView);
    volumeUpView = (ImageView) rootView.findViewById(R.id.controller_volume_increase_imageView);
    menuView = (ImageView) rootView.findViewById(R.id.controller_menu_imageView);
    homeView = (ImageView) rootView.findViewById(R.id.controller_home_imageView);
    backView = (ImageView) rootView.findViewById(R.id.controller_back_imageView);
    upKeyView = (ImageView) rootView.findViewById(R.id.controller_upKey_imageView);
    leftKeyView = (ImageView) rootView.findViewById(R.id.controller_leftKey_imageView);
    centerKeyView = (ImageView) rootView.findViewById(R.id.controller_centerKey_imageView);
    rightKeyView = (ImageView) rootView.findViewById(R.id.controller_rightKey_imageView);
    downKeyView = (ImageView) rootView.findViewById(R.id.controller_downKey_imageView);

    diskView = (ImageView) rootView.findViewById(R.id.controller_disk_imageView);

  }

  private void bindListeners() {
    volumeDownView.setOnClickListener(this);
    volumeUpView.setOnClickListener(this);
    menuView.setOnClickListener(this);
    homeView.setOnClickListener(this);
    backView.setOnClickListener(this);

    // Direction keys use touch rather than click so that both press and release can change the
    // disk image.
    upKeyView.setOnTouchListener(this);
    leftKeyView.setOnTouchListener(this);
    centerKeyView.setOnTouchListener(this);
    rightKeyView.setOnTouchListener(this);
    downKeyView.setOnTouchListener(this);
  }

  /**
   * Direction codes: left 1, up 2, right 3, down 4, center 5. An unknown view keeps -1 and posts
   * nothing.
   */
  private void onDirectionPressed(View v) {
    int direction = -1;
    switch (v.getId()) {
      case R.id.controller_centerKey_imageView:
        //center
        diskView.setImageResource(DISK_IMAGES[3]);
        direction = 5;
        break;
      case R.id.controller_downKey_imageView:
        //down
        diskView.setImageResource(DISK_IMAGES[5]);
        direction = 4;
        break;
      case R.id.controller_leftKey_imageView:
        //left
        diskView.setImageResource(DISK_IMAGES[2]);
        direction = 1;
        break;
      case R.id.controller_rightKey_imageView:
        //right
        diskView.setImageResource(DISK_IMAGES[4]);
        direction = 3;
        break;
      case R.id.controller_upKey_imageView:
        //up
        diskView.setImageResource(DISK_IMAGES[1]);
        direction = 2;
        break;
      default:
        break;
    }

    if (direction != -1) {
      postEvent(new Event(RemoteControlHandler.ACTION_DIRECTION), direction);
    }
  }

  @Override
  public void onClick(View v) {
    // Function codes: menu 1, home 2, back 3; volume posts -1 to lower it and 1 to raise it.
    switch (v.getId()) {
      case R.id.controller_back_imageView:
        postEvent(new Event(RemoteControlHandler.ACTION_FUNCTION), 3);
        break;

      case R.id.controller_home_imageView:
        postEvent(new Event(RemoteControlHandler.ACTION_FUNCTION), 2);
        break;

      case R.id.controller_menu_imageView:
        postEvent(new Event(RemoteControlHandler.ACTION_FUNCTION), 1);
        break;

      case R.id.controller_volume_decrease_imageView:
        postEvent(new Event(RemoteControlHandler.ACTION_VOLUME), -1);
        break;

      case R.id.controller_volume_increase_imageView:
        postEvent(new Event(RemoteControlHandler.ACTION_VOLUME), 1);
        break;

      default:
        break;
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning true consumes every event, so this view keeps receiving ACTION_UP or ACTION_CANCEL
    // and the disk image is always reset.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        onDirectionPressed(v);
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        diskView.setImageResource(DISK_IMAGES[0]);
        break;

      default:
        break;
    }

    return true;
  }
}
