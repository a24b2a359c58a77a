/*
 * Binds RecommendItem entries whose type equals 1 to the layout that carries a description.
 * matches checks both the class and the type code, and bind fills the title, icon and description
 * through the finder's bindData. RecommendItemBinder uses the opposite type test, so between these
 * two binders each RecommendItem is claimed by exactly one.
 */
package io.belnetia.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.DataViewFinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemBinding;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataBinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataTypeTeller;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewBinder;
import io.belnetia.R;
import io.belnetia.pojo.guide.GuideItem;
import io.belnetia.pojo.guide.RecommendItem;

public class RecommendDescItemBinder implements ItemBinding<GuideItem> {
    @Override
    public int getLayoutRes() {
        return R.layout.layout_recommend_desc_item;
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
        RecommendItem recommendItem = (RecommendItem) data;
        // The title is read through the GuideItem getter, while the icon and description need the
        // RecommendItem cast. The icon is passed to bindData rather than set with setImageResource
        // as in the hot-site binder.
        finder.bindData(R.id.tv_title, data.getTitle());
        finder.bindData(R.id.iv_site_icon, recommendItem.getIcon());
        finder.bindData(R.id.tv_desc, recommendItem.getDescription());
    }

    private static boolean matches(GuideItem item) {
        // instanceof is checked first, so the cast inside the type test cannot fail. For example,
        // a RecommendItem of type 2 returns false here and is taken by RecommendItemBinder.
        return item instanceof RecommendItem && ((RecommendItem)item).getType() == 1;
    }

    @Nullable
    @Override
    public ItemDataTypeTeller<GuideItem> getDataTypeTeller() {
        return item -> matches(item);
    }
}
