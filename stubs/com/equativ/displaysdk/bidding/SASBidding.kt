// Stand-in for the Equativ display SDK's bidding types, written from how this project calls them.
package com.equativ.displaysdk.bidding

import com.equativ.displaysdk.model.SASAdPlacement

enum class SASBiddingAdFormatType { BANNER, INTERSTITIAL }

enum class SASBiddingCurrency { USD, EUR }

class SASBiddingAdResponse(internal val placement: SASAdPlacement, val price: Price) {
    class Price(val cpm: Double, val currency: SASBiddingCurrency)
}
