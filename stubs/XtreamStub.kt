// Stand-in for an Xtream Codes server (player API and stream paths), for tests and local runs.
// Every reply is computed from the request and the data in stubs/data/xtream.json.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Starts on 127.0.0.1:[port] (0 = any free port); [port] and [url] then tell where it listens. */
class XtreamStub(port: Int = 0, dataFile: File = File("stubs/data/xtream.json")) : AutoCloseable {
    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val pool = Executors.newFixedThreadPool(4)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { x -> try { reply(x) } finally { x.close() } }
        executor = pool
        start()
    }
    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"
    /** Each request's path and status code, in order ("/movie/demo/demo123/201.mp4 200"). */
    val requested: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    override fun close() { server.stop(0); pool.shutdownNow() }

    private class Reply(val code: Int, val type: String = "application/json", val body: ByteArray = ByteArray(0))

    private fun reply(x: HttpExchange) {
        val r = runCatching { route(x) }.getOrElse { Reply(500) }
        requested.add("${x.requestURI.path} ${r.code}")
        x.responseHeaders.add("Content-Type", r.type)
        x.sendResponseHeaders(r.code, if (r.body.isEmpty()) -1 else r.body.size.toLong())
        if (r.body.isNotEmpty()) x.responseBody.write(r.body)
    }

    private fun route(x: HttpExchange): Reply {
        val path = x.requestURI.path
        val base = "http://" + (x.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        if (path == "/player_api.php") return json(api(query(x.requestURI.rawQuery), base))
        Regex("/images/(\\w+)\\.png").matchEntire(path)?.let { return Reply(200, "image/png", png(it.groupValues[1])) }
        val m = Regex("/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)").matchEntire(path) ?: return Reply(404)
        val (kind, user, pass, id, ext) = m.destructured
        val u = user(URLDecoder.decode(user, "UTF-8"), URLDecoder.decode(pass, "UTF-8")) ?: return Reply(401)
        if (status(u) != "Active") return Reply(403)
        val item = when (kind) {
            "live" -> list("live").find { it.s("stream_id") == id }?.takeIf { ext in formats(u) }
            "movie" -> list("vod").find { it.s("stream_id") == id }?.takeIf { it.s("container_extension") == ext }
            else -> episodes().find { it.s("id") == id }?.takeIf { it.s("container_extension") == ext }
        } ?: return Reply(404)
        if (kind == "live" && ext == "m3u8") {
            // The playlist names one .ts segment, and that path is served below as WAV like the
            // other streams. Unlike a real Xtream Codes server's HLS, the segment is not MPEG-TS
            // video.
            val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n$base/live/$user/$pass/$id.ts\n"
            return Reply(200, "application/vnd.apple.mpegurl", playlist.toByteArray())
        }
        // Live, movie and episode streams all get ten seconds of generated WAV tone, where a real
        // Xtream Codes server sends the title's actual video stream.
        return Reply(200, "audio/x-wav", wav(id.toInt()))
    }

    // ── player_api.php ───────────────────────────────────────────────────────
    private fun api(q: Map<String, String>, base: String): JsonElement {
        // Refused credentials get the answer a real server gives: auth 0 and nothing else.
        val u = user(q["username"], q["password"]) ?: return buildJsonObject { putJsonObject("user_info") { put("auth", 0) } }
        val now = now()
        return when (q["action"]) {
            null -> account(u, base)
            "get_live_categories" -> categories("live_categories")
            "get_vod_categories" -> categories("vod_categories")
            "get_series_categories" -> categories("series_categories")
            "get_live_streams" -> rows("live", "live") {
                it.pick("stream_id", "name", "epg_channel_id", "category_id", "added") + ("stream_icon" to abs(it["stream_icon"], base))
            }
            "get_vod_streams" -> rows("vod", "movie") {
                it.pick("stream_id", "name", "rating", "added", "category_id", "container_extension") + ("stream_icon" to abs(it["stream_icon"], base)) +
                    ("rating_5based" to half(it.s("rating"))) + ("year" to JsonPrimitive(it.s("releasedate")?.take(4)))
            }
            "get_series" -> rows("series", "series") {
                it.pick("series_id", "name", "plot", "cast", "director", "genre", "releaseDate", "last_modified", "rating",
                    "youtube_trailer", "category_id") + ("rating_5based" to half(it.s("rating"))) +
                    ("cover" to abs(it["cover"], base)) + ("backdrop_path" to abs(it["backdrop_path"], base))
            }
            "get_vod_info" -> vodInfo(list("vod").find { it.s("stream_id") == q["vod_id"] } ?: return JsonArray(emptyList()), base)
            "get_series_info" -> seriesInfo(list("series").find { it.s("series_id") == q["series_id"] } ?: return JsonArray(emptyList()), base)
            "get_short_epg" -> epg(q["stream_id"], now) { all -> all.filter { it.stop > now }.take(q["limit"]?.toIntOrNull() ?: 4) }
            "get_simple_data_table" -> epg(q["stream_id"], now) { all -> all.filter { it.start < now - now % 86400 + 86400 } }
            else -> JsonArray(emptyList())
        }
    }

    private fun account(u: JsonObject, base: String) = buildJsonObject {
        putJsonObject("user_info") {
            for (k in listOf("username", "password", "exp_date", "is_trial", "active_cons", "created_at", "max_connections")) put(k, u[k]!!)
            put("auth", 1)
            put("status", status(u))
            put("allowed_output_formats", u["allowed_output_formats"]!!)
        }
        putJsonObject("server_info") {
            put("url", base.substringAfter("://").substringBefore(':'))
            put("port", base.substringAfterLast(':'))
            put("server_protocol", "http")
            put("timezone", data["server"]!!.jsonObject.s("timezone"))
            put("timestamp_now", now())
            put("time_now", time(now()))
        }
    }

    private fun categories(key: String) = buildJsonArray {
        list(key).forEach { add(JsonObject(it.pick("category_id", "category_name") + ("parent_id" to JsonPrimitive(0)))) }
    }

    private fun rows(key: String, type: String, row: (JsonObject) -> Map<String, JsonElement>) = buildJsonArray {
        list(key).forEachIndexed { i, o ->
            add(JsonObject(mapOf("num" to JsonPrimitive(i + 1), "stream_type" to JsonPrimitive(type)) + row(o)))
        }
    }

    private fun vodInfo(v: JsonObject, base: String) = buildJsonObject {
        put("info", JsonObject(v.pick("name", "plot", "cast", "director", "genre", "releasedate", "duration_secs", "rating",
            "youtube_trailer", "tmdb_id") + ("movie_image" to abs(v["stream_icon"], base)) +
            ("backdrop_path" to abs(v["backdrop_path"], base)) + ("duration" to JsonPrimitive(clock(v.s("duration_secs"))))))
        put("movie_data", JsonObject(v.pick("stream_id", "name", "added", "category_id", "container_extension")))
    }

    private fun seriesInfo(s: JsonObject, base: String) = buildJsonObject {
        val seasons = s["seasons"]!!.jsonArray.map { it.jsonObject }
        putJsonArray("seasons") {
            seasons.forEach { add(buildJsonObject { put("season_number", it["season_number"]!!); put("episode_count", it["episodes"]!!.jsonArray.size) }) }
        }
        put("info", JsonObject(s.pick("name", "plot", "cast", "director", "genre", "releaseDate", "last_modified", "rating",
            "youtube_trailer", "category_id") + ("cover" to abs(s["cover"], base)) + ("backdrop_path" to abs(s["backdrop_path"], base))))
        putJsonObject("episodes") {
            seasons.forEach { season ->
                putJsonArray(season.s("season_number")!!) {
                    season["episodes"]!!.jsonArray.forEach { el ->
                        val e = el.jsonObject
                        add(JsonObject(e.pick("episode_num", "title", "container_extension") + ("id" to JsonPrimitive(e.s("id"))) +
                            ("season" to season["season_number"]!!) + ("info" to JsonObject(e.pick("plot", "duration_secs") +
                            ("duration" to JsonPrimitive(clock(e.s("duration_secs")))) + ("movie_image" to abs(s["cover"], base))))))
                    }
                }
            }
        }
    }

    // ── EPG: each channel's programmes repeat in a loop from midnight UTC (today and tomorrow) ──
    private class Programme(val n: Int, val title: String, val description: String, val start: Long, val stop: Long)

    private fun epg(streamId: String?, now: Long, select: (List<Programme>) -> List<Programme>): JsonObject {
        val ch = list("live").find { it.s("stream_id") == streamId }
        val loop = ch?.get("epg")?.jsonArray?.map { it.jsonObject }.orEmpty()
        val day = now - now % 86400
        val all = ArrayList<Programme>()
        var t = day
        while (loop.isNotEmpty() && t < day + 2 * 86400) for (p in loop) {
            val stop = t + p.s("minutes")!!.toLong() * 60
            all += Programme(all.size, p.s("title")!!, p.s("description").orEmpty(), t, stop)
            t = stop
        }
        val b64 = Base64.getEncoder()
        return buildJsonObject {
            putJsonArray("epg_listings") {
                select(all).forEach { p ->
                    add(buildJsonObject {
                        put("id", "${streamId}${p.n}"); put("epg_id", streamId); put("channel_id", ch?.s("epg_channel_id")); put("lang", "fr")
                        put("title", b64.encodeToString(p.title.toByteArray())); put("description", b64.encodeToString(p.description.toByteArray()))
                        put("start", time(p.start)); put("end", time(p.stop))
                        put("start_timestamp", p.start.toString()); put("stop_timestamp", p.stop.toString())
                        put("now_playing", if (now in p.start until p.stop) 1 else 0); put("has_archive", 0)
                    })
                }
            }
        }
    }

    // ── streams and images ───────────────────────────────────────────────────
    /** Ten seconds of 8 kHz 16-bit mono PCM, a tone that depends on the id. */
    private fun wav(id: Int): ByteArray {
        val rate = 8000; val samples = rate * 10; val hz = 220.0 + (id % 12) * 40
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
        b.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { b.putShort((sin(2 * PI * hz * it / rate) * 8000).toInt().toShort()) }
        return b.array()
    }

    /** A plain 320×180 image whose colour comes from its name. */
    private fun png(name: String): ByteArray {
        val img = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(name.hashCode() and 0xFFFFFF); fillRect(0, 0, 320, 180); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // ── helpers ───────────────────────────────────────────────────────────────
    private fun json(e: JsonElement) = Reply(200, body = e.toString().toByteArray())
    private fun list(key: String) = data[key]!!.jsonArray.map { it.jsonObject }
    private fun episodes() = list("series").flatMap { s -> s["seasons"]!!.jsonArray.flatMap { it.jsonObject["episodes"]!!.jsonArray.map { e -> e.jsonObject } } }
    private fun user(name: String?, pass: String?) = list("users").find { it.s("username") == name && it.s("password") == pass }
    private fun formats(u: JsonObject) = u["allowed_output_formats"]!!.jsonArray.map { it.jsonPrimitive.content }
    private fun status(u: JsonObject) = if ((u.s("exp_date")?.toLongOrNull() ?: Long.MAX_VALUE) < now()) "Expired" else u.s("status")!!
    private fun now() = System.currentTimeMillis() / 1000
    private fun time(t: Long) = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(t))
    private fun clock(secs: String?) = secs?.toIntOrNull()?.let { "%02d:%02d:%02d".format(it / 3600, it % 3600 / 60, it % 60) }
    private fun half(r: String?) = JsonPrimitive(r?.toDoubleOrNull()?.div(2))
    private fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.pick(vararg keys: String) = keys.filter { it in this }.associateWith { this[it]!! }

    /** Image paths in the data are relative to this server; the reply makes them absolute. */
    private fun abs(e: JsonElement?, base: String): JsonElement = when (e) {
        is JsonArray -> JsonArray(e.map { abs(it, base) })
        is JsonPrimitive -> JsonPrimitive(e.contentOrNull?.let { if (it.startsWith("/")) base + it else it })
        else -> JsonPrimitive(null as String?)
    }

    private fun query(raw: String?) = raw.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
}
