/*
 * Builds the lists of GuideItem rows that a guide screen shows. getShareItems returns a fixed
 * list: a 15 dp spacer followed by five AppShareItem entries, each pairing two strings with a
 * drawable. The social, video, music and news getters each return a new empty list.
 * getRemoteShareItems reads a JSON string from Firebase Remote Config, parses a title and a
 * RecommendItem array, and filters the array by device country and by installed apps through
 * ShareHelper. It returns the kept items under a ChannelHeaderItem, or an empty list when nothing
 * survives or anything fails.
 */
package io.belnetia.common.share;

import android.content.Context;
import android.text.TextUtils;

import com.StringDecoder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.belnetia.R;
import io.belnetia.common.util.ShareHelper;
import io.belnetia.common.util.UiUtils;
import io.belnetia.pojo.guide.AppShareItem;
import io.belnetia.pojo.guide.ChannelHeaderItem;
import io.belnetia.pojo.guide.GuideItem;
import io.belnetia.pojo.guide.RecommendItem;
import io.belnetia.pojo.guide.SpaceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareItemFactory {

    public static List<GuideItem> getShareItems(Context context) {
        List<GuideItem> list;

        list = new ArrayList<>();
        // The spacer height is converted from 15 dp to pixels for this context's display, so it
        // scales with screen density.
        list.add(new SpaceItem(UiUtils.dpToPx(context, 15)));
        list.add(new AppShareItem(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), R.drawable.dailymotion_ic, 2));
        list.add(new AppShareItem(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), R.drawable.ic_facebook, 2));
        list.add(new AppShareItem(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), R.drawable.instagram, 2));
        list.add(new AppShareItem(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), R.drawable.vimeo, 2));
        list.add(new AppShareItem(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), R.drawable.ic_sharechat, 2));

        return list;
    }

    /**
     * Each call returns a fresh mutable list, so a caller may add to it without affecting later
     * calls.
     */
    public static List<GuideItem> getSocialItems(Context context) {
        List<GuideItem> list;
        list = new ArrayList<>();
        return list;
    }

    public static List<GuideItem> getVideoItems(Context context) {
        List<GuideItem> list;
        list = new ArrayList<>();
        return list;
    }

    public static List<GuideItem> getMusicItems(Context context) {
        List<GuideItem> list;
        list = new ArrayList<>();
        return list;
    }

    public static List<GuideItem> getNewsItems(Context context) {
        List<GuideItem> list;
        list = new ArrayList<>();
        return list;
    }


    public static List<GuideItem> getRemoteShareItems(Context context) {
        try {
            // Remote Config returns an empty string rather than null for an absent key, and the
            // next check turns that into an empty result.
            String resp = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(resp)) {
                return new ArrayList<>(0);
            }
            Gson gson = new Gson();
            // A body that is not a JSON object throws here, and a missing title key throws on the
            // next line; both are caught at the end and yield an empty list.
            JsonObject root = new JsonParser().parse(resp).getAsJsonObject();

            String title = root.get(StringDecoder.decode(new byte[]{}, "")).getAsString();
            // The TypeToken lets Gson keep the element type of the generic ArrayList; a missing
            // array key makes fromJson return null, so the isEmpty call throws into the catch.
            List<RecommendItem> list = gson.fromJson(root.getAsJsonArray(StringDecoder.decode(new byte[]{}, "")), new TypeToken<ArrayList<RecommendItem>>(){}.getType());

            if (!list.isEmpty()) {
                // Sized for every item plus the header inserted at index 0.
                List<GuideItem> results = new ArrayList<>(list.size() + 1);

                // Upper-cased so it matches the capital country codes in each item's list.
                String country = Locale.getDefault().getCountry().toUpperCase();
                // keep only items offered in this country whose app is not installed yet
                for (RecommendItem item : list) {
                    // The country list is matched as a plain substring, so a list such as "US,GB"
                    // admits US, and an item with no list is offered everywhere.
                    if (!TextUtils.isEmpty(item.getCountries()) && !item.getCountries().contains(country)) {
                        continue;
                    }
                    // Items without a package name are dropped, as are items whose package
                    // ShareHelper finds on the device.
                    if (TextUtils.isEmpty(item.getPackageName())
                            || ShareHelper.isAppInstalled(context, item.getPackageName())) {
                        continue;
                    }
                    results.add(item);
                }
                if (!results.isEmpty()) {
                    // The header is added only when at least one item survived, so a fully
                    // filtered list never shows a bare title.
                    results.add(0, new ChannelHeaderItem(title));
                    return results;
                }
            }
        } catch (Exception e) {
            // Any parse or filter failure is logged, and the method then falls through to the
            // empty list.
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }
}
