package cn.uc.library.easydownload.a_2;

/**
 * The download engine's settings that a download service hands over.
 */
public class d {

    /** Tries after the first for one request. */
    public int getMaxRetries() {
        return 3;
    }
}
