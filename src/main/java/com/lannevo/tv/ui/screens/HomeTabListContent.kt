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
    val continueItems: List<*>,
    val favMovies: List<*>,
    val favSeries: List<*>,
    val favChannels: List<*>,
    val recoMovies: List<*>,
    val recoSeries: List<*>,
    val recentMovies: List<*>,
    val recentSeries: List<*>,
    val contentFocus: FocusRequester,
    val scope: CoroutineScope,
    val repo: Repository,
    val ctx: Context,
    val onOpenSeries: (Int) -> Unit,
    val onOpenMovie: (Int) -> Unit,
    val featured: State<List<Featured>>,
    val catalog: Catalog,
    val mem: FocusMemory,
    val toRemoveProgress: MutableState<*>,
    val profileName: String,
    val topRatedMovies: List<*>,
    val vodCategories: List<*>,
    val seriesCategories: List<*>,
    val callback: Function2<*, *, *>,
) : (LazyListScope) -> Any? {

    /**
     * Passes every captured value on in the order homeTabListContent declares, with the list scope
     * last. The lists share one type, so swapping two still compiles but fills the wrong rows.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        // The result of homeTabListContent is returned unchanged to the caller.
        return homeTabListContent(
            continueItems, favMovies, favSeries, favChannels, recoMovies, recoSeries, recentMovies, recentSeries,
            contentFocus, scope, repo, ctx, onOpenSeries, onOpenMovie, featured, catalog, mem,
            toRemoveProgress, profileName, topRatedMovies, vodCategories, seriesCategories, callback, listScope,
        )
    }
}

/**
 * The home list built from its row pieces, in the order of the lists: resume, favourite movies and
 * series, favourite channels, recommended movies and series, recent movies and series, then top
 * rated, movie and series categories. [toRemoveProgress] is the entry to remove and [callback]
 * opens a category (kind, id).
 */
@Suppress("UNCHECKED_CAST")
internal fun homeTabListContent(
    continueItems: List<*>, favMovies: List<*>, favSeries: List<*>, favChannels: List<*>, recoMovies: List<*>,
    recoSeries: List<*>, recentMovies: List<*>, recentSeries: List<*>, contentFocus: FocusRequester,
    scope: CoroutineScope, repo: Repository, ctx: Context, onOpenSeries: (Int) -> Unit, onOpenMovie: (Int) -> Unit,
    featured: State<List<Featured>>, catalog: Catalog, mem: FocusMemory, toRemoveProgress: MutableState<*>, profileName: String,
    topRatedMovies: List<*>, vodCategories: List<*>, seriesCategories: List<*>, callback: Function2<*, *, *>, listScope: LazyListScope,
): Any? = with(listScope) {
    val onOpenCategory = callback as (String, String) -> Unit
    item(key = "hero") { HomeTabItem(contentFocus, scope, repo, ctx, onOpenSeries, onOpenMovie, featured) }
    if (continueItems.isNotEmpty()) item(key = "resume") {
        HomeTabResumeRow(continueItems as List<WatchProgress>, toRemoveProgress as MutableState<WatchProgress?>, catalog, mem, ctx, scope, repo)
    }
    if (favMovies.isNotEmpty() || favSeries.isNotEmpty()) item(key = "favorites") {
        FavoriteRowItem(favMovies as List<Movie>, favSeries as List<Series>, mem, onOpenMovie, onOpenSeries)(this)
    }
    if (favChannels.isNotEmpty()) item(key = "fav_channels") { FavoriteChannelRowItem(favChannels as List<LiveChannel>, repo, mem, ctx)(this) }
    if (recoMovies.isNotEmpty()) item(key = "reco_movies") { RecommendedMovieRowItem(profileName, recoMovies as List<Movie>, mem, onOpenMovie)(this) }
    if (recoSeries.isNotEmpty()) item(key = "reco_series") {
        val card = remember(mem, onOpenSeries) { RecommendedSeriesCard(mem, onOpenSeries) }
        ContentRow(title = "Séries pour $profileName", items = recoSeries as List<Series>, keyOf = { it.id }) { card(it) }
        Spacer(Modifier.height(12.dp))
    }
    item(key = "recent_movies") { RecentMoviesRow(recentMovies as List<Movie>, mem, onOpenMovie)(this) }
    item(key = "recent_series") { RecentSeriesRow(recentSeries as List<Series>, mem, onOpenSeries)(this) }
    item(key = "top_rated") { TopRatedMoviesRow(topRatedMovies as List<Movie>, mem, onOpenMovie)(this) }
    for (cat in vodCategories as List<Category>) item(key = "mc_${cat.id}") { HomeTabMovieRowItem(catalog, cat, onOpenCategory, mem, onOpenMovie) }
    for (cat in seriesCategories as List<Category>) item(key = "sc_${cat.id}") { HomeTabSeriesRowItem(catalog, cat, onOpenCategory, mem, onOpenSeries) }
}
