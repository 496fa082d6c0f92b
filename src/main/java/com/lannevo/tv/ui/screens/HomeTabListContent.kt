/*
 * Builds the home screen's lazy list. HomeTabListContent stores every value the list needs. Used
 * as a function over LazyListScope, it hands them to homeTabListContent, which adds one keyed item
 * per row in a fixed order. The hero, recent, top rated and category rows are added every time,
 * while resume, favourites, favourite channels and recommendations are skipped when their lists
 * are empty.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Featured
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.Series
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.ui.components.ContentRow
import com.lannevo.tv.ui.components.FocusMemory
import kotlinx.coroutines.CoroutineScope

/** Home list content: holds the captured state and builds the list in [homeTabListContent]. */
class HomeTabListContent(
    val continueItems: List<WatchProgress>,
    val favMovies: List<Movie>,
    val favSeries: List<Series>,
    val favChannels: List<LiveChannel>,
    val recoMovies: List<Movie>,
    val recoSeries: List<Series>,
    val recentMovies: List<Movie>,
    val recentSeries: List<Series>,
    val contentFocus: FocusRequester,
    val scope: CoroutineScope,
    val repo: Repository,
    val ctx: Context,
    val onOpenSeries: (Int) -> Unit,
    val onOpenMovie: (Int) -> Unit,
    val featured: State<List<Featured>>,
    val catalog: Catalog,
    val mem: FocusMemory,
    val toRemoveProgress: MutableState<WatchProgress?>,
    val profileName: String,
    val topRatedMovies: List<Movie>,
    val vodCategories: List<Category>,
    val seriesCategories: List<Category>,
    val onOpenCategory: (String, String) -> Unit,
) : (LazyListScope) -> Any? {

    /**
     * Passes every captured value on in the order homeTabListContent declares, with the list scope
     * last. Lists of one type can swap and still compile, but fill the wrong rows.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        return homeTabListContent(
            continueItems, favMovies, favSeries, favChannels, recoMovies, recoSeries, recentMovies, recentSeries,
            contentFocus, scope, repo, ctx, onOpenSeries, onOpenMovie, featured, catalog, mem,
            toRemoveProgress, profileName, topRatedMovies, vodCategories, seriesCategories, onOpenCategory, listScope,
        )
    }
}

/**
 * The home list built from its row pieces, in the order of the lists: resume, favourite movies and
 * series, favourite channels, recommended movies and series, recent movies and series, then top
 * rated, movie and series categories. [toRemoveProgress] is the entry to remove and [onOpenCategory]
 * opens a category (kind, id).
 */
internal fun homeTabListContent(
    continueItems: List<WatchProgress>, favMovies: List<Movie>, favSeries: List<Series>, favChannels: List<LiveChannel>, recoMovies: List<Movie>,
    recoSeries: List<Series>, recentMovies: List<Movie>, recentSeries: List<Series>, contentFocus: FocusRequester,
    scope: CoroutineScope, repo: Repository, ctx: Context, onOpenSeries: (Int) -> Unit, onOpenMovie: (Int) -> Unit,
    featured: State<List<Featured>>, catalog: Catalog, mem: FocusMemory, toRemoveProgress: MutableState<WatchProgress?>, profileName: String,
    topRatedMovies: List<Movie>, vodCategories: List<Category>, seriesCategories: List<Category>, onOpenCategory: (String, String) -> Unit, listScope: LazyListScope,
): Any? = with(listScope) {
    // The hero is always the first item, so it exists even when featured is empty.
    item(key = "hero") { HomeTabItem(contentFocus, scope, repo, ctx, onOpenSeries, onOpenMovie, featured) }
    // The resume row receives toRemoveProgress, the shared state naming the entry to remove.
    if (continueItems.isNotEmpty()) item(key = "resume") {
        HomeTabResumeRow(continueItems, toRemoveProgress, catalog, mem, ctx, scope, repo)
    }
    // One favourites row covers both lists, so it appears when either is non-empty and may show
    // only movies or only series.
    if (favMovies.isNotEmpty() || favSeries.isNotEmpty()) item(key = "favorites") {
        // The built row value is called with the item scope to emit its content.
        FavoriteRowItem(favMovies, favSeries, mem, onOpenMovie, onOpenSeries)(this)
    }
    if (favChannels.isNotEmpty()) item(key = "fav_channels") { FavoriteChannelRowItem(favChannels, repo, mem, ctx)(this) }
    if (recoMovies.isNotEmpty()) item(key = "reco_movies") { RecommendedMovieRowItem(profileName, recoMovies, mem, onOpenMovie)(this) }
    if (recoSeries.isNotEmpty()) item(key = "reco_series") {
        // Remembered on mem and onOpenSeries so that recomposition reuses the same card builder
        // instead of making a new one.
        val card = remember(mem, onOpenSeries) { RecommendedSeriesCard(mem, onOpenSeries) }
        // With the profile name Kids, the title reads Séries pour Kids.
        ContentRow(title = "Séries pour $profileName", items = recoSeries, keyOf = { it.id }) { card(it) }
        Spacer(Modifier.height(12.dp))
    }
    // The recent and top rated rows are added even when their lists are empty; what shows then is
    // left to each row.
    item(key = "recent_movies") { RecentMoviesRow(recentMovies, mem, onOpenMovie)(this) }
    item(key = "recent_series") { RecentSeriesRow(recentSeries, mem, onOpenSeries)(this) }
    item(key = "top_rated") { TopRatedMoviesRow(topRatedMovies, mem, onOpenMovie)(this) }
    // The prefixes keep movie and series categories apart: category id 7 gives mc_7 here and sc_7
    // below. Lazy list keys must be unique, so ids within each list must not repeat.
    for (cat in vodCategories) item(key = "mc_${cat.id}") { HomeTabMovieRowItem(catalog, cat, onOpenCategory, mem, onOpenMovie) }
    // Series category rows come last, after all movie categories, in the order of
    // seriesCategories.
    for (cat in seriesCategories) item(key = "sc_${cat.id}") { HomeTabSeriesRowItem(catalog, cat, onOpenCategory, mem, onOpenSeries) }
}
