/*
 * Renders a focusable text button that, when clicked, removes one watch entry by its key from the
 * repository's history and progress, then clears the pending-deletion state. The click lambda is
 * remembered per repo and entry, so recomposition reuses the same lambda.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.components.tvFocus

class HistoryDeleteButton(
    private val repo: Repository,
    private val h: WatchProgress,
    private val toDelete: MutableState<WatchProgress?>,
) {
    private fun deleteHistory(
        repo: Repository,
        progress: WatchProgress,
        state: MutableState<WatchProgress?>,
    ) {
        repo.removeHistory(progress.key)
        repo.removeProgress(progress.key)
        // Setting the state to null runs last, after both removals, leaving no entry marked for
        // deletion.
        state.value = null
    }

    @Composable
    fun Content() {
        val onDelete = remember(repo, h) {
            { deleteHistory(repo, h, toDelete) }
        }
        TextButton(
            onClick = onDelete,
            modifier = Modifier.tvFocus(RoundedCornerShape(8.dp)),
        ) { }
    }
}
