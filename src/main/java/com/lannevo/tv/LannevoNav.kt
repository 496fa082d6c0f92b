/*
 * Builds the app's root interface: a one-time crash-report dialog, then a navigation graph that
 * decides its start screen from the saved session and profiles. MainContent applies TV safe
 * margins around LannevoNav, which first composes CrashNotice and keeps the splash screen up until
 * it has picked a start destination. Screens never navigate themselves; each receives callbacks
 * that push routes such as "movie/{id}" or clear the back stack on login, profile choice and
 * logout.
 */
package com.lannevo.tv

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lannevo.tv.ui.screens.CategoryScreen
import com.lannevo.tv.ui.screens.HistoryScreen
import com.lannevo.tv.ui.screens.LoginScreen
import com.lannevo.tv.ui.screens.MainShell
import com.lannevo.tv.ui.screens.MovieDetailScreen
import com.lannevo.tv.ui.screens.ProfilesScreen
import com.lannevo.tv.ui.screens.SearchScreen
import com.lannevo.tv.ui.screens.SeriesDetailScreen
import com.lannevo.tv.ui.screens.SettingsScreen
import com.lannevo.tv.ui.screens.SplashScreen
import com.lannevo.tv.ui.theme.LannevoColors
import java.io.File

/** Dialogue rappelant un éventuel crash de la session précédente (proposition d'envoi du rapport). */
@Composable
private fun CrashNotice() {
    val ctx = LocalContext.current
    val app = LannevoApp.instance
    var report by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // The dialog appears only if a crash file exists and the marker file is missing or older.
        // Writing the marker updates its own modification time to now, so later launches skip the
        // same crash until a newer crash file replaces it.
        val crash = app.crashFile
        val seen = File(app.filesDir, "last_crash.seen")
        if (crash.exists() && (!seen.exists() || seen.lastModified() < crash.lastModified())) {
            // A failed read leaves report null, so no dialog is shown rather than an error.
            report = runCatching { crash.readText() }.getOrNull()
            runCatching { seen.writeText(crash.lastModified().toString()) }
        }
    }
    // While report is null this composable returns before building the dialog; each button and
    // dismissal clears it to close the dialog.
    val r = report ?: return
    AlertDialog(
        onDismissRequest = { report = null },
        confirmButton = {
            TextButton(onClick = {
                val i = Intent(Intent.ACTION_SEND).apply {
                    // ACTION_SEND with "text/plain" goes through a chooser so the user picks the
                    // sharing app; runCatching keeps a failed launch from crashing the app.
                    type = "text/plain"; putExtra(Intent.EXTRA_SUBJECT, "LANNEVO' – rapport de plantage")
                    putExtra(Intent.EXTRA_TEXT, r)
                }
                runCatching { ctx.startActivity(Intent.createChooser(i, "Partager le rapport")) }
                report = null
            }) { Text("Envoyer le rapport") }
        },
        dismissButton = { TextButton(onClick = { report = null }) { Text("Ignorer") } },
        title = { Text("L'application a planté la dernière fois") },
        text = {
            Text("Un rapport a été enregistré. Tu peux l'envoyer pour que le problème soit corrigé.\n\n" +
                r.lines().take(4).joinToString("\n"), color = LannevoColors.textMuted,
                style = MaterialTheme.typography.bodySmall)
        },
        containerColor = LannevoColors.surfaceHigh.copy(alpha = 0.94f),
    )
}

/** Navigation on the theme's background; on TV, inside the safe margins that the preference names. */
@Composable
internal fun MainContent(isTv: Boolean, tvMargins: String?) {
    // takeIf yields null when not on TV, so phones always fall to zero padding. For example,
    // "large" on TV gives 48 dp horizontal and 27 dp vertical padding; an unknown value also gives
    // zero.
    val (h, v) = when (tvMargins.takeIf { isTv }) {
        "normal" -> 24.dp to 14.dp
        "large" -> 48.dp to 27.dp
        else -> 0.dp to 0.dp
    }
    Box(Modifier.fillMaxSize().background(LannevoColors.bg).padding(horizontal = h, vertical = v)) { LannevoNav() }
}

/**
 * Until both the start route is known and the splash has finished, only SplashScreen is shown; the
 * NavHost is created once both are ready.
 */
@Composable
internal fun LannevoNav() {
    val nav = rememberNavController()
    CrashNotice()
    // Destination de départ : login → (choix de profil si plusieurs profils) → principale.
    var start by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // The start route is computed at most once and is not recomputed after it is set.
        if (start != null) return@LaunchedEffect
        // restore() is called only when no API client is present yet, thanks to the short-circuit
        // ||.
        val connected = LannevoApp.repo.api.value != null || LannevoApp.repo.restore()
        start = when {
            !connected -> "login"
            // The profile picker is inserted only when more than one profile exists and none has
            // been chosen yet; one profile goes straight to "main".
            LannevoApp.repo.profiles.value.size > 1 && !LannevoApp.repo.profileChosen.value -> "profiles"
            else -> "main"
        }
    }
    var splashDone by remember { mutableStateOf(false) }
    val s = start
    if (s == null || !splashDone) { SplashScreen { splashDone = true }; return }
    NavHost(navController = nav, startDestination = s) {
        composable("login") {
            LoginScreen(onConnected = {
                nav.navigate("main") { popUpTo("login") { inclusive = true } }
            })
        }
        composable("profiles") {
            ProfilesScreen(
                onPicked = { nav.navigate("main") { popUpTo(0) { inclusive = true } } },
                onBack = if (nav.previousBackStackEntry != null) ({ nav.popBackStack() }) else null
            )
        }
        composable("history") {
            HistoryScreen(
                onBack = { nav.popBackStack() },
                onOpenMovie = { nav.navigate("movie/$it") },
                onOpenSeries = { nav.navigate("series/$it") }
            )
        }
        composable("main") {
            MainShell(
                onOpenMovie = { nav.navigate("movie/$it") },
                onOpenSeries = { id -> nav.navigate("series/${id}") },
                onOpenCategory = { kind, id -> nav.navigate("category/$kind/$id") },
                onOpenSearch = { nav.navigate("search") },
                onOpenSettings = { nav.navigate("settings") },
                onOpenHistory = { nav.navigate("history") },
                onOpenProfiles = { nav.navigate("profiles") }
            )
        }
        // The id is declared as an Int argument; if it were absent, 0 would be passed to the
        // screen.
        composable("movie/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { entry ->
            MovieDetailScreen(
                id = entry.arguments?.getInt("id") ?: 0,
                onBack = { nav.popBackStack() },
                onOpenMovie = { nav.navigate("movie/$it") }
            )
        }
        composable("series/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { entry ->
            SeriesDetailScreen(
                seriesId = entry.arguments?.getInt("id") ?: 0,
                onBack = { nav.popBackStack() }
            )
        }
        // No argument types are declared here, so both segments are read as strings, defaulting to
        // "movie" and an empty id.
        composable("category/{kind}/{id}") { entry ->
            CategoryScreen(
                kind = entry.arguments?.getString("kind") ?: "movie",
                categoryId = entry.arguments?.getString("id") ?: "",
                onBack = { nav.popBackStack() },
                onMovieClick = { nav.navigate("movie/$it") },
                onSeriesClick = { id -> nav.navigate("series/${id}") }
            )
        }
        composable("search") {
            SearchScreen(
                onBack = { nav.popBackStack() },
                onOpenMovie = { nav.navigate("movie/$it") },
                onOpenSeries = { id -> nav.navigate("series/${id}") }
            )
        }
        composable("settings") {
            SettingsScreen(
                onBack = { nav.popBackStack() },
                onLoggedOut = { nav.navigate("login") { popUpTo(0) { inclusive = true } } },
                onSwitchProfile = { nav.navigate("profiles") },
                onHistory = { nav.navigate("history") }
            )
        }
    }
}
