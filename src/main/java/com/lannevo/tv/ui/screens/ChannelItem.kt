/*
 * Renders one live-channel row of a lazy list by index. It starts an EPG fetch for the channel and
 * reads programmes and favorite state from shared State holders. It passes ChannelRow callbacks
 * that toggle the favorite, start playback, or set the channel whose EPG sheet should open.
 */
package com.lannevo.tv.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.rememberFocus

/**
 * One channel row: requests its EPG, wires the favorite toggle,
 * plays the channel, and opens the EPG sheet.
 */
internal class ChannelItem(
    private val items: List<LiveChannel>,
    private val repo: Repository,
    private val mem: FocusMemory,
    private val now: Long,
    private val ctx: Context,
    private val selectedCategory: String?,
    private val epg: State<Map<Int, List<EpgEntry>>>,
    private val favorites: State<Set<String>>,
    private val epgSheetFor: MutableState<LiveChannel?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // The effect is keyed on the channel id, so the request runs when the row enters
        // composition or its id changes, not on every recomposition.
        LaunchedEffect(c.id) { repo.requestEpg(c.id) }
        val progs = epg.value[c.id]
        // Focus is remembered under "ch:<id>", so it follows the channel, not the list position.
        val focusMod = rememberFocus(Modifier, mem, "ch:${c.id}")
        // Channel favorites are stored as "live:<id>", the same string the toggle below passes.
        val isFav = favorites.value.contains("live:${c.id}")
        ChannelRow(
            channel = c,
            programs = progs,
            now = now,
            favorite = isFav,
            onToggleFavorite = { repo.toggleFavorite("live:${c.id}") },
            onPlay = {
                // The favorites pseudo-category falls back to the channel's own category.
                val stableCat = when {
                    // Example: with no category or "__fav" selected, a channel in category "12"
                    // plays with "12"; with "5" selected, it plays with "5".
                    selectedCategory == null -> c.categoryId
                    selectedCategory == "__fav" -> c.categoryId
                    else -> selectedCategory
                }
                ctx.play(PlayRequest.live(c).copy(categoryId = stableCat))
            },
            onEpg = { epgSheetFor.value = c },
            modifier = focusMod,
        )
    }
}
