package com.renvivex.common.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A static hub of log subscribers. It is not the event bus (com.renvivex.config.event.EventBus).
 */
public class EventBus {

    private static final List<EventSubscriber> subscribers = new CopyOnWriteArrayList<>();

    public static void register(EventSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public static void unregister(EventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public interface EventSubscriber {

        void onLog(String tag, String message);
    }
}
