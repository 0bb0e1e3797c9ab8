package com.stripe.core.accessibility

import java.io.File
import java.util.Locale

/**
 * Locale codes and pack versions are plain strings. isLocaleVersionInstalled needs both the code
 * and the exact version to match, while isLocaleInstalled checks the code alone.
 */
interface AccessibilityAssetCoordinator {
    /**
     * Returns true if the locale is required on the device
     */
    fun isLocaleRequired(code: String): Boolean

    /**
     * Returns required locales by accessibility
     */
    fun getRequiredLocales(): List<Locale>

    /**
     * Returns true if the specified locale is already installed
     */
    suspend fun isLocaleInstalled(code: String): Boolean

    /**
     * Returns true if the locale is installed and is this specific version
     */
    fun isLocaleVersionInstalled(code: String, version: String): Boolean

    /**
     * Install a locale pack on the device
     */
    suspend fun installLocaleAsset(
        code: String,
        version: String,
        file: File,
    ):Boolean

    /**
     * Updates the given locale
     */
    suspend fun updateLocale(locale: Locale)

    /**
     * Removes any locale packs which are not current in the device settings
     * from the device asset store and saved versions.
     *
     * @return a list of accessibility language codes removed from the device
     */
    suspend fun removeUnnecessaryLocaleAssets(): List<String>

    /**
     * Returns a list of currently installed accessibility language packs.
     */
    suspend fun getInstalledLocaleAssets(): List<InstalledLocale>
}
