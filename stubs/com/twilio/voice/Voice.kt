// Stand-in for Twilio's Voice SDK (com.twilio:voice-android loads a native library that needs
// Android's own system libraries, and calls need Twilio's cloud): called members only.
package com.twilio.voice

import android.content.Context
import java.net.URLDecoder

object Voice {
    enum class RegistrationChannel { FCM }

    /**
     * Turns a Twilio push payload into a call invite or a cancelled one and tells [listener];
     * answers false for a payload that is not Twilio's.
     */
    fun handleMessage(context: Context, data: Map<String, String>, listener: MessageListener): Boolean {
        val callSid = data["twi_call_sid"] ?: return false
        when (data["twi_message_type"]) {
            "twilio.voice.call" -> listener.onCallInvite(
                CallInvite(callSid, data["twi_from"], data["twi_to"], parseParams(data["twi_params"]))
            )
            "twilio.voice.cancel" -> listener.onCancelledCallInvite(
                CancelledCallInvite(callSid, data["twi_from"], data["twi_to"]), null
            )
            else -> return false
        }
        return true
    }

    /**
     * Only the options' access token is used: a token shaped like a JWT always rings and connects,
     * and any other fails with INVALID_TOKEN.
     */
    fun connect(context: Context, options: ConnectOptions, listener: Call.Listener): Call =
        Call.start(null, options.accessToken, listener)

    /**
     * Answers at once on the caller's thread, judging only the token's shape and a non-blank FCM
     * token, where the SDK registers with Twilio's servers.
     */
    fun register(accessToken: String, channel: RegistrationChannel, fcmToken: String, listener: RegistrationListener) {
        if (isAccessToken(accessToken) && fcmToken.isNotBlank()) listener.onRegistered(accessToken, fcmToken)
        else listener.onError(RegistrationException(INVALID_TOKEN, "Invalid access or device token"), accessToken, fcmToken)
    }

    fun unregister(accessToken: String, channel: RegistrationChannel, fcmToken: String, listener: UnregistrationListener) {
        if (isAccessToken(accessToken) && fcmToken.isNotBlank()) listener.onUnregistered(accessToken, fcmToken)
        else listener.onError(RegistrationException(INVALID_TOKEN, "Invalid access or device token"), accessToken, fcmToken)
    }

    internal const val INVALID_TOKEN = 20101

    /** An access token is a JWT: three base64url parts joined by dots. */
    internal fun isAccessToken(token: String) = Regex("[\\w-]+\\.[\\w-]+\\.[\\w-]*").matches(token)

    private fun parseParams(params: String?): Map<String, String> =
        params.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val pair = it.split('=', limit = 2)
            URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
        }
}

interface MessageListener {
    fun onCallInvite(callInvite: CallInvite)
    fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?)
}

interface RegistrationListener {
    fun onRegistered(accessToken: String, fcmToken: String)
    fun onError(registrationException: RegistrationException, accessToken: String, fcmToken: String)
}

interface UnregistrationListener {
    fun onUnregistered(accessToken: String?, fcmToken: String?)
    fun onError(registrationException: RegistrationException, accessToken: String, fcmToken: String)
}

open class VoiceException(val errorCode: Int, message: String) : Exception(message)

class CallException(errorCode: Int, message: String) : VoiceException(errorCode, message)

class RegistrationException(errorCode: Int, message: String) : VoiceException(errorCode, message)

abstract class AudioCodec

class OpusCodec : AudioCodec()

class PcmuCodec : AudioCodec()

class ConnectOptions private constructor(val accessToken: String) {
    class Builder(private val accessToken: String) {
        /**
         * Dropped here, where the SDK passes these parameters and codecs on with the call.
         */
        fun params(params: Map<String, String>) = this
        fun preferAudioCodecs(codecs: List<AudioCodec>) = this
        fun build() = ConnectOptions(accessToken)
    }
}

class AcceptOptions private constructor() {
    class Builder {
        fun preferAudioCodecs(codecs: List<AudioCodec>) = this
        fun build() = AcceptOptions()
    }
}
