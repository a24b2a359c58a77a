package io.belnetia.search.suggest;

import io.reactivex.Single;

import java.util.List;

/**
 * A source of suggestions for what is typed in the address bar.
 */
public interface SuggestProvider {

    Single<List<Suggestion>> getSuggestions(String query);
}
