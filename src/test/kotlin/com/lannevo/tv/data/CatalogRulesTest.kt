/*
 * Checks catalog rules without UI: the binary cache and its account key, recommendations from
 * watch history, category order, name folding, duration text and platform grouping. The helpers
 * build movies, series and progress entries where only id, category and time vary.
 */
package com.lannevo.tv.data

import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules that the catalog jobs (J3-J7, J10) rest on. */
@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    private val app = ApplicationProvider.getApplicationContext<LannevoApp>()

    private fun movie(id: Int, cat: String, added: Long, rating: Double? = null) = Movie(id, "Film $id", null, rating, "mp4", cat, added, null)
    private fun series(id: Int, cat: String, modified: Long) = Series(id, "Série $id", null, null, null, null, null, null, null, cat, modified)
    private fun watched(kind: PlayKind, id: Int, seriesId: Int? = null) =
        WatchProgress("k$id", kind, id, "", null, null, 0, 0, 0, seriesId, null, null, "mp4")

    @Test fun catalogCacheRoundTripIsTiedToTheAccount() {
        val file = File(app.filesDir, "catalog.bin")
        val catalog = Catalog(
            listOf(Category("1", "FR| Info")), listOf(Category("10", "Films")), listOf(Category("20", "Séries")),
            listOf(LiveChannel(1, "Info", "http://logo/1.png", null, "1", 3)),
            listOf(movie(5, "10", 100, rating = 7.5), movie(6, "10", 50)),
            listOf(Series(7, "Série", null, "http://b/7.png", "x".repeat(20_000), null, "Drame", "2020", 8.0, "20", 9)),
        )
        CatalogCache.write(file, catalog, "http://s|demo")
        // The 20 000-character plot comes back cut to its first 16 000, while every other field
        // survives the round trip.
        assertEquals(catalog.copy(series = catalog.series.map { it.copy(plot = it.plot!!.take(16_000)) }), CatalogCache.read(file, "http://s|demo"))
        // The cache key is server, "|", user, so another user on the same server reads null.
        assertNull(CatalogCache.read(file, "http://s|autre"))
        // Cut to 40 bytes, the file no longer reads: read returns null and removes the file.
        file.writeBytes(file.readBytes().copyOf(40))
        assertNull(CatalogCache.read(file, "http://s|demo"))
        assertFalse(file.exists())
    }

    @Test fun recommendationsComeFromTheMostWatchedCategories() {
        val catalog = Catalog(
            movies = listOf(movie(1, "a", 10), movie(2, "a", 30), movie(3, "a", 20), movie(4, "b", 40), movie(5, "c", 50)),
            series = listOf(series(8, "s", 1), series(9, "s", 2)),
        )
        val (movies, series) = LannevoApp.repo.recommendations(
            catalog, listOf(watched(PlayKind.MOVIE, 1), watched(PlayKind.MOVIE, 4)), listOf(watched(PlayKind.EPISODE, 80, seriesId = 8)),
        )
        // Movies 1 and 4 were watched, so categories a and b are picked. The unwatched titles of
        // those categories come newest added first: 2 (added 30), then 3 (added 20). Movie 5 in
        // unwatched c is left out.
        assertEquals(listOf(2, 3), movies.map { it.id })
        // The episode's seriesId 8 points at category s, so series 9 is offered and 8, already
        // watched, is not.
        assertEquals(listOf(9), series.map { it.id })
        assertEquals(emptyList<Movie>() to emptyList<Series>(), LannevoApp.repo.recommendations(catalog, emptyList(), emptyList()))
    }

    @Test fun categoryOrderSearchFoldingAndDurations() {
        val cats = listOf(Category("1", "A"), Category("2", "B"), Category("3", "C"))
        // Favourite keys carry a kind prefix: only "vod:3" matches "vod", so C moves first and A,
        // B keep their order.
        assertEquals(listOf("3", "1", "2"), sortCategories(cats, setOf("vod:3", "live:2"), "vod").map { it.id })
        assertEquals("eleve a noel", foldName("Élève à Noël"))
        // 7140 s gives 1h 59, 3660 s gives 1h 01 with padded minutes, and 300 s, under an hour,
        // gives 5 min.
        assertEquals(listOf("1h 59", "1h 01", "5 min"), listOf(7140, 3660, 300).map { formatDuration(it) })
    }

    @Test fun platformsAreDetectedAndGroupedByCount() {
        assertEquals("max", Platforms.detect("HBO Max Séries")?.id)
        assertEquals("netflix", Platforms.detect("NETFLIX | Films")?.id)
        assertNull(Platforms.detect("FR| Comédie"))
        val cats = listOf(Category("1", "Netflix Films"), Category("2", "Disney+ Animation"), Category("3", "Netflix Séries"), Category("4", "Divers"))
        val counts = mapOf("1" to 1, "2" to 3, "3" to 1, "4" to 9)
        val groups = groupByPlatform(cats, { counts.getValue(it) })
        // Counts add up per platform (Netflix 1+1=2, Disney+ 3), Divers has none, and the largest
        // count comes first.
        assertEquals(listOf("disneyplus" to 3, "netflix" to 2), groups.map { it.platform.id to it.count })
        assertEquals(emptyList<PlatformGroup>(), groupByPlatform(cats.take(1), { 0 }))
    }
}
