package com.renvivex.config.handler;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.config.listener.EventListener2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The per-activity (or fragment, or view) side of the bus: posts events to the bus and delivers
 * the events sent out by the handlers to the listeners subscribed to their topic, on its looper.
 */
public class EventHandler {

    private final Handler handler;

    private final Map<String, List<EventListener>> subscriptions = new ConcurrentHashMap<>();

    private volatile boolean released;

    public EventHandler(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * Posts the event to the bus's handlers, on the calling thread.
     */
    public void post(Event event, Object... args) {
        if (released) {
            return;
        }
        EventBus.getInstance().post(event, args);
    }

    /**
     * Posts the event to the bus's handlers; their replies on this event go to the given listener
     * only, on this looper, whether or not it is subscribed to the topic.
     */
    public void postTo(Event event, final EventListener listener, Object... args) {
        if (released) {
            return;
        }
        EventBus.getInstance().postTo(event, new EventListener2() {
            @Override
            public void notifyEvent(final Event reply, final Object... replyArgs) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            listener.onEvent(reply, replyArgs);
                        }
                    }
                });
            }
        }, args);
    }

    /**
     * Adds the listener to each topic. Subscribing again to a topic that holds it changes nothing.
     */
    public synchronized void subscribe(EventListener listener, String... topics) {
        for (String topic : topics) {
            List<EventListener> listeners = subscriptions.get(topic);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                subscriptions.put(topic, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void subscribe(EventListener listener, Event... events) {
        for (Event event : events) {
            subscribe(listener, event.getAction());
        }
    }

    /**
     * Removes every listener of each topic.
     */
    public synchronized void unsubscribe(String... topics) {
        for (String topic : topics) {
            subscriptions.remove(topic);
        }
    }

    public void unsubscribe(Event... events) {
        for (Event event : events) {
            unsubscribe(event.getAction());
        }
    }

    /**
     * Hands the event to the listeners of its topic, on this looper.
     */
    public void deliver(final Event event, final Object... args) {
        if (released) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || event.getAction() == null) {
                    return;
                }
                List<EventListener> listeners = subscriptions.get(event.getAction());
                if (listeners != null) {
                    for (EventListener listener : listeners) {
                        listener.onEvent(event, args);
                    }
                }
            }
        });
    }

    /**
     * Drops the subscriptions and pending deliveries; post and deliver do nothing afterwards.
     */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        subscriptions.clear();
    }
}
