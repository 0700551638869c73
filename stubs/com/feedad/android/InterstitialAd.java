// Stand-in for the FeedAd SDK's InterstitialAd (a pending interstitial request), written from how this project calls it.
package com.feedad.android;

public class InterstitialAd {
    boolean cancelled;

    InterstitialAd() {
    }

    public void cancel() {
        cancelled = true;
    }
}
