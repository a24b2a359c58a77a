package cn.uc.android.library.easydownload.event;

/**
 * A task stopped: paused, or failed.
 */
public class StopEvent {

    public final String id;

    public StopEvent(String id) {
        this.id = id;
    }
}
