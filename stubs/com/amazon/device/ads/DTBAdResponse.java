// Stand-in for the Amazon Publisher Services SDK's DTBAdResponse, written from how this project calls it.
package com.amazon.device.ads;

public class DTBAdResponse {
    final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    public String getCrid() {
        return "amazon-creative-" + size.slotUUID;
    }
}
