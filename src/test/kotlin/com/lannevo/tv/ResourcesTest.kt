/*
 * Checks under Robolectric that ids compiled into R resolve to the packaged string, bitmap logo,
 * font, drawable and style, reading each through the application context.
 */
package com.lannevo.tv

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun firstCommitIdsResolveInThePackagedResources() {
        assertEquals("Lannevo", context.getString(R.string.app_name))
        // The cast fails the test if the logo is not a bitmap, and a width above zero shows that
        // the image actually decoded.
        val logo = context.getDrawable(R.drawable.lannevo_logo) as BitmapDrawable
        assertTrue(logo.bitmap.width > 0)
        assertNotNull(context.resources.getFont(R.font.poppins_bold))
        assertEquals("plat_netflix", context.resources.getResourceEntryName(R.drawable.plat_netflix))
        assertEquals("Theme.Lannevo.Player", context.resources.getResourceEntryName(R.style.Theme_Lannevo_Player))
    }
}
