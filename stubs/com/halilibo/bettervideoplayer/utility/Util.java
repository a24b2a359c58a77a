// Stand-in for the BetterVideoPlayer library's helper: sets the activity's screen orientation.
package com.halilibo.bettervideoplayer.utility;

import android.app.Activity;

public final class Util {
    private Util() {
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
