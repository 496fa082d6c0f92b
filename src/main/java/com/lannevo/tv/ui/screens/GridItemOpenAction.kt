/*
 * Click action opening one grid entry as a series if isSeries is set, else as a movie.
 */
package com.lannevo.tv.ui.screens

internal class GridItemOpenAction(private val g: GridItem, private val onOpenSeries: (Int) -> Unit, private val onOpenMovie: (Int) -> Unit) : () -> Unit { override fun invoke() { if (g.isSeries) {
 onOpenSeries(g.id)
} else {
 onOpenMovie(g.id)
} } }
