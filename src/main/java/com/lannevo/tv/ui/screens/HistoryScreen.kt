/*
 * Shows the active profile's watch history in day sections labelled relative to today, with a
 * header that holds the profile name, an item count and a clear-all action, plus confirmation
 * dialogs for removing one entry or everything. History and progress come from the repository as
 * lifecycle-aware states. History is grouped by day label in a remembered map and drawn in a lazy
 * list. Rows are built by HistoryScreenItem, which receives the shared state holders (history,
 * progress, focus-applied flag, entry to delete), so a row can open the removal dialog or mark
 * initial focus as done. Both dialogs remove history and progress together.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.EmptyState
import com.lannevo.tv.ui.components.requestFocusRetry
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Full French weekday, day number and month name, which come out lowercase; dayLabel upper-cases
 * only the first character.
 */
private val dayFmt = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH)
/**
 * Uses 24-hour hours and minutes with no locale or zone of its own.
 */
internal val timeFmt = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Converts the timestamp to a date in the device's default zone and compares it with
 * LocalDate.now() in that same zone. Anything that is not today or yesterday, including future
 * timestamps, gets the formatted weekday label.
 */
private fun dayLabel(epochMs: Long): String {
    val date = Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).toLocalDate()
    val today = LocalDate.now()
    // LocalDate equality compares calendar dates only, so two entries at 00:05 and 23:50 on the
    // same day share one label.
    return when (date) {
        today -> "Aujourd'hui"
        today.minusDays(1) -> "Hier"
        else -> dayFmt.format(date).replaceFirstChar { it.uppercase() }
    }
}

/**
 * HistoryScreen — watch history of the active profile, grouped by day.
 */
@Composable
fun HistoryScreen(
    onBack: () -> Unit,
    onOpenMovie: (streamId: Int) -> Unit,
    onOpenSeries: (seriesId: Int) -> Unit,
) {
    // The repository is read from an application-wide holder rather than passed in.
    val repo = LannevoApp.repo
    // The State object is kept as well as the delegated value, so the row builder can read history
    // itself.
    val historyState = repo.history.collectAsStateWithLifecycle()
    val history by historyState
    val progress = repo.progress.collectAsStateWithLifecycle()
    // Read directly rather than collected, so it reflects the value at recomposition time. A null
    // profile gives an empty name in the header.
    val profile = repo.activeProfile

    val isTv = LocalIsTv.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Confirmation states for destructive actions
    val toDeleteState = remember { mutableStateOf<WatchProgress?>(null) }
    // The same state is handed to every row, so a row assigning an entry here makes the removal
    // dialog below appear.
    var toDelete by toDeleteState
    var confirmClear by remember { mutableStateOf(false) }
    val firstRowFocus = remember { FocusRequester() }

    // Fallback focus target when the first row can't take focus
    val listFocus = remember { FocusRequester() }

    // Initial focus → top row (D-pad-friendly). Keyed on whether the history is
    // empty so the effect re-fires if the list goes from empty → populated.
    val focusAppliedState = remember { mutableStateOf(false) }
    // Serves as the stop condition for requestFocusRetry. Because rows also get this state, a row
    // can end the retries by setting it.
    var focusApplied by focusAppliedState

    val catalog = repo.currentCatalog

    // Keyed on a Boolean, so the effect restarts only when history switches between empty and
    // non-empty. Growing from 3 to 4 entries does not move focus again.
    LaunchedEffect(history.isNotEmpty()) {
        if (isTv && history.isNotEmpty()) {
            // Waits before requesting focus so the list can be laid out first.
            delay(150)
            // Tries the first row first. If that reports failure, it targets the whole list so
            // D-pad focus still lands somewhere on screen.
            val targeted = requestFocusRetry(firstRowFocus) { focusApplied }
            if (!targeted) requestFocusRetry(listFocus) { focusApplied }
        }
    }

    // groupBy keeps the order in which keys and entries first appear, so sections follow history
    // order. Labels are computed against the current date only when history changes, so an open
    // screen crossing midnight keeps its old labels until then.
    val byDay = remember(history) { history.groupBy { dayLabel(it.updatedAt) } }

    // statusBarsPadding keeps the header clear of the system status bar.
    Column(Modifier.fillMaxSize().background(LannevoColors.bg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // A focus scale of 1f means the back button gets the focus treatment without growing.
            IconButton(onClick = onBack,
                modifier = Modifier.tvFocus(shape = CircleShape, focusScale = 1f)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = LannevoColors.text)
            }
            // The weight takes all remaining width, which pushes the clear action and trailing
            // spacer to the end.
            Column(Modifier.weight(1f)) {
                Text("Historique", style = MaterialTheme.typography.titleLarge, color = LannevoColors.text)
                // Adds "s" only above one, so 0 gives "0 élément", 1 gives "1 élément" and 2 gives
                // "2 éléments".
                Text(
                    "${profile?.name.orEmpty()}  ·  ${history.size} élément${if (history.size > 1) "s" else ""}",
                    style = MaterialTheme.typography.labelMedium, color = LannevoColors.textDim,
                )
            }
            // Hidden when there is nothing to clear. Clicking it only raises the confirmation
            // dialog.
            if (history.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .tvFocus(shape = RoundedCornerShape(8.dp), focusScale = 1.03f)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { confirmClear = true }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    Text("Tout effacer", style = MaterialTheme.typography.labelLarge, color = LannevoColors.textMuted)
                }
            }
            Spacer(Modifier.width(8.dp))
        }

        // The message lists films, episodes and channels as things that show up here.
        if (history.isEmpty()) {
            EmptyState("Rien pour le moment. Tout ce que tu lances (films, épisodes, chaînes) apparaîtra ici.")
        } else {
            // This is the fallback focus target; focusGroup makes the list act as one focus
            // container for D-pad moves.
            LazyColumn(
                Modifier.fillMaxSize().focusRequester(listFocus).focusGroup(),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                // Header keys are unique because groupBy yields each label once, but every entry
                // key must also be unique across the list and must not clash with any "h_" header
                // key, or the lazy list rejects it.
                byDay.forEach { (day, entries) ->
                    item(key = "h_$day") { with(DayHeader(day)) { Content() } }
                    // The first row is history's first entry. Because of the grouping order, that
                    // entry is always the first row of the first section.
                    items(entries.size, key = { entries[it].key }) { i ->
                        HistoryScreenItem(
                            entries, isTv, catalog, firstRowFocus, ctx, onOpenMovie, onOpenSeries,
                            historyState, focusAppliedState, progress, repo, toDeleteState,
                        )(this, i)
                    }
                }
            }
        }
    }

    // ── Remove one entry ────────────────────────────────────────────────────
    toDelete?.let { e ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            containerColor = LannevoColors.surfaceHigh.copy(alpha = 0.94f),
            title = { Text("Retirer de l'historique ?") },
            text = { Text(e.title, color = LannevoColors.textMuted) },
            confirmButton = {
                TextButton(
                    onClick = { repo.removeHistory(e.key); repo.removeProgress(e.key); toDelete = null },
                    modifier = Modifier.tvFocus(shape = RoundedCornerShape(8.dp), focusScale = 1f),
                ) { Text("Retirer", color = LannevoColors.danger) }
            },
            dismissButton = {
                TextButton(
                    onClick = { toDelete = null },
                    modifier = Modifier.tvFocus(shape = RoundedCornerShape(8.dp), focusScale = 1f),
                ) { Text("Annuler") }
            },
        )
    }

    // ── Clear everything ────────────────────────────────────────────────────
    if (confirmClear) {
        // Clears both history and resume progress for the profile; only those two repository calls
        // run, matching the text's promise that "Ma liste" is untouched.
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            containerColor = LannevoColors.surfaceHigh.copy(alpha = 0.94f),
            title = { Text("Tout effacer ?") },
            text = { Text("L'historique et les reprises de ce profil seront supprimés. La liste « Ma liste » reste intacte.") },
            confirmButton = {
                TextButton(
                    onClick = { repo.clearHistory(); repo.clearProgress(); confirmClear = false },
                    modifier = Modifier.tvFocus(shape = RoundedCornerShape(8.dp), focusScale = 1f),
                ) { Text("Tout effacer", color = LannevoColors.danger) }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmClear = false },
                    modifier = Modifier.tvFocus(shape = RoundedCornerShape(8.dp), focusScale = 1f),
                ) { Text("Annuler") }
            },
        )
    }
}
