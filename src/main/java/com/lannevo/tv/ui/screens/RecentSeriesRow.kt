/*
 * Renders newly added series as a row of large poster cards built from each series' cover image,
 * followed by a 12 dp gap. Each card's focus is recorded in the shared memory under its own key,
 * and a click opens that series by id.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Series
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.posterWidthLarge
import com.lannevo.tv.ui.components.rememberFocus

internal class RecentSeriesRow(
    private val recentSeries: List<Series>,
    private val mem: FocusMemory,
    private val onOpenSeries: (Int) -> Unit
) {
  @Composable
  operator fun invoke(columnScope: LazyItemScope) {
    ContentRow(
      label = "Nouvelles séries",
      items = recentSeries,
      key = { it.id },
      content = { s ->
        PosterCard(
              iconUrl = s.cover,
              name = s.name,
              modifier = rememberFocus(Modifier, mem, "rs:${s.id}"),
              cardWidth = posterWidthLarge,
              rating = s.rating,
              onClick = { onOpenSeries(s.id) },
        )
      }
)
    Spacer(modifier = Modifier.height(12.dp))
  }
}
