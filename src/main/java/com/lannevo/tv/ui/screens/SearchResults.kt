package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.Series

/**
 * Matches the search terms against the indexed names of the catalog.
 * Movies and series come newest first and are capped at 60 each,
 * live channels keep index order and are capped at 40.
 */
internal fun searchResults(
    catalog: Catalog,
    terms: List<String>,
): Triple<List<Movie>, List<Series>, List<LiveChannel>> =
    Triple(
        catalog.movieIndex
            .filter { matches(terms, it.first) }
            .map { it.second }
            .sortedByDescending { it.added }
            .take(60),
        catalog.seriesIndex
            .filter { matches(terms, it.first) }
            .map { it.second }
            .sortedByDescending { it.lastModified }
            .take(60),
        catalog.liveIndex
            .filter { matches(terms, it.first) }
            .map { it.second }
            .take(40),
    )
