package com.fensadex;

/**
 * A Logger in an analytics service's terms: events are tracked, errors reported.
 */
public interface EventLogger extends Logger {

    void trackEvent(String eventName, String... params);

    void logErrorWithMessage(Throwable ex, String message);

    void logError(Throwable th);

    @Override
    default void log(String format, String... args) {
        trackEvent(format, args);
    }

    @Override
    default void error(Throwable e, String msg) {
        logErrorWithMessage(e, msg);
    }

    @Override
    default void error(Throwable e) {
        logError(e);
    }
}
