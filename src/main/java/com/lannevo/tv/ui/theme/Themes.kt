/*
 * Defines a fixed catalogue of color themes and turns a stored theme id plus an optional custom
 * accent hex into the ThemeSpec the UI uses. Each ThemeSpec is built positionally from an id, a
 * display name, a description and an optional symbol string (null for most), then named fields for
 * lightness, corner radius and color slots. The list `all` is what byId searches, so a theme
 * missing from it can never be selected. resolve goes through byId first and then overrides only
 * accent-related fields, keeping the rest of the chosen theme. The accents palette is separate and
 * resolve does not read it.
 */
package com.lannevo.tv.ui.theme

import androidx.compose.ui.graphics.Color

/** Catalogue intégré + application de l'accent personnalisé. */
object Themes {
    val Lannevo = ThemeSpec(
        "lannevo", "Lannevo'", "La charte officielle : rose poudré et terracotta, coins francs.", null, light = true, cornerRadius = 6,
        bg = Color(0xFFF3C6E0), surface = Color(0xFFF7D4E7), card = Color(0xFFEEB6D4),
        surface3 = Color(0xFFE6A5C8), border = Color(0xFFDC9DBF), accent = Color(0xFFB5645F),
        accentDim = Color(0xFF964F4B), onAccent = Color(0xFFFFF1F7), focusRing = Color(0xFFC9A4D9),
        success = Color(0xFF9CCDB0), info = Color(0xFF9DC1E0), warning = Color(0xFFE8B86B),
        error = Color(0xFFD9655E), textPrimary = Color(0xFF4A2A33), textSecondary = Color(0xFF8A5A66),
        textMuted = Color(0xFFB98499)
    )
    /**
     * Shares every accent, focus and status color with the light Lannevo theme above; only
     * backgrounds, border and text colors differ, so the two read as one scheme in light and dark.
     */
    val LannevoDark = ThemeSpec(
        "lannevo_dark", "Lannevo' nuit", "La charte en sombre : prune profond, terracotta et rose poudré.", null, light = false, cornerRadius = 6,
        bg = Color(0xFF1C1216), surface = Color(0xFF261920), card = Color(0xFF33222B),
        surface3 = Color(0xFF412D37), border = Color(0xFF4A343E), accent = Color(0xFFB5645F),
        accentDim = Color(0xFF964F4B), onAccent = Color(0xFFFFF1F7), focusRing = Color(0xFFC9A4D9),
        success = Color(0xFF9CCDB0), info = Color(0xFF9DC1E0), warning = Color(0xFFE8B86B),
        error = Color(0xFFD9655E), textPrimary = Color(0xFFF7E4EE), textSecondary = Color(0xFFC79DB3),
        textMuted = Color(0xFF8E6A7C)
    )
    /**
     * Corner radius differs per theme (from 2 to 18 across the catalogue), so shapes built from
     * cornerRadius change with the selected theme, not just colors.
     */
    val Pastel = ThemeSpec(
        "pastel", "Pastel nuit", "Le thème LANNEVO' : sombre teinté mauve, accents rose poudré.", null, light = false, cornerRadius = 8,
        bg = Color(0xFF15131A), surface = Color(0xFF1F1C26), card = Color(0xFF2A2633),
        surface3 = Color(0xFF363141), border = Color(0xFF3A3545), accent = Color(0xFFF2A3A8),
        accentDim = Color(0xFFD98C93), onAccent = Color(0xFF2B1F2E), focusRing = Color(0xFFC9B8F2),
        success = Color(0xFFB7E4C7), info = Color(0xFFA9D6F5), warning = Color(0xFFFDE3A7),
        error = Color(0xFFF6A5A0), textPrimary = Color(0xFFF7F4F2), textSecondary = Color(0xFFA9A3B3),
        textMuted = Color(0xFF777083)
    )
    val Cinema = ThemeSpec(
        "cinema", "Cinéma", "Noir profond et rouge, façon salle obscure.", null, light = false, cornerRadius = 4,
        bg = Color(0xFF0A0A0C), surface = Color(0xFF141418), card = Color(0xFF1E1E24),
        surface3 = Color(0xFF2A2A32), border = Color(0xFF2E2E36), accent = Color(0xFFE50914),
        accentDim = Color(0xFFB20710), onAccent = Color.White, focusRing = Color(0xFF9D8DF1),
        success = Color(0xFF6FD3A5), info = Color(0xFF6EB8F0), warning = Color(0xFFF5C518),
        error = Color(0xFFFF3B30), textPrimary = Color(0xFFF5F5F7), textSecondary = Color(0xFF9A9AA3),
        textMuted = Color(0xFF6B6B74)
    )
    val Ocean = ThemeSpec(
        "ocean", "Océan", "Bleu nuit et turquoise, reposant.", null, light = false, cornerRadius = 10,
        bg = Color(0xFF0B1620), surface = Color(0xFF12222F), card = Color(0xFF1A3040),
        surface3 = Color(0xFF244052), border = Color(0xFF28414F), accent = Color(0xFF5FD4D0),
        accentDim = Color(0xFF3FB3AF), onAccent = Color(0xFF062A2A), focusRing = Color(0xFFB9B4F5),
        success = Color(0xFF9FE3C0), info = Color(0xFF8CCBF5), warning = Color(0xFFFFD98A),
        error = Color(0xFFFF8A80), textPrimary = Color(0xFFEEF6FA), textSecondary = Color(0xFF9DB4C2),
        textMuted = Color(0xFF6A8392)
    )
    /**
     * This theme and Kids are the only ones with a non-null symbol string, and they also have the
     * largest corner radii (18 and 16).
     */
    val Sanrio = ThemeSpec(
        "sanrio", "Hello Kitty", "Rose bonbon, blanc crème, coins tout ronds. Kawaii.", "🎀", light = true, cornerRadius = 18,
        bg = Color(0xFFFFF1F6), surface = Color(0xFFFFE4EE), card = Color(0xFFFFD3E2),
        surface3 = Color(0xFFFFC0D6), border = Color(0xFFF7B6CC), accent = Color(0xFFFF4F8B),
        accentDim = Color(0xFFE23A75), onAccent = Color.White, focusRing = Color(0xFFD9B8FF),
        success = Color(0xFFB8F0DC), info = Color(0xFFBFE6FF), warning = Color(0xFFFFD166),
        error = Color(0xFFFF6B6B), textPrimary = Color(0xFF4A2234), textSecondary = Color(0xFF9A6478),
        textMuted = Color(0xFFC79AAD)
    )
    val Kids = ThemeSpec(
        "kids", "Île des enfants", "Vert feuille, ciel bleu, crème : ambiance Animal Crossing.", "🍃", light = true, cornerRadius = 16,
        bg = Color(0xFFF7F3DF), surface = Color(0xFFEDF5D8), card = Color(0xFFDDEFC2),
        surface3 = Color(0xFFCAE4A6), border = Color(0xFFBBD896), accent = Color(0xFF5BB974),
        accentDim = Color(0xFF3F9C59), onAccent = Color.White, focusRing = Color(0xFFC9B8F2),
        success = Color(0xFF9EDFB5), info = Color(0xFF8ED1F0), warning = Color(0xFFFFB84C),
        error = Color(0xFFFF8A65), textPrimary = Color(0xFF2F3A28), textSecondary = Color(0xFF6A7A5C),
        textMuted = Color(0xFF9BAA8C)
    )
    /**
     * Status colors are all grays here, and warning, error and accent share one value, so these
     * states can only be told apart by something other than hue.
     */
    val MinimalDark = ThemeSpec(
        "minimal_dark", "Minimal sombre", "Gris neutres, aucune couleur vive, coins carrés.", null, light = false, cornerRadius = 2,
        bg = Color(0xFF111111), surface = Color(0xFF181818), card = Color(0xFF222222),
        surface3 = Color(0xFF2C2C2C), border = Color(0xFF333333), accent = Color(0xFFBDBDBD),
        accentDim = Color(0xFF9E9E9E), onAccent = Color(0xFF111111), focusRing = Color(0xFFA0A0A0),
        success = Color(0xFF9A9A9A), info = Color(0xFF8F8F8F), warning = Color(0xFFBDBDBD),
        error = Color(0xFFBDBDBD), textPrimary = Color(0xFFE6E6E6), textSecondary = Color(0xFF9A9A9A),
        textMuted = Color(0xFF666666)
    )
    /**
     * As in MinimalDark, warning and error share one gray, while the accent is the darkest color
     * of the palette rather than a bright one.
     */
    val MinimalLight = ThemeSpec(
        "minimal_light", "Minimal clair", "Blanc cassé et gris doux, sobre.", null, light = true, cornerRadius = 2,
        bg = Color(0xFFF4F4F2), surface = Color(0xFFEBEBE8), card = Color(0xFFE0E0DC),
        surface3 = Color(0xFFD2D2CD), border = Color(0xFFCFCFC9), accent = Color(0xFF3A3A3A),
        accentDim = Color(0xFF222222), onAccent = Color.White, focusRing = Color(0xFF8A8A8A),
        success = Color(0xFF8F8F8F), info = Color(0xFF9A9A9A), warning = Color(0xFF6E6E6E),
        error = Color(0xFF6E6E6E), textPrimary = Color(0xFF1C1C1C), textSecondary = Color(0xFF5E5E5E),
        textMuted = Color(0xFF9A9A9A)
    )

    /**
     * LannevoDark comes first here and is also byId's fallback. A new theme must be added to this
     * list as well as declared, or byId will never return it.
     */
    val all: List<ThemeSpec> = listOf(LannevoDark, Lannevo, Pastel, Cinema, Ocean, Sanrio, Kids, MinimalDark, MinimalLight)

    /**
     * An unknown id falls back to LannevoDark rather than failing. Because the first match wins, ids
     * must stay unique across the list.
     */
    fun byId(id: String?): ThemeSpec = all.firstOrNull { it.id == id } ?: LannevoDark

    /** Applique l'accent personnalisé (hexadécimal RRGGBB, sans « # »). */
    fun resolve(themeId: String?, accentHex: String?): ThemeSpec {
        val base = byId(themeId)
        // A null accent means no override, so the base theme is returned unchanged.
        val hex = accentHex ?: return base
        // toLong(16) throws on any non-hex character, such as a leading "#", and runCatching turns
        // that into a silent fallback to the base theme. OR-ing in 0xFF000000 forces full opacity,
        // so six digits like "5FD4D0" become the opaque ARGB value 0xFF5FD4D0.
        val acc = runCatching { Color(hex.toLong(16) or 0xFF000000L) }.getOrNull() ?: return base
        // Scaling all three channels by the same factor darkens the accent without shifting its
        // hue, and the results stay within 0..1; for "FFFFFF" each channel becomes 0.82. The float
        // constructor leaves alpha at 1.
        val dim = Color(acc.red * 0.82f, acc.green * 0.82f, acc.blue * 0.82f)
        // Weighted sum of the channels with the common Rec. 601 luma weights, giving a brightness
        // from 0 to 1 where green counts most. For "FFFFFF" it is 1.0, so dark text is chosen; for
        // "000000" it is 0, so white is chosen.
        val lum = 0.299f * acc.red + 0.587f * acc.green + 0.114f * acc.blue
        // Texte sombre sur un accent clair, blanc sinon.
        val onTx = if (lum > 0.6f) Color(0xFF1A1A1A) else Color.White
        // copy keeps every other field of the base theme (id, backgrounds, text colors, radius),
        // so a custom accent can sit on any theme in the catalogue.
        return base.copy(accent = acc, accentDeep = dim, onAccent = onTx)
    }

    /** Palette d'accents proposée. */
    val accents = listOf(
        "Terracotta" to Color(0xFFB5645F), "Rose" to Color(0xFFF2A3A8), "Rouge" to Color(0xFFE50914),
        "Corail" to Color(0xFFFF7F66), "Orange" to Color(0xFFFFA447), "Jaune" to Color(0xFFFFD166),
        "Vert" to Color(0xFF5BB974), "Menthe" to Color(0xFF7ADBB8), "Turquoise" to Color(0xFF5FD4D0),
        "Bleu" to Color(0xFF6EA8FE), "Lavande" to Color(0xFFB39DF5), "Violet" to Color(0xFF9B5DE5),
        "Blanc" to Color(0xFFEDEDED),
    )
}
