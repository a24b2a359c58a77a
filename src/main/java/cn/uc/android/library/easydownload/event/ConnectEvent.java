package cn.uc.android.library.easydownload.event;

/**
 * The server answered for a task: the file's name and length.
 */
public class ConnectEvent {

    public final String id;
    public final String fileName;
    public final long totalBytes;

    public ConnectEvent(String id, String fileName, long totalBytes) {
        this.id = id;
        this.fileName = fileName;
        this.totalBytes = totalBytes;
    }
}
