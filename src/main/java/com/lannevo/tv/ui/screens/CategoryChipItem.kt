/*
 * Renders a horizontally scrolling row of category chips spaced 8dp apart. A tap reports the
 * chip's id to the caller, a long press toggles the category as a favourite through the
 * repository, and the favourite set decides each chip's label.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.LannevoChip
import androidx.compose.ui.unit.dp

@Composable
internal fun CategoryRow(
    cats: List<Category>,
    selected: String?,
    onSelectCategory: (String) -> Unit,
    repo: Repository,
    favCatsState: State<Set<String>>,
) {
    // Reading the state here makes the row recompose when the favourite set changes, so a toggle
    // relabels chips.
    val favCats by favCatsState
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(cats) { c ->
            // Favourite categories are prefixed with a star
            val label = if (favCats.contains("livecat:${c.id}")) "★ ${c.name}" else c.name
            LannevoChip(
                label = label,
                selected = selected == c.id,
                onLongClick = remember(repo, c) { { repo.toggleFavoriteCategory(c) } },
                onClick = remember(onSelectCategory, c) { { onSelectCategory(c.id) } },
            )
        }
    }
}
