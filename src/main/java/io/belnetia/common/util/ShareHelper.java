/*
 * Wraps platform intents for three jobs: launching the package installer for an APK file, testing
 * whether a package is installed, and opening the system share chooser for text. From API 22 on,
 * the chooser reports the picked target back through a PendingIntent that broadcasts to
 * ChooserItemBroadcastReceiver.
 */
package io.belnetia.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.broadcastreceiver.ChooserItemBroadcastReceiver;

import java.io.File;

public class ShareHelper {

    public static void installApk(File file, Context context) {
        // A missing file or a null context returns silently, but the file itself must not be null.
        if (!file.exists() || context == null) {
            return;
        }
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        // Before API 24 a raw file URI is passed; from 24 on such URIs are refused, so the file is
        // exposed through a FileProvider and the installer is granted read permission.
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(Uri.fromFile(file), StringDecoder.decode(new byte[]{}, ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, StringDecoder.decode(new byte[]{}, ""), file);
            intent.setDataAndType(apkUri, StringDecoder.decode(new byte[]{}, ""));
        }
        context.startActivity(intent);
    }

    public static boolean isTargetAppInstalled(Context context) {
        return isAppInstalled(context, StringDecoder.decode(new byte[]{}, ""));
    }

    public static boolean isAppInstalled(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }

        try {
            // getPackageInfo throws for an unknown package, and that or any other exception counts
            // as not installed.
            PackageInfo info = context.getPackageManager().getPackageInfo(appId, 0);
            if (info != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void shareText(Context context, String content) {
        startShareChooser(context, content, null);
    }

    /**
     * Returns true only when the chooser can report the chosen target back.
     */
    public static boolean startShareChooser(Context context, String text, String filePath) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        intent.setType(StringDecoder.decode(new byte[]{}, ""));
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), text);
        // The callback form of createChooser exists only from API 22, so older devices get a plain
        // chooser and the method returns false.
        if (Build.VERSION.SDK_INT < 22) {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
            return false;
        }
        // The receiver hears which app was chosen, and grants the share's data then.
        Intent chosen = new Intent(ChooserItemBroadcastReceiver.CHOOSER_ACTION).setClass(context, ChooserItemBroadcastReceiver.class);
        // setClass makes the broadcast explicit, and request code 0 with FLAG_UPDATE_CURRENT makes
        // every share reuse the same PendingIntent.
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, chosen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The IntentSender sends the receiver's broadcast after the user picks a target.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share), callback.getIntentSender()));
        return true;
    }
}
