package com.lannevo.tv.data

import com.lannevo.tv.R

/**
 * Bundled streaming platforms with their logos and the name keywords used to
 * detect them in provider category names.
 *
 * Detection is a substring match on the folded category NAME.
 * Short or ambiguous names carry a trailing space or "|" ("adn ", "max ",
 * "sky ") so they only match as whole words.
 * When two platforms match (e.g. "HBO Max"), the longest keyword wins.
 */
object Platforms {

    /**
     * Order matters: when two keywords of equal length match, the platform listed first keeps the
     * match, because detect only replaces its pick on a strictly longer keyword.
     */
    val all: List<Platform> = listOf(
        Platform("netflix", "Netflix", R.drawable.plat_netflix, listOf("netflix", "nflx")),
        Platform("primevideo", "Prime Video", R.drawable.plat_primevideo, listOf("prime video", "primevideo", "amazon", "prime")),
        Platform("disneyplus", "Disney+", R.drawable.plat_disneyplus, listOf("disney")),
        Platform("appletv", "Apple TV+", R.drawable.plat_appletv, listOf("apple tv", "appletv", "apple+")),
        Platform("canalplus", "Canal+", R.drawable.plat_canalplus, listOf("canal+", "canal +", "canalplus", "canal plus", "mycanal", "my canal")),
        Platform("max", "Max", R.drawable.plat_max, listOf("hbo max", "hbomax", "max ")),
        Platform("hbo", "HBO", R.drawable.plat_hbo, listOf("hbo")),
        Platform("paramountplus", "Paramount+", R.drawable.plat_paramountplus, listOf("paramount")),
        Platform("ocs", "OCS", R.drawable.plat_ocs, listOf("ocs")),
        Platform("crunchyroll", "Crunchyroll", R.drawable.plat_crunchyroll, listOf("crunchyroll", "crunchy")),
        Platform("adn", "ADN", R.drawable.plat_adn, listOf("adn ", "adn|", "animation digital network")),
        Platform("hulu", "Hulu", R.drawable.plat_hulu, listOf("hulu")),
        Platform("peacock", "Peacock", R.drawable.plat_peacock, listOf("peacock")),
        Platform("starz", "Starz", R.drawable.plat_starz, listOf("starz")),
        Platform("showtime", "Showtime", R.drawable.plat_showtime, listOf("showtime")),
        Platform("discovery", "Discovery+", R.drawable.plat_discovery, listOf("discovery")),
        Platform("sky", "Sky", R.drawable.plat_sky, listOf("sky ", "sky|", "sky cinema", "sky atlantic")),
        Platform("bein", "beIN Sports", R.drawable.plat_bein, listOf("bein")),
        Platform("rmc", "RMC Sport", R.drawable.plat_rmc, listOf("rmc sport")),
        Platform("eurosport", "Eurosport", R.drawable.plat_eurosport, listOf("eurosport")),
        Platform("dazn", "DAZN", R.drawable.plat_dazn, listOf("dazn")),
        Platform("francetv", "france.tv", R.drawable.plat_francetv, listOf("france tv", "francetv", "france.tv", "france télévisions", "france televisions")),
        Platform("tf1", "TF1+", R.drawable.plat_tf1, listOf("tf1")),
        Platform("m6", "M6+", R.drawable.plat_m6, listOf("m6+", "6play", "m6 ")),
        Platform("rakutentv", "Rakuten TV", R.drawable.plat_rakutentv, listOf("rakuten")),
        Platform("molotov", "Molotov", R.drawable.plat_molotov, listOf("molotov")),
        Platform("mubi", "MUBI", R.drawable.plat_mubi, listOf("mubi")),
        Platform("filmo", "Filmo", R.drawable.plat_filmo, listOf("filmo")),
        Platform("shadowz", "Shadowz", R.drawable.plat_shadowz, listOf("shadowz")),
        Platform("univercine", "UniversCiné", R.drawable.plat_univercine, listOf("universcin", "univercin")),
        Platform("plex", "Plex", R.drawable.plat_plex, listOf("plex")),
        Platform("youtube", "YouTube", R.drawable.plat_youtube, listOf("youtube")),
    )

    /**
     * Built once from all; if an id were repeated, only the last platform with that id would be
     * kept.
     */
    private val byId = all.associateBy { it.id }

    fun byId(id: String): Platform? = byId[id]

    /**
     * The platform whose keyword matches [categoryName], or null. Longest
     * matching keyword wins (so "HBO Max" resolves to Max, not HBO).
     */
    fun detect(categoryName: String): Platform? {
        // Every character other than lowercase letters, digits, "+" and "." becomes a space, and
        // the padding lets whole-word keywords match at either end, e.g. a folded "hbo max"
        // becomes " hbo max ".
        val name = " " + foldName(categoryName)
            .replace(Regex("[^a-z0-9+.]+"), " ")
            .trim() + " "
        var best: Platform? = null
        var bestLen = 0
        for (platform in all) {
            for (keyword in platform.keywords) {
                val k = keyword.trim()
                // The untrimmed keyword decides the mode: a trailing space or "|" requires spaces
                // around k, anything else is a plain substring, so "prime" also matches inside
                // longer words.
                val matches = if (keyword.endsWith(" ") || keyword.endsWith("|")) {
                    name.contains(" $k ") || name.contains(" $k|")
                } else {
                    name.contains(k)
                }
                // keep the LONGEST matching keyword so "hbo max" wins over
                // "hbo" for an "HBO Max" category.
                if (matches && k.length > bestLen) {
                    bestLen = k.length
                    best = platform
                }
            }
        }
        return best
    }

    /**
     * The clean sub-label for a category once its platform is known: strip the
     * platform keywords and the VOD/film/série prefix, keep the useful part
     * (e.g. "Netflix HD" -> "HD"). Falls back to "Tout" when nothing
     * meaningful remains.
     */
    fun subLabel(categoryName: String, platform: Platform): String {
        var s = categoryName
        // Longest keywords go first so "prime video" is removed whole; removing "prime" first
        // would leave a stray "video". Regex.escape keeps "+" and "." literal.
        for (keyword in platform.keywords.sortedByDescending { it.length }) {
            s = s.replace(Regex(Regex.escape(keyword.trim()), RegexOption.IGNORE_CASE), " ")
        }
        // drop leftover separators and stray brackets at the edges
        s = s.replace(Regex("^[\\s|\\-:–•\\[\\]()]+|[\\s|\\-:–•\\[\\]()]+$"), "")
        // join remaining separators into a readable list
        s = s.replace(Regex("\\s*[|\\-:–•]+\\s*"), " · ")
        s = s.replace(Regex("\\s+"), " ").trim()
        // drop a leading format word that is now redundant: VOD / FILM / SERIE ...
        s = s.replace(Regex("(?i)^(vod|films?|movies?|series|séries|tv)\\s*·?\\s*"), "").trim()
        // Example: "Amazon Prime Video - Films" loses both keywords, then the leading " - ", then
        // "Films", leaving a blank string, so the result is "Tout".
        return s.ifBlank { "Tout" }
    }
}
