// Stand-in for the Prebid Mobile SDK's PrebidMobile settings, written from how this project calls it.
package org.prebid.mobile;

import android.content.Context;

public final class PrebidMobile {
    private PrebidMobile() {
    }

    public static void setApplicationContext(Context context) {
    }

    public static void setPrebidServerAccountId(String accountId) {
    }

    public static void setTimeoutMillis(int timeoutMillis) {
    }

    public static void setPrebidServerHost(Host host) {
    }
}
