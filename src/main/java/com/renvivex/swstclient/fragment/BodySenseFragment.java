/*
 * Drives remote mouse events from gyroscope readings and touch gestures. Rotation rates are
 * forwarded as moves through a ReportThread. Touches on the mouse and scroller images go to a
 * GestureHandler, which calls back into this fragment: a release on the mouse image sends a left
 * click, a cancel on it sends a right click, and progress on the scroller sends a scroll step with
 * the scroller's measured size. The sensor listener is registered at creation and on each start,
 * and unregistered on stop. The sender and gesture handler are released with the view.
 */
package com.renvivex.swstclient.fragment;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.event.RemoteControlHandler;
import com.renvivex.swstclient.listener.ValueListener;
import com.renvivex.swstclient.input.GestureHandler;
import com.renvivex.swstclient.report.ReportThread;
import com.renvivex.swstclient.util.NumberUtil;
import com.renvivex.swstclient.util.ToastUtils;

/**
 * 体感操控模式界面
 */
public class BodySenseFragment extends ProjectionBaseFragment implements View.OnTouchListener, ValueListener {

    private View rootView;
    private ImageView mouseImageView; // 鼠标控制按钮
    private ImageView scrollImageView; // 滚轮控制按钮
    private TextView hintTextView;

    private SensorManager sensorManager;
    private Sensor gyroSensor;
    private GyroListener sensorListener; // 陀螺仪事件监听器

    private ReportThread mouseSender;
    /**
     * The previous x and z rotation rates, updated on every reading so that each reading is
     * compared with the one just before it.
     */
    private float lastX;
    private float lastZ;

    private GestureHandler touchHandler;
    private Point scrollerSize = new Point();

    /**
     * 创建体感模式类的实例
     * @return 实例
     */
    public static BodySenseFragment newInstance() {
        BodySenseFragment fragment = new BodySenseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the layout root's layout_ attributes are not applied.
        rootView = inflater.inflate(R.layout.fragment_body_sense_controller, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSensor();

        touchHandler = new GestureHandler(getActivity());
        touchHandler.setListener(this);
    }

    /**
     * 初始化 view 相关组件
     */
    private void initViews() {
        mouseImageView = (ImageView)rootView.findViewById(R.id.controller_mouse_imageView);
        scrollImageView = (ImageView)rootView.findViewById(R.id.controller_scroller_imageView);
        hintTextView = (TextView)rootView.findViewById(R.id.controller_hint_textView);
        if (ConnectSettings.getInputStyle() == 2) {
            hintTextView.setText(getString(R.string.remote_click_android_tips));
        }

        mouseImageView.setOnTouchListener(this);
        scrollImageView.setOnTouchListener(this);
        mouseImageView.setClickable(true);
        scrollImageView.setClickable(true);
        // Width and height are 0 until layout, so they are read once the posted runnable runs
        // after the view is attached.
        scrollImageView.post(new Runnable() {
            @Override
            public void run() {
                scrollerSize.x = scrollImageView.getWidth();
                scrollerSize.y = scrollImageView.getHeight();
            }
        });
    }

    /**
     * 初始化传感器
     */
    private void initSensor() {
        sensorListener = new GyroListener();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Without a gyroscope only a toast is shown; the rest of setup still runs, so the touch
        // controls keep working.
        if (gyroSensor == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.remote_nosupport));
        }
        sensorManager.registerListener(sensorListener, gyroSensor, SensorManager.SENSOR_DELAY_FASTEST);

        // The sender thread is started here and released in onDestroyView; the gyro listener calls
        // sendPoint on it.
        mouseSender = new ReportThread();
        mouseSender.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, gyroSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sensorManager != null) {
            // Unregistering on stop halts sensor events while the fragment is not visible; onStart
            // registers again.
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchHandler != null) {
            // The view id tells the gesture handler which control was touched; after it is cleared
            // in onDestroyView, touches are not consumed.
            return touchHandler.onTouchEvent(v.getId(), event);
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        if (mouseSender != null) {
            mouseSender.release();
        }
        sensorListener = null;
        if (touchHandler != null) {
            touchHandler.clear();
            touchHandler = null;
        }
        // A fresh Point lets a recreated view's posted runnable fill in new sizes, since the
        // runnable writes through this field.
        scrollerSize = new Point();
        super.onDestroyView();
    }

    @Override
    public void onSelected(int objectId) {

    }

    @Override
    public void onPressed(int objectId) {

    }

    @Override
    public void onReleased(int objectId) {
        if (objectId == R.id.controller_mouse_imageView) {
            sendEvent(new Event(RemoteControlHandler.ACTION_LEFT_SINGLE_CLICK));
        }
    }

    @Override
    public void onCancelled(int objectId) {
        if (objectId == R.id.controller_mouse_imageView) {
            sendEvent(new Event(RemoteControlHandler.ACTION_RIGHT_SINGLE_CLICK));
        }
    }

    @Override
    public void onMove(int objectId, float x, float y) {

    }

    @Override
    public void onProgress(int objectId, float scrollStep) {
        if (objectId == R.id.controller_scroller_imageView) {
            // The Point itself is passed, so the receiver sees the size measured after layout;
            // before that it is 0 by 0.
            sendEvent(new Event(RemoteControlHandler.ACTION_MOUSE_SCROLL), (double)scrollStep, scrollerSize);
        }
    }

    private class GyroListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float x = event.values[0];
                float z = event.values[2];

                // only send when the rotation changed
                if (!NumberUtil.isEqual(x, lastX) || !NumberUtil.isEqual(z, lastZ)) {
                    // The z rate drives the first coordinate and x the second, both negated and
                    // scaled by 10; for example, z = -0.5 and x = 0.2 rad/s give sendPoint(5.0,
                    // -2.0, 0.0).
                    mouseSender.sendPoint(-z * 10, -x * 10, 0.0);
                }
                lastX = x;
                lastZ = z;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

}
