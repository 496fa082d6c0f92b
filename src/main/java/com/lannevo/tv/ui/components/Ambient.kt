/*
 * Draws a slowly drifting aurora backdrop. One infinite transition drives a phase from 0 to 1, and
 * each frame the canvas fills with the background colour, then layers three radial glows whose
 * centres move along sine and cosine paths of that phase.
 */
package com.lannevo.tv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.lannevo.tv.ui.theme.LannevoColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * ambient — accent/lavender/sky 세 광원이 배경 위를 느리게 유영하는 오로라 배경.
 * speed가 클수록 주기가 짧아진다. 스플래시는 같은 값을 intensity라 부른다.
 */
@Composable
fun AmbientBackground(modifier: Modifier = Modifier, intensity: Float = 1f, speed: Float = intensity) {
    // The loop length is 22000 divided by speed, so a speed of 2 gives an 11000 ms cycle.
    val t = rememberInfiniteTransition(label = "ambient")
    // 기본 22초(22000ms / speed) 주기 드리프트.
    val phase by t.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(durationMillis = (22000 / speed).toInt(), easing = LinearEasing), RepeatMode.Restart),
        label = "t",
    )
    // The colours are read before the Canvas, so the draw block works only with these captured
    // values.
    val bg = LannevoColors.bg
    val accent = LannevoColors.accent
    val lavender = LannevoColors.lavender
    val sky = LannevoColors.sky
    val light = LannevoColors.isLight()

    Canvas(modifier.fillMaxSize()) {
        drawRect(bg)
        val w = size.width; val h = size.height
        // p sweeps 0 to 2π over one cycle; the multipliers 1.3, 0.7 and 0.5 give each glow its own
        // rate.
        val p = phase * 2f * Math.PI.toFloat()
        // 3개 광원: 위상 다른 sin/cos 합으로 유영(원형 순환 + 살짝 흔들림).
        val c1 = Offset(
            x = w * (0.25f + 0.18f * cos(p)),
            y = h * (0.35f + 0.2f * sin(1.3f * p)),
        )
        val c2 = Offset(
            x = w * (0.75f + 0.15f * cos(p * 0.7f + 2f)),
            y = h * (0.7f + 0.18f * sin(p + 1f)),
        )
        // At p = 0 this glow sits at half the width and a fifth of the height.
        val c3 = Offset(
            x = w * (0.5f + 0.3f * sin(p * 0.5f)),
            y = h * (0.1f + 0.1f * cos(p)),
        )
        // On a 1920×1080 canvas, r is 1056 px, and the other two glows use 0.9r and 0.8r.
        val r = maxOf(w, h) * 0.55f
        // 라이트 테마에서는 광원 농도를 더 높인다.
        val op1 = if (light) 0.45f else 0.35f
        val op2 = if (light) 0.5f else 0.3f
        val op3 = if (light) 0.35f else 0.22f
        // Every gradient fades to transparent at its radius and fills the whole canvas, so later
        // glows blend over earlier ones.
        drawRect(Brush.radialGradient(listOf(accent.copy(alpha = op1), Color.Transparent),
            center = c1, radius = r))
        drawRect(Brush.radialGradient(listOf(lavender.copy(alpha = op2), Color.Transparent),
            center = c2, radius = r * 0.9f))
        drawRect(Brush.radialGradient(listOf(sky.copy(alpha = op3), Color.Transparent),
            center = c3, radius = r * 0.8f))
    }
}
