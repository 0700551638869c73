/*
 * The SDK's log: messages go to Android's log under one tag when their level reaches the level
 * the SDK logs at (WARN unless the app or the server's debug options raise it). The short forms
 * check the level themselves; the lambda forms build their message only when it will be logged.
 */
package com.taltator.addapptr.internal.module

import android.util.Log

object Logger {
  const val VERBOSE = Log.VERBOSE
  const val WARNING = Log.WARN
  const val ERROR = Log.ERROR

  private const val TAG = "AATKit"

  @Volatile
  private var logLevel = Log.WARN

  /**
   * Sets the lowest level that is logged, e.g. Log.VERBOSE to log everything.
   */
  @JvmStatic
  fun setUserSetLogLevel(level: Int) {
    logLevel = level
  }

  @JvmStatic
  fun isLoggable(level: Int): Boolean = level >= logLevel

  @JvmStatic
  fun log(level: Int, message: String) {
    log(level, message, null)
  }

  @JvmStatic
  fun log(level: Int, message: String, throwable: Throwable?) {
    val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
    Log.println(level, TAG, text)
  }

  /**
   * Prefixes the message with its source: a plain name, a class or an object's class.
   */
  @JvmStatic
  fun formatMessage(source: Any, message: String): String {
    val name = when (source) {
      is String -> source
      is Class<*> -> source.simpleName
      else -> source.javaClass.simpleName
    }
    return "[$name] $message"
  }

  private fun logIfLoggable(level: Int, message: String, throwable: Throwable? = null) {
    if (isLoggable(level)) {
      log(level, message, throwable)
    }
  }

  fun v(source: Any, message: String) = logIfLoggable(Log.VERBOSE, formatMessage(source, message))
  fun v(source: Any, message: () -> String) {
    if (isLoggable(Log.VERBOSE)) log(Log.VERBOSE, formatMessage(source, message()))
  }
  fun v(message: () -> String) {
    if (isLoggable(Log.VERBOSE)) log(Log.VERBOSE, message())
  }

  fun d(message: String) = logIfLoggable(Log.DEBUG, message)

  fun w(source: Any, message: String) = logIfLoggable(Log.WARN, formatMessage(source, message))
  fun w(message: String) = logIfLoggable(Log.WARN, message)

  fun e(source: Any, message: String) = logIfLoggable(Log.ERROR, formatMessage(source, message))
  fun e(source: Any, message: String, t: Throwable) = logIfLoggable(Log.ERROR, formatMessage(source, message), t)
  fun e(message: String) = logIfLoggable(Log.ERROR, message)
  fun e(message: String, t: Throwable) = logIfLoggable(Log.ERROR, message, t)
  fun e(source: Any, message: () -> String) {
    if (isLoggable(Log.ERROR)) log(Log.ERROR, formatMessage(source, message()))
  }
  fun e(message: () -> String) {
    if (isLoggable(Log.ERROR)) log(Log.ERROR, message())
  }

  fun verbose(message: String) = logIfLoggable(Log.VERBOSE, message)
  fun debug(message: String) = logIfLoggable(Log.DEBUG, message)
  fun warning(message: String) = logIfLoggable(Log.WARN, message)
  fun error(message: String) = logIfLoggable(Log.ERROR, message)
}
