package cn.uc.android.library.easydownload.model;

/**
 * How many tasks there are, and how many of them are done.
 */
public class DownloadSummary {

    public final int totalCount;
    public final int finishedCount;

    public DownloadSummary(int totalCount, int finishedCount) {
        this.totalCount = totalCount;
        this.finishedCount = finishedCount;
    }
}
