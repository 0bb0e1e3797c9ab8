package com.google.accompanist.systemuicontroller

import android.app.Activity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@Suppress("DEPRECATION") // Window.statusBarColor / navigationBarColor, which AndroidSystemUiController sets
@RunWith(RobolectricTestRunner::class)
class AndroidSystemUiControllerTest {
    /**
     * On SDK 35 the light-bar flags always read back once set (through the view root's or the
     * pending insets controller), so dark icons take and the colour is kept: the BlackScrimmed branch
     * is not reachable here with real objects, and BlackScrimmed is checked on its own.
     */
    @Test
    fun setsBarColoursAndIconAppearance() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        val insets = WindowCompat.getInsetsController(window, window.decorView)!!
        val controller: SystemUiController = AndroidSystemUiController(window.decorView, window)

        controller.setStatusBarColor(Color.White) // light colour: dark icons by default
        assertEquals(Color.White.toArgb(), window.statusBarColor)
        assertTrue(insets.isAppearanceLightStatusBars)
        controller.setStatusBarColor(Color.Black)
        assertEquals(Color.Black.toArgb(), window.statusBarColor)
        assertFalse(insets.isAppearanceLightStatusBars)

        controller.setNavigationBarColor(Color.White, navigationBarContrastEnforced = false)
        assertEquals(Color.White.toArgb(), window.navigationBarColor)
        assertTrue(insets.isAppearanceLightNavigationBars)
        assertFalse(window.isNavigationBarContrastEnforced)
        controller.setNavigationBarColor(Color.Black)
        assertEquals(Color.Black.toArgb(), window.navigationBarColor)
        assertFalse(insets.isAppearanceLightNavigationBars)
        assertTrue(window.isNavigationBarContrastEnforced)

        // The default transform for light content darkens the colour and keeps it opaque.
        val scrimmed = BlackScrimmed(Color.White)
        assertTrue(scrimmed.luminance() < 0.5f)
        assertEquals(1f, scrimmed.alpha)
    }
}
