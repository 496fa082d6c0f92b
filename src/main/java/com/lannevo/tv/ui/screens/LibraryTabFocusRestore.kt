package com.lannevo.tv.ui.screens

import androidx.compose.ui.focus.FocusRequester
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.requestFocusRetry
import kotlinx.coroutines.delay

internal suspend fun libraryTabFocusRestore(mem: FocusMemory, contentFocus: FocusRequester) {
    // On attend que la liste recompose, puis on restaure le focus mémorisé ;
    // à défaut, on donne le focus au contenu.
    delay(200)
    // contentFocus is requested only when restoreRetry reports failure.
    if (!mem.restoreRetry()) requestFocusRetry(contentFocus)
}
