/*
 * Holds the four counts a download notification shows (downloading, waiting, done and total),
 * fixed when built.
 */
package cn.uc.android.library.easydownload.model;

/**
 * The task counts a download notification shows.
 */
public class TaskCounts {

    public final int downloading;
    public final int waiting;
    public final int done;
    public final int total;

    public TaskCounts(int downloading, int waiting, int done, int total) {
        this.downloading = downloading;
        this.waiting = waiting;
        this.done = done;
        this.total = total;
    }
}
