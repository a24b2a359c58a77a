package cn.uc.library.easydownload.exception;

/**
 * The server has no such file (404).
 */
public class ResourceNotFoundException extends DownloadException {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
