/*
 * Renders the top block of a series detail list by filling DetailTvHeader with the series artwork,
 * title and plot, a row of metadata chips and a set of action buttons. Every value comes from
 * constructor fields, and Content runs inside a lazy list item scope. The play button starts the
 * next episode, resuming only when the saved progress belongs to that episode. The list button
 * toggles the favorite through the repository, and the trailer button opens an external view
 * intent. The play button's focus state is written into playFocused so the caller can observe it.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PlayCircle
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.GlassButton
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * A null nextToPlay leaves the play button shown but inert, and the resume label needs both
 * nextToPlay and lastWatched to be non-null.
 */
internal class SeriesDetailHeaderItem(
    private val series: Series,
    private val details: SeriesDetails,
    private val nextToPlay: Episode?,
    private val lastWatched: WatchProgress?,
    private val playFocus: FocusRequester,
    private val ctx: Context,
    private val isFav: Boolean,
    private val repo: Repository,
    private val favKey: String,
    private val playFocused: MutableState<Boolean>,
) {
        @Composable
        fun LazyItemScope.Content() {
            // Falls back to the cover when there is no backdrop.
            DetailTvHeader(
                imageUrl = series.backdrop ?: series.cover,
                title = series.name,
                synopsis = series.plot,
                meta = {
                    series.rating?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Star, null, Modifier.size(14.dp), LannevoColors.gold)
                            Spacer(Modifier.width(3.dp))
                            // Rating is shown with one decimal using the default locale, so 7.46
                            // shows as "7.5" and the separator may be a comma.
                            Text("%.1f".format(it), color = LannevoColors.text,
                                 style = MaterialTheme.typography.labelLarge)
                        }
                    }
                    series.releaseDate?.take(4)?.takeIf { it.isNotBlank() }?.let { MetaChip(it) }
                    MetaChip("${details.seasons.size} saison${if (details.seasons.size > 1) "s" else ""}")
                    series.genre?.split(",")?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }?.let {
                        // Only the first comma-separated genre is shown, trimmed, so "Drame,
                        // Crime" gives "Drame", and a blank result shows nothing.
                        Text(it, color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium,
                             maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                },
                actions = {
                    val reprendre = nextToPlay != null && lastWatched != null
                    GlassButton(
                        label = if (reprendre) "Reprendre S${nextToPlay!!.season} E${nextToPlay.number}" else "Lecture",
                        icon = Icons.Filled.PlayArrow, primary = true,
                        modifier = Modifier.focusRequester(playFocus).onFocusChanged { playFocused.value = it.isFocused },
                    ) {
                        // The !! in the label is reached only when the resume condition already
                        // proved nextToPlay non-null, and the click itself does nothing without an
                        // episode.
                        nextToPlay?.let { ep ->
                            ctx.play(PlayRequest.episode(
                                details, ep,
                                // Resume from the saved position only when it belongs to this episode
                                startMs = if (lastWatched?.id == ep.id) lastWatched.positionMs else 0L,
                            ))
                        }
                    }
                    ActionCircle(if (isFav) Icons.Filled.Check else Icons.Outlined.Add,
                                 if (isFav) "Dans ma liste" else "Ma liste", selected = isFav) {
                        // The icon and label come from isFav as given at construction, not from
                        // the result of this toggle.
                        repo.toggleFavorite(favKey)
                    }
                    details.trailer?.takeIf { it.isNotBlank() }?.let {
                        // The button appears only when the trailer value is non-blank.
                        ActionCircle(Icons.Outlined.PlayCircle, "Trailer") {
                            // A value starting with "http" is used as a full URL, and any other
                            // value is treated as a YouTube video id, so "abc123" becomes the
                            // watch page for that id.
                            val url = if (it.startsWith("http")) it else "https://www.youtube.com/watch?v=$it"
                            // runCatching swallows launch failures such as
                            // ActivityNotFoundException, so the click then has no visible effect.
                            runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                        }
                    }
                },
            )
        }
    }
