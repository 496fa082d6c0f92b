/*
 * Shows a clear icon button only while the query text is non-empty; tapping it empties the shared
 * state.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ClearQueryButton(query: MutableState<String>) {
    if (query.value.isNotEmpty()) {
        // Emptying the state recomposes this function, so the button disappears.
        IconButton(onClick = { query.value = "" }) { Icon(Icons.Default.Clear, "Effacer") }
    }
}
