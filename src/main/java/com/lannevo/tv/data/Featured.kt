package com.lannevo.tv.data

/**
 * A featured title.
 */
data class Featured(
    val kind: PlayKind,
    val id: Int,
    val title: String,
    val backdrop: String?,
    val poster: String?,
    val meta: String,
    val plot: String?,
    val addedAt: Long = 0L,
)
