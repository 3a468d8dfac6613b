/*
 * Fills a grid of function entries from EntranceConfig items and drives a frame animation on the
 * "av_list_entrance" cell from playback events. bindView swaps that cell's icon for an enlarged
 * animated background and keeps its AnimationDrawable. Callers register the listener from
 * getEventListener, and it passes non-null events to onEvent. onEvent starts the animation on a
 * successful play and stops it on exits, failures and some received codes. The needHaltUIAnimation
 * flag only decides whether a server exit with reason 2 shows a dialog.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.model.EntranceConfig;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.view.SquareLayout;

import java.util.List;

public class FunctionMenuAdapter extends BaseHolderAdapter {

  private Context context;
  private List<EntranceConfig> items;
  private LayoutInflater inflater;
  /**
   * Set by needHaltUIAnimation() and cleared by haltUIAnimation(); while true, a server exit with
   * reason 2 shows no dialog.
   */
  private boolean needHaltUIAnimation;
  /**
   * Starts true and turns false once the animated entrance is bound, so the icon is enlarged by
   * 1.5 only the first time rather than on every rebind.
   */
  private boolean ishaltUIAnimation;
  /**
   * Stays null until the animated entrance is bound, so start and stop calls before then do
   * nothing.
   */
  private AnimationDrawable animationDrawable;
  private EventListener eventListener = new EventListener() {

    @Override
    public void onEvent(Event event, Object... objects) {
      // Events without an action are dropped here, so onEvent can compare actions without null
      // checks.
      if (event == null || event.getAction() == null) {
        return;
      }
      FunctionMenuAdapter.this.onEvent(event, objects);
    }
  };

  public FunctionMenuAdapter(Context context, List<EntranceConfig> items) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
    this.items = items;
    ishaltUIAnimation = true;
  }

  public EventListener getEventListener() {
    return eventListener;
  }

  private void onEvent(Event event, Object... objects) {
    if (event.equals(AvPlaybackController.ACTION_AV_PLAY)) {
      // The first argument must be present; any value other than "success", including null, stops
      // the animation.
      if ("success".equals(objects[0])) {
        startAnimation();
      } else {
        stopAnimation();
      }
    } else if (event.equals(AvPlaybackController.ACTION_RECEIVE)) {
      // The first argument must be a Byte, or this cast throws ClassCastException.
      byte receiveCode = (byte) objects[0];
      handleCode(receiveCode);
    } else if (event.equals(AvPlaybackController.ACTION_AV_EXIT)) {
      stopAnimation();
    } else if (event.equals(AvPlaybackController.ACTION_SERVER_EXIT)) {
      stopAnimation();
      int reason = (int) objects[0];
      if (reason == 2 && !needHaltUIAnimation) {
        DialogUtils.showMessageDialog(context, R.string.race_screen, null);
      }
    } else if (event.equals(AvPlaybackController.ACTION_AV_FINISH_EXIT)) {
      stopAnimation();
      EventBus.getInstance()
          .post(new Event(ConnectBroadcastHandler.ACTION_REDUCE_WINDOW_NUM));
      EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_REMOVE), AvPlaybackController.class);
    } else if (event.equals(AvPlaybackController.ACTION_AV_TRANSMISSION) && !"success".equals(objects[0])) {
      stopAnimation();
    } else if (event.equals(AvPlaybackController.ACTION_AV_PROGRESS_CHANGE) && !"success".equals(objects[0])) {
      stopAnimation();
    } else if (event.equals(AvPlaybackController.ACTION_AV_FAILED)) {
      stopAnimation();
    }
  }

  // Reacts to protocol codes received from the other side
  private void handleCode(byte receiveCode) {
    // Code 109 only sets lastPosition to 1, 113 and 110 stop the animation, and other codes are
    // ignored.
    if (109 == receiveCode) {
      AvPlaybackController.lastPosition = 1;
    } else if (113 == receiveCode ||
        110 == receiveCode) {
      stopAnimation();
    }
  }

  public void stopAnimation() {
    resetAnimation();
    if (animationDrawable != null) {
      animationDrawable.setVisible(true, true);
      animationDrawable.stop();
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  protected View newView(ViewGroup parent) {
    FunctionViewHolder holder = new FunctionViewHolder();
    View view = inflater.inflate(R.layout.item_function, parent, false);
    holder.title = (TextView) view.findViewById(R.id.item_function_textView);
    holder.icon = (ImageView) view.findViewById(R.id.item_function_imageView);
    view.setTag(holder);
    return view;
  }

  @Override
  protected void bindView(View view, int position) {
    FunctionViewHolder holder = (FunctionViewHolder) view.getTag();
    SquareLayout squareLayout = (SquareLayout) view;
    // The root of item_function must be a SquareLayout for the cast above, and a ratio string that
    // is not a number makes parseFloat throw NumberFormatException.
    float ratio = Float.parseFloat(context.getResources().getString(R.string.menu_function_item_ratio));
    squareLayout.setWidthHeightRatio(ratio);
    if (items.get(position) != null) {
      EntranceConfig entranceConfig = items.get(position);
      holder.title.setText(entranceConfig.getLabel());
      holder.icon.setImageResource(entranceConfig.getIconResId());
      view.setId(entranceConfig.getEntranceId());
      boolean isAvListEntrance = "av_list_entrance".equals(entranceConfig.getEntranceKey());
      // The int fields are truncated by *= 1.5, so 41 px becomes 61 px; bg_function_audio_video
      // must be an AnimationDrawable for the cast below.
      if (isAvListEntrance && ishaltUIAnimation) {
        holder.icon.setImageResource(0);
        ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
        layoutParams.width *= 1.5;
        layoutParams.height *= 1.5;
        holder.icon.setLayoutParams(layoutParams);
        holder.icon.setBackgroundResource(R.drawable.bg_function_audio_video);
        animationDrawable = (AnimationDrawable) holder.icon.getBackground();
        ishaltUIAnimation = false;
      }
      squareLayout.setTouchable(true);
    } else {
      squareLayout.setTouchable(false);
      holder.title.setVisibility(View.GONE);
      holder.icon.setVisibility(View.GONE);
    }
  }

  public void needHaltUIAnimation() {
    needHaltUIAnimation = true;
  }

  public void haltUIAnimation() {
    needHaltUIAnimation = false;
  }

  private void startAnimation() {
    if (animationDrawable != null) {
      animationDrawable.start();
    }
  }

  /**
   * setVisible(true, true) rewinds the AnimationDrawable to its first frame and stop() holds it
   * there, so the cell shows a still first frame.
   */
  private void resetAnimation() {
    if (animationDrawable != null) {
      animationDrawable.setVisible(true, true);
      animationDrawable.stop();
    }
  }

  private static class FunctionViewHolder {
    private TextView title;
    private ImageView icon;
  }

}
