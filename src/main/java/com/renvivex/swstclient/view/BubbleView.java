/*
 * Stacks a centered icon and a centered count badge in one FrameLayout, with the badge added
 * second so it draws over the icon. The badge starts hidden, and setBubble shows it only when the
 * count reaches the threshold from setMinShowBubble, which defaults to 1.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

/**
*   A view contains a number bubble and an imageview.
*/
public class BubbleView extends FrameLayout
{

	private TextView numberView;
	private ImageView iconView;
	private int minShowCount = 1;

	public BubbleView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context, attrs);
	}

	public BubbleView(Context context)
	{
		this(context, null, 0);
	}

	public BubbleView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void initViews(Context context, AttributeSet attrs)
	{
		// Icon view
		iconView = new ImageView(context);
		LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLp.gravity = Gravity.CENTER;
		iconView.setLayoutParams(iconLp);
		addView(iconView);

		// Number view
		numberView = new TextView(context);
		numberView.setTextColor(0xFFFFFFFF);
		// getDimensionPixelSize already returns pixels, so the size is given in COMPLEX_UNIT_PX to
		// avoid scaling it a second time.
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bubble_text_size));
		numberView.setBackgroundResource(R.drawable.bg_bubble_number);
		LayoutParams numberLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numberLp.gravity = Gravity.CENTER;
		numberView.setLayoutParams(numberLp);
		numberView.setGravity(Gravity.CENTER);
		addView(numberView);

		numberView.setVisibility(GONE);
	}

	/**
	 *  设置气泡最小显示参数
	 * @param minShowCount 气泡显示的最小值，当传入值小于该数值的时候，数字气泡将不会显示
	 */
	public void setMinShowBubble(int minShowCount){
		// Changing the threshold does not refresh the badge; it takes effect on the next setBubble
		// call.
		this.minShowCount = minShowCount;
	}

	/**
	 * 设置气泡的数值
	 * @param num 气泡现实的数值
	 */
	public void setBubble(int num)
	{
		// The text is set even when the badge stays hidden. With the default threshold of 1, a
		// count of 0 hides the badge and 3 shows "3".
		numberView.setText(String.valueOf(num));
		if (num < minShowCount)
		{
			numberView.setVisibility(GONE);
		}
		else
		{
			numberView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only the icon changes; the badge and its visibility are left as they are.
	 */
	public void setImageResource(@DrawableRes int resId)
	{
		iconView.setImageResource(resId);
	}
}
