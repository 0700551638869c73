/*
 * Reads a CSV asset of Amazon price points into two in-memory maps and answers price lookups from
 * them. init must run before getPrice is useful: it does nothing when the Amazon SDK is not
 * present, otherwise it skips the header and maps the third-column and fourth-column keys of each
 * row to the number in the second column. getPrice checks the fourth-column map, then the
 * third-column map, and otherwise returns 0.0. A missing file or a bad row ends parsing, leaving
 * only the rows read so far.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader

object AmazonHBPriceMapping {
    private const val MAPPING_FILENAME = "AmazonHBPricePoints.csv"

    /**
     * Keyed by the fourth CSV column; consulted first by getPrice.
     */
    private val encodedPricePoints: MutableMap<String, Double> = HashMap()
    /**
     * Keyed by the third CSV column; consulted only when the other map has no entry.
     */
    private val pricePoints: MutableMap<String, Double> = HashMap()
    fun init(context: Context) {
        if (!SupportedNetworks.hasSDKForNetwork(AdNetwork.AMAZONHB)) {
            if (Logger.isLoggable(Logger.VERBOSE)) Logger.log(
                Logger.VERBOSE,
                Logger.formatMessage(
                    AmazonHBPriceMapping::class.java,
                    "AmazonHB library not available, will not try to parse price points csv."
                )
            )
            return
        }
        // Closed in the finally block, which also closes the asset stream beneath it.
        var reader: BufferedReader? = null
        try {
            val assetStream = context.assets.open(MAPPING_FILENAME)
            reader = BufferedReader(InputStreamReader(assetStream))
            // skip header line
            reader.readLine()
            var line = reader.readLine()
            while (line != null) {
                // A row such as "x,1.5,a,b" stores 1.5 under "a" in pricePoints and under "b" in
                // encodedPricePoints; a repeated key keeps the later row's price.
                val columns = line.split(",".toRegex()).toTypedArray()
                // A row with fewer than four columns or a non-numeric price throws here, which the
                // generic catch below logs, keeping rows already stored.
                pricePoints[columns[2]] = columns[1].toDouble()
                encodedPricePoints[columns[3]] = columns[1].toDouble()
                line = reader.readLine()
            }
            if (Logger.isLoggable(Logger.VERBOSE)) Logger.log(
                Logger.VERBOSE,
                Logger.formatMessage(
                    AmazonHBPriceMapping::class.java,
                    "Successfully parsed AmazonHB price points csv."
                )
            )
        } catch (e: FileNotFoundException) {
            // A missing asset is only a warning; every later lookup then returns 0.0.
            if (Logger.isLoggable(Logger.WARNING)) Logger.log(
                Logger.WARNING,
                Logger.formatMessage(
                    AmazonHBPriceMapping::class.java,
                    MAPPING_FILENAME + " file not found. All Amazon bids will be treated as 0.00 USD bids."
                )
            )
        } catch (e: Exception) {
            if (Logger.isLoggable(Logger.ERROR)) Logger.log(
                Logger.ERROR,
                Logger.formatMessage(AmazonHBPriceMapping::class.java, "Error parsing mapping csv"),
                e
            )
        } finally {
            reader?.close()
        }
    }

    fun getPrice(priceKey: String): Double {
        // When a key appears in both maps, the encoded map's price wins.
        val encodedValue = encodedPricePoints[priceKey]
        if (encodedValue != null) {
            if (Logger.isLoggable(Logger.VERBOSE)) Logger.log(
                Logger.VERBOSE,
                Logger.formatMessage(
                    AmazonHBPriceMapping::class.java,
                    "Found price:$encodedValue for key:$priceKey in encoded price points map."
                )
            )
            return encodedValue
        }
        val value = pricePoints[priceKey]
        if (value != null) {
            if (Logger.isLoggable(Logger.VERBOSE)) Logger.log(
                Logger.VERBOSE,
                Logger.formatMessage(
                    AmazonHBPriceMapping::class.java,
                    "Found price:$value for key:$priceKey in price points map."
                )
            )
            return value
        }
        if (Logger.isLoggable(Logger.WARNING)) Logger.log(
            Logger.WARNING,
            Logger.formatMessage(
                AmazonHBPriceMapping::class.java,
                "Failed to find price mapping for key: $priceKey"
            )
        )
        // An unknown key yields 0.0 rather than an error, so callers comparing with a positive
        // floor reject it.
        return 0.0
    }
}
