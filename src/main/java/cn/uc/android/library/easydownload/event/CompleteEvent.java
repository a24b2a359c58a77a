package cn.uc.android.library.easydownload.event;

/**
 * A task is done: where its file is and how long it is.
 */
public class CompleteEvent {

    public final String id;
    public final String savedPath;
    public final long downloadedBytes;

    public CompleteEvent(String id, String savedPath, long downloadedBytes) {
        this.id = id;
        this.savedPath = savedPath;
        this.downloadedBytes = downloadedBytes;
    }
}
