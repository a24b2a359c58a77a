/*
 * Loads a native library on first use of the class and declares a native init taking a Context.
 */
package io.belnetia.jni;

import android.content.Context;

public class JNIHelper {
    static {
        System.loadLibrary(com.StringDecoder.decode(new byte[] {
}, ""));
    }

    public static native void init(Context ctx);
}
