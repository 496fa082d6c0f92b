package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override operator fun invoke(
    columnScope: LazyItemScope,
    composer: Composer,
    `$changed`: Int
  ) {
    // Skipping reuses the previous output. The early return comes before the trace starts, so
    // every traceEventStart is matched by one traceEventEnd.
    if ((`$changed` and 17) == 16 && composer.skipping)  {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(
          -1305963557,
          `$changed`,
          -1,
          "com.lannevo.tv.ui.screens.HomeTab.<anonymous>.<anonymous>.<anonymous> (HomeTab.kt:213)"
      )
    }
    // The "rm:" prefix keeps a movie's remembered focus apart from the same id in other rows
    // sharing this FocusMemory. Cards use the large poster width.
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
    // The 12dp gap is drawn even when the list is empty.
    Spacer(modifier = Modifier.height(12.dp))
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
