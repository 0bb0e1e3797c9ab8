package com.stripe.core.accessibility

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class NoOpAccessibilityRepositoryImplTest {
    @Test
    fun reportsNoSessionAndNothingInstalled() = runBlocking {
        val repository = NoOpAccessibilityRepositoryImpl()

        assertEquals(Result.success(TalkbackSessionType.None), repository.startSpeakerSession())
        assertEquals(Result.success(TalkbackSessionType.None), repository.stopSpeakerSession())
        assertEquals(TalkbackSessionType.None, repository.talkbackSessionType.value)
        assertFalse(repository.isTalkbackSessionActive.value)

        assertFalse(repository.isAccessibilitySettingsInstalled())
        assertFalse(repository.isAccessibilityApplicationInstalled())
        assertFalse(repository.isAccessibilityApplicationInstalledAndConnected())
        assertFalse(repository.isAccessibilityModeActive())
        assertNull(repository.getInstalledLanguages())
        assertNull(repository.getLastAppliedUberLanguagePackSettingsFileVersion())
    }
}
