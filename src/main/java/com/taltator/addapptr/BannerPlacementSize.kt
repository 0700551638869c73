/*
 * Pairs each banner placement option with the BannerSize constant of the same name, which
 * placementSize exposes.
 */
package com.taltator.addapptr

/**
 * Contains information about banner ad sizes.
 */
public enum class BannerPlacementSize(public val placementSize: BannerSize) {
	/**
	 * Entries are declared in this order, which sets each entry's ordinal and the order values()
	 * returns.
	 */
	Banner320x53(BannerSize.Banner320x53),
	Banner320x50(BannerSize.Banner320x50),

	Banner768x90(BannerSize.Banner768x90),

	Banner300x250(BannerSize.Banner300x250),

	Banner468x60(BannerSize.Banner468x60),

	Banner320x75(BannerSize.Banner320x75),
	Banner320x100(BannerSize.Banner320x100),
	Banner320x150(BannerSize.Banner320x150),
	Banner320x160(BannerSize.Banner320x160),
	Banner320x480(BannerSize.Banner320x480)
}
