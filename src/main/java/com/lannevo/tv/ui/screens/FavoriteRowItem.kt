/*
 * Renders one "Ma liste" row that mixes favourite movies and series, followed by a 12 dp gap.
 * Movies come first, then series, each in the order given. A click passes the item's id to the
 * movie or series callback that matches its type.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.Series
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus
import com.lannevo.tv.ui.theme.LannevoColors

/** Ligne « Ma liste » : films + séries favoris. */
internal class FavoriteRowItem(
    private val favMovies: List<Movie>,
    private val favSeries: List<Series>,
    private val mem: FocusMemory,
    private val onOpenMovie: (Int) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Keys are prefixed by type, so a movie and a series that both have id 7 become "m7" and
        // "s7" and do not clash. Any item that is not a Movie is cast to Series. Movies use icon,
        // while series use cover and carry a lavender "Série" badge. Items of any other type draw
        // nothing. Each remembered click lambda is rebuilt only when its callback or item changes.
        val fav = favMovies + favSeries; ContentRow("Ma liste", fav, keyOf = remember { { i: Any -> if (i is Movie) "m${i.id}" else "s${(i as Series).id}" } }) { i -> when (i) {
                is Movie -> PosterCard(
                    url = i.icon, title = i.name, rating = i.rating,
                    modifier = Modifier.rememberFocus(mem, "fav:m${i.id}"),
                    onClick = remember(onOpenMovie, i) { { onOpenMovie(i.id) } })
                is Series -> PosterCard(
                    url = i.cover, title = i.name, rating = i.rating,
                    badge = "Série", badgeColor = LannevoColors.lavender,
                    modifier = Modifier.rememberFocus(mem, "fav:s${i.id}"),
                    onClick = remember(onOpenSeries, i) { { onOpenSeries(i.id) } })
                else -> {}
            } }
        // The same 12 dp gap follows this row as follows the other home rows.
        Spacer(Modifier.height(12.dp))
    }
}
