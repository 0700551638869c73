// Stand-in for the Huawei Ads SDK's AdParam, written from how this project calls it.
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
