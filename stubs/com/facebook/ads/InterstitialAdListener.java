// Stand-in for the Meta Audience Network SDK's InterstitialAdListener, written from how this project calls it.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
