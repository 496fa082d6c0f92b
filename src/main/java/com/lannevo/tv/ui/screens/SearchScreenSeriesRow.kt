/*
 * Shows the series found by a search as a header with their count, then a horizontal row of large
 * poster cards, then a gap. The list is read from shared state, so the section recomposes when the
 * results change. A click on a card passes that series' id to the open callback.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Series
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.SectionHeader
import com.lannevo.tv.ui.components.posterWidthLarge

/** Séries trouvées : en-tête puis ligne de posters. */
class SearchScreenSeriesRow(
    private val onOpenSeries: (Int) -> Unit,
    private val seriesState: MutableState<List<Series>>,
) {
    @Composable
    @Suppress("FunctionName")
    fun LazyItemScope.Body() {
        val seriesList by seriesState

        SectionHeader("Séries  ·  ${seriesList.size}")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by series id keeps each card's state when the results shift, and duplicate
            // ids would make the lazy row throw. Each click lambda is remembered per callback and
            // series.
            items(seriesList, key = { it.id }) { s ->
                PosterCard(
                    title = s.name,
                    coverUrl = s.cover,
                    width = posterWidthLarge,
                    rating = s.rating,
                    isSeries = true,
                    onClick = remember(onOpenSeries, s) { { onOpenSeries(s.id) } },
                )
            }
        }
        // Leaves 16 dp below the row before the next section.
        Spacer(Modifier.height(16.dp))
    }
}
