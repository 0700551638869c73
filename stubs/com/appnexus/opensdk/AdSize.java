// Stand-in for the Xandr (AppNexus) SDK's AdSize, written from how this project calls it.
package com.appnexus.opensdk;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
