package com.lannevo.tv.data

import java.text.Normalizer

/**
 * Mueve las categorías favoritas al principio de la lista, conservando el orden relativo.
 * Una categoría es favorita si favs contiene "prefix:id".
 */
fun sortCategories(list: List<Category>, favs: Set<String>, prefix: String): List<Category> {
    if (favs.isEmpty()) return list
    val favList = ArrayList<Category>()
    val others = ArrayList<Category>()
    for (c in list) {
        if (favs.contains("$prefix:${c.id}")) favList.add(c) else others.add(c)
    }
    return favList + others
}

private val MARKS = Regex("\\p{Mn}+")

/** Pasa a minúsculas y quita los acentos/diacríticos (á→a, ñ→n) para comparar textos ignorando acentos. */
fun foldName(s: String): String {
    var needs = false
    // ASCII-only strings skip NFD normalization, since only non-ASCII letters can carry combining
    // marks.
    for (i in s.indices) { if (s[i].code > 127) { needs = true; break } }
    return if (!needs) s.lowercase()
    else Normalizer.normalize(s, Normalizer.Form.NFD).replace(MARKS, "").lowercase()
}

/** Formatea duración en segundos: "1h 59", "45 min". */
fun formatDuration(secs: Int): String {
    // 7140 gives h=1, m=59, so "1h 59"; 3660 gives "1h 01"; 300 gives "5 min".
    val h = secs / 3600; val m = (secs % 3600) / 60
    return if (h > 0) "${h}h ${m.toString().padStart(2, '0')}" else "$m min"
}
