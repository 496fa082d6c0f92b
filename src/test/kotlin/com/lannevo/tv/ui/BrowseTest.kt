/*
 * Browses a fixed cached catalog from MainActivity: home rows, the Films, Séries and Direct tabs,
 * category chips, the live guide, the category screen and continue watching. Each test begins with
 * savedSession(catalog), so the app opens past login onto this catalog. The helpers find nodes by
 * text, compare on-screen positions to check order, and read the next started activity to decode
 * the PlayRequest sent to the player.
 */
package com.lannevo.tv.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import com.lannevo.tv.AppTestBase
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.PlayerActivity
import com.lannevo.tv.ui.screens.epochToTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J4-J7 from MainActivity: the home, movies, series and live tabs, and the category screen, over a cached catalog and the stand-in. */
class BrowseTest : AppTestBase() {
    private fun movie(id: Int, name: String, cat: String, added: Long) = Movie(id, name, null, null, "mp4", cat, added, null)
    /**
     * Newest added first, the movies run Echo 500, Bravo 400, Charlie 300, Delta 200, Alpha 100,
     * Foxtrot 50. Category 10 holds four of them.
     */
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

    @Before fun session() = savedSession(catalog)

    private fun until(cond: () -> Boolean) = compose.waitUntil(20_000, cond)
    private fun gone(text: String) = compose.onNodeWithText(text).assertDoesNotExist()
    /** The screen's outer list: the first scrollable in the tree. */
    private fun list() = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
    /** A node outside any list: the bottom tab bar, a dialog. */
    private fun tap(label: String) = compose.onNodeWithText(label).performClick()
    /** Through the node's own action: a row scrolled to the screen's edge may lie under the top or tab bar. */
    private fun press(text: String, long: Boolean = false) = compose.onNodeWithText(text).performScrollTo()
        .performSemanticsAction(if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick)
    /**
     * positionInRoot is the node's top-left corner. assertInOrder sorts the titles by y, then x,
     * and compares the result with the order given.
     */
    private fun pos(text: String): Offset = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot
    /** The titles come in reading order (rows, then columns). */
    private fun assertInOrder(vararg texts: String) =
        assertEquals(texts.toList(), texts.sortedWith(compareBy({ pos(it).y }, { pos(it).x })))
    private fun nextPlay(): PlayRequest {
        // waitForIdle lets the click's startActivity run first. nextStartedActivity then removes
        // and returns the oldest unread intent, so each call sees the next launch.
        compose.waitForIdle()
        val intent = shadowOf(app).nextStartedActivity
        // The launch must target PlayerActivity before its extras are decoded as a PlayRequest.
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        return PlayRequest.fromIntent(intent)
    }

    @Test fun eachTabShowsItsItems() {
        start()
        waitFor("Nouveautés — Films")
        // Only categories with at least four titles get a home row: the last row is Netflix's, not Drame's.
        list().performScrollToKey("bottom")
        compose.onNodeWithText("NETFLIX | Films").assertExists()
        gone("Drame")
        tap("Films")
        waitFor("Tout")
        // The Films grid puts the newest added first, matching the added times in the catalog.
        assertInOrder("Echo", "Bravo", "Charlie", "Delta", "Alpha", "Foxtrot")
        tap("Séries")
        waitFor("Série Une")
        gone("Echo")
        tap("Direct")
        waitFor("FR| Info 24")
        compose.onNodeWithText("FR| Une HD").assertExists()
    }

    @Test fun chipsFilterTheGridAFavouriteCategoryMovesFirstAndATitleOpens() {
        start()
        waitFor("Accueil")
        tap("Films")
        waitFor("Tout")
        // The platform chip gathers its categories; a category chip shows that category only.
        click("Netflix")
        gone("Echo")
        assertInOrder("Bravo", "Charlie", "Delta", "Alpha")
        click("Drame")
        gone("Bravo")
        // A long press makes the category a favourite, shown with a star and moved ahead of the
        // other chips.
        compose.onNodeWithText("FR| Comédie").performTouchInput { longClick() }
        waitFor("★ FR| Comédie")
        assertTrue(pos("★ FR| Comédie").x < pos("NETFLIX | Films").x)
        // The details screen opens, and fails on the blanked digest name.
        click("Foxtrot")
        waitFor("Réessayer")
        gone("Tout")
    }

    @Test fun aLiveRowShowsItsCurrentProgrammeAndPlays() {
        start()
        waitFor("Accueil")
        tap("Direct")
        // The test reads the same guide the row shows, so it knows which titles to expect.
        until { 101 in repo.epg.value }
        val guide = repo.epg.value.getValue(101)
        val now = System.currentTimeMillis() / 1000
        val current = guide.first { now >= it.start && now < it.end }
        // The first entry starting after now is the one the row names after "Ensuite", with its
        // start time.
        val next = guide.first { it.start > now }
        waitFor(current.title)
        waitFor("Ensuite ${epochToTime(next.start)} · ${next.title}")
        click("FR| Une HD")
        // A click on a live row starts the player with the request built from that channel.
        assertEquals(PlayRequest.live(catalog.live[0]), nextPlay())

        // Index 1 is the favourite button of the second channel, FR| Info 24, id 103.
        compose.onAllNodesWithContentDescription("Ajouter aux favoris")[1].performClick()
        until { repo.favorites.value == setOf("live:103") }
        click("★ Favoris")
        // The favourites chip leaves only favourite channels, so FR| Une HD disappears.
        until { compose.onAllNodes(hasText("FR| Une HD")).fetchSemanticsNodes().isEmpty() }
        // Played from the favourites, the channel keeps its own category.
        click("FR| Info 24")
        assertEquals("2", nextPlay().categoryId)
    }

    @Test fun aHomeCategoryRowOpensTheCategoryScreen() {
        start()
        waitFor("Accueil")
        list().performScrollToNode(hasText("NETFLIX | Films"))
        press("NETFLIX | Films")
        // The category screen shows category 10 only, so Echo, from category 11, leaves the
        // screen.
        until { compose.onAllNodes(hasText("Echo")).fetchSemanticsNodes().isEmpty() }
        assertInOrder("Bravo", "Charlie", "Delta", "Alpha")
    }

    @Test fun continueWatchingResumesAndRemovesAnEntry() {
        runBlocking {
            // The live channel gets the later time, 2, and Echo gets 30 of 90 minutes.
            repo.session.saveProgress(WatchProgress("live:101", PlayKind.LIVE, 101, "FR| Une HD", null, null, 0, 0, 2, null, null, null, "ts"))
            repo.session.saveProgress(WatchProgress("movie:205", PlayKind.MOVIE, 205, "Echo", null, null, 1_800_000, 5_400_000, 1, null, null, null, "mp4"))
        }
        start()
        waitFor("Continuer à regarder")
        press("FR| Une HD")
        assertEquals(PlayRequest.live(catalog.live[0]), nextPlay())
        // 1 800 000 ms is 30 min seen, and 5 400 000 − 1 800 000 = 3 600 000 ms is 60 min left,
        // which is how Echo's card is labelled.
        press("30 min vues • 60 min restantes", long = true)
        tap("Retirer")
        // Retirer removes only Echo's progress and leaves the live entry.
        until { repo.progress.value.map { it.key } == listOf("live:101") }
        gone("30 min vues • 60 min restantes")
    }
}
