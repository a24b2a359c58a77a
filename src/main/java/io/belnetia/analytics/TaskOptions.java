package io.belnetia.analytics;

/**
 * How a video is queued: a boosted download goes ahead of the waiting ones.
 */
public class TaskOptions {

    public final boolean boosted;

    public TaskOptions(boolean boosted) {
        this.boosted = boosted;
    }
}
