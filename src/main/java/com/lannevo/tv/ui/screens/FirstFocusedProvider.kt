/*
 * Function object returning the firstFocused state's current value on each invocation.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.MutableState

internal class FirstFocusedProvider(private val firstFocused: MutableState<Boolean>) : () -> Boolean {
    override fun invoke(): Boolean = firstFocused.value
}
