/*
 * Holds one episode's season position and display metadata; nullable fields are optional, and
 * subtitles default to empty.
 */
package com.lannevo.tv.data

data class Episode(
    val id: Int,
    val season: Int,
    val number: Int,
    val title: String,
    val ext: String,
    val image: String?,
    val plot: String?,
    val durationSecs: Int?,
    val rating: Double?,
    val subtitles: List<ExternalSubtitle> = emptyList(),
)
