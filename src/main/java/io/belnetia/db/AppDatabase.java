package io.belnetia.db;

import android.content.Context;

import com.StringDecoder;

public abstract class AppDatabase extends android.arch.persistence.room.g {
    private static AppDatabase instance;

    public abstract BookmarkDao getThumbnailDao();

    public abstract ItemDao getItemDao();

    public abstract SettingDao getSettingDao();

    public abstract HistoryDao getHistoryDao();

    public abstract LogDao getLogDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            byte[] encoded = new byte[0];
            instance = (AppDatabase) android.arch.persistence.room.f.a(context, AppDatabase.class, StringDecoder.decode(encoded, "")).a(android.arch.persistence.room.g.c.TRUNCATE).a();
        }
        return instance;
    }
}
