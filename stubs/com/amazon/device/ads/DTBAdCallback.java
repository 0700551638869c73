// Stand-in for the Amazon Publisher Services SDK's DTBAdCallback, written from how this project calls it.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
