package com.lannevo.tv

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.CatalogCache
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Credentials
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.dataStore
import com.lannevo.tv.ui.theme.LannevoColors
import com.lannevo.tv.ui.theme.Themes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.XtreamStub

/** J1 and J2 from the app's own start: MainActivity, splash, session restore, login, crash notice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<LannevoApp>()
    private val repo get() = LannevoApp.repo
    private lateinit var stub: XtreamStub

    @Before fun setUp() {
        runBlocking { app.dataStore.edit { it.clear() } }
        repo.catalogFile.delete()
        app.crashFile.delete()
        stub = XtreamStub()
    }

    @After fun tearDown() = stub.close()

    private fun start() = ActivityScenario.launch(MainActivity::class.java)
    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }
    private fun login(server: String, user: String, password: String) {
        listOf(server, user, password).forEachIndexed { i, v -> compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }
        compose.onNodeWithText("Se connecter").performScrollTo().performClick()
    }
    /** A saved session and a cached catalog, as a previous run leaves them. */
    private fun savedSession() = runBlocking {
        val creds = Credentials(stub.url, "demo", "demo123")
        repo.session.saveCredentials(creds)
        val catalog = Catalog(vodCategories = listOf(Category("10", "Films")), movies = listOf(Movie(201, "Premiere Classe", null, null, "mp4", "10", 100, null)))
        CatalogCache.write(repo.catalogFile, catalog, creds.server + "|" + creds.username)
    }

    @Test fun firstStartAsksToLoginRefusesBadInputAndConnects() {
        start()
        waitFor("Se connecter")
        login("", "demo", "demo123")
        waitFor("Renseigne le serveur")
        login(stub.url, "demo", "faux")
        waitFor("Identifiants refusés")
        login(stub.url, "demo", "demo123")
        waitFor("Accueil")
        // The catalog download fails on the blanked temp-file prefix: the main screen offers a retry.
        waitFor("Réessayer")
        assertEquals("demo", runBlocking { repo.session.credentials.first()?.username })
    }

    @Test fun savedSessionSkipsLoginAndTheShellLeadsToEachScreen() {
        savedSession()
        start()
        waitFor("Premiere Classe")
        compose.onNodeWithContentDescription("Réglages").performClick()
        waitFor("Historique de visionnage")
        compose.onNodeWithText("Historique de visionnage").performScrollTo().performClick()
        waitFor("Rien pour le moment")
    }

    @Test fun twoProfilesAndNoneChosenShowThePickerFirst() {
        savedSession()
        runBlocking { repo.session.ensureProfiles(); repo.session.addProfile("Léa", 1); repo.session.setProfileChosen(false) }
        start()
        waitFor("Léa")
        compose.onNodeWithText("L").performClick() // Léa's avatar
        waitFor("Premiere Classe")
        assertEquals("2", repo.activeProfileId.value)
    }

    @Test fun theStoredThemeAccentTvModeAndMarginsApplyAtStart() {
        savedSession()
        runBlocking {
            repo.session.ensureProfiles()
            repo.session.setTheme("lannevo"); repo.session.setAccent("FFD166")
            repo.session.setTvMode("tv"); repo.session.setTvMargins("large")
        }
        start()
        waitFor("Premiere Classe")
        assertEquals(Themes.resolve("lannevo", "FFD166"), LannevoColors.current)
        // TV layout (the rail's brand mark) inside the large safe margins: 48 dp from the left edge.
        val brand = compose.onAllNodes(hasContentDescription("LANNEVO'")).fetchSemanticsNodes().first()
        assertTrue(brand.positionInRoot.x >= 48 * app.resources.displayMetrics.density)
    }

    @Test fun aCrashFromThePreviousRunIsNoticedOnce() {
        app.crashFile.writeText("v1.0 · main\njava.lang.IllegalStateException: boom")
        val first = start()
        waitFor("L'application a planté la dernière fois")
        compose.onNodeWithText("Ignorer").performClick()
        first.close()
        start()
        waitFor("Se connecter")
        assertEquals(0, compose.onAllNodes(hasText("L'application a planté", substring = true)).fetchSemanticsNodes().size)
    }
}
