/*
 * Wraps a stored bookmark entity so a list can show it and let the user pick it. Each getter reads
 * straight through to the entity, while the selection flag lives only on this wrapper.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.model.BookmarkEntity;

/**
 * A bookmark as its list shows it: selectable, over its stored entity.
 */
public class Bookmark {

    private final BookmarkEntity entity;
    /**
     * Starts false and is never written to the entity, so a new wrapper over the same entity
     * starts unselected again.
     */
    private boolean selected;

    public Bookmark(BookmarkEntity entity) {
        this.entity = entity;
    }

    public BookmarkEntity toEntity() {
        return entity;
    }

    public int getId() {
        return entity.id;
    }

    public String getTitle() {
        return entity.title;
    }

    public String getUrl() {
        return entity.url;
    }

    public Bitmap getFavicon() {
        return entity.thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
