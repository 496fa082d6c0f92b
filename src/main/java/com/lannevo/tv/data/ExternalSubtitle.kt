package com.lannevo.tv.data

/**
 * External subtitle file attached to an episode.
 */
data class ExternalSubtitle(
    val url: String,
    val language: String?,
    val label: String?,
)
