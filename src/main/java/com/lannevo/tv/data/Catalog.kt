package com.lannevo.tv.data

/**
 * Everything the provider has, with derived indexes.
 */
data class Catalog(
    val liveCategories: List<Category> = emptyList(),
    val vodCategories: List<Category> = emptyList(),
    val seriesCategories: List<Category> = emptyList(),

    val live: List<LiveChannel> = emptyList(),
    val movies: List<Movie> = emptyList(),
    val series: List<Series> = emptyList(),
) {
    // ---- Derived indexes (built once on first access) ----
    val moviesByCategory: Map<String, List<Movie>> by lazy { movies.groupBy { it.categoryId.orEmpty() } }
    val seriesByCategory: Map<String, List<Series>> by lazy { series.groupBy { it.categoryId.orEmpty() } }
    val liveByCategory: Map<String, List<LiveChannel>> by lazy { live.groupBy { it.categoryId.orEmpty() } }
    /**
     * On duplicate ids the last item in the list wins.
     */
    val movieById: Map<Int, Movie> by lazy { movies.associateBy { it.id } }
    val seriesById: Map<Int, Series> by lazy { series.associateBy { it.id } }
    val liveById: Map<Int, LiveChannel> by lazy { live.associateBy { it.id } }

    /** Folded names paired with their items, for search. */
    val movieIndex: List<Pair<String, Movie>> by lazy { movies.map { foldName(it.name) to it } }
    val seriesIndex: List<Pair<String, Series>> by lazy { series.map { foldName(it.name) to it } }
    val liveIndex: List<Pair<String, LiveChannel>> by lazy { live.map { foldName(it.name) to it } }

    /** Newest additions across the whole catalogue. */
    val recentMovies: List<Movie> by lazy { movies.sortedByDescending { it.added } }
    val recentSeries: List<Series> by lazy { series.sortedByDescending { it.lastModified } }
    /** Titles rated 7 or higher, best first, at most 60. */
    val topRatedMovies: List<Movie> by lazy {
        // A missing rating counts as 0.0, so unrated titles never qualify.
        movies.filter { (it.rating ?: 0.0) >= 7.0 }
            .sortedByDescending { it.rating ?: 0.0 }
            .take(60)
    }

    /** Per-category lists, newest first. */
    val moviesByCategoryRecent: Map<String, List<Movie>> by lazy {
        // The sort is stable, so equal timestamps keep the provider's order.
        moviesByCategory.mapValues { (_, v) -> v.sortedByDescending { it.added } }
    }
    val seriesByCategoryRecent: Map<String, List<Series>> by lazy {
        seriesByCategory.mapValues { (_, v) -> v.sortedByDescending { it.lastModified } }
    }

    /**
     * Touches every lazy index so they are built now rather than on first use.
     */
    fun warmUp() {
        // moviesByCategory and seriesByCategory are built through their Recent variants below.
        movieById; seriesById; liveById; liveByCategory
        recentMovies; recentSeries; topRatedMovies
        moviesByCategoryRecent; seriesByCategoryRecent
        movieIndex; seriesIndex; liveIndex
    }

    /**
     * Categories are ignored, so a catalogue with only categories still counts as empty.
     */
    val isEmpty: Boolean
        get() = live.isEmpty() && movies.isEmpty() && series.isEmpty()

    /** Cheap checksum over sizes, ids and newest timestamps. */
    fun fingerprint(): Long {
        // Worked example: 2 live, 3 movies, 1 series gives 62 + 3,000,009 + 7 = 3,000,078. Id sums
        // ignore order, so a reshuffled list keeps the same value, and Long overflow wraps
        // silently.
        var h = live.size.toLong() * 31 + movies.size.toLong() * 1_000_003 + series.size.toLong() * 7
        h += movies.sumOf { it.id.toLong() }
        h += series.sumOf { it.id.toLong() * 3 }
        h += live.sumOf { it.id.toLong() * 5 }
        // An empty list adds 0 instead of failing.
        h += movies.maxOfOrNull { it.added } ?: 0L
        h += series.maxOfOrNull { it.lastModified } ?: 0L
        return h
    }
}
