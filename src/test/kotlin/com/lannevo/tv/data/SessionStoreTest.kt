/*
 * Tests the SessionStore held by LannevoApp's repository on a DataStore cleared before each test.
 * It covers defaults, the profile lifecycle, per-profile favourites and theme, progress and
 * history trimming, logout cleanup and the move of legacy keys into the first profile. wp builds a
 * progress entry from a key, kind, position, duration and time.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The per-profile session rules behind J4-J14, on the store that LannevoApp's Repository holds. */
@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val app = ApplicationProvider.getApplicationContext<LannevoApp>()
    private val store get() = LannevoApp.repo.session

    @Before fun clear() { runBlocking { app.dataStore.edit { it.clear() } } }

    private fun wp(key: String, kind: PlayKind, pos: Long, dur: Long, at: Long) =
        WatchProgress(key, kind, key.hashCode(), key, null, null, pos, dur, at, null, null, null, "mp4")

    @Test fun unsetPreferencesReadAsTheirDefaults() = runBlocking {
        assertNull(store.credentials.first())
        assertNull(store.liveFormat.first())
        assertNull(store.tvMode.first())
        assertNull(store.tvMargins.first())
        // glass and autoplayNext default to on and profileChosen to off, while the other settings
        // read null when unset.
        assertTrue(store.glass.first())
        assertTrue(store.autoplayNext.first())
        assertFalse(store.profileChosen.first())
    }

    @Test fun profilesAddEditPickAndDelete() = runBlocking {
        store.ensureProfiles()
        // A blank name becomes "Profil" plus the new id, here 2, because ensureProfiles already
        // made profile 1.
        assertEquals(Profile("2", "Profil 2", 7), store.addProfile("  ", 7))
        // A blank name on update keeps the old name, and only the avatar changes to 9.
        store.updateProfile("2", " ", 9)
        assertEquals(listOf(Profile("1", "Moi", 0), Profile("2", "Profil 2", 9)), store.profiles.first())
        store.setProfileChosen(false)
        store.setActiveProfile("2")
        // Setting an active profile also marks a profile as chosen.
        assertTrue(store.profileChosen.first())
        store.toggleFavorite("movie:1")
        store.deleteProfile("2")
        assertEquals("1", store.activeProfileId.first())
        // Deleting the active profile makes 1 active again, and its favourites are empty because
        // the toggled one belonged to 2.
        assertEquals(emptySet<String>(), store.favorites.first())
        store.deleteProfile("1") // the last profile stays
        assertEquals(listOf(Profile("1", "Moi", 0)), store.profiles.first())
        assertEquals(Profile("2", "Profil 2", 1), store.addProfile("", 1)) // its old data is gone with it
        store.setActiveProfile("2")
        assertEquals(emptySet<String>(), store.favorites.first())
    }

    @Test fun logoutLeavesNoProfileDataForTheNextAccount() = runBlocking {
        store.ensureProfiles()
        store.toggleFavorite("movie:1")
        store.addHistory(wp("movie:1", PlayKind.MOVIE, 0, 0, 1))
        // clearCredentials also drops per-profile data, so after ensureProfiles the favourites and
        // history are empty.
        store.clearCredentials()
        store.ensureProfiles()
        assertEquals(emptySet<String>(), store.favorites.first())
        assertEquals(emptyList<WatchProgress>(), store.history.first())
    }

    @Test fun favouritesAndThemeBelongToTheActiveProfile() = runBlocking {
        store.ensureProfiles()
        store.addProfile("Léa", 1)
        store.toggleFavorite("movie:1"); store.toggleFavCat("vod:10"); store.setTheme("ocean")
        store.setActiveProfile("2")
        assertEquals(emptySet<String>(), store.favorites.first())
        assertEquals(emptySet<String>(), store.favCats.first())
        // The theme is per profile, so profile 2 has none and reads null.
        assertNull(store.theme.first())
        store.setActiveProfile("1")
        store.toggleFavorite("movie:2"); store.toggleFavorite("movie:1")
        // Toggling a favourite that is present removes it: movie:1 goes off and movie:2 comes on.
        assertEquals(setOf("movie:2"), store.favorites.first())
        assertEquals(setOf("vod:10"), store.favCats.first())
        assertEquals("ocean", store.theme.first())
    }

    @Test fun progressDropsFinishedTitlesAndKeepsTenLiveChannels() = runBlocking {
        store.saveProgress(wp("movie:1", PlayKind.MOVIE, 50_000, 100_000, 1))
        // At 96 999 of 100 000 ms the entry is kept; at 97 000 it counts as finished and is
        // dropped.
        store.saveProgress(wp("movie:1", PlayKind.MOVIE, 96_999, 100_000, 2))
        assertEquals(listOf(96_999L), store.progress.first().map { it.positionMs })
        store.saveProgress(wp("movie:1", PlayKind.MOVIE, 97_000, 100_000, 3))
        assertEquals(emptyList<WatchProgress>(), store.progress.first())
        // Of twelve live entries, only the ten newest by time remain, live:12 down to live:3.
        for (i in 1..12) store.saveProgress(wp("live:$i", PlayKind.LIVE, 1, 0, 10L + i))
        store.saveProgress(wp("episode:1", PlayKind.EPISODE, 10, 0, 0))
        val keys = store.progress.first().map { it.key }
        // The list is newest first, and the episode at time 0 comes last, outside the ten-channel
        // limit.
        assertEquals((12 downTo 3).map { "live:$it" } + "episode:1", keys)
    }

    @Test fun historyIsDedupedNewestFirstAndCapped() = runBlocking {
        for (i in 1..301) store.addHistory(wp("movie:$i", PlayKind.MOVIE, 0, 0, i.toLong()))
        // Re-adding movie:5 with a later time moves it to the front instead of adding a second
        // copy.
        store.addHistory(wp("movie:5", PlayKind.MOVIE, 0, 0, 400))
        val history = store.history.first()
        assertEquals(300, history.size)
        assertEquals(listOf("movie:5", "movie:301", "movie:300"), history.take(3).map { it.key })
        assertEquals(1, history.count { it.key == "movie:5" })
        // The cap is 300, so movie:1, the oldest, falls off and movie:2 is last.
        assertEquals("movie:2", history.last().key)
    }

    @Test fun legacyDataMovesToTheFirstProfile() = runBlocking {
        app.dataStore.edit {
            it[SessionStore.K.legacyFavorites] = setOf("movie:9")
            it[SessionStore.K.legacyAutoplay] = false
        }
        // ensureProfiles copies the legacy favourites and autoplay into profile 1, marks a profile
        // chosen and removes the legacy key.
        store.ensureProfiles()
        assertEquals(setOf("movie:9"), store.favorites.first())
        assertFalse(store.autoplayNext.first())
        assertTrue(store.profileChosen.first())
        assertNull(app.dataStore.data.first()[SessionStore.K.legacyFavorites])
    }
}
