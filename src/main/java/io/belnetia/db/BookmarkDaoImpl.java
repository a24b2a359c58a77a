/*
 * Stores bookmarks through Room as four columns: id, title, url and a thumbnail blob that
 * BitmapConverter turns to and from a Bitmap. Writes run inside a transaction, using adapters
 * built in the constructor. Reads acquire a RoomSQLiteQuery, run it in a Callable and map each
 * cursor row back to a BookmarkEntity. getAll returns a Flowable that Room re-queries when its
 * watched table changes, while searchBookmarks returns a Single that queries once per
 * subscription. Every SQL text, column name and table name comes from StringDecoder.decode.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import com.StringDecoder;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.BitmapConverter;
import io.belnetia.db.model.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookmarkDaoImpl implements BookmarkDao {
    /**
     * Binds a whole entity; the delete adapter binds only its id.
     */
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Shared by writes and reads, so a thumbnail written as bytes comes back as a Bitmap.
     */
    private final BitmapConverter converter = new BitmapConverter();
    private final RoomDatabase database;

    @Override
    public void deleteAll(List<BookmarkEntity> entities) {
        // Deletes the whole list in one transaction: if any delete throws, endTransaction runs
        // without success and nothing is removed.
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public BookmarkDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<BookmarkEntity>(database) {
            @Override
            public String createQuery() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BookmarkEntity bookmark) {
                // Placeholders 1 to 4 take id, title, url and thumbnail; a null title or url is
                // bound as SQL NULL.
                statement.bindLong(1, (long) bookmark.id);
                if (bookmark.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, bookmark.title);
                }
                if (bookmark.url == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, bookmark.url);
                }
                // When the converter returns null, the thumbnail column gets NULL.
                byte[] bytes = BookmarkDaoImpl.this.converter.toBytes(bookmark.thumbnail);
                if (bytes == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, bytes);
                }
            }
        };
        // Deleting binds only the entity id to placeholder 1, so the other fields of the passed
        // entities do not matter.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<BookmarkEntity>(database) {
            @Override
            public String createQuery() {
                byte[] encoded = new byte[0];
                return StringDecoder.decode(encoded, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BookmarkEntity thumbnail) {
                statement.bindLong(1, (long) thumbnail.id);
            }
        };
    }

    @Override
    public void insert(final BookmarkEntity thumbnail) {
        // Same transaction pattern as deleteAll: the insert is kept only if
        // setTransactionSuccessful is reached.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(thumbnail);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Flowable<List<BookmarkEntity>> getAll() {
        byte[] encoded = new byte[0];
        StringDecoder.decode(encoded, "");
        // The query takes no arguments; it is acquired once here and reused by every run of the
        // callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(StringDecoder.decode(encoded, ""), 0);
        // RxRoom.createFlowable reruns the callable and emits a new list each time a table named
        // in the array is invalidated.
        return RxRoom.createFlowable(this.database, new String[]{StringDecoder.decode(new byte[0], "")}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                Cursor cursor = BookmarkDaoImpl.this.database.query(_statement);
                try {
                    // Column indexes are looked up by name on each run, used as id, title, url and
                    // thumbnail in turn; getColumnIndexOrThrow throws if a column is missing.
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    List<BookmarkEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The constructor takes title, url and bitmap, and the id is set on the
                        // just-added entity afterwards, so a row with id 7 yields an entity whose
                        // id is 7.
                        arrayList.add(new BookmarkEntity(cursor.getString(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3), BookmarkDaoImpl.this.converter.toBitmap(cursor.getBlob(columnIndexOrThrow4))));
                        arrayList.get(arrayList.size() - 1).id = cursor.getInt(columnIndexOrThrow);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed even if mapping throws.
                    cursor.close();
                }
            }

            // The shared statement is released only when this callable is garbage collected,
            // because every emission reuses it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<BookmarkEntity>> searchBookmarks(String query, int i) {
        byte[] encoded = new byte[0];
        StringDecoder.decode(encoded, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(StringDecoder.decode(encoded, ""), 3);
        // The same query string fills placeholders 1 and 2, or both get NULL when query is null;
        // the limit goes to placeholder 3.
        if (query == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, query);
        }
        if (query == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, query);
        }
        _statement.bindLong(3, (long) i);
        // Single.fromCallable runs the query once per subscription and, unlike getAll, does not
        // watch the table.
        return Single.fromCallable(new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                Cursor cursor = BookmarkDaoImpl.this.database.query(_statement);
                try {
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[0], ""));
                    List<BookmarkEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Rows map exactly as in getAll.
                        arrayList.add(new BookmarkEntity(cursor.getString(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3), BookmarkDaoImpl.this.converter.toBitmap(cursor.getBlob(columnIndexOrThrow4))));
                        arrayList.get(arrayList.size() - 1).id = cursor.getInt(columnIndexOrThrow);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            // Released on collection, as in getAll.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
