// Small replacement for the easyseries permission library: checks the runtime permissions, asks
// for those not granted through a headless fragment of the activity, and calls back with the results.
package io.easyseries.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Checks each permission first and calls back at once, without asking, when all are granted or the
 * context is no FragmentActivity; otherwise a headless RequestFragment asks with request code 1,
 * removes itself and forwards the answer.
 */
public final class PermissionRequester {
    private static final String TAG = "io.easyseries.permission";

    private PermissionRequester() {
    }

    public static void request(Context context, String[] permissions, Callback callback) {
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || !(context instanceof FragmentActivity)) {
            callback.onResult(permissions, results);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, 1);
    }

    public interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        Callback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.onResult(permissions, grantResults);
            }
        }
    }
}
