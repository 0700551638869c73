package com.taltator.addapptr.internal.module

/**
 * The outcome of a helper's step: a value, or an error message to report as the load's failure.
 */
sealed class ActionResult<out T> {
    class Success<out T>(val value: T) : ActionResult<T>()
    class Error(val message: String) : ActionResult<Nothing>()
}
