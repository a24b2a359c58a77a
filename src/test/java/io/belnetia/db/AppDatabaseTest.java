/*
 * Builds a fresh in-memory Room AppDatabase for each call to stopsAtHiddenSql and runs one DAO job
 * on it, expecting an SQLiteException somewhere in the job's cause chain. The jobs cover inserts,
 * RxJava reads forced with blockingFirst or blockingGet, limited searches, updates and range
 * deletes. getInstance is tested on its own and throws IllegalArgumentException before any SQL
 * runs.
 */
package io.belnetia.db;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.database.sqlite.SQLiteException;

import io.belnetia.db.model.BookmarkEntity;
import io.belnetia.db.model.CacheRecord;
import io.belnetia.db.model.HistoryEntity;
import io.belnetia.db.model.Item;
import io.belnetia.db.model.Record;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Every statement of the database is hidden (""), so the tables are never made: each job goes
 * through Room and its DAO down to SQLite, which refuses the empty statement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    /**
     * Reassigned by every stopsAtHiddenSql call before the job runs; the lambdas read this field
     * when they run, so each sees the database just built.
     */
    private AppDatabase db;

    /** Runs the job on a database that was never opened, so that its opening is part of the job. */
    private void stopsAtHiddenSql(ThrowingRunnable job) {
        // allowMainThreadQueries lets the DAO run on the test thread; without it Room would refuse
        // the synchronous calls before they reach SQLite.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        Throwable error = assertThrows(Throwable.class, job);
        // Room and RxJava may wrap the SQL failure, so the cause chain is walked to the first
        // SQLiteException; if there is none, the deepest cause fails the assertion and becomes its
        // message.
        while (!(error instanceof SQLiteException) && error.getCause() != null) {
            error = error.getCause();
        }
        assertTrue(String.valueOf(error), error instanceof SQLiteException);
    }

    @Test
    public void theDatabaseNameIsHidden() {
        assertThrows(IllegalArgumentException.class, () -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void bookmarksGoThroughTheirDao() {
        stopsAtHiddenSql(() -> db.getBookmarkDao().insert(new BookmarkEntity("Title", "https://example.com/", null)));
        // blockingFirst makes the Flowable query now, so its failure reaches assertThrows on this
        // thread.
        stopsAtHiddenSql(() -> db.getBookmarkDao().getAll().blockingFirst());
        stopsAtHiddenSql(() -> db.getBookmarkDao().searchBookmarks("exa", 5).blockingGet());
        stopsAtHiddenSql(() -> db.getBookmarkDao().deleteAll(Collections.singletonList(new BookmarkEntity("t", "u", null))));
    }

    @Test
    public void historyGoesThroughItsDao() {
        stopsAtHiddenSql(() -> db.getHistoryDao().insert(new HistoryEntity("Title", "https://example.com/", null)));
        stopsAtHiddenSql(() -> db.getHistoryDao().getItemsPage(50, 0).blockingFirst());
        stopsAtHiddenSql(() -> db.getHistoryDao().searchItems("exa", 5).blockingGet());
    }

    @Test
    public void notificationRecordsGoThroughTheirDao() {
        Item item = new Item();
        item.id = 7;
        stopsAtHiddenSql(() -> db.getNotificationDao().insert(item));
        stopsAtHiddenSql(() -> db.getNotificationDao().findItem(7));
        stopsAtHiddenSql(() -> db.getNotificationDao().observeItems(System.currentTimeMillis()).blockingGet());
        stopsAtHiddenSql(() -> db.getNotificationDao().update(item));
    }

    @Test
    public void acceleratedDomainsAndRecordsGoThroughTheirDaos() {
        stopsAtHiddenSql(() -> db.getCacheRecordDao().insert(CacheRecord.withKey("example.com")));
        stopsAtHiddenSql(() -> db.getCacheRecordDao().getAll().blockingFirst());
        stopsAtHiddenSql(() -> db.getRecordDao().insert(new Record(1, 10, 20)));
        stopsAtHiddenSql(() -> db.getRecordDao().deleteRange(0, 30));
    }
}
