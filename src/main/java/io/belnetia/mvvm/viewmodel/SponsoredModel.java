package io.belnetia.mvvm.viewmodel;

import android.text.TextUtils;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.StringDecoder;
import com.google.a.e_2;

import io.belnetia.pojo.SponsoredItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SponsoredModel extends BaseViewModel {
    public static final String configKey = StringDecoder.decode(new byte[]{}, "");
    public static final String itemsKey = StringDecoder.decode(new byte[]{}, "");
    public static final String loadedKey = StringDecoder.decode(new byte[]{}, "");

    public void loadSponsoredItems() {
        String text = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(SponsoredModel.configKey);
        if (TextUtils.isEmpty(text)) {
            setValue(SponsoredModel.loadedKey, false);
        } else {
            try {
                e_2 gson = new e_2();
                Type type = new com.google.a.c.a_2<ArrayList<SponsoredItem>>() {}.b();
                ArrayList<SponsoredItem> items = (ArrayList<SponsoredItem>) gson.a(text, type);
                postValue(itemsKey, items);
                setValue(SponsoredModel.loadedKey, true);
            } catch (Exception e) {
                setValue(SponsoredModel.loadedKey, false);
            }
        }
    }
}
