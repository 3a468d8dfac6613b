package com.renvivex.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.EventHandler;
import com.renvivex.config.listener.EventListener;
import com.renvivex.config.listener.EventListener2;

/**
 * 事件分发接收 支持界面 继承
 */
public class BaseEventActivity extends FragmentActivity implements EventListener2 {

    /**
     * This is the simple name of the runtime subclass, not BaseEventActivity.
     */
    protected String className = this.getClass().getSimpleName();
    private EventHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before registering with the bus, because notifyEvent uses it and
        // an event arriving first would hit a null handler.
        handler = new EventHandler(getMainLooper());
        EventBus.getInstance().register(this);
    }

    /**
     * Posts an event with its data through the handler
     */
    public void dispatchEvent(Event event, Object... data) {
        // Valid only from onCreate until onDestroy. Before onCreate the handler is null, and after
        // onDestroy it has been released.
        this.handler.post(event, data);
    }

    /**
     * Posts an event with its data to the given listener
     */
    public void dispatchEventTo(Event event, EventListener listener, Object... data) {
        this.handler.postTo(event, listener, data);
    }

    /**
     * Subscribe to topics
     */
    public void subscribeTopics(EventListener eventListener, String... topics) {
        this.handler.subscribe(eventListener, topics);
    }

    /**
     * Subscribe to events
     */
    public void subscribeEvents(EventListener listener, Event... events) {
        this.handler.subscribe(listener, events);
    }

    /**
     * Unsubscribe from specified topics
     */
    public void unsubscribeTopics(String... topics) {
        this.handler.unsubscribe(topics);
    }

    /**
     * Unsubscribe from specified events
     */
    public void unsubscribeEvents(Event... events) {
        this.handler.unsubscribe(events);
    }

    /**
     * Whether the event equals the given topic
     */
    public boolean matchesName(@NonNull Event event, String topic) {
        return event.equals(topic);
    }

    /**
     * Whether the event matches the given topic and producer
     */
    public boolean matchesPair(@NonNull Event event, String topic, String producer) {
        return event.matches(topic, producer);
    }

    @Override
    public void notifyEvent(Event event, Object... dat) {
        // Events from the bus are handed to the handler on the main looper rather than handled
        // here.
        this.handler.deliver(event, dat);
    }

    @Override
    protected void onDestroy() {
        this.handler.release();
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

}
