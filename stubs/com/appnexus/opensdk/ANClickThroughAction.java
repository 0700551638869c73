// Stand-in for the Xandr (AppNexus) SDK's ANClickThroughAction, written from how this project calls it.
package com.appnexus.opensdk;

public enum ANClickThroughAction {
    OPEN_DEVICE_BROWSER
}
