package cn.uc.android.library.easydownload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.uc.library.easydownload.DownloadConfig;

/**
 * The service that keeps downloads going: onServiceCreated() sets it up when it is created, getDownloadConfig() gives the
 * engine's settings.
 */
public abstract class DefaultDownloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        onServiceCreated();
    }

    protected void onServiceCreated() {
    }

    protected abstract DownloadConfig getDownloadConfig();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
