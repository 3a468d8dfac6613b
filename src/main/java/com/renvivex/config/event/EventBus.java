package com.renvivex.config.event;

import com.renvivex.config.callback.ErrorCallback;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.config.listener.EventListener2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event bus. Events posted here go to the handlers registered for their action, synchronously
 * on the posting thread. What a handler sends out goes to every registered EventListener2 (or, for
 * a targeted request, to its target only).
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Handler classes registered before init.
     */
    private final CopyOnWriteArrayList<Class<?>> handlerClasses = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write, so handlers may be added, removed or posted to from inside a dispatch.
     */
    private final List<BaseActionHandler> handlers = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<EventListener2> listeners = new CopyOnWriteArrayList<>();

    private ErrorCallback errorCallback;

    private boolean initialized;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Before init the class is only recorded. After init it is built at once through its
     * (EventBus) constructor. A class already built is not built again.
     */
    public synchronized void register(Class<? extends BaseActionHandler> handlerClass) {
        if (initialized) {
            build(handlerClass);
        } else {
            handlerClasses.addIfAbsent(handlerClass);
        }
    }

    /**
     * Drops the handler of that class and calls its destroy. An unknown class is ignored.
     */
    public synchronized void unregister(Class<?> handlerClass) {
        handlerClasses.remove(handlerClass);
        for (BaseActionHandler handler : handlers) {
            if (handler.getClass() == handlerClass) {
                handlers.remove(handler);
                destroy(handler);
            }
        }
    }

    public void register(EventListener2 listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(EventListener2 listener) {
        listeners.remove(listener);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Builds every handler class registered so far.
     */
    public synchronized void init() {
        initialized = true;
        for (Class<?> handlerClass : handlerClasses) {
            build(handlerClass);
        }
        handlerClasses.clear();
    }

    /**
     * Hands the event to each handler; the handler keeps only its own actions. What a handler
     * throws goes to the error callback.
     */
    public void post(Event event, Object... args) {
        for (BaseActionHandler handler : handlers) {
            try {
                handler.notifyEvent(event, args);
            } catch (Throwable t) {
                onError(t);
            }
        }
    }

    /**
     * Posts the event with a reply target: what the handlers send out on this instance goes to
     * replyTo only.
     */
    public void postTo(Event event, EventListener2 replyTo, Object... args) {
        event.replyTo = replyTo;
        post(event, args);
    }

    /**
     * The outbound side, used by the handlers' sendEvent.
     */
    public void notifyListeners(String producer, Event event, Object... args) {
        event.producer = producer;
        if (event.replyTo != null) {
            event.replyTo.notifyEvent(event, args);
            return;
        }
        for (EventListener2 listener : listeners) {
            listener.notifyEvent(event, args);
        }
    }

    /**
     * Destroys every handler and drops the handlers, listeners, recorded classes and error
     * callback.
     */
    public synchronized void release() {
        for (BaseActionHandler handler : handlers) {
            destroy(handler);
        }
        handlers.clear();
        handlerClasses.clear();
        listeners.clear();
        errorCallback = null;
        initialized = false;
    }

    private void build(Class<?> handlerClass) {
        for (BaseActionHandler handler : handlers) {
            if (handler.getClass() == handlerClass) {
                return;
            }
        }
        try {
            handlers.add((BaseActionHandler) handlerClass.getConstructor(EventBus.class).newInstance(this));
        } catch (Throwable t) {
            onError(t);
        }
    }

    private void destroy(BaseActionHandler handler) {
        try {
            handler.destroy();
        } catch (Throwable t) {
            onError(t);
        }
    }

    private void onError(Throwable t) {
        ErrorCallback callback = errorCallback;
        if (callback != null) {
            callback.onError(t);
        }
    }
}
