/*
 * Renders a slider track as a composable function object, using the standard Material 3 track at 4
 * dp height in colors fixed at construction.
 */
package com.lannevo.tv.player

import androidx.compose.foundation.layout.height
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SliderTrack(
    private val sliderColors: SliderColors
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(state: SliderState) {
        // A null drawStopIndicator draws no end dot, and a zero thumbTrackGapSize runs the track
        // right up to the thumb.
        SliderDefaults.Track(
            state,
            Modifier.height(4.dp),
            colors = sliderColors,
            drawStopIndicator = null,
            thumbTrackGapSize = 0.dp
        )
    }
}
