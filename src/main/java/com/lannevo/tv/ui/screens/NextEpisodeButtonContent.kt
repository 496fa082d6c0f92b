/*
 * Draws the play button's row content: a 24 dp play icon, a 6 dp gap, then a single-line bold
 * label. The label reads "Reprendre S<season> E<number>" only when both a next episode and a
 * last-watched progress entry are given; otherwise it is "Lecture".
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.WatchProgress

// Content of the play / resume button: resumes at the next episode when there is watch progress.
internal class NextEpisodeButtonContent(
    private val nextToPlay: Episode?,
    private val lastWatched: WatchProgress?,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope): Unit = scope.run {
        // With a null contentDescription the icon carries no accessibility label of its own.
        Icon(
            Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            when {
                // Example: nextToPlay in season 2, number 5 with any non-null lastWatched gives
                // "Reprendre S2 E5"; a null in either argument falls through to "Lecture".
                nextToPlay != null && lastWatched != null ->
                    "Reprendre S${nextToPlay.season} E${nextToPlay.number}"
                else -> "Lecture"
            },
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
