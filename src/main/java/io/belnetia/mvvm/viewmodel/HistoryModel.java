/*
 * Loads history entries from the database in pages of 50 and publishes them under itemsKey. It
 * also tracks the entries the user has selected, which can be deleted together. Database reads and
 * deletes run on the io scheduler, and page results come back on the main thread before they are
 * posted. toggleItem keeps each entry's selected flag and the selection list in step, and
 * clearSelection resets both. persistAll hands a copy of the selection to a background job that
 * deletes those rows and logs one analytics event per entry.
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
import io.belnetia.db.HistoryDao;
import io.belnetia.db.model.HistoryEntity;
import io.belnetia.pojo.HistoryItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class HistoryModel extends BaseViewModel {
    public static final String itemsKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Holds the current selection, not the loaded page: toggleItem adds and removes entries, while
     * persistAll and clearSelection empty it.
     */
    List<HistoryItem> items = new ArrayList<>();

    public HistoryModel() {
    }

    public void loadHistory(Context ctx, int page) {
        // Asks the DAO for a page with size 50 at the given page number, converts the rows off the
        // main thread, and passes the same page number on to publishItems.
        AppDatabase.getInstance(ctx)
                .getHistoryDao()
                .getItemsPage(50, page)
                .map((Function<List<HistoryEntity>, List>) HistoryModel::toItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> publishItems(page, list));
    }

    private static List toItems(List items) {
        List<HistoryItem> list = new ArrayList<>();
        // A null or empty query result becomes an empty list, so publishItems never receives null.
        if (items != null && !items.isEmpty()) {
            for (HistoryEntity e : (List<HistoryEntity>)items) {
                list.add(new HistoryItem(e));
            }
        }
        return list;
    }

    private void publishItems(int page, List items) {
        // Page 0 replaces the whole published value with the plain list; any later page is posted
        // as a DataOperation with code 3 wrapping only the new items.
        if (page == 0) {
            postValue(itemsKey, items);
        } else {
            postValue(itemsKey, DataOperation.create(3, items));
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public void persistAll(Context ctx) {
        // With nothing selected, no background job is started.
        if (items.isEmpty()) return;
        // the background flush takes its own copy, so toggles go on while it runs
        List<HistoryItem> selected = new ArrayList<>(items);
        // The selection is emptied before the job runs, so an immediate second call sees no items
        // and returns.
        items.clear();

        // Nothing observes the outcome, so completion or failure of the delete is not reported
        // back.
        Completable.fromAction(() -> flushItems(ctx, selected))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void flushItems(Context ctx, List<HistoryItem> items) {
        HistoryDao dao = AppDatabase.getInstance(ctx).getHistoryDao();

        List<HistoryEntity> f = new ArrayList<>(items.size());
        for (HistoryItem b : items) {
            f.add(b.toEntity());
            // One analytics event per deleted entry, carrying the host parsed from that entry's
            // URL.
            AnalyticsLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), HttpUrl.parse(b.getUrl()).host());
        }
        items.clear();
        // All rows are deleted in a single DAO call once every entity has been built.
        dao.deleteAll(f);
    }

    public void toggleItem(HistoryItem e) {
        // The flag is flipped first, and its new value decides whether the item joins or leaves
        // the selection.
        e.setSelected(!e.isSelected());
        if (e.isSelected()) {
            items.add(e);
        } else {
            items.remove(e);
        }

        // Posts only the changed item, wrapped with code 4, instead of reposting the whole list.
        postValue(itemsKey, DataOperation.create(4, e));
    }

    public void clearSelection() {
        // Unmarks each selected item before emptying the list; nothing is posted, so observers are
        // not notified.
        for (HistoryItem i : items) {
            i.setSelected(false);
        }
        items.clear();
    }
}
