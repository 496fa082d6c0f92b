package com.lannevo.tv.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannevo.tv.R

/**
 * Couleurs du thème courant. MainActivity y place la spec résolue avant LannevoTheme ; c'est un
 * état Compose, donc tout ce qui lit une couleur se redessine quand le thème ou l'accent change.
 */
object LannevoColors {
    var current: ThemeSpec by mutableStateOf(Themes.LannevoDark)

    val bg get() = current.bg
    val surface get() = current.surface
    val surfaceHigh get() = current.surfaceHigh
    val surfaceHigher get() = current.surfaceHigher
    val outline get() = current.outline
    val accent get() = current.accent
    val onAccent get() = current.onAccent
    val lavender get() = current.lavender
    val mint get() = current.mint
    val sky get() = current.sky
    val gold get() = current.gold
    val live get() = current.live
    val text get() = current.text
    val textMuted get() = current.textMuted
    val textDim get() = current.textDim

    /** Fond plein d'un élément focalisé ou actif : la couleur du texte, et le fond du thème dessus. */
    val inverse get() = text
    val onInverse get() = bg

    // Les autres noms que les écrans donnent aux mêmes couleurs.
    val border get() = outline
    val subtext get() = textMuted
    val mute get() = textDim
    val danger get() = live
    @get:JvmName("getAccentAlias") val Accent get() = accent
    val accentSoft get() = accent.copy(alpha = 0.75f)

    fun isLight(): Boolean = current.light
    @get:JvmName("isLightValue") val isLight: Boolean get() = current.light
}

/** Police de l'app (res/font). */
private val Poppins = FontFamily(
    Font(R.font.poppins_regular), Font(R.font.poppins_medium, FontWeight.Medium),
    Font(R.font.poppins_semibold, FontWeight.SemiBold), Font(R.font.poppins_bold, FontWeight.Bold),
    Font(R.font.poppins_extrabold, FontWeight.ExtraBold), Font(R.font.poppins_black, FontWeight.Black),
)

/** Police du champ de recherche (res/font/jakarta_sans). */
val JakartaSans = FontFamily(Font(R.font.jakarta_sans))

/** MaterialTheme de la spec courante : ses couleurs, Poppins partout, des coins tirés de son rayon. */
@Composable
fun LannevoTheme(content: @Composable () -> Unit) {
    val s = LannevoColors.current
    val scheme = (if (s.light) lightColorScheme() else darkColorScheme()).copy(
        primary = s.accent, onPrimary = s.onAccent, secondary = s.lavender, tertiary = s.sky,
        background = s.bg, onBackground = s.text, surface = s.surface, onSurface = s.text,
        surfaceVariant = s.surfaceHigh, onSurfaceVariant = s.textMuted, surfaceContainer = s.surfaceHigh,
        surfaceContainerHigh = s.surfaceHigher, outline = s.outline, error = s.live,
    )
    val type = with(Typography()) {
        Typography(
            displayLarge.copy(fontFamily = Poppins), displayMedium.copy(fontFamily = Poppins), displaySmall.copy(fontFamily = Poppins),
            headlineLarge.copy(fontFamily = Poppins), headlineMedium.copy(fontFamily = Poppins), headlineSmall.copy(fontFamily = Poppins),
            titleLarge.copy(fontFamily = Poppins), titleMedium.copy(fontFamily = Poppins), titleSmall.copy(fontFamily = Poppins),
            bodyLarge.copy(fontFamily = Poppins), bodyMedium.copy(fontFamily = Poppins), bodySmall.copy(fontFamily = Poppins),
            labelLarge.copy(fontFamily = Poppins), labelMedium.copy(fontFamily = Poppins), labelSmall.copy(fontFamily = Poppins),
        )
    }
    val r = s.radius.dp
    val shapes = Shapes(
        RoundedCornerShape(r / 2), RoundedCornerShape(r), RoundedCornerShape(r * 1.5f),
        RoundedCornerShape(r * 2), RoundedCornerShape(r * 3),
    )
    MaterialTheme(colorScheme = scheme, typography = type, shapes = shapes, content = content)
}
