package cn.uc.android.library.easyipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * A service that other processes call through a RemoteServiceProxy: each call comes as an
 * intent that names the method and carries its arguments, and runs on this service.
 */
public class RemoteService extends Service {

    static final String EXTRA_METHOD = "cn.uc.android.library.easyipc.METHOD";
    static final String EXTRA_TYPES = "cn.uc.android.library.easyipc.TYPES";
    static final String EXTRA_ARGS = "cn.uc.android.library.easyipc.ARGS";

    @Override
    public void onCreate() {
        super.onCreate();
        onServiceCreated();
    }

    /** Set-up when the service is created. */
    protected void onServiceCreated() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_METHOD)) {
            try {
                Class<?>[] types = (Class<?>[]) intent.getSerializableExtra(EXTRA_TYPES);
                Object[] args = (Object[]) intent.getSerializableExtra(EXTRA_ARGS);
                Method method = getClass().getMethod(intent.getStringExtra(EXTRA_METHOD), types);
                method.invoke(this, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static Serializable[] toSerializable(Object[] args) {
        Serializable[] out = new Serializable[args == null ? 0 : args.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (Serializable) args[i];
        }
        return out;
    }
}
