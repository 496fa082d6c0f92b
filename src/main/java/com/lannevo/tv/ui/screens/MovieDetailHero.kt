/*
 * Draws the top of a film's detail page in three ways: a shared TV header layout, the TV hero for
 * a film built on it, and a smaller 16:9 header for mobile. DetailTvHeader stacks the image, two
 * gradients and a text column, and takes the meta and action rows as slots. MovieDetailHero fills
 * those slots with the play or resume button, the list toggle and an optional trailer button. Both
 * film headers choose the same image, falling back from the backdrop to the catalog icon to the
 * poster.
 */
package com.lannevo.tv.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lannevo.tv.data.Movie
import com.lannevo.tv.data.MovieDetails
import com.lannevo.tv.data.Repository
import com.lannevo.tv.data.WatchProgress
import com.lannevo.tv.player.PlayRequest
import com.lannevo.tv.player.play
import com.lannevo.tv.ui.components.GlassButton
import com.lannevo.tv.ui.components.LannevoImage
import com.lannevo.tv.ui.theme.LannevoColors

/** En-tête TV d'une fiche : image de fond, titre, rangée méta, synopsis et rangée d'actions. */
@Composable
fun DetailTvHeader(
    imageUrl: String?,
    title: String,
    synopsis: String?,
    meta: @Composable RowScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // The height is fixed at 420.dp. Children are drawn in order, so the gradients lie over the
    // image and the text lies over both.
    Box(Modifier.fillMaxWidth().height(420.dp)) {
        LannevoImage(imageUrl, Modifier.fillMaxSize())
        // Fades from the theme background on the left so the text column reads against it; the
        // next gradient does the same towards the bottom.
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(LannevoColors.bg, Color.Transparent))))
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, LannevoColors.bg))))
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth(0.6f).padding(horizontal = 48.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = LannevoColors.text, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.headlineLarge)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp), content = meta)
            // A null or blank synopsis leaves no empty text line.
            synopsis?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = LannevoColors.textMuted, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp), content = actions)
        }
    }
}

/** Héros TV d'un film : lecture ou reprise à la position enregistrée, ma liste, bande-annonce. */
@Composable
internal fun MovieDetailHero(
    d: MovieDetails,
    movie: Movie?,
    progress: WatchProgress?,
    playFocus: FocusRequester,
    ctx: Context,
    isFav: Boolean,
    repo: Repository,
    favKey: String,
    playFocused: MutableState<Boolean>,
) {
    // The image falls back in order from the backdrop to the catalog movie's icon to the poster,
    // so with no backdrop and a null movie the poster is used. Saved progress turns the play
    // button into resume and starts at positionMs; without it, playback starts at 0. playFocused
    // mirrors the play button's focus for the caller.
    DetailTvHeader(
        imageUrl = d.backdrop ?: movie?.icon ?: d.poster,
        title = d.name,
        // Le synopsis suit dans l'aperçu, sous le héros.
        synopsis = null,
        meta = { MetaRowContent(d) },
        actions = {
            GlassButton(
                label = if (progress != null) "Reprendre" else "Lecture",
                icon = Icons.Filled.PlayArrow, primary = true,
                modifier = Modifier.focusRequester(playFocus).onFocusChanged { playFocused.value = it.isFocused },
            ) { ctx.play(PlayRequest.movie(d, progress?.positionMs ?: 0L)) }
            ActionCircle(if (isFav) Icons.Filled.Check else Icons.Outlined.Add, if (isFav) "Dans ma liste" else "Ma liste", selected = isFav) {
                // Toggles favKey in the repository. The icon and label follow the isFav value
                // passed in, not this call.
                repo.toggleFavorite(favKey)
            }
            d.trailer?.takeIf { it.isNotBlank() }?.let {
                // This button is shown only for a non-blank trailer value.
                ActionCircle(Icons.Outlined.PlayCircle, "Trailer") {
                    // Values starting with http, which also covers https, are used as they are.
                    // Any other value is appended as the v parameter of a YouTube watch address.
                    val url = if (it.startsWith("http")) it else "https://www.youtube.com/watch?v=$it"
                    // runCatching drops any failure from startActivity, such as no app being able
                    // to open the address, so in that case the tap does nothing.
                    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                }
            }
        },
    )
}

/** En-tête mobile d'un film : image de fond (ou affiche du cache) fondue dans le fond, et le titre. */
@Composable
internal fun MovieDetailInfo(isTv: Boolean, d: MovieDetails, movie: Movie?) {
    // A 16:9 box with the title at the bottom start, over a gradient that blends the image into
    // the background. isTv only chooses the larger headline style.
    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f), contentAlignment = Alignment.BottomStart) {
        LannevoImage(d.backdrop ?: movie?.icon ?: d.poster, Modifier.fillMaxSize())
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, LannevoColors.bg))))
        Text(
            d.name, Modifier.padding(horizontal = 16.dp), color = LannevoColors.text, maxLines = 2, overflow = TextOverflow.Ellipsis,
            style = if (isTv) MaterialTheme.typography.headlineLarge else MaterialTheme.typography.headlineSmall,
        )
    }
}
