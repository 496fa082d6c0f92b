package com.lannevo.tv.ui

import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.CatalogCache
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Credentials
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.dataStore
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.PlayerActivity
import com.lannevo.tv.player.play
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.XtreamStub

/** J14: PlayerActivity started with the intents that Context.play builds, against the Xtream stand-in's WAV streams. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<LannevoApp>()
    private val repo get() = LannevoApp.repo
    private lateinit var stub: XtreamStub
    private val streams get() = stub.requested.filterNot { it.startsWith("/player_api") }

    @Before fun setUp() {
        runBlocking { app.dataStore.edit { it.clear() } }
        repo.catalogFile.delete()
        stub = XtreamStub()
        // The catalog download fails by design (blanked temp-file prefix): the catalog comes from the app's cache.
        val creds = Credentials(stub.url, "demo", "demo123")
        val catalog = Catalog(
            liveCategories = listOf(Category("1", "FR| Généralistes"), Category("2", "FR| Info")),
            live = listOf(LiveChannel(101, "FR| Une HD", null, "une.fr", "1", 1), LiveChannel(102, "FR| Deux HD", null, "deux.fr", "1", 2),
                LiveChannel(103, "FR| Info 24", null, "info24.fr", "2", 3)),
        )
        runBlocking { repo.session.saveCredentials(creds); CatalogCache.write(repo.catalogFile, catalog, creds.server + "|" + creds.username); repo.restore() }
        compose.mainClock.autoAdvance = false
    }

    @After fun tearDown() = stub.close()

    /** Starts the player the way the screens do, through Context.play. */
    private fun play(req: PlayRequest): ActivityScenario<PlayerActivity> {
        var intent: Intent? = null
        object : ContextWrapper(app) { override fun startActivity(i: Intent) { intent = i } }.play(req)
        return ActivityScenario.launch(intent!!)
    }

    /** Runs the main looper, ExoPlayer's threads and the compose clock in 100 ms steps of fake time until [done]. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what; stand-in saw $streams")
    }

    private val movie = PlayRequest.movie(MovieDetails(201, "Le Grand Voyage", null, null, null, null, null, null, null, 6300, null, null, "mp4", null, "10"))
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun key(k: Key) = compose.onNodeWithTag("player").performKeyInput { pressKey(k) }

    @Test fun movieAtItsXtreamUrlPlaysAndSavesProgressAndHistoryOnBack() {
        val s = play(movie)
        // Robolectric's AudioTrack counts written audio as played, so playback runs at no fixed pace.
        waitUntil("duration known and playing") { shown("0:10") && !shown("0:00") }
        var activity: PlayerActivity? = null
        s.onActivity { activity = it }
        key(Key.Back)
        assertTrue(activity!!.isFinishing)
        s.close()
        waitUntil("saved") { repo.history.value.isNotEmpty() }
        assertEquals(listOf("/movie/demo/demo123/201.mp4 200"), streams.distinct())
        val saved = repo.history.value.single()
        assertEquals("movie:201" to 10_000L, saved.key to saved.durationMs)
        assertTrue(saved.positionMs > 0)
        // « Reprendre » keeps it unless it was watched to the end (97 %).
        assertEquals(if (saved.positionMs < 9_700) listOf(saved.positionMs) else emptyList(), repo.progress.value.map { it.positionMs })
    }

    @Test fun liveFailingInHlsIsRetriedInTsAndTheDrawerSwitchesWithinTheCategory() {
        val s = play(PlayRequest.live(repo.currentCatalog!!.live[0]))
        // The stand-in's playlist points at a WAV segment, which HLS cannot parse: the one retry asks for ts.
        waitUntil("playing in ts") { streams.lastOrNull() == "/live/demo/demo123/101.ts 200" && compose.onAllNodes(hasContentDescription("Audio / Sous-titres")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("/live/demo/demo123/101.m3u8 200", streams.first())
        compose.onNodeWithContentDescription("Chaînes").performClick()
        waitUntil("drawer") { shown("FR| Deux HD") }
        assertTrue(!shown("FR| Info 24"))
        compose.onNodeWithText("FR| Deux HD").performClick()
        waitUntil("channel 102") { streams.last() == "/live/demo/demo123/102.ts 200" }
        s.close()
        waitUntil("history") { repo.history.value.map { it.key } == listOf("live:102", "live:101") }
    }

    @Test fun anUnreachableLiveStreamIsRetriedOnceThenShowsTheErrorAndTheFormatSwitch() {
        stub.close()
        val s = play(PlayRequest.live(repo.currentCatalog!!.live[0]))
        // m3u8 fails, the automatic retry in ts fails too: the message stays, with a button for the other format.
        waitUntil("error state") { shown("Connexion au serveur impossible.") && shown("Essayer en HLS") }
        compose.onNodeWithText("Essayer en HLS").performClick()
        waitUntil("failed again in HLS, no second automatic retry") { shown("Connexion au serveur impossible.") && shown("Essayer en TS") }
        s.close()
        assertEquals(emptyList<Any>(), repo.progress.value)
    }

    @Test fun theNextEpisodeCountsDownAcrossTheSeasonAndStarts() {
        val series = Series(301, "La Maison du Lac", null, null, null, null, null, null, null, "20", 0L)
        val s1e2 = Episode(3012, 1, 2, "La cave", "mp4", null, null, null, null)
        val s2e1 = Episode(3021, 2, 1, "Retour", "mkv", null, null, null, null)
        val details = SeriesDetails(series, null, null, listOf(1, 2), mapOf(2 to listOf(s2e1), 1 to listOf(s1e2, Episode(3011, 1, 1, "L'héritage", "mp4", null, null, null, null))))
        // Series details can't come from the stand-in (blanked digest name); they go in the repository's cache as a detail screen leaves them.
        @Suppress("UNCHECKED_CAST")
        (Repository::class.java.getDeclaredField("seriesDetailsCache").apply { isAccessible = true }.get(repo) as MutableMap<Int, SeriesDetails>)[301] = details
        val s = play(PlayRequest.episode(details, s1e2))
        waitUntil("countdown") { shown("ÉPISODE SUIVANT DANS") }
        assertTrue(shown("S2 · E1  Retour"))
        waitUntil("next episode") { streams.lastOrNull() == "/series/demo/demo123/3021.mkv 200" }
        waitUntil("next title") { shown("S2 · E1  Retour") && !shown("ÉPISODE SUIVANT") }
        s.close()
        waitUntil("history") { repo.history.value.map { it.key } == listOf("episode:3021", "episode:3012") }
    }

    @Test fun remoteKeysPauseAndScrubTheTimeline() {
        val s = play(movie)
        waitUntil("ready") { shown("0:10") }
        key(Key.MediaPause)
        // Down from the focused play button reaches the timeline; quick presses on the left climb from 10 s to 30 s steps.
        key(Key.DirectionDown)
        key(Key.DirectionLeft)
        key(Key.DirectionLeft)
        waitUntil("preview") { shown("Appuie sur OK pour reprendre à 0:00  ·  pas de 0:30") }
        key(Key.DirectionCenter)
        var ticks = 0
        waitUntil("1 s paused at the start") { ++ticks > 10 && !shown("Appuie sur OK") }
        assertTrue(shown("0:00"))
        s.close()
    }
}
