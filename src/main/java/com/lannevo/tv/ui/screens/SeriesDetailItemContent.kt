/*
 * Builds the upper part of a series detail list item: a metadata row, the play, favorite and
 * trailer actions, the synopsis, credit lines, season tabs and a notice when the episode list is
 * empty. The caller computes all inputs. The only writes go to the shared seasonState (tab clicks)
 * and playFocusedState (play button focus), plus the repository favorite toggle. Play and trailer
 * clicks route through the private helpers at the bottom, which turn the captured values into an
 * intent or a PlayRequest.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Apart from the two MutableState fields, every input is a fixed val, so new isFav, episodes or
 * progress values take effect only through a new instance.
 */
internal class SeriesDetailItemContent(
    private val series: Series,
    private val details: SeriesDetails,
    private val seasonState: MutableState<Int>,
    private val episodes: List<Episode>,
    private val nextToPlay: Episode?,
    private val playFocus: FocusRequester,
    private val context: Context,
    private val lastWatched: WatchProgress?,
    private val isFav: Boolean,
    private val repo: Repository,
    private val favKey: String,
    private val playFocusedState: MutableState<Boolean>,
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item, which
     * places the whole block as one list entry.
     */
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(62.dp))

        // Méta ligne
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            series.rating?.let { r ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(14.dp), tint = LannevoColors.gold)
                    Spacer(Modifier.width(3.dp))
                    // Formats with the default locale and one decimal, so 8.0 shows as "8,0" on a
                    // French-locale device.
                    Text(String.format("%.1f", r), color = LannevoColors.text, style = MaterialTheme.typography.labelLarge)
                }
            }
            // Keeps the first four characters as the year, e.g. "2019-05-01" becomes "2019"; a
            // blank result shows no chip.
            series.releaseDate?.take(4)?.takeIf { it.isNotBlank() }?.let { MetaChip(it) }
            // Adds the plural "s" only above one season, so both 0 and 1 read as singular, e.g. "1
            // saison".
            MetaChip("${details.seasons.size} saison${if (details.seasons.size > 1) "s" else ""}")
            // Shows only the first comma-separated genre, e.g. "Drame, Thriller" gives "Drame";
            // the full string appears again in the Genre info line.
            series.genre?.split(",")?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }

        Spacer(Modifier.height(16.dp))

        // Actions
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled when nextToPlay is null. The focusRequester lets the caller move focus onto
            // it, and onFocusChanged copies its focus into playFocusedState.
            Button(
                onClick = { playEpisode() },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .focusRequester(playFocus)
                    .onFocusChanged { playFocusedState.value = it.isFocused }
                    .tvFocus(MaterialTheme.shapes.small, 1.02f, 3.dp, LannevoColors.accent),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LannevoColors.inverse,
                    contentColor = LannevoColors.onInverse,
                ),
                shape = MaterialTheme.shapes.small,
                enabled = nextToPlay != null,
            ) { NextEpisodeButtonContent(nextToPlay, lastWatched)(this) }
            // Label and icon follow the isFav captured at construction, so toggleFavorite alone
            // does not change them until the caller passes the new value.
            ActionCircle(if (isFav) Icons.Filled.Check else Icons.Outlined.Add, if (isFav) "Dans ma liste" else "Ma liste", selected = isFav) { repo.toggleFavorite(favKey) }
            // Shown only for a non-blank trailer, so openTrailer is never reached with an empty
            // value from this button.
            if (!details.trailer.isNullOrBlank()) ActionCircle(Icons.Outlined.PlayCircle, "Trailer") { openTrailer() }
        }

        // Synopsis
        series.plot?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(20.dp))
            ExpandableText(it, Modifier.padding(horizontal = 16.dp))
        }

        Spacer(Modifier.height(14.dp))

        // Casting / Création / Genre
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            series.cast?.takeIf { it.isNotBlank() }?.let { InfoLine("Casting", it) }
            details.director?.takeIf { it.isNotBlank() }?.let { InfoLine("Création", it) }
            series.genre?.takeIf { it.isNotBlank() }?.let { InfoLine("Genre", it) }
        }

        Spacer(Modifier.height(22.dp))
        Text(
            "Épisodes",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = LannevoColors.text,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(8.dp))

        // Onglets de saison
        if (details.seasons.size > 1) {
            // Tabs appear only when there are at least two seasons; with one season, seasonState
            // is never changed here.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each tab compares its season number with seasonState.value to pick its colors. A
                // click writes that number, which recomposes every reader of the state.
                items(details.seasons) { s ->
                    val active = seasonState.value == s
                    Text(
                        text = "S$s",
                        modifier = Modifier
                            .background(if (active) LannevoColors.inverse else Color.Transparent, MaterialTheme.shapes.extraSmall)
                            .padding(horizontal = 14.dp, vertical = 8.dp)
                            .clickable { seasonState.value = s },
                        color = if (active) LannevoColors.onInverse else LannevoColors.textDim,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // Depends only on the episodes list passed in, not on the selected season.
        if (episodes.isEmpty()) {
            Text("Aucun épisode disponible.", modifier = Modifier.padding(16.dp), color = LannevoColors.textDim)
        }
    }

    // ───────── Actions ─────────
    private fun playEpisode() {
        // Returns without doing anything when there is no episode to play.
        val ep = nextToPlay ?: return
        // Resumes only when the last watched entry is this same episode. For example, progress of
        // 120000 ms on episode 5 while episode 6 is next gives a start of 0.
        val resume = lastWatched?.takeIf { it.id == ep.id }?.positionMs ?: 0L
        context.play(PlayRequest.episode(details, ep, resume))
    }

    private fun openTrailer() {
        val raw = details.trailer ?: ""
        // Values starting with "http" are used as they are; any other value is treated as a
        // YouTube video id and appended to the watch URL.
        val url = if (raw.startsWith("http")) raw else "https://www.youtube.com/watch?v=$raw"
        // runCatching swallows any exception from startActivity, such as no app being able to
        // handle the intent, so the click then has no visible effect.
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

}
