/*
 * Plays a one-shot splash sequence: a compact brand mark springs in, then fades as the full
 * wordmark scales and fades in with its tagline, after which onDone is called. A single
 * LaunchedEffect coroutine drives five remembered Animatable values. The layout reads them through
 * alpha and graphicsLayer, so each value change redraws the two stages.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.lannevo.tv.ui.components.AmbientBackground
import com.lannevo.tv.ui.components.BrandMark
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(onDone: () -> Unit) {
    // Initial values are the pre-animation state: the mark at 40% size, the wordmark at 90%, and
    // everything invisible.
    val monoScale = remember { Animatable(0.4f) }
    val monoAlpha = remember { Animatable(0f) }
    val wordAlpha = remember { Animatable(0f) }
    val wordScale = remember { Animatable(0.9f) }
    val tagAlpha = remember { Animatable(0f) }

    // Keyed on Unit, so the sequence runs once per entry into composition. If the screen leaves
    // composition, the coroutine is cancelled and onDone is never reached.
    LaunchedEffect(Unit) {
        // Logo-mark zooms in
        launch { monoAlpha.animateTo(1f, tween(260)) }
        // The 260 ms fade runs concurrently while this call suspends until the spring settles. A
        // damping ratio of 0.5 overshoots past full size first.
        monoScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f))
        delay(120)

        // Mark fades out, wordmark zooms in
        launch { monoAlpha.animateTo(0f, tween(220)) }
        launch { wordScale.animateTo(1f, tween(520, easing = FastOutSlowInEasing)) }
        // The 520 ms scale keeps running in parallel, so the tagline fade starts about 100 ms
        // before the wordmark reaches full size.
        wordAlpha.animateTo(1f, tween(420))
        tagAlpha.animateTo(1f, tween(380))
        delay(450)
        onDone()
    }

    // Both stages are centred in this Box and overlap, so their alpha values decide which one
    // shows.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AmbientBackground(intensity = 2.5f)

        // Mark stage
        Box(
            Modifier
                .alpha(monoAlpha.value)
                .graphicsLayer { scaleX = monoScale.value; scaleY = monoScale.value },
            contentAlignment = Alignment.TopStart,
        ) {
            BrandMark(full = false, size = 120.dp)
        }

        // Wordmark stage
        Column(
            Modifier
                .alpha(wordAlpha.value)
                .graphicsLayer { scaleX = wordScale.value; scaleY = wordScale.value },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BrandMark(full = true, size = 110.dp)
            Spacer(Modifier.height(18.dp))
            Text(
                "Films · Séries · TV en direct",
                modifier = Modifier.alpha(tagAlpha.value),
                color = LannevoColors.textMuted,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
