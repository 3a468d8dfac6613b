/*
 * Lets the user pick a remote-control mode from a gallery whose positions 0, 1 and 2 are touch,
 * body sense and key. Indicator dots and the description text follow the gallery's selection, and
 * tapping a dot moves the selection. The caller starts it for a result with the current position,
 * and tapping a gallery item returns that position under ControllerActivity.KEY_PATTERN. onCreate
 * sets things up in a fixed order: names, then views and dots, then the gallery, then the starting
 * position, since the last step needs all the others.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.GalleryAdapter;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.view.CustomGallery;

/**
 * 遥控器模式选择界面
 */
public class ControllerPatternActivity extends EventActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Intent extra with the starting gallery position; onFinish defaults it to 0.
     */
    private static final String KEY_POSITION = "key_position";

    /**
     * Gallery positions, indexes into patternNames, and the pattern values ControllerActivity maps
     * to fragments.
     */
    public static final int POSITION_TOUCH = 0;
    public static final int POSITION_BODY_SENSE = 1;
    public static final int POSITION_KEY = 2;

    /**
     * 滑动选择模式
     */
    private CustomGallery gallery;

    /**
     * 模式描述
     */
    private TextView descriptionView;

    /**
     * Descriptions indexed by position, so the array needs an entry for each of the three
     * positions.
     */
    private String[] patternNames;
    /**
     * 关闭按钮
     */
    private ImageView closeView;

    /**
     * 体感模式指点
     */
    private ImageView bodySenseDot;

    /**
     * 触屏模式指点
     */
    private ImageView touchPadDot;

    /**
     * 按键模式指点
     */
    private ImageView keyPressDot;

    private GalleryAdapter adapter;

    /**
     * Uses REQUEST_PATTERN so the reply lands in ControllerActivity.onActivityResult.
     */
    public static void start(Activity context, int position) {
        Intent intent = new Intent(context, ControllerPatternActivity.class);
        intent.putExtra(KEY_POSITION, position);
        context.startActivityForResult(intent, ControllerActivity.REQUEST_PATTERN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_pattern);
        SystemInfoUtils.setFullScreen(this);
        // Order matters: onFinish reads patternNames, the dots and the gallery set up by the three
        // calls before it.
        onPanelHidden();
        onConfirm();
        onCancel();
        onFinish();
    }

    private void onPanelHidden() {
        patternNames = getResources().getStringArray(R.array.controller_pattern_array);
    }

    private void onConfirm() {
        descriptionView = (TextView) findViewById(R.id.controller_pattern_textView);
        closeView = (ImageView) findViewById(R.id.controller_pattern_close_imageView);
        bodySenseDot = (ImageView) findViewById(R.id.controller_point_body_sense_imageView);
        touchPadDot = (ImageView) findViewById(R.id.controller_point_touch_pad_imageView);
        keyPressDot = (ImageView) findViewById(R.id.controller_point_key_press_imageView);

        // 隐藏键盘模式选项
        keyPressDot.setVisibility(View.GONE);

        // The key dot is hidden but still gets a listener.
        closeView.setOnClickListener(this);
        bodySenseDot.setOnClickListener(this);
        touchPadDot.setOnClickListener(this);
        keyPressDot.setOnClickListener(this);
        // Resets every dot to the normal image before onFinish marks the starting one.
        setupGestureDetector();
    }

    private void onCancel() {

        gallery = (CustomGallery) findViewById(R.id.controller_pattern_gallery);
        adapter = new GalleryAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(this);
    }

    private void onFinish() {
        // The position must be a valid index of patternNames; any value outside 0 to 2 leaves all
        // dots normal.
        int selected = getIntent().getIntExtra(KEY_POSITION, 0);
        gallery.setSelection(selected);
        descriptionView.setText(patternNames[selected]);
        switch (selected) {
            case POSITION_TOUCH:
                touchPadDot.setImageResource(R.drawable.icon_controller_pattern_point_selected);
                break;
            case POSITION_BODY_SENSE:
                bodySenseDot.setImageResource(R.drawable.icon_controller_pattern_point_selected);
                break;
            case POSITION_KEY:
                keyPressDot.setImageResource(R.drawable.icon_controller_pattern_point_selected);
                break;
            default:
                break;
        }
    }

    private void setupGestureDetector() {
        bodySenseDot.setImageResource(R.drawable.icon_controller_pattern_point_normal);
        touchPadDot.setImageResource(R.drawable.icon_controller_pattern_point_normal);
        keyPressDot.setImageResource(R.drawable.icon_controller_pattern_point_normal);
    }

    /**
     * Each select helper clears the dots first so one alone shows as selected, then moves the
     * gallery and text to the same position.
     */
    private void selectTouchPad() {
        setupGestureDetector();
        touchPadDot.setImageResource(R.drawable.icon_controller_pattern_point_selected);
        gallery.setSelection(POSITION_TOUCH);
        descriptionView.setText(patternNames[POSITION_TOUCH]);
    }

    private void selectBodySense() {
        setupGestureDetector();
        bodySenseDot.setImageResource(R.drawable.icon_controller_pattern_point_selected);
        gallery.setSelection(POSITION_BODY_SENSE);
        descriptionView.setText(patternNames[POSITION_BODY_SENSE]);
    }

    private void selectKeyPress() {
        setupGestureDetector();
        keyPressDot.setImageResource(R.drawable.icon_controller_pattern_point_selected);
        gallery.setSelection(POSITION_KEY);
        descriptionView.setText(patternNames[POSITION_KEY]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controller_pattern_close_imageView:
                finish();
                break;
            case R.id.controller_point_body_sense_imageView:
                selectBodySense();
                break;
            case R.id.controller_point_key_press_imageView:
                selectKeyPress();
                break;
            case R.id.controller_point_touch_pad_imageView:
                selectTouchPad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The result code is REQUEST_PATTERN, not RESULT_OK; ControllerActivity reads only the
        // data.
        data.putExtra(ControllerActivity.KEY_PATTERN, position);
        setResult(ControllerActivity.REQUEST_PATTERN, data);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Swiping keeps dots and text in step with the gallery; only touch and body-sense choices
        // are logged.
        switch (position) {
            case POSITION_TOUCH:
                selectTouchPad();
                EventReporter.trackClick("client_remote_touchpad_mode");
                break;
            case POSITION_BODY_SENSE:
                selectBodySense();
                EventReporter.trackClick("client_remote_motion_mode");
                break;
            case POSITION_KEY:
                selectKeyPress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    protected void setupContainer() {

    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @Override
    public void finish() {
        // Drops the adapter reference before the activity finishes.
        adapter = null;
        super.finish();
    }

    @Override
    protected boolean slideDown() {
        return false;
    }
}
