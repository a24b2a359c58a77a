package cn.uc.library.easydownload;

/**
 * The download engine's settings that a download service hands over.
 */
public class DownloadConfig {

    /** Tries after the first for one request. */
    public int getMaxRetries() {
        return 3;
    }
}
