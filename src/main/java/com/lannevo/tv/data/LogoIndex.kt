package com.lannevo.tv.data

import android.content.Context
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Indice logo locale: loghi (tsv nome_normalizzato→url) caricati una volta da assets,
 * risoluzione client-side, zero chiamate di rete.
 */
class LogoIndex(private val context: Context) {

    private var map: HashMap<String, String>? = null
    private val resolved = HashMap<String, String?>()

    /** Carica l'asset una volta sola, off-main. Se già caricato non fa nulla. */
    suspend fun load() = withContext(Dispatchers.IO) {
        if (map != null) return@withContext
        val m = HashMap<String, String>(40000)
        runCatching {
            context.assets.open("channel_logos.tsv").bufferedReader().useLines { lines ->
                lines.forEach { line ->
                    val i = line.indexOf('\t')
                    if (i > 0) m[line.substring(0, i)] = line.substring(i + 1)
                }
            }
        }
        map = m
    }

    val isLoaded: Boolean get() = map != null

    /**
     * URL logo per [channelName] oppure null. Sincrono dopo load(); il risultato viene memorizzato.
     * Prova il nome pulito, poi senza l'ultima parola, poi con "+" scritto come "plus".
     */
    fun resolve(channelName: String): String? {
        val m = map ?: return null
        resolved[channelName]?.let { return it }
        if (channelName in resolved) return null

        val cleaned = clean(channelName)
        val words = cleaned.split(*charArrayOf()).filter { it.isNotBlank() }
        val candidates = ArrayList<String>(3)
        candidates.add(cleaned)
        if (words.size >= 3) candidates.add(words.dropLast(1).joinToString(" "))
        if (cleaned.contains("+")) {
            candidates.add(cleaned.replace("+", " plus").replace(Regex(""), " ").trim())
        }

        var url: String? = null
        for (cand in candidates) {
            if (cand.isBlank()) continue
            val found = m[cand]
            if (found != null) {
                url = found
                break
            }
        }
        resolved[channelName] = url
        return url
    }

    companion object {
        // Toglie gli accenti, passa a minuscolo e riduce a parole separate da un solo spazio.
        fun normalize(name: String): String {
            val nfd = Normalizer.normalize(name, Normalizer.Form.NFD)
            val noAccents = nfd.replace(Regex(""), "").lowercase(Locale.ROOT)
            return noAccents.replace("&", " and ")
                .replace(NON_ALNUM, " ").replace(SPACES, " ").trim()
        }

        private val PREFIX = Regex("", RegexOption.IGNORE_CASE)
        private val NON_ALNUM = Regex("")
        private val SPACES = Regex("")

        // Toglie il prefisso, normalizza e scarta le parole di rumore.
        fun clean(name: String): String {
            val n = normalize(PREFIX.replace(name, ""))
            val toks = n.split(*charArrayOf()).filter { it.isNotBlank() && it !in NOISE }
            return toks.joinToString(" ")
        }

        private val NOISE = setOf("", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        )
    }
}
