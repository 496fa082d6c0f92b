/*
 * Builds the app's frosted-glass surfaces from Compose modifiers and composables, choosing between
 * a Haze GPU blur, a pre-blurred backdrop image, and a flat translucent fill. glassSource marks
 * what Haze may blur, and glassPanel blurs or paints over it; both read the same shared HazeState
 * from LocalHazeState, so they only match up inside one provider. On API 31 and above with glass
 * enabled, glassPanel blurs through Haze; below that, frostedBackdrop paints the FrostedBackdrop
 * image under the fill. GlassBox, GlassButton and glassCapsule layer shadows, borders and focus
 * states on top of glassPanel or on plain fills.
 */
package com.lannevo.tv.ui.components

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lannevo.tv.ui.theme.LannevoColors
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource

/** Hazeを全画面に適用するためのソース状態。アプリ全体で共有。 */
val LocalHazeState = staticCompositionLocalOf { HazeState() }

/** サイドバーが横に伸びているか。 */
val LocalRailExpanded = compositionLocalOf { false }

/** 透過（ガラス表現）を有効にするか。 */
val LocalGlassEnabled = compositionLocalOf { true }

/** API31+ ならGPUブラーが使える。それ以前は半透明フォールバック。 */
val hasHardwareBlur: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/** Hazeのブラー元にする。透過が無効、またはGPUブラーが使えないなら何もしない。 */
@Composable
fun Modifier.glassSource(): Modifier =
    if (LocalGlassEnabled.current && hasHardwareBlur) hazeSource(LocalHazeState.current) else this

/**
 * liquid-glass プリミティブ。
 * - GPUブラー可: Hazeで背景をすりガラスに
 * - ブラー不可: frostedBackdrop の上に同じ色味の半透明の塗り
 * - 透過無効: 不透明気味のフラットなサーフェス
 */
@Composable
fun Modifier.glassPanel(
    shape: Shape,
    tint: Float = 0.45f,
    elevation: Dp = 10.dp,
    border: Boolean = true,
    blur: Boolean = true,
    blurRadius: Dp = 22.dp,
): Modifier {
    // Every alpha below branches on this, so light and dark themes use different fills, borders
    // and highlights.
    val isLight = LannevoColors.isLight()
    val glass = LocalGlassEnabled.current && blur   // 透過無効 or blur=false なら不透過
    // With the default tint of 0.45, the light fill is white at 0.36 alpha and the dark fill is
    // surface at 0.55 alpha.
    val panelTint = if (isLight) Color.White.copy(alpha = tint * 0.8f)
                    else LannevoColors.surface.copy(alpha = tint + 0.1f)
    // The light border runs from 0.95 to about 0.52 alpha; the dark one fades from 0.28 to about
    // 0.04 and back up to about 0.17.
    val borderColor = Color.White.copy(alpha = if (isLight) 0.95f else 0.28f)
    // The shadow comes before clip so it is drawn outside the shape; the blur, fills, border and
    // gradients all come after clip and stay inside it.
    return this
        .then(if (elevation > 0.dp) Modifier.shadow(elevation, shape,
            ambientColor = Color.Black.copy(alpha = 0.35f),
            spotColor = Color.Black.copy(alpha = 0.35f)) else Modifier)
        .clip(shape)
        .then(
            when {
                // 真のブラー + 塗り。CompositionLocalを読むのでComposableコンテキスト必須
                glass && hasHardwareBlur -> Modifier.hazeEffect(
                    state = LocalHazeState.current,
                    style = HazeStyle(
                        backgroundColor = LannevoColors.bg,
                        tints = listOf(HazeTint(panelTint)),
                        blurRadius = blurRadius,
                        noiseFactor = 0.02f,
                    ),
                )
                // 透過あり・API31未満 → FrostedBackdrop の画像を背景に描き、その上に塗り。
                glass -> Modifier.frostedBackdrop().background(
                    if (isLight) Color.White.copy(alpha = maxOf(panelTint.alpha, 0.5f)) else panelTint,
                )
                // 透過無効 → 不透明気味のフラットなサーフェス
                else -> {
                    // With the default tint of 0.45, the alpha is 0.575 on light and 0.73 on dark;
                    // GlassButton's tint of 0.4 gives 0.55 and 0.71.
                    val flatAlpha = if (isLight) 0.35f + tint * 0.5f else 0.55f + tint * 0.4f
                    val flatBase = if (isLight) Color.White else LannevoColors.surfaceHigh
                    // This branch never touches Haze or FrostedBackdrop, which is why GlassButton
                    // passes blur = false to get a flat surface.
                    Modifier.background(flatBase.copy(alpha = flatAlpha))
                }
            },
        )
        .then(
            if (border) Modifier.border(
                1.5.dp,
                Brush.linearGradient(
                    if (isLight) listOf(borderColor, borderColor.copy(alpha = 0.55f)) else listOf(
                        borderColor,
                        borderColor.copy(alpha = borderColor.alpha * 0.15f),
                        borderColor.copy(alpha = borderColor.alpha * 0.6f),
                    ),
                ),
                shape,
            ) else Modifier,
        )
        .background( // top highlight and bottom shade — softer on the light theme
            Brush.verticalGradient(
                0f to Color.White.copy(alpha = if (isLight) 0.22f else 0.12f),
                0.3f to Color.Transparent,
                0.85f to Color.Transparent,
                1f to Color.Black.copy(alpha = if (isLight) 0.05f else 0.18f),
            ),
        )
        .then(
            // ダークテーマのみ左端に薄い横方向のハイライト
            if (isLight) Modifier else Modifier.background(
                Brush.horizontalGradient(
                    0f to Color.White.copy(alpha = 0.05f),
                    0.5f to Color.Transparent,
                ),
            ),
        )
}

/**
 * ブラー済みの背景画像（FrostedBackdrop）を、自身のルート座標に合わせてずらして描く。
 * 画像または範囲が無い場合は bg の単色のみ。
 */
@Composable
private fun Modifier.frostedBackdrop(): Modifier {
    // Starts at Offset.Zero, so until the first layout pass the image is offset only by the
    // backdrop bounds. Because the draw lambda reads this state, updating it triggers a redraw.
    var selfInRoot by remember { mutableStateOf(androidx.compose.ui.geometry.Offset.Zero) }
    // drawWithContent runs before the modifiers chained after frostedBackdrop, so the background
    // tint that glassPanel adds is painted over the image.
    return this
        .onGloballyPositioned { selfInRoot = it.positionInRoot() }
        .drawWithContent {
            // The rect fills the whole node before the image is drawn, so any area the image
            // leaves uncovered shows bg.
            drawRect(LannevoColors.bg)  // ブラー未取得時のフォールバック
            // The image and bounds are read on every draw, so a newly captured backdrop shows up
            // at the next redraw without recomposing.
            val img = FrostedBackdrop.image
            val b = FrostedBackdrop.bounds
            // Both values are needed: the image says what to draw, and the bounds say where it
            // sits in root coordinates and how large it is.
            if (img != null && b != null) {
                // 画像の位置を自身のルート座標基準に補正
                val tx = b.left - selfInRoot.x
                // For example, with bounds at left 0 and this node at x 120 in root, tx is -120.
                // The image shifts left by 120, so the part behind the panel lines up with the
                // screen.
                val ty = b.top - selfInRoot.y
                // The translation moves the canvas itself, so every drawing call after it is
                // shifted until it is undone.
                drawContext.transform.translate(tx, ty)
                try {
                    // Width and height are coerced to at least 1, so bounds thinner than one pixel
                    // still give a valid destination size.
                    drawImage(
                        img,
                        dstSize = androidx.compose.ui.unit.IntSize(
                            b.width.toInt().coerceAtLeast(1), b.height.toInt().coerceAtLeast(1),
                        ),
                    )
                } finally {
                    // The translation is undone in finally, so drawContent and the later modifiers
                    // draw unshifted even if drawImage throws.
                    drawContext.transform.translate(-tx, -ty)
                }
            }
            // Content goes last, so the tint and the children sit on top of the fallback color and
            // the image.
            drawContent()
        }
}

/**
 * Wraps content in a glass panel. The outer Box owns the shadow and the clip, and the panel behind
 * the content is passed elevation 0, so only one shadow is drawn. The Box shadow uses alpha 0.3,
 * while glassPanel's own shadow uses 0.35.
 */
@Composable
fun GlassBox(
    shape: Shape,
    modifier: Modifier = Modifier,
    tint: Float = 0.45f,
    elevation: Dp = 10.dp,
    blur: Boolean = true,
    alignment: Alignment = Alignment.TopStart,
    blurRadius: Dp = 22.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // The Box is sized by its content alone; the panel only fills whatever size the content gives
    // it.
    Box(
        modifier = modifier
            .then(if (elevation > 0.dp) Modifier.shadow(elevation, shape, ambientColor = Color.Black.copy(0.3f), spotColor = Color.Black.copy(0.3f)) else Modifier)
            .clip(shape),
        contentAlignment = alignment,
    ) {
        // matchParentSize takes no part in measuring, so the panel follows the Box's size without
        // changing it. Placed first, it is drawn beneath the content.
        Spacer(Modifier.matchParentSize().glassPanel(shape, tint, elevation = 0.dp, blur = blur, blurRadius = blurRadius))
        content()
    }
}

/**
 * GlassBox under the names the screens use: [tintAlpha] is the tint and [blurRadius] the Haze blur.
 * [tintAlpha] has no default and the sixth parameter is a Dp, so other calls keep to the form above.
 */
@Composable
fun GlassBox(
    shape: Shape, modifier: Modifier = Modifier, tintAlpha: Float, blurRadius: Dp = 22.dp, blur: Boolean = true,
    elevation: Dp = 10.dp, contentAlignment: Alignment = Alignment.TopStart, content: @Composable BoxScope.() -> Unit,
) = GlassBox(shape, modifier, tintAlpha, elevation, blur, contentAlignment, blurRadius, content)

/** A pill-shaped button that looks like liquid glass (transparent, inverts on focus). */
@Composable
fun GlassButton(
    label: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    primary: Boolean = false,
    height: Dp = 48.dp,
    onClick: () -> Unit,
) {
    // Half the height gives fully round ends; at the default 48dp, each corner radius is 24dp.
    val shape = RoundedCornerShape(height / 2)
    // Updated by onFocusChanged and read both for the fill and for the label color, so the
    // background and text switch together.
    var focused by remember { mutableStateOf(false) }
    val isLight = LannevoColors.isLight()
    // Fill used while focused.
    val focusFill = LannevoColors.inverse

    // read theme accent in a composable context (for the primary fill + the tvFocus outline)
    val accentColor = LannevoColors.accent
    // onFocusChanged comes before clickable, so it sees the focus of the focusable node that
    // clickable adds. Padding comes after clickable, so the padded area is clickable too.
    Row(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .height(height)
            .tvFocus(shape, scale = 1.04f, borderWidth = 3.dp, borderColor = accentColor)
            .then(
                when {
                    // While focused, the button skips glassPanel and becomes a solid inverse pill
                    // with its own 6dp shadow.
                    focused -> Modifier.shadow(6.dp, shape).clip(shape).background(focusFill)
                    // On a primary button, the accent at 0.82 alpha is painted over a flat panel;
                    // with tint 0.2 the panel alpha is 0.45 on light and 0.63 on dark.
                    primary -> Modifier
                        .glassPanel(shape, tint = 0.2f, elevation = 6.dp, blur = false)
                        .background(accentColor.copy(alpha = 0.82f))
                    else -> Modifier.glassPanel(shape, tint = 0.4f, elevation = 4.dp, blur = false)
                },
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chosen in the same order as the background, so each fill gets its matching text color.
        val color = when {
            // onInverse pairs with the inverse fill that the focused branch paints.
            focused -> LannevoColors.onInverse
            // 濃いアクセント上は常にコントラストの効く白系、淡い/単色上はテーマの文字色
            primary -> if (isLight) Color.White else LannevoColors.onAccent
            else -> LannevoColors.text
        }
        if (icon != null) {
            // The content description is null, so only the label text describes the button.
            Icon(icon, null, modifier = Modifier.size(22.dp), tint = color)
            Spacer(Modifier.width(8.dp))
        }
        // maxLines = 1 keeps the pill on one line at its fixed height.
        Text(label, color = color, fontWeight = FontWeight.Bold, maxLines = 1, style = MaterialTheme.typography.labelLarge)
    }
}

/** GlassButton with its label named [text]. */
@Composable
fun GlassButton(text: String, modifier: Modifier = Modifier, icon: ImageVector? = null, primary: Boolean = false, onClick: () -> Unit) =
    GlassButton(label = text, modifier = modifier, icon = icon, primary = primary, onClick = onClick)

/**
 * Capsule background: filled when [filled], outlined glass when [border], otherwise unchanged.
 * The screens pass the state instead: [focused] fills, [selected] outlines.
 */
@Composable
fun Modifier.glassCapsule(shape: Shape, selected: Boolean = false, focused: Boolean = false, border: Boolean = selected, filled: Boolean = focused): Modifier {
    // Only the border alphas depend on the theme; the filled case uses inverse on both themes.
    val isLight = LannevoColors.isLight()
    // filled is checked before border. Since the defaults tie filled to focused and border to
    // selected, a capsule that is both focused and selected is drawn filled.
    return when {
        // The background takes the shape directly instead of clipping, so nothing outside the
        // capsule is cut off.
        filled -> this.background(LannevoColors.inverse, shape)
        // The border case paints a translucent white fill with a 1dp white outline and no blur.
        border -> this
            .background(Color.White.copy(alpha = if (isLight) 0.55f else 0.14f), shape)
            .border(1.dp, Color.White.copy(alpha = if (isLight) 0.9f else 0.22f), shape)
        else -> this
    }
}

/** Player panels over the video: a dark veil, lighter when glass is on (nothing behind the video to blur). */
@Composable
fun Modifier.playerGlass(shape: Shape): Modifier = this
    .clip(shape)
    .background(Color.Black.copy(alpha = if (LocalGlassEnabled.current) 0.45f else 0.8f))
    .border(1.dp, Color.White.copy(alpha = 0.12f), shape)
