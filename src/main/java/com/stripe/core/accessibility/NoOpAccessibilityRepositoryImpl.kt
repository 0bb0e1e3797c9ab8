/*
 * Implements AccessibilityRepository with fixed answers: every status check returns false, every
 * action returns false or does nothing, session calls succeed with None, and the session flows
 * never change.
 */
package com.stripe.core.accessibility

import java.io.File
import java.util.Locale
import kotlin.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * No-op implementation for [AccessibilityRepository].
 */
class NoOpAccessibilityRepositoryImpl : AccessibilityRepository {
    /**
     * Both flows are read-only views of state flows that nothing updates, so collectors only ever
     * see false and None.
     */
    override val isTalkbackSessionActive: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()
    override val talkbackSessionType: StateFlow<TalkbackSessionType> = MutableStateFlow(TalkbackSessionType.None).asStateFlow()
    /**
     * Start and stop both succeed with None, so callers never see a failure but also never get an
     * active session.
     */
    override suspend fun startSpeakerSession(): Result<TalkbackSessionType> {
        return Result.success(TalkbackSessionType.None)
    }

    override suspend fun stopSpeakerSession(): Result<TalkbackSessionType> {
        return Result.success(TalkbackSessionType.None)
    }

    override suspend fun isAccessibilitySettingsInstalled(): Boolean { return false }
    override suspend fun isAccessibilityApplicationInstalled(): Boolean { return false }
    override suspend fun isAccessibilityApplicationInstalledAndConnected(): Boolean { return false }
    override fun isAccessibilityModeActive(): Boolean { return false }
    override fun isAccessiblePinSupported(): Boolean { return false }
    override fun init() { /* no-op */ }

    override suspend fun getLastAppliedUberLanguagePackSettingsFileVersion(): String? { return null }
    override suspend fun applySettings(version: String, file: File, mode: ApplySettingMode): Boolean { return false }
    /**
     * Returns null here, not an empty list, so callers always take the nullable path.
     */
    override suspend fun getInstalledLanguages(): List<Locale>? { return null }
    override suspend fun updateLanguage(locale: Locale): Boolean { return false }
    override suspend fun removeLanguage(locale: Locale): Boolean { return false }
    override suspend fun speakInstructionalMessage(message: String, processingMode: ProcessingMode): Boolean { return false }
}
