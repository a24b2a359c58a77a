package cn.uc.library.easydownload.exception;

/**
 * The file's Content-Type is not one of those allowed.
 */
public class UnsupportedContentTypeException extends DownloadException {

    public UnsupportedContentTypeException(String message) {
        super(message);
    }
}
