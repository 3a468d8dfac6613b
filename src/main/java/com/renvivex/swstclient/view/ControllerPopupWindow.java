/*
 * Shows a drop-down list of controller functions anchored to a view, built from the given strings
 * through PopupAdapter. The constructor inflates the list, wires clicks and sizes the window.
 * showAt opens it and remembers a position, which the first row later passes to
 * ControllerPatternActivity. A click on any row runs that row's action and then closes the window.
 * release drops the activity and adapter and empties the item list.
 */
package com.renvivex.swstclient.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.activity.ControllerPatternActivity;
import com.renvivex.swstclient.adapter.PopupAdapter;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;

import java.util.List;

/**
 * 控制功能弹出列表窗口
 */
public class ControllerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private static final int X_OFFSET_DP = -8;
    private static final int Y_OFFSET_DP = 5;
    /**
     * Row indexes follow the order of the strings passed in: row 0 opens the pattern screen and
     * row 1 posts the remote-desktop event.
     */
    private static final int ITEM_PATTERN = 0;
    private static final int ITEM_REMOTE_DESKTOP = 1;

    private List<String> items;
    private Activity activity;
    private ListView listView;
    private PopupAdapter adapter;
    /**
     * Set by showAt and read by onItemClick. It keeps the value from the most recent time the
     * window was opened.
     */
    private int popupPosition;

    public ControllerPopupWindow(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
        listView = (ListView) LayoutInflater.from(this.activity).inflate(R.layout.controller_popup, null, false);
        setContentView(listView);
        setupList();
        configureWindow();
    }

    private void setupList() {
        adapter = new PopupAdapter(activity, items);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // With input style 2, the list has no dividers and configureWindow uses a different height
        // resource.
        if (ConnectSettings.getInputStyle() == 2) {
            listView.setDivider(null);
        }
    }

    private void configureWindow() {
        setWidth(activity.getResources().getDimensionPixelSize(R.dimen.controller_pop_window_width));
        if (ConnectSettings.getInputStyle() == 2) {
            setHeight(activity.getResources().getDimensionPixelSize(R.dimen.controller_pop_android_height));
        } else {
            setHeight(activity.getResources().getDimensionPixelSize(R.dimen.controller_pop_window_height));
        }
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(activity.getDrawable(R.drawable.bg_controller_popup));
    }

    public void showAt(View anchor, int position) {
        // Calls made while the window is already showing are ignored, so a second showAt does not
        // overwrite popupPosition.
        if (!isShowing()) {
            // The offsets are given in dp and converted to pixels: 8dp toward the start and 5dp
            // down from the anchor, with the window aligned to the anchor's end edge.
            showAsDropDown(anchor, DialogUtils.dipToPx(X_OFFSET_DP), DialogUtils.dipToPx(Y_OFFSET_DP), Gravity.TOP | Gravity.END);
            popupPosition = position;
        }
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case ITEM_PATTERN:
                ControllerPatternActivity.start(activity, popupPosition);
                break;

            case ITEM_REMOTE_DESKTOP:
                EventBus.getInstance().post(new Event(RemoteControlHandler.ACTION_FUNCTION), 5);
                EventReporter.trackClick("client_remote_desktop");
                break;

            default:
                break;
        }
        // This runs for every row, including rows with no action, so any click closes the window.
        dismissIfShowing();
    }

    public void release() {
        dismissIfShowing();
        activity = null;
        // items is the caller's own list object, so clearing it also empties the list the caller
        // passed in. After release, onItemClick has no activity to use, so release belongs at the
        // end of the window's life.
        items.clear();
        adapter = null;
    }
}
