/*
 * Holds the fixed list of search engines the browser offers and saves the user's choice as that
 * engine's index in a preference. Reading the choice goes through count, which clamps a bad stored
 * index to the first engine. Saving goes through add, which stores an engine's index only if that
 * engine is in the list.
 */
package io.belnetia.search;

import android.content.Context;

import io.belnetia.common.util.PreferenceStore;
import io.belnetia.search.icon.AskEngine;
import io.belnetia.search.icon.BaiduEngine;
import io.belnetia.search.icon.BingEngine;
import io.belnetia.search.icon.DuckDuckGoEngine;
import io.belnetia.search.icon.GoogleEngine;
import io.belnetia.search.icon.SearchEngine;
import io.belnetia.search.icon.StartpageEngine;
import io.belnetia.search.icon.YahooEngine;
import io.belnetia.search.icon.YandexEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The search engines the browser offers, and the one chosen (kept by its place in the list).
 */
public class BrowserStore {

    private static final String KEY_ENGINE = "search_engine_index";
    /**
     * The order matters because the choice is saved by index: reordering or inserting entries
     * changes which engine a saved index selects.
     */
    private static final List<SearchEngine> ENGINES = Collections.unmodifiableList(Arrays.<SearchEngine>asList(
            new GoogleEngine(), new BingEngine(), new YahooEngine(), new DuckDuckGoEngine(),
            new YandexEngine(), new BaiduEngine(), new AskEngine(), new StartpageEngine()));

    public List<SearchEngine> list() {
        // Unmodifiable, so callers cannot add engines through it.
        return ENGINES;
    }

    /** The place of the chosen engine in the list. */
    public int count(Context context) {
        // An unset preference reads as 0, which is the first engine.
        long index = PreferenceStore.getLong(context, KEY_ENGINE, 0);
        // An out-of-range value such as 12 or -1 falls back to 0, and the cast to int only happens
        // after the range check.
        return index >= 0 && index < ENGINES.size() ? (int) index : 0;
    }

    public SearchEngine get(Context context) {
        return ENGINES.get(count(context));
    }

    public void add(Context context, SearchEngine engine) {
        // indexOf matches by equals, and an engine not in the list leaves the saved choice
        // unchanged.
        int index = ENGINES.indexOf(engine);
        if (index >= 0) {
            PreferenceStore.putLong(context, KEY_ENGINE, index);
        }
    }
}
