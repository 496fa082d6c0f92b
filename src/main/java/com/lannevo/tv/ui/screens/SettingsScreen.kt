/*
 * Renders the settings screen from the shared repository held by LannevoApp: account, catalog,
 * theme and preference flows are collected as Compose state, and each control writes back through
 * a repository setter. Theme picks store the new id and then call the app's relaunch, while
 * accent, glass, TV mode and margin picks only call their setter. The last crash report is read
 * once from a file and shown only when one exists. Logout is split into two steps: a flag opens a
 * confirmation dialog, and confirming it runs settingsLogout in the screen's coroutine scope. The
 * private helpers Section, SettingsRow and formatDate give every block the same layout and date
 * form, and SettingsAction is also visible elsewhere in the module.
 */
package com.lannevo.tv.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.CatalogState
import com.lannevo.tv.ui.components.LannevoChip
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import com.lannevo.tv.ui.theme.Themes
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Callbacks leave navigation to the caller: onBack is also called after a catalog refresh,
 * onLoggedOut is passed to settingsLogout, and onSwitchProfile and onHistory go to
 * SettingsContent.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit, onLoggedOut: () -> Unit,
    onSwitchProfile: () -> Unit, onHistory: () -> Unit,
) {
    val repo = LannevoApp.repo
    val account by repo.account.collectAsStateWithLifecycle()
    val api by repo.api.collectAsStateWithLifecycle()
    // Collected without `by` so the State holders themselves, not their current values, are handed
    // to SettingsPlaybackContent, which can then read the latest value whenever it needs it.
    val liveFormatPref = repo.liveFormatPref.collectAsStateWithLifecycle()
    val autoplayNext = repo.autoplayNext.collectAsStateWithLifecycle()
    val tvMode by repo.tvMode.collectAsStateWithLifecycle()
    val tvMargins by repo.tvMargins.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Dernier plantage enregistré — affiché + partageable pour diagnostic.
    val crashText = remember {
        // Any failure while reading the file becomes null, which hides the crash section instead
        // of breaking the screen; remember has no key, so a crash written while the screen stays
        // open only appears after it is left and opened again.
        runCatching {
            val f = LannevoApp.instance.crashFile
            if (f.exists()) f.readText() else null
        }.getOrNull()
    }
    val catalog by repo.catalog.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Only ever set to true, so the "Cache vidé ✓" label stays until the screen leaves
    // composition.
    var cacheCleared by remember { mutableStateOf(false) }
    var confirmLogout by remember { mutableStateOf(false) }

    // Charge les infos compte (expiration, connexions) à l'ouverture.
    LaunchedEffect(Unit) { repo.refreshAccount() }

    Column(
        Modifier.fillMaxSize().background(LannevoColors.bg)
            .statusBarsPadding().navigationBarsPadding()
            .verticalScroll(rememberScrollState()),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.tvFocus(CircleShape, scale = 1f)) {
                Icon(Icons.Filled.ArrowBack, contentDescription = "Retour", tint = LannevoColors.text)
            }
            Text("Réglages", color = LannevoColors.text, style = MaterialTheme.typography.titleLarge)
        }

        Section("Profil") { SettingsContent(repo, onSwitchProfile, onHistory) }

        Section("Compte") {
            val creds = api
            val a = account
            SettingsRow("Serveur", creds?.base ?: "—")
            // Before the account info loads, the username from the stored credentials is shown
            // instead.
            SettingsRow("Identifiant", a?.username ?: (creds?.creds?.username ?: "—"))
            // The suffix is added to the result of the when: status "Active" on a trial gives
            // "Actif (essai)", any other non-null status such as "Expired" is shown as is, and a
            // missing account gives "—".
            SettingsRow("Statut", when {
                a?.status == "Active" -> "Actif"
                a?.status != null -> a.status
                else -> "—"
            } + if (a?.isTrial == true) " (essai)" else "")
            // A loaded account with no expDate counts as unlimited, e.g. expDate null gives
            // "Illimité", while no account at all gives "—".
            SettingsRow("Expiration", a?.expDate?.let { formatDate(it) } ?: if (a != null) "Illimité" else "—")
            SettingsRow(
                "Connexions",
                if (a?.maxConnections != null) "${a.activeConnections ?: 0} / ${a.maxConnections}" else "—",
            )
            // Only a Ready catalog has counts; any other CatalogState leaves this row out.
            val cat = (catalog as? CatalogState.Ready)?.catalog
            if (cat != null) {
                SettingsRow("Catalogue", "${cat.live.size} chaînes · ${cat.movies.size} films · ${cat.series.size} séries")
            }
        }

        Section("Apparence") {
            val themeId by repo.themeId.collectAsStateWithLifecycle()
            val accentHex by repo.accentHex.collectAsStateWithLifecycle()
            Text("Thème", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Propre à chaque profil. Les couleurs, les coins et l'ambiance changent partout dans l'app.",
                color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(10.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(Themes.all.size) { i ->
                    val t = Themes.all[i]; val sel = t.id == themeId
                    val border = if (sel) LannevoColors.accent else LannevoColors.border
                    val bw = if (sel) 2.dp else 1.dp
                    Column(
                        Modifier.width(128.dp).clip(MaterialTheme.shapes.medium)
                            .background(Color(t.tokens.bg))
                            .border(bw, border, MaterialTheme.shapes.medium)
                            .tvFocus(MaterialTheme.shapes.medium, scale = 1.04f)
                            .clickable { repo.setTheme(t.id); LannevoApp.instance.relaunch() }
                            .padding(10.dp),
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            t.swatch.forEach { sw ->
                                Box(Modifier.size(18.dp).clip(CircleShape).background(Color(sw)))
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(
                            t.label, color = Color(t.tokens.text),
                            style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text("Couleur d'accent", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Boutons, barres de progression, liserés. « Thème » = la couleur d'origine du thème.",
                color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(10.dp))
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                item {
                    // null means no custom accent is set; the hint text calls this choice « Thème »,
                    // the theme's own accent colour.
                    val sel = accentHex == null
                    val bw = if (sel) 2.dp else 1.dp
                    val br = if (sel) LannevoColors.accent else LannevoColors.border
                    Box(
                        Modifier.size(34.dp).clip(CircleShape).background(LannevoColors.surfaceHigh)
                            .border(bw, br, CircleShape)
                            .clickable { repo.setAccent(null) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("⊘", color = LannevoColors.textMuted, style = MaterialTheme.typography.labelMedium)
                    }
                }
                items(Themes.accents.size) { i ->
                    val hex = "%06X".format(Themes.accents[i].second.toArgb() and 0xFFFFFF); val sel = accentHex == hex
                    val bw = if (sel) 2.dp else 1.dp
                    val br = if (sel) LannevoColors.text else LannevoColors.border
                    Box(
                        Modifier.size(34.dp).clip(CircleShape).background(Themes.accents[i].second)
                            .border(bw, br, CircleShape)
                            .clickable { repo.setAccent(hex) },
                    )
                }
            }
        }

        Section("Interface") {
            val glass by repo.glass.collectAsStateWithLifecycle()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Effet verre (liquid glass)", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Panneaux translucides qui floutent ce qu'il y a derrière (flou sur Android 12+, teinte seule en dessous). Désactive si ta box rame.",
                        color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
                    )
                }
                Switch(
                    checked = glass, onCheckedChange = { repo.setGlass(it) },
                    modifier = Modifier.tvFocus(RoundedCornerShape(16.dp), scale = 1f),
                    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = LannevoColors.accent),
                )
            }

            Spacer(Modifier.height(16.dp))
            Text("Mode télécommande (Smart TV / box)", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Rail latéral, catégories en colonne, focus sur Lecture. Auto = détecté selon l'appareil.",
                color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // A stored null counts the same as "auto", so Auto is selected when no mode has
                // ever been saved.
                LannevoChip("Auto", tvMode == null || tvMode == "auto") { repo.setTvMode("auto") }
                LannevoChip("TV", tvMode == "tv") { repo.setTvMode("tv") }
                LannevoChip("Mobile", tvMode == "mobile") { repo.setTvMode("mobile") }
            }

            Spacer(Modifier.height(16.dp))
            Text("Marges de sécurité (TV)", color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Si les bords de l'image sont coupés par ta TV (overscan), augmente les marges.",
                color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // As with the TV mode, a null value counts as "none".
                LannevoChip("Aucune", tvMargins == null || tvMargins == "none") { repo.setTvMargins("none") }
                LannevoChip("Normales", tvMargins == "normal") { repo.setTvMargins("normal") }
                LannevoChip("Larges", tvMargins == "large") { repo.setTvMargins("large") }
            }
        }

        // Journal local du dernier plantage, partageable.
        crashText?.let { ct ->
            Section("Dernier plantage") {
                // Only the first 14 lines are shown here; the share action below sends the full
                // text ct.
                val head = ct.lines().take(14).joinToString("\n")
                Text(head, color = LannevoColors.textMuted, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                Spacer(Modifier.height(10.dp))
                SettingsAction(
                    "Partager le rapport",
                    "Envoie la trace complète (mail, messagerie…) pour diagnostic.",
                ) {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, "LANNEVO' – rapport de plantage")
                        putExtra(Intent.EXTRA_TEXT, ct)
                    }
                    // Any error while starting the chooser is discarded, so the tap then does
                    // nothing.
                    runCatching { ctx.startActivity(Intent.createChooser(send, "Partager le rapport")) }
                }
            }
        }

        Section("Lecture") { SettingsPlaybackContent(scope, repo, liveFormatPref, autoplayNext) }

        Section("Données") {
            SettingsAction("Rafraîchir le catalogue", "Recharge chaînes, films et séries depuis le serveur.") {
                // Called from a plain click lambda, so this is not a suspending call; onBack runs
                // as soon as it returns.
                repo.loadCatalog(false)
                onBack()
            }
            Spacer(Modifier.height(8.dp))
            SettingsAction(
                if (cacheCleared) "Cache vidé ✓" else "Vider le cache",
                "Supprime les fiches et programmes mis en cache (les images sont conservées).",
            ) { repo.clearCache(); cacheCleared = true }
        }

        Section("Session") {
            // highlighted also sets the default of destructive, so this title is drawn in the
            // accent colour; the trailing lambda binds to onClick, the last parameter.
            SettingsAction("Déconnexion", "Oublie le compte et revient à l'écran de connexion.", highlighted = true) {
                confirmLogout = true
            }
        }

        Spacer(Modifier.height(24.dp))
        Text(
            "LANNEVO' ${LannevoApp.instance.versionLabel()}",
            modifier = Modifier.padding(horizontal = 20.dp),
            color = LannevoColors.textDim, style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(24.dp))
    }

    // Placed outside the scrolling Column and driven only by the confirmLogout flag, so the dialog
    // overlays the screen and closes on dismiss, on cancel or right before logout starts.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            title = { Text("Déconnexion ?") },
            text = { Text("Le compte sera oublié. Tu pourras te reconnecter à tout moment.") },
            confirmButton = {
                TextButton(onClick = { confirmLogout = false; scope.launch { settingsLogout(repo, onLoggedOut) } }) {
                    Text("Se déconnecter")
                }
            },
            dismissButton = { TextButton(onClick = { confirmLogout = false }) { Text("Annuler") } },
            containerColor = LannevoColors.surfaceHigh.copy(alpha = 0.94f),
        )
    }
}

/**
 * Takes seconds, not milliseconds, and formats in the device zone: 0 gives "01/01/1970" in UTC but
 * "31/12/1969" in zones west of UTC. A new formatter is built on each call.
 */
private fun formatDate(epochSecs: Long): String {
    val fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    return Instant.ofEpochSecond(epochSecs).atZone(ZoneId.systemDefault()).format(fmt)
}

/**
 * Draws the title in upper case as a small label above a rounded surface card that holds the
 * content.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(
            title.uppercase(), modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            color = LannevoColors.textDim, style = MaterialTheme.typography.labelSmall,
        )
        Column(
            Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(LannevoColors.surface).padding(16.dp),
        ) { content() }
    }
}

@Composable
private fun SettingsRow(label: String, value: String) {
    // The 0.38 and 0.62 weights split the full row width, so labels line up in one column across
    // rows.
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Text(label, modifier = Modifier.weight(0.38f), color = LannevoColors.textMuted, style = MaterialTheme.typography.bodyMedium)
        Text(value, modifier = Modifier.weight(0.62f), color = LannevoColors.text, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * destructive defaults to highlighted and onClick defaults to onAction. A trailing lambda at a
 * call site binds to onClick, so onAction only matters when passed by name and onClick is left
 * out.
 */
@Composable
internal fun SettingsAction(
    title: String, subtitle: String, highlighted: Boolean = false,
    onAction: () -> Unit = {}, destructive: Boolean = highlighted, onClick: () -> Unit = onAction,
) {
    // tvFocus is applied before clip, and clickable after clip, so the press ripple stays inside
    // the rounded shape.
    Column(
        Modifier.fillMaxWidth().tvFocus(MaterialTheme.shapes.small, scale = 1f)
            .clip(MaterialTheme.shapes.small).clickable(onClick = onClick).padding(horizontal = 6.dp, vertical = 6.dp),
    ) {
        Text(
            title, color = if (destructive) LannevoColors.accent else LannevoColors.text,
            style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
        )
        Text(subtitle, color = LannevoColors.textDim, style = MaterialTheme.typography.bodySmall)
    }
}
