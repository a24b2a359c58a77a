package io.belnetia.db.model;

/**
 * A span of time stored under a key.
 */
public class Record {
    public long key;
    public long start;
    public long end;

    public Record(long key, long start, long end) {
        this.key = key;
        this.start = start;
        this.end = end;
    }
}
