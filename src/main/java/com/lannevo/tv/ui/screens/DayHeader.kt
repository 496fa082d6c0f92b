package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * A lazy-list header that starts a group of history entries for one day.
 */
class DayHeader(private val day: String) {
    
    /**
     * Renders a day header for a lazy list.
     */
    @Composable
    fun LazyItemScope.Content() {
        val style = MaterialTheme.typography.titleMedium
        // Top padding of 16dp against 6dp below sets the header apart from the previous day's
        // entries and keeps it close to its own.
        Text(
            text = day,
            color = LannevoColors.textMuted,
            style = style,
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 6.dp),
        )
    }
}
