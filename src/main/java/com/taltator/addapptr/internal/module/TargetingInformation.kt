/*
 * Holds the keyword map and content URLs for targeting a request, while user targeting is always
 * read from GlobalTargetingInformation. The getters turn empty values into null, so callers only
 * need a null check. The setters and the constructor store values exactly as given.
 */
package com.taltator.addapptr.internal.module

import android.text.TextUtils

import com.taltator.addapptr.AATKitUserTargeting

/**
 * This class holds the ad network targeting information.
 */
open class TargetingInformation {

    var keywordTargetingMap: Map<String, List<String>>? = null

    private var _contentTargetingUrl: String? = null
    open val userTargeting: AATKitUserTargeting
        get() = GlobalTargetingInformation.getUserTargeting()

    /**
     * Returns null for both a null and an empty string, even though the backing field keeps the
     * empty string.
     */
    open var contentTargetingUrl: String?
        get() = if (_contentTargetingUrl.isNullOrEmpty()) {
            null
        } else {
            _contentTargetingUrl
        }
        set(contentTargetingUrl) {
            _contentTargetingUrl = contentTargetingUrl
        }

    private var _multiContentTargetingUrls: List<String>? = null

    /**
     * An empty list is reported as null, just like a missing one.
     */
    open var multiContentTargetingUrls: List<String>?
        get() = if (_multiContentTargetingUrls.isNullOrEmpty()) {
            null
        } else {
            _multiContentTargetingUrls
        }
        set(multiContentTargetingUrls) {
            _multiContentTargetingUrls = multiContentTargetingUrls
        }

    constructor()

    constructor(keywordTargetingMap: Map<String, List<String>>?, contentTargetingUrl: String?, multiContentTargetingUrls: List<String>?) {
        this.keywordTargetingMap = keywordTargetingMap
        _contentTargetingUrl = contentTargetingUrl
        _multiContentTargetingUrls = multiContentTargetingUrls
    }

    /**
     * Joins each keyword's values with the delimiter, then joins those groups with the same
     * delimiter, dropping the keys. For example, {a=[x,y], b=[z]} with "," gives "x,y,z". A null
     * or empty map gives the empty string.
     */
    fun getValuesAsString(delimiter: String): String {
        val values = ArrayList<String>()
        keywordTargetingMap?.mapTo(values) {
            TextUtils.join(delimiter, it.value)
        }
        return TextUtils.join(delimiter, values)
    }
}
