/*
 * Declares cache record storage: insert returning the new row id, batch delete, and a live list of
 * all records.
 */
package io.belnetia.db;

import io.reactivex.Flowable;
import io.belnetia.db.model.CacheRecord;

import java.util.List;

public interface CacheRecordDao {
    long insert(CacheRecord record);

    void deleteAll(List<CacheRecord> records);

    Flowable<List<CacheRecord>> getAll();
}
