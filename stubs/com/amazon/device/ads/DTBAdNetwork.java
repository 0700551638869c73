// Stand-in for the Amazon Publisher Services SDK's DTBAdNetwork, written from how this project calls it.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    CUSTOM_MEDIATION
}
