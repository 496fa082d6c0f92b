/*
 * Draws the "Tout" chip as a lazy-list item; it is highlighted exactly while selectedCategory is
 * null, matching the null it reports on click.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lannevo.tv.ui.components.LannevoChip

internal class LibraryTabAllChip(
    private val selectedCategory: String?,
    private val onSelectCategory: (String?) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // "Tout" clears the category filter (onSelectCategory(null)).
        LannevoChip(label = "Tout", selected = selectedCategory == null, onClick = { onSelectCategory(null) })
    }
}
