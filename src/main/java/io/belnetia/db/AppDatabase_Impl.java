/*
 * Wires up a Room database. createOpenHelper builds a RoomOpenHelper whose delegate creates,
 * drops, validates and opens a version 1 schema, then hands that helper to the configured SQLite
 * helper factory. When the file opens, the delegate stores the connection in mDatabase and starts
 * the invalidation tracker, whose list of watched tables comes from createInvalidationTracker.
 * clearAllTables empties every user table inside one transaction. The five DAO getters each lazily
 * build one implementation bound to this database. Schema SQL, table names and column names are
 * all produced at run time by StringDecoder.decode.
 */
package io.belnetia.db;

import com.StringDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field starts null and is set at most once by its getter. Volatile lets the getter's
     * unlocked first check see an instance that another thread published inside its synchronized
     * block.
     */
    private volatile BookmarkDao bookmarkDao;
    private volatile HistoryDao historyDao;
    private volatile NotificationDao notificationDao;
    private volatile RecordDao recordDao;
    private volatile CacheRecordDao cacheRecordDao;

    /**
     * Room's base class calls this to get its helper. Every open of the file named
     * configuration.name goes through the RoomOpenHelper callback built here, which drives the
     * delegate's create, drop, validate and open hooks.
     */
    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
        // The two decoded strings after the delegate are the identity hashes that RoomOpenHelper
        // compares with the hash recorded in an existing file. A mismatch makes the open fail
        // rather than use a schema that differs from this code.
        android.arch.persistence.room.RoomOpenHelper callback = new android.arch.persistence.room.RoomOpenHelper(configuration,
                new android.arch.persistence.room.RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase db) {
                // Runs ten decoded statements in this fixed order on a new file. The objects they
                // create must stay consistent with the TableInfo definitions in validateMigration,
                // because a migrated file is checked against those definitions.
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
            }

            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase db) {
                // Runs five decoded statements, the same count as the tables checked in
                // validateMigration and watched by the invalidation tracker. Room calls this only
                // before it rebuilds the file destructively, so any existing rows are lost.
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
                db.execSQL(StringDecoder.decode(new byte[]{}, ""));
            }

            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase db) {
                // mCallbacks is null when no callbacks were registered, so the loop is skipped.
                // Otherwise each registered callback receives the newly created database, in list
                // order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase db) {
                // mDatabase must be set before the tracker is initialized and before any callback
                // runs, so that queries they start through this database find the open connection.
                AppDatabase_Impl.this.mDatabase = db;
                // Prepares change tracking on this connection so that writes to the tables named
                // in createInvalidationTracker can be reported to observers.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Callbacks run only after the tracker is ready, so a callback that writes on open
                // already has its changes tracked.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase db) {
                // Each block below builds the expected TableInfo for one table from its columns,
                // foreign keys and indices. It then reads the real schema with TableInfo.read and
                // throws IllegalStateException if the two differ, so any single mismatched table
                // stops the open. The HashMap capacity equals the number of columns, four here.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsBookmarks = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
                // The Column arguments are name, SQL type, not-null flag and primary-key position.
                // Position 1 marks the sole primary-key column and 0 marks a column outside the
                // key. Here the key column is not null and the other three allow null.
                _columnsBookmarks.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 1));
                _columnsBookmarks.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                false, 0));
                _columnsBookmarks.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                false, 0));
                _columnsBookmarks.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
                // The expected set of foreign keys is empty, so a foreign key found on this table
                // makes the comparison fail.
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesBookmarks = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
                // One unique index over a single column. The true flag is part of the comparison,
                // so a non-unique index with the same name and column fails validation.
                _indicesBookmarks
                        .add(new android.arch.persistence.room.util.TableInfo.Index(StringDecoder.decode(new byte[]{}, ""),
                                true, Arrays.asList(new String[] { StringDecoder.decode(new byte[]{}, "") })));
                final android.arch.persistence.room.util.TableInfo _infoBookmarks = new android.arch.persistence.room.util.TableInfo(StringDecoder.decode(new byte[]{}, ""),
                        _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
                final android.arch.persistence.room.util.TableInfo _existingBookmarks = android.arch.persistence.room.util.TableInfo
                        .read(db, StringDecoder.decode(new byte[]{}, ""));
                // equals compares name, columns, foreign keys and indices. On a mismatch the
                // message concatenates the expected and the found TableInfo, so both schemas can
                // be read side by side.
                if (!_infoBookmarks.equals(_existingBookmarks)) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoBookmarks
                            + StringDecoder.decode(new byte[]{}, "") + _existingBookmarks);
                }
                // Eleven columns. The first put is the primary key, the next six allow null, and
                // the last four, from the eighth put on, are not null.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsPages = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(11);
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 1));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                false, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""), false, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""), false, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
                // From here on the not-null flag is true. A migration must leave these four
                // columns NOT NULL, or validation fails even if their types match.
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{},
                                ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{},
                                ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{},
                                ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
                _columnsPages.put(
                        StringDecoder.decode(new byte[]{},
                                ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysPages = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                // Both sets are empty: this table is expected to have neither foreign keys nor
                // indices.
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesPages = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
                final android.arch.persistence.room.util.TableInfo _infoPages = new android.arch.persistence.room.util.TableInfo(StringDecoder.decode(new byte[]{}, ""),
                        _columnsPages, _foreignKeysPages, _indicesPages);
                final android.arch.persistence.room.util.TableInfo _existingPages = android.arch.persistence.room.util.TableInfo
                        .read(db, StringDecoder.decode(new byte[]{}, ""));
                // Checked only after the previous table passed. An exception stops at the first
                // mismatched table and reports only that one.
                if (!_infoPages.equals(_existingPages)) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoPages
                            + StringDecoder.decode(new byte[]{}, "") + _existingPages);
                }
                // Same shape as the _infoBookmarks check: four columns with the first as primary
                // key, no foreign keys, and one unique single-column index.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsThemes = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
                _columnsThemes.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 1));
                _columnsThemes.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                false, 0));
                _columnsThemes.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                false, 0));
                _columnsThemes.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysThemes = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesThemes = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
                _indicesThemes
                        .add(new android.arch.persistence.room.util.TableInfo.Index(StringDecoder.decode(new byte[]{}, ""),
                                true, Arrays.asList(new String[] { StringDecoder.decode(new byte[]{}, "") })));
                final android.arch.persistence.room.util.TableInfo _infoThemes = new android.arch.persistence.room.util.TableInfo(StringDecoder.decode(new byte[]{}, ""),
                        _columnsThemes, _foreignKeysThemes, _indicesThemes);
                final android.arch.persistence.room.util.TableInfo _existingThemes = android.arch.persistence.room.util.TableInfo
                        .read(db, StringDecoder.decode(new byte[]{}, ""));
                if (!_infoThemes.equals(_existingThemes)) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoThemes
                            + StringDecoder.decode(new byte[]{}, "") + _existingThemes);
                }
                // Three columns, all not null, with the first as primary key. No foreign keys or
                // indices are expected.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsRecords = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
                _columnsRecords.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 1));
                _columnsRecords.put(
                        StringDecoder.decode(new byte[]{},
                                ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 0));
                _columnsRecords.put(
                        StringDecoder.decode(new byte[]{},
                                ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysRecords = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesRecords = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
                final android.arch.persistence.room.util.TableInfo _infoRecords = new android.arch.persistence.room.util.TableInfo(StringDecoder.decode(new byte[]{}, ""),
                        _columnsRecords, _foreignKeysRecords, _indicesRecords);
                // The name read here is decoded separately from the one given to _infoRecords.
                // Both must name the same table, or equals fails on the table name alone.
                final android.arch.persistence.room.util.TableInfo _existingRecords = android.arch.persistence.room.util.TableInfo
                        .read(db, StringDecoder.decode(new byte[]{},
                                ""));
                if (!_infoRecords.equals(_existingRecords)) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{},
                            "") + _infoRecords + StringDecoder.decode(new byte[]{}, "") + _existingRecords);
                }
                // Three not-null columns with the first as primary key, plus one unique index over
                // a single column.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSliders = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
                _columnsSliders.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""),
                                true, 1));
                _columnsSliders.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
                _columnsSliders.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        new android.arch.persistence.room.util.TableInfo.Column(StringDecoder.decode(new byte[]{},
                                ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSliders = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSliders = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
                _indicesSliders
                        .add(new android.arch.persistence.room.util.TableInfo.Index(StringDecoder.decode(new byte[]{},
                                ""), true, Arrays.asList(new String[] { StringDecoder.decode(new byte[]{}, "") })));
                final android.arch.persistence.room.util.TableInfo _infoSliders = new android.arch.persistence.room.util.TableInfo(StringDecoder.decode(new byte[]{}, ""),
                        _columnsSliders, _foreignKeysSliders, _indicesSliders);
                final android.arch.persistence.room.util.TableInfo _existingSliders = android.arch.persistence.room.util.TableInfo
                        .read(db, StringDecoder.decode(new byte[]{},
                                ""));
                // This is the last check. Passing it means all five expected tables matched and
                // Room goes on to open the file.
                if (!_infoSliders.equals(_existingSliders)) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "")
                            + _infoSliders + StringDecoder.decode(new byte[]{}, "") + _existingSliders);
                }
            }
        }, StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""));
        // The helper configuration carries only the context, the file name and the callback above.
        // The factory taken from the Room configuration decides which SQLite implementation backs
        // it.
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build();
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because this work blocks on a write transaction, a
        // schema scan and one DELETE per table.
        super.assertNotMainThread();
        // Opening the writable database first ensures that the connection exists, and it is the
        // same one that the transaction calls on super act on. The deletes below therefore join
        // that transaction.
        android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            java.util.List<String> tables = new java.util.ArrayList<>();
            // Lists user tables from sqlite_master, leaving out Android's metadata table, Room's
            // bookkeeping table and SQLite's internal sqlite_ tables. The try-with-resources
            // closes the cursor before any DELETE runs, so no read is open during the writes.
            try (android.database.Cursor cursor = _db.query("SELECT name FROM sqlite_master WHERE type = ?"
                    + " AND name NOT IN ('android_metadata', 'room_master_table') AND name NOT LIKE 'sqlite_%'",
                    new Object[]{"table"})) {
                // Reads only column 0, the table name. If the query returns no rows, the list
                // stays empty and the transaction commits with nothing deleted.
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            }
            for (String table : tables) {
                // Each name is wrapped in backticks, with any backtick inside it doubled. For
                // example, a`b becomes `a``b` and is read as one identifier. DELETE removes rows
                // but keeps each table and its indices.
                _db.execSQL("DELETE FROM `" + table.replace("`", "``") + "`");
            }
            // Without this call, endTransaction rolls back. An exception from any DELETE therefore
            // leaves every table as it was.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not a DELETE threw. It commits only if setTransactionSuccessful was
            // reached and otherwise rolls back.
            super.endTransaction();
        }
    }

    @Override
    protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
        // Passes this database and five decoded table names. Observers hear only about changes to
        // these five tables, so a table must be added to this list before changes to it can be
        // observed.
        return new android.arch.persistence.room.InvalidationTracker(this,
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Double-checked lazy initialization. The unlocked read serves every call after the first. The
     * second null check inside synchronized(this) makes concurrent first callers share one
     * BookmarkDaoImpl instead of each building its own.
     */
    @Override
    public BookmarkDao getBookmarkDao() {
        if (bookmarkDao != null) {
            return bookmarkDao;
        } else {
            // Locks on this database instance, the same monitor that the other four getters use.
            // Creating two different DAOs at once therefore also waits on one lock.
            synchronized (this) {
                if (bookmarkDao == null) {
                    bookmarkDao = new BookmarkDaoImpl(this);
                }
                return bookmarkDao;
            }
        }
    }

    /**
     * Same lazy pattern as getBookmarkDao. It returns the one HistoryDaoImpl bound to this
     * database, created on first use.
     */
    @Override
    public HistoryDao getHistoryDao() {
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized (this) {
                if (historyDao == null) {
                    historyDao = new HistoryDaoImpl(this);
                }
                return historyDao;
            }
        }
    }

    /**
     * Same lazy pattern as getBookmarkDao. The NotificationDaoImpl is built only when first
     * requested and then reused for the life of this database object.
     */
    @Override
    public NotificationDao getNotificationDao() {
        if (notificationDao != null) {
            return notificationDao;
        } else {
            synchronized (this) {
                if (notificationDao == null) {
                    notificationDao = new NotificationDaoImpl(this);
                }
                return notificationDao;
            }
        }
    }

    /**
     * Same lazy pattern as getBookmarkDao. The check inside the lock repeats the unlocked one,
     * because another thread may have set recordDao while this one waited.
     */
    @Override
    public RecordDao getRecordDao() {
        if (recordDao != null) {
            return recordDao;
        } else {
            synchronized (this) {
                if (recordDao == null) {
                    recordDao = new RecordDaoImpl(this);
                }
                return recordDao;
            }
        }
    }

    /**
     * Same lazy pattern as getBookmarkDao. It returns a single CacheRecordDaoImpl that shares this
     * database's connection, and so also shares the transactions started through it.
     */
    @Override
    public CacheRecordDao getCacheRecordDao() {
        if (cacheRecordDao != null) {
            return cacheRecordDao;
        } else {
            synchronized (this) {
                if (cacheRecordDao == null) {
                    cacheRecordDao = new CacheRecordDaoImpl(this);
                }
                return cacheRecordDao;
            }
        }
    }
}
