/*
 * Reads a JSON array of sponsored entries from Firebase Remote Config, parses it with Gson, and
 * posts the list along with a loaded flag.
 */
package io.belnetia.mvvm.viewmodel;

import android.text.TextUtils;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.StringDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.belnetia.pojo.SponsoredItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SponsoredModel extends BaseViewModel {
    public static final String configKey = StringDecoder.decode(new byte[]{}, "");
    public static final String itemsKey = StringDecoder.decode(new byte[]{}, "");
    public static final String loadedKey = StringDecoder.decode(new byte[]{}, "");

    public void loadSponsoredItems() {
        String text = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(SponsoredModel.configKey);
        // Missing or empty config sets loaded to false and posts no items.
        if (TextUtils.isEmpty(text)) {
            setValue(SponsoredModel.loadedKey, false);
        } else {
            try {
                Gson gson = new Gson();
                // The TypeToken keeps SponsoredItem as the element type, so Gson builds typed
                // objects instead of generic maps.
                Type type = new TypeToken<ArrayList<SponsoredItem>>() {}.getType();
                ArrayList<SponsoredItem> items = (ArrayList<SponsoredItem>) gson.fromJson(text, type);
                postValue(itemsKey, items);
                setValue(SponsoredModel.loadedKey, true);
            } catch (Exception e) {
                setValue(SponsoredModel.loadedKey, false);
            }
        }
    }
}
