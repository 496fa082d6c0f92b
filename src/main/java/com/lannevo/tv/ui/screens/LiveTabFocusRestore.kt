package com.lannevo.tv.ui.screens

import androidx.compose.ui.focus.FocusRequester

import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.requestFocusRetry

import kotlinx.coroutines.delay

// Restores the remembered focus once the layout settles, falling back to the content area.
internal suspend fun restoreLiveTabFocus(mem: FocusMemory, contentFocus: FocusRequester) {
    // Waits 200 ms before the first focus attempt.
    delay(200)
    // The content area gets focus only when the remembered target cannot be restored.
    if (!mem.restoreRetry()) contentFocus.requestFocusRetry()
}
