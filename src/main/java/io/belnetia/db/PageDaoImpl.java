package io.belnetia.db;

import android.arch.persistence.room.l;
import android.database.Cursor;

import com.StringDecoder;
import io.c.f_2;
import io.belnetia.db.model.CacheRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PageDaoImpl implements LogDao {
    private final android.arch.persistence.room.d insertAdapter;
    private final android.arch.persistence.room.c deleteAdapter;
    private final l clearStatement;
    private final android.arch.persistence.room.g database;

    @Override
    public void deleteAll(List<CacheRecord> cacheRecords) {
        this.database.f();
        try {
            this.deleteAdapter.a(cacheRecords);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    public PageDaoImpl(android.arch.persistence.room.g database) {
        this.database = database;
        this.insertAdapter = new android.arch.persistence.room.d<CacheRecord>(database) {
            @Override
            public String a() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, CacheRecord cacheRecordEntity) {
                statement.a(1, cacheRecordEntity.id);
                if (cacheRecordEntity.key == null) {
                    statement.a(2);
                } else {
                    statement.a(2, cacheRecordEntity.key);
                }
                statement.a(3, cacheRecordEntity.timestamp);
            }
        };
        this.deleteAdapter = new android.arch.persistence.room.c<CacheRecord>(database) {
            @Override
            public String a() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, CacheRecord cacheRecordEntity) {
                statement.a(1, cacheRecordEntity.id);
            }
        };
        this.clearStatement = new l(database) {
            @Override
            public String a() {
                byte[] encoded = new byte[0];
                StringDecoder.decode(encoded, "");
                byte[] encoded2 = new byte[0];
                return StringDecoder.decode(encoded2, "");
            }
        };
    }

    @Override
    public long insert(final CacheRecord cacheRecordEntity) {
        this.database.f();
        try {
            long rowId = this.insertAdapter.b(cacheRecordEntity);
            this.database.h();
            return rowId;
        } finally {
            this.database.g();
        }
    }

    @Override
    public f_2<List<CacheRecord>> getAll() {
        byte[] encoded = new byte[0];
        StringDecoder.decode(encoded, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(StringDecoder.decode(encoded, ""), 0);
        return android.arch.persistence.room.k.a(this.database, new String[]{StringDecoder.decode(new byte[0], "")}, new Callable<List<CacheRecord>>() {
            @Override
            public List<CacheRecord> call() throws Exception {
                Cursor cursor = PageDaoImpl.this.database.a(_statement);
                try {
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    List<CacheRecord> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CacheRecord recordEntity = new CacheRecord();
                        recordEntity.id = cursor.getLong(columnIndexOrThrow);
                        recordEntity.key = cursor.getString(columnIndexOrThrow2);
                        recordEntity.timestamp = cursor.getLong(columnIndexOrThrow3);
                        arrayList.add(recordEntity);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }
}
