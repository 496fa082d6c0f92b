/*
 * Renders a movie's plot and credits as one lazy list item: a padded column holds an expandable
 * plot, then labelled lines for cast, director, genre and release date, each shown only when it
 * has text.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.MovieDetails

// -- Infos complémentaires ----------------------------------------------
internal class MovieDetailScreenItemContent(val details: MovieDetails) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null or blank plot drops both the text and its 8dp gap, so the first info line
            // sits at the column top.
            if (!details.plot.isNullOrBlank()) {
                ExpandableText(details.plot)
                Spacer(Modifier.height(8.dp))
            }
            // A null field, or one holding only whitespace, is hidden.
            details.cast?.takeIf { it.isNotBlank() }?.let { InfoLine("Casting", it) }
            details.director?.takeIf { it.isNotBlank() }?.let { InfoLine("Réalisation", it) }
            details.genre?.takeIf { it.isNotBlank() }?.let { InfoLine("Genre", it) }
            details.releaseDate?.takeIf { it.isNotBlank() }?.let { InfoLine("Sortie", it) }
        }
        // This spacer sits outside the Column, so the 6dp item spacing doesn't apply and the gap
        // below stays 20dp.
        Spacer(Modifier.height(20.dp))
    }
}
