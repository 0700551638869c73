// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAdLoadCallback, written from how this project calls it.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
