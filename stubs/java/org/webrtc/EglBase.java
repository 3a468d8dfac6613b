/*
 * Stand-in for org.webrtc.EglBase (WebRTC's EGL holder, as forked by the conference SDK), which no
 * registry serves in the fork the SDK was built against. Plain: it opens no EGL display; each
 * instance holds a Context that names the context it shares with. Only the members the SDK calls.
 */
package org.webrtc;

public class EglBase {

    /**
     * An EGL context handle, passed to the engine and to renderers.
     */
    public static class Context {
        private final Context sharedContext;

        /** sharedContext: the context this one shares its objects with, null for a root one. */
        Context(Context sharedContext) {
            this.sharedContext = sharedContext;
        }
    }

    private final Context eglBaseContext;

    private EglBase(Context sharedContext) {
        eglBaseContext = new Context(sharedContext);
    }

    public static EglBase create() {
        return new EglBase(null);
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase(sharedContext);
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }
}
