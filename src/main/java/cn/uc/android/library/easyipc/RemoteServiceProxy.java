package cn.uc.android.library.easyipc;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Proxy;

/**
 * Makes a proxy of an interface whose calls run on a RemoteService, in whatever process the
 * service lives: each call starts the service with the method and its arguments. Calls return
 * nothing back.
 */
public class RemoteServiceProxy {

    private final Context context;
    private final Class<? extends RemoteService> serviceClass;

    public RemoteServiceProxy(Context context, Class<? extends RemoteService> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Intent intent = new Intent(context, serviceClass)
                    .putExtra(RemoteService.EXTRA_METHOD, method.getName())
                    .putExtra(RemoteService.EXTRA_TYPES, method.getParameterTypes())
                    .putExtra(RemoteService.EXTRA_ARGS, RemoteService.toSerializable(args));
            context.startService(intent);
            return null;
        });
    }
}
