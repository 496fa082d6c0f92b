/*
 * Holds one movie's detail record, where only id, name and ext are required, the other fields are
 * nullable, and subtitles default to an empty list.
 */
package com.lannevo.tv.data

data class MovieDetails(
    val id: Int,
    val name: String,
    val poster: String?,
    val backdrop: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val durationSecs: Int?,
    val rating: Double?,
    val trailer: String?,
    val ext: String,
    val tmdbId: String?,
    val categoryId: String?,
    /** External subtitle files for this movie (empty when none). */
    val subtitles: List<ExternalSubtitle> = emptyList(),
)
