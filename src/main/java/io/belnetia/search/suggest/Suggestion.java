package io.belnetia.search.suggest;

/**
 * A suggestion of the address bar: an address or query, its title and its icon.
 */
public class Suggestion {

    private final String url;
    private final String title;
    private final int iconRes;

    public Suggestion(String url, String title, int iconRes) {
        this.url = url;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
