/*
 * Shows one movie as a poster card inside a category row, with remembered focus and a click that
 * opens the movie.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Movie
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus

@Composable
internal fun HomeTabMovieCard(mem: FocusMemory, category: Category, onOpenMovie: (Int) -> Unit, m: Movie) {
    val onClick = remember(onOpenMovie, m) { { onOpenMovie(m.id) } }
    // The key mc:3:42 for movie 42 in category 3 keeps focus separate for each category.
    PosterCard(m.icon, m.name, rememberFocus(Modifier, mem, "mc:${category.id}:${m.id}"), rating = m.rating, onClick = onClick)
}
