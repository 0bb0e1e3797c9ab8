package com.stripe.core.accessibility

/** Whether the accessible payment mode is on, and whether it takes an accessible PIN. */
interface AccessibilityModeCheck {
    fun isAccessibilityModeActive(): Boolean
    fun isAccessiblePinSupported(): Boolean
}
