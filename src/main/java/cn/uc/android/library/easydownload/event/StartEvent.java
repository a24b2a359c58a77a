/*
 * Carries only the id of a task that has started.
 */
package cn.uc.android.library.easydownload.event;

/**
 * A task starts.
 */
public class StartEvent {

    public final String id;

    public StartEvent(String id) {
        this.id = id;
    }
}
