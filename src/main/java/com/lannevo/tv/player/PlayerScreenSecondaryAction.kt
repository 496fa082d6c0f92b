package com.lannevo.tv.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Repository

// Holds the player screen state captured for a second deferred, argument-less action.
class PlayerScreenSecondaryAction(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val player: ExoPlayer,
    private val callback: Function1<*, *>,
    private val repository: Repository,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val longState: MutableLongState,
    private val seventhState: MutableState<*>,
) : () -> Any? {
    /**
     * Returns whatever the function returns.
     */
    override fun invoke(): Any? {
        // Unlike PlayerScreenAction, longState comes before the last MutableState here; the
        // same-typed state arguments compile in any order, so match playerScreenSecondaryAction's
        // parameters exactly.
        return playerScreenSecondaryAction(firstState, secondState, player, callback, repository, thirdState, fourthState, fifthState, sixthState, longState, seventhState)
    }
}
