package com.lannevo.tv.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * 定義済みのテーマ1個分。
 */
data class ThemeSpec(
    /** テーマの識別子。 */
    val id: String,
    /** 表示名。 */
    val name: String,
    /** ひとことの説明。 */
    val description: String,
    /** 絵文字アクセント（任意）。 */
    val emoji: String?,
    /** ライト/ダーク属性。 */
    val light: Boolean,
    /** 角丸半径。 */
    val radius: Int,

    // ─ 背景・面 ─
    val bg: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val surfaceHigher: Color,
    val outline: Color,

    // ─ ブランド・装飾色 ─
    val accent: Color,
    val accentDeep: Color,
    /** accent 上に乗せる文字色。 */
    val onAccent: Color,
    val lavender: Color,
    val mint: Color,
    val sky: Color,
    val gold: Color,
    val live: Color,

    // ─ 文字色 ─
    val text: Color,
    val textMuted: Color,
    val textDim: Color,
) {
    /**
     * Les noms que Themes donne aux mêmes réglages : card = surfaceHigh, surface3 = surfaceHigher,
     * border = outline, accentDim = accentDeep, focusRing = lavender, success = mint, info = sky,
     * warning = gold, error = live, textPrimary / textSecondary / textMuted = text / textMuted /
     * textDim. cornerRadius vient en dernier pour que la signature JVM diffère du constructeur principal.
     */
    constructor(
        id: String, name: String, description: String, emoji: String?, light: Boolean,
        bg: Color, surface: Color, card: Color, surface3: Color, border: Color, accent: Color, accentDim: Color,
        onAccent: Color, focusRing: Color, success: Color, info: Color, warning: Color, error: Color,
        textPrimary: Color, textSecondary: Color, textMuted: Color, cornerRadius: Int,
    ) : this(id, name, description, emoji, light, cornerRadius, bg, surface, card, surface3, border, accent, accentDim,
        onAccent, focusRing, success, info, warning, error, textPrimary, textSecondary, textMuted)

    /** Ce que le sélecteur de thème montre : le nom, le fond et le texte en ARGB, et trois pastilles. */
    val label: String get() = name
    val tokens: Tokens get() = Tokens(bg.toArgb(), text.toArgb())
    val swatch: List<Int> get() = listOf(accent, surfaceHigh, lavender).map { it.toArgb() }

    class Tokens(val bg: Int, val text: Int)
}
