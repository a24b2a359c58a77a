package io.belnetia.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.StringDecoder;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract BookmarkDao getThumbnailDao();

    public abstract ItemDao getItemDao();

    public abstract RecordDao getSettingDao();

    public abstract NoteDao getPageDao();

    public abstract ItemDao2 getLogDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            byte[] encoded = new byte[0];
            instance = (AppDatabase) Room.databaseBuilder(context, AppDatabase.class, StringDecoder.decode(encoded, "")).setJournalMode(RoomDatabase.JournalMode.TRUNCATE).build();
        }
        return instance;
    }
}
