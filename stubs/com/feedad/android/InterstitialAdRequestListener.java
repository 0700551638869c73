// Stand-in for the FeedAd SDK's InterstitialAdRequestListener, written from how this project calls it.
package com.feedad.android;

public interface InterstitialAdRequestListener {
    void onAdLoaded(InterstitialAdPresenter presenter);

    void onError(FeedAdError error);
}
