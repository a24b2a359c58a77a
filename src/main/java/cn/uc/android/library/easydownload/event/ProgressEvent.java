package cn.uc.android.library.easydownload.event;

/**
 * A task's bytes so far and its speed in bytes a second.
 */
public class ProgressEvent {

    public final String id;
    public final long downloadedBytes;
    public final long speed;

    public ProgressEvent(String id, long downloadedBytes, long speed) {
        this.id = id;
        this.downloadedBytes = downloadedBytes;
        this.speed = speed;
    }
}
