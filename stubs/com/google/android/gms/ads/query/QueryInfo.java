// Stand-in for the Google Mobile Ads SDK's QueryInfo, written from how this project calls it.
// generate answers on the main looper with a query made from the format and ad unit id.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public final class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, String adUnitId, QueryInfoGenerationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new QueryInfo(format + ":" + adUnitId)));
    }

    public String getQuery() {
        return query;
    }
}
