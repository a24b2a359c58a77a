/*
 * Builds the home list and publishes it under listKey. Local share items, a sponsored entry and,
 * when an interstitial ad is already loaded, an ad entry are posted at once. Remote share items
 * are then fetched on the io scheduler and appended when they arrive on the main thread. The
 * fetch's subscription is kept so release can dispose it. getItemType reads whatever list is
 * currently posted.
 */
package io.belnetia.mvvm.viewmodel;

import android.widget.Toast;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.common.share.ShareItemFactory;
import io.belnetia.common.util.InterstitialAdManager;
import io.belnetia.mvvm.view.SponsoredView;
import io.belnetia.pojo.guide.ActionItem;
import io.belnetia.pojo.guide.GuideItem;

import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends BaseViewModel {
    public static final String listKey = StringDecoder.decode(new byte[]{}, "");
    private List<Object> items = new ArrayList<>();
    /**
     * Handle for the remote fetch; each loadItems call overwrites it, and release disposes it.
     */
    private Disposable subscription;

    public HomeViewModel() {
        super();
    }

    public int getItemType(int position) {
        List<GuideItem> list = (List<GuideItem>) getValue(listKey);
        // Returns 1 for every position until a list is posted; after that, each element is cast to
        // GuideItem for its view type.
        if (list == null) return 1;
        else return ((GuideItem)list.get(position)).getViewType();
    }

    @Override
    public void release() {
        super.release();
        // Disposes only a live subscription, so release works when loadItems never ran or the
        // fetch already finished.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public void loadItems(EasyFragment fragment) {
        List<Object> actions = new ArrayList<>();
        actions.addAll(ShareItemFactory.getShareItems(fragment.getContext()));
        actions.add(new ActionItem(() -> showSponsored(fragment),
                StringDecoder.decode(new byte[]{}, ""), R.drawable.ic_sponsored, true));

        // The ad entry depends on the ad's state at build time; a later load does not add it.
        if (InterstitialAdManager.getInstance().isLoaded()) {
            actions.add(new ActionItem(() -> showAdNotice(fragment), StringDecoder.decode(new byte[]{}, ""), R.drawable.ic_ad, false));
        }
        // Local entries go out before the remote fetch starts, so the list shows without waiting
        // on the network.
        postValue(listKey, actions);

        subscription = Observable.just(fragment.getContext())
                .map(ShareItemFactory::getRemoteShareItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::appendItems);
    }

    private static void showSponsored(EasyFragment fragment) {
        new SponsoredView().show(fragment.getNavigator(), true);
    }

    private static void showAdNotice(EasyFragment fragment) {
        // No listener is passed; only a result of 1 shows the toast.
        int r = InterstitialAdManager.getInstance().showAd((com.google.android.gms.ads.AdListener) null);
        if (r == 1) {
            Toast.makeText(fragment.getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }
    }

    private void appendItems(List it) {
        // An empty remote result changes nothing; otherwise the posted list is extended in place
        // and the same instance is posted again.
        if (!it.isEmpty()) {
            List<Object> list = (List<Object>) getValue(listKey);
            list.addAll(it);
            postValue(listKey, list);
        }
    }

}
