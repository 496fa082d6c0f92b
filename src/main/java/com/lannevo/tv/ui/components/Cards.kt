package com.lannevo.tv.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lannevo.tv.ui.theme.LannevoColors

/** Largeur d'affiche des rangées mises en avant (120 dp sinon). */
val posterWidthLarge = 150.dp

/**
 * Rangée titrée de cartes qui défile à l'horizontale ; le titre ouvre [onTitleOpen] s'il est donné,
 * précédé du logo [titleLogoRes]. Les écrans nomment le titre [title] ou [label], la clé [key],
 * [keyOf], [idOf] ou [itemId], la carte [content] ou [cardContent] : chaque alias vaut par défaut le
 * précédent.
 */
@Composable
fun <T> ContentRow(
    title: String? = null, items: List<T>, modifier: Modifier = Modifier, label: String? = title,
    key: ((T) -> Any)? = null, keyOf: ((T) -> Any)? = key, idOf: ((T) -> Any)? = keyOf, itemId: ((T) -> Any)? = idOf,
    onTitleOpen: (() -> Unit)? = null, @DrawableRes titleLogoRes: Int? = null,
    cardContent: @Composable (T) -> Unit = {}, content: @Composable (T) -> Unit = cardContent,
) {
    Column(modifier) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 6.dp).then(
                if (onTitleOpen == null) Modifier
                else Modifier.tvFocus(RoundedCornerShape(8.dp), 1f).clickable(onClick = onTitleOpen),
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (titleLogoRes != null) {
                Image(painterResource(titleLogoRes), null, Modifier.height(22.dp))
                Spacer(Modifier.width(8.dp))
            }
            if (label != null) Text(label, color = LannevoColors.text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            if (onTitleOpen != null) Text("  ›", color = LannevoColors.textMuted, style = MaterialTheme.typography.titleMedium)
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            contentRowItems(items, itemId, content)
        }
    }
}

/**
 * Affiche 2:3 cliquable avec sa note, un badge éventuel et, si [showTitle], le titre dessous.
 * Les écrans nomment l'image [imageUrl], [url], [iconUrl] ou [coverUrl], le titre [title] ou [name],
 * la largeur [width] ou [cardWidth] : chaque alias vaut par défaut le précédent. [isSeries] donne
 * le badge « Série ».
 */
@Composable
fun PosterCard(
    imageUrl: String? = null, title: String = "", modifier: Modifier = Modifier, width: Dp = 120.dp,
    rating: Double? = null, showTitle: Boolean = false, isSeries: Boolean = false,
    badge: String? = if (isSeries) "Série" else null, badgeColor: Color = if (isSeries) LannevoColors.lavender else LannevoColors.accent,
    url: String? = imageUrl, iconUrl: String? = url, coverUrl: String? = iconUrl, name: String = title, cardWidth: Dp = width,
    onClick: () -> Unit,
) {
    val shape = MaterialTheme.shapes.small
    Column(modifier.width(cardWidth).tvFocus(shape, borderColor = LannevoColors.accent).clip(shape).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(shape)) {
            LannevoImage(coverUrl, Modifier.fillMaxSize(), contentDescription = name)
            if (rating != null && rating > 0) Badge("★ ${"%.1f".format(rating)}", Modifier.align(Alignment.TopEnd).padding(6.dp), LannevoColors.gold)
            if (badge != null) Badge(badge, Modifier.align(Alignment.TopStart).padding(6.dp), badgeColor)
        }
        if (showTitle) Text(
            name, Modifier.padding(top = 6.dp), color = LannevoColors.text, maxLines = 1,
            overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Carte 16:9 de [height] de haut : l'image, et dessus le titre, [subtitle], [meta] et la barre de
 * [progress]. [singleLine] tient le titre sur une ligne. [onSecondary] part d'un appui long ou de Menu.
 */
@Composable
fun LandscapeCard(
    image: String?, title: String, subtitle: String? = null, modifier: Modifier = Modifier, height: Dp = 160.dp,
    progress: Float? = null, singleLine: Boolean = false, meta: String? = null, onSecondary: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    val shape = MaterialTheme.shapes.medium
    Box(
        modifier.height(height).aspectRatio(16f / 9f).tvFocus(shape, borderColor = LannevoColors.accent).clip(shape)
            .then(if (onSecondary != null) Modifier.clickAndLongPress(onLongClick = onSecondary, onClick = onClick) else Modifier.clickable(onClick = onClick)),
    ) {
        LannevoImage(image, Modifier.fillMaxSize(), contentDescription = title)
        Box(Modifier.matchParentSize().background(Brush.verticalGradient(0.35f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.8f))))
        Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
            Text(title, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = if (singleLine) 1 else 2,
                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            for (line in listOfNotNull(subtitle, meta)) Text(line, color = Color.White.copy(alpha = 0.75f), maxLines = 1,
                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
        }
        if (progress != null) ProgressBar(progress, Modifier.align(Alignment.BottomCenter))
    }
}

/** LandscapeCard under the names of the resume row: [imageUrl] for the image, [onRemove] for the secondary action. */
@Composable
fun LandscapeCard(
    imageUrl: String?, title: String, subtitle: String?, progress: Float?, modifier: Modifier = Modifier,
    onRemove: (() -> Unit)? = null, onClick: () -> Unit,
) = LandscapeCard(imageUrl, title, subtitle, modifier, progress = progress, onSecondary = onRemove, onClick = onClick)

/**
 * Pastille de filtre : pleine d'accent quand elle est choisie, verre sinon ; [onLongClick] part d'un
 * appui long. Les écrans disent [selected] ou [isSelected].
 */
@Composable
fun LannevoChip(
    label: String, selected: Boolean = false, modifier: Modifier = Modifier, onLongClick: (() -> Unit)? = null,
    isSelected: Boolean = selected, onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(50)
    Text(
        label,
        modifier
            .tvFocus(shape, borderColor = LannevoColors.accent).clip(shape)
            .then(if (isSelected) Modifier.background(LannevoColors.accent) else Modifier.glassCapsule(shape, border = true, filled = false))
            .then(if (onLongClick != null) Modifier.clickAndLongPress(onLongClick = onLongClick, onClick = onClick) else Modifier.clickable(onClick = onClick))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = if (isSelected) LannevoColors.onAccent else LannevoColors.text,
        fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.labelLarge,
    )
}
