/*
 * Shows scaled-down previews of controller layouts in a gallery. Each bind empties the reused cell
 * and inflates the layout for its position into it. It then shrinks the preview from the top-left
 * corner and, for input style 2, relabels its hint texts.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.util.SystemInfoUtils;

public class GalleryAdapter extends BaseHolderAdapter {
    private static final float SCALE = 0.72f;
    private static final int BASE_WIDTH = 560;
    private static final int INDEX_BACK_KEY = 0;
    private static final int INDEX_HINT = 1;
    private static final int[] CONTROLLER_LAYOUTS = {
            R.layout.fragment_touch_bar_controller,
            R.layout.fragment_body_sense_controller,
            R.layout.fragment_key_press_controller
    };

    private Context context;
    private LayoutInflater inflater;

    public GalleryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // One less than the array length, so only the first two layouts are ever bound.
        return CONTROLLER_LAYOUTS.length - 1;
    }

    @Override
    public Object getItem(int position) {
        return CONTROLLER_LAYOUTS[position];
    }

    @Override
    protected View newView(ViewGroup parent) {
        return inflater.inflate(R.layout.item_controller_gallery, parent, false);
    }

    @Override
    protected void bindView(View convertView, int position) {
        ((ViewGroup) convertView).removeAllViews();
        View controller = inflater.inflate(CONTROLLER_LAYOUTS[position], ((ViewGroup) convertView), false);
        // A top-left pivot makes scaling shrink toward the corner instead of the center.
        controller.setPivotX(0f);
        controller.setPivotY(0f);
        // Half the gap between the real and usable screen height, in integer math, is taken off
        // 560. E.g. 2340 and 2214 give 126 / 2 = 63, so scale is 497 and heightScale is 497 / 560
        // × 0.72 ≈ 0.639.
        float scale = BASE_WIDTH - (SystemInfoUtils.getRealScreenHeight() - SystemInfoUtils.getScreenHeight()) / 2;
        float heightScale = scale * 1.0f / BASE_WIDTH * SCALE;
        controller.setScaleX(SCALE);
        controller.setScaleY(heightScale);
        bindHint(controller, position);
        ((ViewGroup) convertView).addView(controller);
    }

    private void bindHint(View view, int position) {
        // Only input style 2 changes text: the first preview's right key reads back, and the
        // second preview's hint shows the remote click tip.
        if (ConnectSettings.getInputStyle() == 2) {
            switch (position) {
                case INDEX_BACK_KEY:
                    TextView rightKeyView = (TextView) view.findViewById(R.id.controller_rightKey_textView);
                    rightKeyView.setText(context.getString(R.string.back));
                    break;
                case INDEX_HINT:
                    TextView hintView = (TextView) view.findViewById(R.id.controller_hint_textView);
                    hintView.setText(context.getString(R.string.remote_click_android_tips));
                    break;
                default:
                    break;
            }
        }
    }
}
