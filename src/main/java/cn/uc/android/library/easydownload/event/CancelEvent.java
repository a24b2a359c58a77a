package cn.uc.android.library.easydownload.event;

/**
 * A task was cancelled and removed.
 */
public class CancelEvent {

    public final String id;

    public CancelEvent(String id) {
        this.id = id;
    }
}
