/*
 * Hosts video rendering on a GL surface. The constructor requests an OpenGL ES 2 context. A setup
 * call sizes the native decoder object, attaches a VideoRenderer that draws only when asked, and
 * hands the view to the native side. The listener setters forward to that renderer, so they do
 * nothing until setup has run.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.evrebex.liblink.render.SizeListener;
import com.evrebex.liblink.render.ViewTransform;
import com.evrebex.liblink.render.VideoRenderer;
import com.evrebex.liblink.jni.H264JNI;

public class DisplayView extends GLSurfaceView {


    private VideoRenderer renderer;

    public DisplayView(Context context) {
        this(context, null);
    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEgl();
    }

    private void initEgl() {
        // This must come before setRenderer, which is why it runs in the constructor.
        setEGLContextClientVersion(2);
    }

    public void setup(H264JNI jni) {
        jni.initialize(1920, 1080);
        // GLSurfaceView accepts setRenderer only once, so repeat calls keep the first renderer.
        // setupWithSize has no such guard and must not follow any earlier setup on this view.
        if (null == renderer) {
            renderer = new VideoRenderer(this, 1920, 1080, jni.getKey());
            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        jni.setSurfaceView(this);
    }
    public void setupWithSize(H264JNI jni, int width, int height) {
        jni.initialize(width, height);

        renderer = new VideoRenderer(this, width, height, jni.getKey());
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        jni.setSurfaceView(this);
    }

    public void setSurfaceCallback(SizeListener listener) {
        if (null != renderer) {
            renderer.setSizeListener(listener);
        }
    }

    public void setFrameListener(ViewTransform transform) {
        if (null != renderer) {
            renderer.setTransform(transform);
        }
    }
}
