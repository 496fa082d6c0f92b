package com.lannevo.tv.data

import android.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

const val USER_AGENT = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36 Lannevo/1.0"

internal val yearRegex = Regex("\\((\\d{4})\\)")

fun JsonElement?.str(): String? {
    if (this == null || this is JsonNull) return null
    val p = this as? JsonPrimitive ?: return null
    val c = p.contentOrNull ?: return null
    // The literal text "null" is treated as absent, like blank text.
    if (c.isBlank() || c == "null") return null
    return c
}

/**
 * Parses via Double, so "12.0" yields 12 and fractions truncate toward zero.
 */
fun JsonElement?.int(): Int? = str()?.trim()?.toDoubleOrNull()?.toInt()

fun JsonElement?.long(): Long? = str()?.trim()?.toDoubleOrNull()?.toLong()

/**
 * Accepts a comma decimal separator: "7,5" becomes 7.5.
 */
fun JsonElement?.dbl(): Double? = str()?.trim()?.replace(',', '.')?.toDoubleOrNull()

fun JsonElement?.obj(): JsonObject? = this as? JsonObject

fun JsonElement?.arr(): JsonArray? = this as? JsonArray

/**
 * Lets key lookups run on a nullable object; a null object yields null.
 */
operator fun JsonObject?.get(key: String): JsonElement? = this?.get(key)

fun JsonElement?.firstImage(): String? = when (this) {
    is JsonArray -> this.firstOrNull()?.str()
    is JsonPrimitive -> str()
    else -> null
}

fun String?.cleanUrl(): String? {
    val u = this?.trim() ?: return null
    if (u.isEmpty() || u == "null") return null
    // Only absolute http or https URLs pass; relative paths become null.
    return if (u.startsWith("http://") || u.startsWith("https://")) u else null
}

// Decodifica base64; se a decodificação falhar, devolve o texto original.
fun decodeB64(s: String?): String {
    if (s.isNullOrBlank()) return ""
    return try {
        val bytes = Base64.decode(s, Base64.DEFAULT)
        String(bytes, Charsets.UTF_8).trim()
    } catch (e: Exception) {
        s
    }
}

fun parseDurationSecs(secs: JsonElement?, hms: JsonElement?): Int? {
    val n = secs?.int()
    // A positive seconds value wins; otherwise the clock text is parsed.
    if (n != null && n > 0) return n
    val s = hms?.str() ?: return null
    // Unparsable parts are dropped; "1:02:03" gives 3723 and "4:05" gives 245.
    val parts = s.split(":").mapNotNull { it.trim().toIntOrNull() }
    return when (parts.size) {
        3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
        2 -> parts[0] * 60 + parts[1]
        else -> null
    }?.takeIf { it > 0 }
}

// Normaliza os formatos de `subtitles`: array de URLs, ou de objetos com url/lang/label,
// ou um mapa lang->url. Aceita chaves alternativas para cada campo.
fun parseSubtitles(el: JsonElement?): List<ExternalSubtitle> {
    val out = mutableListOf<ExternalSubtitle>()
    when (el) {
        is JsonArray -> for (item in el) {
            when (item) {
                is JsonPrimitive -> addSubtitle(out, item.str(), null, null)
                is JsonObject -> addSubtitle(
                    out,
                    item["url"].str() ?: item["file"].str() ?: item["src"].str()
                        ?: item["link"].str() ?: item["path"].str(),
                    item["language"].str() ?: item["lang"].str() ?: item["iso"].str(),
                    item["label"].str() ?: item["name"].str() ?: item["title"].str(),
                )
                else -> {}
            }
        }
        is JsonObject -> for ((lang, v) in el) {
            // In map form the key is both language and label.
            if (v is JsonPrimitive) addSubtitle(out, v.str(), lang, lang)
        }
        else -> {}
    }
    return out
}

private fun addSubtitle(out: MutableList<ExternalSubtitle>, url: String?, lang: String?, label: String?) {
    // Entries without a usable http(s) URL are skipped.
    val u = url.cleanUrl() ?: return
    out += ExternalSubtitle(u, lang?.takeIf { it.isNotBlank() }, label?.takeIf { it.isNotBlank() })
}
