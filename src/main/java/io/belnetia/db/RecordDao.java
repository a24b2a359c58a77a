/*
 * Declares the operations for inserting, deleting, range-deleting and looking up records.
 */
package io.belnetia.db;

import io.belnetia.db.model.Record;

public interface RecordDao {
    long insert(Record record);

    int delete(Record record);

    int deleteRange(long fromStamp, long toStamp);

    Record findRecord(long key);
}
