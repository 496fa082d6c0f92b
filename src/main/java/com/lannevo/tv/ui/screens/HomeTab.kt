/*
 * Builds the home screen as one lazy column: a paged hero carousel, then rows for resuming
 * playback, favourite titles, favourite channels, recommendations, recent and top-rated titles,
 * and movie and series category rails interleaved. HomeTab collects the repository's flows and
 * derives each row's list with remember, keyed on the catalog and the flows that row reads. Clicks
 * either go to the navigation callbacks or start playback through resume and ctx.play. HeroPager
 * publishes whether focus is inside the hero through heroFocusedState, which HomeTab's startup
 * effect reads while it retries focusing the hero. Every card registers with a shared FocusMemory
 * under a key from focusKey, so on TV the screen can try to put focus back on the same card when
 * it resumes.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Featured
import com.lannevo.tv.data.PlayKind
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.data.sortCategories
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.FocusMemory
import com.lannevo.tv.ui.components.FrostedBackdrop
import com.lannevo.tv.ui.components.LannevoImage
import com.lannevo.tv.ui.components.LandscapeCard
import com.lannevo.tv.ui.components.GlassButton
import com.lannevo.tv.ui.components.glassSource
import com.lannevo.tv.ui.components.hasHardwareBlur
import com.lannevo.tv.ui.components.rememberFocus
import com.lannevo.tv.ui.components.rememberFocusMemory
import com.lannevo.tv.ui.components.requestFocusRetry
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.localIsTv
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-level state shared across compositions: HeroPager copies its local hero-focus flag here on
 * each recomposition, and HomeTab's startup focus retry reads it as its success check.
 */
internal val heroFocusedState = mutableStateOf(false)

/**
 * contentFocus is attached to the primary button of the hero's current page, so requesting it
 * lands in the hero; listState is hoisted so the caller keeps the scroll position.
 */
@Composable
fun HomeTab(
    catalog: Catalog,
    listState: LazyListState,
    contentPadding: PaddingValues,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    onOpenCategory: (kind: String, categoryId: String) -> Unit,
    contentFocus: FocusRequester = remember { FocusRequester() },
) {
    // A single repository reached through the application object; each flow below is collected
    // with lifecycle awareness and drives recomposition when it emits.
    val repo = LannevoApp.repo
    val isTv = localIsTv.current
    val featured by repo.featured.collectAsStateWithLifecycle()
    val favorites by repo.favorites.collectAsStateWithLifecycle()
    val favCats by repo.favCats.collectAsStateWithLifecycle()
    val continueWatching by repo.progress.collectAsStateWithLifecycle()
    val playHistory by repo.history.collectAsStateWithLifecycle()
    val profiles by repo.profiles.collectAsStateWithLifecycle()
    val activeId by repo.activeProfileId.collectAsStateWithLifecycle()
    // Null when no profile matches the active id; the recommendation titles then fall back to the
    // generic wording.
    val activeName = profiles.firstOrNull { it.id == activeId }?.name

    // A non-null value opens the removal confirmation dialog at the bottom of this function;
    // setting it back to null closes it.
    var toRemoveProgress by remember { mutableStateOf<WatchProgress?>(null) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // stable slices of the catalog — avoid re-allocating on every recompose
    val recentMovies = remember(catalog) { catalog.recentMovies.take(30) }
    // Each rail shows at most the first 30 entries; shorter lists pass through unchanged.
    val recentSeries = remember(catalog) { catalog.recentSeries.take(30) }
    val topRatedMovies = remember(catalog) { catalog.topRatedMovies.take(30) }

    val focusMemory = rememberFocusMemory()

    // Favourites are strings of the form kind:id, e.g. "movie:42" keeps "42", parses to 42 and
    // looks up movieById[42]; ids the catalog no longer has are dropped by mapNotNull.
    val favMovies = remember(catalog, favorites) {
        favorites.filter { it.startsWith("movie:") }
            .mapNotNull { catalog.movieById[it.substringAfter(':').toIntOrNull()] }
    }
    val favSeries = remember(catalog, favorites) {
        favorites.filter { it.startsWith("series:") }
            .mapNotNull { catalog.seriesById[it.substringAfter(':').toIntOrNull()] }
    }
    // Same parsing with the "live:" prefix; the resulting channels feed the favourite-channel row.
    val favChannels = remember(catalog, favorites) {
        favorites.filter { it.startsWith("live:") }
            .mapNotNull { catalog.liveById[it.substringAfter(':').toIntOrNull()] }
    }
    // Only categories holding at least 4 movies become rails (a category with 3 is hidden, one
    // missing from the map counts as 0); ordering against the favourite categories is left to
    // sortCategories.
    val vodCategories = remember(catalog, favCats) {
        sortCategories(catalog.vodCategories.filter { (catalog.moviesByCategory[it.id]?.size ?: 0) >= 4 }, favCats, "vodcat")
    }
    val seriesCategories = remember(catalog, favCats) {
        sortCategories(catalog.seriesCategories.filter { (catalog.seriesByCategory[it.id]?.size ?: 0) >= 4 }, favCats, "sercat")
    }
    // Live entries whose channel is gone from the catalog are removed; movie and episode entries
    // are kept here and resolved only when clicked.
    val continueItems = remember(catalog, continueWatching) {
        continueWatching.filterNot { it.kind == PlayKind.LIVE && it.id !in catalog.liveById }
    }

    // Recommandations perso (films, séries) d'après l'historique et les lectures en cours.
    // Listes vides -> lignes masquées.
    val (recoMovies, recoSeries) = remember(catalog, playHistory, continueWatching) {
        // Returns a pair destructured into movies and series; it is recomputed whenever the
        // catalog, the history or the progress list changes.
        repo.recommendations(catalog, playHistory, continueWatching)
    }

    // si on est rentre juste apres avoir lance une video, on reprend la meme
    // carte au lieu de repartir au debut de la liste.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // TV only; the restore runs in this composable's scope each time the screen resumes, so
        // focus can return to the card that launched playback.
        if (isTv) scope.launch { restoreHomeFocus(focusMemory, contentFocus) }
    }

    // re-run quand le hero charge, TV only — le tel garde le scroll normal
    LaunchedEffect(featured.isNotEmpty()) {
        // The effect is keyed on featured.isNotEmpty(), so it runs once with an empty hero and
        // again when the featured list first arrives.
        if (!isTv) return@LaunchedEffect
        // delai pour laisser liste + focus graph se stabiliser
        delay(150)
        // When the focus memory's restore returns true, focus was put back on a remembered card
        // and the hero must not take it away.
        if (focusMemory.restoreRetry()) return@LaunchedEffect
        // An empty featured list means HeroPager draws only a placeholder, with no button holding
        // contentFocus.
        if (featured.isEmpty()) return@LaunchedEffect
        // focus hero si premiere passe non-restore
        requestFocusRetry(contentFocus) { heroFocusedState.value }
        // remet le defilement en haut apres le focus
        delay(80)
        // Only when the hero is still the first visible item, so focusing the button resets any
        // partial offset without jumping a user who has already scrolled down.
        if (listState.firstVisibleItemIndex == 0) {
            listState.scrollToItem(0)
        }
    }

    // capture le contenu comme source du verre
    LazyColumn(
        modifier = Modifier.fillMaxSize().glassSource(),
        state = listState,
        contentPadding = contentPadding,
    ) {
        // ── HÉROS ──
        item(key = "hero") {
            // Play on a movie fetches its details and starts playback; on a series it opens the
            // series screen instead. Info opens the details screen for either kind.
            HeroPager(
                items = featured,
                focusRequester = contentFocus,
                onPlay = { f ->
                    if (f.kind == PlayKind.MOVIE) {
                        // Any failure of the details call is swallowed by runCatching and nothing
                        // plays.
                        scope.launch { f.id.let { id -> runCatching { repo.movieDetails(id) }.getOrNull()?.let { ctx.play(PlayRequest.movie(it)) } } }
                    } else f.id.let(onOpenSeries)
                },
                onInfo = { f -> if (f.kind == PlayKind.MOVIE) f.id.let(onOpenMovie) else f.id.let(onOpenSeries) },
            )
        }

        // ── CONTINUER À REGARDER ──
        if (continueItems.isNotEmpty()) item(key = "continue") {
            // Added only when continueItems has entries, so an empty list hides the whole row
            // including its title.
            SectionTitle("Continuer à regarder")
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Progress is positionMs over durationMs, with the duration forced to at least 1
                // to avoid dividing by zero; 30 of 90 minutes gives about 0.33. Live entries get
                // no progress, no minutes line and no remove action.
                itemsIndexed(continueItems, key = { _, c -> c.key }) { _, wp ->
                    LandscapeCard(
                        image = wp.image,
                        title = wp.title,
                        subtitle = wp.subtitle,
                        progress = if (wp.kind == PlayKind.LIVE) null
                        else wp.positionMs.toFloat() / wp.durationMs.coerceAtLeast(1),
                        meta = if (wp.kind == PlayKind.LIVE) null
                        else "${((wp.positionMs / 60000)).coerceAtLeast(0)} min vues • ${remainingLabel(wp)}",
                        singleLine = wp.kind == PlayKind.LIVE,
                        modifier = Modifier.restorable(focusKey(wp.kind, wp.id), focusMemory),
                        onClick = { resume(ctx, wp, scope) },
                        onSecondary = if (wp.kind != PlayKind.LIVE) ({ toRemoveProgress = wp }) else null,
                    )
                }
            }
        }

        // ── FAVORIS ── (films + séries regroupés)
        if (favMovies.isNotEmpty() || favSeries.isNotEmpty()) item(key = "favorites") {
            // Movies and series share one row; their keys carry different prefixes so a movie and
            // a series with the same numeric id stay distinct.
            SectionTitle("Mes favoris")
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                itemsIndexed(favMovies, key = { _, m -> "fm${m.id}" }) { _, movie ->
                    LandscapeCard(movie.icon, movie.name, "Film", meta = null, modifier = Modifier.restorable(focusKey(PlayKind.MOVIE, movie.id), focusMemory)) { onOpenMovie(movie.id) }
                }
                // Series cards register their focus under the EPISODE kind with the series id.
                itemsIndexed(favSeries, key = { _, s -> "fs${s.id}" }) { _, s ->
                    LandscapeCard(s.backdrop, s.name, "Série", meta = s.genre, modifier = Modifier.restorable(focusKey(PlayKind.EPISODE, s.id), focusMemory)) { onOpenSeries(s.id) }
                }
            }
        }

        // ── CHAÎNES FAVORITES ── (zapping perso direct, EPG now)
        if (favChannels.isNotEmpty()) item(key = "fav_channels") {
            // Each card loads its own now-playing programme; clicking plays the channel directly
            // without opening a details screen.
            SectionTitle("Mes chaînes")
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                itemsIndexed(favChannels, key = { _, c -> "fc${c.id}" }) { _, ch ->
                    LiveMiniCard(
                        channelId = ch.id,
                        logo = repo.logoFor(ch),
                        channelName = ch.name,
                        modifier = Modifier.restorable(focusKey(PlayKind.LIVE, ch.id), focusMemory),
                    ) { ctx.play(PlayRequest.live(ch)) }
                }
            }
        }

        // ── RECOMMANDÉ POUR TOI ──
        if (recoMovies.isNotEmpty()) item(key = "reco_movies") {
            // The star marks recommendation rows; the title names the active profile when one is
            // known.
            SectionTitle(activeName?.let { "Recommandé pour $it — Films" } ?: "Recommandé pour toi — Films", fav = true)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                itemsIndexed(recoMovies, key = { _, m -> "rc${m.id}" }) { _, movie ->
                    LandscapeCard(movie.icon, movie.name, "Film", meta = null,
                        modifier = Modifier.restorable(focusKey(PlayKind.MOVIE, movie.id), focusMemory)) { onOpenMovie(movie.id) }
                }
            }
        }
        if (recoSeries.isNotEmpty()) item(key = "reco_series") {
            SectionTitle(activeName?.let { "Recommandé pour $it — Séries" } ?: "Recommandé pour toi — Séries", fav = true)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                itemsIndexed(recoSeries, key = { _, s -> "rs${s.id}" }) { _, s ->
                    LandscapeCard(s.backdrop, s.name, "Série", meta = s.genre,
                        modifier = Modifier.restorable(focusKey(PlayKind.EPISODE, s.id), focusMemory)) { onOpenSeries(s.id) }
                }
            }
        }

        // ── NOUVEAUTÉS (films) ──
        item(key = "recent_movies") {
            SectionTitle("Nouveautés — Films")
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Unlike the rows above, this row is always added, so an empty recentMovies list
                // still shows its title.
                itemsIndexed(recentMovies, key = { _, m -> m.id }) { _, m ->
                    LandscapeCard(m.icon, m.name, "Film", meta = null, modifier = Modifier.restorable(focusKey(PlayKind.MOVIE, m.id), focusMemory)) { onOpenMovie(m.id) }
                }
            }
        }

        // ── NOUVEAUTÉS (séries) ──
        item(key = "recent_series") {
            SectionTitle("Nouveautés — Séries")
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Also always added, even with no recent series.
                itemsIndexed(recentSeries, key = { _, s -> s.id }) { _, s ->
                    LandscapeCard(s.backdrop, s.name, "Série", meta = s.genre, modifier = Modifier.restorable(focusKey(PlayKind.EPISODE, s.id), focusMemory)) { onOpenSeries(s.id) }
                }
            }
        }

        // ── BIEN NOTÉS ──
        item(key = "top_rated") {
            SectionTitle("Les mieux notés", hot = true)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Rating is formatted to one decimal with the default locale, so 8.46 shows as "★
                // 8.5", or "★ 8,5" under a French locale; titles without a rating show "Film".
                itemsIndexed(topRatedMovies, key = { _, m -> m.id }) { _, m ->
                    LandscapeCard(m.icon, m.name, if (m.rating != null) "★ ${"%.1f".format(m.rating)}" else "Film", meta = null, modifier = Modifier.restorable(focusKey(PlayKind.MOVIE, m.id), focusMemory)) { onOpenMovie(m.id) }
                }
            }
        }

        // ── RAILS PAR CATÉGORIE (films & séries intercalés)
        val count = maxOf(vodCategories.size, seriesCategories.size)
        // Interleaves the two category lists by index: with 3 movie and 5 series categories, count
        // is 5, indexes 0 to 2 add a movie rail then a series rail, and indexes 3 and 4 add only
        // series rails.
        for (i in 0 until count) {
            vodCategories.getOrNull(i)?.let { cat ->
                item(key = "mc_${cat.id}") {
                    // Item keys use an "mc_" or "sc_" prefix so a movie and a series category
                    // sharing an id cannot collide.
                    HomeTabMovieRowItem(catalog, cat, onOpenCategory, focusMemory, onOpenMovie)
                }
            }
            seriesCategories.getOrNull(i)?.let { cat ->
                item(key = "sc_${cat.id}") {
                    HomeTabSeriesRowItem(catalog, cat, onOpenCategory, focusMemory, onOpenSeries)
                }
            }
        }

        // marge basse
        item("bottom") { Spacer(Modifier.height(86.dp)) }
    }

    // confirmation suppression d'un element "Continuer a regarder"
    toRemoveProgress?.let { wp ->
        AlertDialog(
            onDismissRequest = { toRemoveProgress = null },
            title = { Text("Retirer la lecture en cours ?") },
            text = { Text("${wp.title}${wp.subtitle?.let { "\n$it" } ?: ""}", color = LannevoColors.textMuted) },
            confirmButton = { TextButton(onClick = { repo.removeProgress(wp.key); toRemoveProgress = null }, modifier = Modifier.tvFocus(MaterialTheme.shapes.small, 1f)) { Text("Retirer") } },
            dismissButton = { TextButton(onClick = { toRemoveProgress = null }, modifier = Modifier.tvFocus(MaterialTheme.shapes.small, 1f)) { Text("Annuler") } },
            containerColor = LannevoColors.surfaceHigh.copy(alpha = 0.94f),
        )
    }
}

/** chaine favorite en miniature rails Home, EPG now+barre via repo.epg. */
@Composable
internal fun LiveMiniCard(
    channelId: Int,
    logo: String? = null,
    channelName: String = "",
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    height: Dp = 196.dp,
    onSecondary: (() -> Unit)? = null,
    // The names the resume row and the favourite-channel row use; each defaults to the one above.
    logoUrl: String? = logo, title: String = channelName, name: String = title, badge: String? = subtitle,
    onRemove: (() -> Unit)? = onSecondary, width: Dp = height * 16f / 9f,
    onClick: () -> Unit,
) {
    val repo = LannevoApp.repo
    // Programme guide data keyed by channel id, shared by every mini card.
    val epg by repo.epg.collectAsStateWithLifecycle()
    val nowSec = rememberNowSeconds()
    // Asks the repository for this channel's guide once per channel id; the card reads the result
    // through the collected epg flow.
    LaunchedEffect(channelId) { repo.requestEpg(channelId) }
    // Picks the programme whose interval contains nowSec, with the end excluded: with start 100
    // and end 200, nowSec 200 no longer matches. Null when no guide is loaded or nothing airs now,
    // which shows "En direct" and no progress.
    val now = epg[channelId]?.firstOrNull { it.start <= nowSec && nowSec < it.end }
    // Arguments are positional, so they must follow LandscapeCard's parameter order; the fifth
    // converts width back to a height, and with the 196 dp default, width 196×16/9 ≈ 348.4 dp
    // gives 196 dp again.
    LandscapeCard(
        logoUrl,
        name,
        now?.title ?: "En direct",
        modifier,
        width * 9f / 16f,
        now?.progressAt(nowSec),
        true,
        badge,
        onRemove,
        onClick,
    )
}

/**
 * Integer division rounds down and the result is raised to at least 1: 30 000 ms left gives 0,
 * shown as "1 min restantes"; a position past the duration also shows 1.
 */
internal fun remainingLabel(wp: WatchProgress): String {
    val mins = ((wp.durationMs - wp.positionMs) / 60000).coerceAtLeast(1)
    return "$mins min restantes"
}

/** relance la lecture d'un contenu en cours. */
fun resume(ctx: Context, wp: WatchProgress, scope: kotlinx.coroutines.CoroutineScope) {
    // Movies and episodes fetch details in a coroutine and resume at positionMs; live channels are
    // looked up synchronously and start with no position.
    val repo = LannevoApp.repo
    when (wp.kind) {
        PlayKind.MOVIE -> scope.launch {
            // A failed details call is swallowed and nothing plays.
            runCatching { repo.movieDetails(wp.id) }.getOrNull()?.let { ctx.play(PlayRequest.movie(it, wp.positionMs)) }
        }
        PlayKind.EPISODE -> scope.launch {
            // An episode without a seriesId cannot be resolved, so the launch ends silently.
            val sid = wp.seriesId ?: return@launch
            val details = runCatching { repo.seriesDetails(sid) }.getOrNull() ?: return@launch
            // Episodes are grouped by season in a map; flattening the values searches every season
            // for the saved episode id, and a missing episode ends the launch.
            val ep = details.episodes.values.flatten().find { it.id == wp.id } ?: return@launch
            ctx.play(PlayRequest.episode(details, ep, wp.positionMs))
        }
        // Nothing happens when no catalog is loaded or the channel id is absent from it.
        PlayKind.LIVE -> repo.currentCatalog?.liveById?.get(wp.id)?.let { ctx.play(PlayRequest.live(it)) }
    }
}

/**
 * carrousel hero en haut de l'accueil. Auto-scroll toutes les 7 secondes,
 * sauf quand le focus TV est dedans. Sans flou materiel, charge le backdrop
 * de la page courante pour la barre givree.
 */
@Composable
fun HeroPager(
    items: List<Featured>,
    focusRequester: FocusRequester,
    onPlay: (Featured) -> Unit,
    onInfo: (Featured) -> Unit,
) {
    // On TV the hero fills the screen height minus 56 dp (540 dp tall gives 484 dp); phones use a
    // fixed 480 dp.
    val isTv = localIsTv.current
    val screenH = LocalConfiguration.current.screenHeightDp
    // hero une fraction de l'écran — dominant plutôt qu'une mince tranche
    val heroHeight = (if (isTv) screenH - 56 else 480).dp
    // With no items a gradient box of the same height keeps the layout stable, but no button
    // exists to receive the caller's focus requester.
    if (items.isEmpty()) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(heroHeight)
                .background(Brush.verticalGradient(listOf(LannevoColors.surfaceHigh, LannevoColors.bg)))
        )
        return
    }
    // Page count is read through a lambda so it follows items.size.
    val pagerState = rememberPagerState { items.size }
    val context = LocalContext.current
    // focus dans le hero : met l'auto-scroll en pause sur TV
    val heroFocused = remember { mutableStateOf(false) }

    // sans flou materiel, charge le backdrop courant pour la barre givree
    LaunchedEffect(pagerState.currentPage, items) {
        // Devices with hardware blur need no bitmap.
        if (hasHardwareBlur) return@LaunchedEffect
        val featured = items.getOrNull(pagerState.currentPage) ?: return@LaunchedEffect
        val url = featured.backdrop ?: return@LaunchedEffect
        // Skips reloading when the frosted bar already holds this backdrop.
        if (FrostedBackdrop.key == url) return@LaunchedEffect
        // Decoding runs on the IO dispatcher; a null result leaves the previous bitmap in place.
        val bmp = withContext(Dispatchers.IO) { loadHeroBitmap(context, url) } ?: return@LaunchedEffect
        FrostedBackdrop.set(bmp, url)
    }

    // Written during every recomposition, so HomeTab's focus check sees the latest hero focus.
    heroFocusedState.value = heroFocused.value

    // auto-scroll — pause pendant focus TV
    LaunchedEffect(items.size) {
        while (true) {
            delay(7_000)
            if (items.size > 1 && !(isTv && heroFocused.value))
                // Wraps to the first page: with 5 items, page 4 advances to (4 + 1) % 5 = 0. With
                // one item, or on TV while focus is inside the hero, the tick is skipped.
                pagerState.animateScrollToPage((pagerState.currentPage + 1) % items.size)
        }
    }

    // hasFocus is true while any descendant is focused, so moving between the two buttons keeps
    // the hero marked as focused.
    Box(modifier = Modifier
        .fillMaxWidth()
        .onFocusChanged { heroFocused.value = it.hasFocus }
        // regroupe les elements focusables du hero
        .focusGroup(),
    ) {
        // On TV, touch swiping is off, so the d-pad moves between the buttons and pages change
        // only by auto-scroll.
        HorizontalPager(
            state = pagerState,
            // sur TV pas de swipe tactile — d-pad reserve pour boutons
            userScrollEnabled = !isTv,
            modifier = Modifier.fillMaxWidth(),
        ) { page ->
            val h = items[page]
            // Without hardware blur, only the current page reports its bounds, starting at x 0 and
            // the page's y in the root; at position (0, −120) with 1920×484 px, the rect spans y
            // −120 and 1920×484.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(heroHeight)
                // sans flou materiel, la page courante fournit les bornes de la barre givree
                .then(
                    if (hasHardwareBlur || page != pagerState.currentPage) Modifier else
                        Modifier.onGloballyPositioned { c ->
                            val pos = c.positionInRoot()
                            FrostedBackdrop.setBounds(
                                androidx.compose.ui.geometry.Rect(
                                    androidx.compose.ui.geometry.Offset(0f, pos.y),
                                    androidx.compose.ui.geometry.Size(pos.x + c.size.width, c.size.height.toFloat()),
                                ),
                            )
                        },
                )) {
                LannevoImage(url = h.backdrop, modifier = Modifier.fillMaxSize(), sizePx = 1280)
                // gradients — bas pour la lisibilite du texte, haut vers le bord
                // teintes depuis le bg du theme
                val bg = LannevoColors.bg
                // Light themes keep the top clear; dark themes darken it with 45% black.
                val isLightContent = LannevoColors.isLight
                Box(modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // Clear from 35%, then fading from 55% background at 62% to solid
                        // background at the bottom, so the hero blends into the rows below.
                        drawRect(Brush.verticalGradient(
                            0.0f to if (isLightContent) Color.Transparent else Color.Black.copy(alpha = 0.45f),
                            0.35f to Color.Transparent,
                            0.62f to bg.copy(alpha = 0.55f),
                            1f to bg)
                        )
                        // The left-side scrim fades to clear at the halfway point, behind the text
                        // panel that takes 60% of the width on TV.
                        if (isTv) {
                            // degrade a gauche sur TV pour la lisibilite du texte
                            drawRect(Brush.horizontalGradient(
                                0.0f to bg.copy(alpha = 0.85f),
                                0.5f to Color.Transparent)
                            )
                        }
                    })
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 20.dp, vertical = 20.dp)
                        // panneau de texte limite a la partie gauche sur TV
                        .fillMaxWidth(fraction = if (isTv) 0.6f else 1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("NOUVEAUTÉ", color = LannevoColors.accent,
                        style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(h.title, color = LannevoColors.text, fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.headlineLarge,
                        maxLines = 2, overflow = TextOverflow.Ellipsis)
                    val metaStr = h.meta
                    // A blank meta string hides the line and its spacer.
                    if (metaStr.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(metaStr, color = LannevoColors.textMuted,
                            style = MaterialTheme.typography.labelMedium)
                    }
                    // A null or blank plot hides the synopsis.
                    h.plot?.takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = LannevoColors.text.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Only the current page's primary button carries the requester, so
                        // requesting focus lands on the page being shown; for series this button's
                        // onPlay opens the series screen.
                        GlassButton(
                            text = if (h.kind == PlayKind.MOVIE) "Lecture" else "Voir la série",
                            // focusRequester attache au bouton de la page courante
                            modifier = if (page == pagerState.currentPage) Modifier.focusRequester(focusRequester) else Modifier,
                            icon = Icons.Filled.PlayArrow,
                            primary = true,
                            onClick = { onPlay(h) },
                        )
                        GlassButton(
                            text = "Infos",
                            icon = Icons.Outlined.Info,
                            onClick = { onInfo(h) },
                        )
                    }
                }
            }
        }
        // indicateurs alignés vers fond du carrousel
        if (items.size > 1) Row(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // The current page's dot is drawn 16 dp wide and opaque; the others are 5 dp at 35%
            // opacity.
            items.indices.forEach { i ->
                val active = i == pagerState.currentPage
                Box(Modifier
                    .size(width = if (active) 16.dp else 5.dp, height = 5.dp)
                    .background(if (active) Color.White else Color.White.copy(alpha = 0.35f), CircleShape))
            }
        }
    }
}

/** Titre de section de l'accueil ; [fav] le précède d'une étoile, [hot] d'une flamme. */
@Composable
fun SectionTitle(title: String, fav: Boolean = false, hot: Boolean = false) {
    Row(Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (fav || hot) {
            // When both flags are set, fav wins and the gold star is shown.
            Icon(if (fav) Icons.Filled.Star else Icons.Filled.Whatshot, null, Modifier.size(18.dp), tint = if (fav) LannevoColors.gold else LannevoColors.accent)
            Spacer(Modifier.width(6.dp))
        }
        Text(title, color = LannevoColors.text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    }
}

/** Clé de mémoire de focus d'un élément de l'accueil : son genre et son id, par exemple "movie:42". */
fun focusKey(kind: PlayKind, id: Any): String = "${kind.name.lowercase()}:$id"

/** Rattache la carte à la mémoire de focus de l'accueil sous [key]. */
fun Modifier.restorable(key: String, mem: FocusMemory): Modifier = rememberFocus(mem, key)
