/*
 * Emits the settings section as sibling composables with no root container, so the caller's layout
 * decides how they stack. First comes a header row showing the active profile's avatar and name.
 * Three actions follow, separated by spacers. Two actions only forward the caller's callbacks,
 * while the middle one also calls the repository before navigating.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Repository
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Contenu de la section Réglages : profil actif, gestion, historique.
 */
@Composable
internal fun SettingsContent(
    repo: Repository,
    onOpenProfiles: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    // This may be null; the avatar then receives null and the title falls back to "Profil".
    val activeProfile = repo.activeProfile
    Row(verticalAlignment = Alignment.CenterVertically) {
        ProfileAvatar(profile = activeProfile, size = 44.dp)
        Spacer(Modifier.width(14.dp))
        // The weight gives the text column whatever width is left after the 44dp avatar and the
        // 14dp gap, so long text wraps there.
        Column(Modifier.weight(1f)) {
            Text(activeProfile?.name ?: "Profil", style = MaterialTheme.typography.titleMedium, color = LannevoColors.text)
            Text(
                "Favoris, reprises, historique et recommandations propres à ce profil.",
                style = MaterialTheme.typography.bodySmall,
                color = LannevoColors.textDim,
            )
        }
    }
    Spacer(Modifier.height(10.dp))
    SettingsAction(
        title = "Changer de profil / gérer les profils",
        subtitle = "Ajouter, renommer, supprimer, choisir qui regarde.",
        onAction = onOpenProfiles,
    )
    Spacer(Modifier.height(8.dp))
    // The action calls askProfileAtNextLaunch first and only then onOpenProfiles, so the flag is
    // set before the profiles screen opens.
    SettingsAction(
        title = "Demander « Qui regarde ? » au prochain lancement",
        subtitle = "Pratique si plusieurs personnes utilisent la box.",
        onAction = { repo.askProfileAtNextLaunch(); onOpenProfiles() },
    )

    // Historique de visionnage : tout ce qui a été lancé, avec suppression.
    Spacer(Modifier.height(8.dp))
    SettingsAction(
        title = "Historique de visionnage",
        subtitle = "Tout ce qui a été lancé, avec suppression élément par élément.",
        onAction = onOpenHistory,
    )
}
