/*
 * Builds the home page as a four-column grid of mixed guide items above a banner ad. onViewCreated
 * sets up the grid and its binding, asks the view model to load items, and then starts the ad and
 * ties it to the fragment lifecycle. Each item type has its own binder, and the view model decides
 * how many of the four columns each position spans. Taps reach handleItem, which opens URLs
 * through TabManager, can first show a dialog for recommendations, and logs an analytics event.
 * Another event is logged each time the page becomes visible.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.FragmentLifecycleListener;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;

import com.StringDecoder;
import com.google.android.gms.ads.AdView;

import io.belnetia.R;
import io.belnetia.adapter.ActionItemBinder;
import io.belnetia.adapter.HotSiteItemBinder;
import io.belnetia.adapter.RecommendDescItemBinder;
import io.belnetia.adapter.RecommendItemBinder;
import io.belnetia.adapter.SpaceItemBinder;
import io.belnetia.adapter.WebsiteHeaderBinder;
import io.belnetia.analytics.AnalyticsLogger;
import io.belnetia.common.util.AdLoader;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.HomeViewModel;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.guide.ActionItem;
import io.belnetia.pojo.guide.AppShareItem;
import io.belnetia.pojo.guide.GuideItem;
import io.belnetia.pojo.guide.RecommendItem;

@FragmentLayout(
        layout = R.layout.layout_recycler_ad_view,
        container = R.id.easyfragment_layout_content_container
)
public class HomeView extends BaseView<HomeViewModel> {

    /**
     * Screen name sent with the visibility event in setUserVisibleHint.
     */
    private static final String SCREEN_NAME = StringDecoder.parse(new byte[]{}, "");
    private RecyclerView contentList;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        showContentNow();
        getViewModel().loadItems(this);

        ensureToolbar();

    }

    /**
     * Loads the banner ad and forwards resume, pause and destroy to it so it follows the
     * fragment's lifecycle.
     */
    private void ensureToolbar() {
        final AdView adView = findView(R.id.ad_view);
        AdLoader.loadAd(adView);

        addLifecycleListener(new FragmentLifecycleListener() {
            @Override
            public void onResume() {
                super.onResume();
                adView.resume();
            }

            @Override
            public void onPause() {
                super.onPause();
                adView.pause();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                adView.destroy();
            }
        });
    }

    private void showContentNow() {

        contentList = findView(R.id.rv_list);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // The span of each position is the view model's getItemType value: with four columns, 4
        // fills a whole row and 1 takes a quarter of it. Values above 4 are not valid span sizes
        // for this grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getViewModel().getItemType(position);
            }
        });

        // One binder per item type; a tap on any row goes to onItemClick.
        RecyclerViewBinding recyclerViewBinding = new RecyclerViewBinding.Builder()
                .setRecyclerView(contentList)
                .setLayoutManager(gridLayoutManager)
                .setItemClickListener(this::onItemClick)
                .addItemType(new ActionItemBinder())
                .addItemType(new WebsiteHeaderBinder())
                .addItemType(new RecommendDescItemBinder())
                .addItemType(new RecommendItemBinder())
                .addItemType(new HotSiteItemBinder())
                .addItemType(new SpaceItemBinder())
                .build();

        bindValue(StringDecoder.parse(new byte[]{}, ""), recyclerViewBinding);
    }

    private void onItemClick(View view, GuideItem model, int position) {
        handleItem(model);
    }

    private void handleItem(GuideItem model) {

        // Share items open their URL at once and log an event with the item's name and its id as a
        // string.
        if (model instanceof AppShareItem) {
            TabManager.getInstance().openUrl(getActivity(), ((AppShareItem) model).getUrl());
            AnalyticsLogger.logEvent(StringDecoder.parse(new byte[]{}, ""),
                    StringDecoder.parse(new byte[]{}, ""), model.getName(),
                    StringDecoder.parse(new byte[]{}, ""),
                    String.valueOf(((AppShareItem) model).getId()));
        } else if (model instanceof RecommendItem) {

            RecommendItem recommendItem = (RecommendItem) model;
            // A recommendation with no message opens directly. One with a message first shows a
            // dialog whose positive button, labelled with the ok string when no button text is
            // given, opens the URL; cancel only closes the dialog.
            if (TextUtils.isEmpty(recommendItem.getMessage())) {

                TabManager.getInstance().openUrl(getActivity(), recommendItem.getUrl());
            } else {

                new AlertDialog.Builder(getContext())
                        .setTitle(recommendItem.getTitle())
                        .setMessage(recommendItem.getMessage())
                        .setPositiveButton(TextUtils.isEmpty(recommendItem.getButtonText()) ? getString(R.string.ok) : recommendItem.getButtonText(),
                                (dialog, which) -> onConfirmOpen(recommendItem, dialog, which))
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }


            // Logged on every recommendation tap, whether or not the user goes on to open the URL.
            AnalyticsLogger.logEvent(StringDecoder.parse(new byte[]{}, ""),
                    StringDecoder.parse(new byte[]{}, ""), model.getName());
        } else if (model instanceof ActionItem) {
            // Action items only log an event here; any other GuideItem type is ignored.
            AnalyticsLogger.logEvent(StringDecoder.parse(new byte[]{}, ""),
                    StringDecoder.parse(new byte[]{}, ""), model.getName());
        }
    }

    private void onConfirmOpen(RecommendItem recommendItem, DialogInterface dialog, int which) {

        TabManager.getInstance().openUrl(getActivity(), recommendItem.getUrl());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Logs the screen view only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {

            AnalyticsLogger.logEvent(StringDecoder.parse(new byte[]{}, ""), StringDecoder.parse(new byte[]{}, ""),
                    SCREEN_NAME);
        }
    }
}
