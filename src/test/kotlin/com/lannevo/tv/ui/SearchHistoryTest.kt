package com.lannevo.tv.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.CatalogCache
import com.lannevo.tv.data.Credentials
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.data.dataStore
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.ui.components.LocalHazeState
import com.lannevo.tv.ui.screens.HistoryScreen
import com.lannevo.tv.ui.screens.SearchScreen
import com.lannevo.tv.ui.screens.searchResults
import com.lannevo.tv.ui.theme.LannevoTheme
import dev.chrisbanes.haze.HazeState
import java.time.LocalDate
import java.time.ZoneId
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
import stubs.XtreamStub

/** J10 search and J11 history, on a catalog restored from the cache and the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<LannevoApp>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    private val repo get() = LannevoApp.repo
    private lateinit var stub: XtreamStub
    private val channel = LiveChannel(101, "FR| Première HD", null, "une.fr", "1", 1)

    @Before fun setUp() = runBlocking {
        ApplicationProvider.getApplicationContext<LannevoApp>().dataStore.edit { it.clear() }
        stub = XtreamStub()
        val creds = Credentials(stub.url, "demo", "demo123")
        repo.session.saveCredentials(creds)
        val catalog = Catalog(
            live = listOf(channel),
            movies = listOf(Movie(201, "Premiere Classe", null, 7.4, "mp4", "10", 1700100000L, "2021")),
            series = listOf(Series(301, "La Maison du Lac", null, null, null, null, null, null, 8.0, "20", 1700500000L)),
        )
        CatalogCache.write(repo.catalogFile, catalog, creds.server + "|" + creds.username)
        assertTrue(repo.restore())
    }

    @After fun tearDown() = stub.close()

    private fun show(screen: @Composable () -> Unit) = compose.setContent {
        CompositionLocalProvider(LocalIsTv provides false, LocalHazeState provides HazeState()) { LannevoTheme(screen) }
    }

    /** Waits for one of [texts], moving the clock a frame at a time (it may be stopped). */
    private fun waitForText(vararg texts: String) = compose.waitUntil(10_000) {
        compose.mainClock.advanceTimeByFrame()
        texts.any { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun accentedQueryFindsTitlesAndChannelsThatPlayAndBecomeFavourites() {
        compose.mainClock.autoAdvance = false // rememberNowSeconds never idles
        val opened = mutableListOf<Int>()
        show { SearchScreen(onBack = {}, onOpenMovie = { opened += it }, onOpenSeries = {}) }
        fun search(q: String) {
            compose.onNode(hasSetTextAction()).performTextReplacement(q)
            compose.mainClock.advanceTimeBy(300)
        }
        search("PREMIÈRE")
        waitForText("Premiere Classe")
        compose.onNodeWithText("Séries · 1").assertDoesNotExist()
        compose.onNodeWithText("Premiere Classe").performClick()
        assertEquals(listOf(201), opened)
        // The "Chaînes" chip leaves only the channel section.
        compose.onNodeWithText("Chaînes").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Premiere Classe").assertDoesNotExist()
        // The row shows the channel's current programme, fetched from the stand-in's EPG.
        waitForText("Le Journal", "Météo", "Film du soir")
        compose.onNodeWithText(channel.name).performClick()
        assertEquals(PlayRequest.live(channel), PlayRequest.fromIntent(shadowOf(compose.activity).nextStartedActivity))
        compose.onNodeWithContentDescription("Ajouter aux favoris").performClick()
        compose.waitUntil(10_000) { "live:101" in repo.favorites.value }

        search("zzz")
        waitForText("Aucun résultat pour « zzz ».")
        compose.onNodeWithContentDescription("Effacer la recherche").performClick()
        waitForText("Tape au moins 2 lettres pour chercher dans tout le catalogue.")
    }

    @Test fun everyTermMustAppearInAnyOrderAndNewestTitlesComeFirst() {
        fun movie(id: Int, name: String, added: Long) = Movie(id, name, null, null, "mp4", null, added, null)
        val catalog = Catalog(movies = listOf(movie(1, "Lac", 30), movie(2, "Le lac de la Maison", 10), movie(3, "Maison du Lac", 20)))
        assertEquals(listOf(3, 2), searchResults(catalog, listOf("maison", "lac")).first.map { it.id })
    }

    private fun entry(kind: PlayKind, id: Int, title: String, day: LocalDate, seriesId: Int? = null) = WatchProgress(
        "${kind.name.lowercase()}:$id", kind, id, title, null, null, 60_000, 600_000,
        day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), seriesId, null, null, "mp4",
    )

    @Test fun historyByDayOpensDeletesAfterConfirmationAndClears() {
        val today = LocalDate.now()
        repo.addHistory(entry(PlayKind.MOVIE, 202, "Nuit Blanche", LocalDate.of(2024, 3, 4)))
        runBlocking { withTimeout(10_000) { repo.history.first { it.size == 1 } } }
        repo.addHistory(entry(PlayKind.EPISODE, 3011, "La Maison du Lac", today.minusDays(1), seriesId = 301))
        runBlocking { withTimeout(10_000) { repo.history.first { it.size == 2 } } }
        repo.addHistory(entry(PlayKind.MOVIE, 201, "Premiere Classe", today))
        runBlocking { withTimeout(10_000) { repo.history.first { it.size == 3 } } }
        val movies = mutableListOf<Int>()
        val series = mutableListOf<Int>()
        show { HistoryScreen(onBack = {}, onOpenMovie = { movies += it }, onOpenSeries = { series += it }) }

        for (day in listOf("Aujourd'hui", "Hier", "Lundi 4 mars")) compose.onNodeWithText(day).assertExists()
        compose.onNodeWithText("Premiere Classe").performClick()
        compose.onNodeWithText("La Maison du Lac").performClick()
        assertEquals(listOf(201) to listOf(301), movies to series)

        compose.onNodeWithText("Premiere Classe").performTouchInput { longClick() }
        compose.onNodeWithText("Retirer").performClick()
        compose.waitUntil(10_000) { repo.history.value.none { it.id == 201 } }
        compose.onNodeWithText("Premiere Classe").assertDoesNotExist()

        compose.onNodeWithText("Tout effacer").performClick()
        compose.onNode(hasText("Tout effacer") and hasAnyAncestor(isDialog())).performClick()
        waitForText("Rien pour le moment. Tout ce que tu lances (films, épisodes, chaînes) apparaîtra ici.")
    }
}
