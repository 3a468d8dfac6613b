package com.renvivex.config.event;

import com.renvivex.config.listener.EventListener2;

/**
 * One event on the bus, named by its action string. Handlers answer with the same instance, so a
 * reply keeps the producer and the reply target set on it.
 */
public class Event {

    private String action;

    /**
     * Tag of the handler that last sent this event out.
     */
    String producer;

    /**
     * Set by a targeted request: the replies on this instance go to it only.
     */
    EventListener2 replyTo;

    public Event(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Whether the action is the given one. A null action equals only null.
     */
    public boolean equals(String action) {
        return this.action == null ? action == null : this.action.equals(action);
    }

    /**
     * Whether the action is the topic and the event was sent by the given producer.
     */
    public boolean matches(String topic, String producer) {
        return equals(topic) && producer != null && producer.equals(this.producer);
    }
}
