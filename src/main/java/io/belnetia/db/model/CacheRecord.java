/*
 * Holds a mutable cache entry: a numeric id, a key, and a creation time in milliseconds set by the
 * constructor. equals and hashCode depend on id alone, so records with different keys but the same
 * id compare equal. Two fresh records both have id 0 and also compare equal.
 */
package io.belnetia.db.model;

import android.support.annotation.NonNull;

public class CacheRecord {
    public long id;
    public long timestamp;
    @NonNull
    public String key;

    public CacheRecord() {
        timestamp = System.currentTimeMillis();
    }

    public static CacheRecord withKey(String key) {
        CacheRecord record = new CacheRecord();
        record.key = key;
        return record;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheRecord) return ((CacheRecord) obj).id == this.id;
        return false;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return com.a_2.a(new byte[]{}, "") + id +
                com.a_2.a(new byte[]{}, "") + key + "" +
                com.a_2.a(new byte[]{}, "") + timestamp +
                "";
    }
}
