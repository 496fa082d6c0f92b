/*
 * Holds a series with its director, trailer, season list and integer-keyed episode lists.
 */
package com.lannevo.tv.data

data class SeriesDetails(
    val series: Series,
    val director: String?,
    val trailer: String?,
    val seasons: List<Int>,
    val episodes: Map<Int, List<Episode>>,
)
