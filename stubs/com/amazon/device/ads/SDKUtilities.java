// Stand-in for the Amazon Publisher Services SDK's SDKUtilities, written from how this project calls it.
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.size.width + "x" + response.size.height + "p1";
    }

    public static String getBidInfo(DTBAdResponse response) {
        return "amazon-bid:" + response.size.slotUUID;
    }
}
