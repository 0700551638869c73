// Stand-in for the FeedAd SDK's FeedAdListener, written from how this project calls it.
package com.feedad.android;

public interface FeedAdListener {
    void onAdLoaded(String placementId);

    void onPlacementComplete(String placementId);

    void onOpened(String placementId);

    void onError(String placementId, FeedAdError error);
}
