/*
 * Keeps a list of domains stored as CacheRecord rows, plus the user's selection among them, and
 * publishes every change under domainsProperty through notifyChange. loadDomains fills the list
 * from the database on an IO thread and delivers it on the main thread. addDomainFromUrl reduces
 * typed text to a host, stores it and registers it with VpnManager, then puts it at the top of the
 * list. selectedDomains is a subset of domains; removeSelectedDomains deletes it from the database
 * and the proxy rules in the background while the visible list changes at once.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.common.util.VpnManager;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.model.CacheRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcceleratedDomainListViewModel extends BaseAndroidViewModel {

    public static final String domainsProperty = StringDecoder.decode(new byte[]{}, "");
    /**
     * Holds only the subscription from the most recent loadDomains call, which dispose ends if it
     * is still active.
     */
    private Disposable subscription;

    private List<CacheRecord> domains = new ArrayList<>();
    /**
     * Records the user has picked; the contains check in selectDomain keeps each record in it at
     * most once.
     */
    private List<CacheRecord> selectedDomains = new ArrayList<>();

    public AcceleratedDomainListViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadDomains() {
        subscription = AppDatabase.getInstance(getApp().getApplicationContext()).getCacheRecordDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> updateDomains(records));
    }

    /**
     * Each emission from getAll replaces the list wholesale and is sent to observers as a full
     * list rather than as a single-item change.
     */
    private void updateDomains(final List<CacheRecord> records) {
        domains = records;
        notifyChange(domainsProperty, records);
    }

    public void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public boolean addDomainFromUrl(final String input) {
        if (input == null) return false;
        // Lowercasing first makes the later checks and the stored key independent of the letter
        // case typed.
        String domain = input.toLowerCase();
        if (!domain.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }
        domain = domain.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");
        // remove path
        int end = domain.indexOf('/');
        if (end != -1) {
            domain = domain.substring(0, end);
        }
        // keep only the part after the first '@'
        end = domain.indexOf('@');
        if (end != -1) {
            domain = domain.substring(end + 1);
        }
        final Matcher matcher = Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(domain);
        if (!matcher.matches() || domain.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }
        // Hosts of three characters or fewer are refused even after passing the pattern, so "a.b"
        // returns false.
        if (domain.length() > 3) {
            CacheRecord domainRecord = CacheRecord.withKey(domain);
            // The record is written and registered on an IO thread, and only after that Observable
            // completes is it added to the visible list on the main thread; the method has already
            // returned true by then, so true means the work was queued, not that it finished.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(i -> { saveDomain(domainRecord, i); })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> insertDomain(domainRecord))
                    .subscribe();
            return true;
        }
        return false;
    }

    private void saveDomain(CacheRecord record, Integer i) {
        // The id returned by insert is written back into the same record object that insertDomain
        // later adds to the list, so the list entry carries its database id.
        record.id = AppDatabase.getInstance(getApp().getApplicationContext()).getCacheRecordDao().insert(record);
        VpnManager.getInstance().addProxyRule(record.key);
        VpnManager.getInstance().sendCommand(StringDecoder.decode(new byte[]{}, ""), record.key);
    }

    private void insertDomain(CacheRecord record) {
        // Front insertion keeps the newest domain first, and observers receive only this record
        // rather than the whole list.
        domains.add(0, record);
        notifyChange(domainsProperty, DataOperation.create(0, record));
    }

    public void removeSelectedDomains() {
        if (!selectedDomains.isEmpty()) {
            // the background delete takes its own copy, so the selection is cleared here
            List<CacheRecord> selected = new ArrayList<>(selectedDomains);
            Completable.fromAction(() -> deleteSelectedFromDb(selected))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
            // removeAll compares with CacheRecord.equals, so every record equal to a selected one
            // is dropped from the view.
            domains.removeAll(selectedDomains);
            selectedDomains.clear();
            notifyChange(domainsProperty, domains);
        }
    }

    private void deleteSelectedFromDb(List<CacheRecord> selectedDomains) {
        AppDatabase.getInstance(getApp().getApplicationContext()).getCacheRecordDao().deleteAll(selectedDomains);
        for (CacheRecord record : selectedDomains) {
            VpnManager.getInstance().removeProxyRule(record.key);
        }
        // This clears the copy made in removeSelectedDomains, because the parameter shadows the
        // field of the same name.
        selectedDomains.clear();
    }

    public void selectDomain(CacheRecord domain) {
        // The change is published even when the record was already selected, so its row is redrawn
        // either way.
        if (!selectedDomains.contains(domain)) selectedDomains.add(domain);
        notifyChange(domainsProperty, DataOperation.create(4, domain));
    }

    public boolean isSelected(CacheRecord record) {
        return selectedDomains.contains(record);
    }

    public void deselectDomain(CacheRecord domain) {
        selectedDomains.remove(domain);
        notifyChange(domainsProperty, DataOperation.create(4, domain));
    }

    public void clearSelection() {
        // Unlike the other selection methods this sends no notification, so the view is not told
        // to redraw.
        selectedDomains.clear();
    }

    public void selectAll() {
        selectedDomains.clear();
        // The selection becomes a copy of the current domains, so domains added later are not
        // selected.
        selectedDomains.addAll(domains);
        notifyChange(domainsProperty, domains);
    }

    public int getSelectedCount() {
        return selectedDomains.size();
    }

    public int getDomainCount() {
        return domains.size();
    }
}
