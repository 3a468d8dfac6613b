/*
 * Stand-in for org.webrtc.SurfaceViewRenderer as forked by the conference SDK: the served WebRTC
 * library lacks the fork's setIsLocalPreviewRender(). Plain: a SurfaceView that keeps the EGL
 * context, mirror and local-preview settings it is given and draws nothing itself. Only the
 * members the SDK calls.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    private EglBase.Context sharedContext;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean mirror;
    private boolean localPreview;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
    }

    public void release() {
        sharedContext = null;
        rendererEvents = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Marks this renderer as showing the local camera preview.
     */
    public void setIsLocalPreviewRender() {
        localPreview = true;
    }
}
