package com.lannevo.tv.ui.theme

import androidx.compose.ui.graphics.Color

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
)
