/*
 * Checks Themes.resolve: each theme's id gives back that same spec instance, unknown or null ids
 * give LannevoDark, and a hex accent changes only accent, accentDeep and onAccent.
 */
package com.lannevo.tv.ui

import androidx.compose.ui.graphics.Color
import com.lannevo.tv.ui.theme.Themes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ThemesTest {
    @Test
    fun resolvePicksTheSpecAndAppliesTheAccent() {
        Themes.all.forEach { assertSame(it, Themes.resolve(it.id, null)) }
        assertSame(Themes.LannevoDark, Themes.resolve("inconnu", null))
        assertSame(Themes.LannevoDark, Themes.resolve(null, null))

        val yellow = Themes.resolve("ocean", "FFD166")
        assertEquals(Color(0xFFFFD166), yellow.accent)
        assertEquals(0.82f, yellow.accentDeep.red, 0.01f)
        assertEquals(Color(0xFF1A1A1A), yellow.onAccent)
        assertEquals(Themes.Ocean, yellow.copy(accent = Themes.Ocean.accent, accentDeep = Themes.Ocean.accentDeep, onAccent = Themes.Ocean.onAccent))
        assertEquals(Color.White, Themes.resolve("ocean", "B5645F").onAccent)
        // A hex value with a leading "#" yields the plain Ocean spec, the same as no accent.
        assertSame(Themes.Ocean, Themes.resolve("ocean", "#B5645F"))
    }
}
