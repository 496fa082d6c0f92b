/*
 * Composable row content naming the stream format to switch to, re-read from the shared
 * live-format state on each composition.
 */
package com.lannevo.tv.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FormatSwitchLabel(
    private val liveFormatState: MutableState<String?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the exact value "m3u8" yields "TS"; null or any other value yields "HLS".
        Text(
            "Essayer en " +
                if (liveFormatState.value == "m3u8") {
                    "TS"
                } else {
                    "HLS"
                }
        )
    }
}
