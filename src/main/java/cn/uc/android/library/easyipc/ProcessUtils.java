package cn.uc.android.library.easyipc;

import android.app.Application;
import android.os.Build;

/**
 * Runs an app's set-up in its main process only (the process named after the package).
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static void runInMainProcess(Application app, Runnable init) {
        String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        if (process == null || process.equals(app.getPackageName())) {
            init.run();
        }
    }
}
