/*
 * Draws one row of the programme guide sheet for the entry at a given index and compares its times
 * against the timestamp given at construction. Every row shows its start time and title. Only the
 * row on air also gets a highlighted background, its description and a progress bar. The 52 dp
 * time column width is reused as start padding, so these extra lines line up under the title.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Because now is fixed for each instance, the active row changes only when an instance with a
 * different time is used.
 */
class EpgSheetItemContent(
    private val items: List<EpgEntry>,
    private val now: Long,
) {

    /**
     * index must lie within items, or the list access throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // start is inclusive and end exclusive, so at a boundary only the next programme counts as
        // active.
        val entry = items[index]
        // The programme currently on air is highlighted and shows its details and progress.
        val isActive = now in entry.start until entry.end
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isActive) LannevoColors.surfaceHigh else Color.Transparent)
                .padding(horizontal = 20.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The fixed width makes every title start at the same position, whatever the
                // length of the time text.
                Text(
                    text = epochToTime(entry.start),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (isActive) LannevoColors.accent else LannevoColors.textMuted,
                    modifier = Modifier.width(52.dp),
                )
                Text(
                    text = entry.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = if (isActive) LannevoColors.text else LannevoColors.textMuted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // For example, with start 1000 and end 2000, now 1999 shows the details, while now
            // 2000 hides them.
            if (isActive) {
                // If the description is blank, its spacer is skipped as well, and the progress bar
                // follows the title directly.
                if (entry.description.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = entry.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = LannevoColors.textMuted,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(start = 52.dp),
                    )
                }
                Spacer(Modifier.height(6.dp))
                // The fraction uses the same now as isActive, so the bar stays in step with the
                // highlight.
                ProgressBar(
                    fraction = entry.progressAt(now),
                    trackColor = LannevoColors.surfaceHigher,
                    modifier = Modifier
                        .padding(start = 52.dp)
                        .clip(RoundedCornerShape(2.dp)),
                )
            }
        }
    }
}
