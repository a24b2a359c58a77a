/*
 * Holds an array of extraction results for a list screen. It posts them as a whole list, or one at
 * a time, under itemsKey, and forwards queue requests for format index 0 to the download queue
 * singleton. setItems must run before publishItems or getItem.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;

import com.StringDecoder;
import com.fensadex.ExtractionResult;

import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.analytics.TaskOptions;

import java.util.Arrays;

public class VideoInfoListViewModel extends BaseAndroidViewModel {
    public static final String itemKey = StringDecoder.decode(new byte[]{}, "");
    public static final String itemsKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Null until setItems runs.
     */
    private ExtractionResult[] items;

    public VideoInfoListViewModel(@NonNull Application application) {
        super(application);
    }

    public void publishItem(ExtractionResult item) {
        postValue(itemsKey, DataOperation.create(4, item));
    }

    public void setItems(ExtractionResult[] items) {
        this.items = items;
    }

    public ExtractionResult getItem(int index) {
        // Out-of-range indexes return null: with 3 items, index 3 or -1 gives null.
        if (index < 0 || index >= items.length) {
            return null;
        }
        return items[index];
    }

    public void publishItems() {
        if (items == null) {
            // Fails fast when setItems has not supplied an array.
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }
        // Arrays.asList wraps the array without copying, so later writes to the array show through
        // the posted list.
        postValue(itemsKey, Arrays.asList(items));
    }

    public void updateQueue(ExtractionResult info, boolean add) {
        // Both branches queue format index 0; only the add branch passes TaskOptions(true).
        if (add) {
            VideoDownloadQueue.getInstance().download(info, 0, new TaskOptions(true));
        } else {
            VideoDownloadQueue.getInstance().download(info, 0);
        }
    }
}
