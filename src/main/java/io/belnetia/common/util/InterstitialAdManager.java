package io.belnetia.common.util;

import android.content.Context;

import com.StringDecoder;

import io.belnetia.R;

public class InterstitialAdManager {

    private com.google.android.gms.ads.g interstitialAd;
    public static InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public void loadAd(Context context){
        if(com.google.firebase.d.a_2.a().c(StringDecoder.decode(new byte[]{}, ""))){
            interstitialAd = new com.google.android.gms.ads.g(context);
            interstitialAd.a(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.a(new InterstitialListener());
            interstitialAd.a(new com.google.android.gms.ads.c.a_2().a());
        }
    }

    public boolean isLoaded(){
        return interstitialAd != null;
    }

    public void reset(){
        interstitialAd = null;
    }

    class InterstitialListener extends com.google.android.gms.ads.a_2 {

        private com.google.android.gms.ads.a_2 delegate;

        public void setDelegate(com.google.android.gms.ads.a_2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void c() {
            super.c();
            if(interstitialAd != null){
                interstitialAd.a(new com.google.android.gms.ads.c.a_2().a());
            }
            if(delegate != null){
                delegate.c();
            }
        }

        @Override
        public void a(int i) {
            super.a(i);
            if(delegate != null){
                delegate.a(i);
            }
        }

        @Override
        public void d() {
            super.d();
            if(delegate != null){
                delegate.d();
            }
        }

        @Override
        public void b() {
            super.b();
            if(delegate != null){
                delegate.b();
            }
        }

        @Override
        public void f() {
            super.f();
            if(delegate != null){
                delegate.f();
            }
        }

        @Override
        public void a() {
            super.a();
            if(delegate != null){
                delegate.a();
            }
        }

        @Override
        public void e() {
            super.e();
            if(delegate != null){
                delegate.e();
            }
        }
    }

    public int showAd(com.google.android.gms.ads.a_2 listener){
        if(interstitialAd != null){
            com.google.android.gms.ads.a_2 ad = interstitialAd.a();
            if(ad instanceof InterstitialListener){
                ((InterstitialListener) ad).setDelegate(listener);
            }
            if(interstitialAd.b()){
                interstitialAd.c();
                return 0;
            }else{
                interstitialAd.a(new com.google.android.gms.ads.c.a_2().a());
                return 1;
            }
        }else{
            return -1;
        }
    }
}
