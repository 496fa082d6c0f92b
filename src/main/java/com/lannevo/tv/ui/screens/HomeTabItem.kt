/*
 * Renders the hero pager at the top of the home list from the current featured list and gives it
 * two callbacks. Selecting a movie fetches its details and starts playback, while the play action
 * opens the movie or series page. Any other kind opens the series page in both cases.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.data.Featured
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Repository
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.HomeTabItem(
    contentFocus: FocusRequester, scope: CoroutineScope, repository: Repository, context: Context,
    onOpenSeries: (Int) -> Unit, onOpenMovie: (Int) -> Unit, featured: State<List<Featured>>,
) {
    val list = featured.value
    val onHeroSelect: (Featured) -> Unit = remember(scope, repository, context, onOpenSeries) {
        { f: Featured ->
            when (f.kind) {
                // Movies load their details and start playback directly.
                PlayKind.MOVIE -> scope.launch {
                    // A failed details call yields null, so nothing plays and no error is shown.
                    runCatching { repository.movieDetails(f.id) }.getOrNull()?.let {
                        context.play(PlayRequest.movie(it))
                    }
                }
                else -> onOpenSeries(f.id)
            }
        }
    }
    // Keyed only on the two open callbacks, since the lambda uses nothing else.
    val onHeroPlay = remember(onOpenMovie, onOpenSeries) {
        { f: Featured -> if (f.kind == PlayKind.MOVIE) onOpenMovie(f.id) else onOpenSeries(f.id) }
    }
    HeroPager(list, contentFocus, onHeroSelect, onHeroPlay)
}
