/*
 * Lays out the movies or series library tab. The categories are sorted against the favorite set.
 * They are grouped by platform, with title counts read from the catalog's by-category maps. The
 * selection string filters the recent titles: null means all titles, "plat:ID" means every
 * category of one platform, and any other value is a single category id. On TV,
 * CategoryColumnContent draws a side column through CategoryColumn and CategoryRow. On mobile, a
 * chip row is the first item of the grid. Favorites are stored in the repository under prefix:id
 * keys.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.Catalog
import com.lannevo.tv.data.Category
import com.lannevo.tv.data.Platform
import com.lannevo.tv.data.PlatformGroup
import com.lannevo.tv.data.Platforms
import com.lannevo.tv.data.groupByPlatform
import com.lannevo.tv.data.sortCategories
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.GlassBox
import com.lannevo.tv.ui.components.LannevoChip
import com.lannevo.tv.ui.components.clickAndLongPress
import com.lannevo.tv.ui.components.rememberFocusMemory
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors

/**
 * Onglet Films ou Séries ([kind] "movie" ou "series") : catégories (favorites d'abord, appui long
 * pour les épingler), plateformes et « Tout », puis la grille d'affiches de la sélection, les plus
 * récentes d'abord. Sur TV les catégories forment une colonne à gauche, sur mobile une rangée de
 * pastilles au-dessus de la grille. Une sélection "plat:ID" réunit les catégories d'une plateforme.
 */
@Composable
fun LibraryTab(
    kind: String,
    catalog: Catalog,
    gridState: LazyGridState,
    contentPadding: PaddingValues,
    selectedCategory: String?,
    onSelectCategory: (String?) -> Unit,
    onOpenMovie: (Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
    contentFocus: FocusRequester,
) {
    val repo = LannevoApp.repo
    val isTv = LocalIsTv.current
    // Favorite keys are collected as state, so pinning a category recomposes the tab and re-sorts
    // the categories.
    val favCats by repo.favCats.collectAsStateWithLifecycle()
    val mem = rememberFocusMemory()
    val isSeries = kind == "series"
    // The prefix keeps favorite keys apart by kind, so category 12 is "vodcat:12" for movies and
    // "sercat:12" for series.
    val prefix = if (isSeries) "sercat" else "vodcat"
    // The list is recomputed when the catalog, the favorites or the kind changes.
    val categories = remember(catalog, favCats, isSeries) {
        sortCategories(if (isSeries) catalog.seriesCategories else catalog.vodCategories, favCats, prefix)
    }
    val groups = remember(categories) {
        // The count callback returns the number of titles in the by-category map for an id, or 0
        // when the id is absent.
        groupByPlatform(categories) { id -> (if (isSeries) catalog.seriesByCategory[id] else catalog.moviesByCategory[id])?.size ?: 0 }
    }
    val items = remember(catalog, isSeries, selectedCategory, groups) {
        // A null ids value means no filter is applied.
        val ids = when {
            selectedCategory == null -> null
            // For example, "plat:7" takes the group whose platform id is 7 and collects the ids of
            // its categories. An unknown platform gives an empty set, so the grid is empty.
            selectedCategory.startsWith("plat:") ->
                groups.find { "plat:${it.platform.id}" == selectedCategory }?.categories.orEmpty().map { it.id }.toSet()
            else -> setOf(selectedCategory)
        }
        // Filtering keeps the order of the recent lists. The last GridItem argument marks the item
        // as a series.
        if (isSeries) catalog.recentSeries.filter { ids == null || it.categoryId in ids }.map { GridItem(it.id, it.name, it.cover, it.rating, true) }
        else catalog.recentMovies.filter { ids == null || it.categoryId in ids }.map { GridItem(it.id, it.name, it.icon, it.rating, false) }
    }
    // Toggles the same prefix:id key that the star and the sort read.
    val onToggleFav: (String) -> Unit = { id -> repo.toggleFavCat("$prefix:$id") }
    // The Unit key makes this run once each time the tab enters composition, and only on TV. The
    // effect passes the tab's memory and the content requester to libraryTabFocusRestore.
    LaunchedEffect(Unit) { if (isTv) libraryTabFocusRestore(mem, contentFocus) }

    Row(Modifier.fillMaxSize()) {
        // The TV column has a fixed width of 260dp, fills the height and has vertical margins of
        // PanelMargin.
        if (isTv) GlassBox(RoundedCornerShape(22.dp), Modifier.width(260.dp).fillMaxHeight().padding(vertical = PanelMargin), tintAlpha = 0.3f) {
            // The holder is built and called at once. contentFocus becomes the column's
            // firstFocus, so the "Tout" row carries the requester that the caller holds.
            CategoryColumnContent(
                if (isSeries) "Séries" else "Films", prefix, categories, "Tout", selectedCategory, favCats,
                { Platforms.detect(it.name) }, onSelectCategory, contentFocus, groups, onToggleFav, Modifier,
            )()
        }
        // weight(1f) gives the grid the width left after the column, or the full width on mobile.
        // The caller owns the grid state and passes it in. The caller's top and bottom padding are
        // extended by 12dp and 16dp.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(if (isTv) 150.dp else 110.dp),
            modifier = Modifier.weight(1f),
            state = gridState,
            contentPadding = PaddingValues(
                start = 16.dp, end = 16.dp,
                top = contentPadding.calculateTopPadding() + 12.dp, bottom = contentPadding.calculateBottomPadding() + 16.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // On mobile, the chips are a single full-width grid item, so they scroll with the
            // posters.
            if (!isTv) item(key = "chips", span = { GridItemSpan(maxLineSpan) }) {
                GridHeaderItem {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item(key = "all") { LibraryTabAllChip(selectedCategory, onSelectCategory)(this) }
                        // The platform chip keys use the same "plat:ID" form as the selection
                        // strings.
                        items(groups.size, key = { "plat:${groups[it].platform.id}" }) { ListItemContent(groups, selectedCategory, onSelectCategory)(this, it) }
                        // The chip keys are raw category ids in the same LazyRow as "all" and the
                        // "plat:" keys, so ids must not take either form.
                        items(categories, key = { it.id }) { c ->
                            val fav = "$prefix:${c.id}" in favCats
                            // A favorite category gets a "★ " prefix on its label. A long press
                            // toggles its pin, and a click selects it.
                            LannevoChip(
                                if (fav) "★ ${c.name}" else c.name, selectedCategory == c.id,
                                onLongClick = ToggleCategoryFavorite(repo, prefix, c), onClick = SelectCategoryAction(onSelectCategory, c),
                            )
                        }
                    }
                }(this)
            }
            // Grid keys are title ids, so the posters keep their item state when the filter
            // changes.
            items(items.size, key = { items[it].id }) { GridItemContent(items, mem, onOpenSeries, onOpenMovie)(this, it) }
        }
    }
}

/**
 * Colonne des catégories (TV) : [title], la ligne [allLabel] qui porte [firstFocus], les
 * plateformes, puis les catégories, dont les favorites ([favKeyPrefix]:id dans [favs]) portent une
 * étoile ; un appui long les épingle par [onToggleFav].
 */
@Composable
internal fun CategoryColumn(
    title: String, favKeyPrefix: String, categories: List<Category>, allLabel: String, selected: String?,
    favs: Set<String>, platformOf: (Category) -> Platform? = NoCategoryPlatform, onSelect: (String?) -> Unit,
    firstFocus: FocusRequester, platformGroups: List<PlatformGroup> = emptyList(), onToggleFav: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The column scrolls on its own, apart from the grid. Its rows are the title, "all", the
    // platforms and then the categories.
    LazyColumn(
        modifier.fillMaxHeight(),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        item(key = "title") {
            Text(title, Modifier.padding(start = 12.dp, bottom = 8.dp), color = LannevoColors.text,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }
        // The "all" row is the one that receives firstFocus.
        item(key = "all") { CategoryAllRowContent(allLabel, selected, firstFocus, onSelect)(this) }
        // Platform rows select "plat:ID", the same form that LibraryTab's filter parses.
        items(platformGroups, key = { "plat:${it.platform.id}" }) { g ->
            CategoryPlatformRowContent(g.platform.name, selected, "plat:${g.platform.id}", onSelect)(this)
        }
        // Category rows are keyed by id, so rows that the favorite sort moves keep their item
        // state.
        items(categories.size, key = { categories[it].id }) {
            CategoryItemContent(categories, favs, favKeyPrefix, selected, platformOf, onSelect, onToggleFav)(this, it)
        }
    }
}

/**
 * Une ligne de la colonne des catégories : logo de [platform] s'il y en a un, [label], et une étoile
 * si [isFavorite]. Un appui long appelle [onToggleFavorite], sauf si [isFavorite] est null (ligne
 * qui ne s'épingle pas).
 */
@Composable
internal fun CategoryRow(
    label: String, selected: Boolean, isFavorite: Boolean?, platform: Platform?, onSelect: () -> Unit,
    onToggleFavorite: () -> Unit = {}, modifier: Modifier = Modifier,
) {
    // The focus decoration, the clip and the background share one shape, so the highlight and the
    // fill match.
    val shape = RoundedCornerShape(12.dp)
    // A selected row shows onAccent text on the accent fill.
    val color = if (selected) LannevoColors.onAccent else LannevoColors.text
    // The padding comes last in the chain, so the click area includes it. A null isFavorite passes
    // no long-press handler.
    Row(
        modifier.fillMaxWidth().tvFocus(shape, 1f, borderColor = LannevoColors.accent).clip(shape)
            .background(if (selected) LannevoColors.accent else Color.Transparent)
            .clickAndLongPress(onLongPress = if (isFavorite != null) onToggleFavorite else null, onClick = onSelect)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The platform logo and an 8dp gap appear only for rows that have a platform.
        if (platform != null) {
            Image(painterResource(platform.logoRes), null, Modifier.height(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        // weight(1f) pushes the star to the end, and a long label is cut to one line with an
        // ellipsis.
        Text(label, Modifier.weight(1f), color = color, maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium)
        // The star appears only when isFavorite is true. A selected row tints it with the text
        // color instead of gold.
        if (isFavorite == true) Icon(Icons.Filled.Star, "Favori", Modifier.size(16.dp), tint = if (selected) color else LannevoColors.gold)
    }
}
