/*
 * Renders one row of the channel drawer for a list index, with every input fixed in the
 * constructor so one instance can serve each item of a lazy list. Each call reads the channel at
 * that index, starts a keyed preload, picks the programme airing at nowMillis from epgCache, and
 * draws logo, name and, when a programme is found, its title and progress; clicking the row passes
 * the channel to onPick.
 */
package com.lannevo.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.EpgEntry
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.ProgressBar
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.screens.ChannelLogo
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Ligne de la liste LazyColumn du drawer des chaînes : logo + nom + titre EPG + barre de progression.
 */
internal class ChannelDrawerItem(
    private val snapshot: List<LiveChannel>,
    private val repo: Repository,
    private val epgCache: Map<Int, List<EpgEntry>>,
    private val current: Int,
    private val currentFocus: FocusRequester,
    private val onPick: (LiveChannel) -> Unit,
    private val nowMillis: Long,
) {
    /**
     * Invoked as item(scope, index); index must lie within snapshot, since snapshot[index] throws
     * otherwise.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val ch = snapshot[index]
            // Keyed on the channel id, so the preload is not restarted on recomposition and is
            // cancelled if the row leaves composition first.
            LaunchedEffect(ch.id) { preloadChannel(repo, ch) }
            // Programme en cours : début <= maintenant < fin
            val entry = epgCache[ch.id]?.firstOrNull { it.end > nowMillis && it.start <= nowMillis }
            // Only the row whose id equals current gets currentFocus, the light background and the
            // accent name colour.
            val isCur = ch.id == current
            // clickable precedes padding, so the padded margin also responds to clicks.
            Row(
                Modifier.fillMaxWidth()
                    .then(if (isCur) Modifier.focusRequester(currentFocus) else Modifier)
                    .tvFocus(RoundedCornerShape(8.dp))
                    .background(if (isCur) Color.White.copy(alpha = 0.10f) else Color.Transparent)
                    .clickable { onPick(ch) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChannelLogo(ch, Modifier.width(64.dp).height(38.dp))
                Spacer(Modifier.width(10.dp))
                // Weight 1 gives the text column the width left after the 64 dp logo and 10 dp
                // spacer, which lets the one-line ellipsis trim long names and titles.
                Column(Modifier.weight(1f)) {
                    Text(ch.name, color = if (isCur) LannevoColors.accent else Color.White,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                    if (entry != null) {
                        Text(entry.title, color = LannevoColors.textMuted, maxLines = 1,
                            overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(4.dp))
                        ProgressBar(entry.progressAt(nowMillis),
                            Modifier.clip(CircleShape), height = 2.dp,
                            trackColor = Color.White.copy(alpha = 0.15f))
                    }
                }
            }
        }
    }
}
