/*
 * Sends what the placements counted to the report server when the app's Activity pauses, then
 * tells the app's ReportsDelegate what was sent. Its first line names the app, the SDK's version and
 * the consent (type and value for reporting). Nothing is sent while nothing was counted.
 */
package com.taltator.addapptr.internal

import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

internal class ReportSender(private val configuration: AATKitConfiguration) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun send(placements: List<PlacementImplementation>) {
        val lines = placements.mapNotNull { it.stats.takeReport() }
        if (lines.isEmpty()) {
            return
        }
        val appId = if (configuration.isShouldReportUsingAlternativeBundleId) AdRequestParams.appID else configuration.application.packageName
        val consent = "consent=${ConsentHelper.getConsentTypeForReporting().reportingValue}:${ConsentHelper.getConsentValueForReporting()}"
        val report = (listOf("$appId;${Version.NAME};$consent") + lines).joinToString("\n")
        val server = ConfigDownloader.serverUrl(configuration.application)
        if (server == null) {
            Logger.e(this, "No report server set, report dropped")
            return
        }
        executor.execute {
            try {
                val connection = URL("$server/report").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(report.toByteArray()) }
                val sent = connection.responseCode == HttpURLConnection.HTTP_OK
                connection.disconnect()
                if (sent) {
                    mainHandler.post { configuration.reportsDelegate?.onReportsSent(report) }
                }
            } catch (e: Exception) {
                Logger.e(this, "Sending report failed", e)
            }
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
    }
}
