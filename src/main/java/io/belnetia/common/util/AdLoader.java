/*
 * Loads banner ads into AdView instances, gated by a Firebase Remote Config boolean. Each load
 * sends a default AdRequest and installs a listener that reloads the view when its ad is closed
 * and passes the loaded event to an optional callback.
 */
package io.belnetia.common.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.StringDecoder;

public class AdLoader {

    public static AdLoader instance = new AdLoader();

    public static void loadAd(AdView adView) {
        loadAdWithListener(adView, null);
    }

    public static void loadAdWithListener(final AdView adView, final AdLoadCallback callback) {
        if(adView == null) {
            return;
        }

        // When the flag reads false, including its default before any fetch, nothing is requested
        // and no listener is set.
        if(!FirebaseRemoteConfig.getInstance().getBoolean(StringDecoder.decode(new byte[]{}, ""))) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The reload goes through loadAd with a null callback and replaces this listener,
                // so the caller's callback hears only loads before the first close.
                loadAd(adView);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(callback != null) {
                    callback.onAdLoaded();
                }
            }
        };

        adView.setAdListener(adListener);
    }

    public interface AdLoadCallback {
        void onAdLoaded();
    }
}
