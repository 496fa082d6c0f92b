package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.SeriesDetails

/**
 * Episode click handler held as a function object. The star-projected states accept any value type
 * and are forwarded by position, so swapping two of them still compiles.
 */
class EpisodeClickAction(
    private val details: SeriesDetails,
    private val episode: Episode,
    private val player: ExoPlayer,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repo: Repository,
    private val req: MutableState<*>,
    private val error: MutableState<*>,
    private val ended: MutableState<*>,
    private val isBuffering: MutableState<*>,
    private val liveFormat: MutableState<*>,
    private val nextCancelled: MutableState<*>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<*>
) : () -> Unit {
    /**
     * The argument order here must stay in step with the parameter order of
     * playerScreenEpisodeClick.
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
