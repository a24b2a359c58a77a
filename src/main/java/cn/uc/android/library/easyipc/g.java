package cn.uc.android.library.easyipc;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events that one part of the app posts and others listen to, delivered on the main thread.
 */
public final class g {

    private static final g INSTANCE = new g();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static g a() {
        return INSTANCE;
    }

    public void a(Listener listener) {
        listeners.add(listener);
    }

    public void a(String event, Object arg) {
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
