/*
 * Renders the recently added movies as a row of large poster cards inside a lazy list item,
 * followed by a 12 dp gap. Each card's focus is tied to the shared focus memory under a key for
 * that movie, and a click passes the movie id to the open callback.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Movie
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.posterWidthLarge
import com.lannevo.tv.ui.components.rememberFocus

internal class RecentMoviesRow(
    private val recentMovies: List<Movie>,
    private val mem: FocusMemory,
    private val onOpenMovie: (Int) -> Unit
) {
  @Composable
  operator fun invoke(columnScope: LazyItemScope) {
    ContentRow(
      label = "Films ajoutés récemment",
      items = recentMovies,
      key = { it.id },
      content = { m ->
        PosterCard(
              iconUrl = m.icon,
              name = m.name,
              modifier = rememberFocus(Modifier, mem, "rm:${m.id}"),
              cardWidth = posterWidthLarge,
              rating = m.rating,
              onClick = { onOpenMovie(m.id) },
        )
      }
)
    Spacer(modifier = Modifier.height(12.dp))
  }
}
