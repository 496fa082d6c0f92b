/*
 * Renders the recommended movies as one poster row titled with the profile name, followed by a 12
 * dp gap. A click passes the movie id to onOpenMovie.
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
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.PosterCard
import com.lannevo.tv.ui.components.rememberFocus

/** Ligne « Films pour toi » : films recommandés. */
internal class RecommendedMovieRowItem(
    private val profileName: String?,
    private val recoMovies: List<Movie>,
    private val mem: FocusMemory,
    private val onOpenMovie: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // A null profileName gives the title "Films pour toi". Items are keyed by movie id, and
        // focus keys use the "recm:" prefix.
        ContentRow(
            title = "Films pour ${profileName ?: "toi"}", items = recoMovies,
            keyOf = remember { { m: Movie -> m.id } },
        ) { m ->
            PosterCard(
                url = m.icon, title = m.name, rating = m.rating,
                modifier = Modifier.rememberFocus(mem, "recm:${m.id}"),
                onClick = remember(onOpenMovie, m) { { onOpenMovie(m.id) } },
            )
        }
        // This gap separates the row from the next lazy item.
        Spacer(Modifier.height(12.dp))
    }
}
