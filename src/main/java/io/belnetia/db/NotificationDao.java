/*
 * Declares the storage operations for notification Items: single and batch writes, a lookup by id,
 * and three list reads that each take one long argument, one of them deferred as a Maybe.
 */
package io.belnetia.db;

import io.reactivex.Maybe;
import io.belnetia.db.model.Item;

import java.util.List;

public interface NotificationDao {
    void insert(Item e);

    void updateAll(List<Item> elements);

    void update(Item elements);

    void deleteAll(List<Item> elements);

    List<Item> fetchItems(long lastInitTime);

    Item findItem(int id);

    List<Item> loadItems(long lastInitTime);

    Maybe<List<Item>> observeItems(long lastInitTime);
}
