package cn.uc.library.easydownload.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class DownloadUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private DownloadUtils() {
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    /** The time left at the speed, as h:mm:ss or m:ss; unknown (--:--) without speed. */
    public static String formatRemainingTime(long bytesPerSecond, long remainingBytes) {
        if (bytesPerSecond <= 0 || remainingBytes < 0) {
            return "--:--";
        }
        long seconds = (remainingBytes + bytesPerSecond - 1) / bytesPerSecond;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A fraction from 0 to 1 as a whole percent. */
    public static String formatPercent(double fraction) {
        return (int) (fraction * 100) + "%";
    }

    /** A task id that is the same for the same name: the MD5 of its UTF-8 bytes, in hex. */
    public static String generateId(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
