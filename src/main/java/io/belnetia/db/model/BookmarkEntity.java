package io.belnetia.db.model;

import android.graphics.Bitmap;

/**
 * A saved bookmark: its page's title, address and thumbnail.
 */
public class BookmarkEntity {
    public int id;
    public String title;
    public String url;
    public Bitmap thumbnail;

    public BookmarkEntity(String title, String url, Bitmap thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }
}
