package com.renvivex.config.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.EventHandler;
import com.renvivex.config.listener.EventListener;
import com.renvivex.config.listener.EventListener2;

/**
 * A fragment on the event bus, like BaseEventActivity: from onCreate until onDestroy it receives
 * the events the handlers send out and delivers them to its subscribed listeners on the main
 * looper.
 */
public class BaseFragment extends Fragment {

    /**
     * The simple name of the runtime subclass.
     */
    protected final String TAG = getClass().getSimpleName();

    protected final String tag = TAG;

    private EventHandler handler;

    /**
     * Registered with the bus as an inner object rather than by implementing EventListener2.
     */
    private final EventListener2 busListener = new EventListener2() {
        @Override
        public void notifyEvent(Event event, Object... args) {
            handler.deliver(event, args);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new EventHandler(Looper.getMainLooper());
        EventBus.getInstance().register(busListener);
    }

    public void dispatchEvent(Event event, Object... data) {
        handler.post(event, data);
    }

    protected void postEvent(Event event, Object... data) {
        dispatchEvent(event, data);
    }

    protected void sendEvent(Event event, Object... data) {
        dispatchEvent(event, data);
    }

    public void dispatchEventTo(Event event, EventListener listener, Object... data) {
        handler.postTo(event, listener, data);
    }

    public void subscribeTopics(EventListener listener, String... topics) {
        handler.subscribe(listener, topics);
    }

    public void unsubscribeTopics(String... topics) {
        handler.unsubscribe(topics);
    }

    public boolean matchesName(Event event, String topic) {
        return event.equals(topic);
    }

    @Override
    public void onDestroy() {
        handler.release();
        EventBus.getInstance().unregister(busListener);
        super.onDestroy();
    }
}
