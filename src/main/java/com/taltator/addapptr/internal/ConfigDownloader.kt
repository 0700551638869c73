/*
 * Fetches the rules from the rules server off the main thread and hands every placement its own:
 * the rules of its name and size that it accepts, auction rules of one priority joined into one
 * CombinedRtaAdConfig. At start it uses the rules cached by the last start (when caching is on)
 * or the configuration's initial rules until the download answers; the setting lines of the rules
 * in force go to ManagedConsentManager, FrequencyCapHandler and AccountRulesManager, their options
 * to onOptions. With isShouldSkipRules nothing is downloaded. The server's address is the
 * application's meta-data SERVER_URL_KEY.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ManagedConsentManager
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.Utils
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

internal class ConfigDownloader(
    private val configuration: AATKitConfiguration,
    private val placements: () -> List<PlacementImplementation>,
    private val onOptions: (Map<String, String>) -> Unit = {}
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The rules in force, null until some arrived.
     */
    var rules: List<AdConfig>? = null
        private set

    fun start() {
        @Suppress("DEPRECATION")
        val startRules = (if (configuration.isShouldCacheRules) SharedPreferencesHelper.read(CACHE_KEY, null) else null)
            ?: configuration.initialRules
        if (startRules != null) {
            onOptions(RulesParser.parseOptions(startRules))
            apply(RulesParser.parse(startRules))
        }
        onSettings(RulesParser.settings(startRules.orEmpty()))
        forceReload()
    }

    /**
     * Downloads the rules again.
     */
    fun forceReload() {
        val server = serverUrl(configuration.application)
        if (server == null || configuration.isShouldSkipRules) {
            if (server == null) Logger.e(this, "No rules server set (meta-data $SERVER_URL_KEY); using the rules at hand")
            mainHandler.post { if (rules == null) apply(emptyList()) }
            return
        }
        executor.execute {
            val text = try {
                val url = URL("$server/rules?appID=" + URLEncoder.encode(AdRequestParams.appID, "UTF-8") +
                    "&platform=" + configuration.platform.platformPrefix)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) Utils.stringFromStream(connection.inputStream) else null
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Logger.e(this, "Downloading rules failed", e)
                null
            }
            mainHandler.post { onDownloaded(text) }
        }
    }

    private fun onDownloaded(text: String?) {
        if (text == null) {
            if (rules == null) apply(emptyList())
            return
        }
        onOptions(RulesParser.parseOptions(text))
        val downloaded = RulesParser.parse(text)
        if (downloaded.isEmpty() && rules != null) {
            // An empty or broken rules text (logged by the parser) does not replace the rules at hand.
            return
        }
        if (configuration.isShouldCacheRules) {
            SharedPreferencesHelper.write(CACHE_KEY, text)
        }
        apply(downloaded)
        onSettings(RulesParser.settings(text))
    }

    private fun onSettings(settings: Map<String, String>) {
        ManagedConsentManager.onServerSettings(settings)
        FrequencyCapHandler.setCaps(settings[FrequencyCapHandler.FREQ_CAP])
        RulesParser.updateAccountRules(settings)
    }

    private fun apply(rules: List<AdConfig>) {
        this.rules = rules
        placements().forEach { handOut(it) }
    }

    /**
     * Gives one placement its rules and tells it the download ended.
     */
    fun handOut(placement: PlacementImplementation) {
        val rules = rules ?: return
        val own = rules.filter { it.placementName == placement.realName && it.size == placement.size && placement.acceptsConfig(it) }
        val configs = mutableListOf<AbstractAdConfig>()
        val auctions = mutableMapOf<Int, CombinedRtaAdConfig>()
        for (rule in own) {
            if (rule.mediationType == MediationType.AUCTION) {
                auctions.getOrPut(rule.priority) { CombinedRtaAdConfig(rule.priority).also { configs.add(it) } }.addConfig(rule)
            } else {
                configs.add(rule)
            }
        }
        placement.setConfigs(configs)
        placement.configsFinishedDownloading()
    }

    companion object {
        const val SERVER_URL_KEY = "com.taltator.addapptr.SERVER_URL"
        private const val CACHE_KEY = "rules"
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * The rules and report server's address from the application's meta-data, or null.
         */
        fun serverUrl(context: Context): String? = context.applicationInfo.metaData?.getString(SERVER_URL_KEY)
    }
}
