/*
 * Renders ChannelHeaderItem entries as section headers with a channel name and an optional "more"
 * button. A click listener given at construction is kept in a field and attached on every data
 * bind; the no-argument constructor passes null, which hides the button. The view binder targets
 * bindEmpty, which does nothing, and the data binder forwards to bind. Unlike the other binders,
 * bind is an instance method because it reads that field.
 */
package io.belnetia.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.DataViewFinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemBinding;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataBinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataTypeTeller;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewBinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewFinder;
import io.belnetia.R;
import io.belnetia.pojo.guide.ChannelHeaderItem;
import io.belnetia.pojo.guide.GuideItem;

public class WebsiteHeaderBinder implements ItemBinding<GuideItem> {
    /**
     * Set only by the constructor; null means headers render without the more button. The same
     * listener instance is shared by every header row this binder binds.
     */
    private View.OnClickListener clickListener;

    public WebsiteHeaderBinder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public WebsiteHeaderBinder() {
        // Delegates with null, which gives headers whose more button is GONE.
        this(null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_website_header;
    }

    @NonNull
    @Override
    public ItemViewBinder getItemViewBinder() {
        return (parent, finder) -> bindEmpty(parent, finder);
    }

    @NonNull
    @Override
    public ItemDataBinder<GuideItem> getDataBinder() {
        return (parent, finder, data, position) -> bind(parent, finder, data, position);
    }

    private void bind(RecyclerView parent, DataViewFinder finder, GuideItem data, int position) {
        // The cast relies on matches admitting only ChannelHeaderItem data.
        ChannelHeaderItem channelHeaderItem = (ChannelHeaderItem) data;
        finder.bindData(R.id.tv_channel_name, channelHeaderItem.getTitle());
        // The "more" button is only shown when a listener was supplied
        TextView moreView = (TextView) finder.findView(R.id.tv_btn_more);
        if (clickListener != null) {
            // Visibility is set in both branches so a recycled row always matches the listener
            // state. The listener receives the button view, and no item data is attached to that
            // view here.
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(clickListener);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    private static boolean matches(GuideItem item) {
        return item instanceof ChannelHeaderItem;
    }

    @Nullable
    @Override
    public ItemDataTypeTeller<GuideItem> getDataTypeTeller() {
        return item -> matches(item);
    }

    /**
     * Has no body, so the view-stage binding leaves the inflated header untouched and all work
     * happens in bind.
     */
    private static void bindEmpty(RecyclerView parent, ItemViewFinder finder) {
    }
}
