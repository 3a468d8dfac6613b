/*
 * Extends EventSource so that finishing also notifies one optional callback: each of the four
 * constructors passes its arguments unchanged to the matching EventSource constructor, and
 * finish() runs the inherited finish before calling the listener.
 */
package com.renvivex.swstclient.callback;

import com.renvivex.media.source.EventSource;

import java.util.HashMap;

public class NotifyingView extends EventSource {
    /**
     * Single callback slot. While it is null, finish() does only the inherited work. The field is
     * public, so it can also be set without setListener().
     */
    public NotifyingView.OnFinishListener listener;

    public NotifyingView(int enableCode, int disableCode, int visibility) {
        super(enableCode, disableCode, visibility);
    }

    public NotifyingView(int enableCode, int disableCode, int goneCode, int visibility) {
        super(enableCode, disableCode, goneCode, visibility);
    }

    public NotifyingView(int enableCode, int disableCode, int visibility, HashMap<String, Integer> keyTransformMapping) {
        super(enableCode, disableCode, visibility, keyTransformMapping);
    }

    public NotifyingView(int enableCode, int disableCode, int goneCode, int visibility, HashMap<String, Integer> keyTransformMapping) {
        super(enableCode, disableCode, goneCode, visibility, keyTransformMapping);
    }

    @Override
    public void finish() {
        // The inherited finish runs first, so the listener is called only after super.finish() has
        // returned.
        super.finish();
        if (this.listener != null) {
            this.listener.onFinish();
        }

    }

    public void setListener(NotifyingView.OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
