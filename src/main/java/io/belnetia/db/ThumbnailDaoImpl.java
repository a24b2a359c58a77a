package io.belnetia.db;

import android.database.Cursor;

import com.StringDecoder;
import io.c.f_2;
import io.c.s;
import io.belnetia.db.model.BitmapConverter;
import io.belnetia.db.model.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ThumbnailDaoImpl implements BookmarkDao {
    private final android.arch.persistence.room.d insertAdapter;
    private final android.arch.persistence.room.c deleteAdapter;
    private final BitmapConverter converter = new BitmapConverter();
    private final android.arch.persistence.room.g database;

    @Override
    public void deleteAll(List<BookmarkEntity> entities) {
        this.database.f();
        try {
            this.deleteAdapter.a(entities);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    public ThumbnailDaoImpl(android.arch.persistence.room.g database) {
        this.database = database;
        this.insertAdapter = new android.arch.persistence.room.d<BookmarkEntity>(database) {
            @Override
            public String a() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, BookmarkEntity bookmark) {
                statement.a(1, (long) bookmark.id);
                if (bookmark.title == null) {
                    statement.a(2);
                } else {
                    statement.a(2, bookmark.title);
                }
                if (bookmark.url == null) {
                    statement.a(3);
                } else {
                    statement.a(3, bookmark.url);
                }
                byte[] bytes = ThumbnailDaoImpl.this.converter.toBytes(bookmark.thumbnail);
                if (bytes == null) {
                    statement.a(4);
                } else {
                    statement.a(4, bytes);
                }
            }
        };
        this.deleteAdapter = new android.arch.persistence.room.c<BookmarkEntity>(database) {
            @Override
            public String a() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, BookmarkEntity thumbnail) {
                statement.a(1, (long) thumbnail.id);
            }
        };
    }

    @Override
    public void insert(final BookmarkEntity thumbnail) {
        this.database.f();
        try {
            this.insertAdapter.a(thumbnail);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public f_2<List<BookmarkEntity>> getAll() {
        byte[] encoded = new byte[0];
        StringDecoder.decode(encoded, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(StringDecoder.decode(encoded, ""), 0);
        return android.arch.persistence.room.k.a(this.database, new String[]{StringDecoder.decode(new byte[0], "")}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                Cursor cursor = ThumbnailDaoImpl.this.database.a(_statement);
                try {
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    List<BookmarkEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new BookmarkEntity(cursor.getString(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3), ThumbnailDaoImpl.this.converter.toBitmap(cursor.getBlob(columnIndexOrThrow4))));
                        arrayList.get(arrayList.size() - 1).id = cursor.getInt(columnIndexOrThrow);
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

    @Override
    public s<List<BookmarkEntity>> searchThumbnails(String query, int i) {
        byte[] encoded = new byte[0];
        StringDecoder.decode(encoded, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(StringDecoder.decode(encoded, ""), 3);
        if (query == null) {
            _statement.a(1);
        } else {
            _statement.a(1, query);
        }
        if (query == null) {
            _statement.a(2);
        } else {
            _statement.a(2, query);
        }
        _statement.a(3, (long) i);
        return s.a(new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                Cursor cursor = ThumbnailDaoImpl.this.database.a(_statement);
                try {
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    List<BookmarkEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new BookmarkEntity(cursor.getString(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3), ThumbnailDaoImpl.this.converter.toBitmap(cursor.getBlob(columnIndexOrThrow4))));
                        arrayList.get(arrayList.size() - 1).id = cursor.getInt(columnIndexOrThrow);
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
