package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.lannevo.tv.ui.components.LannevoChip

/**
 * Shows as selected exactly when no category is chosen, the same null rule the "all" category row
 * uses.
 */
private class LibraryTabAllChip(
    private val selectedCategory: String?,
    private val onSelectCategory: (String?) -> Unit
) : Function3<LazyItemScope, Composer?, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer?, p3: Int) {
        // "Tout" clears the category filter (onSelectCategory(null)).
        LannevoChip(label = "Tout", selected = selectedCategory == null, onClick = { onSelectCategory(null) })
    }
}
