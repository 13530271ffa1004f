// Stand-in for com.ypy.eventbus.EventBus, a repackaged EventBus 2.x that is not served:
// every call is handed on to one greenrobot EventBus 2.4.0 instance, so the same onEvent*
// subscriber conventions (method-name lookup, event-class inheritance) apply.
package com.ypy.eventbus;

public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
