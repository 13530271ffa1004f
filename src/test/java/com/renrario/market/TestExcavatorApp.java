package com.renrario.market;

/**
 * The tests' Application (robolectric.properties): ExcavatorApp, with the stand-in started through
 * Harness before any screen reads Constants.SERVER.
 */
public class TestExcavatorApp extends ExcavatorApp {
    @Override
    public void onCreate() {
        Harness.server.port();
        super.onCreate();
    }
}
