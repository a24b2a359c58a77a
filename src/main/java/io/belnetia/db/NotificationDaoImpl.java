/*
 * Implements NotificationDao by hand over a Room database. Three statement adapters built once in
 * the constructor bind an Item's eleven columns, or just its id, into prepared SQL, and each write
 * runs inside its own transaction. Reads acquire a RoomSQLiteQuery with one long argument, run it
 * on the shared database, find every column by name, copy rows into new Item objects, then close
 * the cursor and release the query in finally. observeItems differs from the others by binding at
 * once but querying only when its Maybe is subscribed.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.StringDecoder;

import io.belnetia.db.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NotificationDaoImpl implements NotificationDao {
    /**
     * Every adapter and query in this class runs against this database; writes open their
     * transactions on it and reads call its query.
     */
    private final RoomDatabase database;

    /**
     * Statement adapter for inserts; it binds all eleven Item columns, starting with id.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Adapter whose statement binds only the id; handleMultiple reuses it once per element.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Adapter for updates: the eleven column values in insert order, then the id again.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Builds the three adapters once; each holds the database so it can compile its statement and
     * reuse it across calls.
     */
    public NotificationDaoImpl(RoomDatabase database) {
        this.database = database;
        insertAdapter = new EntityInsertionAdapter<Item>(database) {
            @Override
            public String createQuery() {
                // Room compiles the SQL text returned here into the statement that bind fills, so
                // its placeholders have to line up with positions 1 to 11 below.
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement smt, Item value) {
                // Positions start at 1, as in SQLite, and id takes the first.
                smt.bindLong(1, value.id);
                // bindString does not accept null, so each nullable text field is bound with
                // bindNull instead; a null title is stored as SQL NULL and comes back as null from
                // getString.
                if (value.title == null) {
                    smt.bindNull(2);
                } else {
                    smt.bindString(2, value.title);
                }
                if (value.body == null) {
                    smt.bindNull(3);
                } else {
                    smt.bindString(3, value.body);
                }
                if (value.imageUrl == null) {
                    smt.bindNull(4);
                } else {
                    smt.bindString(4, value.imageUrl);
                }
                if (value.link == null) {
                    smt.bindNull(5);
                } else {
                    smt.bindString(5, value.link);
                }
                if (value.iconUrl == null) {
                    smt.bindNull(6);
                } else {
                    smt.bindString(6, value.iconUrl);
                }
                if (value.payload == null) {
                    smt.bindNull(7);
                } else {
                    smt.bindString(7, value.payload);
                }
                // The three long fields are bound as they are, with no conversion.
                smt.bindLong(8, value.startTime);
                smt.bindLong(9, value.updatedAt);
                smt.bindLong(10, value.ttl);
                // SQLite has no boolean type, so shown is stored as 1 or 0; the reads below turn
                // any nonzero value back into true.
                smt.bindLong(11, (long) (value.shown ? 1 : 0));
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<Item>(database) {
            @Override
            public String createQuery() {
                // The SQL for removal needs exactly one placeholder, for the id bound below.
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement smt, Item value) {
                // Only the key is bound; the other fields of the Item play no part.
                smt.bindLong(1, value.id);
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<Item>(database) {
            @Override
            public String createQuery() {
                // The SQL for updating needs eleven value placeholders followed by one more for
                // the key.
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement smt, Item value) {
                // Same order and null handling as the insert adapter; a column added to one bind
                // has to be added to the other at the same position, and the key moves up one.
                smt.bindLong(1, value.id);
                if (value.title == null) {
                    smt.bindNull(2);
                } else {
                    smt.bindString(2, value.title);
                }
                if (value.body == null) {
                    smt.bindNull(3);
                } else {
                    smt.bindString(3, value.body);
                }
                if (value.imageUrl == null) {
                    smt.bindNull(4);
                } else {
                    smt.bindString(4, value.imageUrl);
                }
                if (value.link == null) {
                    smt.bindNull(5);
                } else {
                    smt.bindString(5, value.link);
                }
                if (value.iconUrl == null) {
                    smt.bindNull(6);
                } else {
                    smt.bindString(6, value.iconUrl);
                }
                if (value.payload == null) {
                    smt.bindNull(7);
                } else {
                    smt.bindString(7, value.payload);
                }
                smt.bindLong(8, value.startTime);
                smt.bindLong(9, value.updatedAt);
                smt.bindLong(10, value.ttl);
                // Boolean as 1 or 0, matching the insert.
                smt.bindLong(11, (long) (value.shown ? 1 : 0));
                // Key for the WHERE clause of the update
                smt.bindLong(12, value.id);
            }
        };
    }

    /**
     * Runs the insert in its own transaction: setTransactionSuccessful marks it for commit, and
     * endTransaction in finally commits it, or rolls it back when insertAdapter.insert threw
     * before the mark.
     */
    @Override
    public void insert(Item item) {
        database.beginTransaction();
        try {
            insertAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * handleMultiple runs the id-only statement once per element inside one transaction, so a
     * failure on any element rolls back every earlier removal from the same list; an empty list
     * commits an empty transaction.
     */
    @Override
    public void deleteAll(List<Item> list) {
        database.beginTransaction();
        try {
            deleteAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Applies every element under one transaction, all or nothing in the same way as deleteAll.
     */
    @Override
    public void updateAll(List<Item> list) {
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Single-item form of updateAll, with the same commit or rollback through the finally block.
     */
    @Override
    public void update(Item item) {
        database.beginTransaction();
        try {
            updateAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Looks up one Item by id on the calling thread, returning null when the query yields no row
     * and only the first row when it yields several.
     */
    @Override
    public Item findItem(int id) {
        StringDecoder.decode(new byte[]{}, "");
        String sql = StringDecoder.decode(new byte[]{}, "");
        // Takes a query object from Room's shared pool, sized for one argument; it has to go back
        // through release, which the finally below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // The int id widens to long for binding at position 1.
        _statement.bindLong(_argIndex, id);
        // Room checks in query that it is not on the main thread unless the database allows that.
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are found by name before any row is read; a missing column makes
            // getColumnIndexOrThrow throw, and the finally still closes the cursor and releases
            // the query.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final Item _result;
            // moveToFirst is false on an empty result, which is the null case.
            if (_cursor.moveToFirst()) {
                _result = new Item();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                // Columns go to fields through the index variables as they stand: the one named
                // Author fills body, Path fills imageUrl, Url fills link, MimeType fills iconUrl
                // and Tag fills payload.
                _result.body = _cursor.getString(_cursorIndexOfAuthor);
                _result.imageUrl = _cursor.getString(_cursorIndexOfPath);
                _result.link = _cursor.getString(_cursorIndexOfUrl);
                _result.iconUrl = _cursor.getString(_cursorIndexOfMimeType);
                _result.payload = _cursor.getString(_cursorIndexOfTag);
                // CreatedAt fills startTime and Size fills ttl; getLong reads the integer columns
                // without narrowing.
                _result.startTime = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.ttl = _cursor.getLong(_cursorIndexOfSize);
                final int _tmp;
                // Read as int and compared with zero, so a stored 1 gives true and 0 gives false.
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _result.shown = _tmp != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs whether the mapping returned or threw; after release the query object must not
            // be touched, since the pool may hand it to another caller.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds the argument now but runs the query only when the Maybe is subscribed, on whatever
     * thread the subscription uses, and again on each later subscription with the same bound
     * value.
     */
    @Override
    public io.reactivex.Maybe<List<Item>> observeItems(long id) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // fromCallable emits the list as a success; the list is never null, so even an empty
        // result arrives as an empty list rather than as completion without a value.
        return io.reactivex.Maybe.fromCallable(new Callable<List<Item>>() {
            @Override
            public List<Item> call() {
                // call delegates to queryItems, which holds the whole cursor mapping.
                return queryItems();
            }

            public List<Item> queryItems() {
                // Each run opens and closes its own cursor but keeps the statement, which stays
                // bound for the next subscription.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    // Capacity is the row count, so adding every row never resizes the list.
                    final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row once
                    // and the loop body never runs on an empty result.
                    while(_cursor.moveToNext()) {
                        final Item _item;
                        _item = new Item();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.body = _cursor.getString(_cursorIndexOfAuthor);
                        _item.imageUrl = _cursor.getString(_cursorIndexOfPath);
                        _item.link = _cursor.getString(_cursorIndexOfUrl);
                        _item.iconUrl = _cursor.getString(_cursorIndexOfMimeType);
                        _item.payload = _cursor.getString(_cursorIndexOfTag);
                        _item.startTime = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _item.ttl = _cursor.getLong(_cursorIndexOfSize);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                        // Same nonzero test as in findItem.
                        _item.shown = _tmp != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is reused on every emission, so it is released only when the callable is collected
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Does the same row mapping as observeItems, but synchronously and once: the statement is
     * acquired, bound, queried and released within this call.
     */
    @Override
    public List<Item> loadItems(long id) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The query runs on the calling thread, under the same main-thread check as findItem.
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            // Sized to the row count, as in observeItems.
            final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Item _item;
                _item = new Item();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.body = _cursor.getString(_cursorIndexOfAuthor);
                _item.imageUrl = _cursor.getString(_cursorIndexOfPath);
                _item.link = _cursor.getString(_cursorIndexOfUrl);
                _item.iconUrl = _cursor.getString(_cursorIndexOfMimeType);
                _item.payload = _cursor.getString(_cursorIndexOfTag);
                _item.startTime = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.ttl = _cursor.getLong(_cursorIndexOfSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _item.shown = _tmp != 0;
                _result.add(_item);
            }
            // An empty result returns an empty list, never null.
            return _result;
        } finally {
            // Cursor first, then the pooled query, on both the normal and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Follows loadItems step for step; a change to the column mapping has to be repeated here, in
     * loadItems, in observeItems and in findItem, which all copy the same eleven assignments.
     */
    @Override
    public List<Item> fetchItems(long id) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The one argument goes to position 1; acquire was told to expect exactly one.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            // Pre-sized with getCount so the list never grows while rows are added.
            final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Item _item;
                _item = new Item();
                // Same column-to-field pairing as findItem, including body from the index named
                // Author.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.body = _cursor.getString(_cursorIndexOfAuthor);
                _item.imageUrl = _cursor.getString(_cursorIndexOfPath);
                _item.link = _cursor.getString(_cursorIndexOfUrl);
                _item.iconUrl = _cursor.getString(_cursorIndexOfMimeType);
                _item.payload = _cursor.getString(_cursorIndexOfTag);
                _item.startTime = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.ttl = _cursor.getLong(_cursorIndexOfSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                // Nonzero means shown.
                _item.shown = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing and releasing here keep the pool and the cursor from leaking when a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
