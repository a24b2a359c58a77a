/*
 * Wraps a stored history entity so the history list can show it and let the user pick it. Getters
 * read through to the entity, and the selection flag exists only on this wrapper.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.model.HistoryEntity;

/**
 * A visited page as the history list shows it: selectable, over its stored entity.
 */
public class HistoryItem {

    private final HistoryEntity entity;
    private boolean selected;

    public HistoryItem(HistoryEntity entity) {
        this.entity = entity;
    }

    public HistoryEntity toEntity() {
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
        // The favicon comes from the entity's icon field.
        return entity.icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Selection is not saved, so rebuilding the wrapper clears it.
        this.selected = selected;
    }
}
