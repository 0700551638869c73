// Stand-in for the Equativ display SDK's ad info, ad status and native assets, written from how this project calls them.
package com.equativ.displaysdk.model

class SASAdInfo(val aspectRatio: Double?)

enum class SASAdStatus { NOT_READY, READY }

class SASNativeAdAssets(placement: SASAdPlacement) {
    private val key = "${placement.siteId}:${placement.pageId}:${placement.formatId}"
    val title = "Equativ title $key"
    val description = "Equativ description $key"
    val callToAction = "Equativ call to action $key"
    val iconUrl = "https://example.com/equativ/$key/icon.png"
    val imageUrl = "https://example.com/equativ/$key/image.png"
}
