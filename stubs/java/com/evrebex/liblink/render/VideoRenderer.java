/*
 * Stand-in for com.evrebex.liblink.render.VideoRenderer (liblink's GL renderer of decoded video),
 * which no registry serves. Only the members the app calls. Plain: the stand-in decoder (H264JNI)
 * decodes no pixels, so each frame drawn is the black background.
 */
package com.evrebex.liblink.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {

    private final GLSurfaceView view;
    private final String key;
    private final int width;
    private final int height;
    private SizeListener sizeListener;
    private ViewTransform transform;

    /**
     * Draws the video of the decoder with this key, of the given size, into view.
     */
    public VideoRenderer(GLSurfaceView view, int width, int height, String key) {
        this.view = view;
        this.width = width;
        this.height = height;
        this.key = key;
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    public void setTransform(ViewTransform transform) {
        this.transform = transform;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
