/*
 * Adapts a header composable to a grid item slot, ignoring the item scope it receives.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class GridHeaderItem(private val header: @Composable (() -> Unit)) { @Composable operator fun invoke(scope: LazyGridItemScope) { header() } }
