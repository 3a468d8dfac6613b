/*
 * Stand-in for com.evrebex.liblink.render.ViewTransform (liblink's renderer callback), which no
 * registry serves. The app only passes it through to the renderer and calls none of its members.
 */
package com.evrebex.liblink.render;

public interface ViewTransform {
}
