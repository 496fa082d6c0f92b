/*
 * Wraps a click on one episode as a zero-argument function object. The constructor captures the
 * series, the chosen episode, the ExoPlayer, the repository, a request callback and the screen's
 * state holders. invoke hands all of them to playerScreenEpisodeClick, so anything it writes goes
 * into the same holders the screen reads.
 */
package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.SeriesDetails

/**
 * Episode click handler held as a function object. The states are forwarded by position, so swapping
 * two of the same type still compiles.
 */
class EpisodeClickAction(
    private val details: SeriesDetails,
    private val episode: Episode,
    private val player: ExoPlayer,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repo: Repository,
    private val req: MutableState<PlayRequest>,
    private val error: MutableState<String?>,
    private val ended: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val liveFormat: MutableState<String?>,
    private val nextCancelled: MutableState<Boolean>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<Boolean>
) : () -> Unit {
    /**
     * Every call repeats the same forwarding, so one instance can serve repeated clicks; the order
     * below must track playerScreenEpisodeClick's parameters exactly.
     */
    override fun invoke() {
        playerScreenEpisodeClick(
            details,
            episode,
            player,
            onRequestChanged,
            repo,
            req,
            error,
            ended,
            isBuffering,
            liveFormat,
            nextCancelled,
            lastInteraction,
            controlsVisible
        )
    }
}
