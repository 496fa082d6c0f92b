/*
 * Draws one channel row of the search results by index. It asks the repository for that channel's
 * EPG once per channel id, then reads the shared EPG map and favorites set so the row recomposes
 * when either changes. Its callbacks are remembered per channel.
 */
package com.lannevo.tv.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository

class SearchScreenChannelItem(
    private val items: List<LiveChannel>,
    private val repo: Repository,
    private val now: Long,
    private val ctx: Context,
    private val epg: State<Map<Int, List<EpgEntry>>>,
    private val favorites: State<Set<String>>,
) {
    @Composable
    @Suppress("FunctionName", "LabeledExpression")
    fun LazyItemScope.Body(index: Int) {
        this@Body.run {
            val ch = items[index]
            // Remembered per repo and channel so the same request object is kept across
            // recompositions.
            val request = remember(repo, ch) {
                SearchScreenEpgRequest(repo, ch)
            }

            // Keyed on the id, so the request runs again only when this slot shows a different
            // channel.
            LaunchedEffect(ch.id) { request(this) }

            val epgMap by epg
            val epgList = epgMap[ch.id]
            val favoriteIds by favorites
            // Favorites hold "live:" plus the id, for example "live:42", which is the form the
            // toggle writes.
            val isFav = "live:${ch.id}" in favoriteIds
            ChannelRow(
                channel = ch,
                epg = epgList,
                now = now,
                favorite = isFav,
                onToggle = remember(repo, ch) {
                    SearchScreenToggleFavorite(repo, ch)
                },
                onPlay = remember(ctx, ch) { SearchScreenPlayChannel(ctx, ch) },
                onPrev = SearchScreenNoOp,
            )
        }
    }
}
