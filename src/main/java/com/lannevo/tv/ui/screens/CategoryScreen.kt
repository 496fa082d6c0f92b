/*
 * Shows every title of one category as a grid, below a header with a back button, the category
 * name and the title count. It reads the catalog from the repository flow. It takes the category
 * name and the title list from the catalog's movie or series maps, keyed by categoryId. The first
 * cell carries a FocusRequester. On TV, a launched effect first tries to restore the remembered
 * card, and it falls back to that first cell.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.CatalogState
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.BackIcon
import com.lannevo.tv.ui.components.EmptyState
import com.lannevo.tv.ui.components.rememberFocusMemory
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

/** Tous les titres d'une catégorie ([kind] "movie" ou "series"), en grille, les plus récents d'abord. */
@Composable
fun CategoryScreen(
    kind: String,
    categoryId: String,
    onBack: () -> Unit,
    onMovieClick: (Int) -> Unit,
    onSeriesClick: (Int) -> Unit,
) {
    // Collection follows the lifecycle, so the flow is not collected while the screen is stopped.
    val state by LannevoApp.repo.catalog.collectAsStateWithLifecycle()
    // Any state other than Ready gives a null catalog, so loading and error both show the
    // empty-category message.
    val catalog = (state as? CatalogState.Ready)?.catalog
    val isTv = LocalIsTv.current
    val isSeries = kind == "series"
    // The remembered key is kept in saveable state, so returning from a title can bring focus back
    // to its card.
    val mem = rememberFocusMemory()
    val firstFocus = remember { FocusRequester() }
    // This flag is shared between FocusTracker on the first cell and FirstFocusRequest in the
    // effect.
    val firstFocused = remember { mutableStateOf(false) }
    // The name is null when there is no catalog or the id is not found; the header then falls back
    // to "Séries" or "Films".
    val name = catalog?.let { c -> (if (isSeries) c.seriesCategories else c.vodCategories).find { it.id == categoryId }?.name }
    // The list is rebuilt only when the catalog, kind or category id changes. An unknown id gives
    // an empty list through orEmpty. The last GridItem argument marks the item as a series.
    val items = remember(catalog, isSeries, categoryId) {
        when {
            catalog == null -> emptyList()
            isSeries -> catalog.seriesByCategoryRecent[categoryId].orEmpty().map { GridItem(it.id, it.name, it.cover, it.rating, true) }
            else -> catalog.moviesByCategoryRecent[categoryId].orEmpty().map { GridItem(it.id, it.name, it.icon, it.rating, false) }
        }
    }
    // TV: back from a title returns to its card, else the first card takes focus.
    LaunchedEffect(items.isNotEmpty()) {
        // The effect is keyed on emptiness, so it runs again when the list first becomes
        // non-empty, but not on every change to the catalog. The first cell is requested only when
        // restoreRetry returns false.
        if (isTv && items.isNotEmpty() && !mem.restoreRetry()) FirstFocusRequest(firstFocus, firstFocused).requestFocus()
    }
    Column(Modifier.fillMaxSize().background(LannevoColors.bg).statusBarsPadding()) {
        Row(Modifier.padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, modifier = Modifier.tvFocus(CircleShape, 1f)) { BackIcon() }
            Spacer(Modifier.width(8.dp))
            Text(name ?: if (isSeries) "Séries" else "Films", color = LannevoColors.text, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge)
            // The two leading spaces separate the count from the name.
            Text("  ${items.size}", color = LannevoColors.textMuted, style = MaterialTheme.typography.titleSmall)
        }
        if (items.isEmpty()) EmptyState("Aucun titre dans cette catégorie")
        else LazyVerticalGrid(
            GridCells.Adaptive(if (isTv) 150.dp else 110.dp),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keys are title ids, so item state follows each title. Compose lazy grids reject
            // duplicate keys, so ids must be unique within the list.
            items(items.size, key = { items[it].id }) { i ->
                val scope = this
                // Only index 0 gets the requester and the focus tracker, on a wrapping Box, so
                // GridItemContent does not handle first focus.
                Box(if (i == 0) Modifier.focusRequester(firstFocus).onFocusChanged(FocusTracker(firstFocused)) else Modifier) {
                    // A GridItemContent is built for each cell and called with the grid item scope
                    // and the index.
                    GridItemContent(items, mem, onSeriesClick, onMovieClick)(scope, i)
                }
            }
        }
    }
}
