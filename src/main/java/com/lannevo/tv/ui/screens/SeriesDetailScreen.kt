/*
 * Shows one series' detail page. It loads the series' seasons and episodes from the app repository
 * and shows a placeholder or an error screen until they arrive. It then lists a header and the
 * episodes of the chosen season. Watch progress and favorites come from repository flows, so the
 * page recomposes as they change, and the most recently updated progress entry of this series
 * picks the episode offered next. On TV the top items are SeriesDetailHeaderItem and
 * SeriesDetailItem; elsewhere they are an inline cover-and-text row plus SeriesDetailItemContent,
 * and both paths share one focus requester, season state and set of episode rows.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.data.formatDuration
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.ErrorState
import com.lannevo.tv.ui.components.LannevoImage
import com.lannevo.tv.ui.components.LoadingState
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.components.requestFocusRetry
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.delay

/**
 * Takes the series id to load and the callback for the back button. The loaded result lives in
 * local remembered state, so it is fetched again if this composable leaves and re-enters
 * composition.
 */
@Composable
fun SeriesDetailScreen(seriesId: Int, onBack: () -> Unit) {
    val repo = LannevoApp.repo
    var details by remember { mutableStateOf<SeriesDetails?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped by the error screen's retry. Because it is a key of the loading effect, each
    // increment restarts the fetch.
    var retryKey by remember { mutableStateOf(0) }
    val favorites by repo.favorites.collectAsStateWithLifecycle()
    val progress by repo.progress.collectAsStateWithLifecycle()
    // Catalog entry used only for the loading placeholder's image. It is null when no catalog is
    // loaded or the id is not in it.
    val series = repo.currentCatalog?.seriesById?.get(seriesId)
    val context = LocalContext.current
    val isTv = LocalIsTv.current
    val playFocusRequester = remember { FocusRequester() }
    // Plain state handed to both header variants and read by the focus retry below as its check.
    val playFocused = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    LaunchedEffect(seriesId, retryKey) {
        // Clearing the error first lets a retry leave the error screen for the loading placeholder
        // while the new fetch runs.
        error = null
        // An exception without a message still reaches the error screen, with the text "Erreur".
        try { details = repo.seriesDetails(seriesId) } catch (e: Exception) { error = e.message ?: "Erreur" }
    }

    // On TV, move focus to the play button once details are loaded, then scroll back to the top.
    LaunchedEffect(details != null) {
        // The effect is keyed on the boolean, not the object, so it runs when details first become
        // non-null rather than for every new value. Off TV, or before loading, it returns at once.
        if (!isTv || details == null) return@LaunchedEffect
        delay(120)
        requestFocusRetry(playFocusRequester) { playFocused.value }
        delay(80)
        listState.scrollToItem(0)
    }

    // Favorite keys prefix the id with its kind, for example "series:42". The same string is
    // tested here and handed to the headers as favKey.
    val key = "series:$seriesId"
    val isFav = favorites.contains(key)

    Box(Modifier.fillMaxSize().background(LannevoColors.bg)) {
        val d = details
        // Branch order matters: the error screen shows only while no details exist, so a failed
        // load after a successful one leaves the loaded page in place.
        when {
            d == null && error != null ->
                ErrorState(error!!, onRetry = { retryKey++ })
            d == null ->
                Column(Modifier.fillMaxSize()) {
                    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
                        // The backdrop is preferred, then the cover. With neither, LannevoImage gets
                        // null.
                        LannevoImage(series?.backdrop ?: series?.cover, Modifier.fillMaxSize())
                        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, LannevoColors.bg))))
                    }
                    LoadingState("Chargement des épisodes…")
                }
            else -> {
                val s = d.series
                // Keyed by seriesId and saved across recreation, so the picked season survives
                // rotation but resets for another series. It starts on the first listed season
                // (seasons [2, 3] start on 2), or on 1 if the list is empty.
                val seasonState = rememberSaveable(seriesId) {
                    mutableStateOf(d.seasons.firstOrNull() ?: 1)
                }
                val selectedSeason by seasonState
                // A season with no entry in the map shows no episode rows rather than failing.
                val episodes = d.episodes[selectedSeason] ?: emptyList()
                val seriesProgress = progress.filter { it.seriesId == seriesId }
                // The entry with the latest updatedAt is the series' most recent viewing, whether
                // finished or not.
                val lastWatched = seriesProgress.maxByOrNull { it.updatedAt }
                // Looks for the next episode across all seasons: if the last watched id is 57 and
                // episode 57 is in season 2, that episode is chosen. With no progress, or an id
                // that matches no listed episode, the first episode of the first season is used,
                // or null if that season is empty.
                val firstEpisode: Episode? = lastWatched?.let { wp ->
                    d.episodes.values.flatten().find { it.id == wp.id }
                } ?: d.episodes[d.seasons.firstOrNull()]?.firstOrNull()
                // Header items and episode rows share this one list and its state, which the TV
                // focus effect scrolls back to item 0.
                LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(bottom = 32.dp)) {
                    // TV and touch layouts differ only in the top items; the episode rows after
                    // them are the same.
                    if (isTv) {
                        item {
                            with(SeriesDetailHeaderItem(
                                series = s,
                                details = d,
                                nextToPlay = firstEpisode,
                                lastWatched = lastWatched,
                                playFocus = playFocusRequester,
                                ctx = context,
                                isFav = isFav,
                                repo = repo,
                                favKey = key,
                                playFocused = playFocused,
                            )) { Content() }
                        }
                        item {
                            SeriesDetailItem(d, seasonState, episodes, s)
                        }
                    } else {
                        item {
                            Row(modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 16.dp)) {
                                // A 140dp-wide poster at 2:3 is 210dp tall, and the text column
                                // beside it takes the remaining width through weight.
                                LannevoImage(s.cover, modifier = Modifier.width(140.dp).aspectRatio(2f / 3f))
                                Spacer(Modifier.width(18.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(s.name, color = LannevoColors.text, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.headlineSmall)
                                    // The year-and-rating line and its spacer are skipped together
                                    // when meta() is blank.
                                    s.meta().takeIf { it.isNotBlank() }?.let {
                                        Spacer(Modifier.height(6.dp))
                                        Text(it, color = LannevoColors.accentSoft, style = MaterialTheme.typography.labelMedium)
                                    }
                                    if (!s.genre.isNullOrBlank()) {
                                        Spacer(Modifier.height(4.dp))
                                        Text(s.genre, color = LannevoColors.textDim, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                                    }
                                    if (!d.director.isNullOrBlank()) {
                                        Spacer(Modifier.height(2.dp))
                                        Text("Réal. ${d.director}", color = LannevoColors.textDim, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                                    }
                                    if (!s.cast.isNullOrBlank()) {
                                        Spacer(Modifier.height(2.dp))
                                        Text(s.cast, color = LannevoColors.textDim, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                                    }
                                    if (!s.plot.isNullOrBlank()) {
                                        Spacer(Modifier.height(8.dp))
                                        Text(s.plot, color = LannevoColors.textMuted, maxLines = 5, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                        item {
                            with(SeriesDetailItemContent(
                                series = s,
                                details = d,
                                seasonState = seasonState,
                                episodes = episodes,
                                nextToPlay = firstEpisode,
                                playFocus = playFocusRequester,
                                context = context,
                                lastWatched = lastWatched,
                                isFav = isFav,
                                repo = repo,
                                favKey = key,
                                playFocusedState = playFocused,
                            )) { Content() }
                        }
                    }
                    // Episode ids are the item keys, so they must be unique within a season's
                    // list, since Compose rejects duplicate keys.
                    items(episodes, key = { it.id }) { ep ->
                        val wp = progress.find { it.id == ep.id }
                        // A fraction is produced only for unfinished entries with a known
                        // duration: 600,000 of 2,400,000 ms gives 0.25, while finished or
                        // zero-duration entries give null. Progress is matched by episode id
                        // alone.
                        val frac = wp?.takeIf { !it.finished && it.durationMs > 0 }
                            ?.run { positionMs.toFloat() / durationMs }
                        EpisodeRow(ep, s.cover, frac) {
                            // Clicking a finished episode moves to the next number in the same
                            // season that is not itself finished. After finishing episode 3,
                            // episode 4 plays unless it is also finished or absent.
                            val toPlay = if (wp?.finished == true) {
                                episodes.firstOrNull { e ->
                                    e.number == ep.number + 1 &&
                                        progress.none { it.id == e.id && it.finished }
                                }
                            } else ep
                            // With no such episode, the clicked one plays again.
                            val target = toPlay ?: ep
                            // Context.play resumes the target from its saved position.
                            context.play(PlayRequest.episode(d, target))
                        }
                    }
                }
            }
        }
        // Drawn last in the Box so it sits above every state of the page.
        BackButton(onBack)
    }
}

/**
 * backdrop and progress default to fallbackCover and fraction, so callers may pass either name.
 * backdrop is used only when the episode has no image of its own.
 */
@Composable
internal fun EpisodeRow(ep: Episode, fallbackCover: String? = null, fraction: Float? = null, backdrop: String? = fallbackCover, progress: Float? = fraction, onClick: () -> Unit) {
        Row(
        modifier = Modifier
            .fillMaxWidth()
            .tvFocus(RoundedCornerShape(10.dp), 1f)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 140dp thumbnail at 16:9 is about 79dp tall, clipped to the theme's small shape with
        // the play disc centred over it.
        Box(Modifier.width(140.dp).aspectRatio(16f / 9f).clip(MaterialTheme.shapes.small)) {
            LannevoImage(ep.image ?: backdrop, Modifier.fillMaxSize())
            // Bouton lecture visible sur chaque épisode (cadran + ▶ blanc).
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(30.dp)
                    .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                    .border(1.dp, Color.White.copy(alpha = 0.7f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.PlayArrow, null,
                    modifier = Modifier.size(18.dp), tint = Color.White)
            }
            // A null or zero fraction draws no bar.
            if (progress != null && progress > 0f) ProgressBar(progress, Modifier.align(Alignment.BottomCenter))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("${ep.number}. ${ep.title}", color = LannevoColors.text,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall)
            // Duration and rating are joined with a bullet when both exist, and either one stands
            // alone. With neither, the empty string hides the line.
            val meta = listOfNotNull(
                ep.durationSecs?.let { formatDuration(it) },
                ep.rating?.let { "★ ${"%.1f".format(it)}" },
            ).joinToString("  •  ")
            if (meta.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(meta, color = LannevoColors.textDim, style = MaterialTheme.typography.labelSmall)
            }
            if (!ep.plot.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(ep.plot, color = LannevoColors.textMuted, maxLines = 2,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Terminé : vu à 97 % ou plus, le seuil où la progression quitte « Reprendre ». */
private val WatchProgress.finished: Boolean get() = durationMs > 0 && positionMs >= durationMs * 0.97

/** Année et note de la série, par exemple "2019  •  ★ 8.3" ; vide sans l'une ni l'autre. */
private fun Series.meta(): String =
    listOfNotNull(releaseDate?.take(4)?.takeIf { it.isNotBlank() }, rating?.let { "★ ${"%.1f".format(it)}" }).joinToString("  •  ")
