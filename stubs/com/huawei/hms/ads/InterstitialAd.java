// Stand-in for the Huawei Ads SDK's InterstitialAd, written from how this project calls it.
// loadAd answers on the main looper: loaded, or the no-ad error for an ad id containing "nofill";
// show opens the ad on the main looper.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (adId == null || adId.contains("nofill")) {
                adListener.onAdFailed(3); // no ad
            } else {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(listener::onAdOpened);
    }
}
