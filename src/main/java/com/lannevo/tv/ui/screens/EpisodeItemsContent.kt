/*
 * Renders one episode row of a lazy list by index, pairing the episode with its saved watch
 * progress from a shared state list and wiring the row click to start playback.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play

// One episode row with its watch progress; clicking plays the episode from the saved position.
private class EpisodeItemsContent(
    private val items: List<Episode>,
    private val series: Series,
    private val ctx: Context,
    private val details: SeriesDetails,
    private val progressState: State<List<WatchProgress>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int): Unit =
        scope.run {
            val e = items[index]
            // Reading the state inside the composable makes the row recompose whenever the
            // progress list changes.
            val progressOf = progressState.value
            // Entries are matched by the key "episode:<id>"; the first match wins, and no match
            // leaves progress null.
            val p = progressOf.firstOrNull { it.key == "episode:${e.id}" }
            // With no saved progress playback starts at 0 ms, and a null backdrop falls back to
            // the series cover.
            EpisodeRow(
                e,
                backdrop = series.backdrop ?: series.cover,
                progress = p?.fraction,
                onClick = { ctx.play(PlayRequest.episode(details, e, p?.positionMs ?: 0L)) },
            )
        }
}
