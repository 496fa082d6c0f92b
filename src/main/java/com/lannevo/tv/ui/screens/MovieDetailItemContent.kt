/*
 * Builds the body of a movie detail page inside a lazy list item: a metadata row, a row of
 * actions, an optional watch-progress bar, the plot and the credit lines. The caller supplies
 * favourite status, watch progress and a FocusRequester for the play button. The composable sends
 * favourite changes to the repository rather than flipping isFav itself, so the icon and label
 * change only when the caller passes a new isFav. Play-button focus is written back through
 * playFocused so the caller can react to it.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

@Composable
internal fun LazyItemScope.MovieDetailItemContent(
    details: MovieDetails,
    progress: WatchProgress?,
    playFocus: FocusRequester,
    ctx: Context,
    isFav: Boolean,
    repo: Repository,
    favKey: String,
    playFocused: MutableState<Boolean>,
) {
    Spacer(Modifier.height(62.dp))

    MetaRow(d = details)
    Spacer(Modifier.height(16.dp))

    // Boutons
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed on ctx, details and progress, so the lambda stays the same across recompositions
        // but picks up a new resume position; with no progress playback starts at 0 ms.
        val onPlay = remember(ctx, details, progress) {
            { ctx.play(PlayRequest.movie(details, progress?.positionMs ?: 0L)) }
        }
        val playColors = ButtonDefaults.buttonColors(
            containerColor = LannevoColors.inverse,
            contentColor = LannevoColors.onInverse,
        )
        // weight(1f) gives the play button whatever width the circles leave. focusRequester lets
        // the caller move focus here, and onFocusChanged mirrors the focus state into playFocused.
        Button(
            onClick = onPlay,
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .focusRequester(playFocus)
                .onFocusChanged { playFocused.value = it.isFocused }
                .tvFocus(
                    shape = MaterialTheme.shapes.small,
                    scale = 1.02f,
                    borderWidth = 3.dp,
                    focusedBorder = LannevoColors.accent,
                ),
            shape = MaterialTheme.shapes.small,
            colors = playColors,
        ) { ButtonLabel(progress) }

        // Ajout à ma liste
        val toggle = remember(repo, favKey) { { repo.toggleFavorite(favKey) } }
        // Icon, label and selected state all follow isFav, which only changes when the caller
        // recomposes with the updated value.
        ActionCircle(
            icon = if (isFav) Icons.Filled.Check else Icons.Outlined.Add,
            label = if (isFav) "Dans ma liste" else "Ma liste",
            selected = isFav,
            onClick = toggle,
        )

        // Bande-annonce : un identifiant seul est traité comme une vidéo YouTube
        val trailer = details.trailer
        // The trailer action is left out entirely when the field is null, empty or whitespace.
        if (!trailer.isNullOrBlank()) {
            val openTrailer = remember(details, ctx) {
                {
                    // The trailer is read again inside the lambda because it runs later, at click
                    // time. A value not starting with "http", such as "X", becomes a YouTube watch
                    // URL with X as the id, while full URLs pass through unchanged.
                    val raw = details.trailer ?: ""
                    val url = if (!raw.startsWith("http")) "https://www.youtube.com/watch?v=$raw" else raw
                    // runCatching swallows any exception from startActivity, for example when no
                    // app handles ACTION_VIEW, so the click silently does nothing instead of
                    // crashing.
                    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    // Returning Unit keeps the lambda's type as () -> Unit for onClick instead of
                    // the Result from runCatching.
                    Unit
                }
            }
            ActionCircle(
                icon = Icons.Outlined.PlayCircle,
                label = "Trailer",
                onClick = openTrailer,
            )
        }
    }

    // The bar and remaining-time text appear only when watch progress exists.
    if (progress != null) {
        Spacer(Modifier.height(10.dp))
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val fraction = progress.fraction
            ProgressBar(
                progress = fraction,
                modifier = Modifier.clip(CircleShape),
                height = 4.dp,
                track = LannevoColors.surfaceHigher,
            )
            Spacer(Modifier.height(4.dp))
            // Remaining minutes use integer division, then a floor of 1. For example, duration
            // 5,400,000 ms with position 1,230,000 ms gives 69 minutes (69.5 truncated). Thirty
            // seconds left gives 0, which shows as 1, and the floor also covers a position past
            // the duration.
            Text(
                "${((progress.durationMs - progress.positionMs) / 60_000).coerceAtLeast(1)} min restantes",
                style = MaterialTheme.typography.labelSmall, color = LannevoColors.textDim,
            )
        }
    }

    // The plot block and its spacer are skipped when the plot is null or blank.
    if (!details.plot.isNullOrBlank()) {
        Spacer(Modifier.height(20.dp))
        ExpandableText(
            text = details.plot,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }

    Spacer(Modifier.height(16.dp))
    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each credit line appears only for a non-null, non-blank field, and the 6 dp spacing
        // applies only between the lines that are present.
        details.cast?.takeIf { it.isNotBlank() }?.let { InfoLine("Casting", it) }
        details.director?.takeIf { it.isNotBlank() }?.let { InfoLine("Réalisation", it) }
        details.genre?.takeIf { it.isNotBlank() }?.let { InfoLine("Genre", it) }
        details.releaseDate?.takeIf { it.isNotBlank() }?.let { InfoLine("Sortie", it) }
    }

    Spacer(Modifier.height(24.dp))
}
