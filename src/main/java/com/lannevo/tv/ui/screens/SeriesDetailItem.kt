/*
 * Draws the lower part of a series detail view inside a lazy list item: credit lines, an
 * "Épisodes" heading, an optional row of season chips and a message for an empty episode list. The
 * selected season lives in the caller's seasonState, which the chips both read and write. The
 * episodes list is only checked for emptiness here, and its entries are not drawn by this
 * function.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.ui.components.LannevoChip
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Because it extends LazyItemScope, it can only be called from within a lazy list item's content.
 */
@Composable
internal fun LazyItemScope.SeriesDetailItem(
    details: SeriesDetails,
    seasonState: MutableState<Int>,
    episodes: List<Episode>,
    series: Series,
) {
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each credit line is drawn only when its value is non-null and not blank. Cast and genre
        // come from series, while the "Création" line reads details.director.
        series.cast?.takeIf { it.isNotBlank() }?.let { InfoLine("Casting", it) }
        details.director?.takeIf { it.isNotBlank() }?.let { InfoLine("Création", it) }
        series.genre?.takeIf { it.isNotBlank() }?.let { InfoLine("Genre", it) }
    }
    Spacer(Modifier.height(18.dp))
    Text("Épisodes", color = LannevoColors.text, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 20.dp))
    Spacer(Modifier.height(8.dp))
    // With one season or none, no chip row is drawn, so seasonState is never written here.
    if (details.seasons.size > 1) {
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip shows as selected while seasonState holds its season. Tapping writes that
            // season back, so whoever owns the state sees the change.
            items(details.seasons) { season ->
                LannevoChip("Saison $season", seasonState.value == season) { seasonState.value = season }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
    // A non-empty list draws nothing here.
    if (episodes.isEmpty()) Text("Aucun épisode disponible.", color = LannevoColors.textDim, modifier = Modifier.padding(20.dp))
}
