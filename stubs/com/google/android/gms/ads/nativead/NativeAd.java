// Stand-in for the Google Mobile Ads SDK's NativeAd, written from how this project calls it.
// Its texts and image URLs are made from the ad unit id; it keeps the request it was loaded with.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the real SDK's abstract class, it can be built directly, and destroy and
 * setOnPaidEventListener do nothing, so no paid event is ever reported and nothing is released.
 */
public class NativeAd {
    private final String adUnitId;
    private final AdRequest adRequest;
    private final ResponseInfo responseInfo = new ResponseInfo();

    public NativeAd(String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
    }

    public String getHeadline() {
        return "Google headline " + adUnitId;
    }

    public String getBody() {
        return "Google body " + adUnitId;
    }

    public String getCallToAction() {
        return "Google call to action " + adUnitId;
    }

    public String getAdvertiser() {
        return "Google advertiser " + adUnitId;
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(imageUri("image.png")));
    }

    public Image getIcon() {
        return new Image(imageUri("icon.png"));
    }

    private Uri imageUri(String name) {
        return Uri.parse("https://ads.example/" + Uri.encode(adUnitId) + "/" + name);
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void destroy() {
    }

    public static final class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
