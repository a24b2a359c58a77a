/*
 * Turns one format of an extracted video into a DownloadManager task and remembers which task ids
 * it queued. The id is the MD5 of the format's first URL, so the same format always gets the same
 * id. The file is named from the title, quality and container, placed in the folder StoragePaths
 * picks for that name, and written to a ".part" path first. init() must run before getInstance(),
 * which otherwise returns null.
 */
package io.belnetia.analytics;

import android.content.Context;

import cn.uc.android.library.easydownload.model.TaskInfo;
import cn.uc.library.easydownload.util.DownloadUtils;

import com.fensadex.ExtractionResult;
import com.fensadex.VideoFormat;

import io.belnetia.common.util.StoragePaths;
import io.belnetia.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The video download queue: a chosen format of a found video becomes a DownloadManager task,
 * saved under the video's title and the format's quality in the folder for its kind of file.
 */
public class VideoDownloadQueue {

    private static final int MAX_RETRIES = 20;
    private static VideoDownloadQueue instance;

    /**
     * Holds the ids queued since this object was made; nothing removes them, so isDownloaded
     * reports "queued here", not that a file exists.
     */
    private final Set<String> queued = new CopyOnWriteArraySet<>();

    private VideoDownloadQueue() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new VideoDownloadQueue();
        }
    }

    public static VideoDownloadQueue getInstance() {
        return instance;
    }

    /** Downloads the format. */
    public void download(ExtractionResult result, int format) {
        enqueue(result, format, false);
    }

    /** Downloads the format with the options given. */
    public void download(ExtractionResult result, int format, TaskOptions options) {
        enqueue(result, format, options.boosted);
    }

    public boolean isDownloaded(ExtractionResult result, int format) {
        // An index past the end of the formats gives false instead of throwing.
        return result != null && format < result.formats.size() && queued.contains(taskId(result, format));
    }

    /** Whether the task is one of the queue's and is downloading. */
    public boolean isDownloading(String taskId) {
        if (!queued.contains(taskId)) {
            return false;
        }
        for (TaskInfo task : DownloadManager.getInstance().getTasks()) {
            if (task.id.equals(taskId)) {
                // In TaskInfo's scheme, status 2 means downloading.
                return task.status == 2;
            }
        }
        return false;
    }

    private void enqueue(ExtractionResult result, int format, boolean boosted) {
        VideoFormat video = result.formats.get(format);
        String name = fileName(result, video);
        File file = new File(StoragePaths.getDirForFile(name), name);
        String id = taskId(result, format);
        List<String> headers = new ArrayList<>();
        // Headers are flattened to name, value, name, value; e.g. a Cookie header with values a
        // and b becomes Cookie, a, Cookie, b.
        for (Map.Entry<String, List<String>> header : video.getHeaders().entrySet()) {
            for (String value : header.getValue()) {
                headers.add(header.getKey());
                headers.add(value);
            }
        }
        queued.add(id);
        DownloadManager.getInstance().enqueue(id, video.getUrls()[0], file.getPath() + ".part", file.getPath(),
                headers, MAX_RETRIES, true, boosted ? 1 : 0, name, result.thumbnail, 0, null);
    }

    private static String taskId(ExtractionResult result, int format) {
        return DownloadUtils.generateId(result.formats.get(format).getUrls()[0]);
    }

    private static String fileName(ExtractionResult result, VideoFormat video) {
        String title = result.title == null || result.title.trim().isEmpty() ? "video" : result.title.trim();
        String quality = video.getQuality() == null ? "" : video.getQuality();
        // Characters not allowed in file names become underscores; e.g. title "A/B" with quality
        // "720p" gives "A_B 720p", then ".mp4" when no container is known.
        String safe = (title + " " + quality).trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        String container = video.getContainer() == null ? "mp4" : video.getContainer();
        return safe + "." + container;
    }
}
