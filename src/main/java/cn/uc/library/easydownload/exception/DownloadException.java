package cn.uc.library.easydownload.exception;

/**
 * A download that failed for a reason that retrying does not mend.
 */
public class DownloadException extends RuntimeException {

    public DownloadException(String message) {
        super(message);
    }
}
