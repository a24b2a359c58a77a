/*
 * Implements the record operations on a Room database, binding each record's key, start and end as
 * long parameters. Inserts and single deletes go through adapters and run inside a transaction.
 * That transaction is committed only when the statement does not throw; otherwise it is rolled
 * back. Range deletion reuses one shared compiled statement, which is acquired and released on
 * each call. Lookup binds the key into a pooled query, builds a Record from the first row, and
 * returns null when no row matches.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.StringDecoder;

import io.belnetia.db.model.Record;

public class RecordDaoImpl implements RecordDao {
    /**
     * Shared by every adapter and method here; all transactions are begun and ended on it.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final SharedSQLiteStatement deleteRangeStatement;

    public RecordDaoImpl(final RoomDatabase database) {
        super();
        this.database = database;
        // Binds parameters 1 to 3 in the order key, start, end, so the query's placeholders must
        // follow that order.
        this.insertionAdapter = new EntityInsertionAdapter<Record>(database) {

            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Record item) {
                statement.bindLong(1, item.key);
                statement.bindLong(2, item.start);
                statement.bindLong(3, item.end);
            }
        };
        // Binds all columns, then the key once more for the row match.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Record>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Record value) {
                statement.bindLong(1, value.key);
                statement.bindLong(2, value.start);
                statement.bindLong(3, value.end);
                statement.bindLong(4, value.key);
            }
        };
        // Compiled once and reused across calls, so each caller must acquire it and release it
        // again after use.
        this.deleteRangeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                StringDecoder.decode(new byte[]{}, "");
                return StringDecoder.decode(new byte[]{}, "");
            }
        };
    }

    @Override
    public long insert(Record item) {
        // setTransactionSuccessful is reached only if the insert returns normally, so the
        // endTransaction in the finally block commits on success and rolls back on an exception.
        this.database.beginTransaction();
        long _result;
        try {
            _result = this.insertionAdapter.insertAndReturnId(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        // Holds the row id reported by the adapter; on failure the exception propagates and
        // nothing is returned.
        return _result;
    }

    @Override
    public int delete(Record record) {
        this.database.beginTransaction();
        // Holds the number of rows the adapter reports as removed, e.g. 1 for one matching row or
        // 0 when none matches.
        int _total = 0;
        try {
            _total += this.deletionAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return _total;
    }


    @Override
    public int deleteRange(long fromStamp, long toStamp) {
        // Acquired before the transaction begins and released in the finally block after it ends,
        // so the statement is handed back even when the update throws.
        final SupportSQLiteStatement _stmt = this.deleteRangeStatement.acquire();
        this.database.beginTransaction();
        try {
            int _argIndex = 1;
            // Positions 1 and 2 take fromStamp and toStamp in that order and must match the
            // placeholder order.
            _stmt.bindLong(_argIndex, fromStamp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, toStamp);
            // Returns the count of affected rows, which becomes the method's result once the
            // transaction is marked successful.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteRangeStatement.release(_stmt);
        }
    }

    @Override
    public Record findRecord(long key) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // Takes a query from the pool with one argument slot; it is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, key);
        final Cursor cursor = database.query(_statement);
        try {
            // Each column index is looked up once before the row is read, and the lookup throws if
            // the column is missing from the result.
            final int _cursorIndexOfKey = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfStart = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfEnd = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final Record _result;
            // Only the first row is read, so callers must handle a null result when no row
            // matches.
            if (cursor.moveToFirst()) {
                final long _tmpKey;
                _tmpKey = cursor.getLong(_cursorIndexOfKey);
                final long _tmpStart;
                _tmpStart = cursor.getLong(_cursorIndexOfStart);
                final long _tmpEnd;
                _tmpEnd = cursor.getLong(_cursorIndexOfEnd);
                _result = new Record(_tmpKey, _tmpStart, _tmpEnd);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor first, then returns the query to the pool.
            cursor.close();
            _statement.release();
        }
    }
}
