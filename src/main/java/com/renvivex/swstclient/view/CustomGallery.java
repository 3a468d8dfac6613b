/*
 * Turns a HorizontalScrollView into a paged carousel. setAdapter copies every adapter view into a
 * horizontal LinearLayout. On finger lift, onTouchEvent reads the parent's private drag fields
 * through reflection and starts a fling. The injected SnapScroller turns that fling into a scroll
 * to the previous, current or next item and updates selectedIndex. onScrollChanged scales the
 * first three items between 0.9 and 1.0 by how far each sits from its snapped spot. setSelection
 * sets the scales directly and scrolls to the chosen item after layout.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.lang.reflect.Field;

public class CustomGallery extends HorizontalScrollView implements View.OnClickListener {

	private LinearLayout container;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int itemSpacing;
	/**
	 * Scratch array for onScrollChanged, which scales only the first three items.
	 */
	private View[] childViews = new View[3];
	private int selectedIndex;
	private OverScroller scroller;

	public CustomGallery(Context context, AttributeSet attrs){
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		initContainer(context);
		initVelocity();
		setOverScrollMode(OVER_SCROLL_NEVER);
		replaceScroller();
		setOnClickListener(this);

	}

	public CustomGallery(Context context) {
		this(context, null);
	}

	private void initVelocity(){
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private void initContainer(Context context){
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
		int padding = SystemInfoUtils.getScreenWidth() / 15;
		// itemSpacing is the left padding plus the item margin, which is the x of the first item
		// inside the container. onScrollChanged therefore treats it as the on-screen position of a
		// snapped item.
		itemSpacing = padding + getResources().getDimensionPixelSize(R.dimen.pattern_horizontal_margin);
		container.setPadding(padding, 0, itemSpacing, 0);
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(params);
	}

	// Swap HorizontalScrollView's private scroller for one that snaps to items
	private void replaceScroller(){
		Class clazz = getClass().getSuperclass();
		Field field = null;
		try {
			// If the field cannot be found or set, the stack trace is printed and scroller stays
			// null. onTouchEvent then skips its isFinished check, and flings go to the platform
			// scroller.
			field = SystemInfoUtils.findField(clazz, "mScroller");
			field.setAccessible(true);
			scroller = new SnapScroller(getContext());
			field.set(this, scroller);
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapter(BaseAdapter adapter){
		if(adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				final View item = adapter.getView(i, null, container);
				// The tag holds the index, which onClick reports as the position.
				item.setTag(i);
				container.addView(item);
				item.setOnClickListener(this);

				// Each item must be a ViewGroup with a fixed pixel layout width, and its first
				// child must carry FrameLayout params, for these casts and the ratio below.
				View view = ((ViewGroup) item).getChildAt(0);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) view.getLayoutParams();
				float originalWidth = lp.width;
				// Items are resized to 72% of the screen width, and the first child is scaled by
				// the same factor. For example, a 1000 px screen and an item 360 wide give width
				// 720 and scale 0.5, so a 300 by 200 child becomes 600 by 400.
				lp.width = SystemInfoUtils.getScreenWidth() * 2 * 36 / 100;
				float scale = originalWidth / lp.width;
				lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.pattern_horizontal_margin);
				item.setLayoutParams(lp);
				flp.width = (int)(flp.width / scale);
				flp.height = (int)(flp.height / scale);
				view.setLayoutParams(flp);

				// The pivot is set after layout, so the scaling in setSelection and
				// onScrollChanged shrinks each item about its center.
				item.post(new Runnable() {
					@Override
					public void run() {
						item.setPivotX(item.getWidth() / 2);
						item.setPivotY(item.getHeight() / 2);
					}
				});
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		itemClickListener = listener;
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener){
		itemSelectedListener = listener;
	}

	public void setSelection(int pos){
		for(int i = 0; i < container.getChildCount(); i++){
			if(pos != i){
				// Unselected items drop to 90%, the same floor onScrollChanged uses.
				container.getChildAt(i).setScaleX(0.9f);
				container.getChildAt(i).setScaleY(0.9f);
			}else{
				container.getChildAt(i).setScaleX(1.0f);
				container.getChildAt(i).setScaleY(1.0f);
			}
		}
		selectedIndex = pos;
		post(new Runnable() {
			@Override
			public void run() {
				scrollToSelected();
			}
		});
	}

	private void scrollToSelected(){
		if(container.getChildCount() > 0) {
			// Posting twice waits until the first item has been laid out, because offsetForIndex
			// needs its width.
			container.getChildAt(0).post(new Runnable() {
				@Override
				public void run() {
					if(selectedIndex >= 0) {
						scrollTo(offsetForIndex(selectedIndex), 0);
					}
				}
			});
		}
	}

	private int offsetForIndex(int index){
		// Every item is assumed to share the first item's width. For example, width 720 and margin
		// 20 put index 2 at 1480.
		return index == 0 ? 0 : (container.getChildAt(0).getWidth() + getResources().getDimensionPixelSize(R.dimen.pattern_horizontal_margin)) * index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed while a snap is running, so a drag cannot interrupt it.
		if(scroller != null && !scroller.isFinished()){
			return true;
		}
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			VelocityTracker velocityTracker = (VelocityTracker) getSuperField("mVelocityTracker");
			// Only a lift that ends a drag is taken over; any other event goes to super unchanged.
			if (velocityTracker != null && (boolean)getSuperField("mIsBeingDragged")) {
				applyFling(velocityTracker);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void applyFling(VelocityTracker velocityTracker){
		// Velocity is measured in pixels per second and capped at the system maximum. It is
		// negated so that a finger moving left, with negative x velocity, flings forward to the
		// next item. A speed at or below the minimum becomes fling(0), which SnapScroller turns
		// into a 100 ms return to the current item.
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		Object pointerId = getSuperField("mActivePointerId");
		int initialVelocity = (int) (pointerId != null ? velocityTracker.getXVelocity((int) pointerId) : velocityTracker.getXVelocity());
		if(container.getChildCount() > 0) {
			if(Math.abs(initialVelocity) > minFlingVelocity) {
				fling(-initialVelocity);
			}else{
				fling(0);
			}
		}
		// super.onTouchEvent is skipped for this event, so the parent's drag state is cleared by
		// hand. The tracker is recycled and its field set to null so it is not reused.
		setSuperField("mActivePointerId", -1);
		setSuperField("mIsBeingDragged", false);
		velocityTracker.recycle();
		setSuperField("mVelocityTracker", null);
	}

	private Object getSuperField(String fieldName){
		// super.getClass() still returns the runtime class, so for a plain CustomGallery this
		// looks fields up on HorizontalScrollView. On failure the stack trace is printed and null
		// is returned.
		Class clazz = super.getClass().getSuperclass();
		Field field = null;
		Object object = null;
		try {
			field = SystemInfoUtils.findField(clazz, fieldName);
			field.setAccessible(true);
			object = field.get(this);
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private void setSuperField(String fieldName, Object value){
		Class clazz = super.getClass().getSuperclass();
		Field field = null;
		try {
			field = SystemInfoUtils.findField(clazz, fieldName);
			field.setAccessible(true);
			field.set(this, value);
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Scale falls by 0.1 per item width of distance and is clamped to 0.9 to 1.0. For example,
		// an item 720 wide that sits 360 px from its snapped spot gets 1 - 0.1 * 360 / 720 = 0.95.
		int length = container.getChildCount() < 3 ? container.getChildCount() : 3;
		for(int i = 0; i < length; i++) {
			childViews[i] = container.getChildAt(i);
			float delta = Math.abs(itemSpacing - (childViews[i].getX() - l));
			float scale = (delta / childViews[i].getWidth()) * -0.1f + 1;
			if (scale > 1.0f) {
				scale = 1.0f;
			}
			if (scale > 0.9f) {
			} else {
				scale = 0.9f;
			}
			childViews[i].setScaleX(scale);
			childViews[i].setScaleY(scale);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onClick(View v) {
		if(itemClickListener != null){
			// The AdapterView argument is null, and the id is the view's own id rather than an
			// adapter id.
			itemClickListener.onItemClick(null, v, (int)v.getTag(), v.getId());
		}
	}

	private class SnapScroller extends OverScroller{

		public SnapScroller(Context context) {
			super(context);
		}

		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
			if(velocityX == 0){
				// Zero velocity snaps back to the current item in 100 ms without notifying the
				// selection listener.
				startScroll(startX, startY, offsetForIndex(selectedIndex) - startX, 0, 100);
			}else {
				startScroll(startX, startY, computeFlingOffset(velocityX, startX), 0, getSnapDuration(Math.abs(velocityX)));
				if (itemSelectedListener != null) {
					// Fires as the snap starts, after computeFlingOffset has moved selectedIndex.
					// It also fires at either end, where the index did not change.
					itemSelectedListener.onItemSelected(null, container.getChildAt(selectedIndex), selectedIndex, container.getChildAt(selectedIndex).getId());
				}
			}
		}

		/**
		 * Returns the distance from startX to the target item's offset. For example, selectedIndex
		 * 0, startX 150 and an item stride of 740 return 590 and set selectedIndex to 1.
		 */
		private int computeFlingOffset(int velocityX, int startX){
			int result;
			// A positive fling moves forward one item and a negative one moves back. The index
			// never leaves 0 to count - 1.
			if(velocityX > 0) {
				if(velocityX > 0) {
					if (selectedIndex < container.getChildCount() - 1) {
						result = offsetForIndex(selectedIndex + 1) - startX;
						selectedIndex += 1;
					}else{
						result = offsetForIndex(selectedIndex) - startX;
					}
				}else{
					if (selectedIndex > 0) {
						result = offsetForIndex(selectedIndex - 1) - startX;
						selectedIndex -= 1;
					}else{
						result = offsetForIndex(selectedIndex) - startX;
					}
				}
			}else {
				if(velocityX < 0) {
					if (selectedIndex > 0) {
						result = offsetForIndex(selectedIndex - 1) - startX;
						selectedIndex -= 1;
					}else{
						result = offsetForIndex(selectedIndex) - startX;
					}
				}else{
					if (selectedIndex < container.getChildCount() - 1) {
						result = offsetForIndex(selectedIndex + 1) - startX;
						selectedIndex += 1;
					}else{
						result = offsetForIndex(selectedIndex) - startX;
					}
				}
			}
			return result;
		}

		/**
		 * Receives the absolute velocity, so faster flings snap sooner; for example, 1500 px/s
		 * gives 200 ms.
		 */
		private int getSnapDuration(int velocityX){
			if (velocityX > 2000){
				return 150;
			} else if (velocityX > 1000) {
				return 200;
			}else {
				return 300;
			}
		}
	}
}
