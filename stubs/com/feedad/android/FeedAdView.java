// Stand-in for the FeedAd SDK's FeedAdView, written from how this project calls it.
package com.feedad.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class FeedAdView extends View {
    private final String placementId;
    private boolean showLoadingIndicator = true;
    private Drawable shutterDrawable;

    public FeedAdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setShowLoadingIndicator(boolean show) {
        showLoadingIndicator = show;
    }

    public void setShutterDrawable(Drawable drawable) {
        shutterDrawable = drawable;
    }
}
