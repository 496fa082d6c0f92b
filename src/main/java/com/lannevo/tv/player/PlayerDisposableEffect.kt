package com.lannevo.tv.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Effect body run in a DisposableEffectScope with the player screen's captured state.
class PlayerDisposableEffect(
    private val player: ExoPlayer,
    private val request: PlayRequest,
    private val isPlaying: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val durationMs: MutableLongState,
    private val ended: MutableState<Boolean>,
    private val tracks: MutableState<Tracks>,
    private val req: MutableState<PlayRequest>,
    private val triedAltFormat: MutableState<Boolean>,
    private val liveFormat: MutableState<String?>,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repository: Repository,
    private val nextCancelled: MutableState<Boolean>,
    private val lastInteraction: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Each run receives the scope Compose supplies for that effect.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The scope goes last, after every captured value. The same-typed MutableState arguments,
        // and the two MutableLongState ones, can swap without a compile error, so mirror
        // playerDisposableEffect's parameter order exactly.
        return playerDisposableEffect(player, request, isPlaying, isBuffering, error, durationMs, ended, tracks, req, triedAltFormat, liveFormat, onRequestChanged, repository, nextCancelled, lastInteraction, controlsVisible, scope)
    }
}
