/*
 * Describes a home tile that opens a site, carrying its title, URL, icon resource, and a numeric
 * id.
 */
package io.belnetia.pojo.guide;

/**
 * A home tile that opens a site.
 */
public class AppShareItem extends GuideItem {

    private final String title;
    private final String url;
    private final int iconRes;
    /**
     * Kept as given; nothing here checks it for uniqueness.
     */
    private final int id;

    public AppShareItem(String title, String url, int iconRes, int id) {
        this.title = title;
        this.url = url;
        this.iconRes = iconRes;
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getViewType() {
        // One column wide, so four such tiles fill a row of the grid.
        return 1;
    }
}
