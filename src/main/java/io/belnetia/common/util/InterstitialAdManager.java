/*
 * Keeps one shared interstitial ad, created only while a remote config flag is on, and shows it
 * when asked. loadAd builds the ad with an InterstitialListener, which reloads after each close
 * and forwards every event to a delegate. showAd sets that delegate. isLoaded reports only that an
 * ad object exists. showAd returns 0 when the ad is shown, 1 when it was not ready and a reload
 * started, and -1 when there is no ad object. After reset, showAd returns -1 until loadAd runs
 * again.
 */
package io.belnetia.common.util;

import android.content.Context;

import com.StringDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.R;

public class InterstitialAdManager {

    private InterstitialAd interstitialAd;
    /**
     * This object is created eagerly when the class loads, and getInstance always returns it.
     */
    public static InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces any earlier ad object. When the flag is off, the existing ad, if any, is
     * left unchanged.
     */
    public void loadAd(Context context){
        if(FirebaseRemoteConfig.getInstance().getBoolean(StringDecoder.decode(new byte[]{}, ""))){
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new InterstitialListener());
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * This is true as soon as loadAd created the ad, even before its content arrives; showAd
     * checks the ad's own isLoaded for that.
     */
    public boolean isLoaded(){
        return interstitialAd != null;
    }

    public void reset(){
        interstitialAd = null;
    }

    class InterstitialListener extends AdListener {

        /**
         * Set by showAd and replaced on each call. While it is null, events reach only this
         * listener.
         */
        private AdListener delegate;

        public void setDelegate(AdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Reloads after each close, because an interstitial can be shown only once per load;
            // this makes the next showAd likely to find content ready.
            if(interstitialAd != null){
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
            if(delegate != null){
                delegate.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if(delegate != null){
                delegate.onAdFailedToLoad(i);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if(delegate != null){
                delegate.onAdLeftApplication();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if(delegate != null){
                delegate.onAdOpened();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if(delegate != null){
                delegate.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(delegate != null){
                delegate.onAdLoaded();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if(delegate != null){
                delegate.onAdClicked();
            }
        }
    }

    /**
     * The delegate is set before the readiness check. So when this returns 1, the caller's
     * listener still receives onAdLoaded or onAdFailedToLoad from the reload started here.
     */
    public int showAd(AdListener listener){
        if(interstitialAd != null){
            AdListener ad = interstitialAd.getAdListener();
            if(ad instanceof InterstitialListener){
                ((InterstitialListener) ad).setDelegate(listener);
            }
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
                return 0;
            }else{
                interstitialAd.loadAd(new AdRequest.Builder().build());
                return 1;
            }
        }else{
            return -1;
        }
    }
}
