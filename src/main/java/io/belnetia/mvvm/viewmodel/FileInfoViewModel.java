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
import io.belnetia.pojo.TaggedValues;

import java.io.File;

public class FileInfoViewModel extends BaseAndroidViewModel {

    public static final String fileInfoKey = StringDecoder.decode(new byte[]{}, "");
    private TaggedValues info;

    public FileInfoViewModel(@NonNull Application application) {
        super(application);
    }

    public void setInfo(TaggedValues info) {
        this.info = info;
    }

    public File getDownloadDir() {
        if (info == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }
        return StoragePaths.getDirForFile(info.value);
    }

    public void startDownload(boolean overwrites) {
        if (info == null) return;
        if (info.key == null) return;
        if (BlockedPatterns.containsBlockedPattern(info.key)) {
            return;
        }
        String suffix = "";
        if (info.timestamp > 0) {
            suffix = StringDecoder.decode(new byte[]{}, "") + String.valueOf(info.timestamp);
        }
        String finalName;
        int pos = info.value.lastIndexOf('.');
        if (pos != -1 && pos + 5 >= info.value.length()) {
            finalName = info.value.substring(0, pos) + suffix + info.value.substring(pos);
        } else {
            finalName = info.value + suffix;
        }
        File file = new File(getDownloadDir(), finalName);
        if (overwrites || !file.exists()) {
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
            String name = DownloadUtils.generateId(finalName);
            DownloadManager.getInstance().enqueue(name, info.key, file.getAbsolutePath() + StringDecoder.decode(new byte[]{}, ""), file.getAbsolutePath(), info.values, 20, overwrites, 0, info.value, null, 0, null);
        } else {
            notifyChange(fileInfoKey, file.getAbsolutePath());
        }
    }
}
