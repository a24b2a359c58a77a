package io.belnetia.helper;

/**
 * What a download task keeps as JSON in its extras.
 */
public class DownloadExtras {

    public boolean supportsRange;

    public DownloadExtras(boolean supportsRange) {
        this.supportsRange = supportsRange;
    }
}
