package com.lannevo.tv.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.data.dataStore
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.PlayerActivity
import com.lannevo.tv.ui.screens.EpisodeRow
import com.lannevo.tv.ui.screens.MovieDetailItemContent
import com.lannevo.tv.ui.screens.MovieDetailScreen
import com.lannevo.tv.ui.screens.SeriesDetailItemContent
import com.lannevo.tv.ui.screens.SeriesDetailScreen
import com.lannevo.tv.ui.theme.LannevoTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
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

/** J8 and J9: movie and series details, against the Xtream stand-in and details built here. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h2000dp")
class DetailsTest {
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
        runBlocking { app.dataStore.edit { it.clear() } }
        stub = XtreamStub()
    }

    @After fun tearDown() = stub.close()

    private fun show(content: @Composable () -> Unit) = compose.setContent {
        CompositionLocalProvider(LocalIsTv provides false) { LannevoTheme { content() } }
    }

    private fun saveProgress(wp: WatchProgress) = runBlocking {
        repo.session.saveProgress(wp)
        withTimeout(10_000) { repo.progress.first { wp in it } }
    }

    private fun startedRequest(): PlayRequest {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        return PlayRequest.fromIntent(intent)
    }

    private fun awaitFavorite(key: String) = runBlocking { withTimeout(10_000) { repo.favorites.first { key in it } } }

    @Test fun detailsShowTheErrorStateAndRetryAsksAgain() {
        show {
            Row {
                Box(Modifier.weight(1f)) { MovieDetailScreen(201, onBack = {}, onOpenMovie = {}) }
                Box(Modifier.weight(1f)) { SeriesDetailScreen(301, onBack = {}) }
            }
        }
        compose.onAllNodesWithText("Non connecté").assertCountEquals(2)
        runBlocking { repo.login(stub.url, "demo", "demo123") }
        // Once connected, each retry reaches XtreamApi, whose hidden digest name fails on the cache file.
        compose.onAllNodesWithText("Réessayer").apply { get(0).performClick(); get(1).performClick() }
        compose.onAllNodesWithText("MessageDigest not available", substring = true).assertCountEquals(2)
        compose.onAllNodesWithText("Réessayer").assertCountEquals(2)
    }

    @Test fun movieDetailsShowTheInfoResumeAndToggleTheFavourite() {
        val d = MovieDetails(201, "Le Grand Voyage", null, null, "Un long trajet.", "A. Martin", "B. Roux", "Drame, Aventure",
            "2021-05-01", 5400, 7.4, null, "mkv", null, "10")
        saveProgress(WatchProgress("movie:201", PlayKind.MOVIE, 201, d.name, null, null, 600_000, 5_400_000, 1L, null, null, null, "mkv"))
        show {
            val favorites by repo.favorites.collectAsStateWithLifecycle()
            val progress by repo.progress.collectAsStateWithLifecycle()
            val ctx = LocalContext.current
            LazyColumn {
                item {
                    MovieDetailItemContent(d, progress.firstOrNull { it.key == "movie:201" }, remember { FocusRequester() }, ctx,
                        "movie:201" in favorites, repo, "movie:201", remember { mutableStateOf(false) })
                }
            }
        }
        for (text in listOf("2021", "1h 30", "MKV", "Drame", "80 min restantes", "Un long trajet.", "B. Roux", "Drame, Aventure")) {
            compose.onNodeWithText(text).assertExists()
        }
        compose.onNodeWithText("Reprendre").performClick()
        assertEquals(PlayRequest.movie(d, 600_000), startedRequest())

        compose.onNodeWithContentDescription("Ma liste").performClick()
        awaitFavorite("movie:201")
        compose.onNodeWithContentDescription("Dans ma liste").assertExists()
    }

    @Test fun seriesDetailsListASeasonResumeAndToggleTheFavourite() {
        val s = Series(301, "La Maison du Lac", null, null, "Un été au bord du lac.", "C. Blanc", "Drame", "2019-06-01", 8.2, "20", 0L)
        fun ep(id: Int, season: Int, n: Int, title: String) = Episode(id, season, n, title, "mp4", null, null, 1500, null)
        val d = SeriesDetails(s, "D. Noir", null, listOf(1, 2), mapOf(
            1 to listOf(ep(3011, 1, 1, "Arrivée"), ep(3012, 1, 2, "L'orage")), 2 to listOf(ep(3021, 2, 1, "Retour"))))
        val wp = WatchProgress("episode:3012", PlayKind.EPISODE, 3012, s.name, null, null, 120_000, 1_500_000, 1L, 301, 1, 2, "mp4")
        saveProgress(wp)
        val season = mutableStateOf(1)
        show {
            val favorites by repo.favorites.collectAsStateWithLifecycle()
            val episodes = d.episodes[season.value].orEmpty()
            val ctx = LocalContext.current
            LazyColumn {
                item {
                    with(SeriesDetailItemContent(s, d, season, episodes, d.episodes.getValue(1)[1], remember { FocusRequester() }, ctx, wp,
                        "series:301" in favorites, repo, "series:301", remember { mutableStateOf(false) })) { Content() }
                }
                items(episodes) { EpisodeRow(it, s.cover, null) {} }
            }
        }
        compose.onNodeWithText("D. Noir").assertExists()
        compose.onNodeWithText("2 saisons").assertExists()
        compose.onNodeWithText("2. L'orage").assertExists()
        compose.onNodeWithText("S2").performClick()
        compose.onNodeWithText("1. Retour").assertExists()
        compose.onNodeWithText("2. L'orage").assertDoesNotExist()

        compose.onNodeWithText("Reprendre S1 E2").performClick()
        assertEquals(PlayRequest.episode(d, d.episodes.getValue(1)[1], 120_000), startedRequest())

        compose.onNodeWithContentDescription("Ma liste").performClick()
        awaitFavorite("series:301")
        compose.onNodeWithContentDescription("Dans ma liste").assertExists()
    }
}
