/*
 * A vertical column holding a quit button and a keyboard button, of fixed width and full parent
 * height, right-aligned in a RelativeLayout parent. Each button is tagged with a
 * RemoteDesktopHandler action, so one listener passed to setButtonsClickListener can tell them
 * apart through getTag. The keyboard button is hidden when ConnectSettings reports input style 2,
 * a setting read only once at construction.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.RemoteDesktopHandler;

/**
 * 远程桌面操作按钮组，按钮竖向排列
 */
public class RemoteScreenBtnGroupView extends LinearLayout {
    //宽度在初始化时确定，高度填充父view
    private int viewWidth;

    //点击退出按钮
    private ImageButton quitButton;
    //点击显示键盘按钮
    private ImageButton keyboardButton;
    private Context context;

    public RemoteScreenBtnGroupView(Context context) {
        this(context, null, 0);
    }

    public RemoteScreenBtnGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteScreenBtnGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Width in pixels, taken from a dimension resource in initView.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    //初始化时高度填充父view，宽度固定，按钮竖向排列
    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.remote_screen_tool_btn_group_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        // Width comes from the image_viewer_tools_bar_height dimension, converted to whole pixels.
        viewWidth = getResources().getDimensionPixelSize(R.dimen.image_viewer_tools_bar_height);

        //高度填充父控件
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
        initButtons();
    }

    private void initButtons() {
        quitButton = (ImageButton) findViewById(R.id.link_remote_control_tool_quit);
        keyboardButton = (ImageButton) findViewById(R.id.link_remote_control_tool_keyboard);

        // The tags carry the action constants that a shared click listener reads back.
        quitButton.setTag(RemoteDesktopHandler.ACTION_QUIT);
        keyboardButton.setTag(RemoteDesktopHandler.ACTION_KEYBOARD);

        // Read once here; a later change to the input style does not show or hide the button.
        if (ConnectSettings.getInputStyle() == 2) {
            keyboardButton.setVisibility(View.GONE);
        }
    }

    //设置业务点击事件
    public void setButtonsClickListener(View.OnClickListener listener) {
        quitButton.setOnClickListener(listener);
        keyboardButton.setOnClickListener(listener);
    }

    //设置按钮是否可用
    public void setItemsEnable(boolean enable) {
        // Both buttons change together, including a keyboard button that is hidden.
        quitButton.setEnabled(enable);
        keyboardButton.setEnabled(enable);
    }
}
