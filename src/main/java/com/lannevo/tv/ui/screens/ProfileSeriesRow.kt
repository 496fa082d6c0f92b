/*
 * Renders one horizontal row of recommended series inside a lazy list item, then adds a 12 dp gap
 * below it. Each series goes to a RecommendedSeriesCard, which is built with the shared focus
 * memory and the open callback.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Series
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory

internal class ProfileSeriesRow(
    private val profileName: String?,
    private val recoSeries: List<Series>,
    private val mem: FocusMemory,
    private val onOpenSeries: (Int) -> Unit
) {
  @Composable
  operator fun invoke(columnScope: LazyItemScope) {
    ContentRow(
      label = "Séries pour ${profileName ?: "toi"}",
      items = recoSeries,
      key = { it.id },
      content = { RecommendedSeriesCard(mem = mem, onOpenSeries = onOpenSeries)(it) }
    )
    Spacer(modifier = Modifier.height(12.dp))
  }
}
