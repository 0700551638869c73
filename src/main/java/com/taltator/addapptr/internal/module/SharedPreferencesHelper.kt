/*
 * Stores String, Long and Boolean values by key in one private SharedPreferences file, reached
 * through an Application that init holds only weakly. Every call resolves the application again.
 * If it has been collected, reads return the given default, and writes and removals do nothing.
 * init must run first, because the lateinit reference throws otherwise. Writes use apply, so the
 * in-memory value changes at once and a following read sees it, while the disk commit happens
 * asynchronously.
 */
package com.taltator.addapptr.internal.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import java.lang.ref.WeakReference

internal object SharedPreferencesHelper {

    private lateinit var application: WeakReference<Application>

    fun init(application: Application) {
        this.application = WeakReference(application)
    }

    /**
     * Every read, write and remove uses this one file name, so all keys share a single namespace.
     */
    private const val SHARED_PREFERENCES_NAME = "com.taltator.addapptr"

    /**
     * Reads a value from shared preferences.
     *
     * @param key the name of the preference to retrieve
     * @param defaultValue value to return if this preference does not exist
     * @return the preference value if it exists, or defaultValue
     */
    fun read(key: String, defaultValue: String?): String? {
        // If the application is gone, the safe-call chain gives null and the elvis returns
        // defaultValue. With a null default and a missing key, the result is null.
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                ?.getString(key, defaultValue) ?: return defaultValue
    }

    /**
     * Writes data to shared preferences.
     *
     * @param key the name of the preference to write data
     * @param value data to write
     */
    fun write(key: String, value: String) {
        application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.edit()?.apply {
                putString(key, value)
                apply()
            }
    }

    /**
     * As with all the typed getters, a key stored under a different type makes the platform getter
     * throw ClassCastException, and nothing here catches it.
     */
    fun read(key: String, defaultValue: Long): Long {
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.getLong(key, defaultValue) ?: return defaultValue
    }

    fun write(key: String, value: Long) {
        application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.edit()?.apply {
                putLong(key, value)
                apply()
            }
    }

    fun read(key: String, defaultValue: Boolean): Boolean {
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.getBoolean(key, defaultValue) ?: return defaultValue
    }

    fun write(key: String, value: Boolean) {
        application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.edit()?.apply {
                putBoolean(key, value)
                apply()
            }
    }

    /**
     * The contains check means no editor is opened or applied when the key is absent.
     */
    fun remove(key: String) {
        application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.let { prefs: SharedPreferences ->
                if (prefs.contains(key)) {
                    with(prefs.edit()) {
                        remove(key)
                        apply()
                    }
                }
        }
    }

}
