/*
 * Runs search and history from the main shell of a launched MainActivity on a cached catalog, plus
 * one direct call to searchResults. The search test replaces the text field's content and waits
 * for the section headers with their counts. History entries are written through repo.addHistory
 * before launch, and each is waited for in the repository flow. The screen then groups them by
 * day, removes one after confirmation and clears them all.
 */
package com.lannevo.tv.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.lannevo.tv.AppTestBase
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.screens.searchResults
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

/** J10 search and J11 history, reached from the main shell's icons on a cached catalog. */
class SearchHistoryTest : AppTestBase() {
    /**
     * The channel is spelled "Première" and the movie "Premiere", so one query has to match both
     * regardless of accent. The series name contains neither.
     */
    private val catalog = Catalog(
        live = listOf(LiveChannel(101, "FR| Première HD", null, "une.fr", "1", 1)),
        movies = listOf(Movie(201, "Premiere Classe", null, 7.4, "mp4", "10", 1700100000L, "2021")),
        series = listOf(Series(301, "La Maison du Lac", null, null, null, null, null, null, 8.0, "20", 1700500000L)),
    )

    /**
     * Saves the session with this catalog, launches, waits for the movie so the shell is ready,
     * then clicks the icon by its content description.
     */
    private fun openFromShell(icon: String) {
        savedSession(catalog)
        start()
        waitFor("Premiere Classe")
        compose.onNodeWithContentDescription(icon).performClick()
    }

    @Test fun accentedQueryFindsTheTitleAndTheChannelAndNothingShowsTheEmptyState() {
        openFromShell("Rechercher")
        waitFor("Films, séries, chaînes…")
        // An uppercase, accented query: both the movie and the channel must match and the series
        // must not, so "Séries · 1" must be absent.
        compose.onNode(hasSetTextAction()).performTextReplacement("PREMIÈRE")
        waitFor("Chaînes · 1")
        for (t in listOf("Films · 1", "Premiere Classe", "FR| Première HD")) compose.onNodeWithText(t).assertExists()
        compose.onNodeWithText("Séries · 1").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("zzz")
        waitFor("Aucun résultat pour « zzz ».")
    }

    @Test fun everyTermMustAppearInAnyOrderAndNewestTitlesComeFirst() {
        fun movie(id: Int, name: String, added: Long) = Movie(id, name, null, null, "mp4", null, added, null)
        // Traced: "Lac" lacks "maison" and drops out. Ids 2 and 3 hold both words in different
        // orders and stay. Id 3 was added at 20, after id 2 at 10, so it comes first.
        val catalog = Catalog(movies = listOf(movie(1, "Lac", 30), movie(2, "Le lac de la Maison", 10), movie(3, "Maison du Lac", 20)))
        assertEquals(listOf(3, 2), searchResults(catalog, listOf("maison", "lac")).first.map { it.id })
    }

    /**
     * Reads the size first and waits for size n + 1, so each entry is stored before the next is
     * added. The time is noon local time on [day], so the entry falls in that day's group whatever
     * the hour of the run.
     */
    private fun addHistory(kind: PlayKind, id: Int, title: String, day: LocalDate, seriesId: Int? = null) {
        val n = repo.history.value.size
        repo.addHistory(WatchProgress(
            "${kind.name.lowercase()}:$id", kind, id, title, null, null, 60_000, 600_000,
            day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), seriesId, null, null, "mp4",
        ))
        runBlocking { withTimeout(10_000) { repo.history.first { it.size == n + 1 } } }
    }

    @Test fun historyByDayOpensDeletesAfterConfirmationAndClears() {
        val today = LocalDate.now()
        savedSession(catalog)
        // Three days: an older fixed day, yesterday and today, shown as the weekday with the date,
        // "Hier" and "Aujourd'hui".
        addHistory(PlayKind.MOVIE, 202, "Nuit Blanche", LocalDate.of(2024, 3, 4))
        addHistory(PlayKind.EPISODE, 3011, "La Maison du Lac", today.minusDays(1), seriesId = 301)
        addHistory(PlayKind.MOVIE, 201, "Premiere Classe", today)
        val app = start()
        waitFor("Premiere Classe")
        compose.onNodeWithContentDescription("Historique").performClick()
        waitFor("Tout effacer")
        for (day in listOf("Aujourd'hui", "Hier", "Lundi 4 mars")) compose.onNodeWithText(day).assertExists()

        compose.onNodeWithText("Nuit Blanche").performTouchInput { longClick() }
        compose.onNodeWithText("Retirer").performClick()
        compose.waitUntil(10_000) { repo.history.value.none { it.id == 202 } }
        compose.onNodeWithText("Nuit Blanche").assertDoesNotExist()

        // The movie's details open, and fail on the hidden digest name (expected).
        compose.onNodeWithText("Premiere Classe").performClick()
        waitFor("MessageDigest not available")
        // Back goes through the activity's dispatcher, which returns to the history list.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        waitFor("Tout effacer")
        compose.onNodeWithText("Tout effacer").performClick()
        // The screen's own "Tout effacer" also matches the text, so the confirm button is picked
        // as the one with a dialog ancestor.
        compose.onNode(hasText("Tout effacer") and hasAnyAncestor(isDialog())).performClick()
        waitFor("Rien pour le moment")
        assertEquals(0, repo.history.value.size)
    }
}
