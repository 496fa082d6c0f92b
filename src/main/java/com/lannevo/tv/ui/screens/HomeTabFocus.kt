package com.lannevo.tv.ui.screens

import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.requestFocusRetry
import kotlinx.coroutines.delay

/**
 * Restore Home focus: wait briefly, then restore saved focus and, if that doesn't apply,
 * hand focus to [contentFocus].
 */
internal suspend fun restoreHomeFocus(mem: FocusMemory, contentFocus: FocusRequester) {
    delay(200) // let the first composition attach before focus is requestable
    // A successful restore ends here, so contentFocus is only the fallback.
    if (mem.restoreRetry()) return
    // Stop retrying once the hero or any remembered item already has focus.
    requestFocusRetry(contentFocus) { heroFocusedState.value || mem.focusedNow }
}
