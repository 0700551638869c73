// Stand-in for the Xandr (AppNexus) SDK's XandrAd, written from how this project calls it. init completes at once.
package com.appnexus.opensdk;

import android.content.Context;

public final class XandrAd {
    private static boolean initialised;
    private static int memberId;

    private XandrAd() {
    }

    public interface InitListener {
        void onInitFinished(boolean success);
    }

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    public static synchronized void init(int memberId, Context context, boolean preCacheContent,
                                         boolean preCacheMraidSupports, InitListener listener) {
        XandrAd.memberId = memberId;
        initialised = true;
        if (listener != null) {
            listener.onInitFinished(true);
        }
    }
}
