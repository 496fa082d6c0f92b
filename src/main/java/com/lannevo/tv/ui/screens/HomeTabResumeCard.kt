/*
 * Renders one resume entry and picks the card by its kind. A live channel gets a small card whose
 * logo and playback come from the current catalog. Anything else gets a landscape card with a
 * progress bar and a resume action. Both variants use the "resume:" focus key. Neither removes
 * itself: each reports removal by writing its entry into the shared toRemove state.
 */
package com.lannevo.tv.ui.screens

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.LandscapeCard
import com.lannevo.tv.ui.components.rememberFocus

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun HomeTabResumeCard(
    wp: WatchProgress,
    catalog: Catalog,
    mem: FocusMemory,
    ctx: Context,
    scope: CoroutineScope,
    toRemove: MutableState<WatchProgress?>,
    repo: Repository,
) {
    if (wp.kind == PlayKind.LIVE) {
        // If wp.id is no longer in liveById, the logo falls back to wp.image and the click does
        // nothing.
        LiveMiniCard(
            channelId = wp.id,
            logoUrl = catalog.liveById[wp.id]?.let { repo.logoFor(it) } ?: wp.image,
            title = wp.title,
            modifier = Modifier.rememberFocus(mem, "resume:${wp.key}"),
            badge = "DIRECT",
            onRemove = remember(wp) { { toRemove.value = wp } },
            onClick = remember(catalog, ctx, wp) { { catalog.liveById[wp.id]?.let { ch -> ctx.play(PlayRequest.live(ch)) } } },
        )
    } else {
        // A null subtitle is replaced by remainingLabel(wp), and progress comes from wp.fraction.
        LandscapeCard(
            imageUrl = wp.image,
            title = wp.title,
            subtitle = wp.subtitle ?: remainingLabel(wp),
            progress = wp.fraction,
            modifier = Modifier.rememberFocus(mem, "resume:${wp.key}"),
            onRemove = remember(wp) { { toRemove.value = wp } },
            onClick = remember(ctx, scope, wp) { { resume(ctx, wp, scope) } },
        )
    }
}
