/*
 * Runs the profile picker and the settings screen from a launched MainActivity on a saved session.
 * Tests set up repository state before start(), then drive the UI by text and content description.
 * They check the result in the repository's flows: the profile list, the active profile, the theme
 * and accent, and the credentials. A disappearance is polled with compose.waitUntil over shown,
 * because the UI changes only after the repository flow emits.
 */
package com.lannevo.tv.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.lannevo.tv.AppTestBase
import com.lannevo.tv.MainActivity
import com.lannevo.tv.data.Profile
import com.lannevo.tv.ui.theme.LannevoColors
import com.lannevo.tv.ui.theme.Themes
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J12 profiles and J13 settings, from MainActivity through the shell's avatar and "Réglages" icon. */
class ProfilesSettingsTest : AppTestBase() {
    /**
     * True when at least one node's text is exactly [text]. Unlike assertDoesNotExist it does not
     * throw, so waitUntil can poll it until something appears or goes away.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** A profile's avatar, by its initial (the brand mark draws letters too). */
    private fun avatar(initial: String) = compose.onNode(hasText(initial) and hasClickAction())

    /**
     * Launches the app, waits for the catalog's movie so the shell is shown, opens "Réglages" and
     * waits for its "Déconnexion" entry. It returns start()'s scenario so a test can close it.
     */
    private fun openSettings() = start().also {
        waitFor("Premiere Classe")
        compose.onNodeWithContentDescription("Réglages").performClick()
        waitFor("Déconnexion")
    }

    // The profile dialog holds a text field: Robolectric never idles on a dialog with a text field in
    // a window wider than 320 dp (robolectric/robolectric#8460), so the profile tests run on a phone.
    @Config(qualifiers = "w320dp-h640dp")
    @Test fun addAndPickASecondProfileThatHasItsOwnEmptyFavourites() {
        savedSession()
        // Stored before launch, while "Moi" is the only profile, so the favourite belongs to it
        // and its "Mes favoris" row shows.
        runBlocking { repo.session.toggleFavorite("movie:201") }
        start()
        waitFor("Mes favoris")
        avatar("M").performClick()
        waitFor("Qui regarde ?")
        compose.onNodeWithText("+").performClick()
        waitFor("Nouveau profil")
        compose.onNode(hasSetTextAction()).performTextInput("Léa")
        compose.onNodeWithText("OK").performClick()
        waitFor("Léa")
        // The new profile gets id "2" and comes after the default one.
        assertEquals(listOf(Profile("1", "Moi", 0), Profile("2", "Léa", 1)), repo.profiles.value)
        avatar("L").performClick()
        waitFor("Premiere Classe")
        // Profile "2" has no favourites, so the row goes away once the flows emit for it.
        compose.waitUntil(5_000) { !shown("Mes favoris") }
        assertEquals("2", repo.activeProfileId.value)
    }

    @Config(qualifiers = "w320dp-h640dp")
    @Test fun aProfileIsDeletedButNeverTheLastOne() {
        savedSession()
        // Added before launch so the picker already lists two profiles.
        runBlocking { repo.session.addProfile("Léa", 2) }
        start()
        waitFor("Premiere Classe")
        avatar("M").performClick()
        waitFor("Léa")
        // A long press on an avatar opens its edit dialog, where "Supprimer" then needs
        // "Confirmer".
        avatar("L").performTouchInput { longClick() }
        compose.onNodeWithText("Supprimer").performClick()
        compose.onNodeWithText("Confirmer").performClick()
        compose.waitUntil(5_000) { !shown("Léa") }
        assertEquals(listOf(Profile("1", "Moi", 0)), repo.profiles.value)
        // With one profile left, its edit dialog opens without "Supprimer".
        avatar("M").performTouchInput { longClick() }
        waitFor("Modifier le profil")
        assertFalse(shown("Supprimer"))
    }

    @Test fun settingsShowTheStandInAccountAndAskForTheProfileAtNextLaunch() {
        savedSession()
        openSettings()
        waitFor("Actif")
        // The expected expiry is these epoch seconds formatted as dd/MM/yyyy in the system time
        // zone, so the check matches the screen wherever the test runs.
        val expiry = Instant.ofEpochSecond(1924988400L).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        for (value in listOf(stub.url, "demo", expiry, "0 / 2", "0 chaînes · 1 films · 0 séries")) compose.onNodeWithText(value).assertExists()
        click("Demander « Qui regarde ? » au prochain lancement")
        // The option brings up "Qui regarde ?" and sets profileChosen to false.
        compose.waitUntil(5_000) { shown("Qui regarde ?") && !repo.profileChosen.value }
    }

    @Test fun themeAndAccentAreStoredForTheActiveProfileAndAppliedAfterTheRelaunch() {
        savedSession()
        val first = openSettings()
        compose.onNodeWithText("⊘").onParent().performScrollTo().onChildren()[1].performClick() // the first swatch
        click("Lannevo'")
        // Picking the first swatch and the "Lannevo'" theme stores the theme id and the accent hex
        // for the active profile.
        compose.waitUntil(5_000) { repo.themeId.value == "lannevo" && repo.accentHex.value == "B5645F" }
        // Applying the theme starts MainActivity again. Robolectric only records that intent, so
        // the test closes the first activity and launches the recorded intent itself.
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component?.className)
        first.close()
        ActivityScenario.launch<MainActivity>(relaunch)
        waitFor("Premiere Classe")
        assertEquals(Themes.resolve("lannevo", "B5645F"), LannevoColors.current)
        // A new profile has no theme of its own, so making it active turns both values back to
        // null.
        runBlocking { repo.session.setActiveProfile(repo.session.addProfile("Léa", 1).id) }
        compose.waitUntil(5_000) { repo.themeId.value == null && repo.accentHex.value == null }
    }

    @Test fun logoutAfterConfirmationReturnsToLoginAndForgetsTheSession() {
        savedSession()
        openSettings()
        click("Déconnexion")
        compose.onNodeWithText("Se déconnecter").performClick()
        waitFor("Se connecter")
        // After logout, the stored credentials read as null and repo.api holds null.
        assertNull(runBlocking { repo.session.credentials.first() })
        assertNull(repo.api.value)
    }
}
