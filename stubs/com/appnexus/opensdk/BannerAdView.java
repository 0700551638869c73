// Stand-in for the Xandr (AppNexus) SDK's BannerAdView, written from how this project calls it.
package com.appnexus.opensdk;

import android.content.Context;

import java.util.List;

/**
 * setAdSizes keeps only the first size, unlike the real view, which may fill any listed size, and
 * nothing here refreshes.
 */
public class BannerAdView extends AdView {
    private int autoRefreshInterval = 30;
    private boolean allowVideoDemand;
    private boolean allowNativeDemand;
    private boolean nativeRendering;

    public BannerAdView(Context context) {
        super(context);
    }

    public int getAutoRefreshInterval() {
        return autoRefreshInterval;
    }

    public void setAutoRefreshInterval(int autoRefreshInterval) {
        this.autoRefreshInterval = autoRefreshInterval;
    }

    public void setAllowVideoDemand(boolean allow) {
        allowVideoDemand = allow;
    }

    public void setAllowNativeDemand(boolean allow) {
        allowNativeDemand = allow;
    }

    public void enableNativeRendering(boolean enable) {
        nativeRendering = enable;
    }

    public void setAdSize(int width, int height) {
        creativeWidth = width;
        creativeHeight = height;
    }

    public void setAdSizes(List<AdSize> adSizes) {
        if (!adSizes.isEmpty()) {
            setAdSize(adSizes.get(0).width, adSizes.get(0).height);
        }
    }
}
