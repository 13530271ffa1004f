package com.renrario.market;

import com.renrario.market.provider.DataProvider;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The tests' Application (robolectric.properties): ExcavatorApp, with the stand-in started through
 * Harness before any screen reads Constants.SERVER, and, as in a new process, no browsing history
 * cached and no subscribers left on the event bus by earlier tests' screens.
 */
public class TestExcavatorApp extends ExcavatorApp {
    @Override
    public void onCreate() {
        Harness.server.port();
        try {
            forgetHistory();
            Field bus = EventBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(EventBus.getDefault(), new de.greenrobot.event.EventBus());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    static void forgetHistory() throws ReflectiveOperationException {
        Field cache = DataProvider.class.getDeclaredField("historyList");
        cache.setAccessible(true);
        cache.set(null, null);
    }
}
