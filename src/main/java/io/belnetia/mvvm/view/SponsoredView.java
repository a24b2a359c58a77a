/*
 * Lists sponsored items in a recycler view bound to its view model and shows a loading state until
 * the view model reports back. onViewCreated wires the title, back icon and list binding and
 * observes a load flag, and loadData starts the fetch. Tapping a row's install button downloads
 * that item's URL through TabManager and closes the screen.
 */
package io.belnetia.mvvm.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.uc.android.lib.easyfragment.annotation.ContentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.SponsoredModel;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.SponsoredItem;

@ContentLayout(layout = R.layout.layout_recycler_view, container = R.id.easyfragment_layout_content_container)
public class SponsoredView extends BaseView<SponsoredModel> {

    @InjectView(id = R.id.rv_list)
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarTitle(StringDecoder.decode(new byte[]{}, ""));
        setNavigationIcon(R.drawable.fm_ic_back, this::onRetryClick);

            // The first item callback wires the install button through an ItemViewFinder; the
            // second fills each row's data and stores the item as the row's tag, which
            // onInstallClick reads back.
            RecyclerViewBinding binding = new RecyclerViewBinding.Builder()
                    .setRecyclerView(recyclerView)
                    .setLayoutManager(new FixBugLinearLayoutManager(getContext()))
                    .addItemType(R.layout.layout_sponsored_item, this::bindInstallButton, SponsoredView::bindItem)
                    .build();

            bindValue(StringDecoder.decode(new byte[]{}, ""), binding);
            observeValue(StringDecoder.decode(new byte[]{}, ""), this::onLoadResult);
            showLoading();
    }

    /**
     * The navigation icon only closes the screen with false, the same close used after an install.
     */
    private void onRetryClick(View view) {
        close(false);
    }

    private void bindInstallButton(RecyclerView rv, RecyclerViewBinding.ItemViewFinder holder) {
        holder.findView(R.id.btn_install).setOnClickListener(v -> {
            onInstallClick(holder, v);
        });
    }

    private void onInstallClick(RecyclerViewBinding.ItemViewFinder holder, View view) {
        // Depends on bindItem having tagged this row with its item before the button is clicked.
        SponsoredItem item = (SponsoredItem) holder.getItemView().getTag();
        TabManager.getInstance().download(getActivity(), item.downloadUrl);
        close(false);
    }

    private static void bindItem(RecyclerView view, RecyclerViewBinding.DataViewFinder holder, SponsoredItem item, int position) {
        holder.bindData(R.id.iv_icon, item.icon);
        holder.bindData(R.id.tv_title, item.title);
        holder.bindData(R.id.tv_desc, item.description);
        holder.getItemView().setTag(item);
    }

    private void onLoadResult(Boolean loaded) {
        // True swaps the loading state for the list; false replaces it with an error message.
        if (loaded) {
            showContent();
        } else {
            showErrorMessage(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    public void loadData() {
        // Only starts the fetch; the outcome arrives later through the flag observed in
        // onViewCreated and handled by onLoadResult.
        super.loadData();
        getViewModel().loadSponsoredItems();
    }
}
