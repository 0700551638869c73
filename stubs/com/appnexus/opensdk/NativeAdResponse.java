// Stand-in for the Xandr (AppNexus) SDK's NativeAdResponse, written from how this project calls it.
// Its texts and URLs are made from the placement id / inventory code it was requested with.
package com.appnexus.opensdk;

import android.net.Uri;

public class NativeAdResponse {
    private final String key;
    private final ANAdResponseInfo adResponseInfo;

    NativeAdResponse(String key) {
        this.key = key;
        this.adResponseInfo = new ANAdResponseInfo(1.0, "xandr-creative-" + key);
    }

    public String getTitle() {
        return "Xandr title " + key;
    }

    public String getDescription() {
        return "Xandr description " + key;
    }

    public String getCallToAction() {
        return "Xandr call to action " + key;
    }

    public String getImageUrl() {
        return "https://xandr.example.com/" + Uri.encode(key) + "/image.png";
    }

    public String getIconUrl() {
        return "https://xandr.example.com/" + Uri.encode(key) + "/icon.png";
    }

    public ANAdResponseInfo getAdResponseInfo() {
        return adResponseInfo;
    }
}
