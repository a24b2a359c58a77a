/*
 * Wraps another RecyclerView adapter so fixed header views come before its rows and fixed footer
 * views after them. Headers get view types counted up from Integer.MIN_VALUE and footers from
 * Integer.MIN_VALUE / 2. Every other position goes to the wrapped adapter, shifted back by the
 * header count.
 */
package cn.uc.android.lib.valuebinding.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views before and footer views after the rows of the adapter it wraps.
 */
public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types run upward from this value, one per header; e.g. the header at position 2 gets
     * MIN_VALUE + 2. Types from the wrapped adapter must stay outside both ranges, or
     * onCreateViewHolder gives them a header or footer view.
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    private RecyclerViewAdapterWrapper(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public static RecyclerViewAdapterWrapper of(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        return new RecyclerViewAdapterWrapper((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter);
    }

    public RecyclerViewAdapterWrapper addHeaders(List<View> views) {
        headers.addAll(views);
        return this;
    }

    public RecyclerViewAdapterWrapper addFooters(List<View> views) {
        footers.addAll(views);
        return this;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE_BASE + position;
        }
        int inner = position - headers.size();
        if (inner < adapter.getItemCount()) {
            return adapter.getItemViewType(inner);
        }
        // With 2 headers and 5 wrapped rows, position 8 gives inner 6 and type FOOTER_TYPE_BASE +
        // 1, the second footer.
        return FOOTER_TYPE_BASE + inner - adapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE_BASE && viewType < HEADER_TYPE_BASE + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - HEADER_TYPE_BASE));
        }
        if (viewType >= FOOTER_TYPE_BASE && viewType < FOOTER_TYPE_BASE + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - FOOTER_TYPE_BASE));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed holders show their view as given, so only wrapped rows are bound, at their
        // position minus the header count.
        if (!(holder instanceof FixedViewHolder)) {
            adapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {

        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
