/*
 * Draws the poster card for the grid entry at a given index, and a click opens the series or movie
 * callback according to the entry's isSeries flag. Each card is registered with the shared
 * FocusMemory under a key built from the entry id.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus

/** Carte poster d'un élément de la grille, ouvrant la série ou le film. */
class GridItemContent(private val items: List<GridItem>, private val mem: FocusMemory, private val onOpenSeries: (Int) -> Unit, private val onOpenMovie: (Int) -> Unit) { @Composable operator fun invoke(scope: LazyGridItemScope, index: Int) { val g = items[index]
        // The index must lie within items or the lookup throws; an entry with id 42 gets focus key
        // g:42, and the card width is fixed at 300 dp.
        PosterCard(g.image, g.title, Modifier.fillMaxWidth().rememberFocus(mem, "g:${g.id}"), width = 300.dp, rating = g.rating, showTitle = true) { if (g.isSeries) {
 onOpenSeries(g.id)
} else {
 onOpenMovie(g.id)
} } } }
