/*
 * Stand-in for org.webrtc.RendererCommon (as forked by the conference SDK), which no registry
 * serves in that fork. Only the type the SDK names: the renderer-events callback, which the SDK
 * always passes as null.
 */
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }
}
