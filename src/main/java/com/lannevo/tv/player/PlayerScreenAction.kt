package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Holds the player screen state captured for a deferred, argument-less action.
class PlayerScreenAction(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val player: ExoPlayer,
    private val callback: Function1<*, *>,
    private val repository: Repository,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val longState: MutableLongState,
    private val eighthState: MutableState<*>,
) : () -> Any? {
    /**
     * Each call passes the same state holders, never their values.
     */
    override fun invoke(): Any? {
        // All state arguments share the type MutableState<*>, so a swapped argument still
        // compiles; keep this order identical to playerScreenAction's parameter list.
        return playerScreenAction(firstState, secondState, player, callback, repository, thirdState, fourthState, fifthState, sixthState, seventhState, longState, eighthState)
    }
}
