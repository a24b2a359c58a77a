package com.fensadex;

/**
 * Where events and errors are written: an event is a name and key, value pairs.
 */
public interface Logger {

    void log(String format, String... args);

    void error(Throwable e, String msg);

    void error(Throwable e);
}
