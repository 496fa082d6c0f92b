/*
 * Builds one home-screen row for a movie category. It takes a slice of the catalog's per-category
 * list, adds a title callback and an optional platform logo found from the category name, and
 * hands all of it to ContentRow, which draws each item with HomeTabMovieCard.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Platforms
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory

// ─── Films (catégorie) ────────────────────────────────────────────────────────
// Ligne d'une catégorie de films : ses 24 films les plus récents. Clic sur la
// carte → détail du film ; clic sur le titre → la catégorie.
@Composable
internal fun LazyItemScope.HomeTabMovieRowItem(
    catalog: Catalog,
    cat: Category,
    onOpenCategory: (String, String) -> Unit,
    mem: FocusMemory,
    onOpenMovie: (Int) -> Unit,
) {
    // A category absent from the map yields an empty list instead of null, and one holding 10
    // movies keeps all 10.
    val movies = catalog.moviesByCategoryRecent[cat.id].orEmpty().take(24)
    // The lambda is rebuilt only when onOpenCategory or cat changes, so recomposition passes
    // ContentRow the same instance.
    val onTitle = remember(onOpenCategory, cat) { { onOpenCategory("movie", cat.id) } }
    // This is null when detect matches no platform.
    val logoRes = Platforms.detect(cat.name)?.logoRes
    ContentRow(
        title = cat.name,
        items = movies,
        itemId = { it.id },
        onTitleOpen = onTitle,
        titleLogoRes = logoRes,
        cardContent = {
            HomeTabMovieCard(it, mem, cat, onOpenMovie)
        },
    )
    // Leaves a 12 dp gap below the row.
    Spacer(Modifier.height(12.dp))
}
