// Stand-in for the Google Mobile Ads SDK's ResponseInfo, written from how this project calls it.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }
}
