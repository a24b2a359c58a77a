/*
 * Maps files to folders at the root of external storage, one each for video, audio and documents.
 * getDirForFile sorts a file by its name's suffix, and every getter goes through ensureDirectory,
 * which creates the folder on demand. Callers get back a File for the expected folder even when
 * creating it failed.
 */
package io.belnetia.common.util;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.StringDecoder;

import java.io.File;

public class StoragePaths {

    public static final String VIDEO_DIR_NAME = StringDecoder.decode(new byte[]{}, "");
    public static final String AUDIO_DIR_NAME = StringDecoder.decode(new byte[]{}, "");
    public static final String DOCUMENT_DIR_NAME = StringDecoder.decode(new byte[]{}, "");

    public static File getVideoDir() {
        return ensureDirectory(VIDEO_DIR_NAME);
    }

    public static File getAudioDir() {
        return ensureDirectory(AUDIO_DIR_NAME);
    }

    public static File getDirForFile(String filename) {
        // Lower-casing first makes the suffix tests case-insensitive; filename must not be null.
        final String f = filename.toLowerCase();
        // This first group of suffixes routes to the video folder; the tests run in order and the
        // first true one wins.
        if (f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, ""))
                ) {
            return getVideoDir();
        }
        // A name that matched no video suffix is tried against the audio group next.
        if (f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, "")) ||
                f.endsWith(StringDecoder.decode(new byte[]{}, ""))
                ) {
            return getAudioDir();
        }
        // Everything else, including names without an extension, goes to the document folder.
        return getDocumentDir();
    }

    public static File getDocumentDir() {
        return ensureDirectory(DOCUMENT_DIR_NAME);
    }

    @NonNull
    private static File ensureDirectory(String name) {
        // Resolved against the shared storage root on every call, with no caching.
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if(!dir.isDirectory()) {
            // A plain file that already has the folder's name is deleted so the directory can take
            // its place.
            if(dir.exists()) {
                dir.delete();
            }
            // mkdirs also creates missing parents; its result is ignored, so the returned File may
            // not exist if creation fails.
            dir.mkdirs();
        }
        return dir;
    }
}
