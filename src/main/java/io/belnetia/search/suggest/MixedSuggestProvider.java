/*
 * Offers suggestions without any network request. The constructor gathers video, news and music
 * guide items from ShareItemFactory and keeps the AppShareItem ones as a fixed Suggestion list.
 * Each lookup returns those whose title contains the typed query or whose address contains the
 * encoded query, followed by Suggestions built from the entries RecentSearches.find returns for
 * the stored history.
 */
package io.belnetia.search.suggest;

import android.content.Context;

import com.StringDecoder;

import io.reactivex.Single;
import io.belnetia.R;
import io.belnetia.common.share.ShareItemFactory;
import io.belnetia.pojo.RecentSearches;
import io.belnetia.pojo.guide.AppShareItem;
import io.belnetia.pojo.guide.GuideItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MixedSuggestProvider implements SuggestProvider {

    /**
     * Filled once in the constructor and only read afterwards, so every lookup filters the same
     * list.
     */
    private List<Suggestion> suggestions = new ArrayList<>();
    private Context context;

    public MixedSuggestProvider(Context context) {
        this.context = context;
        List<GuideItem> shareItems = new ArrayList<>();
        shareItems.addAll(ShareItemFactory.getVideoItems(context));
        shareItems.addAll(ShareItemFactory.getNewsItems(context));
        shareItems.addAll(ShareItemFactory.getMusicItems(context));
        for (GuideItem item : shareItems) {
            if (item instanceof AppShareItem) {
                AppShareItem appItem = (AppShareItem)item;
                suggestions.add(new Suggestion(appItem.getUrl(), item.getTitle(), appItem.getIconRes()));
            }
        }
    }

    @Override
    public Single<List<Suggestion>> getSuggestions(String query) {
        return Single.fromCallable((Callable<List<Suggestion>>) () -> fetchSuggestions(query));
    }

    private List<Suggestion> fetchSuggestions(String query) {
        List<Suggestion> result = new ArrayList<>();
        String encodedQuery;
        try {
            // An encoding failure or null query returns an empty list, skipping recent searches
            // too.
            encodedQuery = URLEncoder.encode(query, StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            return result;
        }
        // Titles hold the typed text; addresses hold it encoded.
        for (Suggestion suggestion : suggestions) {
            // When the encoded query equals the decoded constant, no app item matches, but recent
            // searches are still consulted.
            if (!StringDecoder.decode(new byte[]{}, "").equals(encodedQuery)
                    && (suggestion.getTitle().contains(query) || suggestion.getUrl().contains(encodedQuery))) {
                result.add(suggestion);
            }
        }

        String[] recentHistory = RecentSearches.load(context);
        if (recentHistory != null) {
            // Matching uses the encoded query, so history entries are compared in encoded form.
            for (String item : RecentSearches.find(recentHistory, encodedQuery, 5)) {
                // Entries that HttpUrl cannot parse are skipped; the rest show their host as the
                // title, so example.com/a displays as example.com.
                okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(item);
                if (url != null) {
                    result.add(new Suggestion(item, url.host(), R.drawable.ic_star_border_black_24dp));
                }
            }
        }
        return result;
    }
}
