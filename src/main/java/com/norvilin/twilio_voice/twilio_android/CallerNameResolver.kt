package com.norvilin.twilio_voice.twilio_android

import android.telephony.PhoneNumberUtils

import com.twilio.voice.CallInvite

import java.util.Locale

object CallerNameResolver {

    /**
     * Resolves display name from CallInvite.
     *
     * Priority:
     * 1. customParameters subscriber_name
     * 2. formatted phone number
     * 3. fallback "unknown"
     */
    fun resolveCallerName(
        callInvite: CallInvite?
    ): String? {
        val subscriberName = callInvite?.customParameters
            ?.get("subscriber_name")

        if (!subscriberName.isNullOrBlank()) {
            return subscriberName
        }

        // A null invite, or one with no caller number, yields "unknown".
        val phone = callInvite?.from ?: return "unknown"

        // If formatting throws, the raw number is returned. formatNumber can also return null for
        // input it cannot format, so callers must handle null.
        return try {
            @Suppress("DEPRECATION")
            val countryIso = Locale.getDefault().country
            PhoneNumberUtils.formatNumber(phone, countryIso)
        } catch (e: Exception) {
            phone
        }
    }
}
