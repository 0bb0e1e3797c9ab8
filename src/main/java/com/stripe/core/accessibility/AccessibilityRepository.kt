/*
 * Contract for a screen-reader service: it exposes session state as StateFlows, starts and stops
 * speaker sessions, checks installation and connection, and manages language packs and settings
 * files.
 */
package com.stripe.core.accessibility

import java.io.File
import java.util.Locale
import kotlin.Result
import kotlinx.coroutines.flow.StateFlow

interface AccessibilityRepository: AccessibilityModeCheck {

    /**
     * Package and service class names that identify the JAWS TalkBack accessibility service.
     */
    companion object {
        const val JAWS_TALKBACK_PACKAGE = "com.freedomsci.jawskiosk"
        const val JAWS_SERVICE_ACTIVITY = "com.freedomsci.jawstalkback.accessibility.talkback.JawsTalkBackService"
    }

    // Talkback Session Type State Flow
    val isTalkbackSessionActive: StateFlow<Boolean>
    val talkbackSessionType: StateFlow<TalkbackSessionType>

    // Talkback Session Management
    suspend fun startSpeakerSession(): Result<TalkbackSessionType>
    /**
     * Both session calls report the resulting session type inside a Result instead of throwing.
     */
    suspend fun stopSpeakerSession(): Result<TalkbackSessionType>

    suspend fun isAccessibilitySettingsInstalled(): Boolean
    suspend fun isAccessibilityApplicationInstalled(): Boolean
    suspend fun isAccessibilityApplicationInstalledAndConnected(): Boolean
    fun init()

    // Accessibility Application Management
    suspend fun getLastAppliedUberLanguagePackSettingsFileVersion(): String?
    suspend fun applySettings(version: String, file: File, mode: ApplySettingMode): Boolean
    /**
     * The nullable return lets an implementation report no language list at all, which is distinct
     * from an empty one.
     */
    suspend fun getInstalledLanguages(): List<Locale>?
    suspend fun updateLanguage(locale: Locale): Boolean
    suspend fun removeLanguage(locale: Locale): Boolean
    suspend fun speakInstructionalMessage(message: String, processingMode: ProcessingMode): Boolean
}
