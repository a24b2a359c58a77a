package cn.uc.library.easydownload.exception;

/**
 * The server did not answer a range request with a range.
 */
public class RangeNotSupportedException extends DownloadException {

    public RangeNotSupportedException(String message) {
        super(message);
    }
}
