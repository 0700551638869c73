// Stand-in for the Amazon Publisher Services SDK's DTBAdNetworkInfo, written from how this project calls it.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
