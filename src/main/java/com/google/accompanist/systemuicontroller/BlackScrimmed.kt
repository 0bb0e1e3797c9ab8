package com.google.accompanist.systemuicontroller

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

private val BlackScrim = Color(0f, 0f, 0f, 0.3f)

/** Darkens a colour with a black scrim, so that light icons stay readable on it. */
internal val BlackScrimmed: (Color) -> Color = { original -> BlackScrim.compositeOver(original) }
