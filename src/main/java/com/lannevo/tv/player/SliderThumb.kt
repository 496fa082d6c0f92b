/*
 * Draws a custom slider thumb as a composable function object: an accent-colored circle that grows
 * and gains a white ring while the timeline has focus. The shared focus flag is read on each
 * composition, so the thumb restyles as focus moves.
 */
package com.lannevo.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannevo.tv.ui.theme.LannevoColors

internal class SliderThumb(
    private val timelineFocusedState: MutableState<Boolean>
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(state: SliderState) {
        Box(
            Modifier
                .size(
                    if (timelineFocusedState.value) {
                        // Focused thumb diameter.
                        20.dp
                    } else {
                        // Unfocused diameter, 6 dp smaller, so focus reads clearly from across a
                        // room.
                        14.dp
                    }
                )
                .background(LannevoColors.accent, CircleShape)
                .then(
                    if (timelineFocusedState.value) {
                        // The 3 dp border is drawn inside the 20 dp bounds set above, leaving a 14
                        // dp accent center; the unfocused branch adds the empty Modifier, so only
                        // the fill remains.
                        Modifier.border(3.dp, Color.White, CircleShape)
                    } else {
                        Modifier
                    }
                )
        )
    }
}
