// Stand-in for the Unity Ads SDK's metadata store, written from how this project calls it.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context) {
    val values = HashMap<String, Any?>()

    fun set(key: String, value: Any?): Boolean {
        values[key] = value
        return true
    }

    fun commit() {}
}
