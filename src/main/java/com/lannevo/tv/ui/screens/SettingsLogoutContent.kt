/*
 * Renders the destructive logout entry, which asks for confirmation instead of logging out
 * directly.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SettingsLogoutContent(confirmLogout: MutableState<Boolean>) {
    // A click only sets confirmLogout to true; nothing here calls settingsLogout.
    SettingsAction(
        title = "Se déconnecter",
        subtitle = "Efface les identifiants de cet appareil.",
        destructive = true,
    ) { confirmLogout.value = true }
}
