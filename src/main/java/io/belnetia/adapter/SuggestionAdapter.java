/*
 * Fills the address bar's drop-down from two providers: a JSON suggestion provider, then a mixed
 * one. The filter's performFiltering runs on a background thread, asks each provider in turn and
 * blocks until it answers. publishResults then swaps in the combined list on the main thread and
 * redraws the rows.
 */
package io.belnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import io.belnetia.R;
import io.belnetia.search.suggest.JsonSuggestProvider;
import io.belnetia.search.suggest.MixedSuggestProvider;
import io.belnetia.search.suggest.SuggestProvider;
import io.belnetia.search.suggest.Suggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The address bar's suggestions: what the search engine suggests for the typed text, and the
 * sites and recent searches that contain it.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

    private final List<SuggestProvider> providers;
    /**
     * Replaced whole by each filter result rather than changed in place, so the rows read a list
     * that only publishResults assigns.
     */
    private List<Suggestion> suggestions = Collections.emptyList();

    public SuggestionAdapter(Context context) {
        providers = Arrays.<SuggestProvider>asList(new JsonSuggestProvider(context), new MixedSuggestProvider(context));
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Suggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_suggestion_item, parent, false);
        Suggestion suggestion = getItem(position);
        ((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(suggestion.getIconRes());
        ((TextView) row.findViewById(R.id.tv_title)).setText(suggestion.getTitle());
        ((TextView) row.findViewById(R.id.tv_url)).setText(suggestion.getUrl());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Suggestion> found = new ArrayList<>();
                // A null constraint skips the providers and yields an empty list, which clears the
                // shown suggestions.
                if (constraint != null) {
                    for (SuggestProvider provider : providers) {
                        // blockingGet waits on the filter thread for each provider in order, so
                        // the JSON provider's suggestions always come before the mixed ones.
                        found.addAll(provider.getSuggestions(constraint.toString()).blockingGet());
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values fall back to an empty list, so getCount never reads a null list.
                suggestions = results.values != null ? (List<Suggestion>) results.values : Collections.<Suggestion>emptyList();
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking a suggestion puts its URL in the text field, not its title.
                return ((Suggestion) resultValue).getUrl();
            }
        };
    }
}
