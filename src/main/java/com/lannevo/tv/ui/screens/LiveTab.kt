/*
 * Builds the live TV tab as one lazy list: the first row holds the category chips, and every later
 * row is a channel showing its current and next programme from the EPG state. LiveTab reads the
 * catalog and the repository's epg, favorites and favCats flows, picks the channels for
 * selectedCategory and hands each row to ChannelItem. ChannelItem receives epgSheetFor, and while
 * that holds a channel, EpgSheet is shown for it. EpgSheet loads the full guide once per channel
 * id and groups it by local day. ChannelRow works out the current and next programme by itself
 * from the list and the now value it is given.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.sortCategories
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.EmptyState
import com.lannevo.tv.ui.components.GlassButton
import com.lannevo.tv.ui.components.LoadingState
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.components.clickAndLongPress
import com.lannevo.tv.ui.components.rememberFocusMemory
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Une ligne de la liste du direct : les pastilles de catégories, puis une ligne par chaîne. */
sealed interface LiveListRow {
    /**
     * A single marker object, since there is only one chip row and it always comes first in rows.
     */
    data object Chips : LiveListRow
    /**
     * index is the position in channels, used to look the channel up and to spot the first row; id
     * becomes the lazy-list key.
     */
    data class Channel(val index: Int, val id: Int) : LiveListRow
}

/**
 * Onglet Direct : pastilles « Toutes », « ★ Favoris » (la pseudo-catégorie "__fav") et les
 * catégories (favorites d'abord, appui long pour les épingler), puis les chaînes de la sélection
 * avec leur programme en cours et le suivant. Clic : lecture ; appui long : le guide complet.
 */
@Composable
fun LiveTab(
    catalog: Catalog,
    listState: LazyListState,
    contentPadding: PaddingValues,
    selectedCategory: String?,
    onSelectCategory: (String?) -> Unit,
    contentFocus: FocusRequester,
) {
    val repo = LannevoApp.repo
    val ctx = LocalContext.current
    val isTv = LocalIsTv.current
    // These flows are collected with the lifecycle, so collection pauses while the screen is below
    // STARTED and the latest value is shown on return.
    val epg = repo.epg.collectAsStateWithLifecycle()
    val favorites = repo.favorites.collectAsStateWithLifecycle()
    val favCats = repo.favCats.collectAsStateWithLifecycle()
    val mem = rememberFocusMemory()
    val now = rememberNowSeconds()
    // Holds the channel whose full guide is open, and null means no sheet. ChannelItem sets it,
    // and dismissing or playing clears it.
    val epgSheetFor = remember { mutableStateOf<LiveChannel?>(null) }
    // This is recomputed only when the catalog or the favourite-category set changes. The
    // "livecat" prefix matches the keys that Repository.toggleFavoriteCategory stores.
    val categories = remember(catalog, favCats.value) { sortCategories(catalog.liveCategories, favCats.value, "livecat") }
    // A null selection shows every channel. "__fav" keeps the channels whose "live:<id>" key is in
    // favorites. Any other value is looked up in liveByCategory, and an unknown id gives an empty
    // list. Because favorites.value is a key, starring a channel refilters the favourites view at
    // once.
    val channels = remember(catalog, selectedCategory, favorites.value) {
        when (selectedCategory) {
            null -> catalog.live
            "__fav" -> catalog.live.filter { "live:${it.id}" in favorites.value }
            else -> catalog.liveByCategory[selectedCategory].orEmpty()
        }
    }
    // Chips always comes first, so channel rows start at list position 1 while their index starts
    // at 0. For example, the third channel has index 2 and sits at position 3.
    val rows = remember(channels) { listOf(LiveListRow.Chips) + channels.mapIndexed { i, c -> LiveListRow.Channel(i, c.id) } }
    // Keyed on Unit, so it runs once each time the tab enters composition, not on every category
    // change. Focus is restored only on TV.
    LaunchedEffect(Unit) { if (isTv) restoreLiveTabFocus(mem, contentFocus) }

    LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = contentPadding) {
        // Channel ids are the keys, so ids must be unique within the selection, because a lazy
        // list rejects duplicate keys. Int ids never clash with the "chips" string. contentType by
        // class lets the list reuse compositions only between rows of the same kind.
        items(rows, key = { if (it is LiveListRow.Channel) it.id else "chips" }, contentType = { it::class }) { row ->
            when (row) {
                LiveListRow.Chips -> Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item(key = "all") { CategoryAllItem(selectedCategory, onSelectCategory)(this) }
                        item(key = "__fav") { FavoritesChip(selectedCategory, onSelectCategory)(this) }
                    }
                    CategoryRow(categories, selectedCategory, onSelectCategory, repo, favCats)
                }
                is LiveListRow.Channel -> Box(if (row.index == 0) Modifier.focusRequester(contentFocus) else Modifier) {
                    ChannelItem(channels, repo, mem, now, ctx, selectedCategory, epg, favorites, epgSheetFor)(this@items, row.index)
                }
            }
        }
        // This item is added after the chip row, so the chips stay visible and another category
        // can still be picked when a selection is empty.
        if (channels.isEmpty()) item(key = "empty") {
            EmptyState(if (selectedCategory == "__fav") "Aucune chaîne favorite" else "Aucune chaîne")
        }
    }

    // onPlay clears the sheet state before starting playback, so the sheet is not shown again on
    // return from the player.
    epgSheetFor.value?.let { ch ->
        EpgSheet(ch, now, onDismiss = { epgSheetFor.value = null }, onPlay = { epgSheetFor.value = null; ctx.play(PlayRequest.live(ch)) })
    }
}

/**
 * Ligne d'une chaîne : logo, nom, programme en cours avec sa progression et le suivant, étoile des
 * favoris. Clic : [onPlay] ; appui long : [onEpg]. La recherche dit [epg], [onToggle] et [onPrev] :
 * chacun vaut par défaut celui du premier nom.
 */
@Composable
fun ChannelRow(
    channel: LiveChannel, programs: List<EpgEntry>? = null, now: Long, favorite: Boolean,
    onToggleFavorite: () -> Unit = {}, onPlay: () -> Unit, onEpg: () -> Unit = {}, modifier: Modifier = Modifier,
    epg: List<EpgEntry>? = programs, onToggle: () -> Unit = onToggleFavorite, onPrev: () -> Unit = onEpg,
) {
    // Half-open window, as everywhere else: a programme ending exactly now is over.
    val current = epg?.firstOrNull { now >= it.start && now < it.end }
    // Takes the first entry in list order that starts strictly after now, so it is the next
    // programme only if epg is sorted by start. Example: with now at 1000 and entries 900–1100 and
    // 1100–1200, the first is current and the second is next. An entry starting at exactly 1000
    // counts as current, not next.
    val next = epg?.firstOrNull { it.start > now }
    val shape = RoundedCornerShape(14.dp)
    // clip comes before background so the fill follows the rounded corners. The inner 10.dp
    // padding is inside the click area, while the outer padding stays outside it.
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            .tvFocus(shape, 1.02f, borderColor = LannevoColors.accent).clip(shape)
            .background(LannevoColors.surface.copy(alpha = 0.6f))
            .clickAndLongPress(onLongClick = onPrev, onClick = onPlay)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChannelLogo(channel, Modifier.width(72.dp).height(44.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = LannevoColors.text, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall)
            // The title and progress bar appear only while some entry covers now; without EPG
            // data, only the channel name is shown.
            if (current != null) {
                Text(current.title, color = LannevoColors.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall)
                ProgressBar(current.progressAt(now), Modifier.padding(vertical = 4.dp).clip(CircleShape), height = 2.dp)
            }
            if (next != null) Text("Ensuite ${epochToTime(next.start)} · ${next.title}", color = LannevoColors.textDim,
                maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
        }
        // The star is its own click target, so toggling a favourite does not also start playback.
        IconButton(onClick = onToggle, modifier = Modifier.tvFocus(CircleShape, 1f)) {
            Icon(
                if (favorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                if (favorite) "Retirer des favoris" else "Ajouter aux favoris",
                tint = if (favorite) LannevoColors.gold else LannevoColors.textMuted,
            )
        }
    }
}

/**
 * An immutable formatter shared by every sheet for its day headings: weekday, day of month and
 * month name in French, with no year.
 */
private val dayFmt = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH)

/** Guide complet d'une chaîne (Repository.fullEpg), par jour, le programme en cours mis en avant. */
@Composable
private fun EpgSheet(channel: LiveChannel, now: Long, onDismiss: () -> Unit, onPlay: () -> Unit) {
    // null means the guide is still loading. Keying on channel.id sends a new channel back to the
    // loading state.
    var guide by remember(channel.id) { mutableStateOf<List<EpgEntry>?>(null) }
    // Restarts when channel.id changes, which cancels a fetch still running for the previous
    // channel.
    LaunchedEffect(channel.id) { guide = LannevoApp.repo.fullEpg(channel.id) }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = LannevoColors.surface) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            ChannelLogo(channel, Modifier.width(64.dp).height(38.dp))
            Spacer(Modifier.width(12.dp))
            Text(channel.name, Modifier.weight(1f), color = LannevoColors.text, style = MaterialTheme.typography.titleMedium)
            GlassButton("Regarder", primary = true, onClick = onPlay)
        }
        // The bounds keep the loading and empty states visible and let a long guide scroll within
        // 520.dp.
        Box(Modifier.fillMaxWidth().heightIn(min = 160.dp, max = 520.dp)) {
            val g = guide
            when {
                g == null -> LoadingState("Chargement du guide…")
                g.isEmpty() -> EmptyState("Aucun programme")
                else -> {
                    // groupBy keeps the order in which each day first appears, so headings follow
                    // the guide's order. Days are computed in the device time zone.
                    val days = remember(g) { g.groupBy { dayFmt.format(Instant.ofEpochSecond(it.start).atZone(ZoneId.systemDefault())) } }
                    LazyColumn {
                        days.forEach { (day, entries) ->
                            item(key = "day:$day") { with(DayHeader(day)) { Content() } }
                            // Keys combine start and day, so entries must have distinct start
                            // times within one day.
                            items(entries.size, key = { "${entries[it].start}:$day" }) { EpgSheetItemContent(entries, now)(this, it) }
                        }
                    }
                }
            }
        }
    }
}
