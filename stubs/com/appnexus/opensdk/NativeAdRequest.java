// Stand-in for the Xandr (AppNexus) SDK's NativeAdRequest, written from how this project calls it.
// loadAd answers on the main looper: a response, or a no-fill failure for an id containing "nofill".
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon and image flags are ignored and no bitmaps are fetched, whereas the real request
 * downloads them before reporting a response. The placement-id constructor reuses the
 * inventory-code one with member id 0.
 */
public class NativeAdRequest {
    private final String id;
    private final int memberId;
    private final List<String[]> customKeywords = new ArrayList<>();
    private NativeAdRequestListener listener;
    private ANClickThroughAction clickThroughAction;
    private boolean loadIcon = true;
    private boolean loadImage = true;
    private String gpid;
    private int publisherId;
    private AdView.GENDER gender;
    private String age;
    private boolean loading;

    public NativeAdRequest(Context context, String placementId) {
        this(context, placementId, 0);
    }

    public NativeAdRequest(Context context, String inventoryCode, int memberId) {
        this.id = inventoryCode;
        this.memberId = memberId;
    }

    public void shouldLoadIcon(boolean load) {
        loadIcon = load;
    }

    public void shouldLoadImage(boolean load) {
        loadImage = load;
    }

    public void setListener(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    public ANClickThroughAction getClickThroughAction() {
        return clickThroughAction;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new String[]{key, value});
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public AdView.GENDER getGender() {
        return gender;
    }

    public void setGender(AdView.GENDER gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public boolean isReadyToStart() {
        return !loading;
    }

    public void loadAd() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (listener == null) {
                return;
            }
            if (id.contains("nofill")) {
                listener.onAdFailed(new ResultCode("UNABLE_TO_FILL"), null);
            } else {
                listener.onAdLoaded(new NativeAdResponse(id));
            }
        });
    }
}
