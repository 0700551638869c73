/*
 * The rows of the debug screen's lists: a placement by name, or one entry of a placement's
 * creative history.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * One row of a debug screen list, shown under its title.
 */
interface ItemModel {
    /** The row's text. */
    val title: String
}

internal class TextViewModel(override val title: String, val info: PlacementDebugInfo) : ItemModel

internal class PlacementDebugInfoViewModel(override val title: String, val history: PlacementHistoryInfo) : ItemModel
