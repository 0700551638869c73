// Stand-in for the Amazon Publisher Services SDK's MRAIDPolicy, written from how this project calls it.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
