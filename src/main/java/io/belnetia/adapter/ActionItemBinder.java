/*
 * Renders ActionItem entries of a GuideItem list in a RecyclerView through the valuebinding
 * ItemBinding contract. getLayoutRes names the row layout, the predicate from getDataTypeTeller
 * claims only ActionItem instances, and the lambda from getDataBinder forwards each matching row
 * to bind. bind styles and fills the title, sets the icon and attaches a click handler that calls
 * perform on the item.
 */
package io.belnetia.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.DataViewFinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemBinding;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataBinder;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemDataTypeTeller;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding.ItemViewBinder;
import io.belnetia.R;
import io.belnetia.pojo.guide.ActionItem;
import io.belnetia.pojo.guide.GuideItem;

public class ActionItemBinder implements ItemBinding<GuideItem> {
    @Override
    public int getLayoutRes() {
        return R.layout.layout_action_item;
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
        // The cast relies on the type teller routing only ActionItem data here; any other
        // GuideItem would throw ClassCastException.
        ActionItem actionItem = (ActionItem) data;

        // Highlighted actions are shown in bold red
        TextView titleView = (TextView) finder.findView(R.id.tv_title);
        if (actionItem.isHighlighted()) {
            titleView.setTextColor(0xffff0000);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            // Both branches set colour and typeface, so a recycled row that was highlighted before
            // does not keep the bold styling.
            titleView.setTextColor(0x8a000000);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        finder.bindData(R.id.tv_title, actionItem.getTitle());
        ((RoundedImageView)finder.findView(R.id.iv_site_icon)).setImageResource(actionItem.getIconRes());

        // A new listener replaces the old one on every bind, and it captures actionItem rather
        // than the position, so a recycled view always acts on the item it currently shows.
        finder.getItemView().setOnClickListener(v -> handleClick(actionItem, v));
    }

    private static void handleClick(ActionItem item, View view) {
        // The clicked view is ignored; the action is left entirely to the item's perform method.
        item.perform();
    }

    private static boolean matches(GuideItem item) {
        return item instanceof ActionItem;
    }

    @Nullable
    @Override
    public ItemDataTypeTeller<GuideItem> getDataTypeTeller() {
        return item -> matches(item);
    }
}
