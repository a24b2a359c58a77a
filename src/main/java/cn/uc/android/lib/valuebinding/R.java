package cn.uc.android.lib.valuebinding;

// Aapt-generated constants for the built-in string resource.
public final class R {

    public static final class string {

        public static final int app_name = 2131558450;

        private string() {
        }
    }
}
