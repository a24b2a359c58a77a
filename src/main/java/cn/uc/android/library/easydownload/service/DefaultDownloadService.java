package cn.uc.android.library.easydownload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that keeps downloads going: b() sets it up when it is created, d() gives the
 * engine's settings.
 */
public abstract class DefaultDownloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        b();
    }

    protected void b() {
    }

    protected abstract cn.uc.library.easydownload.a_2.d d();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
