/*
 * Reads suggestions from a JSON endpoint: buildUrl joins decoded address pieces with the language
 * and the encoded query, and parseResponse takes the second element of the top-level array as a
 * list of strings. Each string becomes a Suggestion with the search icon whose address is a
 * decoded prefix followed by the raw text.
 */
package io.belnetia.search.suggest;

import android.content.Context;

import com.StringDecoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.belnetia.R;
import io.belnetia.search.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JsonSuggestProvider extends BaseSuggestProvider {
    public JsonSuggestProvider(Context context) {
        super(context);
    }

    @Override
    protected String buildUrl(String query, String language) {
        return StringDecoder.decode(new byte[]{}, "") + language
                + StringDecoder.decode(new byte[]{}, "") + query;
    }

    @Override
    protected List<Suggestion> parseResponse(InputStream response) {
        try {
            String jsonString = StreamReader.readString(response, StringDecoder.decode(new byte[]{}, ""));
            if (jsonString != null) {
                List<Suggestion> suggestions = new ArrayList<>();
                // For a body like [q, [a, b]] this yields a and b; other shapes raise Gson's
                // unchecked exceptions, which reach the Single as an error.
                JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray().get(1).getAsJsonArray();
                for (int i = 0; i < array.size(); ++i) {
                    String suggestion = array.get(i).getAsString();
                    suggestions.add(new Suggestion(StringDecoder.decode(new byte[]{}, "") + suggestion, suggestion, R.drawable.fm_ic_search));
                }
                return suggestions;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null tells the base class that reading failed, so no suggestions are shown.
        return null;
    }
}
