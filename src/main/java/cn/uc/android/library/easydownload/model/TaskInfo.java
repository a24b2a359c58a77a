package cn.uc.android.library.easydownload.model;

/**
 * A download task as the manager keeps it. status: 0 stopped, 1 starting, 2 downloading, 3 done.
 * extras is JSON (whether the server serves ranges).
 */
public class TaskInfo {

    public String id;
    public String url;
    public String title;
    public String icon;
    public int status;
    public String tempPath;
    public String filePath;
    public String savedPath;
    public String fileName;
    public String contentType;
    public long totalBytes;
    public long downloadedBytes;
    public int maxRetries;
    public boolean overwrite;
    public String[] headers;
    public String extras;

    @Override
    public String toString() {
        return "TaskInfo{" + id + ", " + url + ", status " + status + ", " + downloadedBytes + "/" + totalBytes + "}";
    }
}
