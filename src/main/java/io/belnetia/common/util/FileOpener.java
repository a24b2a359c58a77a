/*
 * Opens a file on disk in another app through a system chooser, once a permission callback allows
 * it. openFile checks its inputs and hands control to PermissionRequester, whose callback goes to
 * handlePermissionResult and then to openWithChooser. openWithChooser gets a Uri from getFileUri
 * and picks a content type, first from the ContentResolver and then from getMimeType. getFileUri
 * gives a file Uri below API 24 and a FileProvider Uri from 24 on, which getVideoUri or
 * getAudioUri may replace with a MediaStore Uri. Those two find the file's MediaStore row by path,
 * or insert one. No state is kept between calls.
 */
package io.belnetia.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.StringDecoder;

import io.easyseries.permission.PermissionRequester;

import java.io.File;

/**
 * 文件的相关操作
 */

public class FileOpener {

    /**
     * Returns silently on a null context or an empty path. Nothing is opened directly here;
     * opening happens only through the callback given to PermissionRequester.
     */
    public static void openFile(final Context context , final String mimeType, final String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }

        PermissionRequester.request(context, new String[] {  },
                (permissions, grantResults) -> handlePermissionResult(context, mimeType, filePath, permissions, grantResults));
    }

    /**
     * Acts only when the first permission equals one fixed string; a null or empty array, or any
     * other first permission, is ignored without feedback. A null or empty grantResults counts as
     * allowed, as does a first result of 0 (PackageManager.PERMISSION_GRANTED). Any other value
     * shows a short toast instead of opening.
     */
    private static void handlePermissionResult(Context context, String mimeType, String filePath, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length > 0) {
            if (StringDecoder.decode(new byte[]{}, "").equals(permissions[0])) {
                if (grantResults == null || grantResults.length <= 0 || grantResults[0] == 0) {
                    openWithChooser(context, mimeType, filePath);
                } else {
                    Toast.makeText(context,
                            StringDecoder.decode(new byte[]{}, ""),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Does nothing when the file does not exist. The same Uri is put both in an extra and in the
     * intent data, so a receiver reading either one finds the file.
     */
    private static void openWithChooser( final Context context, final String mimeType, final String filePath) {
        // This runs before the existence check. For a missing file, the MediaStore helpers insert
        // nothing and return null, and the method then stops at exists().
        Uri filePathUri = getFileUri(context, new File(filePath));
        File file = new File(filePath );
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decode(new byte[]{}, ""));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置标记
            intent.addCategory(StringDecoder.decode(new byte[]{}, ""));
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), filePathUri);

            // Grants the chosen app read and write access to a content Uri. Without it, the
            // receiver cannot open a FileProvider or MediaStore Uri from API 24 on.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //从uri中拿到contentType
            Uri uriForFile = getFileUri(context, file);
            // The Uri is built a second time from the same File just to ask the resolver for its
            // type. When the resolver has no type, the caller's hint and the file suffix decide
            // it.
            String contentType = null;
            if (uriForFile != null && !TextUtils.isEmpty(uriForFile.toString())) {
                contentType = context.getContentResolver().getType(uriForFile);
            }
            //拿不到时根据传入的类型和文件后缀推断
            if (TextUtils.isEmpty(contentType)) {
                contentType = getMimeType(mimeType, filePath);
            }
            // If both lookups gave nothing, a fixed default type is used, so the intent always
            // carries a non-empty type.
            intent.setDataAndType(filePathUri,
                    !TextUtils.isEmpty(contentType) ? contentType : StringDecoder.decode(new byte[]{}, ""));
            // The chooser is titled with the file name. Any failure to start, such as no app
            // handling the intent, is printed and swallowed, so the caller gets no signal.
            try {
                context.startActivity(Intent.createChooser(intent, file.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 23, for example, this returns a plain file Uri. On 24 and later, the FileProvider
     * authority is the package name plus a fixed suffix, and it must match a provider declared by
     * the app. The result can be null if a MediaStore lookup or insert fails, because that result
     * replaces the provider Uri.
     */
    public static Uri getFileUri(Context context,File file) {
        Uri filePathUri = null;
        if (Build.VERSION.SDK_INT < 24) {
            filePathUri = Uri.fromFile(file);
        } else {
            filePathUri = FileProvider.getUriForFile(context,context.getPackageName() + StringDecoder.decode(new byte[]{}, ""),file);
            ContentResolver cR = context.getContentResolver();
            if (filePathUri != null && !TextUtils.isEmpty(filePathUri.toString())) {
                String contentType = cR.getType(filePathUri);
                if (!TextUtils.isEmpty(contentType)) {
                    if (contentType.contains(StringDecoder.decode(new byte[]{}, ""))) {
                        filePathUri = getVideoUri(context, file);
                    }
                    // This check is not in an else branch, so when a type contains both
                    // substrings, the audio Uri replaces the video one.
                    if (contentType.contains(StringDecoder.decode(new byte[]{}, ""))) {
                        filePathUri = getAudioUri(context, file);
                    }
                }
            }
        }
        return filePathUri;
    }

    /**
     * Looks up the file in the external audio table by its absolute path, passed as the single
     * selection argument. If a row is found, its int id is appended to a fixed base Uri; an id of
     * 42 gives that base followed by "/42". If no row exists and the file exists, a row holding
     * only the path is inserted, and the Uri from insert is returned. Otherwise the result is
     * null. The cursor is closed by try-with-resources on every path.
     */
    public static Uri getAudioUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{StringDecoder.decode(new byte[]{}, "")},
                StringDecoder.decode(new byte[]{}, ""),
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, "")));
                return Uri.withAppendedPath(Uri.parse(StringDecoder.decode(new byte[]{}, "")), "" + id);
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(StringDecoder.decode(new byte[]{}, ""), path);
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    /**
     * Does the same lookup-or-insert as getAudioUri, but on the external video table, with its own
     * fixed column, selection and base Uri.
     */
    public static Uri getVideoUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{StringDecoder.decode(new byte[]{}, "")},
                StringDecoder.decode(new byte[]{}, ""),
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, "")));
                return Uri.withAppendedPath(Uri.parse(StringDecoder.decode(new byte[]{}, "")), "" + id);
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(StringDecoder.decode(new byte[]{}, ""), path);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    /**
     * 根据传入的mimeType前缀及文件后缀推断类型
     *
     * @param mimeType mimeType类型
     * @param path     文件路径
     */
    @Nullable
    public static String getMimeType(String mimeType, String path) {
        // A non-null hint is matched by prefix against two fixed strings, and each match returns
        // its own fixed type. Any other hint is dropped to null, so the file suffix decides
        // instead.
        if (mimeType != null) {
            if (mimeType.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                return StringDecoder.decode(new byte[]{}, "");
            } else if (mimeType.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                return StringDecoder.decode(new byte[]{}, "");
            } else {
                mimeType = null;
            }
        }
        if (mimeType == null) {
            // The path must not be null. Lower-casing it makes suffix matching case-insensitive.
            // The three groups hold 9, 8 and 3 suffixes, tried in that order, and the first match
            // returns.
            String lowerCasePath = path.toLowerCase();
            //根据文件后缀推断类型
            if (lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                return StringDecoder.decode(new byte[]{}, "");
            } else if (lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                return StringDecoder.decode(new byte[]{}, "");
            } else if (lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))
                    || lowerCasePath.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
                return StringDecoder.decode(new byte[]{}, "");
            }
        }
        // This is null when the hint did not match and no suffix matched, which is why callers
        // fall back to a default.
        return mimeType;
    }
}
