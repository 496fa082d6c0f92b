/*
 * Draws a 48 dp white play/pause icon as a composable function object, picking the glyph from a
 * shared playing flag.
 */
package com.lannevo.tv.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PlayPauseIcon(
    private val isPlayingState: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading isPlayingState.value here recomposes the icon when the flag flips: true shows
        // Pause, false shows PlayArrow; a null contentDescription marks it decorative for
        // accessibility services.
        Icon(
            imageVector = if (isPlayingState.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color.White
        )
    }
}
