/*
 * Draws a platform filter row in the category list, keyed by a "plat:"-prefixed category id.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lannevo.tv.data.Platforms

internal class CategoryPlatformRowContent(
    private val label: String,
    private val selected: String?,
    private val id: String,
    private val onSelect: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // For example, "plat:x" is looked up as "x", while selection compares and reports the full
        // "plat:x".
        val pid = id.removePrefix("plat:")
        CategoryRow(label = label, selected = selected == id, isFavorite = null, onSelect = { onSelect(id) }, platform = Platforms.byId(pid))
    }
}
