package com.lannevo.tv.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.CatalogCache
import com.lannevo.tv.data.Credentials
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.Profile
import com.lannevo.tv.data.dataStore
import com.lannevo.tv.ui.screens.ProfilesScreen
import com.lannevo.tv.ui.screens.SettingsScreen
import com.lannevo.tv.ui.theme.LannevoTheme
import com.lannevo.tv.ui.theme.Themes
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.XtreamStub

/** J12 profiles and J13 settings, on their screens, through the Repository that LannevoApp creates. */
@RunWith(RobolectricTestRunner::class)
class ProfilesSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<LannevoApp>()
    private val repo get() = LannevoApp.repo
    private val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var stub: XtreamStub

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    @Before fun setUp() {
        runBlocking { app.dataStore.edit { it.clear() }; repo.session.ensureProfiles() }
        repo.catalogFile.delete()
        stub = XtreamStub()
    }

    @After fun tearDown() = stub.close()

    /** The profiles screen animates its background forever: there the clock only moves in [until]. */
    private fun show(profiles: Boolean = false, content: @Composable () -> Unit) {
        compose.mainClock.autoAdvance = !profiles
        compose.setContent { LannevoTheme { content() } }
    }

    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timeout" }
            compose.mainClock.advanceTimeBy(100); Thread.sleep(10)
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A profile's avatar, by its initial (the brand mark draws letters too). */
    private fun avatar(initial: String) = compose.onNode(hasText(initial) and hasClickAction())

    @Test fun addAndPickAProfileThatHasItsOwnFavourites() {
        runBlocking { repo.session.toggleFavorite("movie:201") }
        var picked = 0
        show(profiles = true) { ProfilesScreen(onPicked = { picked++ }, onBack = null) }
        until { repo.favorites.value == setOf("movie:201") && shown("+") }
        compose.onNodeWithText("+").performClick()
        until { shown("Nouveau profil") }
        compose.onNode(hasSetTextAction()).performTextInput("Léa")
        compose.onNodeWithText("OK").performClick()
        until { repo.profiles.value.size == 2 }
        assertEquals(listOf(Profile("1", "Moi", 0), Profile("2", "Léa", 1)), repo.profiles.value)
        avatar("L").performClick()
        assertEquals(1, picked)
        until { repo.activeProfileId.value == "2" && repo.favorites.value.isEmpty() }
        assertEquals(true, repo.profileChosen.value)
    }

    @Test fun aProfileIsDeletedButNeverTheLastOne() {
        runBlocking { repo.session.addProfile("Léa", 2) }
        show(profiles = true) { ProfilesScreen(onPicked = {}, onBack = null) }
        until { shown("Léa") }
        avatar("L").performTouchInput { longClick() }
        until { shown("Supprimer") }
        compose.onNodeWithText("Supprimer").performClick()
        until { shown("Confirmer") }
        compose.onNodeWithText("Confirmer").performClick()
        until { repo.profiles.value == listOf(Profile("1", "Moi", 0)) && !shown("Léa") }
        avatar("M").performTouchInput { longClick() }
        until { shown("Modifier le profil") }
        assertFalse(shown("Supprimer"))
    }

    @Test fun settingsShowTheAccountAndLeadToProfilesAndHistory() {
        val creds = Credentials(stub.url, "demo", "demo123")
        val cached = Catalog(
            live = listOf(LiveChannel(103, "FR| Info 24", null, "info24.fr", "2", 1)),
            movies = listOf(Movie(201, "Le Grand Voyage (2021)", null, 7.4, "mp4", "10", 1700100000L, "2021")),
        )
        runBlocking { repo.session.saveCredentials(creds) }
        CatalogCache.write(repo.catalogFile, cached, creds.server + "|" + creds.username)
        runBlocking { repo.restore() }
        var switched = 0; var history = 0
        show { SettingsScreen(onBack = {}, onLoggedOut = {}, onSwitchProfile = { switched++ }, onHistory = { history++ }) }
        until { shown("Actif") && shown("1 chaînes · 1 films · 0 séries") }
        val expiry = Instant.ofEpochSecond(1924988400L).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        for (value in listOf(stub.url, "demo", expiry, "0 / 2")) compose.onNodeWithText(value).assertExists()
        compose.onNodeWithText("Historique de visionnage").performScrollTo().performClick()
        compose.onNodeWithText("Demander « Qui regarde ? » au prochain lancement").performScrollTo().performClick()
        assertEquals(1 to 1, switched to history)
        until { !repo.profileChosen.value }
    }

    @Test fun themeAndAccentAreStoredForTheActiveProfileAndTheAppRelaunches() {
        show { SettingsScreen(onBack = {}, onLoggedOut = {}, onSwitchProfile = {}, onHistory = {}) }
        until { shown("Lannevo'") }
        compose.onNodeWithText("Lannevo'").onParent().performScrollTo() // the row of themes
        compose.onNodeWithText("Lannevo'").performClick()
        until { repo.themeId.value == "lannevo" }
        assertEquals("com.lannevo.tv.MainActivity", shadowOf(app).nextStartedActivity.component?.className)
        val accents = compose.onNodeWithText("⊘").onParent().performScrollTo()
        accents.onChildren()[1].performClick() // the first swatch
        until { repo.accentHex.value != null }
        assertEquals(Color(0xFFB5645F), Themes.resolve(repo.themeId.value, repo.accentHex.value).accent)
        compose.onNodeWithText("⊘").performClick()
        until { repo.accentHex.value == null }
        runBlocking { repo.session.setActiveProfile(repo.session.addProfile("Léa", 1).id) }
        until { repo.themeId.value == null }
    }

    @Test fun logoutAfterConfirmationForgetsTheSession() {
        runBlocking { repo.login(stub.url, "demo", "demo123") }
        var loggedOut = 0
        show { SettingsScreen(onBack = {}, onLoggedOut = { loggedOut++ }, onSwitchProfile = {}, onHistory = {}) }
        compose.onNodeWithText("Déconnexion").performScrollTo().performClick()
        until { shown("Se déconnecter") }
        compose.onNodeWithText("Se déconnecter").performClick()
        until { loggedOut == 1 }
        assertNull(runBlocking { repo.session.credentials.first() })
        assertNull(repo.api.value)
    }
}
