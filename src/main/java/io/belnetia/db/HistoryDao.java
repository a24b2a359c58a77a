/*
 * Declares history storage: single insert, batch delete, a paged Flowable taking limit then
 * offset, and a one-shot search capped by limit.
 */
package io.belnetia.db;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.HistoryEntity;

import java.util.List;

public interface HistoryDao {
    void insert(HistoryEntity appItem);

    void deleteAll(List<HistoryEntity> items);

    Flowable<List<HistoryEntity>> getItemsPage(int limit, int offset);

    Single<List<HistoryEntity>> searchItems(String query, int limit);
}
