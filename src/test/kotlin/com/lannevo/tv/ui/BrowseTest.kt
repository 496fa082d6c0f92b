package com.lannevo.tv.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.CatalogCache
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Credentials
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.data.dataStore
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.PlayerActivity
import com.lannevo.tv.ui.screens.CategoryScreen
import com.lannevo.tv.ui.screens.MainShell
import com.lannevo.tv.ui.theme.LannevoTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.XtreamStub

/** J4-J7: home, movies and live tabs of MainShell, and the category screen, over a cached catalog and the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h3000dp")
class BrowseTest {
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

    private fun movie(id: Int, name: String, cat: String, added: Long) = Movie(id, name, null, null, "mp4", cat, added, null)
    private val catalog = Catalog(
        liveCategories = listOf(Category("1", "FR| Généralistes"), Category("2", "FR| Info")),
        vodCategories = listOf(Category("10", "NETFLIX | Films"), Category("11", "FR| Comédie"), Category("12", "Drame")),
        seriesCategories = listOf(Category("20", "Séries FR")),
        live = listOf(LiveChannel(101, "FR| Une HD", null, "une.fr", "1", 1), LiveChannel(103, "FR| Info 24", null, "info24.fr", "2", 2)),
        movies = listOf(
            movie(201, "Alpha", "10", 100), movie(202, "Bravo", "10", 400), movie(203, "Charlie", "10", 300),
            movie(204, "Delta", "10", 200), movie(205, "Echo", "11", 500), movie(206, "Foxtrot", "12", 50),
        ),
        series = listOf(Series(301, "Série Une", null, null, null, null, null, null, null, "20", 10)),
    )

    @Before fun setUp() = runBlocking {
        app.dataStore.edit { it.clear() }
        stub = XtreamStub()
        val creds = Credentials(stub.url, "demo", "demo123")
        repo.session.saveCredentials(creds)
        CatalogCache.write(repo.catalogFile, catalog, creds.server + "|" + creds.username)
        assertTrue(repo.restore())
    }

    @After fun tearDown() = stub.close()

    private fun <T> await(block: suspend () -> T) = runBlocking { withTimeout(20_000) { block() } }

    /** The clock is moved by hand: the live tab's clock and the hero's carousel loop for ever. */
    private fun show(content: @Composable () -> Unit) {
        compose.mainClock.autoAdvance = false
        compose.setContent { CompositionLocalProvider(LocalIsTv provides false) { LannevoTheme { content() } } }
        settle()
    }

    private fun settle() = repeat(5) { compose.mainClock.advanceTimeBy(200); compose.waitForIdle() }
    private fun shell(onOpenMovie: (Int) -> Unit = {}, onOpenCategory: (String, String) -> Unit = { _, _ -> }) =
        show { MainShell(onOpenMovie, {}, onOpenCategory, {}, {}) }
    private fun click(text: String) { compose.onNodeWithText(text).performClick(); settle() }
    private fun pos(text: String): Offset = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot
    /** The titles come in reading order (rows, then columns). */
    private fun assertInOrder(vararg texts: String) =
        assertEquals(texts.toList(), texts.sortedWith(compareBy({ pos(it).y }, { pos(it).x })))
    private fun nextPlay(): PlayRequest {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        return PlayRequest.fromIntent(intent)
    }

    @Test fun homeRowsResumeRemoveAndOpenACategory() {
        runBlocking {
            repo.session.saveProgress(WatchProgress("live:101", PlayKind.LIVE, 101, "FR| Une HD", null, null, 0, 0, 2, null, null, null, "ts"))
            repo.session.saveProgress(WatchProgress("movie:205", PlayKind.MOVIE, 205, "Echo", null, null, 1_800_000, 5_400_000, 1, null, null, null, "mp4"))
            repo.session.toggleFavorite("movie:204")
        }
        await { repo.progress.first { it.size == 2 } }
        await { repo.favorites.first { it.isNotEmpty() } }
        var opened: Pair<String, String>? = null
        shell(onOpenCategory = { kind, id -> opened = kind to id })

        compose.onNodeWithText("Continuer à regarder").assertExists()
        compose.onNodeWithText("30 min vues • 60 min restantes").assertExists()
        compose.onNodeWithText("Mes favoris").assertExists()
        compose.onNodeWithText("FR| Une HD").performClick()
        assertEquals(PlayRequest.live(catalog.live[0]), nextPlay())

        // Only categories with at least four titles get a row; its title opens the category.
        compose.onNodeWithText("FR| Comédie").assertDoesNotExist()
        click("NETFLIX | Films")
        assertEquals("movie" to "10", opened)

        compose.onNodeWithText("30 min vues • 60 min restantes").performTouchInput { longClick() }
        settle()
        click("Retirer")
        await { repo.progress.first { it.size == 1 } }
        assertEquals("live:101", repo.progress.value.single().key)
    }

    @Test fun moviesTabChipsGridFavouriteCategoryAndDetails() {
        var openedMovie = 0
        shell(onOpenMovie = { openedMovie = it })
        click("Films")
        compose.onNodeWithText("Tout").assertExists()
        assertInOrder("Echo", "Bravo", "Charlie", "Delta", "Alpha", "Foxtrot")

        // The platform chip gathers its categories; a category chip shows that category only.
        click("Netflix")
        compose.onNodeWithText("Echo").assertDoesNotExist()
        assertInOrder("Bravo", "Charlie", "Delta", "Alpha")
        click("Drame")
        compose.onNodeWithText("Bravo").assertDoesNotExist()
        click("Foxtrot")
        assertEquals(206, openedMovie)

        compose.onNodeWithText("FR| Comédie").performTouchInput { longClick() }
        await { repo.favCats.first { it == setOf("vodcat:11") } }
        settle()
        assertTrue(pos("★ FR| Comédie").x < pos("NETFLIX | Films").x)
    }

    @Test fun liveTabShowsNowAndNextPlaysAndKeepsFavourites() {
        shell()
        click("Direct")
        val guide = await { repo.epg.first { 101 in it } }.getValue(101)
        settle()
        val now = System.currentTimeMillis() / 1000
        val current = guide.first { now >= it.start && now < it.end }
        val next = guide.first { it.start > now }
        compose.onNodeWithText(current.title).assertExists()
        compose.onNodeWithText("Ensuite ${com.lannevo.tv.ui.screens.epochToTime(next.start)} · ${next.title}").assertExists()

        click("FR| Une HD")
        assertEquals(PlayRequest.live(catalog.live[0]), nextPlay())

        compose.onAllNodesWithContentDescription("Ajouter aux favoris")[1].performClick()
        await { repo.favorites.first { it == setOf("live:103") } }
        settle()
        click("★ Favoris")
        compose.onNodeWithText("FR| Une HD").assertDoesNotExist()
        // Played from the favourites, the channel keeps its own category.
        click("FR| Info 24")
        assertEquals("2", nextPlay().categoryId)
    }

    @Test fun categoryScreenListsTheCategoryNewestFirst() {
        var opened = 0
        show { CategoryScreen("movie", "10", {}, { opened = it }, {}) }
        compose.onNodeWithText("NETFLIX | Films").assertExists()
        compose.onNodeWithText("Echo").assertDoesNotExist()
        assertInOrder("Bravo", "Charlie", "Delta", "Alpha")
        click("Alpha")
        assertEquals(201, opened)
    }
}
