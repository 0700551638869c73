// Stand-in for the Google Mobile Ads SDK's AdLoadCallback, written from how this project calls it:
// the base of the interstitial, Ad Manager interstitial and app-open load callbacks.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
