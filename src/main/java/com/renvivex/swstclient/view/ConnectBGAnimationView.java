/*
 * Animates the height of an inner blank view between three stops: zero (hidden), a peek height,
 * and the full height below the top bar (expanded). show, hide, expand and collapse cancel pending
 * frames, choose a target and a step, and start a handler loop that grows (MSG_SHOW) or shrinks
 * (MSG_HIDE) the height every 10 ms. The listener hears onAnimationStart first, then onExpanded or
 * onCollapsed once the target is reached. While hidden, expand and collapse only record the
 * expanded flag, so the next show opens to the right stop.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class ConnectBGAnimationView extends RelativeLayout
{

	/**
	 * The step is a fifteenth of the distance, so a move takes about 15 frames of FRAME_DELAY_MS
	 * each, roughly 150 ms plus drawing time.
	 */
	private static final int STEP_COUNT = 15;
	private static final int FRAME_DELAY_MS = 10;

	private static final int MSG_HIDE = 291;
	private static final int MSG_SHOW = 292;

	private int step;
	private int peekHeight;
	private int fullHeight;
	private View blankView;
	private int targetHeight;

	private boolean hidden;
	private boolean expanded;
	private AnimationListener animationListener;

	/**
	 * Set in init, so it refers to the most recently constructed view; getGlobalView returns null
	 * until one is built.
	 */
	private static ConnectBGAnimationView instance;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case MSG_HIDE:
					{
						ViewGroup.LayoutParams lp = blankView.getLayoutParams();
						lp.height -= step;
						// Overshoot is clamped. With height 100, target 0 and step 30, the height
						// runs 70, 40, 10, -20, then becomes 0 and the loop ends. collapse also
						// uses this branch, with the peek height as target.
						if (lp.height > targetHeight)
						{
							handler.sendEmptyMessageDelayed(MSG_HIDE, FRAME_DELAY_MS);
						}
						else
						{
							lp.height = targetHeight;
							if (animationListener != null)
							{
								animationListener.onCollapsed();
							}
						}
						blankView.setLayoutParams(lp);
					}
					break;

				case MSG_SHOW:
					{
						ViewGroup.LayoutParams lp = blankView.getLayoutParams();
						lp.height += step;
						// Mirrors the shrink case. With height 0, target 900 and step 60, the
						// fifteenth frame lands on 900 and fires onExpanded.
						if (lp.height < targetHeight)
						{
							handler.sendEmptyMessageDelayed(MSG_SHOW, FRAME_DELAY_MS);
						}
						else
						{
							lp.height = targetHeight;
							if (animationListener != null)
							{
								animationListener.onExpanded();
							}
						}
						blankView.setLayoutParams(lp);
					}
					break;
			}
		}
	};

	/**
	 * Returns the last constructed view, or null if none has been built.
	 */
	public static ConnectBGAnimationView getGlobalView(){
		return instance;
	}

	public ConnectBGAnimationView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ConnectBGAnimationView(Context context)
	{
		this(context, null, 0);
	}

	public ConnectBGAnimationView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void init(Context context)
	{
		instance = this;
		inflate(context, R.layout.connect_bg_animation_view_layout, this);
		blankView = findViewById(R.id.blank_view);
		// All heights are in pixels. peekHeight also leaves room for the top bar, the mirror view
		// margin and half the mirror view height.
		fullHeight = SystemInfoUtils.getScreenHeight() - SystemInfoUtils.getStatusBarHeight(getContext());
		peekHeight = fullHeight - context.getResources().getDimensionPixelSize(R.dimen.top_bar_height)
				- context.getResources().getDimensionPixelSize(R.dimen.menu_mirror_view_margin)
				- context.getResources().getDimensionPixelSize(R.dimen.menu_mirror_view_height) / 2;
	}

	public interface AnimationListener
	{

		void onAnimationStart(boolean showDown);

		void onExpanded();

		void onCollapsed();
	}

	public void setAnimatorListener(AnimationListener listener)
	{
		this.animationListener = listener;
	}

	/**
	 * Only resets the flag; nothing animates and the height stays as it is.
	 */
	public void clearExpanded()
	{
		this.expanded = false;
	}

	public void show()
	{
		if (animationListener != null)
		{
			animationListener.onAnimationStart(true);
		}
		hidden = false;
		handler.removeMessages(MSG_SHOW);
		handler.removeMessages(MSG_HIDE);
		targetHeight = expanded ? fullHeight - MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.top_bar_height) : peekHeight;
		// Math.max keeps the step at 1 or more, so the loop still runs and clamps when the view is
		// already at its target. For example, height 0 and target 900 give a step of 60.
		step = Math.max(1, Math.abs(targetHeight - blankView.getHeight()) / STEP_COUNT);
		handler.sendEmptyMessageDelayed(MSG_SHOW, FRAME_DELAY_MS);
	}

	public void hide()
	{
		if (animationListener != null)
		{
			animationListener.onAnimationStart(false);
		}
		hidden = true;
		handler.removeMessages(MSG_SHOW);
		handler.removeMessages(MSG_HIDE);
		targetHeight = 0;
		step = Math.max(1, Math.abs(targetHeight - blankView.getHeight()) / STEP_COUNT);
		handler.sendEmptyMessageDelayed(MSG_HIDE, FRAME_DELAY_MS);
	}

	public void expand()
	{
		if (!expanded)
		{
			expanded = true;
			// While hidden, only the flag changes; a later show reads expanded and grows to the
			// full height.
			if (hidden)
			{
				return;
			}
			if (animationListener != null)
			{
				animationListener.onAnimationStart(true);
			}
			handler.removeMessages(MSG_SHOW);
			handler.removeMessages(MSG_HIDE);
			targetHeight = fullHeight - MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.top_bar_height);
			step = Math.max(1, Math.abs(targetHeight - blankView.getHeight()) / STEP_COUNT);
			handler.sendEmptyMessageDelayed(MSG_SHOW, FRAME_DELAY_MS);
		}
	}

	public void collapse()
	{
		expanded = false;
		if (hidden)
		{
			return;
		}
		if (animationListener != null)
		{
			animationListener.onAnimationStart(false);
		}
		handler.removeMessages(MSG_SHOW);
		handler.removeMessages(MSG_HIDE);
		targetHeight = peekHeight;
		// When already at the peek height the distance is 0. The step is then taken from the
		// distance to the expanded height, so the MSG_HIDE loop undershoots once and clamps to the
		// peek height in a single frame.
		step = Math.abs(targetHeight - blankView.getHeight()) / STEP_COUNT;
		if (step == 0)
		{
			step = Math.abs(fullHeight - MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.top_bar_height) - blankView.getHeight()) / STEP_COUNT;
		}
		handler.sendEmptyMessageDelayed(MSG_HIDE, FRAME_DELAY_MS);
	}

	public void reset()
	{
		// Cancels any running animation and snaps the height to 0 without listener callbacks. The
		// hidden and expanded flags are left unchanged.
		handler.removeMessages(MSG_SHOW);
		handler.removeMessages(MSG_HIDE);
		ViewGroup.LayoutParams lp = blankView.getLayoutParams();
		lp.height = 0;
		blankView.setLayoutParams(lp);
	}
}
