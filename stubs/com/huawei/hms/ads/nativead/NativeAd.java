// Stand-in for the Huawei Ads SDK's native NativeAd, written from how this project calls it.
// Its texts and icon URL are made from the ad slot id it was loaded for.
package com.huawei.hms.ads.nativead;

import android.net.Uri;

import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

public class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String adId;
    private final VideoOperator videoOperator = new VideoOperator();
    private boolean destroyed;

    NativeAd(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return "Huawei title " + adId;
    }

    public String getDescription() {
        return "Huawei description " + adId;
    }

    public String getCallToAction() {
        return "Huawei call to action " + adId;
    }

    public String getAdSource() {
        return "Huawei advertiser " + adId;
    }

    public Image getIcon() {
        return new Image(Uri.parse("https://huawei.example.com/" + Uri.encode(adId) + "/icon.png"));
    }

    public VideoOperator getVideoOperator() {
        return videoOperator;
    }

    public void destroy() {
        destroyed = true;
    }
}
