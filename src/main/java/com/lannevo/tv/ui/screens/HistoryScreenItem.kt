/*
 * Draws one row of the watch history list; a lazy list calls it once per index. It takes the entry
 * from items and checks it against the first element of historyState to decide whether this row
 * gets the focus wiring. It looks up the same entry's progress in progressState and, for live
 * channels, picks a logo from the catalog as the thumbnail. A click opens the entry through
 * WatchProgressOpener; a long press only stores the entry in toDelete for the caller to handle.
 * firstFocused is shared across rows and records that the first row has already taken focus.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.components.Badge
import com.lannevo.tv.ui.components.LannevoImage
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.components.clickAndLongPress
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import java.time.Instant
import java.time.ZoneId

// Ligne de l'historique : vignette 16:9, titre, type et date ; appui long pour marquer l'entrée à supprimer
internal class HistoryScreenItem(private val items: List<WatchProgress>, private val isTv: Boolean, private val catalog: Catalog?, private val firstFocus: FocusRequester, private val context: Context, private val onOpenMovie: (Int) -> Unit, private val onOpenSeries: (Int) -> Unit, private val historyState: State<List<WatchProgress>>, private val firstFocused: MutableState<Boolean>, private val progressState: State<List<WatchProgress>>, private val repo: Repository, private val toDelete: MutableState<WatchProgress?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since a direct index read throws otherwise.
        val p = items[index]
        // first() throws on an empty list, so this relies on historyState holding at least one
        // entry; the match uses WatchProgress equality, not identity.
        val first = (p == historyState.value.first())
        // LaunchedEffect(Unit) runs when the row enters composition; the firstFocused check stops
        // a recomposed or re-shown first row from taking focus back once focus has been set.
        if (first && isTv) LaunchedEffect(Unit) {
            if (!firstFocused.value) firstFocus.requestFocus()
        }
        // Progress is matched by key against progressState, so the bar shows current progress
        // rather than the history snapshot; no match gives null and no bar.
        val live = progressState.value.firstOrNull { it.key == p.key }
        // For live entries the logo comes from the catalog's channel lookup; if the catalog is
        // null, the id is missing or logoFor yields null, it falls back to p.image.
        val thumb = if (p.kind == PlayKind.LIVE) (catalog?.liveById?.get(p.id)?.let { repo.logoFor(it) }) ?: p.image else p.image
        Row(
            Modifier
                .fillMaxWidth()
                .then(if (first) Modifier.focusRequester(firstFocus).onFocusChanged { if (it.isFocused) firstFocused.value = true } else Modifier)
                .tvFocus(RoundedCornerShape(10.dp), 1f)
                .clickAndLongPress(
                    onLongPress = { toDelete.value = p },
                    onClick = WatchProgressOpener(p, catalog, onOpenMovie, onOpenSeries, context),
                )
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .width(132.dp)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(LannevoColors.surfaceHigh)
            ) {
                // Channel logos are fitted with inner padding and can fall back to a letter, while
                // other thumbnails fill the 16:9 box.
                if (p.kind == PlayKind.LIVE) LannevoImage(
                    thumb,
                    Modifier
                        .fillMaxSize()
                        .padding(10.dp),
                    contentScale = ContentScale.Fit,
                    contentDescription = p.title,
                    fallbackLetter = true
                )
                else LannevoImage(thumb, Modifier.fillMaxSize(), contentDescription = p.title)
                if (p.kind == PlayKind.LIVE) Badge("Direct", Modifier.align(Alignment.TopStart).padding(5.dp), LannevoColors.live)
                // The bar is drawn only for a positive fraction, so zero progress shows nothing.
                if (live != null && live.fraction > 0f) ProgressBar(live.fraction, modifier = Modifier.align(Alignment.BottomCenter))
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(p.title, style = MaterialTheme.typography.titleSmall, color = LannevoColors.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    listOfNotNull(p.subtitle, when(p.kind) { PlayKind.MOVIE -> "Film"; PlayKind.EPISODE -> "Épisode"; PlayKind.LIVE -> "Chaîne" }).joinToString("  ·  "),
                    style = MaterialTheme.typography.bodySmall, color = LannevoColors.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // updatedAt is read as epoch milliseconds and shown in the device's default time
                // zone through timeFmt.
                Text(timeFmt.format(Instant.ofEpochMilli(p.updatedAt).atZone(ZoneId.systemDefault())), style = MaterialTheme.typography.labelSmall, color = LannevoColors.textDim)
            }
        }
    }
}
