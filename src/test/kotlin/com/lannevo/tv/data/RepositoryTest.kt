/*
 * Exercises LannevoApp's repository against XtreamStub over HTTP: login and its failures, the live
 * format choice, EPG lookups, and catalog loading with its cache. setUp clears the DataStore and
 * the catalog file, so each test starts logged out. A fresh stub per test is closed in tearDown.
 * Flow waits go through await, which bounds each at 20 s so a missing emission fails instead of
 * hanging.
 */
package com.lannevo.tv.data

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.LannevoApp
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.XtreamStub

/** J2 login and J3 catalog through the Repository that LannevoApp creates, against the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<LannevoApp>()
    private val repo get() = LannevoApp.repo
    private lateinit var stub: XtreamStub

    @Before fun setUp() {
        runBlocking { app.dataStore.edit { it.clear() } }
        repo.catalogFile.delete()
        stub = XtreamStub()
    }

    @After fun tearDown() = stub.close()

    private suspend fun <T> await(block: suspend () -> T) = withTimeout(20_000) { block() }

    @Test fun loginReturnsTheAccountAndSavesTheSession() = runBlocking {
        // The trailing slash on the server and the spaces around the user are trimmed, as the
        // saved Credentials show.
        val account = repo.login(stub.url + "/", " demo ", "demo123")
        assertEquals(Account("demo", "Active", 1924988400L, false, 0, 2, listOf("m3u8", "ts"), "Europe/Paris"), account)
        assertEquals(account, repo.account.value)
        assertEquals(Credentials(stub.url, "demo", "demo123"), repo.session.credentials.first())
        // A first login also creates the single default profile "1", "Moi".
        assertEquals(listOf(Profile("1", "Moi", 0)), repo.session.profiles.first())
    }

    @Test fun refusedOrUnreachableLoginThrowsAndSavesNothing() = runBlocking {
        val refused = assertThrows(XtreamException::class.java) { runBlocking { repo.login(stub.url, "demo", "faux") } }
        assertEquals("Identifiants refusés (Unknown)", refused.message)
        // Binding port 0 takes a free port, and closing it at once leaves it with no listener, so
        // the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = assertThrows(XtreamException::class.java) {
            runBlocking { repo.login("127.0.0.1:$closedPort", "demo", "demo123") }
        }
        assertTrue(unreachable.message!!, unreachable.message!!.startsWith("Connexion impossible"))
        // Neither failure leaves saved credentials or an API client behind.
        assertNull(repo.session.credentials.first())
        assertNull(repo.api.value)
    }

    @Test fun liveFormatFollowsTheAccountUntilAPreferenceIsSaved() = runBlocking {
        // "essai" may only use ts; its subscription has expired but the server still authenticates it.
        assertEquals("Expired", repo.login(stub.url, "essai", "essai").status)
        // With no saved preference, liveFormat follows what the account allows, which is ts for
        // this account.
        assertEquals("ts", repo.liveFormat())
        repo.session.setLiveFormat("m3u8")
        // The preference reaches liveFormatPref asynchronously, so the test waits for the new
        // value before reading liveFormat.
        await { repo.liveFormatPref.first { it == "m3u8" } }
        assertEquals("m3u8", repo.liveFormat())
        // The empty string reads back as null, which brings back the account's own format.
        repo.session.setLiveFormat("") // what the settings' "Auto" chip stores
        await { repo.liveFormatPref.first { it == null } }
        assertEquals("ts", repo.liveFormat())
    }

    @Test fun shortAndFullEpgOfAChannel() = runBlocking {
        repo.login(stub.url, "demo", "demo123")
        repo.requestEpg(101)
        // requestEpg does not return the guide; it lands later in the epg map, keyed by channel
        // id.
        val short = await { repo.epg.first { 101 in it } }.getValue(101)
        val now = System.currentTimeMillis() / 1000
        assertEquals(4, short.size)
        // The first short entry is the programme airing now.
        assertTrue(short[0].start <= now && now < short[0].end)
        assertTrue(short[0].title, short[0].title in setOf("Le Journal", "Météo", "Film du soir"))
        val full = repo.fullEpg(101)
        assertTrue(full.size > short.size)
        // The full guide is sorted by start, and an unknown channel gives an empty list rather
        // than an exception.
        assertEquals(full.sortedBy { it.start }, full)
        assertEquals(emptyList<EpgEntry>(), repo.fullEpg(999))
    }

    @Test fun catalogDownloadAfterLoginEndsInTheErrorState() = runBlocking {
        repo.login(stub.url, "demo", "demo123")
        // The hidden temp-file prefix makes File.createTempFile refuse, so no list is ever downloaded.
        val error = await { repo.catalog.first { it is CatalogState.Error } } as CatalogState.Error
        assertEquals("Prefix string \"\" too short: length must be at least 3", error.message)
        // No cache file is written when the download fails.
        assertFalse(repo.catalogFile.exists())
    }

    @Test fun restoreShowsTheCachedCatalogAndAFailedRefreshKeepsIt() = runBlocking {
        val creds = Credentials(stub.url, "demo", "demo123")
        repo.session.saveCredentials(creds)
        val cached = Catalog(
            liveCategories = listOf(Category("2", "FR| Info")),
            live = listOf(LiveChannel(103, "FR| Info 24", null, "info24.fr", "2", 1)),
            movies = listOf(Movie(201, "Le Grand Voyage (2021)", null, 7.4, "mp4", "10", 1700100000L, "2021")),
        )
        CatalogCache.write(repo.catalogFile, cached, creds.server + "|" + creds.username)
        // restore reads the cache under the same server|user key, so the catalog is Ready from the
        // file.
        assertTrue(repo.restore())
        assertEquals(CatalogState.Ready(cached), repo.catalog.value)

        // The Unconfined collector subscribes before loadCatalog runs, so it catches the passing
        // refreshing state that a later read would miss.
        val refreshing = async(Dispatchers.Unconfined) { repo.catalog.first { it is CatalogState.Ready && it.refreshing } }
        repo.loadCatalog(false)
        await { refreshing.await() }
        // After the refresh fails, the state returns to Ready with the cached catalog, and the
        // file still holds it.
        assertEquals(CatalogState.Ready(cached), await { repo.catalog.first { it is CatalogState.Ready && !it.refreshing } })
        assertEquals(cached, CatalogCache.read(repo.catalogFile, creds.server + "|" + creds.username))
    }
}
