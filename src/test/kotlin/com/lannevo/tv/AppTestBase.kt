package com.lannevo.tv

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.CatalogCache
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Credentials
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.XtreamStub

/**
 * Tests that drive the app from its own start, MainActivity: each begins with no session, no cached
 * catalog and no crash report (the DataStore outlives a test), and with the Xtream stand-in running.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
abstract class AppTestBase {
    @get:Rule val compose = createEmptyComposeRule()
    protected val app = ApplicationProvider.getApplicationContext<LannevoApp>()
    protected val repo get() = LannevoApp.repo
    protected lateinit var stub: XtreamStub

    @Before fun cleanStart() {
        runBlocking { app.dataStore.edit { it.clear() } }
        repo.catalogFile.delete()
        app.crashFile.delete()
        stub = XtreamStub()
    }

    @After fun closeStub() = stub.close()

    protected fun start(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    protected fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The stand-in's demo account saved, and [catalog] cached for it, as a previous run leaves them. */
    protected fun savedSession(
        catalog: Catalog = Catalog(vodCategories = listOf(Category("10", "Films")),
            movies = listOf(Movie(201, "Premiere Classe", null, null, "mp4", "10", 100, null))),
    ) = runBlocking {
        val creds = Credentials(stub.url, "demo", "demo123")
        repo.session.saveCredentials(creds)
        repo.session.ensureProfiles()
        CatalogCache.write(repo.catalogFile, catalog, creds.server + "|" + creds.username)
    }
}
