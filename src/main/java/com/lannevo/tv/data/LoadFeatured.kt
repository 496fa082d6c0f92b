package com.lannevo.tv.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Charge en parallèle les détails des films dédiés au carrousel.
 *
 * @param recentMovies liste des films récents choisis pour construire le carrousel.
 * @param list liste complétée avec les films qui ont une image de fond.
 */
internal suspend fun Repository.loadFeatured(recentMovies: List<Movie>, list: MutableList<Featured>) {
    // coroutineScope returns only after every async child finishes, so list is appended once,
    // after all detail loads have settled.
    coroutineScope {
        val ids = recentMovies.map { movie ->
            async {
                // Un film dont les détails échouent est simplement ignoré.
                val details = runCatching { movieDetails(movie.id) }.getOrNull()
                // Example: releaseDate "2021-05-04" gives "2021", and genre "Drame, Action" gives
                // "Drame". Missing parts are dropped without leaving an extra separator.
                details?.let { d ->
                    Featured(
                        PlayKind.MOVIE,
                        d.id,
                        d.name,
                        d.backdrop ?: d.poster,
                        d.poster ?: movie.icon,
                        listOfNotNull(
                            d.releaseDate?.take(4),
                            d.genre?.split(",")?.firstOrNull()?.trim(),
                            d.durationSecs?.let { formatDuration(it) },
                        ).joinToString("  \u2022  "),
                        d.plot,
                        movie.added,
                    )
                }
            }
        }
        // awaitAll keeps the order of recentMovies. Films whose details failed come back null and
        // are removed here.
        val featured = ids.awaitAll().filterNotNull()
        // backdrop already falls back to the poster, so only films with neither are skipped.
        // Existing entries in list stay in front.
        list += featured.filter { it.backdrop != null }
    }
}
