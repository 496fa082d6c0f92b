/*
 * Draws the chip that clears the category filter and reports null as the chosen category when
 * clicked.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lannevo.tv.ui.components.LannevoChip

class CategoryAllItem(
    private val selectedCategory: String?,
    private val onSelectCategory: (String?) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LannevoChip(
            label = "Toutes",
            isSelected = selectedCategory == null,
            onClick = { onSelectCategory(null) },
        )
    }
}
