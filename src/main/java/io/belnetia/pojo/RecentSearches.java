/*
 * Reads the recent searches saved as one newline-joined preference string, splits them into
 * entries, and filters them by a query up to a cap.
 */
package io.belnetia.pojo;

import android.content.Context;
import android.text.TextUtils;

import io.belnetia.common.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses searched lately, kept one a line.
 */
public final class RecentSearches {

    private static final String KEY = "recent_searches";

    private RecentSearches() {
    }

    public static String[] load(Context context) {
        String text = PreferenceStore.getString(context, KEY);
        // Returns null, not an empty array, when nothing is stored, so check the result before
        // passing it to find.
        return TextUtils.isEmpty(text) ? null : text.split("\n");
    }

    /** Up to max entries that contain the query. */
    public static List<String> find(String[] history, String query, int max) {
        List<String> found = new ArrayList<>();
        // A null history or null query throws a NullPointerException here or in contains.
        for (String entry : history) {
            // Checked before each entry, so a max of zero or less returns an empty list.
            if (found.size() >= max) {
                break;
            }
            // Matching is a case-sensitive substring test, and empty entries are skipped.
            if (!TextUtils.isEmpty(entry) && entry.contains(query)) {
                found.add(entry);
            }
        }
        return found;
    }
}
