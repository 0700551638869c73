/*
 * Asks networks that can load collapsible banners to load them, collapsing towards the given edge.
 */
package com.taltator.addapptr

class CollapsibleBannerOptions(val position: CollapsiblePosition) {

  /**
   * Where the collapsible banner is anchored; value is what networks receive.
   */
  enum class CollapsiblePosition(val value: String) {
    TOP("top"),
    BOTTOM("bottom")
  }

  override fun toString() = "CollapsibleBannerOptions{position=$position}"
}
