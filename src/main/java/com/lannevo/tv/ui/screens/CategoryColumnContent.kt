/*
 * Holds every argument of CategoryColumn, so a caller can build the column once and draw it by
 * calling the object.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Platform
import com.lannevo.tv.data.PlatformGroup

/**
 * Captures every argument so the category column can be drawn again with the same inputs.
 */
class CategoryColumnContent(
    private val title: String,
    private val favKeyPrefix: String,
    private val categories: List<Category>,
    private val allLabel: String,
    private val selected: String?,
    private val favs: Set<String>,
    private val platformOf: (Category) -> Platform?,
    private val onSelect: (String?) -> Unit,
    private val firstFocus: FocusRequester,
    private val platformGroups: List<PlatformGroup>,
    private val onToggleFav: (String) -> Unit,
    private val modifier: Modifier
) {

    /**
     * Passes the fields in CategoryColumn's parameter order. Every argument is given explicitly,
     * so none of CategoryColumn's defaults apply.
     */
    @Composable
    operator fun invoke() = CategoryColumn(title, favKeyPrefix, categories, allLabel, selected, favs, platformOf, onSelect, firstFocus, platformGroups, onToggleFav, modifier)
}
