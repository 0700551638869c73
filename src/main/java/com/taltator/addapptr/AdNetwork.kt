/*
 * Enumerates the supported ad networks, each with a display name and capability flags, which the
 * SDK reads through internal accessors.
 */
package com.taltator.addapptr

/**
 * An enum listing all Ad Networks along with their special properties.
 */
@SuppressWarnings("unused")
enum class AdNetwork(
  private val displayName: String,
  private val requiresSDK: Boolean,
  private val supportsPreciseImpression: Boolean = false,
  private val canLoadCollapsibleBanner: Boolean = false,
  private val shouldReportILRD: Boolean = true
) {
  /**
   * The arguments are, in order, displayName, requiresSDK, supportsPreciseImpression and
   * canLoadCollapsibleBanner; shouldReportILRD is left at its default of true.
   */
  ADMOB("Admob", true, true, true),
  RTB2("AdX", true, true, true),
  AMAZONHB("Amazon HB", false),
  APPLOVIN("Applovin", true),
  APPNEXUS("Xandr", true),
  DFP("Google AdManager", true, true, true),
  /**
   * Only this entry and SMARTADSERVERDIRECT pass false for shouldReportILRD.
   */
  DFPDIRECT("Google AdManager (Direct)", true, true, true, false),
  EMPTY("Empty", false),
  FACEBOOK("Meta", true),
  FEEDAD("FeedAd", true),
  GRAVITERTB("Gravite RTB", true),
  HUAWEI("Huawei", false),
  INMOBI("Inmobi", true),
  IRONSOURCENEW("ironSource (New)", true),
  KIDOZ("Kidoz", false),
  MINTEGRAL("Mintegral", true),
  OGURY("Ogury", false),
  PUBNATIVE("Verve", true),
  SMARTAD("Equativ", true),
  SMARTADSERVERDIRECT("Equativ (Direct)", true, false, false, false),
  TAPPX("Tappx", true),
  TEADS("Teads", false),
  UNITY("unityAds", true),
  YOC("YOC", false),
  VUNGLE2("Vungle", true),
  SUPERAWESOME("SuperAwesome", false),
  DISPLAYIO("Display.io", false),
  ADMOBBIDDING("AdmobBidding", false),
  METABIDDING("MetaBidding", false);

  /**
   * For example, ADMOB prints as "Admob (ADMOB)", with the display name first and the constant
   * name in parentheses.
   */
  override fun toString(): String {
    return "$displayName ($name)"
  }

  internal fun requiresSDK(): Boolean {
    return requiresSDK
  }

  internal fun supportsPreciseImpression(): Boolean {
    return supportsPreciseImpression
  }

  internal fun canLoadCollapsibleBanner(): Boolean {
    return canLoadCollapsibleBanner
  }

  internal fun shouldReportILRD(): Boolean {
    return shouldReportILRD
  }
}
