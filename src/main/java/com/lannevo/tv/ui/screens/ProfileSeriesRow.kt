package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override operator fun invoke(
    columnScope: LazyItemScope,
    composer: Composer,
    `$changed`: Int
  ) {
    // Reuses the previous output only when the composer allows skipping and the change flags force
    // nothing. It returns before tracing starts, so no end event is left open.
    if ((`$changed` and 17) == 16 && composer.skipping)  {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(
          1657610361,
          `$changed`,
          -1,
          "com.lannevo.tv.ui.screens.HomeTab.<anonymous>.<anonymous>.<anonymous> (HomeTab.kt:206)"
      )
    }
    // A null profile name falls back to "toi". Cards are keyed by series id, so they keep their
    // identity when the list reorders.
    ContentRow(
      label = "Séries pour ${profileName ?: "toi"}",
      items = recoSeries,
      key = { it.id },
      content = ProfileSeriesCell(mem = mem, onOpenSeries = onOpenSeries)
    )
    Spacer(modifier = Modifier.height(12.dp))
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
