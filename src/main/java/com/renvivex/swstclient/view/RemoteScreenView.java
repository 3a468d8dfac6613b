/*
 * Shows the remote desktop stream and sends local touches back. A decoder shared under the name
 * "remote_screen" feeds the DisplayView. Touches are swallowed but ignored until the decoder
 * reports a positive width through onResult; that sets connected, posts a success event on the
 * EventBus and shows the tool buttons. After that, each touch is clamped to the rect of the
 * displayed image, passed to TouchHandler with the display size, and a render is requested.
 * Buttons act by posting action events on the shared bus rather than acting here.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.view.DisplayView;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.codec.touch.TouchHandler;
import com.renvivex.swstclient.event.RemoteDesktopHandler;
import com.renvivex.swstclient.util.EventReporter;

public class RemoteScreenView extends RelativeLayout implements View.OnTouchListener, H264JNI.ResultListener {

    private H264JNI decoder = H264JNI.getInstance("remote_screen");
    private DisplayView displayView;

    private Button quitButton;
    private RemoteScreenBtnGroupView toolsView;
    private RemoteDesktopConnectingView connectingView;

    private View keyBackView;
    private KeyBoardView keyboardView;

    /**
     * Filled after the first layout by the post in the constructor, then read again when the
     * connection succeeds.
     */
    private Point displaySize = new Point();
    /**
     * Stays empty (width 0) until the first touch after connecting, which fills it from the
     * decoder.
     */
    private RectF touchBounds = new RectF();
    private TouchHandler touchHandler;
    private boolean keyboardShown;
    private boolean connected;

    public RemoteScreenView(Context context) {
        this(context, null);
    }

    public RemoteScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

        touchHandler = new TouchHandler(context);
        touchHandler.setGlSurfaceView(displayView);

        // Deferred through post so the size is read after layout instead of during construction,
        // when width and height are still zero.
        displayView.post(new Runnable() {
            @Override
            public void run() {
                displaySize.x = displayView.getWidth();
                displaySize.y = displayView.getHeight();
            }
        });

        decoder.setResultListener(this);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.remote_screen_container_layout, this);
        keyboardView = (KeyBoardView) findViewById(R.id.screen_keyboard_view);
        toolsView = (RemoteScreenBtnGroupView) findViewById(R.id.remote_screen_tools_views);
        quitButton = (Button) findViewById(R.id.controlled_quit_button);
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Event(RemoteDesktopHandler.ACTION_QUIT));
                EventReporter.trackClick("client_desktop_mirror_stop");
            }
        });

        // The tools are made visible and then hidden on the next pass of the message queue, so
        // they stay invisible until onResult shows them.
        showTools();
        hideToolsDelayed();

        displayView = (DisplayView) findViewById(R.id.remote_screen_display_view);
        displayView.setup(decoder);
        displayView.setOnTouchListener(this);

        keyBackView = findViewById(R.id.remote_screen_key_back);

        toolsView.setButtonsClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button's tag is used as the event action, so every button in the
                // group must carry a String tag or the cast throws.
                EventBus.getInstance().post(new Event((String) v.getTag()));
            }
        });

        connectingView = (RemoteDesktopConnectingView) findViewById(R.id.remote_screen_connecting_view);
        connectingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Event(RemoteDesktopHandler.ACTION_QUIT));
                EventReporter.trackClick("client_desktop_mirror_cancel");
            }
        });
    }

    /**
     * The flag is flipped before the keyboard view is told, and the click is tracked in either
     * direction.
     */
    public void toggleKeyboard() {
        if (keyboardShown) {
            keyboardShown = false;
            hideKeyboard();
        } else {
            keyboardShown = true;
            showKeyboard();
        }
        EventReporter.trackClick("client_desktop_mirror_keyboard");
    }

    private void showKeyboard() {
        keyboardView.showKeyboard();
    }

    private void hideKeyboard() {
        keyboardView.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (connected) {
            // A zero width means the rect is not yet known; once it is computed it is kept and not
            // redone if the view size changes later.
            if (touchBounds.width() == 0) {
                decoder.computeDisplayRect(touchBounds, displayView);
            }

            // A finger-down while the keyboard is open closes it, and the same event is still
            // forwarded to the remote side below.
            if (event.getAction() == MotionEvent.ACTION_DOWN && keyboardShown) {
                hideKeyboard();
                keyboardShown = false;
            }

            // The event is changed in place, so the caller's MotionEvent also carries the clamped
            // coordinates.
            MotionEvent wrapperEvent = clampEvent(event, touchBounds);
            touchHandler.onTouch(keyBackView, wrapperEvent, displaySize);
            displayView.requestRender();
        }

        // Consume every touch event
        return true;
    }

    public void showConnecting() {
        connectingView.setVisibility(VISIBLE);
        toolsView.setItemsEnable(false);
    }

    public void hideConnecting() {
        connectingView.setVisibility(GONE);
        toolsView.setItemsEnable(true);
    }

    /**
     * Pins each coordinate inside bounds. With bounds (100,0,980,1080), a touch at (50,1200)
     * becomes (100,1080); a touch already inside is left as it is.
     */
    private MotionEvent clampEvent(MotionEvent event, RectF bounds) {
        float x = event.getX(), y = event.getY();
        if (x < bounds.left) {
            x = bounds.left;
        } else if (x > bounds.right) {
            x = bounds.right;
        }

        if (y < bounds.top) {
            y = bounds.top;
        } else if (y > bounds.bottom) {
            y = bounds.bottom;
        }
        event.setLocation(x, y);
        return event;
    }

    public boolean setKeyboardInput(boolean firstDeleteKey) {
        return keyboardView.handleEmptyInput(firstDeleteKey);
    }

    @Override
    public void onResult(int width) {
        // Only the first positive width counts; later frames and non-positive widths leave the
        // state alone.
        if (width > 0 && !connected) {
            connected = true;
            EventBus.getInstance().post(new Event(RemoteDesktopHandler.ACTION_SUCCESS));

            displaySize.x = displayView.getWidth();
            displaySize.y = displayView.getHeight();

            // showTools is posted to this view's queue rather than called directly from the
            // decoder callback.
            post(new Runnable() {
                @Override
                public void run() {
                    showTools();
                }
            });
        }
    }

    private void hideToolsDelayed() {
        toolsView.post(new Runnable() {
            @Override
            public void run() {
                toolsView.setVisibility(INVISIBLE);
            }
        });
    }

    private void showTools() {
        toolsView.setVisibility(VISIBLE);
    }
}
