/*
 * Static helpers for downloads and prompts. getFileName takes a file name from a
 * Content-Disposition header, the URL or a fallback, then adds an extension based on the MIME
 * type; formatBytes scales a byte count through formatSize; closeQuietly and showDialog handle
 * closing a stream and showing an alert.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.StringDecoder;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogHelper {

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE; group 2 of a match is taken as the file name.
     */
    private static final Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""), 2);

    public static String getFileName(String url, String mimeType, @Nullable String contentDisposition) {
        // 如果指定了Content-Disposition则使用它
        if (contentDisposition != null) {
            Matcher m = pattern.matcher(contentDisposition);
            if (m.find()) {
                // A header match is returned as it is, without the extension check below.
                return m.group(2);
            }
        }

        // 尝试从 url 里面抽取
        String fileName = getNameFromUri(Uri.parse(url));
        // An empty name, which getNameFromUri returns when the URL has no path segment, query or
        // fragment, falls through to a URL-to-name helper.
        if (fileName == null || fileName.isEmpty()) {
            fileName = cn.uc.library.easydownload.util.UrlUtils.toFileName(url);
        }

        // 判断是否有后缀名
        String extension = null;
        int dotIndex = fileName.lastIndexOf('.');
        // A name counts as lacking an extension when it has no dot or when more than four
        // characters follow the last dot: "report.backup" has its dot at 6 and 6 + 5 < 13, so an
        // extension is looked up, while "photo.jpeg" keeps its own.
        if (dotIndex == -1 || dotIndex + 5 < fileName.length()) {
            if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                extension = StringDecoder.decode(new byte[]{}, "");
            }
        }

        if (extension != null) {
            return fileName + extension;
        }
        return fileName;
    }

    private static String getNameFromUri(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name != null && !name.isEmpty()) {
            return name;
        }

        // Builds a name from the encoded query and fragment, each behind its own decoded prefix;
        // with neither present, the result is the empty string.
        name = "";
        String query = uri.getEncodedQuery();
        if (query != null) {
            name += StringDecoder.decode(new byte[]{}, "") + query;
        }
        String fragment = uri.getEncodedFragment();
        if (fragment != null) {
            name += StringDecoder.decode(new byte[]{}, "") + fragment;
        }
        return name;
    }

    public static String formatSize(long bytes, long kbs, String unit) {
        if (bytes > kbs) {
            // bytes * 10 / kbs is integer division, so the value is cut, not rounded, to one
            // decimal place: 1600 bytes over 1024 gives 16000 / 1024 = 15, then 1.5.
            double value = bytes * 10L / kbs / 10.0F;
            return String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, "") + unit, value);
        }
        return null;
    }

    public static String formatBytes(long bytes) {
        // Units are tried from 1024^3 down to 1024; 5,000,000 bytes fails the first and formats as
        // 4.7 with the second unit. Counts of 1024 bytes or fewer get the fixed fallback string.
        String size = formatSize(bytes, 1024 * 1024 * 1024, StringDecoder.decode(new byte[]{}, ""));
        if (size == null) {
            size = formatSize(bytes, 1024 * 1024, StringDecoder.decode(new byte[]{}, ""));
        }
        if (size == null) {
            size = formatSize(bytes, 1024, StringDecoder.decode(new byte[]{}, ""));
        }

        if (size == null) {
            return StringDecoder.decode(new byte[]{}, "");
        }
        return size;
    }

    /**
     * A null argument is ignored, and an IOException from close is printed rather than thrown;
     * other exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so back presses and outside taps do not dismiss it; the
        // positive button is always shown and the negative one only when a listener is given.
        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), onPositive);
        if (onNegative != null) dialogBuilder.setNegativeButton(StringDecoder.decode(new byte[]{}, ""), onNegative);
        dialogBuilder.create().show();
    }
}
