package com.norvilin.twilio_voice.twilio_android

import android.content.Context
import androidx.lifecycle.ViewModel
import com.twilio.voice.CallInvite

/**
 * Holds the invite, notification id and controller given to setCallDetails. Until that call,
 * actions do nothing and queries return false or null.
 */
class CallViewModel : ViewModel() {
    private var callInvite: CallInvite? = null
    private var notificationId: Int = 0
    private var twilioManager: CallSessionController? = null

    /**
     * Sets call details.
     * Stores the call invite state for later use.
     */
    fun setCallDetails(
        callInvite: CallInvite?,
        notificationId: Int,
        twilioManager: CallSessionController) {
            this.callInvite = callInvite
            this.notificationId = notificationId
            this.twilioManager = twilioManager
        }

    /**
     * Accepts the voice call.
     */
    fun acceptCall(
        onNavigateNext: () -> Unit,
        onError: (String?) -> Unit
    ) {
        // Does nothing when no invite is stored. A null resolved name is passed on as "Unknown".
        callInvite?.let{ twilioManager?.handleIncomingCall(
            it, getCallerName() ?: "Unknown", onNavigateNext, onError
        )}
    }

    /**
     * Rejects voice call.
     */
    fun rejectInvite(context: Context) {
        // With no stored invite this does nothing, so there is nothing to decline.
        callInvite?.reject(context)
    }

    /**
     * Ends active voice call.
     */
    fun endCall() {
        twilioManager?.disconnect()
    }

    /**
     * Returns the mute state.
     */
    fun isMuted(): Boolean {
        // Reports false when no controller has been set.
        return twilioManager?.isMuted() ?: false
    }

    /**
     * Returns the hold state.
     */
    fun isOnHold(): Boolean {
        return twilioManager?.isOnHold() ?: false
    }

    /**
     * Sends DTMF digits to active call.
     */
    fun sendDigits(digits: String) {
        twilioManager?.sendDigit(digits)
    }

    /**
     * Getter: CallInvite object.
     */
    fun getCallInvite(): CallInvite? {
        return callInvite
    }

    /**
     * Getter: Caller name from CallInvite object.
     */
    fun getCallerName(): String? {
        // The stored invite may still be null here if setCallDetails has not run.
        return CallerNameResolver.resolveCallerName(callInvite)
    }

    /**
     * Getter: Check if there is an active Twilio call.
     */
    fun hasActiveCall(): Boolean {
        return twilioManager?.hasActiveCall() ?: false
    }

    /**
     * Puts the call on hold or takes it off.
     */
    fun toggleHold() {
        twilioManager?.toggleHold()
    }

    /**
     * Mutes or unmutes the call.
     */
    fun toggleMute() {
        twilioManager?.toggleMute()
    }
}
