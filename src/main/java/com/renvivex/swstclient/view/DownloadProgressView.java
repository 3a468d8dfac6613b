/*
 * Draws a horizontal progress bar: the whole view is filled with the normal color, and a highlight
 * rectangle covers the leftmost progress percent of the width. setProgress stores the value and
 * requests a redraw with postInvalidate, so it can be called from a thread other than the UI
 * thread.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.screensharepro.client.R;

public class DownloadProgressView extends View {

	private int highlightColor;
	private int normalColor;
	private int progress;
	private Rect progressRect;
	private Paint paint;

	public DownloadProgressView(Context context) {
		this(context, null, 0);
	}

	public DownloadProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Both colors are read once, so later theme or resource changes are not picked up.
		highlightColor = getResources().getColor(R.color.about_progress_highlight_color);
		normalColor = getResources().getColor(R.color.about_progress_normal_color);
		progressRect = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(highlightColor);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(normalColor);
		// progress is read as a percent and is not clamped. Multiplying before dividing keeps
		// integer precision; for example, width 400 and progress 25 fill 100 px.
		progressRect.set(0, 0, getWidth() * progress / 100, getHeight());
		canvas.drawRect(progressRect, paint);
	}

}
