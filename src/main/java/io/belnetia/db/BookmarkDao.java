/*
 * Declares bookmark storage: insert one, delete a list, watch all bookmarks as a Flowable, and run
 * a one-shot limited search.
 */
package io.belnetia.db;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.BookmarkEntity;

import java.util.List;

public interface BookmarkDao {
    void insert(BookmarkEntity bookmark);

    void deleteAll(List<BookmarkEntity> bookmarks);

    Flowable<List<BookmarkEntity>> getAll();

    Single<List<BookmarkEntity>> searchBookmarks(String query, int limit);
}
