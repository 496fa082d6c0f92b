/*
 * Mirrors whether a watched element holds focus into firstFocused, writing it on every focus
 * change.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class ProfilesScreenFocusListener(private val firstFocused: MutableState<Boolean>) :
    (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        firstFocused.value = it.isFocused
    }
}
