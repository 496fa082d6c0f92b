/*
 * Renders the playback settings: a three-chip picker for the live stream format and a switch for
 * autoplaying the next episode. The chips and the switch take their selected state from the passed
 * State values, and clicks write through the repository. The UI therefore changes only after a
 * write shows up in those states.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.components.LannevoChip
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SettingsPlaybackContent(
    scope: CoroutineScope,
    repo: Repository,
    liveFormatPref: State<String?>,
    autoplay: State<Boolean>,
) {
    Text("Format des chaînes TV", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
    Text(
        "Automatique utilise HLS si ton abonnement l'autorise. Passe en MPEG-TS si une chaîne ne démarre pas.",
        color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(10.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Auto is the null preference. This chip launches clearLiveFormat(repo) in scope
        // instead of assigning a value, so it shows selected only once liveFormatPref reads null.
        LannevoChip("Auto", selected = liveFormatPref.value == null, onClick = {
            scope.launch { clearLiveFormat(repo) }
        })
        // The HLS chip writes "m3u8" right away and is selected only while the preference is
        // exactly that string. Any other non-null value leaves every chip unselected.
        LannevoChip("HLS (m3u8)", selected = liveFormatPref.value == "m3u8", onClick = {
            repo.setLiveFormat("m3u8")
        })
        // MPEG-TS follows the same pattern with the "ts" key, so null, "m3u8" and "ts" are the
        // only values a chip reflects.
        LannevoChip("MPEG-TS", selected = liveFormatPref.value == "ts", onClick = {
            repo.setLiveFormat("ts")
        })
    }

    Spacer(Modifier.height(16.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the label column the remaining width, which pushes the switch to the end
        // of the row.
        Column(Modifier.weight(1f)) {
            Text("Épisode suivant automatique", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Enchaîne l'épisode suivant à la fin d'une série.",
                color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
            )
        }
        // checked mirrors autoplay rather than local state, so the switch flips only once the
        // change from setAutoplayNext reaches that State.
        Switch(
            checked = autoplay.value,
            onCheckedChange = { repo.setAutoplayNext(it) },
            modifier = Modifier.tvFocus(RoundedCornerShape(16.dp), 1f),
            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = LannevoColors.accent),
        )
    }
}
