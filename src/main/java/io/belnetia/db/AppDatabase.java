/*
 * Keeps one lazily built Room database that supplies five DAO accessors, which Room implements.
 */
package io.belnetia.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.StringDecoder;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract BookmarkDao getBookmarkDao();

    public abstract HistoryDao getHistoryDao();

    public abstract RecordDao getRecordDao();

    public abstract CacheRecordDao getCacheRecordDao();

    public abstract NotificationDao getNotificationDao();

    /**
     * The first call builds the database with a decoded name and truncate journal mode. Later
     * calls return that same instance and ignore their context.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            byte[] encoded = new byte[0];
            instance = (AppDatabase) Room.databaseBuilder(context, AppDatabase.class, StringDecoder.decode(encoded, "")).setJournalMode(RoomDatabase.JournalMode.TRUNCATE).build();
        }
        return instance;
    }
}
