/*
 * Suspends 80 milliseconds, then calls requestFocusRetry with the focus requester and a provider
 * that reads the firstFocused state afresh on every call; it must run in a coroutine.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.ui.components.requestFocusRetry
import kotlinx.coroutines.delay

class FirstFocusRequest(
    private val firstFocus: FocusRequester,
    private val firstFocused: MutableState<Boolean>,
) {
    suspend fun requestFocus() {
        delay(80)
        requestFocusRetry(
            firstFocus,
            FirstFocusedProvider(firstFocused),
        )
    }
}
