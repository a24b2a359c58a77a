/*
 * Renders SpaceItem entries as blank spacer rows. The type teller accepts only SpaceItem, and bind
 * resizes the inflated row view instead of filling any child views, giving it the full parent
 * width and the item's own height. No view-level binder or click handling takes part.
 */
package io.belnetia.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.DataViewFinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemBinding;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataBinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataTypeTeller;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewBinder;
import io.belnetia.R;
import io.belnetia.pojo.guide.GuideItem;
import io.belnetia.pojo.guide.SpaceItem;

public class SpaceItemBinder implements ItemBinding<GuideItem> {
    @Override
    public int getLayoutRes() {
        return R.layout.layout_space_item;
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
        // The cast relies on matches having admitted only SpaceItem data.
        SpaceItem spaceItem = (SpaceItem) data;
        // Fresh LayoutParams are set on every bind, so a recycled spacer takes the height of the
        // item it now shows. The height is used directly as a pixel size, so a getHeight() of 24
        // yields a row 24 pixels tall.
        finder.getItemView().setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        spaceItem.getHeight()
                )
        );
    }

    private static boolean matches(GuideItem item) {
        return item instanceof SpaceItem;
    }

    @Nullable
    @Override
    public ItemDataTypeTeller<GuideItem> getDataTypeTeller() {
        return item -> matches(item);
    }
}
