/*
 * Binds AppShareItem entries of a GuideItem list to the hot-site row layout. The type teller
 * accepts only AppShareItem, and the lambda from getDataBinder passes each matching item to bind,
 * which writes its title and sets its icon resource. Unlike the action row, this row has no click
 * handling and no conditional styling.
 */
package io.belnetia.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.DataViewFinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemBinding;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataBinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataTypeTeller;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewBinder;
import io.belnetia.R;
import io.belnetia.pojo.guide.AppShareItem;
import io.belnetia.pojo.guide.GuideItem;

public class HotSiteItemBinder implements ItemBinding<GuideItem> {
    @Override
    public int getLayoutRes() {
        return R.layout.layout_hot_site_item;
    }

    @NonNull
    @Override
    public ItemViewBinder getItemViewBinder() {
        return null;
    }

    @NonNull
    @Override
    public ItemDataBinder<GuideItem> getDataBinder() {
        return (parent, finder, data, position) -> bind(parent, finder, data, position);
    }

    private static void bind(RecyclerView parent, DataViewFinder finder, GuideItem data, int position) {
        // The cast holds only because matches admits AppShareItem alone; other data would throw
        // ClassCastException here.
        AppShareItem shareItem = (AppShareItem) data;
        // The title goes through the finder's bindData, while the icon is set directly as a
        // drawable resource id on the RoundedImageView looked up by id.
        finder.bindData(R.id.tv_title, shareItem.getTitle());
        ((RoundedImageView)finder.findView(R.id.iv_site_icon)).setImageResource(shareItem.getIconRes());
    }

    private static boolean matches(GuideItem item) {
        return item instanceof AppShareItem;
    }

    @Nullable
    @Override
    public ItemDataTypeTeller<GuideItem> getDataTypeTeller() {
        return item -> matches(item);
    }
}
