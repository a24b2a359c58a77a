package io.belnetia.db;

import android.arch.persistence.room.l;
import android.database.Cursor;

import com.StringDecoder;

import io.belnetia.db.model.Record;

public class RecordDaoImpl implements RecordDao {
    private final android.arch.persistence.room.g database;

    private final android.arch.persistence.room.d insertionAdapter;

    private final android.arch.persistence.room.c deletionAdapter;

    private final l deleteRangeStatement;

    public RecordDaoImpl(final android.arch.persistence.room.g database) {
        super();
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.d<Record>(database) {

            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, Record item) {
                statement.a(1, item.key);
                statement.a(2, item.start);
                statement.a(3, item.end);
            }
        };
        // Binds all columns, then the key once more for the row match.
        this.deletionAdapter = new android.arch.persistence.room.c<Record>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, Record value) {
                statement.a(1, value.key);
                statement.a(2, value.start);
                statement.a(3, value.end);
                statement.a(4, value.key);
            }
        };
        this.deleteRangeStatement = new l(database) {
            @Override
            public String a() {
                StringDecoder.decode(new byte[]{}, "");
                return StringDecoder.decode(new byte[]{}, "");
            }
        };
    }

    @Override
    public long insert(Record item) {
        this.database.f();
        long _result;
        try {
            _result = this.insertionAdapter.b(item);
            this.database.h();
        } finally {
            this.database.g();
        }
        return _result;
    }

    @Override
    public int delete(Record record) {
        this.database.f();
        int _total = 0;
        try {
            _total += this.deletionAdapter.a(record);
            this.database.h();
        } finally {
            this.database.g();
        }
        return _total;
    }


    @Override
    public int deleteRange(long fromStamp, long toStamp) {
        final android.arch.persistence.a.f _stmt = this.deleteRangeStatement.c();
        this.database.f();
        try {
            int _argIndex = 1;
            _stmt.a(_argIndex, fromStamp);
            _argIndex = 2;
            _stmt.a(_argIndex, toStamp);
            final int _result = _stmt.a();
            this.database.h();
            return _result;
        } finally {
            this.database.g();
            this.deleteRangeStatement.a(_stmt);
        }
    }

    @Override
    public Record findRecord(long key) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, key);
        final Cursor cursor = database.a(_statement);
        try {
            final int _cursorIndexOfKey = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfStart = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfEnd = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final Record _result;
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
            cursor.close();
            _statement.b();
        }
    }
}
