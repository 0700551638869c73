// Stand-in for the Huawei Ads SDK's Image (a native ad's icon), written from how this project calls it.
package com.huawei.hms.ads;

import android.net.Uri;

public class Image {
    private final Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
