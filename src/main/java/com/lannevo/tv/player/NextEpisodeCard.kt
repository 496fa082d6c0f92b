/*
 * Renders the auto-play countdown: the seconds left, the next episode's season, number and title,
 * a launch button and a cancel button. It reads the current request's seriesId to get cached
 * series details. Launching hands the player, the change callback, the repository and every shared
 * mutable state to load, with a request built for the next episode. Cancelling only records the
 * choice in nextCancelledState. nextFocus is attached to the launch button so a caller can move
 * D-pad focus to it.
 */
package com.lannevo.tv.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.playerGlass
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

// Countdown card that offers to start the next episode or cancel auto-play.
@Composable
internal fun AnimatedVisibilityScope.NextEpisodeCard(
    reqState: MutableState<PlayRequest>,
    repo: Repository,
    remainingMs: Long,
    nextEp: Episode?,
    nextFocus: FocusRequester,
    player: ExoPlayer,
    onRequestChanged: (PlayRequest) -> Unit,
    errorState: MutableState<String?>,
    endedState: MutableState<Boolean>,
    isBufferingState: MutableState<Boolean>,
    liveFormatState: MutableState<String?>,
    nextCancelledState: MutableState<Boolean>,
    lastInteractionState: MutableLongState,
    controlsVisibleState: MutableState<Boolean>
) {
    // This is read on every recomposition. With no seriesId in the current request, details stays
    // null and the launch button does nothing.
    val details = if (reqState.value.seriesId != null) repo.cachedSeriesDetails(
        reqState.value.seriesId!!
    ) else null
    // Modifier order matters: the outer padding offsets the card from the screen edges, then the
    // glass background is drawn, and the inner 16dp padding and fixed 340dp width apply inside it.
    Column(
        modifier = Modifier.padding(end = 28.dp, bottom = 96.dp)
            .playerGlass(RoundedCornerShape(14.dp))
            .padding(16.dp).width(340.dp)
    ) {
        // Whole seconds are truncated and never shown below 1. For example, 2500 ms shows 2, and
        // 400 ms gives 0, which is lifted to 1.
        Text(
            "ÉPISODE SUIVANT DANS ${(remainingMs / 1000).coerceAtLeast(1)} S",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = LannevoColors.accent
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "S${nextEp?.season} · E${nextEp?.number}  ${nextEp?.title.orEmpty()}",
            style = MaterialTheme.typography.titleSmall,
            color = Color.White,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A click starts playback only when both the cached details and nextEp are non-null.
            // Otherwise it is silently ignored.
            Button(
                onClick = {
                    if (details != null && nextEp != null) load(
                        player,
                        onRequestChanged,
                        repo,
                        reqState,
                        errorState,
                        endedState,
                        isBufferingState,
                        liveFormatState,
                        nextCancelledState,
                        lastInteractionState,
                        controlsVisibleState,
                        PlayRequest.episode(details, nextEp)
                    )
                },
                modifier = Modifier.focusRequester(nextFocus)
                    .tvFocus(MaterialTheme.shapes.small, 1.03f, 3.dp, LannevoColors.accent),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black
                ),
                shape = MaterialTheme.shapes.small
            ) { Text("▶ LANCER") }
            // Cancel only sets nextCancelledState to true. It leaves the player and the current
            // request untouched.
            TextButton(
                { nextCancelledState.value = true },
                Modifier.tvFocus(MaterialTheme.shapes.small, 1f)
            ) { Text("ANNULER") }
        }
    }
}
