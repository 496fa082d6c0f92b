/*
 * Lays out the "Reprendre" row, turning every WatchProgress into a HomeTabResumeCard. All the
 * cards share the same catalog, focus memory, context, scope, repository and toRemove state, and a
 * 12 dp gap follows the row.
 */
package com.lannevo.tv.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory

import kotlinx.coroutines.CoroutineScope

// ─── Reprendre ─────────────────────────────────────────────────────────────
// Reprise : un live se relance via son canal (s'il est toujours présent dans
// le catalogue) ; les autres contenus reprennent via resume().
@Composable
internal fun LazyItemScope.HomeTabResumeRow(
    resumeItems: List<WatchProgress>,
    toRemove: MutableState<WatchProgress?>,
    catalog: Catalog,
    mem: FocusMemory,
    ctx: Context,
    scope: CoroutineScope,
    repo: Repository,
) {
    // Items are identified by wp.key, the same value the cards use in their "resume:" focus key.
    // Because toRemove holds a single entry, each removal request replaces the previous one.
    ContentRow(
        title = "Reprendre",
        items = resumeItems,
        itemId = { it.key },
        cardContent = {
            HomeTabResumeCard(it, catalog, mem, ctx, scope, toRemove, repo)
        },
    )
    Spacer(Modifier.height(12.dp))
}
