package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

private class CategoryAllRowContent(
    private val allLabel: String,
    private val selected: String?,
    private val firstFocus: FocusRequester,
    private val onSelect: (String?) -> Unit
) : Function3<LazyItemScope, Composer?, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer?, p3: Int) {
        // A null selection means no category filter, so this row shows as selected then. It
        // carries firstFocus and has no favorite toggle.
        CategoryRow(label = allLabel, selected = selected == null, isFavorite = null, platform = null, onSelect = { onSelect(null) }, modifier = Modifier.focusRequester(firstFocus))
    }
}
