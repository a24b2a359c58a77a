package io.belnetia.db.model;

import android.graphics.Bitmap;

/**
 * A visited page: its title, address and icon.
 */
public class HistoryEntity {
    public int id;
    public String title;
    public String url;
    public Bitmap icon;

    public HistoryEntity(String title, String url, Bitmap icon) {
        this.title = title;
        this.url = url;
        this.icon = icon;
    }
}
