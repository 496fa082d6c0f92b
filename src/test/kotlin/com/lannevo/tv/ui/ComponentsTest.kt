/*
 * Renders GlassBox and LannevoChip under LannevoTheme in a bare ComponentActivity, with glass on
 * and then off. It checks that the chip takes both a click and a long click in each case. The rule
 * chain registers ComponentActivity with Robolectric's package manager before the compose rule
 * launches it. The application is the plain Application, so LannevoApp's own setup does not run.
 */
package com.lannevo.tv.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.lannevo.tv.ui.components.GlassBox
import com.lannevo.tv.ui.components.LannevoChip
import com.lannevo.tv.ui.components.LocalGlassEnabled
import com.lannevo.tv.ui.theme.LannevoTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComponentsTest {
    private val compose = createComposeRule()

    /** The compose rule starts a ComponentActivity, which the app's manifest does not declare. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    @Test
    fun glassBoxAndChipWorkWithGlassOnAndOff() {
        // glass is snapshot state, so changing it recomposes the tree with the new
        // LocalGlassEnabled value.
        var glass by mutableStateOf(true)
        var clicks = 0
        var longClicks = 0
        compose.setContent {
            CompositionLocalProvider(LocalGlassEnabled provides glass) {
                LannevoTheme {
                    Column {
                        GlassBox(RoundedCornerShape(8.dp)) { Text("Panneau") }
                        LannevoChip("Films", isSelected = true, onLongClick = { longClicks++ }) { clicks++ }
                    }
                }
            }
        }
        // A KEYCODE_MENU press with repeat count 0, followed by the same key with repeat count 1,
        // as when the key is held.
        val menu = KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU))
        val menuRepeat = KeyEvent(android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU, 1))
        // With glass on and with glass off, the panel must stay displayed and the chip must keep
        // answering.
        for (on in listOf(true, false)) {
            glass = on
            compose.onNodeWithText("Panneau").assertIsDisplayed()
            // Each pass adds one click, and its pair of menu key events adds one long click, so
            // two passes give the totals of 2 and 2 below.
            compose.onNodeWithText("Films").performClick().requestFocus().run { performKeyPress(menu); performKeyPress(menuRepeat) }
        }
        assertEquals(2, clicks)
        assertEquals(2, longClicks)
    }
}
