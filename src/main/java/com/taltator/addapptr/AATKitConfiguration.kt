/*
 * Holds the settings passed to SDK initialization: the application, delegates, a bundle ID
 * override or test-mode account, rule handling flags, platform and ad network options. The setters
 * for alternativeBundleId and testModeAccountId check each other's current value and their own,
 * but they only log warnings and always store the new value. Both can therefore hold values at the
 * same time, and each setter warns based on the order of assignment. toString lists this class's
 * fields and then appends the text from AATKitAbstractConfiguration.
 */
package com.taltator.addapptr

import android.app.Application
import android.util.Log
import com.taltator.addapptr.internal.AATKitAbstractConfiguration
import com.taltator.addapptr.internal.module.Logger

/**
 * Configuration object used for the SDK initialization.
 */
class AATKitConfiguration(val application: Application) : AATKitAbstractConfiguration() {

  /**
   * The delegate that receives callbacks from the SDK.
   */
  var delegate: AATKit.Delegate? = null

  /**
   * Delegate which function is called when reports are sent.
   *
   * @see [ReportsDelegate]
   */
  var reportsDelegate: ReportsDelegate? = null

  /**
   * Alternative bundle ID to be used instead of the package name.
   *
   * A warning is logged if it was already set or if test mode was already enabled.
   */
  var alternativeBundleId: String? = null
    set(alternativeBundleId) {
      // A non-null field means an earlier value is being replaced, so the warning also fires when
      // the new value is null.
      if (field != null) {
        if (Logger.isLoggable(Log.WARN)) {
          Logger.log(Log.WARN, Logger.formatMessage(this, "Alternative bundle ID was already set! It will be overriden."))
        }
      }
      // Test mode counts as enabled whenever testModeAccountId is non-zero; nothing here resets
      // it, so the account ID stays stored next to the bundle ID.
      if (testModeAccountId != 0) {
        if (Logger.isLoggable(Log.WARN)) {
          Logger.log(
            Log.WARN,
            Logger.formatMessage(this, "Test mode was already enabled! It will be overriden by this bundle ID.")
          )
        }
      }
      // Reached regardless of either warning, so the last assignment always wins.
      field = alternativeBundleId
    }

  /**
   * Indicate whether to report using the provided alternative bundle ID or not.
   *
   * It is set to true by default.
   */
  var isShouldReportUsingAlternativeBundleId = true

  /**
   * Identifier used to activate test mode. Ignored if an alternative bundle ID is set.
   */
  var testModeAccountId = 0
    set(testModeAccountId) {
      // Only a warning; the account ID is still stored below even while a bundle ID is set.
      if (alternativeBundleId != null) {
        if (Logger.isLoggable(Log.WARN)) {
          Logger.log(
            Log.WARN,
            Logger.formatMessage(this, "Alternative bundle ID was already set! The test mode account ID will be ignored.")
          )
        }
      }
      // Zero is the unset value, so assigning 0 after a non-zero ID logs this warning and then
      // stores 0.
      if (field != 0) {
        if (Logger.isLoggable(Log.WARN)) {
          Logger.log(
            Log.WARN,
            Logger.formatMessage(this, "Test mode was already enabled! Old value for test account ID will be overriden.")
          )
        }
      }
      field = testModeAccountId
    }

  /**
   * Platform used while communicating with backend services.
   */
  var platform = Platform.ANDROID

  /**
   * List of rules in the same format as received from the server.
   */
  @Deprecated("Initial rules feature is deprecated and will be removed in the future.")
  var initialRules: String? = null

  /**
   * Indicate whether rules should be cached in between SDK restarts or not.
   *
   * If left empty it defaults to true.
   */
  var isShouldCacheRules = true

  /**
   * Indicate whether rules should be skipped.
   *
   * If left empty it defaults to false.
   */
  var isShouldSkipRules = false

  /**
   * Indicate whether the SDK should use the debug shake.
   *
   * If left empty it defaults to true.
   */
  var isUseDebugShake = true

  /**
   * Indicate whether the SDK should generate a publisher provided id usable in ad requests.
   */
  var useAutomaticPPID = false

  /**
   * Optional ad network configuration
   */
  var adNetworkOptions: AATKitAdNetworkOptions? = null

  /**
   * Describes platform used while communicating with backend services
   */
  enum class Platform(val platformPrefix: String, val modelPrefix: String) {
    /**
     * Each platform carries a dotted prefix, such as "android.", and a model prefix, such as
     * "Android".
     */
    ANDROID("android.", "Android"), HUAWEI("huawei.", "Huawei");

    /**
     * Renders ANDROID as Platform{platformPrefix='android.'modelPrefix='Android'}, with no
     * separator between the two fields.
     */
    override fun toString(): String = "Platform{platformPrefix='$platformPrefix" +
      "'modelPrefix='$modelPrefix'}"
  }

  /**
   * @see com.taltator.addapptr.AATKitConfiguration.reportsDelegate
   */
  interface ReportsDelegate {
    /**
     * Called when reports are sent.
     *
     * @param report report data
     */
    fun onReportsSent(report: String)
  }

  /**
   * isConsentRequired, consent and isUseGeoLocation are not declared here and come from
   * AATKitAbstractConfiguration.
   */
  override fun toString(): String {
    val sb = StringBuilder("AATKitConfiguration{")
    sb.append("consentRequired=").append(isConsentRequired)
    sb.append(", consent=").append(consent)
    sb.append(", useGeoLocation=").append(isUseGeoLocation)
    sb.append(", initialRules='").append(initialRules).append('\'')
    sb.append(", shouldCacheRules=").append(isShouldCacheRules)
    sb.append(", alternativeBundleId='").append(alternativeBundleId).append('\'')
    sb.append(", shouldReportUsingAlternativeBundleId=").append(isShouldReportUsingAlternativeBundleId)
    sb.append(", testModeAccountId=").append(testModeAccountId)
    sb.append(", delegate=").append(delegate)
    sb.append(", useDebugShake=").append(isUseDebugShake)
    sb.append(", useAutomaticPPID=").append(useAutomaticPPID)
    sb.append(", application=").append(application)
    sb.append(", platform=").append(platform)
    sb.append(", reportsDelegate=").append(reportsDelegate)
    sb.append(", adNetworkOptions=").append(adNetworkOptions)
    sb.append("} ").append(super.toString())
    return sb.toString()
  }
}
