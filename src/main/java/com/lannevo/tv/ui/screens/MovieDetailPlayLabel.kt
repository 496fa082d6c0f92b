/*
 * Fills the play button's row with a 24 dp play icon, a 6 dp gap and a bold label chosen by
 * whether watch progress was passed.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.WatchProgress

@Composable
internal fun RowScope.ButtonLabel(wp: WatchProgress?) {
    // The null content description leaves the icon unlabelled, so the label text carries the
    // meaning.
    Icon(Icons.Filled.PlayArrow, null, modifier = Modifier.size(24.dp))
    Spacer(Modifier.width(6.dp))
    // Any non-null progress shows "Reprendre"; only null shows "Lecture".
    Text(if (wp != null) "Reprendre" else "Lecture", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
}
