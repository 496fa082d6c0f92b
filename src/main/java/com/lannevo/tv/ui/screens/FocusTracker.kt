/*
 * Focus callback that writes isFocused into firstFocused on each change, resetting it when focus
 * leaves.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocusTracker(private val firstFocused: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        firstFocused.value = focusState.isFocused
    }
}
