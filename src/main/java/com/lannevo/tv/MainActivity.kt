/*
 * Builds the app's single Compose screen from preferences that LannevoApp.repo exposes as flows,
 * collected as lifecycle-aware state. Theme id and accent hex resolve into a spec that drives the
 * system bar style and is published to LannevoColors before LannevoTheme runs. TV mode, the glass
 * flag and one shared HazeState go down to MainContent through composition locals. Any preference
 * change recomposes this block and reapplies these values.
 */
package com.lannevo.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannevo.tv.ui.LocalIsTv
import com.lannevo.tv.ui.rememberIsTv
import com.lannevo.tv.ui.components.LocalGlassEnabled
import com.lannevo.tv.ui.components.LocalHazeState
import com.lannevo.tv.ui.theme.LannevoColors
import com.lannevo.tv.ui.theme.LannevoTheme
import com.lannevo.tv.ui.theme.Themes
import dev.chrisbanes.haze.HazeState

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies default edge-to-edge bars at once; the LaunchedEffect below later replaces their
        // style to match the theme.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            val tvMode by LannevoApp.repo.tvMode.collectAsStateWithLifecycle()
            val tvMargins by LannevoApp.repo.tvMargins.collectAsStateWithLifecycle()

            val isTv = rememberIsTv(tvMode)
            val themeId by LannevoApp.repo.themeId.collectAsStateWithLifecycle()
            val accentHex by LannevoApp.repo.accentHex.collectAsStateWithLifecycle()
            // Re-resolved only when theme id or accent changes, so recompositions caused by other
            // preferences reuse the same spec.
            val spec = remember(themeId, accentHex) { Themes.resolve(themeId, accentHex) }

            // Assigned on every composition before LannevoTheme, so themed content reads the current
            // spec.
            LannevoColors.current = spec

            // Keyed on spec.light, so bar styles are reapplied only on a light/dark switch, not on
            // an accent change.
            LaunchedEffect(spec.light) {
                enableEdgeToEdge(
                    statusBarStyle = if (spec.light) SystemBarStyle.light(
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT
                    ) else SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
                    navigationBarStyle = if (spec.light) SystemBarStyle.light(
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT
                    ) else SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                )
            }

            val glassPref by LannevoApp.repo.glass.collectAsStateWithLifecycle()
            // The "glass" intent extra overrides the stored preference
            val glassEnabled = intent?.let {
                // When the extra is present it wins: with glass=false the result is false even if
                // glassPref is true.
                if (it.hasExtra("glass")) it.getBooleanExtra("glass", true) else glassPref
            } ?: glassPref
            // Remembered once, so every reader of LocalHazeState shares one instance across
            // recompositions.
            val hazeState = remember { HazeState() }
            CompositionLocalProvider(
                LocalIsTv provides isTv,
                LocalGlassEnabled provides glassEnabled,
                LocalHazeState provides hazeState
            ) {
                LannevoTheme {
                    MainContent(isTv = isTv, tvMargins = tvMargins)
                }
            }
        }
    }
}
