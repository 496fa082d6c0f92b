/*
 * Drives MainActivity from the base class's clean start through first login with input checks, a
 * restored session, the profile picker, stored look settings and the one-time crash notice. Each
 * test seeds state through the repository or the crash file before start(). It then waits on
 * visible text and checks repository or theme values afterwards.
 */
package com.lannevo.tv

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.lannevo.tv.ui.theme.LannevoColors
import com.lannevo.tv.ui.theme.Themes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J1, J2 and J15 from the app's own start: MainActivity, splash, session restore, login, look, crash notice. */
class StartTest : AppTestBase() {
    /**
     * Fills the text fields by their order in the tree, so the form must list server, user and
     * password in that order. performTextReplacement overwrites earlier input, which lets one test
     * call this several times.
     */
    private fun login(server: String, user: String, password: String) {
        listOf(server, user, password).forEachIndexed { i, v -> compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }
        click("Se connecter")
    }

    @Test fun firstStartAsksToLoginRefusesBadInputAndConnects() {
        start()
        waitFor("Se connecter")
        // An empty server brings up the server prompt, and a wrong password then brings up the
        // refusal text.
        login("", "demo", "demo123")
        waitFor("Renseigne le serveur")
        login(stub.url, "demo", "faux")
        waitFor("Identifiants refusés")
        login(stub.url, "demo", "demo123")
        waitFor("Accueil")
        // The catalog download fails on the blanked temp-file prefix: the main screen offers a retry.
        waitFor("Réessayer")
        // The credentials kept by the session store are the ones from the last, accepted attempt.
        assertEquals("demo", runBlocking { repo.session.credentials.first()?.username })
    }

    @Test fun savedSessionSkipsLoginAndTheShellLeadsToEachScreen() {
        savedSession()
        start()
        waitFor("Premiere Classe")
        compose.onNodeWithContentDescription("Réglages").performClick()
        waitFor("Historique de visionnage")
        click("Historique de visionnage")
        waitFor("Rien pour le moment")
    }

    @Test fun twoProfilesAndNoneChosenShowThePickerFirst() {
        savedSession()
        // With a second profile and profileChosen false, start shows the picker instead of the
        // home screen.
        runBlocking { repo.session.addProfile("Léa", 1); repo.session.setProfileChosen(false) }
        start()
        waitFor("Léa")
        // Picking this avatar makes profile "2" the active one, as the assert below checks.
        compose.onNodeWithText("L").performClick() // Léa's avatar
        waitFor("Premiere Classe")
        assertEquals("2", repo.activeProfileId.value)
    }

    @Test fun theStoredThemeAccentTvModeAndMarginsApplyAtStart() {
        savedSession()
        runBlocking {
            repo.session.setTheme("lannevo"); repo.session.setAccent("FFD166")
            repo.session.setTvMode("tv"); repo.session.setTvMargins("large")
        }
        start()
        waitFor("Premiere Classe")
        assertEquals(Themes.resolve("lannevo", "FFD166"), LannevoColors.current)
        // TV layout (the rail's brand mark) inside the large safe margins: 48 dp from the left edge.
        val brand = compose.onAllNodes(hasContentDescription("LANNEVO'")).fetchSemanticsNodes().first()
        // positionInRoot is in pixels, so the 48 dp bound is multiplied by the density. The base
        // class fixes a 960×540 dp landscape screen.
        assertTrue(brand.positionInRoot.x >= 48 * app.resources.displayMetrics.density)
    }

    @Test fun aCrashFromThePreviousRunIsNoticedOnce() {
        app.crashFile.writeText("v1.0 · main\njava.lang.IllegalStateException: boom")
        val first = start()
        waitFor("L'application a planté la dernière fois")
        compose.onNodeWithText("Ignorer").performClick()
        // Closing this scenario and starting again checks that the notice does not come back once
        // dismissed.
        first.close()
        start()
        waitFor("Se connecter")
        assertEquals(0, compose.onAllNodes(hasText("L'application a planté", substring = true)).fetchSemanticsNodes().size)
    }
}
