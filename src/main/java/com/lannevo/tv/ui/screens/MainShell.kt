/*
 * Builds the main screen around four tabs, with a TV layout (a side rail beside the content, which
 * is dimmed while the rail has focus) and a mobile layout (a floating bottom tab bar plus a top
 * action bar). MainShell collects the catalog, the profiles and the active profile id from the
 * repository. It keeps the selected tab index and each tab's scroll and category state, and passes
 * them into the local content function. That function shows loading, error or idle placeholders,
 * and renders a tab only when the catalog is Ready. On TV, picking a tab sets pendingTabFocus, and
 * a LaunchedEffect later moves focus into the content. SideRail reports its focus so MainShell can
 * dim the content and publish LocalRailExpanded.
 */
package com.lannevo.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History as FilledHistory
import androidx.compose.material.icons.filled.Search as FilledSearch
import androidx.compose.material.icons.filled.Settings as FilledSettings
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.CatalogState
import com.lannevo.tv.data.Profile
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.BrandMark
import com.lannevo.tv.ui.components.ErrorState
import com.lannevo.tv.ui.components.GlassBox
import com.lannevo.tv.ui.components.LoadingState
import com.lannevo.tv.ui.components.LocalRailExpanded
import com.lannevo.tv.ui.components.glassCapsule
import com.lannevo.tv.ui.components.requestFocusRetry
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.delay

/**
 * Coquille principale : rail latéral sur TV, barre d'onglets flottante et barre
 * d'actions en haut sur mobile.
 */
@Composable
fun MainShell(
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    onOpenCategory: (String, String) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHistory: () -> Unit = {},
    onOpenProfiles: () -> Unit = {},
) {
    // Three repository flows are collected with lifecycle awareness, so the shell recomposes
    // whenever the catalog, the profile list or the active id changes.
    val repo = LannevoApp.repo
    val state by repo.catalog.collectAsStateWithLifecycle()
    val profiles by repo.profiles.collectAsStateWithLifecycle()
    val activeId by repo.activeProfileId.collectAsStateWithLifecycle()
    // Null when the list is empty or no profile matches activeId; SideRail then shows the fallback
    // name "Profil" and ProfileAvatar receives null.
    val profile = profiles.firstOrNull { it.id == activeId }
    val isTv = LocalIsTv.current
    // Index into Tab.entries, saved across configuration changes. It must stay within 0..3, since
    // it is read as Tab.entries[tab]. Index 0 (HOME) is special for back handling, the
    // scrolled-to-top reset and the TopBar scrim.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Only remembered, not saved: the chosen movie, series and live categories survive tab
    // switches but not recreation of the activity.
    val st = remember { ShellState() }
    // Scroll states are hoisted here rather than inside each tab, so a tab that leaves composition
    // keeps its position when the user comes back to it.
    val homeList = rememberLazyListState()
    val moviesGrid = rememberLazyGridState()
    val seriesGrid = rememberLazyGridState()
    val liveList = rememberLazyListState()
    // One requester shared by all tabs, since only one tab is composed at a time. It is the target
    // of both the tab-change effect and the rail's move-to-content action.
    val contentFocus = remember { FocusRequester() }
    // Après un changement d'onglet (TV), le focus est rendu au contenu.
    var pendingTabFocus by rememberSaveable { mutableStateOf(true) }

    // On TV, Back from any tab other than home returns to home and re-queues content focus. On tab
    // 0 the handler is disabled, so Back falls through to outer handlers.
    if (isTv) {
        BackHandler(enabled = tab != 0) { tab = 0; pendingTabFocus = true }
    }

    // Keyed on a Boolean rather than on state itself, so refreshes inside Ready do not restart the
    // effect. Going from Loading to Ready does restart it, which delivers focus that was queued
    // before the catalog finished loading.
    LaunchedEffect(tab, state is CatalogState.Ready) {
        if (!isTv || !pendingTabFocus || state !is CatalogState.Ready) return@LaunchedEffect
        // The flag is cleared before any delay, so each tab selection asks for focus only once,
        // even if the effect is keyed again later.
        pendingTabFocus = false
        // Waits for the newly selected tab to compose and attach contentFocus before focus is
        // requested.
        delay(160)
        contentFocus.requestFocusRetry()
        if (tab == 0) {
            delay(80)
            // Only applies when home is already at its first item, in which case scrollToItem(0)
            // also clears any partial offset so the top of the home list is fully shown.
            if (homeList.firstVisibleItemIndex == 0) homeList.scrollToItem(0)
        }
    }

    // Local composable shared by both layouts; it reads tab, state, st and the scroll states from
    // the enclosing scope. insets is empty on TV and carries status-bar and bottom-bar space on
    // mobile.
    @Composable
    fun content(insets: PaddingValues) {
        Box(Modifier.fillMaxSize()) {
            when (val s = state) {
                is CatalogState.Loading -> LoadingState(s.step + "…")
                is CatalogState.Error -> ErrorState(s.message, onRetry = { repo.loadCatalog(false) })
                is CatalogState.Idle -> LoadingState("Initialisation…")
                is CatalogState.Ready -> {
                    val catalog = s.catalog
                    // On mobile, 56.dp matches the TopBar row height, so library and live lists
                    // start below the opaque bar. Home only gets bottom padding because its TopBar
                    // is a translucent scrim drawn over the content.
                    val listPadding = if (isTv) PaddingValues(top = 0.dp, bottom = 0.dp)
                    else PaddingValues(
                        top = insets.calculateTopPadding() + 56.dp,
                        bottom = insets.calculateBottomPadding(),
                    )
                    // Exhaustive over the four Tab values; an out-of-range tab index would throw
                    // here.
                    when (Tab.entries[tab]) {
                        Tab.HOME -> HomeTab(
                            catalog, homeList, PaddingValues(bottom = insets.calculateBottomPadding()),
                            onOpenMovie, onOpenSeries, onOpenCategory, contentFocus,
                        )
                        // Each library tab gets its own grid state and its category from
                        // ShellState, with a setter lambda so the tab can change the selection
                        // without owning it.
                        Tab.MOVIES -> LibraryTab(
                            "movie", catalog, moviesGrid, listPadding, st.movieCat, { st.movieCat = it },
                            onOpenMovie, onOpenSeries, contentFocus,
                        )
                        Tab.SERIES -> LibraryTab(
                            "series", catalog, seriesGrid, listPadding, st.seriesCat, { st.seriesCat = it },
                            onOpenMovie, onOpenSeries, contentFocus,
                        )
                        Tab.LIVE -> LiveTab(
                            catalog, liveList, listPadding, st.liveCat, { st.liveCat = it }, contentFocus,
                        )
                    }
                    // During a background refresh the Ready catalog stays on screen, and only a
                    // 2.dp bar under the status bar shows progress.
                    if (s.refreshing) {
                        LinearProgressIndicator(
                            modifier = Modifier.fillMaxWidth().statusBarsPadding().height(2.dp)
                                .align(Alignment.TopCenter),
                            color = LannevoColors.accent,
                            trackColor = Color.Transparent,
                        )
                    }
                }
            }
            // Mobile only; it is drawn after the content so it sits on top. Home passes no title
            // and gets the scrim, while other tabs show their label, for example tab 1 gives
            // "Films".
            if (!isTv) {
                TopBar(
                    if (tab != 0) Tab.entries[tab].label else null,
                    tab == 0,
                    profile, onOpenSearch, onOpenSettings, onOpenHistory, onOpenProfiles,
                )
            }
        }
    }

    if (isTv) {
        Box(Modifier.fillMaxSize().background(LannevoColors.bg)) {
            // Mirrors whether any rail item has focus. The content reads it through
            // LocalRailExpanded, and it also drives the veil below.
            var railExpanded by remember { mutableStateOf(false) }
            CompositionLocalProvider(LocalRailExpanded provides railExpanded) {
                // 76.dp is the collapsed rail width, so content starts at the collapsed rail's
                // right edge (12 + 76 = 88.dp). The expanded 224.dp rail overlays the content
                // instead of pushing it aside.
                Box(Modifier.fillMaxSize().padding(start = 76.dp + PanelMargin)) {
                    content(PaddingValues())
                }
            }
            // Voile sur le contenu tant que le rail est élargi.
            AnimatedVisibility(railExpanded, enter = fadeIn(), exit = fadeOut()) {
                // Its place in the Box puts the veil above the content but below SideRail, which
                // is declared after it.
                Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)))
            }
            // Declared last so it draws over both the content and the veil.
            SideRail(
                selected = tab,
                onSelect = { tab = it; pendingTabFocus = true },
                onOpenSearch = onOpenSearch,
                onOpenSettings = onOpenSettings,
                onOpenHistory = onOpenHistory,
                onOpenProfiles = onOpenProfiles,
                profile = profile,
                onMoveToContent = { runCatching { contentFocus.requestFocus() } },
                onRailFocus = { railExpanded = it },
                modifier = Modifier.align(Alignment.CenterStart).padding(PanelMargin),
            )
        }
    } else {
        Box(Modifier.fillMaxSize().background(LannevoColors.bg)) {
            // Insets are read here and passed down as padding. The extra 84.dp keeps list ends
            // clear of the floating tab bar, which sits 10.dp above the navigation bar.
            val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
            Box(Modifier.fillMaxSize()) {
                content(PaddingValues(top = statusTop, bottom = navBottom + 84.dp))
            }
            // Barre d'onglets flottante en bas d'écran.
            GlassBox(
                shape = RoundedCornerShape(26.dp),
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 16.dp, bottom = navBottom + 10.dp)
                    .fillMaxWidth(),
                tintAlpha = 0.5f,
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    Tab.entries.forEachIndexed { i, t ->
                        val sel = tab == i
                        Column(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(20.dp))
                                .glassCapsule(RoundedCornerShape(20.dp), selected = sel, focused = false)
                                .clickable { tab = i }
                                .padding(vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Icon(
                                if (sel) t.iconSelected else t.icon, contentDescription = t.label,
                                tint = if (sel) LannevoColors.text else LannevoColors.textDim,
                            )
                            Text(
                                t.label,
                                color = if (sel) LannevoColors.text else LannevoColors.textDim,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sidebar gauche (coin arrondi, GlassBox) limitée à la hauteur de l'écran.
 * [onRailFocus] signale que le rail a le focus (et s'élargit en overlay) ; [MainShell]
 * le fournit au contenu via LocalRailExpanded.
 */
@Composable
private fun SideRail(
    selected: Int, onSelect: (Int) -> Unit,
    onOpenSearch: () -> Unit, onOpenSettings: () -> Unit, onOpenHistory: () -> Unit,
    onOpenProfiles: () -> Unit,
    profile: Profile?,
    onMoveToContent: () -> Unit,
    onRailFocus: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Follows hasFocus of the whole rail, so moving between items keeps it expanded; the width
    // switches between 76.dp and 224.dp.
    var expanded by remember { mutableStateOf(false) }   // suit le focus des boutons
    val width = if (expanded) 224.dp else 76.dp
    val shape = RoundedCornerShape(26.dp)

    GlassBox(
        shape = shape,
        modifier = modifier
            .fillMaxHeight() // limité au viewport
            .width(width)
            .animateContentSize()
            .onFocusChanged { expanded = it.hasFocus; onRailFocus(it.hasFocus) },
        tintAlpha = if (expanded) 0.50f else 0.30f,
    ) {
        // ÉTAT REPOS : icônes seules. ÉTAT EXPAND : icône + label.
        // animateContentSize du conteneur anime le changement de largeur.
        Column(
            Modifier
                .fillMaxSize()
                .focusGroup() // regroupe le focus des items du rail
                .padding(horizontal = 10.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Marque AU-DESSUS des items.
            Row(Modifier.padding(start = 10.dp, bottom = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The brand mark follows the rail state. An emoji is appended only when the
                // current palette provides one.
                BrandMark(expanded = expanded, size = 30.dp)
                LannevoColors.current.emoji?.let {
                    Spacer(Modifier.width(6.dp)); Text(it, style = MaterialTheme.typography.titleMedium)
                }
            }
            // Profil actif : même capsule que les items du rail, clic = changement de profil.
            var profileFocused by remember { mutableStateOf(false) }
            // Tracks isFocused (its own focus, not a descendant's) so this capsule alone switches
            // to its focused look.
            Row(
                Modifier.fillMaxWidth().height(46.dp)
                    .onFocusChanged { profileFocused = it.isFocused }
                    .glassCapsule(RoundedCornerShape(14.dp), selected = false, focused = profileFocused)
                    .clickable(onClick = onOpenProfiles)
                    .padding(horizontal = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                ProfileAvatar(profile, size = 30.dp)
                // Name and hint are shown only while the rail is expanded, so the collapsed rail
                // keeps just the 30.dp avatar.
                if (expanded) {
                    Spacer(Modifier.width(12.dp))
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(profile?.name ?: "Profil",
                            color = if (profileFocused) LannevoColors.onInverse else LannevoColors.text,
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text("Changer de profil",
                            color = if (profileFocused) LannevoColors.onInverse.copy(alpha = 0.7f)
                            else LannevoColors.textDim,
                            style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // Items alignés à gauche.
            RailItem(Icons.Outlined.Search, Icons.Filled.FilledSearch, "Recherche", false, expanded, onOpenSearch)
            Spacer(Modifier.height(6.dp))
            // Tab items are generated in enum order, so rail order always matches the mobile bar
            // and the tab indexes.
            Tab.entries.forEachIndexed { i, t ->
                RailItem(t.icon, t.iconSelected, t.label, i == selected, expanded) {
                    // Déjà sélectionné : entre dans le contenu. Sinon, change d'onglet
                    // (le focus y retourne ensuite via pendingTabFocus).
                    if (i == selected) onMoveToContent() else onSelect(i)
                }
                Spacer(Modifier.height(6.dp))
            }
            RailItem(Icons.Outlined.History, Icons.Filled.FilledHistory, "Historique", false, expanded, onOpenHistory)
            // The weighted spacer takes all leftover height, pinning Settings to the bottom of the
            // full-height rail.
            Spacer(Modifier.weight(1f))
            RailItem(Icons.Outlined.Settings, Icons.Filled.FilledSettings, "Réglages", false, expanded, onOpenSettings)
        }
    }
}

/** Item du rail : icône alignée à gauche ; le label n'apparaît qu'à l'état expand. */
@Composable
private fun RailItem(
    icon: ImageVector, selectedIcon: ImageVector, label: String,
    selected: Boolean, expanded: Boolean, onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .height(46.dp) // hauteur identique repos/expand → l'icône ne bouge pas
            .onFocusChanged { focused = it.isFocused }
            .glassCapsule(RoundedCornerShape(14.dp), selected = selected, focused = focused)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Focus takes precedence over selection, so a focused selected item uses onInverse; items
        // that are neither use textMuted.
        val color = when {
            focused -> LannevoColors.onInverse
            selected -> LannevoColors.text
            else -> LannevoColors.textMuted
        }
        // The filled variant marks both the selected tab and the focused item.
        Icon(
            if (selected || focused) selectedIcon else icon, contentDescription = label,
            modifier = Modifier.size(26.dp), tint = color,
        )
        // The fixed 46.dp row height and the left-aligned icon mean expanding only adds the label
        // to the right, without moving the icon.
        if (expanded) {
            Spacer(Modifier.width(14.dp))
            Text(
                label, color = color, maxLines = 1,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}

/**
 * Barre d'actions plein écran (mobile) : recherche / historique / réglages
 * / avatar de profil, avec un scrim dégradé pour rester lisible en overlay.
 */
@Composable
private fun TopBar(
    title: String?, withScrim: Boolean, profile: Profile?,
    onOpenSearch: () -> Unit, onOpenSettings: () -> Unit, onOpenHistory: () -> Unit,
    onOpenProfiles: () -> Unit,
) {
    // Avec scrim : dégradé noir → transparent et icônes blanches. Sinon fond plein.
    val g = LannevoColors.current
    // Both branches are brushes so a single background call handles either case; the second is a
    // two-stop gradient of the same color, which gives a solid fill.
    val scrim = if (withScrim) Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent))
                else Brush.verticalGradient(listOf(LannevoColors.bg, LannevoColors.bg))
    val tint = if (withScrim) Color.White else LannevoColors.text
    // statusBarsPadding comes after background, so the scrim also covers the status bar area while
    // the row sits below it.
    Box(Modifier.fillMaxWidth().background(scrim).statusBarsPadding()) {
    Row(
        Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(Modifier.width(8.dp))
        BrandMark(expanded = true, size = 26.dp)
        g.emoji?.let { Spacer(Modifier.width(6.dp)); Text(it, style = MaterialTheme.typography.titleMedium) }
        // Librairie = marque seule (layout stable). Sections = nom en plus.
        if (title != null) {
            Spacer(Modifier.width(14.dp))
            Text(title, color = LannevoColors.text, style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.weight(1f))
        // focusScale = 1f keeps the icon buttons at their size when focused; only the avatar below
        // scales, by 1.08.
        IconButton(onClick = onOpenSearch, modifier = Modifier.tvFocus(CircleShape, focusScale = 1f)) {
            Icon(Icons.Outlined.Search, contentDescription = "Rechercher", tint = tint)
        }
        IconButton(onClick = onOpenHistory, modifier = Modifier.tvFocus(CircleShape, focusScale = 1f)) {
            Icon(Icons.Outlined.History, contentDescription = "Historique", tint = tint)
        }
        IconButton(onClick = onOpenSettings, modifier = Modifier.tvFocus(CircleShape, focusScale = 1f)) {
            Icon(Icons.Outlined.Settings, contentDescription = "Réglages", tint = tint)
        }
        // Avatar en bout de barre = accès changement de profil.
        Box(
            Modifier
                .padding(start = 4.dp, end = 6.dp)
                .tvFocus(CircleShape, focusScale = 1.08f)
                .clip(CircleShape)
                .clickable(onClick = onOpenProfiles),
        ) {
            ProfileAvatar(profile, size = 30.dp)
        }
    }
    }
}

/** Marge autour du rail flottant (TV), reprise par le contenu à sa droite. */
val PanelMargin = 12.dp

/** Onglets de la coquille, dans l'ordre du rail et de la barre ; l'index 0 est l'accueil. */
enum class Tab(val label: String, val icon: ImageVector, val iconSelected: ImageVector) {
    /**
     * Declaration order defines the saved tab index. HOME must stay first because index 0 controls
     * Back handling, the scroll reset and the TopBar scrim.
     */
    HOME("Accueil", Icons.Outlined.Home, Icons.Filled.Home),
    MOVIES("Films", Icons.Outlined.Movie, Icons.Filled.Movie),
    SERIES("Séries", Icons.Outlined.VideoLibrary, Icons.Filled.VideoLibrary),
    LIVE("Direct", Icons.Outlined.LiveTv, Icons.Filled.LiveTv),
}
