/*
 * Draws a single poster card for a recommended series. A click sends the series id to
 * onOpenSeries.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.lannevo.tv.data.Series
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus

internal class RecommendedSeriesCard(
    private val mem: FocusMemory,
    private val onOpenSeries: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(s: Series) {
        // The focus key "recs:" plus the id keeps each card's remembered focus distinct per
        // series.
        PosterCard(
            url = s.cover, title = s.name, rating = s.rating,
            modifier = Modifier.rememberFocus(mem, "recs:${s.id}"),
            onClick = remember(onOpenSeries, s) { { onOpenSeries(s.id) } },
        )
    }
}
