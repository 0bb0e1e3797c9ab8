package com.google.accompanist.systemuicontroller

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * A contract for a wrapper around accessing the system's UI bars.
 */
internal interface SystemUiController {
    /**
     * Dark icons are the default when luminance exceeds 0.5. White (1.0) gets dark icons and black
     * (0.0) gets light ones.
     */
    fun setStatusBarColor(
        color: Color,
        darkIcons: Boolean = color.luminance() > 0.5f,
        transformColorForLightContent: (Color) -> Color = BlackScrimmed
    )

    fun setNavigationBarColor(
        color: Color,
        darkIcons: Boolean = color.luminance() > 0.5f,
        navigationBarContrastEnforced: Boolean = true,
        transformColorForLightContent: (Color) -> Color = BlackScrimmed
    )
}
