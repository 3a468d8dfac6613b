/*
 * Base for screens whose layout extends under the status bar. After the layout is inflated, the
 * subclass's top bar is pushed down by the status bar height and its height grows to match.
 * Without a top bar, the first content view gets the same extra top padding instead.
 */
package com.renvivex.swstclient.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.util.SystemInfoUtils;

public abstract class TopBarActivity extends NoticeActivity {
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        View noticeView = getTopBarView();
        int barHeight = SystemInfoUtils.getStatusBarHeight(this);
        if (noticeView != null) {
            noticeView.setPadding(
                    noticeView.getPaddingLeft(),
                    noticeView.getPaddingTop() + barHeight,
                    noticeView.getPaddingRight(),
                    noticeView.getPaddingBottom()
            );
            noticeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ViewGroup.LayoutParams lp = noticeView.getLayoutParams();
            // The bar's height becomes the status bar plus the top-bar dimension, so with 24 and
            // 48 it is 72, leaving 48 below the added padding.
            lp.height = barHeight + getResources().getDimensionPixelSize(getTopBarHeightRes());
            noticeView.setLayoutParams(lp);
        } else {
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
            // The content view to pad is found by position in the decor view: child 0, then its
            // child 1, then that view's child 0.
            ViewGroup mainLayout = (ViewGroup) ((ViewGroup) rootView.getChildAt(0)).getChildAt(1);
            View contentRoot = mainLayout.getChildAt(0);
            contentRoot.setFitsSystemWindows(true);
            contentRoot.setPadding(contentRoot.getPaddingLeft(),
                    barHeight + contentRoot.getPaddingTop(),
                    contentRoot.getPaddingRight(),
                    contentRoot.getPaddingBottom()
            );
        }
    }

    protected abstract View getTopBarView();

    /**
     * Subclasses can override this to return a different dimension resource for the bar height.
     */
    protected int getTopBarHeightRes() {
        return R.dimen.top_bar_height;
    }
}
