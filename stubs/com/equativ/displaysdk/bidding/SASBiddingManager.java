// Stand-in for the Equativ display SDK's bidding manager, written from how this project calls it.
package com.equativ.displaysdk.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.model.SASAdPlacement;

public class SASBiddingManager {
    public interface BiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse response);

        void onBiddingManagerAdFailedToLoad(SASException e);
    }

    private final SASAdPlacement placement;
    private final SASBiddingCurrency currency;
    private BiddingManagerListener biddingManagerListener;

    public SASBiddingManager(Context context, SASAdPlacement placement, SASBiddingAdFormatType format, SASBiddingCurrency currency) {
        this.placement = placement;
        this.currency = currency;
    }

    public BiddingManagerListener getBiddingManagerListener() {
        return biddingManagerListener;
    }

    public void setBiddingManagerListener(BiddingManagerListener biddingManagerListener) {
        this.biddingManagerListener = biddingManagerListener;
    }

    /**
     * Always answers with a 1.0 price in the given currency and never fails, unlike the Equativ
     * SDK, whose bid request can fail.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (biddingManagerListener != null) {
                biddingManagerListener.onBiddingManagerAdLoaded(
                        new SASBiddingAdResponse(placement, new SASBiddingAdResponse.Price(1.0, currency)));
            }
        });
    }
}
