/*
 * Finds local audio on request. ACTION_FIND_LOCAL_AUDIO starts a thread that loads the list
 * through AudioLoader and sends it back under the same event. Results that AudioLoader later
 * delivers through its callback are sent as ACTION_REFRESH_LOCAL_AUDIO. The action strings are
 * built on LocalVideoHandler's class name, so only their suffixes tell them apart from that
 * handler's actions.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.input.AudioLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalAudioHandler extends BaseActionHandler {
    private static final String ACTION_PREFIX = LocalVideoHandler.class.getName() + ".";

    public static final String ACTION_FIND_LOCAL_AUDIO = ACTION_PREFIX + "action_find_local_audio";
    public static final String ACTION_REFRESH_LOCAL_AUDIO = ACTION_PREFIX + "action_refresh_local_audio";

    public LocalAudioHandler(EventBus bus) {
        // ACTION_REFRESH_LOCAL_AUDIO is registered, but onEvent acts only on
        // ACTION_FIND_LOCAL_AUDIO.
        super(bus, ACTION_FIND_LOCAL_AUDIO, ACTION_REFRESH_LOCAL_AUDIO);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event != null && !(event.getAction() == null)) {
            if (event.equals(ACTION_FIND_LOCAL_AUDIO)) {
                searchLocalAudio(event);
            }
        }
    }

    private void searchLocalAudio(final Event event) {
        // Each request starts its own thread, so two requests load at the same time and both send
        // results.
        new Thread() {
            @Override
            public void run() {
                // The loaded items are copied into a new list before being sent, so listeners get
                // a list separate from the one load returned.
                List result = new ArrayList<>();
                result.addAll(AudioLoader.getInstance().load(new ResultCallback() {
                    @Override
                    public void onResult(Object resultS) {
                        sendEvent(new Event(ACTION_REFRESH_LOCAL_AUDIO), resultS);
                    }
                }));
                sendEvent(event, result);
            }
        }.start();
    }
}
