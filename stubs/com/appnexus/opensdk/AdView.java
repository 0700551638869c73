// Stand-in for the Xandr (AppNexus) SDK's AdView, written from how this project calls it.
// loadAd answers on the main looper: loaded, or a no-fill failure for a placement id / inventory code containing "nofill".
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Targeting setters only store values that no request reads. activityOnPause and activityOnResume
 * do nothing, whereas the real view pauses and resumes its ad with the activity. A loaded ad
 * always reports a CPM of 1.0.
 */
public abstract class AdView extends View {
    public enum GENDER {
        MALE, FEMALE, UNKNOWN
    }

    private final List<String[]> customKeywords = new ArrayList<>();
    private AdListener adListener;
    private ANClickThroughAction clickThroughAction;
    private String placementID;
    private String inventoryCode;
    private int memberID;
    private String gpid;
    private int publisherId;
    private GENDER gender;
    private String age;
    private ANAdResponseInfo adResponseInfo;
    int creativeWidth;
    int creativeHeight;

    AdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ANClickThroughAction getClickThroughAction() {
        return clickThroughAction;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public void setInventoryCodeAndMemberID(int memberID, String inventoryCode) {
        this.memberID = memberID;
        this.inventoryCode = inventoryCode;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new String[]{key, value});
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public ANAdResponseInfo getAdResponseInfo() {
        return adResponseInfo;
    }

    public int getCreativeWidth() {
        return creativeWidth;
    }

    public int getCreativeHeight() {
        return creativeHeight;
    }

    public void loadAd() {
        String id = inventoryCode != null ? inventoryCode : placementID;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (id == null || id.contains("nofill")) {
                adListener.onAdRequestFailed(this, new ResultCode("UNABLE_TO_FILL"));
            } else {
                adResponseInfo = new ANAdResponseInfo(1.0, "xandr-creative-" + id);
                adListener.onAdLoaded(this);
            }
        });
    }

    public void activityOnPause() {
    }

    public void activityOnResume() {
    }

    public void destroy() {
        adListener = null;
    }
}
