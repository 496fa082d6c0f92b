/*
 * Holds one saved playback position with its display data and optional series coordinates, and
 * derives the share of the item already watched.
 */
package com.lannevo.tv.data

data class WatchProgress(
    val key: String,
    val kind: PlayKind,
    val id: Int,
    val title: String,
    val subtitle: String?,
    val image: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val seriesId: Int?,
    val season: Int?,
    val episodeNum: Int?,
    val ext: String
) {
    /**
     * Clamped to 0..1, so a position past the duration reads as 1, and a zero or negative duration
     * gives 0; e.g. 30000 of 120000 ms gives 0.25.
     */
    val fraction: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0.0f, 1.0f) else 0.0f
}
