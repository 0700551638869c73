// Stand-in for the Criteo publisher SDK's ad unit and size models, written from how this project calls them.
package com.criteo.publisher.model

class AdSize(width: Int, height: Int)

class BannerAdUnit(val adUnitId: String, size: AdSize)
