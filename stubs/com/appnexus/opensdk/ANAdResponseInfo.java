// Stand-in for the Xandr (AppNexus) SDK's ANAdResponseInfo, written from how this project calls it.
package com.appnexus.opensdk;

public class ANAdResponseInfo {
    private final double cpm;
    private final String creativeId;

    ANAdResponseInfo(double cpm, String creativeId) {
        this.cpm = cpm;
        this.creativeId = creativeId;
    }

    public double getCpm() {
        return cpm;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
