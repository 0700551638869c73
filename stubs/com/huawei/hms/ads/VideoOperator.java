// Stand-in for the Huawei Ads SDK's VideoOperator, written from how this project calls it.
package com.huawei.hms.ads;

public class VideoOperator {
    public boolean hasVideo() {
        return false;
    }
}
