/*
 * Renders the favourite live channels as one horizontal row inside a lazy list item, followed by a
 * 12 dp gap. The channel list, repository, focus memory and context are fixed at construction.
 * Each call to invoke draws the row in the item scope the caller passes in. Clicking a card starts
 * live playback through the context's play extension.
 */
package com.lannevo.tv.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.rememberFocus

/** Ligne « Chaînes favorites ». */
internal class FavoriteChannelRowItem(
    private val favChannels: List<LiveChannel>,
    private val repo: Repository,
    private val mem: FocusMemory,
    private val ctx: Context,
) {
    /**
     * with(scope) makes the caller's LazyItemScope the receiver for the whole body.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Each card's focus key gets the "favch:" prefix, so a channel with id 5 is stored as
        // "favch:5". This keeps it apart from the keys other rows use for the same number.
        ContentRow(
            title = "Chaînes favorites", items = favChannels,
            keyOf = remember { { c: LiveChannel -> c.id } },
        ) { c ->
            LiveMiniCard(
                channelId = c.id, logo = repo.logoFor(c), name = c.name,
                modifier = Modifier.rememberFocus(mem, "favch:${c.id}"),
                width = 160.dp,
                onClick = remember(ctx, c) { { ctx.play(PlayRequest.live(c)) } },
            )
        }
        // The 12 dp spacer is emitted after every row, even when the list is empty.
        Spacer(Modifier.height(12.dp))
    }
}
