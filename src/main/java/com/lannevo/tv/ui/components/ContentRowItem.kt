package com.lannevo.tv.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable

/** [ContentRow]의 가로 목록 항목: 각 항목을 [itemContent]로 그린다. */
internal fun <T> LazyListScope.contentRowItems(items: List<T>, key: ((T) -> Any)? = null, itemContent: @Composable (T) -> Unit) {
    // Items are keyed by [key] when the row gives one, else by their position in the list.
    items(items, key) { item -> itemContent(item) }
}
