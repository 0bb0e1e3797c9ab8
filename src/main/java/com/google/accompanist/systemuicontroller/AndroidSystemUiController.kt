package com.google.accompanist.systemuicontroller

import android.os.Build
import android.view.View
import android.view.Window

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat

internal class AndroidSystemUiController(
    private val view: View,
    private val window: Window?,
) : SystemUiController {
    /**
     * This is null when there is no window, in which case every appearance and color call does
     * nothing.
     */
    private val windowInsetsController = window?.let {
        WindowCompat.getInsetsController(it, view)
    }


    override fun setStatusBarColor(
        color: Color,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color
    ) {
        // The appearance is set before the color so that the check below reads the new flag.
        setStatusBarDarkIcons(darkIcons)
        // Dark icons were requested but the light-bar flag did not read back true, so the color is
        // passed through transformColorForLightContent instead.
        window?.statusBarColor = when {
            darkIcons && windowInsetsController?.isAppearanceLightStatusBars != true -> {
                transformColorForLightContent(color)
            }
            else -> color
        }.toArgb()
    }

    override fun setNavigationBarColor(
        color: Color,
        darkIcons: Boolean,
        navigationBarContrastEnforced: Boolean,
        transformColorForLightContent: (Color) -> Color
    ) {
        setNavigationBarDarkIcons(darkIcons)
        setNavigationBarContrastEnforced(navigationBarContrastEnforced)

        window?.navigationBarColor = when {
            darkIcons && windowInsetsController?.isAppearanceLightNavigationBars != true -> {
                transformColorForLightContent(color)
            }
            else -> color
        }.toArgb()
    }

    fun setStatusBarDarkIcons(darkIcons: Boolean) {
        windowInsetsController?.isAppearanceLightStatusBars = darkIcons
    }



    fun setNavigationBarContrastEnforced(enforced: Boolean) {
        // isNavigationBarContrastEnforced exists only from API 29, so earlier versions skip the
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window?.isNavigationBarContrastEnforced = enforced
        }
    }

    fun setNavigationBarDarkIcons(darkIcons: Boolean) {
        windowInsetsController?.isAppearanceLightNavigationBars = darkIcons
    }
}
