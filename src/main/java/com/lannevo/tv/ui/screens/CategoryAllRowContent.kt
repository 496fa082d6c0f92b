/*
 * Draws the "all" row of a category list, shown as selected while no category id is chosen;
 * picking it passes null to onSelect.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class CategoryAllRowContent(
    private val allLabel: String,
    private val selected: String?,
    private val firstFocus: FocusRequester,
    private val onSelect: (String?) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // firstFocus is attached here, so a focus request on it lands on this row.
        CategoryRow(label = allLabel, selected = selected == null, isFavorite = null, platform = null, onSelect = { onSelect(null) }, modifier = Modifier.focusRequester(firstFocus))
    }
}
