/*
 * Adds a titled row of poster cards for similar movies to a lazy list; tapping a card reports that
 * movie's id.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

import com.lannevo.tv.data.Movie
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.PosterCard

internal fun LazyListScope.SimilarRow(
    similar: List<Movie>,
    onOpenMovie: (Int) -> Unit,
) {
    // The whole row occupies a single item of the outer list.
    item {
        ContentRow(
            title = "Dans le même genre",
            items = similar,
            idOf = { it.id },
        ) { m ->
            PosterCard(
                imageUrl = m.icon,
                title = m.name,
                rating = m.rating,
            ) { onOpenMovie(m.id) }
        }
    }
}
