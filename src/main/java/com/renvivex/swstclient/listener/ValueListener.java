/*
 * Callbacks for selection, progress, movement, press, release and cancel, each identifying the
 * item by an int position.
 */
package com.renvivex.swstclient.listener;

public interface ValueListener {
    void onSelected(int pos);

    void onProgress(int pos, float progress);

    void onMove(int pos, float startLocationX, float current);

    void onPressed(int pos);

    void onReleased(int pos);

    void onCancelled(int pos);
}
