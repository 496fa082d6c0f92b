/*
 * Shows one movie's details screen and its helper composables. Details load from the repository,
 * keyed by the movie id and a retry counter. While they load, the cached catalog entry supplies a
 * placeholder image; if loading fails with nothing loaded, an error view with retry is shown
 * instead. Once details exist, the screen lays out a TV or a mobile layout, then a row of up to 20
 * same-category suggestions. Favourite and progress state come from repository flows, matched on
 * the key "movie:<id>". The helpers below draw the metadata row, chips, action circles, info lines
 * and the expandable synopsis.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.formatDuration
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.components.ErrorState
import com.lannevo.tv.ui.components.GlassBox
import com.lannevo.tv.ui.components.LannevoImage
import com.lannevo.tv.ui.components.LoadingState
import com.lannevo.tv.ui.components.requestFocusRetry
import com.lannevo.tv.ui.components.tvFocus
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.delay

/**
 * Fiche d'un film : détails chargés depuis le dépôt, mise en page TV ou mobile,
 * suivie des suggestions de la même catégorie.
 */
@Composable
fun MovieDetailScreen(id: Int, onBack: () -> Unit, onOpenMovie: (Int) -> Unit) {
    val repo = LannevoApp.repo
    var details by remember { mutableStateOf<MovieDetails?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Counter that only serves as a key of the loading effect: the error view's retry increments
    // it, which restarts the load for the same id.
    var reloadKey by remember { mutableStateOf(0) }

    // Lifecycle-aware collection, so the favourite mark and progress recompose whenever the
    // repository flows emit, and stop updating while the screen is below the started state.
    val favoritesState = repo.favorites.collectAsStateWithLifecycle()
    val progressState = repo.progress.collectAsStateWithLifecycle()
    val favorites = favoritesState.value
    val progressList = progressState.value
    val catalog = repo.currentCatalog

    // Métadonnées disponibles du cache (avant les détails réseau).
    val movie = catalog?.movieById?.get(id)

    val context = LocalContext.current
    val isTv = LocalIsTv.current

    val focusReq = remember { FocusRequester() }
    // Shared flag handed to requestFocusRetry as its condition and passed to the action
    // composables, so both sides read and write the same state.
    val savedFocus = remember { mutableStateOf(false) }

    // Runs again on a new id or on a retry. details is not cleared first, so after an id change
    // the previous film stays on screen until the new load succeeds. A failure then leaves those
    // old details visible, because the error branch below needs d == null. A null exception
    // message becomes "Erreur".
    LaunchedEffect(id, reloadKey) {
        error = null
        try { details = repo.movieDetails(id) } catch (e: Exception) { error = e.message ?: "Erreur" }
    }

    // Sur TV : focus sur l'action principale puis remontée en haut à l'arrivée de la fiche.
    val listState = rememberLazyListState()
    // The key is a Boolean, so this runs when details go from absent to present, not when one
    // loaded film replaces another. Focus is requested before the scroll to item 0, so the list
    // still ends at the top if moving focus had scrolled it.
    LaunchedEffect(details != null) {
        if (isTv && details != null) {
            delay(120)
            focusReq.requestFocusRetry { savedFocus.value }
            delay(80)
            listState.scrollToItem(0)
        }
    }

    // Local copy of the delegated state, so the when branches can smart-cast it to non-null.
    val d = details

    // For id 42 the key is "movie:42". The same string is looked up in the favourites list and in
    // the progress entries.
    val favKey = "movie:$id"
    val isFav = favorites.any { it == favKey }
    val prog = progressList.firstOrNull { it.key == favKey }

    Box(Modifier.fillMaxSize().background(LannevoColors.bg)) {
        when {
            // The error view is chosen only while no details are loaded. Retrying bumps reloadKey.
            d == null && error != null -> ErrorState(error!!, onRetry = { reloadKey++ }) // erreur + réessayer
            // Loading layout: a 16:9 header shows the cached icon, or nothing when the film is
            // missing from the catalog. A gradient fades it into the background, and the loading
            // message sits below.
            d == null -> Column(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f), contentAlignment = Alignment.TopStart) {
                    LannevoImage(movie?.icon, Modifier.fillMaxSize())
                    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, LannevoColors.bg))))
                }
                LoadingState(message = "Chargement de la fiche…")
            }
            else -> {
                // Suggestions sur la catégorie du film (ou de son cache), mélangées aléatoirement.
                val suggestions = remember(d, catalog) {
                    val catId = d.categoryId ?: movie?.categoryId
                    val group = catId?.let { catalog?.moviesByCategory?.get(it) }.orEmpty()
                    group.filter { m -> m.id != d.id }.shuffled().take(20)
                }
                LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 32.dp),
                ) {
                    // On TV the hero receives focusReq and the favourite state. On mobile the same
                    // arguments go to the action block placed after the info block.
                    if (isTv) {
                        item { MovieDetailHero(d, movie, prog, focusReq, context, isFav, repo, favKey, savedFocus) }
                        item { MovieDetailScreenItemContent(d)(this) }
                    } else {
                        // Mobile : informations puis actions.
                        item { MovieDetailInfo(isTv, d, movie) }
                        item { MovieDetailItemContent(d, prog, focusReq, context, isFav, repo, favKey, savedFocus) }
                    }
                    // Called in the LazyColumn's list scope, so the suggestions are added as list
                    // content after the detail items.
                    SimilarRow(suggestions, onOpenMovie)
                }
            }
        }

        // Bouton retour superposé en haut à gauche.
        BackButton(onBack)
    }

}

// ══════ COMPOSABLES SECONDAIRES ══════

@Composable
fun BackButton(onBack: () -> Unit) {
    // Called last inside the screen's Box, so it draws above the list or the loading view.
    // statusBarsPadding keeps it below the system status bar.
    Box(
        Modifier.statusBarsPadding().padding(8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .tvFocus(CircleShape, scale = 1f)
                .background(Color.Black.copy(alpha = 0.45f), CircleShape),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = LannevoColors.text, modifier = Modifier.size(20.dp))
        }
    }
}

/**
 * Rangée de métadonnées avec marge horizontale et espacement régulier.
 */
@Composable
internal fun MetaRow(d: MovieDetails) {
    // Fixed 10 dp gaps between every element that MetaRowContent emits. Absent fields simply emit
    // nothing, so no empty gap remains.
    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        MetaRowContent(d)
    }
}

// Contenu de la rangée : note, année, durée, format et premier genre.
@Composable
fun RowScope.MetaRowContent(d: MovieDetails) {
    // The rating is formatted to one decimal with the default locale: 6.83 shows as "6.8", or as
    // "6,8" under a French locale.
    if (d.rating != null) Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Star, null, modifier = Modifier.size(14.dp), tint = LannevoColors.gold)
        Spacer(Modifier.width(3.dp))
        Text("%.1f".format(d.rating), style = MaterialTheme.typography.labelLarge, color = LannevoColors.text)
    }
    // Keeps the year: "2019-05-12" gives "2019". A blank or missing date produces no chip.
    d.releaseDate?.take(4)?.takeIf { it.isNotBlank() }?.let { MetaChip(it) }
    d.durationSecs?.let { MetaChip(formatDuration(it)) }
    // The extension chip is the only one always present, for example "mkv" shown as "MKV".
    MetaChip(d.ext.uppercase())
    // Only the first comma-separated genre is shown: "Drame, Comédie" gives "Drame". A blank first
    // segment shows nothing.
    d.genre?.split(",")?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }?.let {
        Text(it, style = MaterialTheme.typography.labelMedium, color = LannevoColors.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The outline is drawn before the padding, so the border wraps the padded text.
 */
@Composable
fun MetaChip(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = LannevoColors.textMuted,
        modifier = Modifier
            .border(1.dp, LannevoColors.outline, MaterialTheme.shapes.extraSmall)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

/**
 * Rond d'action. Sélectionné : fond inversé (LannevoColors.inverse) ; sinon surcouche glass.
 */
@Composable
fun ActionCircle(icon: ImageVector, label: String, selected: Boolean = false, onClick: () -> Unit) {
    // Both variants are 48 dp circles with the same click and TV focus handling. Only the fill
    // differs: a solid inverse colour when selected, a glass overlay otherwise. The label sits
    // underneath either one.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        if (selected) {
            Box(Modifier.tvFocus(CircleShape).size(48.dp).background(LannevoColors.inverse, CircleShape).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
                Icon(icon, label, tint = LannevoColors.onInverse)
            }
        } else {
            GlassBox(CircleShape, Modifier.tvFocus(CircleShape).size(48.dp).clickable(onClick = onClick), 0.5f, 4.dp, false, Alignment.Center) {
                Icon(icon, label, tint = LannevoColors.text)
            }
        }
        Spacer(Modifier.height(2.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = LannevoColors.textDim)
    }
}

@Composable
fun InfoLine(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top) {
        // The two trailing spaces separate the label from its value. The value wraps up to 3
        // lines, then ends with an ellipsis.
        Text("$label  ", style = MaterialTheme.typography.bodySmall, color = LannevoColors.textDim)
        Text(value, style = MaterialTheme.typography.bodySmall, color = LannevoColors.textMuted, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun ExpandableText(text: String, modifier: Modifier = Modifier) {
    // Kept only while this composable stays in composition, so the text collapses again when it
    // leaves and returns.
    var expanded by remember { mutableStateOf(false) }
    Column(modifier) {
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = LannevoColors.text.copy(alpha = 0.9f),
            maxLines = if (expanded) Int.MAX_VALUE else 4,
            overflow = TextOverflow.Ellipsis,
        )
        // The toggle depends on character count, not on measured overflow. A text of 220
        // characters or fewer never gets it, even if clipped at 4 lines, while a longer text gets
        // it even when it fits.
        if (text.length > 220) {
            Text(
                if (expanded) "Réduire" else "Lire la suite",
                style = MaterialTheme.typography.labelMedium,
                color = LannevoColors.textMuted,
                modifier = Modifier.padding(top = 4.dp).tvFocus(MaterialTheme.shapes.extraSmall, scale = 1f).clickable { expanded = !expanded },
            )
        }
    }
}
