/*
 * Backs a single-choice list of search engines. Each row is the platform's single-choice list
 * item, showing the engine's name with its icon on the left. The check state is set by the list,
 * not here.
 */
package io.belnetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import io.belnetia.search.icon.SearchEngine;

import java.util.List;

/**
 * The rows of the search-engine picker: each engine's icon and name, with the check mark.
 */
public class SearchEngineAdapter extends BaseAdapter {

    private final List<SearchEngine> engines;

    public SearchEngineAdapter(List<SearchEngine> engines) {
        this.engines = engines;
    }

    @Override
    public int getCount() {
        return engines.size();
    }

    @Override
    public SearchEngine getItem(int position) {
        return engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they follow an engine to a new id if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        SearchEngine engine = getItem(position);
        // The shown name is the engine's class simple name with "Engine" removed; e.g. a class
        // FooEngine shows as Foo.
        row.setText(engine.getClass().getSimpleName().replace("Engine", ""));
        row.setCompoundDrawablesWithIntrinsicBounds(engine.getIconRes(), 0, 0, 0);
        row.setCompoundDrawablePadding(24);
        return row;
    }
}
