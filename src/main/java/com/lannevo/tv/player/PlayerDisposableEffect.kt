package com.lannevo.tv.player

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Effect body run in a DisposableEffectScope with the player screen's captured state.
class PlayerDisposableEffect(
    private val player: ExoPlayer,
    private val request: PlayRequest,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val firstLongState: MutableLongState,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val eighthState: MutableState<*>,
    private val callback: Function1<*, *>,
    private val repository: Repository,
    private val ninthState: MutableState<*>,
    private val secondLongState: MutableLongState,
    private val tenthState: MutableState<*>,
) : (DisposableEffectScope) -> Any? {
    /**
     * Each run receives the scope Compose supplies for that effect.
     */
    override fun invoke(scope: DisposableEffectScope): Any? {
        // The scope goes last, after every captured value. The ten MutableState<*> arguments, and
        // the two MutableLongState ones, can swap without a compile error, so mirror
        // playerDisposableEffect's parameter order exactly.
        return playerDisposableEffect(player, request, firstState, secondState, thirdState, firstLongState, fourthState, fifthState, sixthState, seventhState, eighthState, callback, repository, ninthState, secondLongState, tenthState, scope)
    }
}
