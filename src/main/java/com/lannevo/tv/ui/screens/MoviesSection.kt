/*
 * Adds one lazy-list item holding a counted header, a horizontal row of large poster cards for the
 * given movies, and bottom spacing; each card passes its movie id to the callback.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Movie
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.SectionHeader
import com.lannevo.tv.ui.components.posterWidthLarge

private fun LazyListScope.MoviesSection(
    movies: List<Movie>,
    onOpenMovie: (Int) -> Unit,
) {
    item {
        // The count is the full list size, so 5 movies give "Films  ·  5".
        SectionHeader("Films  ·  ${movies.size}")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by id lets cards keep their state when the list changes; duplicate ids make
            // LazyRow throw.
            items(movies, key = { it.id }) { movie ->
                PosterCard(
                    imageUrl = movie.icon,
                    title = movie.name,
                    width = posterWidthLarge,
                    rating = movie.rating,
                    showTitle = true,
                    onClick = { onOpenMovie(movie.id) },
                )
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
