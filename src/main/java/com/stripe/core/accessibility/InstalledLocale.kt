/*
 * Pairs an installed locale pack's code with its installed version.
 */
package com.stripe.core.accessibility

data class InstalledLocale(
    val code: String,
    val version: String
)
