package cn.uc.library.easydownload.util;

import java.net.URI;
import java.net.URISyntaxException;

public final class UrlUtils {

    private UrlUtils() {
    }

    /** The last segment of the URL's path, or its host when the path has none. */
    public static String toFileName(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (path != null) {
                int slash = path.lastIndexOf('/');
                String last = path.substring(slash + 1);
                if (!last.isEmpty()) {
                    return last;
                }
            }
            return uri.getHost() != null ? uri.getHost() : "download";
        } catch (URISyntaxException e) {
            return "download";
        }
    }
}
