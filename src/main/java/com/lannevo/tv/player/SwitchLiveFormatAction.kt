package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Holds the player screen state captured for a deferred, argument-less action.
class SwitchLiveFormatAction(
    private val liveFormat: MutableState<String?>,
    private val triedAltFormat: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repository: Repository,
    private val req: MutableState<PlayRequest>,
    private val error: MutableState<String?>,
    private val ended: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val nextCancelled: MutableState<Boolean>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
) : () -> Any? {
    /**
     * Each call passes the same state holders, never their values.
     */
    override fun invoke(): Any? {
        // Same-typed state arguments still compile when swapped; keep this order identical to switchLiveFormat's parameter list.
        return switchLiveFormat(liveFormat, triedAltFormat, player, onRequestChanged, repository, req, error, ended, isBuffering, nextCancelled, lastInteraction, controlsVisible)
    }
}
