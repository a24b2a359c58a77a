/*
 * Stores history entries through Room in the same row shape as bookmarks: id, title, url and an
 * icon blob converted by BitmapConverter. insert and deleteAll wrap their adapters in a
 * transaction. getItemsPage returns a Flowable over one page chosen by limit and offset that
 * re-emits when Room reports a change, and searchItems returns a Single that runs its query once
 * per subscription. Both reads map rows the same way. All SQL text and names come from
 * StringDecoder.decode.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.StringDecoder;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.BitmapConverter;
import io.belnetia.db.model.HistoryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HistoryDaoImpl implements HistoryDao {
    private final RoomDatabase database;

    /**
     * Writes every column; deletionAdapter below writes only the id.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Turns icons into bytes on insert and bytes back into Bitmaps on read.
     */
    private final BitmapConverter bitmapConverter = new BitmapConverter();

    public HistoryDaoImpl(final RoomDatabase database) {
        super();
        this.database = database;

        this.insertionAdapter = new EntityInsertionAdapter<HistoryEntity>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HistoryEntity item) {
                // Placeholder order is id, title, url, icon; a null title or url is bound as SQL
                // NULL.
                statement.bindLong(1, item.id);

                if (item.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.title);
                }

                if (item.url == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, item.url);
                }

                // A null result from the converter stores NULL in the icon column.
                byte[] bytes = bitmapConverter.toBytes(item.icon);
                if (bytes == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, bytes);
                }
            }
        };

        // Binds only the id, which identifies the rows to remove.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<HistoryEntity>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HistoryEntity item) {
                statement.bindLong(1, item.id);
            }
        };
    }

    @Override
    public void insert(HistoryEntity item) {
        // The insert is committed only if setTransactionSuccessful is reached; if insert throws,
        // endTransaction rolls it back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<HistoryEntity> items) {
        // One transaction covers the whole list, so either every matching row is removed or none
        // is.
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Flowable<List<HistoryEntity>> getItemsPage(int limit, int offset) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // Two arguments are declared, so placeholders 1 and 2 must both be bound before the query
        // runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Arguments bind in parameter order, limit to 1 and offset to 2; a call getItemsPage(20,
        // 40) binds 20 and then 40.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 2;
        _statement.bindLong(_argIndex, offset);
        // Room reruns the callable when the named table is invalidated, but the bound limit and
        // offset stay fixed, so each emission reloads the same page; a different page needs a new
        // call.
        return RxRoom.createFlowable(this.database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<HistoryEntity>>() {
            @Override
            public List<HistoryEntity> call() {
                // The statement is shared by all reruns, so it is not released here.
                final Cursor cursor = database.query(_statement);
                try {
                    // Column indexes are found by name on every run; getColumnIndexOrThrow fails
                    // the emission if a column is absent.
                    final int _cursorIndexOfId = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfIcon = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    // Sized to the cursor's row count, so the list does not grow while filling.
                    final List<HistoryEntity> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final HistoryEntity _item;
                        final String _tmpTitle;
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUrl;
                        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                        final byte[] _tmp;
                        _tmp = cursor.getBlob(_cursorIndexOfIcon);
                        final Bitmap _tmpIcon = bitmapConverter.toBitmap(_tmp);
                        // HistoryEntity is built from title, url and icon, then given the row id
                        // read with getInt, so an id of 12 in the row becomes item.id 12.
                        _item = new HistoryEntity(_tmpTitle, _tmpUrl, _tmpIcon);
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed even if a row fails to map.
                    cursor.close();
                }
            }

            // Releasing the statement is left to finalization of this callable, because later
            // emissions still need it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<HistoryEntity>> searchItems(String query, int limit) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // Three arguments are declared: the query twice and then the limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // The same query string goes to placeholders 1 and 2, and a null query binds NULL to both;
        // for searchItems("news", 5) the arguments are "news", "news", 5.
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        // Single.fromCallable queries once per subscription and emits no updates when history
        // changes.
        return Single.fromCallable(new Callable<List<HistoryEntity>>() {
            @Override
            public List<HistoryEntity> call() {
                // The bound statement is reused if the Single is subscribed again.
                final Cursor cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfIcon = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<HistoryEntity> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final HistoryEntity _item;
                        final String _tmpTitle;
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUrl;
                        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                        final byte[] _tmp;
                        _tmp = cursor.getBlob(_cursorIndexOfIcon);
                        // Rows map to HistoryEntity exactly as in getItemsPage.
                        final Bitmap _tmpIcon = bitmapConverter.toBitmap(_tmp);

                        _item = new HistoryEntity(_tmpTitle, _tmpUrl, _tmpIcon);
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            // Released on finalization, as in getItemsPage.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
