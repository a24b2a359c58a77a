/*
 * Supplies one search engine's search and suggestion address templates, both produced by
 * StringDecoder.decode, plus the Startpage drawable used as its icon.
 */
package io.belnetia.search.icon;

import com.StringDecoder;

import io.belnetia.R;

public class StartpageEngine implements SearchEngine {

    @Override
    public String getSearchUrl() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getSuggestUrl() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public int getIconRes() {
        return R.drawable.startpage;
    }
}
