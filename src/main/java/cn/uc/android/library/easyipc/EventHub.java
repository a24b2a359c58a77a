/*
 * Keeps one shared hub that delivers string-named events, each with one argument, to every
 * registered listener. post() may be called from any thread: it queues the delivery on the main
 * looper, so listeners run on the main thread in the order they were added.
 */
package cn.uc.android.library.easyipc;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events that one part of the app posts and others listen to, delivered on the main thread.
 */
public final class EventHub {

    private static final EventHub INSTANCE = new EventHub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a listener be added while a delivery loop is iterating.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void post(String event, Object arg) {
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onEvent(event, arg);
            }
        });
    }

    public interface Listener {

        void onEvent(String event, Object arg);
    }
}
