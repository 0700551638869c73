/*
 * Base class for consent management implementations. Subclasses supply consent editing, reloading,
 * delegate assignment and showing the consent UI. Subclasses can check that the classes they need
 * are present, then mark themselves initialized once ready.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPDelegate
import com.taltator.addapptr.internal.module.Logger

abstract class CMPImplementation: CMP {

    /** If successfully initialized and ready to operate.
     */
    internal var isSuccessfullyInitialized = false
        /**
         * Only this class can set the value, and here it only ever changes from false to true.
         */
        private set

    /**
     * Provide a consent editing UI.
     */
    internal abstract fun editConsent(activity: Activity)

    /**
     * Re-load all changeable consent values to their latest statuses.
     */
    internal abstract fun reload(activity: Activity)

    /**
     * Assign a [CMPDelegate] to work with.
     */
    internal abstract fun setDelegate(delegate: CMPDelegate)

    /**
     * Shows the consent UI if needed.
     */
    internal abstract fun showIfNeeded(activity: Activity)

    protected fun onSuccessfulInitialization() {
        isSuccessfullyInitialized = true
    }

    /**
     * Each name is looked up with this class's loader, and the false argument leaves it
     * uninitialized. The check stops at the first missing class, logs an error and returns false.
     * An empty list returns true.
     */
    protected fun checkRequiredClasses(vararg classNames: String): Boolean {
        for (className in classNames) {
            try {
                Class.forName(className, false, CMPImplementation::class.java.classLoader)
            } catch (e: ClassNotFoundException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Class $className required by used CMP not found! CMP will not work.")
                    )
                }
                return false
            }
        }

        return true
    }
}
