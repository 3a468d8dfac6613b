/*
 * Turns touches on two key views, a touch pad and a scroller into RemoteControlHandler events.
 * Every touch is forwarded to a GestureHandler, which reports back through the ValueListener
 * callbacks. A key being selected sends a down event and a key being pressed sends the matching up
 * event; a touch-pad release sends a single click, touch-pad movement sends an offset move, and
 * scroller progress sends a scroll. The GestureHandler exists only between onActivityCreated and
 * onDestroyView, and touches outside that span are not consumed.
 */
package com.renvivex.swstclient.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.listener.ValueListener;
import com.renvivex.swstclient.input.GestureHandler;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class TouchBarFragment extends ProjectionBaseFragment implements View.OnTouchListener,
        ValueListener {

    private View rootView;
    private TextView leftKeyView;
    private TextView rightKeyView;
    private ImageView touchPadView;
    private ImageView scrollerView;
    private GestureHandler inputController;
    /**
     * Filled by posted runnables after layout, zero until then, and passed with each move or
     * scroll event.
     */
    private Point touchPadSize = new Point();
    private Point scrollerSize = new Point();

    public static TouchBarFragment newInstance() {
        TouchBarFragment fragment = new TouchBarFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_touch_bar_controller, null, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputController = new GestureHandler(getActivity());
        inputController.setListener(this);
    }

    private void setupViews() {
        // For example, a cached screen width of 1080 gives each key a width of 540.
        int halfWidth = SystemInfoUtils.getCachedScreenWidth() / 2;
        leftKeyView = (TextView) rootView.findViewById(R.id.controller_leftKey_textView);
        rightKeyView = (TextView) rootView.findViewById(R.id.controller_rightKey_textView);
        touchPadView = (ImageView) rootView.findViewById(R.id.controller_touchPad_imageView);
        scrollerView = (ImageView) rootView.findViewById(R.id.controller_scroller_imageView);
        DialogUtils.setViewWidth(leftKeyView, halfWidth);
        DialogUtils.setViewWidth(rightKeyView, halfWidth);
        // Input style 2 changes only the right key's label here; its events stay the same.
        if (ConnectSettings.getInputStyle() == 2) {
            rightKeyView.setText(getString(R.string.back));
        }

        leftKeyView.setOnTouchListener(this);
        rightKeyView.setOnTouchListener(this);
        touchPadView.setOnTouchListener(this);
        scrollerView.setOnTouchListener(this);

        leftKeyView.setClickable(true);
        rightKeyView.setClickable(true);
        touchPadView.setClickable(true);
        scrollerView.setClickable(true);

        // The touch pad is treated as a square with the larger side of the view
        touchPadView.post(new Runnable() {
            @Override
            public void run() {
                // For example, a view 600 wide and 400 high gives 600 on both axes.
                int viewSize = touchPadView.getWidth() > touchPadView.getHeight() ?
                        touchPadView.getWidth() : touchPadView.getHeight();
                touchPadSize.x = viewSize;
                touchPadSize.y = viewSize;
            }
        });

        // Posted so that the size is read after layout instead of during onCreateView, when it is
        // still zero.
        scrollerView.post(new Runnable() {
            @Override
            public void run() {
                scrollerSize.x = scrollerView.getWidth();
                scrollerSize.y = scrollerView.getHeight();
            }
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        if (inputController != null) {
            int id = v.getId();
            // Only the two key views are passed to setTargetId; touches on the pad and the
            // scroller go straight to onTouchEvent.
            if (id == R.id.controller_leftKey_textView || id == R.id.controller_rightKey_textView) {
                inputController.setTargetId(id);
            }
            // Returns the handler's result, or false when no handler exists, such as before
            // onActivityCreated.
            consume = inputController.onTouchEvent(id, event);
        }
        return consume;
    }

    @Override
    public void onDestroyView() {
        if (inputController != null) {
            inputController.clear();
            inputController = null;
        }
        // Replaced with zeroed points; the next setupViews posts fresh measurements.
        touchPadSize = new Point();
        scrollerSize = new Point();
        super.onDestroyView();
    }

    @Override
    public void onSelected(int id) {
        // Only the two keys map to down events; other ids are ignored.
        if (id == R.id.controller_leftKey_textView) {
            dispatchEvent(new Event(RemoteControlHandler.ACTION_LEFT_DOWN));
        } else if (id == R.id.controller_rightKey_textView) {
            dispatchEvent(new Event(RemoteControlHandler.ACTION_RIGHT_DOWN));
        }
    }

    @Override
    public void onPressed(int id) {
        if (id == R.id.controller_leftKey_textView) {
            dispatchEvent(new Event(RemoteControlHandler.ACTION_LEFT_UP));
        } else if (id == R.id.controller_rightKey_textView) {
            dispatchEvent(new Event(RemoteControlHandler.ACTION_RIGHT_UP));
        }
    }

    @Override
    public void onCancelled(int id) {

    }

    @Override
    public void onReleased(int id) {
        // Only a touch-pad release becomes a click; key releases send nothing here.
        if (id == R.id.controller_touchPad_imageView) {
            dispatchEvent(new Event(RemoteControlHandler.ACTION_LEFT_SINGLE_CLICK));
        }
    }

    @Override
    public void onMove(int id, float deltaX, float deltaY) {
        if (id == R.id.controller_touchPad_imageView) {
            // The deltas are widened to double, and the shared Point is sent with them, so it
            // carries whatever size was last measured.
            dispatchEvent(new Event(RemoteControlHandler.ACTION_MOUSE_OFFSET_MOVE), (double) (deltaX), (double) (deltaY), touchPadSize);
        }
    }

    @Override
    public void onProgress(int id, float progress) {
        if (id == R.id.controller_scroller_imageView) {
            // Only the scroller sends scroll events, with its progress as a double and the
            // measured scroller size.
            dispatchEvent(new Event(RemoteControlHandler.ACTION_MOUSE_SCROLL), (double) (progress), scrollerSize);
        }
    }
}
