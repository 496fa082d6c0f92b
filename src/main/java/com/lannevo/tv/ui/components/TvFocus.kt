package com.lannevo.tv.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Focus treatment for focusable elements.
 *
 * When the host gains focus the element scales slightly and draws a visible
 * border. The caller must still make the element focusable — this
 * modifier only *reacts* to the resulting focus state and renders the visuals.
 *
 * @param shape clip shape of the element; also used as the border shape.
 * @param scale scale factor applied while focused (1.0 = no scale).
 * @param borderWidth width of the focus ring.
 * @param borderColor colour of the focus ring.
 */
@Composable
fun Modifier.tvFocus(
    shape: Shape = RoundedCornerShape(6.dp),
    scale: Float = 1.05f,
    borderWidth: Dp = 2.dp,
    borderColor: Color = Color.White,
): Modifier {
    // True while this node or any descendant holds focus.
    var focused by remember { mutableStateOf(false) }
    // Scaling is visual only and leaves layout untouched. At 1.05 a 100 dp card draws at 105 dp
    // and can overlap its neighbours.
    val animatedScale by animateFloatAsState(
        targetValue = if (focused) scale else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "tvFocusScale",
    )
    // The layer exists only while the scale differs from 1f, so an element at rest gets none. On
    // focus loss it stays through the 120 ms return and is dropped once the value reaches exactly
    // 1f.
    return this
        .then(
            if (animatedScale == 1f) Modifier
            else Modifier.graphicsLayer {
                scaleX = animatedScale
                scaleY = animatedScale
                this.shape = shape
                // Clips the scaled content to the same shape the border uses.
                clip = true
            },
        )
        .onFocusChanged { focused = it.isFocused || it.hasFocus }
        .then(
            // Plain, non-animated border.
            if (focused) Modifier.border(borderWidth, borderColor, shape) else Modifier,
        )
}

/**
 * The same treatment under the names some screens use: [focusScale] or [focusedScale] for [scale],
 * [focusedBorder] for the ring colour. Calls in the form above resolve to it (fewer defaults used).
 */
@Composable
fun Modifier.tvFocus(
    shape: Shape = RoundedCornerShape(6.dp),
    focusScale: Float = 1.05f,
    borderWidth: Dp = 2.dp,
    focusedBorder: Color = Color.White,
    focusedScale: Float = focusScale,
    scale: Float = focusedScale,
): Modifier = tvFocus(shape, scale, borderWidth, focusedBorder)
