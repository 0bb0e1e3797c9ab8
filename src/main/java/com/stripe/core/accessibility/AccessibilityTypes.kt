package com.stripe.core.accessibility

/** The kind of talkback session running; None when there is none. */
enum class TalkbackSessionType { None }

/** How AccessibilityRepository.applySettings applies a settings file. */
enum class ApplySettingMode

/** How AccessibilityRepository.speakInstructionalMessage processes a message. */
enum class ProcessingMode

/** The outcome that an AccessibilityException.AccessibilityError carries. */
enum class AccessibilityResult
