package io.belnetia.db.model;

/**
 * A pushed notification: what it shows, where it leads, when it starts (ms), how long it stays
 * valid (ttl, ms) and whether it was shown.
 */
public class Item {
    public int id;
    public String title;
    public String body;
    public String imageUrl;
    public String link;
    public String iconUrl;
    public String payload;
    public long startTime;
    public long updatedAt;
    public long ttl;
    public boolean shown;
}
