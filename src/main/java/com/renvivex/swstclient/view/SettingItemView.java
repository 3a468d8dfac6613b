/*
 * Builds one row of a settings list from a layout with an icon, a title, a message and an
 * indicator. Each public constructor with data fills these in through one bind path. One form
 * replaces the message TextView with a view from the caller. Another registers the row as the
 * callback of a CallbackClickListener, so invoke() can update the message text later.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.listener.CallbackClickListener;

public class SettingItemView extends RelativeLayout implements CallbackClickListener.Callback {

    private TextView titleView;
    private TextView messageView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SettingItemView(Context context, int icon, String title, String message, OnClickListener clickListener) {
        this(context, null);

        bind(icon, title, message, clickListener);
    }

    public SettingItemView(Context context, int icon, String title, View messageView, OnClickListener clickListener) {
        this(context, null);

        bindCustomView(icon, title, messageView, clickListener);
    }

    public SettingItemView(Context context, int icon, String title, String message, CallbackClickListener listener) {
        this(context, null);

        bindItem(icon, title, message, listener);
    }

    private void initViews(Context context) {
        // The background is set before inflating, and the layout children are added into this row.
        setBackgroundResource(R.drawable.settings_item_color);
        inflate(context, R.layout.settings_item_layout, this);
        titleView = (TextView) findViewById(R.id.settings_item_title);
        messageView = (TextView) findViewById(R.id.settings_item_msg);
    }

    private void bind(int icon, String title, String msg, OnClickListener clickListener) {
        titleView.setText(title);
        messageView.setText(msg);
        setListener(clickListener);
        setIcon(icon);
    }

    private void bindItem(int icon, String title, String msg, CallbackClickListener listener) {
        if (listener != null)
            listener.setCallback(this);
        bind(icon, title, msg, listener);
    }

    private void bindCustomView(int icon, String title, View messageView, OnClickListener clickListener) {
        titleView.setText(title);
        // The layout params are read before the TextView is removed, so the caller's view takes
        // the same position in the RelativeLayout.
        messageView.setLayoutParams(this.messageView.getLayoutParams());
        removeView(this.messageView);
        addView(messageView);
        setIcon(icon);
        setListener(clickListener);
    }

    private void setIcon(int res) {
        ImageView iconView = (ImageView) findViewById(R.id.setting_item_icon);
        // An icon of 0 means none, and the icon view is hidden. Otherwise the title is placed to
        // the right of the icon and its left margin is cut to a third, e.g. 48 px becomes 16.
        if (res == 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(res);
            RelativeLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.removeRule(ALIGN_PARENT_LEFT);
            params.addRule(RIGHT_OF, R.id.setting_item_icon);
            params.leftMargin /= 3;
            titleView.setLayoutParams(params);
        }
    }

    private void setListener(OnClickListener clickListener) {
        // With no listener, the indicator is hidden and the message moves to the right edge. A
        // touch listener returning true swallows every touch, so the row shows no pressed state
        // and cannot be clicked.
        if (clickListener == null) {
            findViewById(R.id.settings_item_indicator).setVisibility(GONE);
            LayoutParams params = (LayoutParams) messageView.getLayoutParams();
            params.removeRule(LEFT_OF);
            params.addRule(ALIGN_PARENT_RIGHT);
            messageView.setLayoutParams(params);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            this.setOnClickListener(clickListener);
        }
    }

    @Override
    public void invoke(Object... args) {
        // args[0] must be a String; it becomes the message text.
        messageView.setText((String) args[0]);
    }
}
