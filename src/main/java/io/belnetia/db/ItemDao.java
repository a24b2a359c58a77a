package io.belnetia.db;

import io.c.f_2;
import io.c.s;
import io.belnetia.db.model.HistoryEntity;

import java.util.List;

public interface ItemDao {
    void insert(HistoryEntity appItem);

    void insertAll(List<HistoryEntity> items);

    f_2<List<HistoryEntity>> getItemsPage(int limit, int offset);

    s<List<HistoryEntity>> searchItems(String query, int limit);
}
