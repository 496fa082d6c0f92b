/*
 * Renders one season chip per list index, labelled like "Saison 3", and tells the chip whether its
 * season equals the one held in shared state.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lannevo.tv.ui.components.LannevoChip

private class SeasonItemsContent(
    private val items: List<Int>,
    private val seasonState: MutableState<Int>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        _scope: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int,
    ) {
        val s = items[index]
        val label = "Saison $s"
        // The click writes this season into seasonState, so chips reading that state get their
        // match flag recomputed.
        LannevoChip(label, seasonState.value == s, onClick = { seasonState.value = s })
    }
}
