/*
 * Maps a grid index to a span by applying the item-based span lambda, in the given scope, to
 * items[index].
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridSpanAt(private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan, private val items: List<Any?>) : (LazyGridItemSpanScope, Int) -> GridItemSpan { override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, items[index]) }
