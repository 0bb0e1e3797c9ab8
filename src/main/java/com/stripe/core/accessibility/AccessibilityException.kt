/*
 * Sealed exception types for accessibility service failures, so callers can match every case in a
 * when expression.
 */
package com.stripe.core.accessibility

sealed class AccessibilityException: Exception() {
    data object AccessibilityServiceNotInstalled: AccessibilityException()
    data object AccessibilityServiceNotConnected: AccessibilityException()
    data object AccessibilityServiceNotEnabled: AccessibilityException()
    data object AccessibilityServiceInUseByOtherProcess: AccessibilityException()
    /**
     * Carries an AccessibilityResult with the failure's details.
     */
    data class AccessibilityError(val error: AccessibilityResult): AccessibilityException()
}
