/*
 * Starts a download for the FileInfo given to setInfo, choosing the target file under the
 * directory StoragePaths gives for its name. startDownload builds a file name that carries the
 * known size. It then either enqueues the download with DownloadManager or, when that file exists
 * and overwriting is off, publishes the file's path under fileInfoKey instead. setInfo must come
 * first, because getDownloadDir throws without it and startDownload returns doing nothing.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.library.easydownload.util.DownloadUtils;

import com.StringDecoder;

import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.util.BlockedPatterns;
import io.belnetia.common.util.StoragePaths;
import io.belnetia.download.DownloadManager;
import io.belnetia.pojo.FileInfo;

import java.io.File;

public class FileInfoViewModel extends BaseAndroidViewModel {

    public static final String fileInfoKey = StringDecoder.decode(new byte[]{}, "");
    private FileInfo info;

    public FileInfoViewModel(@NonNull Application application) {
        super(application);
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    public File getDownloadDir() {
        if (info == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }
        return StoragePaths.getDirForFile(info.fileName);
    }

    public void startDownload(boolean overwrites) {
        if (info == null) return;
        if (info.url == null) return;
        // URLs matching BlockedPatterns end the call with no notification.
        if (BlockedPatterns.containsBlockedPattern(info.url)) {
            return;
        }
        String suffix = "";
        // Without a positive size the suffix stays empty and the name is unchanged.
        if (info.size > 0) {
            suffix = StringDecoder.decode(new byte[]{}, "") + String.valueOf(info.size);
        }
        String finalName;
        int pos = info.fileName.lastIndexOf('.');
        // The size goes before the extension only if the last dot is within the final five
        // characters: "movie.mp4" (dot at 5, length 9) gives "movie" + suffix + ".mp4", while
        // "data.backup" (dot at 4, length 11) gets the suffix at the end.
        if (pos != -1 && pos + 5 >= info.fileName.length()) {
            finalName = info.fileName.substring(0, pos) + suffix + info.fileName.substring(pos);
        } else {
            finalName = info.fileName + suffix;
        }
        File file = new File(getDownloadDir(), finalName);
        if (overwrites || !file.exists()) {
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
            String name = DownloadUtils.generateId(finalName);
            // The target path is passed twice, once with an extra string appended, together with
            // the request headers and the original file name.
            DownloadManager.getInstance().enqueue(name, info.url, file.getAbsolutePath() + StringDecoder.decode(new byte[]{}, ""), file.getAbsolutePath(), info.headers, 20, overwrites, 0, info.fileName, null, 0, null);
        } else {
            notifyChange(fileInfoKey, file.getAbsolutePath());
        }
    }
}
