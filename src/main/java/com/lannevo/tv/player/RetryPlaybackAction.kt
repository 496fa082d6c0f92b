package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Holds the player screen state captured for a second deferred, argument-less action.
class RetryPlaybackAction(
    private val req: MutableState<PlayRequest>,
    private val error: MutableState<String?>,
    private val player: ExoPlayer,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repository: Repository,
    private val ended: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val liveFormat: MutableState<String?>,
    private val nextCancelled: MutableState<Boolean>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
) : () -> Any? {
    /**
     * Returns whatever the function returns.
     */
    override fun invoke(): Any? {
        // As in SwitchLiveFormatAction, lastInteraction comes before the last MutableState here; the
        // same-typed state arguments compile in any order, so match retryPlayback's
        // parameters exactly.
        return retryPlayback(req, error, player, onRequestChanged, repository, ended, isBuffering, liveFormat, nextCancelled, lastInteraction, controlsVisible)
    }
}
