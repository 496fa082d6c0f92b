/*
 * Provides the building blocks the screens share: a remote image with a flat fallback, an accent
 * progress bar, a label whose text contrasts with its fill, icons, a section title, and three
 * full-area states for loading, error and empty content. The three states all go through the
 * private CenteredState layout, so their spacing and centering match. LannevoImage keeps a failed
 * flag for each URL, and the image loader's error callback sets it. All colors come from
 * LannevoColors.
 */
package com.lannevo.tv.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.lannevo.tv.ui.theme.LannevoColors

/** Image distante (coil), à [sizePx] pixels au plus si donné. Sans URL ou en échec, un aplat, et l'initiale si [fallbackLetter]. */
@Composable
fun LannevoImage(
    url: String?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null, sizePx: Int? = null, fallbackLetter: Boolean = false,
) {
    // The flag is keyed on url, so a new URL resets it. It starts true for a null or blank URL, so
    // no request is ever built for one. After a load error it stays true until the URL changes.
    var failed by remember(url) { mutableStateOf(url.isNullOrBlank()) }
    // Centered alignment places the fallback letter in the middle of the placeholder.
    Box(modifier, contentAlignment = Alignment.Center) {
        if (failed) {
            // matchParentSize fills the box without adding to its size. The caller's modifier must
            // therefore give the box a size, or the placeholder takes none.
            Box(Modifier.matchParentSize().background(LannevoColors.surfaceHigh))
            // The letter is the first character of the trimmed description, uppercased: " arte"
            // gives "A". A null or blank description gives an empty text.
            if (fallbackLetter) Text(contentDescription?.trim()?.take(1)?.uppercase().orEmpty(), color = LannevoColors.textMuted,
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        } else AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(url).apply { if (sizePx != null) size(sizePx) }.crossfade(true).build(),
            contentDescription = contentDescription, modifier = Modifier.matchParentSize(), contentScale = contentScale,
            onError = { failed = true },
        )
    }
}

/** Barre de progression à l'accent sur une piste [trackColor] ; les écrans disent aussi [progress] et [track]. */
@Composable
fun ProgressBar(
    fraction: Float = 0f, modifier: Modifier = Modifier, height: Dp = 3.dp, trackColor: Color = Color.Black.copy(alpha = 0.4f),
    progress: Float = fraction, track: Color = trackColor,
) {
    // The track uses progress and track, whose defaults are fraction and trackColor. A screen can
    // pass either name, and progress wins when both are given.
    Box(modifier.fillMaxWidth().height(height).background(track)) {
        // The fill width is progress clamped to 0..1. For example, 0.35 fills 35% of the track,
        // 1.4 fills all of it and -0.2 fills none of it.
        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(LannevoColors.accent))
    }
}

/** Petite étiquette sur [color], le texte en noir ou blanc selon sa clarté. */
@Composable
fun Badge(text: String, modifier: Modifier = Modifier, color: Color = LannevoColors.accent) {
    // The background is applied before the padding, so the rounded fill includes the padding. A
    // color with luminance above 0.5 (white is 1.0) gets black text, and darker colors get white
    // text.
    Text(
        text, modifier.background(color, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (color.luminance() > 0.5f) Color.Black else Color.White,
        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall,
    )
}

/** Icône de res/drawable à la taille et la teinte données. */
@Composable
fun AppIcon(@DrawableRes res: Int, contentDescription: String?, size: Dp, tint: Color) {
    // The tint is applied to the drawable painter, so the icon takes the color given by the
    // caller.
    Icon(painterResource(res), contentDescription, Modifier.size(size), tint = tint)
}

/** Flèche de retour. */
@Composable
fun BackIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts. "Retour" is its accessibility
    // description, and no size is set, so the Icon default applies.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = LannevoColors.text)
}

/** Titre de section. */
@Composable
fun SectionHeader(title: String) {
    // The padding matches the 16dp horizontal inset that the grids use.
    Text(title, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = LannevoColors.text,
        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
}

/** Chargement en cours, centré, avec [message]. */
@Composable
fun LoadingState(message: String) {
    // The spinner and a muted message are stacked with a 14dp gap.
    CenteredState {
        CircularProgressIndicator(color = LannevoColors.accent)
        Spacer(Modifier.height(14.dp))
        Text(message, color = LannevoColors.textMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Erreur centrée : [message] et un bouton « Réessayer » qui appelle [onRetry]. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    // The message uses the main text color and a larger style than the other states, so the error
    // stands out.
    CenteredState {
        Text(message, color = LannevoColors.text, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(16.dp))
        // The button's focus decoration and the button itself use the same small shape. The label
        // "Réessayer" is passed to ErrorStateAction.
        Button(
            onClick = onRetry, modifier = Modifier.tvFocus(MaterialTheme.shapes.small, 1.04f, 3.dp, LannevoColors.text),
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(containerColor = LannevoColors.accent, contentColor = LannevoColors.onAccent),
        ) { ErrorStateAction("Réessayer") }
    }
}

/** Rien à montrer : [message] centré. */
@Composable
fun EmptyState(message: String) {
    // Only text is shown here and there is no action.
    CenteredState {
        Text(message, color = LannevoColors.textMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The content fills all the space it is given, minus 24dp of padding. The children are stacked in
 * order and centered on both axes.
 */
@Composable
private fun CenteredState(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
