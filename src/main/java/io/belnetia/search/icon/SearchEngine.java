package io.belnetia.search.icon;

/**
 * A search engine: where a query goes, where suggestions come from, and its icon.
 */
public interface SearchEngine {

    String getSearchUrl();

    String getSuggestUrl();

    int getIconRes();
}
