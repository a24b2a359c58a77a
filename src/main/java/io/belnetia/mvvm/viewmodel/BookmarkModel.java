/*
 * Loads bookmarks from the database for display, tracks which ones the user has selected, and
 * deletes the selected ones in the background. loadBookmarks maps BookmarkEntity rows to Bookmark
 * items off the main thread and publishes them under bookmarksKey. The bookmarks field holds only
 * selected items; toggleBookmark fills and empties it and clearSelection empties it. saveBookmarks
 * hands a copy of that selection to persistBookmarks, which logs an analytics event with each
 * bookmark's host and then deletes the matching rows.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.BookmarkDao;
import io.belnetia.db.model.BookmarkEntity;
import io.belnetia.pojo.Bookmark;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class BookmarkModel extends BaseViewModel {

    public static final String bookmarksKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Holds only the items toggled on, so getBookmarkCount reports the size of the selection, not
     * the number loaded.
     */
    List<Bookmark> bookmarks = new ArrayList<>();

    public void loadBookmarks(Context context) {
        AppDatabase.getInstance(context).getBookmarkDao().getAll()
                .map((Function<List<BookmarkEntity>, List<Bookmark>>) l -> toItems(l))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publishBookmarks);
    }

    private static List<Bookmark> toItems(List<BookmarkEntity> entities) {
        List<Bookmark> result = new ArrayList<>();
        // Null or empty input yields an empty list, so publishBookmarks always receives a non-null
        // list.
        if (entities != null && !entities.isEmpty()) {
            for (BookmarkEntity entity : entities) {
                result.add(new Bookmark(entity));
            }
            return result;
        }
        return result;
    }

    private void publishBookmarks(final List<Bookmark> items) {
        notifyChange(bookmarksKey, items);
    }

    public int getBookmarkCount() {
        return bookmarks.size();
    }

    public void saveBookmarks(Context context) {
        // With nothing selected, no background work is started.
        if (bookmarks.isEmpty()) return;
        // the background save takes its own copy, so toggles go on while it runs
        List<Bookmark> selected = new ArrayList<>(bookmarks);
        bookmarks.clear();
        Completable.fromAction(() -> persistBookmarks(context, selected))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void persistBookmarks(final Context context, final List<Bookmark> bookmarks) {
        final BookmarkDao dao = AppDatabase.getInstance(context).getBookmarkDao();
        final List<BookmarkEntity> entities = new ArrayList<>(bookmarks.size());
        for (Bookmark bookmark : bookmarks) {
            entities.add(bookmark.toEntity());
            // One analytics event is logged per bookmark, carrying only the host part of its URL.
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), HttpUrl.parse(bookmark.getUrl()).host());
        }
        // Clears the copy passed in, not the field; the entities were already built from it, so
        // the delete still covers every item.
        bookmarks.clear();
        dao.deleteAll(entities);
    }

    public void toggleBookmark(final Bookmark bookmark) {
        // The item's own flag and its membership in the selection stay in step: the flag is
        // flipped first, and the item is then added or removed according to the new value.
        bookmark.setSelected(!bookmark.isSelected());
        if (bookmark.isSelected()) {
            bookmarks.add(bookmark);
        } else {
            bookmarks.remove(bookmark);
        }
        notifyChange(bookmarksKey, DataOperation.create(4, bookmark));
    }

    public void clearSelection() {
        for (Bookmark bookmark : bookmarks) {
            bookmark.setSelected(false);
        }
        bookmarks.clear();
    }
}
