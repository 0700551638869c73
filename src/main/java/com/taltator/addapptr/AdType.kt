/*
 * Lists the four ad formats, each with its report prefix.
 */
package com.taltator.addapptr

enum class AdType(
  /**
   * Prefix used in reports.
   */
  val reportPrefix: String
) {
  FULLSCREEN("full"),
  BANNER("banner"),
  NATIVE("native"),
  REWARDED("rewarded");
}
