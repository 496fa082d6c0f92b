/*
 * Draws the favorites chip, which shows as selected only when the current category is "__fav".
 * Clicking it reports "__fav", and ChannelItem replaces that with each channel's own category when
 * it plays.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lannevo.tv.ui.components.LannevoChip

/** Virtual "★ Favoris" chip that selects the "__fav" category. */
internal class FavoritesChip(
    private val selectedCategory: String?,
    private val onSelectCategory: (String?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LannevoChip("★ Favoris", selectedCategory == "__fav", onClick = { onSelectCategory("__fav") })
    }
}
