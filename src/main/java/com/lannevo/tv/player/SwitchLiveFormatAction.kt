package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Holds the player screen state captured for a deferred, argument-less action.
class SwitchLiveFormatAction(
    private val liveFormat: MutableState<*>,
    private val triedAltFormat: MutableState<*>,
    private val player: ExoPlayer,
    private val onRequestChanged: Function1<*, *>,
    private val repository: Repository,
    private val req: MutableState<*>,
    private val error: MutableState<*>,
    private val ended: MutableState<*>,
    private val isBuffering: MutableState<*>,
    private val nextCancelled: MutableState<*>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<*>,
) : () -> Any? {
    /**
     * Each call passes the same state holders, never their values.
     */
    override fun invoke(): Any? {
        // All state arguments share the type MutableState<*>, so a swapped argument still
        // compiles; keep this order identical to switchLiveFormat's parameter list.
        return switchLiveFormat(liveFormat, triedAltFormat, player, onRequestChanged, repository, req, error, ended, isBuffering, nextCancelled, lastInteraction, controlsVisible)
    }
}
