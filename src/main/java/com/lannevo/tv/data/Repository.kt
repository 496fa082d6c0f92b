/*
 * Keeps one Xtream session alive: restore or login builds an XtreamApi from credentials, then the
 * catalog loads into a StateFlow through a single cancellable job, with details, EPG and logos
 * cached in memory. Settings and watch data from SessionStore are exposed as eagerly shared
 * StateFlows, and each writer simply launches the matching SessionStore call in appScope. Catalog
 * loading, EPG and details calls read _api, so until restore or login succeeds they return early,
 * give empty results or throw. logout cancels loading, deletes the saved catalog file and resets
 * every cache and flow.
 */
package com.lannevo.tv.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.collections.eachCount

/** Source unique de vérité : session + chargement + caches + état de l'app. */
class Repository(context: Context) {
    /**
     * SupervisorJob keeps one failing child, such as an EPG fetch, from cancelling the other
     * coroutines launched here.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    internal val scope: CoroutineScope get() = appScope
    val session = SessionStore(context)

    private val cacheDir = File(context.cacheDir, "xtream").apply { mkdirs() }
    internal val catalogFile = File(context.filesDir, "catalog.bin")
    val logos = LogoIndex(context)
    /**
     * Maps a channel id to its resolved logo; it is filled only by logoFor and emptied by
     * clearCache.
     */
    private val logoCache = HashMap<Int, String?>()

    internal val _api = MutableStateFlow<XtreamApi?>(null)
    val api: StateFlow<XtreamApi?> = _api
    internal val _account = MutableStateFlow<Account?>(null)
    val account: StateFlow<Account?> = _account

    internal val _catalog = MutableStateFlow<CatalogState>(CatalogState.Idle)
    val catalog: StateFlow<CatalogState> = _catalog

    /**
     * Eager sharing starts collecting at construction, so until the store first emits, .value
     * holds these defaults, e.g. active profile "1" and profileChosen true.
     */
    val profiles = session.profiles.stateIn(appScope, SharingStarted.Eagerly, emptyList())
    val activeProfileId = session.activeProfileId.stateIn(appScope, SharingStarted.Eagerly, "1")
    val profileChosen = session.profileChosen.stateIn(appScope, SharingStarted.Eagerly, true)
    val history = session.history.stateIn(appScope, SharingStarted.Eagerly, emptyList())
    val themeId = session.theme.stateIn(appScope, SharingStarted.Eagerly, null)
    val accentHex = session.accent.stateIn(appScope, SharingStarted.Eagerly, null)
    val favorites = session.favorites.stateIn(appScope, SharingStarted.Eagerly, emptySet())
    val progress = session.progress.stateIn(appScope, SharingStarted.Eagerly, emptyList())
    val liveFormatPref = session.liveFormat.stateIn(appScope, SharingStarted.Eagerly, null)
    val autoplayNext = session.autoplayNext.stateIn(appScope, SharingStarted.Eagerly, true)
    val subLang = session.subLang.stateIn(appScope, SharingStarted.Eagerly, null)
    val favCats = session.favCats.stateIn(appScope, SharingStarted.Eagerly, emptySet())
    val tvMode = session.tvMode.stateIn(appScope, SharingStarted.Eagerly, null)
    val tvMargins = session.tvMargins.stateIn(appScope, SharingStarted.Eagerly, null)
    val glass = session.glass.stateIn(appScope, SharingStarted.Eagerly, true)

    internal val _epg = MutableStateFlow<Map<Int, List<EpgEntry>>>(emptyMap())
    val epg: StateFlow<Map<Int, List<EpgEntry>>> = _epg
    /**
     * Ids of channels with a short EPG fetch running, read and changed only under epgMutex, so
     * repeated requestEpg calls for one channel start one fetch.
     */
    internal val epgInFlight = LinkedHashSet<Int>()
    internal val epgMutex = Mutex()

    private val movieDetailsCache = ConcurrentHashMap<Int, MovieDetails>()
    private val seriesDetailsCache = LinkedHashMap<Int, SeriesDetails>()
    private val _featured = MutableStateFlow<List<Featured>>(emptyList())
    val featured: StateFlow<List<Featured>> = _featured
    private var loadJob: Job? = null

    /**
     * Null while profiles are still empty or when no profile has the active id.
     */
    val activeProfile: Profile? get() = profiles.value.find { it.id == activeProfileId.value }
    val currentCatalog: Catalog? get() = (_catalog.value as? CatalogState.Ready)?.catalog

    /**
     * These setters return at once; the new value reaches the matching StateFlow only after
     * SessionStore's flow emits it.
     */
    fun setTheme(id: String) { appScope.launch { session.setTheme(id) } }
    fun setAccent(hex: String?) { appScope.launch { session.setAccent(hex) } }
    fun setSubLang(v: String?) { appScope.launch { session.setSubLang(v) } }
    fun toggleFavCat(key: String) { appScope.launch { session.toggleFavCat(key) } }
    fun setTvMode(v: String) { appScope.launch { session.setTvMode(v) } }
    fun setGlass(v: Boolean) { appScope.launch { session.setGlass(v) } }
    fun setTvMargins(v: String) { appScope.launch { session.setTvMargins(v) } }

    /** true si une session existe (catalogue rechargé ou non). */
    suspend fun restore(): Boolean {
        // Profiles are ensured before the credentials check, so a launch with no saved session
        // still gets a profile list.
        session.ensureProfiles()
        val creds = session.credentials.first() ?: return false
        _api.value = XtreamApi(creds, cacheDir)
        appScope.launch { refreshAccount() }
        // A read error and an empty catalog both fall through to loadCatalog(), the non-silent
        // load.
        withContext(Dispatchers.IO) { runCatching { readCachedCatalog(creds) }.getOrNull() }?.takeIf { !it.isEmpty }?.let { cat ->
            // Construit les index du catalogue hors du thread appelant
            withContext(Dispatchers.Default) {
                cat.movieById.size; cat.seriesById.size
                cat.moviesByCategoryRecent.size; cat.seriesByCategoryRecent.size
            }
            _catalog.value = CatalogState.Ready(cat)
            // buildFeatured returns at once when featured items already exist, so its detail
            // requests run once until logout clears them.
            appScope.launch { _api.value?.let { buildFeatured(it, cat) } }
            // A cached catalog is shown at once and refreshed quietly. A failed refresh keeps it,
            // because loadCatalogBlock puts the previous catalog back.
            loadCatalog(silent = true)
        } ?: loadCatalog()
        appScope.launch { logos.load() }
        return true
    }

    @Throws(XtreamException::class)
    suspend fun login(server: String, username: String, password: String): Account {
        // The server goes through normalizeServer and the username is trimmed; the password is
        // kept as typed. Authentication runs before anything is saved, so a failure throws and
        // leaves stored credentials and flows unchanged.
        val creds = Credentials(XtreamApi.normalizeServer(server), username.trim(), password)
        val api = XtreamApi(creds, cacheDir)
        val acct = api.authenticate()
        session.ensureProfiles()
        session.saveCredentials(creds)
        _api.value = api; _account.value = acct
        appScope.launch { logos.load() }
        loadCatalog()
        return acct
    }

    suspend fun logout() {
        // Cancelling first keeps a running load from publishing a catalog after the state is reset
        // to Idle.
        loadJob?.cancel()
        _api.value?.clearCache()
        catalogFile.delete()
        session.clearCredentials()
        _api.value = null; _account.value = null
        _catalog.value = CatalogState.Idle
        _epg.value = emptyMap(); _featured.value = emptyList()
        movieDetailsCache.clear(); seriesDetailsCache.clear()
    }

    suspend fun refreshAccount() {
        // Errors are swallowed and keep the previous account; with no api the account becomes
        // null.
        runCatching { _account.value = _api.value?.authenticate() }
    }

    fun loadCatalog(preferCache: Boolean = false, silent: Boolean = false) {
        // Without an api nothing happens; each call cancels the previous loadJob, so only the
        // latest load can finish.
        val api = _api.value ?: return
        val creds = api.creds
        loadJob?.cancel()
        loadJob = appScope.launch { loadCatalogBlock(silent, api, creds) }
    }

    /** Charge catégories, chaînes, films et séries en parallèle. */
    internal suspend fun fetchAll(api: XtreamApi, onStep: (String) -> Unit = {}): Catalog = coroutineScope {
        // Categories, movies and series fall back to empty on failure, but liveStreams has no
        // runCatching, so its error leaves coroutineScope and cancels the other fetches.
        val categories = async { runCatching { api.categories() }.getOrDefault(emptyMap()) }
        val live = async { api.liveStreams() }
        val movies = async { runCatching { api.vodStreams() }.getOrDefault(emptyList()) }
        val series = async { runCatching { api.series() }.getOrDefault(emptyList()) }
        // onStep fires once, right after the fetches start, not when they finish.
        onStep("Catégories · films · séries")
        val byType = categories.await()
        Catalog(
            liveCategories = byType["live"] ?: emptyList(),
            vodCategories = byType["vod"] ?: emptyList(),
            seriesCategories = byType["series"] ?: emptyList(),
            live = live.await(), movies = movies.await(), series = series.await()
        )
    }

    internal suspend fun buildFeatured(api: XtreamApi, cat: Catalog) {
        if (_featured.value.isNotEmpty()) return
        val movieCandidates = cat.recentMovies.take(6)
        val seriesCandidates = cat.recentSeries.take(4)
        val items = ArrayList<Featured>()
        coroutineScope {
            movieCandidates.map { movie ->
                async {
                    // The up to six recent movies each need a details request, run concurrently;
                    // failed requests and entries with no backdrop (details backdrop, else icon)
                    // are dropped. Example: release date "2021-05-03" and genre "Drame, Action"
                    // give "2021  •  Drame  •  Film".
                    runCatching { movieDetails(movie.id) }.getOrNull()?.let { d ->
                        Featured(
                            PlayKind.MOVIE, movie.id, movie.name, d.backdrop ?: movie.icon, movie.icon,
                            listOfNotNull(d.releaseDate?.take(4), d.genre?.split(",")?.firstOrNull()?.trim(), "Film").joinToString("  •  "),
                            d.plot, movie.added
                        )
                    }
                }
            }.forEach { job -> job.await()?.takeIf { it.backdrop != null }?.let { items.add(it) } }
        }
        // Series entries come from catalog fields only, with no request; those without backdrop or
        // cover are dropped.
        items.addAll(seriesCandidates.map { s ->
            Featured(
                PlayKind.EPISODE, s.id, s.name, s.backdrop ?: s.cover, s.cover,
                listOfNotNull(s.releaseDate?.take(4), s.genre?.split(",")?.firstOrNull()?.trim(), "Série").joinToString("  •  "),
                s.plot, s.lastModified
            )
        }.filter { it.backdrop != null })
        // At most 6 movies plus 4 series, so up to 10 candidates; newest addedAt first, and 8 are
        // kept.
        _featured.value = items.sortedByDescending { it.addedAt }.take(8)
    }

    @Throws(XtreamException::class)
    suspend fun movieDetails(id: Int): MovieDetails = movieDetailsCache[id] ?: (_api.value ?: throw XtreamException("Non connecté")).vodInfo(id)
        .also { movieDetailsCache[id] = it }

    @Throws(XtreamException::class)
    suspend fun seriesDetails(id: Int): SeriesDetails = seriesDetailsCache[id] ?: (_api.value ?: throw XtreamException("Non connecté"))
        .seriesInfo(id, currentCatalog?.seriesById?.get(id)).also { seriesDetailsCache[id] = it }

    fun cachedSeriesDetails(id: Int): SeriesDetails? = seriesDetailsCache[id]

    fun requestEpg(channelId: Int, force: Boolean = false) {
        val api = _api.value ?: return
        appScope.launch {
            epgMutex.withLock {
                // Without force, a channel already in _epg or already in flight ends here; add
                // returning false marks duplicates, so check and mark happen in one locked step.
                // With force the set is not touched.
                if (!force && (_epg.value.containsKey(channelId) || !epgInFlight.add(channelId))) return@launch
            }
            // The fetch runs outside the lock so other channels are not blocked; a failed or empty
            // result is not stored, so a later request tries again.
            val items = runCatching { api.shortEpg(channelId) }.getOrDefault(emptyList())
            if (items.isNotEmpty()) _epg.update { it + (channelId to items) }
            epgMutex.withLock { epgInFlight.remove(channelId) }
        }
    }

    suspend fun fullEpg(channelId: Int): List<EpgEntry> =
        runCatching { _api.value?.fullEpg(channelId) }.getOrDefault(emptyList()) ?: emptyList()

    fun toggleFavorite(key: String) { appScope.launch { session.toggleFavorite(key) } }
    fun isFavorite(key: String) = favorites.value.contains(key)

    fun saveProgress(wp: WatchProgress) { appScope.launch { session.saveProgress(wp) } }
    fun removeProgress(key: String) { appScope.launch { session.removeProgress(key) } }
    fun clearProgress() { appScope.launch { session.clearProgress() } }

    fun addHistory(wp: WatchProgress) { appScope.launch { session.addHistory(wp) } }
    fun removeHistory(key: String) { appScope.launch { session.removeHistory(key) } }
    fun clearHistory() { appScope.launch { session.clearHistory() } }

    suspend fun addProfile(name: String, color: Int) = session.addProfile(name, color)
    fun updateProfile(id: String, name: String, color: Int) { appScope.launch { session.updateProfile(id, name, color) } }
    fun deleteProfile(id: String) { appScope.launch { session.deleteProfile(id) } }
    fun setActiveProfile(id: String) { appScope.launch { session.setActiveProfile(id) } }
    fun askProfileAtNextLaunch() { appScope.launch { session.setProfileChosen(false) } }

    fun recommendations(
        cat: Catalog, hist: List<WatchProgress>, prog: List<WatchProgress>
    ): Pair<List<Movie>, List<Series>> {
        val watched = hist + prog
        if (watched.isEmpty()) return emptyList<Movie>() to emptyList()
        val movieIds = watched.filter { it.kind == PlayKind.MOVIE }.map { it.id }.toSet()
        // Series ids come from any entry carrying a seriesId, so watched episodes count for their
        // series.
        val seriesIds = watched.mapNotNull { it.seriesId }.toSet()
        // Categories rank by how many watched ids fall in them. Example: watched movies in
        // categories A, A, B give [A, B]; equal counts keep first-seen order because the sort is
        // stable.
        val topMovieCats = movieIds.mapNotNull { cat.movieById[it]?.categoryId }
            .groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }.take(3)
        val topSeriesCats = seriesIds.mapNotNull { cat.seriesById[it]?.categoryId }
            .groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }.take(3)
        // Up to 12 unwatched titles from each of at most 3 categories, so 36 at most, then
        // duplicates by id are removed and 30 kept.
        val suggestedMovies = topMovieCats.flatMap { key ->
            cat.moviesByCategoryRecent[key].orEmpty().filter { it.id !in movieIds }.take(12)
        }.distinctBy { it.id }.take(30)
        val suggestedSeries = topSeriesCats.flatMap { key ->
            cat.seriesByCategoryRecent[key].orEmpty().filter { it.id !in seriesIds }.take(12)
        }.distinctBy { it.id }.take(30)
        return suggestedMovies to suggestedSeries
    }

    fun progressFor(key: String): WatchProgress? = progress.value.find { it.key == key }

    fun setLiveFormat(fmt: String) { appScope.launch { session.setLiveFormat(fmt) } }
    fun setAutoplayNext(v: Boolean) { appScope.launch { session.setAutoplayNext(v) } }

    fun clearCache() {
        // Session, catalog and featured items are kept; only request caches, EPG and resolved
        // logos are dropped.
        _api.value?.clearCache(); movieDetailsCache.clear(); seriesDetailsCache.clear(); _epg.value = emptyMap(); logoCache.clear()
    }

    fun logoFor(ch: LiveChannel): String? {
        // Before LogoIndex has loaded, the channel's own icon is returned and nothing is cached,
        // so lookups run again after loading.
        if (!logos.isLoaded) return ch.icon
        // Un logo introuvable (null) est aussi mémorisé pour ne pas relancer la recherche
        if (!logoCache.containsKey(ch.id)) logoCache[ch.id] = logos.resolve(ch.name)
        return logoCache[ch.id] ?: ch.icon
    }

    fun liveFormat(): String = liveFormatPref.value
        ?: _account.value?.allowedFormats?.takeIf { it.isNotEmpty() && "m3u8" !in it }?.let { "ts" } ?: "m3u8"
}
