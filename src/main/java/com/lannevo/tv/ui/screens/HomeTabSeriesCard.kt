/*
 * Shows one series of a category row as a poster card built from its cover, whose click passes the
 * series id to onOpenSeries.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Series
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus

@Composable
internal fun HomeTabSeriesCard(
    s: Series,
    cat: Category,
    mem: FocusMemory,
    onOpenSeries: (Int) -> Unit,
) {
    // The "sc:" key scheme matches the movie cards, and cat.id keeps the keys distinct per
    // category.
    PosterCard(
        imageUrl = s.cover, title = s.name, modifier = Modifier.rememberFocus(mem, "sc:${cat.id}:${s.id}"), rating = s.rating,
        onClick = { onOpenSeries(s.id) },
    )
}
