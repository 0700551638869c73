package com.taltator.addapptr.internal.http

import com.taltator.addapptr.internal.module.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Fires one HTTP GET of a tracking URL off the main thread; its answer goes to the optional
 * callbacks and is otherwise dropped.
 */
internal class GetRequest(url: String, onSuccess: ((String) -> Unit)?, onFailure: ((Exception) -> Unit)?) {
    init {
        executor.execute {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                connection.disconnect()
                onSuccess?.invoke(body)
            } catch (e: Exception) {
                Logger.e(this, "GET $url failed", e)
                onFailure?.invoke(e)
            }
        }
    }

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}
