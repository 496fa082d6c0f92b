package com.lannevo.tv

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.XtreamStub

/**
 * The app's start under Robolectric, its host here (README, "Start the app"); not part of the test
 * suite. It starts the Xtream stand-in of stubs/ on 127.0.0.1, launches MainActivity through the
 * manifest and keeps it running for -Dhost.seconds (60 by default). Every two seconds it writes what
 * the screen shows to target/screen.txt and a screenshot to target/screen.png. With
 * -Dhost.login=USER:PASS it fills the login form with the stand-in's address and connects.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class AppHost {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        XtreamStub(Integer.getInteger("stub.port", 0)).use { stub ->
            println("Xtream stand-in: ${stub.url} (accounts demo/demo123, essai/essai)")
            var login = System.getProperty("host.login")?.split(":", limit = 2)
            val end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.seconds", 60)
            while (System.currentTimeMillis() < end) {
                compose.mainClock.advanceTimeBy(2000)
                val fields = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
                if (login != null && fields.size == 3) {
                    listOf(stub.url, login[0], login[1]).forEachIndexed { i, v ->
                        compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(v)
                    }
                    compose.onNode(hasText("Se connecter")).performScrollTo().performClick()
                    login = null
                }
                dump()
                Thread.sleep(2000)
            }
        }
    }

    private fun dump() {
        val lines = mutableListOf<String>()
        fun walk(n: SemanticsNode, depth: Int) {
            val text = (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                n.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).filter { it.isNotBlank() }
            if (text.isNotEmpty()) lines += "  ".repeat(depth) + text.joinToString(" | ")
            n.children.forEach { walk(it, depth + 1) }
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
        File("target").mkdirs()
        File("target/screen.txt").writeText(lines.joinToString("\n") + "\n")
        runCatching {
            File("target/screen.png").outputStream().use {
                compose.onRoot().captureToImage().asAndroidBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }
}
