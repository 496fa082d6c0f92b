/*
 * Shows one movie of a category row as a poster card whose click passes the movie id to
 * onOpenMovie.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Movie
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus

@Composable
internal fun HomeTabMovieCard(
    movie: Movie,
    mem: FocusMemory,
    cat: Category,
    onOpenMovie: (Int) -> Unit,
) {
    // Including cat.id in the focus key gives a movie that appears in two categories two distinct
    // keys.
    PosterCard(
        imageUrl = movie.icon, title = movie.name, modifier = Modifier.rememberFocus(mem, "sc:${cat.id}:${movie.id}"), rating = movie.rating,
        onClick = { onOpenMovie(movie.id) },
    )
}
