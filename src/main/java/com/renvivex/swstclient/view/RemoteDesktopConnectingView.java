/*
 * Inflates a layout with a cancel button and an image whose background frame animation runs only
 * while the view is attached to a window. setOnClickListener is redirected to the cancel button,
 * so a listener set on this view reacts only to that button. The image background must be an
 * AnimationDrawable, as both lifecycle methods cast it.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvivex.screensharepro.client.R;

/**
 * 远程桌面连接view，包括点击按钮和正在连接图片
 */
public class RemoteDesktopConnectingView extends RelativeLayout {
    //取消连接按钮
    private Button cancelButton;
    //连接时显示的图片
    private ImageView connectingImage;

    public RemoteDesktopConnectingView(Context context) {
        this(context, null, 0);
    }

    public RemoteDesktopConnectingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteDesktopConnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as the root, so the children are added straight into it.
        inflate(context, R.layout.remote_desktop_connecting_layout, this);
        cancelButton = (Button) findViewById(R.id.cancel_connecting);
        connectingImage = (ImageView) findViewById(R.id.connecting_imageView);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // This view itself gets no click listener; only the cancel button does.
        cancelButton.setOnClickListener(listener);
    }

    //以帧动画形式播放连接中动画
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((AnimationDrawable)connectingImage.getBackground()).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach so the animation runs only while the view is in a window.
        super.onDetachedFromWindow();
        ((AnimationDrawable)connectingImage.getBackground()).stop();
    }
}
