package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState

// Click handler that selects the given season
internal class SeasonSelectAction(
    private val sn: Int,
    private val season: MutableState<Int?>,
) : () -> Unit {
    /**
     * Stores the season number, and the non-null value replaces any earlier selection.
     */
    override fun invoke() { season.value = sn }
}
