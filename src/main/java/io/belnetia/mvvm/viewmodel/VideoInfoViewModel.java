/*
 * Holds one extraction result and posts its formats, description, title and thumbnail under four
 * keys. Changing a format's selection looks up its position in the result's format list and hands
 * that index to the download queue. setInfo must run before publishInfo, and setFormatSelected
 * does nothing without it.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;

import com.StringDecoder;
import com.fensadex.ExtractionResult;
import com.fensadex.VideoFormat;

import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.analytics.TaskOptions;

public class VideoInfoViewModel extends BaseAndroidViewModel {
    public static final String detailKey = StringDecoder.decode(new byte[]{}, "");
    public static final String headerKey = StringDecoder.decode(new byte[]{}, "");
    public static final String thumbKey = StringDecoder.decode(new byte[]{}, "");
    public static final String formatsKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Set by setInfo; read by publishInfo and setFormatSelected.
     */
    private ExtractionResult info;

    public VideoInfoViewModel(@NonNull Application application) {
        super(application);
    }

    public void publishSelectedFormat(VideoFormat vf) {
        postValue(formatsKey, DataOperation.create(4, vf));
    }

    public void setInfo(ExtractionResult info) {
        this.info = info;
    }

    public ExtractionResult getInfo() {
        return info;
    }

    public void publishInfo() {
        if (info == null) {
            // Fails fast when publishInfo runs before setInfo.
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }

        postValue(formatsKey, info.formats);
        postValue(detailKey, info.description);
        postValue(headerKey, info.title);
        postValue(thumbKey, info.thumbnail);
    }

    public void setFormatSelected(VideoFormat vf, boolean isSelected) {
        // Quietly ignores calls when there is no info or no format.
        if (info == null || vf == null) return;

        int index = -1;
        for (int i = 0; i < info.formats.size(); i++) {
            // Uses identity (==), not equals, so vf must be the very object from info.formats:
            // with formats [a, b, c] and vf being b, index is 1, while an equal copy of b is not
            // found.
            if (vf == info.formats.get(i)) {
                index = i;
                break;
            }
        }
        // A format that is not in the list queues nothing.
        if (index == -1) {
            return;
        }

        if (isSelected) {
            // Selecting passes TaskOptions(true); deselecting uses the two-argument call with the
            // same index.
            VideoDownloadQueue.getInstance().download(info, index, new TaskOptions(true));
        } else {
            VideoDownloadQueue.getInstance().download(info, index);
        }
    }

}
