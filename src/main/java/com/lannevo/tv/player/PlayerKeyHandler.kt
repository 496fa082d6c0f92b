/*
 * Adapts the player screen's key handling to a (KeyEvent) -> Boolean object, so one instance can
 * serve as the key listener. It captures the live flag, the ExoPlayer, the close callback, the
 * channel list, the scrub step table, three focus requesters and the screen's shared state
 * holders. Each event is forwarded to playerScreenHandleKey, and its Boolean result is returned
 * unchanged. Because the holders are shared, changes the callee makes to visibility, focus,
 * scrubbing or the play request reach the screen directly.
 */
package com.lannevo.tv.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository

/**
 * Fields mirror playerScreenHandleKey's parameters one for one and are passed by name below, so
 * reordering them here cannot swap two states of the same type. scrubSteps is the same LongArray
 * the caller built, so changes to it are seen here.
 */
internal class PlayerKeyHandler(
    private val isLive: Boolean,
    private val player: ExoPlayer,
    private val onClose: () -> Unit,
    private val swallowCenterUpState: MutableState<Boolean>,
    private val controlsVisibleState: MutableState<Boolean>,
    private val showChannelsState: MutableState<Boolean>,
    private val showTracksState: MutableState<Boolean>,
    private val lastInteractionState: MutableLongState,
    private val showEpgInfoState: MutableState<Boolean>,
    private val focusPlayOnShowState: MutableState<Boolean>,
    private val endedState: MutableState<Boolean>,
    private val channels: List<LiveChannel>,
    private val reqState: MutableState<PlayRequest>,
    private val triedAltFormatState: MutableState<Boolean>,
    private val onRequestChanged: (PlayRequest) -> Unit,
    private val repo: Repository,
    private val errorState: MutableState<String?>,
    private val isBufferingState: MutableState<Boolean>,
    private val liveFormatState: MutableState<String?>,
    private val nextCancelledState: MutableState<Boolean>,
    private val scrubMsState: MutableState<Long?>,
    private val timelineFocusedState: MutableState<Boolean>,
    private val scrubSteps: LongArray,
    private val lastScrubAtState: MutableLongState,
    private val scrubStepIndexState: MutableIntState,
    private val playButtonFocusedState: MutableState<Boolean>,
    private val timelineFocus: FocusRequester,
    private val hasActionRowState: MutableState<Boolean>,
    private val actionsFocus: FocusRequester,
    private val playFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    // Only the platform event (nativeKeyEvent) goes on, so the callee works with Android key codes
    // and actions rather than the Compose wrapper; every other argument is the value captured at
    // construction.
    override fun invoke(event: KeyEvent): Boolean = playerScreenHandleKey(
        isLive = isLive,
        player = player,
        onClose = onClose,
        swallowCenterUpState = swallowCenterUpState,
        controlsVisibleState = controlsVisibleState,
        showChannelsState = showChannelsState,
        showTracksState = showTracksState,
        lastInteractionState = lastInteractionState,
        showEpgInfoState = showEpgInfoState,
        focusPlayOnShowState = focusPlayOnShowState,
        endedState = endedState,
        channels = channels,
        reqState = reqState,
        triedAltFormatState = triedAltFormatState,
        onRequestChanged = onRequestChanged,
        repo = repo,
        errorState = errorState,
        isBufferingState = isBufferingState,
        liveFormatState = liveFormatState,
        nextCancelledState = nextCancelledState,
        scrubMsState = scrubMsState,
        timelineFocusedState = timelineFocusedState,
        scrubSteps = scrubSteps,
        lastScrubAtState = lastScrubAtState,
        scrubStepIndexState = scrubStepIndexState,
        playButtonFocusedState = playButtonFocusedState,
        timelineFocus = timelineFocus,
        hasActionRowState = hasActionRowState,
        actionsFocus = actionsFocus,
        playFocus = playFocus,
        event = event.nativeKeyEvent
    )
}
