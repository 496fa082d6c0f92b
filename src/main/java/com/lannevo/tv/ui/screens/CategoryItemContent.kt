/*
 * Draws one category row of a lazy list by index, marking it selected when its id equals selected
 * and favorite when its prefixed key is in favs.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Platform

class CategoryItemContent(
    private val items: List<Category>,
    private val favs: Set<String>,
    private val favKeyPrefix: String,
    private val selected: String?,
    private val platformOf: (Category) -> Platform?,
    private val onSelect: (String) -> Unit,
    private val onToggleFav: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index is the row index into items.
        val c = items[index]
        // Favorite keys are namespaced: prefix "p" and id "12" are looked up as "p:12".
        val isFav = "$favKeyPrefix:${c.id}" in favs
        CategoryRow(label = c.name, selected = selected == c.id, onSelect = { onSelect(c.id) }, isFavorite = isFav, onToggleFavorite = { onToggleFav(c.id) }, platform = platformOf(c))
    }
}
