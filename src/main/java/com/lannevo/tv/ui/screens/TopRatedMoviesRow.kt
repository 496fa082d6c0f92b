/*
 * Renders the top-rated movies as a row of poster cards at the default width, followed by a 12 dp
 * gap. Each card registers focus in the shared memory under a "top:"-prefixed id and opens its
 * movie by id when clicked.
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
import com.lannevo.tv.ui.components.rememberFocus

internal class TopRatedMoviesRow(
    private val topRated: List<Movie>,
    private val mem: FocusMemory,
    private val onOpenMovie: (Int) -> Unit
) {
  @Composable
  operator fun invoke(columnScope: LazyItemScope) {
    ContentRow(
      label = "Les mieux notés",
      items = topRated,
      key = { it.id },
      content = { m ->
        // Default card width here, unlike the other rows
        PosterCard(
              iconUrl = m.icon,
              name = m.name,
              modifier = rememberFocus(Modifier, mem, "top:${m.id}"),
              rating = m.rating,
              onClick = { onOpenMovie(m.id) },
        )
      }
)
    Spacer(modifier = Modifier.height(12.dp))
  }
}
