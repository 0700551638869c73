// Stand-in for the Meta Audience Network SDK's BidderTokenProvider, written from how this project calls it.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return context == null ? null : "meta-bidder-token-" + context.getPackageName();
    }
}
