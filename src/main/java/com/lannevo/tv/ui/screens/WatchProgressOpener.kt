/*
 * Opens a watch entry according to its kind: live channels start a player activity directly,
 * episodes open their series, and movies open by id.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest

internal class WatchProgressOpener(
    private val h: WatchProgress,
    private val catalog: Catalog?,
    private val onOpenMovie: (Int) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        when (h.kind) {
            // Nothing happens without a catalog or a matching channel.
            PlayKind.LIVE -> catalog?.liveById?.get(h.id)?.let { ch ->
                ctx.startActivity(PlayRequest.live(ch).toIntent(ctx))
            }
            // Episodes lacking seriesId open nothing.
            PlayKind.EPISODE -> h.seriesId?.let { onOpenSeries(it) }
            PlayKind.MOVIE -> onOpenMovie(h.id)
        }
    }
}
