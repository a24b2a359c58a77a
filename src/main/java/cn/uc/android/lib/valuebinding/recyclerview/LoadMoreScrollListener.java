/*
 * Calls onLoadMore with the last visible position whenever a downward scroll shows the list's
 * final item.
 */
package cn.uc.android.lib.valuebinding.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the last position when a scroll down reaches the end of the list.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;

    public LoadMoreScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward and sideways scrolls are ignored, as are layout managers other than
        // LinearLayoutManager and its subclasses.
        if (dy <= 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Fires on every such scroll step while the last item stays visible. With 20 items,
        // position 19 triggers it.
        if (last >= layoutManager.getItemCount() - 1) {
            onLoadMore(last);
        }
    }

    public abstract void onLoadMore(int pos);
}
