/*
 * Stores cache records through Room as three columns: id, key and timestamp. Writes run in a
 * transaction, using adapters built in the constructor. getAll returns a Flowable that re-queries
 * and re-emits the full list whenever Room reports a change to its watched table. SQL text and
 * column and table names come from StringDecoder.decode.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.StringDecoder;
import io.reactivex.Flowable;
import io.belnetia.db.model.CacheRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CacheRecordDaoImpl implements CacheRecordDao {
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final SharedSQLiteStatement clearStatement;
    private final RoomDatabase database;

    @Override
    public void deleteAll(List<CacheRecord> cacheRecords) {
        // All records are deleted in a single transaction, so a failure part way through leaves
        // every row in place.
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleMultiple(cacheRecords);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public CacheRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<CacheRecord>(database) {
            @Override
            public String createQuery() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CacheRecord cacheRecordEntity) {
                // id, key and timestamp go to placeholders 1 to 3; only key is checked for null
                // and bound as NULL.
                statement.bindLong(1, cacheRecordEntity.id);
                if (cacheRecordEntity.key == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, cacheRecordEntity.key);
                }
                // The timestamp is stored as given, with no conversion.
                statement.bindLong(3, cacheRecordEntity.timestamp);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CacheRecord>(database) {
            @Override
            public String createQuery() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CacheRecord cacheRecordEntity) {
                // Delete matches rows by id alone, bound to placeholder 1.
                statement.bindLong(1, cacheRecordEntity.id);
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                byte[] encoded = new byte[0];
                StringDecoder.decode(encoded, "");
                byte[] encoded2 = new byte[0];
                return StringDecoder.decode(encoded2, "");
            }
        };
    }

    @Override
    public long insert(final CacheRecord cacheRecordEntity) {
        this.database.beginTransaction();
        try {
            // insertAndReturnId gives the SQLite row id of the new row; it is returned only after
            // setTransactionSuccessful, and endTransaction in finally commits it.
            long rowId = this.insertAdapter.insertAndReturnId(cacheRecordEntity);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Flowable<List<CacheRecord>> getAll() {
        byte[] encoded = new byte[0];
        StringDecoder.decode(encoded, "");
        // A query with no arguments, acquired once and reused by every emission of the Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(StringDecoder.decode(encoded, ""), 0);
        return RxRoom.createFlowable(this.database, new String[]{StringDecoder.decode(new byte[0], "")}, new Callable<List<CacheRecord>>() {
            @Override
            public List<CacheRecord> call() throws Exception {
                Cursor cursor = CacheRecordDaoImpl.this.database.query(_statement);
                try {
                    // Indexes are found by name on each run and used as id, key and timestamp in
                    // turn; a missing column throws.
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    List<CacheRecord> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Each row fills a new CacheRecord field by field; id is read with
                        // getLong, so large ids are not cut to an int.
                        CacheRecord recordEntity = new CacheRecord();
                        recordEntity.id = cursor.getLong(columnIndexOrThrow);
                        recordEntity.key = cursor.getString(columnIndexOrThrow2);
                        recordEntity.timestamp = cursor.getLong(columnIndexOrThrow3);
                        arrayList.add(recordEntity);
                    }
                    return arrayList;
                } finally {
                    // Closed even when reading a row throws.
                    cursor.close();
                }
            }

            // The acquired statement is released when the callable is finalized, not after each
            // run.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
