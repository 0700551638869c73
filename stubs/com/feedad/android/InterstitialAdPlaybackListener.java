// Stand-in for the FeedAd SDK's InterstitialAdPlaybackListener, written from how this project calls it.
package com.feedad.android;

public interface InterstitialAdPlaybackListener {
    void onSkipped();

    void onOpened();

    void onCanceled();

    void onPlacementComplete();

    void onError(FeedAdError error);
}
