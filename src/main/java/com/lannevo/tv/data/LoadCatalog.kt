package com.lannevo.tv.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Rang selon le préfixe du nom : les non-FR/VOSTFR/European passent devant,
// puis l'original-VOSTFR, puis "European VOSTFR", puis les FR(-FHD).
private fun categoryOrder(name: String): Int {
    val n = name.uppercase()
    // Branch order matters: names with both EUROPEAN and VOSTFR must reach rank 2 before the plain
    // EUROPEAN or VOSTFR tests claim them.
    return when {
        "EUROPEAN" in n && "VOSTFR" in n -> 2                     // European VOSTFR
        "EUROPEAN" in n -> 0                                      // autres "European"
        "VOSTFR" in n -> 1                                        // original-VOSTFR
        // Matches the uppercased name, so "belge" counts too; \b rejects "BELGEX".
        Regex("""^\s*(BELGE|BELGIUM)\b""").containsMatchIn(n) -> 0 // pays FR-like
        n.startsWith("FR-") || n.startsWith("FR ") ||
            n.startsWith("FHD") || n.startsWith("FR|") -> 3       // France
        else -> 0
    }
}

suspend fun CoroutineScope.loadCatalog(api: XtreamApi, onStep: (String) -> Unit): Catalog {
    var done = 0
    // One per async section below, giving labels like "(3/6)".
    val total = 6
    fun step(label: String) { done++; onStep("$label  ($done/$total)") }

    // Sections lancées en parallèle.
    val liveCatsD = async { api.liveCategories().also { step("Catégories TV") } }
    val vodCatsD  = async { api.vodCategories().also { step("Catégories films") } }
    val serCatsD  = async { api.seriesCategories().also { step("Catégories séries") } }
    val liveD     = fetchLiveStreams(api, ::step)
    val vodD      = async { api.vodStreams().also { step("${it.size} films") } }
    val serD      = async { api.series().also { step("${it.size} séries") } }

    // Attendre toutes les sections en parallèle avant d'aggréger le résultat
    awaitAll(liveCatsD, vodCatsD, serCatsD, liveD, vodD, serD)
    // awaitAll has already finished or thrown, so these return at once.
    val liveCats = liveCatsD.await()
    val vodCats  = vodCatsD.await()
    val serCats  = serCatsD.await()
    // sortedBy is stable, so streams of equal rank keep the server's order.
    val live = liveD.await().sortedBy { categoryOrder(it.name) }
    val vod  = vodD.await()
    val series = serD.await()

    return Catalog(
        liveCats, vodCats, serCats,
        live, vod, series
    )
}
