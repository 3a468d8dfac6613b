/*
 * Callbacks through which a view forwards a touch event, with a point, to a handler such as
 * TouchHandler.
 */
package com.renvivex.swstclient.codec.touch;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {

    void onTouchPointer(View view, MotionEvent touchEvent, int index, Point point);

    void onTouch(View view, MotionEvent touchEvent, Point point);
}
