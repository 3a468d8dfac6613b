package com.renvivex.config.listener;

import com.renvivex.config.event.Event;

/**
 * Called on its EventHandler's looper for each event of a topic it is subscribed to.
 */
public interface EventListener {

    void onEvent(Event event, Object... args);
}
