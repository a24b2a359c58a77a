/*
 * Adds to BaseViewModel the Application given at construction, exposed both as itself and as its
 * application context.
 */
package cn.uc.android.lib.valuebinding.mvvm;

import android.app.Application;
import android.content.Context;

/**
 * A BaseViewModel that knows the application.
 */
public class BaseAndroidViewModel extends BaseViewModel {

    private final Application app;

    public BaseAndroidViewModel(Application app) {
        this.app = app;
    }

    public Application getApp() {
        return app;
    }

    public Context getAppContext() {
        return app.getApplicationContext();
    }
}
