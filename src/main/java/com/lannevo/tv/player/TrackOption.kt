/*
 * One track choice: its group, index, display label and selection flag.
 */
package com.lannevo.tv.player

import androidx.media3.common.Tracks

internal data class TrackOption(
    val group: Tracks.Group,
    val index: Int,
    val label: String,
    val selected: Boolean
)
