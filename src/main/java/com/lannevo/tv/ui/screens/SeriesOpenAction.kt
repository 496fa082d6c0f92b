/*
 * Wraps a series as a no-argument callback that opens it by id.
 */
package com.lannevo.tv.ui.screens

import com.lannevo.tv.data.Series

private class SeriesOpenAction(
    private val onOpenSeries: (Int) -> Unit,
    private val series: Series,
) : () -> Unit {
    override fun invoke() = onOpenSeries(series.id)
}
