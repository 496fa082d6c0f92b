/*
 * Tests the movie and series details screens under Robolectric in two ways. The first test
 * launches the whole app on a saved catalog and opens each title from its tab. It checks the error
 * text, that "Réessayer" sends a new request and that "Retour" goes back, and a JCA provider
 * inserted for that test counts the requests. The other two tests skip the network: show replaces
 * the activity's content with one detail item composable fed by repository flows. They then check
 * the text, that "Reprendre" starts PlayerActivity at the saved position, and the favourite
 * toggle. saveProgress runs before show so the saved entry is already in the flow the item reads.
 */
package com.lannevo.tv.ui

import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.AppTestBase
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Episode
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.SeriesDetails
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.PlayerActivity
import com.lannevo.tv.ui.screens.EpisodeRow
import com.lannevo.tv.ui.screens.MovieDetailItemContent
import com.lannevo.tv.ui.screens.SeriesDetailItemContent
import com.lannevo.tv.ui.theme.LannevoTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.Provider
import java.security.Security
import java.util.concurrent.atomic.AtomicInteger

/** J8 and J9: movie and series details, opened from MainActivity, and their loaded pieces built here. */
class DetailsTest : AppTestBase() {
    /**
     * Series shared by two tests. Its category "20" matches the series category in the first
     * test's catalog, and the series details test builds its SeriesDetails and progress around it.
     */
    private val series = Series(301, "La Maison du Lac", null, null, "Un été au bord du lac.", "C. Blanc", "Drame", "2019-06-01", 8.2, "20", 0L)

    /**
     * Launches the app, then replaces the activity's whole content with [content] inside
     * LannevoTheme, with LocalIsTv provided as false, so a test renders one composable alone
     * instead of the app's screens.
     */
    private fun show(content: @Composable () -> Unit) = start().onActivity {
        it.setContent { CompositionLocalProvider(LocalIsTv provides false) { LannevoTheme { content() } } }
    }

    /**
     * Saves the entry, then blocks for up to 10 s until repo.progress emits a list holding it, so
     * a composable that collects the flow afterwards reads it on its first frame. A slower write
     * fails the test with a timeout.
     */
    private fun saveProgress(wp: WatchProgress) = runBlocking {
        repo.session.saveProgress(wp)
        withTimeout(10_000) { repo.progress.first { wp in it } }
    }

    /**
     * Takes the next intent Robolectric recorded as started, and each call consumes one. It checks
     * that the intent targets PlayerActivity and decodes it back into a PlayRequest for comparison
     * with the expected request.
     */
    private fun startedRequest(): PlayRequest {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        return PlayRequest.fromIntent(intent)
    }

    /**
     * Waiting on repo.favorites between the click and the assertion makes sure the repository
     * stored the key before the button's new description, "Dans ma liste", is checked.
     */
    private fun toggleFavorite(key: String) {
        compose.onNodeWithContentDescription("Ma liste").performClick()
        runBlocking { withTimeout(10_000) { repo.favorites.first { key in it } } }
        compose.onNodeWithContentDescription("Dans ma liste").assertExists()
    }

    /** Details requests fail before the stand-in sees them (XtreamApi names its cache file first): this counts
     *  each at its blank digest name, and serves nothing, so they still fail. */
    private val digestLookups = AtomicInteger()
    /**
     * Registered first, this provider sees every getService lookup. It returns null for all of
     * them, which lets the lookup go on to the other providers, so it only observes.
     */
    private val digestSpy = object : Provider("DetailsTestSpy", "1", "counts lookups of the blank digest name") {
        override fun getService(type: String, algorithm: String): Service? {
            if (type == "MessageDigest" && algorithm.isEmpty()) digestLookups.incrementAndGet()
            return null
        }
    }

    @Test fun openingAMovieAndASeriesShowsTheErrorRetryAsksAgainAndBackReturns() {
        savedSession(Catalog(vodCategories = listOf(Category("10", "Drames")), seriesCategories = listOf(Category("20", "Feuilletons")),
            movies = listOf(Movie(201, "Premiere Classe", null, null, "mp4", "10", 100, null)), series = listOf(series)))
        // Position 1 puts the spy ahead of every installed provider. The finally block removes it
        // by name so it does not stay in place for later tests in the same JVM.
        Security.insertProviderAt(digestSpy, 1)
        try {
            start()
            waitFor("Premiere Classe")
            // Each pair is the tab to open and the title listed on it: the movie under "Films",
            // the series under "Séries".
            for ((tab, title) in listOf("Films" to "Premiere Classe", "Séries" to "La Maison du Lac")) {
                compose.onNodeWithText(tab).performClick()
                waitFor(title)
                click(title)
                // The details request fails on XtreamApi's blanked digest name: the user sees why, and a retry.
                waitFor("MessageDigest not available")
                // Count before the retry. Waiting for exactly one more lookup proves that
                // "Réessayer" sent a new request; the error text alone would still pass even if
                // nothing was asked again.
                val asked = digestLookups.get()
                compose.onNodeWithText("Réessayer").performClick()
                compose.waitUntil(20_000) { digestLookups.get() == asked + 1 }
                waitFor("MessageDigest not available")
                compose.onNodeWithContentDescription("Retour").performClick()
                waitFor(title)
            }
        } finally {
            Security.removeProvider(digestSpy.name)
        }
    }

    @Test fun movieDetailsShowTheInfoResumeAndToggleTheFavourite() {
        val d = MovieDetails(201, "Le Grand Voyage", null, null, "Un long trajet.", "A. Martin", "B. Roux", "Drame, Aventure",
            "2021-05-01", 5400, 7.4, null, "mkv", null, "10")
        // Saved at 600_000 of 5_400_000 ms, which leaves 4_800_000 ms and gives the "80 min
        // restantes" checked below. The 5400 s duration gives "1h 30", and the release date gives
        // "2021".
        saveProgress(WatchProgress("movie:201", PlayKind.MOVIE, 201, d.name, null, null, 600_000, 5_400_000, 1L, null, null, null, "mkv"))
        show {
            val favorites by repo.favorites.collectAsStateWithLifecycle()
            val progress by repo.progress.collectAsStateWithLifecycle()
            LazyColumn {
                item {
                    // The progress passed in is the entry keyed "movie:201", and the favourite
                    // flag comes from the collected favorites, so the toggle below recomposes the
                    // item.
                    MovieDetailItemContent(d, progress.firstOrNull { it.key == "movie:201" }, remember { FocusRequester() }, LocalContext.current,
                        "movie:201" in favorites, repo, "movie:201", remember { mutableStateOf(false) })
                }
            }
        }
        for (text in listOf("2021", "1h 30", "80 min restantes", "Un long trajet.")) compose.onNodeWithText(text).assertExists()
        compose.onNodeWithText("Reprendre").performClick()
        // Resume must start the player with the movie at 600_000 ms, the position saved above.
        assertEquals(PlayRequest.movie(d, 600_000), startedRequest())
        toggleFavorite("movie:201")
    }

    /**
     * LazyColumn composes only the items that fit in the window, so this tall window keeps the
     * header and every episode row composed for the text checks.
     */
    @Config(qualifiers = "w800dp-h2000dp")
    @Test fun seriesDetailsListASeasonResumeAndToggleTheFavourite() {
        fun ep(id: Int, season: Int, n: Int, title: String) = Episode(id, season, n, title, "mp4", null, null, 1500, null)
        val d = SeriesDetails(series, "D. Noir", null, listOf(1, 2), mapOf(
            1 to listOf(ep(3011, 1, 1, "Arrivée"), ep(3012, 1, 2, "L'orage")), 2 to listOf(ep(3021, 2, 1, "Retour"))))
        // Progress on season 1, episode 2 (id 3012) of series 301, at 120_000 of 1_500_000 ms. It
        // is passed straight into the item and gives the "Reprendre S1 E2" button.
        val wp = WatchProgress("episode:3012", PlayKind.EPISODE, 3012, series.name, null, null, 120_000, 1_500_000, 1L, 301, 1, 2, "mp4")
        saveProgress(wp)
        // The season state lives outside show, so the item's season buttons write it and the
        // episode list below recomputes from it.
        val season = mutableStateOf(1)
        show {
            val favorites by repo.favorites.collectAsStateWithLifecycle()
            // Read inside the composition, so a change of season recomposes with that season's
            // episodes. A season missing from the map gives an empty list.
            val episodes = d.episodes[season.value].orEmpty()
            LazyColumn {
                item {
                    // d.episodes.getValue(1)[1] is S1 E2, the episode the saved progress points
                    // at.
                    with(SeriesDetailItemContent(series, d, season, episodes, d.episodes.getValue(1)[1], remember { FocusRequester() },
                        LocalContext.current, wp, "series:301" in favorites, repo, "series:301", remember { mutableStateOf(false) })) { Content() }
                }
                items(episodes) { EpisodeRow(it, series.cover, null) {} }
            }
        }
        // The two entries in the seasons list give "2 saisons". Each row shows its episode number
        // and title, such as "2. L'orage".
        compose.onNodeWithText("2 saisons").assertExists()
        compose.onNodeWithText("2. L'orage").assertExists()
        compose.onNodeWithText("S2").performClick()
        compose.onNodeWithText("1. Retour").assertExists()
        compose.onNodeWithText("2. L'orage").assertDoesNotExist()

        compose.onNodeWithText("Reprendre S1 E2").performClick()
        // The request must carry S1 E2 at 120_000 ms, the saved position.
        assertEquals(PlayRequest.episode(d, d.episodes.getValue(1)[1], 120_000), startedRequest())
        toggleFavorite("series:301")
    }
}
