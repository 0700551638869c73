package com.taltator.addapptr

/**
 * Why a [BannerRequest] brought no banner; [message] tells the reason.
 */
class BannerRequestError(val message: String) {
  override fun toString() = "BannerRequestError{message=$message}"
}
