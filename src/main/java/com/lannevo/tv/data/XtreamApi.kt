/*
 * Wraps an Xtream Codes style player API: builds authenticated player_api.php URLs, fetches JSON
 * over OkHttp on the IO dispatcher and maps it by key into account, category, channel, movie,
 * series and EPG models. Small detail responses go through fetch, which can read and refresh a
 * per-key disk cache, while large catalogue lists go through fetchFile, which streams the body to
 * a temp file that parseArrayStream decodes and then deletes. HTTP errors, connection failures and
 * unparseable JSON are rethrown as XtreamException with a readable message. Playback URLs are
 * built from the same server and credentials without any request.
 */
package com.lannevo.tv.data

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.DecodeSequenceMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeToSequence
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Client de l'API Xtream Codes :
 * - catégories, flux, films, séries, infos de série, EPG
 * - URLs de lecture construites depuis server + identifiants
 * - mise en cache disque de certaines réponses JSON
 */
class XtreamApi(
    val creds: Credentials,
    private val cacheDir: File,
) {
    /**
     * The 240 s read timeout leaves room for slow servers sending large catalogue lists, while
     * connecting must succeed within 20 s; retryOnConnectionFailure lets OkHttp retry some
     * connection-level failures on its own.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(240, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response =
                chain.proceed(chain.request())
        })
        .build()

    /**
     * Lenient settings tolerate loosely formatted server JSON; every response is read as a
     * JsonElement tree by key rather than decoded into classes.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Used exactly as stored in creds at the start of every API and playback URL, so a trailing
     * slash here would be doubled before each path.
     */
    val base: String get() = creds.server

    /**
     * Form-encodes with URLEncoder, so spaces become '+' and reserved characters are
     * percent-escaped; applied to credentials and parameter values.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Credentials and parameter values are encoded, but action and parameter keys are appended
     * raw. A null action yields the bare login URL used by authenticate. Example: action
     * get_short_epg with stream_id 5 and limit 4 gives
     * base/player_api.php?username=U&password=P&action=get_short_epg&stream_id=5&limit=4.
     */
    internal fun apiUrl(action: String?, params: Map<String, String> = emptyMap()): String {
        val sb = StringBuilder()
        sb.append(base).append("/player_api.php?username=").append(enc(creds.username))
            .append("&password=").append(enc(creds.password))
        if (action != null) sb.append("&action=").append(action)
        params.forEach { (k, v) -> sb.append('&').append(k).append('=').append(enc(v)) }
        return sb.toString()
    }

    // ── cache disque ────────────────────────────────────────────────────────
    internal fun cacheFile(key: String): File {
        val md = MessageDigest.getInstance("")
        val name = md.digest((creds.server + creds.username + key).toByteArray())
            .joinToString("") { "".format(it) }
        return File(cacheDir, "" + name + ".json")
    }

    fun clearCache() {
        cacheDir.listFiles()
            ?.filter { it.name.startsWith("") }
            ?.forEach { it.delete() }
    }

    /**
     * With a cacheKey, every successful network body overwrites the cache file, so preferCache
     * only decides whether an existing file is read first. Example: vodInfo passes preferCache, so
     * a second call for the same id is served from disk.
     */
    private suspend fun fetch(
        action: String?,
        params: Map<String, String> = emptyMap(),
        cacheKey: String? = null,
        preferCache: Boolean = false,
    ): String = withContext(Dispatchers.IO) {
        val file = cacheKey?.let { cacheFile(it) }
        // A zero-length cache file counts as missing and triggers a network fetch.
        if (preferCache && file != null && file.exists() && file.length() > 0) {
            return@withContext file.readText()
        }
        val req = Request.Builder().url(apiUrl(action, params)).get().build()
        val body = try {
            // use closes the response even when the status check throws; XtreamException is not an
            // IOException, so it passes the catch below unchanged.
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw XtreamException("Serveur : HTTP ${resp.code}")
                resp.body?.string() ?: throw XtreamException("Réponse vide")
            }
        } catch (e: IOException) {
            throw XtreamException("Connexion impossible (${e.message ?: "réseau"})", e)
        }
        // Reached only after a successful response, so a failed request leaves any earlier cache
        // file in place.
        file?.writeText(body)
        body
    }

    /** Télécharge un endpoint JSON volumineux dans un fichier temporaire — sans le
     *  charger en mémoire — pour permettre un parsing en streaming (grands catalogues). */
    private suspend fun fetchFile(action: String): File = withContext(Dispatchers.IO) {
        // The temp file is created in cacheDir and returned to the caller; the catalogue methods
        // hand it to parseArrayStream, which deletes it.
        val tmp = File.createTempFile("", ".json", cacheDir)
        val req = Request.Builder().url(apiUrl(action)).get().build()
        try {
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw XtreamException("Serveur : HTTP ${resp.code}")
                val input = resp.body?.byteStream()
                    ?: throw XtreamException("Réponse vide")
                // Copies the body in 64 KiB chunks straight to disk, so memory use does not grow
                // with the size of the list.
                tmp.outputStream().buffered(65536).use { out -> input.copyTo(out, 65536) }
            }
            tmp
        } catch (e: IOException) {
            // On a connection or read error the partial download is removed before the wrapped
            // exception is thrown.
            tmp.delete()
            throw XtreamException("Connexion impossible (${e.message ?: "réseau"})", e)
        }
    }

    /** Parse un tableau JSON `[{...},{...},...]` en streaming (faible empreinte mémoire).
     *  En cas d'échec, repli sur un parsing complet si le fichier ne dépasse pas 6 Mio
     *  (tableau ou objet). Le fichier temporaire est supprimé. */
    private fun <T> parseArrayStream(file: File, map: (JsonObject) -> T?): List<T> {
        // The finally block deletes the file whether parsing succeeds, falls back or throws.
        return try {
            val out = ArrayList<T>(4096)
            var streamErr: Exception? = null
            try {
                // ARRAY_WRAPPED expects a top-level JSON array and yields one element at a time;
                // non-object elements and rows for which map returns null are skipped.
                file.inputStream().buffered(65536).use { input ->
                    json.decodeToSequence(input, JsonElement.serializer(), DecodeSequenceMode.ARRAY_WRAPPED).forEach { el ->
                        (el as? JsonObject)?.let { o -> map(o)?.let { out.add(it) } }
                    }
                }
            } catch (e: Exception) {
                // The failure is held rather than thrown so the size check below can choose
                // between the full-parse fallback and an error.
                streamErr = e
            }
            // 6 MiB is 6,291,456 bytes; rows added before the streaming error are cleared so the
            // full parse does not duplicate them.
            if (streamErr != null && file.length() <= 6L * 1024 * 1024) {
                // Repli : vrai petit tableau JSON (ou objet map) — parsing complet.
                out.clear()
                val rootEl = parse(file.readText())
                // Accepts an array of rows or an object whose values are rows, e.g.
                // {"1":{...},"2":{...}} yields two rows; any other root yields no rows.
                val rows = rootEl.arr() ?: rootEl.obj()?.values ?: emptyList()
                rows.forEach { (it as? JsonObject)?.let { o -> map(o)?.let { row -> out.add(row) } } }
            } else if (streamErr != null) {
                // Files above the limit get no second attempt, and the streaming error becomes the
                // cause.
                throw XtreamException("Réponse inattendue du serveur", streamErr)
            }
            out
        } finally {
            file.delete()
        }
    }

    /**
     * Any decoding failure is rethrown as an XtreamException that points the user at the server
     * URL, since a wrong URL usually returns something other than JSON.
     */
    private fun parse(body: String): JsonElement = try {
        json.parseToJsonElement(body)
    } catch (e: Exception) {
        throw XtreamException("Réponse invalide du serveur (pas du JSON). Vérifie l'URL.", e)
    }

    // ── authentification ────────────────────────────────────────────────────
    suspend fun authenticate(): Account {
        // No action and no cacheKey, so each call asks the server for the account itself; a root
        // that is not an object is rejected.
        val root = parse(fetch(null)).obj() ?: throw XtreamException("Réponse inattendue")
        val u = root["user_info"].obj() ?: throw XtreamException("Identifiants refusés")
        // A missing auth field counts as 0, so only an explicit 1 passes; the status text is added
        // to the refusal message.
        val auth = u["auth"].int() ?: 0
        val status = u["status"].str() ?: "Unknown"
        if (auth != 1) throw XtreamException("Identifiants refusés ($status)")
        val server = root["server_info"].obj()
        // An exp_date of 0 or below becomes null, is_trial is true only when it equals 1, and
        // absent connection counters stay null.
        return Account(
            username = u["username"].str() ?: creds.username,
            status = status,
            expDate = u["exp_date"].long()?.takeIf { it > 0 },
            isTrial = u["is_trial"].int() == 1,
            activeConnections = u["active_cons"].int(),
            maxConnections = u["max_connections"].int(),
            allowedFormats = u["allowed_output_formats"].arr()?.mapNotNull { it.str() } ?: emptyList(),
            serverTimezone = server["timezone"].str(),
        )
    }

    // ── catalogue ───────────────────────────────────────────────────────────
    private fun parseCategories(file: File): List<Category> =
        parseArrayStream(file) { o ->
            val id = o["category_id"].str() ?: return@parseArrayStream null
            // Rows without category_id are dropped; the name is trimmed and defaults to empty, and
            // distinctBy keeps the first row for each id.
            Category(id, o["category_name"].str()?.trim() ?: "")
        }.distinctBy { it.id }

    /**
     * Each catalogue call downloads to its own temp file before parsing.
     */
    suspend fun liveCategories() = parseCategories(fetchFile("get_live_categories"))
    suspend fun vodCategories() = parseCategories(fetchFile("get_vod_categories"))
    suspend fun seriesCategories() = parseCategories(fetchFile("get_series_categories"))
    /**
     * Runs the three downloads one after another; a failure in any of them aborts the whole map.
     */
    suspend fun categories() = mapOf("live" to liveCategories(), "vod" to vodCategories(), "series" to seriesCategories())

    suspend fun liveStreams(): List<LiveChannel> {
        // Rows without a usable stream_id are skipped, a missing name becomes "Chaîne <id>", a
        // missing num becomes 0, and duplicate ids keep their first row.
        val file = fetchFile("get_live_streams")
        return parseArrayStream(file) { o ->
            val id = o["stream_id"].int() ?: return@parseArrayStream null
            LiveChannel(
                id = id,
                name = o["name"].str()?.trim() ?: "Chaîne $id",
                icon = o["stream_icon"].str().cleanUrl(),
                epgChannelId = o["epg_channel_id"].str(),
                categoryId = o["category_id"].str(),
                num = o["num"].int() ?: 0,
            )
        }.distinctBy { it.id }
    }

    suspend fun vodStreams(): List<Movie> {
        // year comes from the year field, or else from group 1 of yearRegex matched against the
        // trimmed name; a rating of 0 or below becomes null and a missing container_extension
        // becomes empty.
        val file = fetchFile("get_vod_streams")
        return parseArrayStream(file) { o ->
            val id = o["stream_id"].int() ?: return@parseArrayStream null
            val name = o["name"].str()?.trim() ?: "Film $id"
            Movie(
                id = id,
                name = name,
                icon = o["stream_icon"].str().cleanUrl(),
                rating = o["rating"].dbl()?.takeIf { it > 0 },
                ext = o["container_extension"].str() ?: "",
                categoryId = o["category_id"].str(),
                added = o["added"].long() ?: 0L,
                year = o["year"].str() ?: yearRegex.find(name)?.groupValues?.get(1),
            )
        }.distinctBy { it.id }
    }

    suspend fun series(): List<Series> {
        // Follows the same streaming path as the other catalogues; each row with a series_id is
        // mapped by parseSeries without a category hint.
        val file = fetchFile("get_series")
        return parseArrayStream(file) { o ->
            val id = o["series_id"].int() ?: return@parseArrayStream null
            parseSeries(o, id)
        }.distinctBy { it.id }
    }

    /**
     * Name tries name, then title, then "Série <id>"; cover falls back to cover_big, the release
     * date accepts three key spellings, and categoryHint applies only when the row has no
     * category_id.
     */
    private fun parseSeries(o: JsonObject, id: Int, categoryHint: String? = null) = Series(
        id = id,
        name = o["name"].str()?.trim() ?: o["title"].str()?.trim() ?: "Série $id",
        cover = o["cover"].str().cleanUrl() ?: o["cover_big"].str().cleanUrl(),
        backdrop = o["backdrop_path"].firstImage().cleanUrl(),
        plot = o["plot"].str(),
        cast = o["cast"].str(),
        genre = o["genre"].str(),
        releaseDate = o["releaseDate"].str() ?: o["release_date"].str() ?: o["releasedate"].str(),
        rating = o["rating"].dbl()?.takeIf { it > 0 } ?: o[""].dbl()?.times(2)?.takeIf { it > 0 },
        categoryId = o["category_id"].str() ?: categoryHint,
        lastModified = o["last_modified"].long() ?: 0L,
    )

    // ── détails film (get_vod_info) ─────────────────────────────────────────
    suspend fun vodInfo(id: Int): MovieDetails {
        // Because of preferCache, a movie's details are read from disk once cached and later calls
        // do not refresh them.
        val root = parse(fetch("get_vod_info", mapOf("" to "$id"), cacheKey = "" + id, preferCache = true))
            .obj() ?: throw XtreamException("Film introuvable")
        val info = root["info"].obj()
        val data = root["movie_data"].obj()
        // The name from movie_data wins over the one in info, with "Film" when neither exists.
        val name = data["name"].str()?.trim() ?: info["name"].str()?.trim() ?: "Film"
        // The returned id falls back to the requested one; poster tries movie_image, cover_big,
        // then stream_icon, and plot and cast each try a second key.
        return MovieDetails(
            id = data["stream_id"].int() ?: id,
            name = name,
            poster = info["movie_image"].str().cleanUrl()
                ?: info["cover_big"].str().cleanUrl()
                ?: data["stream_icon"].str().cleanUrl(),
            backdrop = info["backdrop_path"].firstImage().cleanUrl(),
            plot = info["plot"].str() ?: info["description"].str(),
            cast = info["cast"].str() ?: info["actors"].str(),
            director = info["director"].str(),
            genre = info["genre"].str(),
            releaseDate = info["releasedate"].str() ?: info["release_date"].str(),
            durationSecs = parseDurationSecs(info["duration_secs"], info["duration"]),
            rating = info["rating"].dbl()?.takeIf { it > 0 },
            trailer = info["youtube_trailer"].str()?.takeIf { it.isNotBlank() },
            ext = data["container_extension"].str() ?: "",
            info[""].str(),
            categoryId = data["category_id"].str(),
            subtitles = parseSubtitles(info["subtitles"] ?: data["subtitles"]),
        )
    }

    // ── détails série (get_series_info) ─────────────────────────────────────
    suspend fun seriesInfo(id: Int, fallback: Series?): SeriesDetails {
        // Cached per series id with preferCache, so once stored the episode list is served from
        // disk.
        val root = parse(fetch("get_series_info", mapOf("series_id" to "$id"), cacheKey = "series_$id", preferCache = true))
            .obj() ?: throw XtreamException("Série introuvable")
        val info = root["info"].obj()
        // Fallback chain: the parsed info, else the caller's fallback, else an empty Series. A
        // parsed name equal to the generated "Série <id>" default is replaced by the fallback's
        // name when one exists.
        val s = info?.let { parseSeries(it, id, fallback?.categoryId) } ?: fallback
            ?: Series(id, "Série", null, null, null, null, null, null, null, null, 0L)
        // Les champs absents de la fiche sont complétés avec ceux déjà connus.
        val full = s.copy(
            name = if (s.name == "Série $id") (fallback?.name ?: s.name) else s.name,
            cover = s.cover ?: fallback?.cover,
            backdrop = s.backdrop ?: fallback?.backdrop,
            plot = s.plot ?: fallback?.plot,
            cast = s.cast ?: fallback?.cast,
            genre = s.genre ?: fallback?.genre,
            releaseDate = s.releaseDate ?: fallback?.releaseDate,
            rating = s.rating ?: fallback?.rating,
            categoryId = s.categoryId ?: fallback?.categoryId,
        )

        // Maps a season number to its episodes, filled by addEpisode in response order.
        val episodes = mutableMapOf<Int, MutableList<Episode>>()
        fun addEpisode(seasonKey: Int?, el: JsonElement) {
            val o = el.obj() ?: return
            val epId = o[""].int() ?: return
            // The episode's own season field wins over the key it was filed under, and 1 is used
            // when both are missing.
            val season = o["season"].int() ?: seasonKey ?: 1
            val inf = o["info"].obj()
            // getOrPut runs before the Episode is built, so when episode_num is absent the number
            // is the season list's size before this add plus one; e.g. with two episodes already
            // in season 2 it becomes 3.
            episodes.getOrPut(season) { mutableListOf() }.add(
                Episode(
                    id = epId,
                    season = season,
                    number = o["episode_num"].int() ?: (episodes[season]?.size ?: 0) + 1,
                    title = o["title"].str()?.trim() ?: "Épisode",
                    ext = o["container_extension"].str() ?: "",
                    image = inf["movie_image"].str().cleanUrl() ?: inf["cover_big"].str().cleanUrl(),
                    plot = inf["plot"].str(),
                    durationSecs = parseDurationSecs(inf["duration_secs"], inf["duration"]),
                    rating = inf["rating"].dbl()?.takeIf { it > 0 },
                    subtitles = parseSubtitles(o["subtitles"] ?: inf["subtitles"]),
                ),
            )
        }

        val episodesEl = root["episodes"]
        // Two shapes are accepted: an object keyed by season number strings, where a non-numeric
        // key gives a null hint, or an array of arrays where index i is season i + 1; any other
        // shape leaves no episodes.
        when (episodesEl) {
            is JsonObject -> episodesEl.forEach { (k, v) ->
                val seasonKey = k.toIntOrNull()
                v.arr()?.forEach { addEpisode(seasonKey, it) }
            }
            is JsonArray -> episodesEl.forEachIndexed { i, v -> v.arr()?.forEach { addEpisode(i + 1, it) } }
            else -> Unit
        }

        // Only seasons that received at least one episode appear, in ascending order.
        val seasons = episodes.keys.sorted()
        // Duplicate ids keep their first episode; sortedBy is stable, so episodes with equal
        // numbers keep response order.
        val finalEpisodes = episodes.mapValues { (_, list) ->
            list.distinctBy { it.id }.sortedBy { it.number }
        }

        // director and trailer come only from info, and a blank trailer is stored as null.
        return SeriesDetails(
            series = full,
            director = info?.get("director").str(),
            trailer = info?.get("youtube_trailer").str()?.takeIf { it.isNotBlank() },
            seasons = seasons,
            episodes = finalEpisodes,
        )
    }

    // ── programme TV ────────────────────────────────────────────────────────
    private fun parseEpg(body: String): List<EpgEntry> {
        val rootEl = parse(body)
        // Accepts an object holding epg_listings or a bare array; any other shape yields no
        // entries rather than an error.
        val listings = rootEl.obj()?.get("epg_listings").arr() ?: rootEl.arr() ?: return emptyList()
        return listings.mapNotNull {
            val o = it.obj() ?: return@mapNotNull null
            // Entries missing either timestamp are dropped.
            val start = o["start_timestamp"].long() ?: return@mapNotNull null
            val stop = o["stop_timestamp"].long() ?: return@mapNotNull null
            // title and description pass through decodeB64, and a blank title becomes "Programme";
            // the list is then ordered by start.
            EpgEntry(
                title = decodeB64(o["title"].str()).ifBlank { "Programme" },
                description = decodeB64(o["description"].str()),
                start = start,
                end = stop,
            )
        }.sortedBy { it.start }
    }

    /**
     * Never cached: each call goes to the network and asks for at most limit entries.
     */
    suspend fun shortEpg(streamId: Int, limit: Int = 4) =
        parseEpg(fetch("get_short_epg", mapOf("stream_id" to "$streamId", "limit" to "$limit")))

    /**
     * Also uncached; the full table for one stream goes through the same parser.
     */
    suspend fun fullEpg(streamId: Int) =
        parseEpg(fetch("get_simple_data_table", mapOf("stream_id" to "$streamId")))

    // ── URLs de lecture (Xtream) ────────────────────────────────────────────
    fun liveUrl(streamId: Int, format: String) =
        "$base/live/${enc(creds.username)}/${enc(creds.password)}/$streamId.$format"

    /**
     * Credentials are encoded into the path and ext is appended as given, so an empty extension
     * leaves the URL ending in a dot.
     */
    fun movieUrl(streamId: Int, ext: String) =
        "$base/movie/${enc(creds.username)}/${enc(creds.password)}/$streamId.$ext"

    /**
     * Takes an episode id, not a series id, under the series path.
     */
    fun episodeUrl(episodeId: Int, ext: String) =
        "$base/series/${enc(creds.username)}/${enc(creds.password)}/$episodeId.$ext"

    companion object {
        /** Normalise une URL serveur saisie : http par défaut, origine seule (schéma + hôte),
         *  sans chemin. */
        fun normalizeServer(input: String): String {
            // Whitespace is trimmed first, and empty input is returned without a scheme.
            var s = input.trim()
            if (s.isEmpty()) return s
            if (!s.startsWith("http://") && !s.startsWith("https://")) s = "http://$s"
            // Keeps the scheme and everything up to the first slash after it, so host and port
            // survive while any path is dropped; when nothing follows the scheme, the prefixed
            // string is returned as is.
            val m = Regex("^(https?://[^/]+)").find(s)
            return (m?.groupValues?.get(1) ?: s).trimEnd(*charArrayOf())
        }
    }
}
