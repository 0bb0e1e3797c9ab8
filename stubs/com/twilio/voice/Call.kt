// Stand-in for Twilio's Voice SDK (see Voice.kt): a call whose progress is reported on the main
// looper, as the SDK reports it.
package com.twilio.voice

import android.os.Handler
import android.os.Looper
import java.util.UUID

class Call private constructor(val sid: String, val from: String?, private val listener: Listener) {
    var isMuted = false
        private set
    var isOnHold = false
        private set
    private var disconnected = false
    private val handler = Handler(Looper.getMainLooper())

    fun mute(mute: Boolean) {
        isMuted = mute
    }

    fun hold(hold: Boolean) {
        isOnHold = hold
    }

    /** The tones go to the far end, which is not here. */
    fun sendDigits(digits: String) {}

    fun disconnect() {
        if (disconnected) return
        disconnected = true
        handler.post { listener.onDisconnected(this, null) }
    }

    interface Listener {
        fun onRinging(call: Call)
        fun onCallQualityWarningsChanged(call: Call, currentWarnings: Set<CallQualityWarning>, previousWarnings: Set<CallQualityWarning>)
        fun onConnectFailure(call: Call, callException: CallException)
        fun onReconnecting(call: Call, callException: CallException)
        fun onReconnected(call: Call)
        fun onConnected(call: Call)
        fun onDisconnected(call: Call, callException: CallException?)
    }

    enum class CallQualityWarning {
        WARN_HIGH_JITTER,
        WARN_HIGH_PACKET_LOSS,
        WARN_LOW_MOS,
        WARN_HIGH_RTT,
        WARN_CONSTANT_AUDIO_IN_LEVEL
    }

    internal companion object {
        /** An outgoing call ([accessToken] given) fails to connect when the token is not a JWT. */
        fun start(from: String?, accessToken: String?, listener: Listener, sid: String = newSid()): Call {
            val call = Call(sid, from, listener)
            if (accessToken != null && !Voice.isAccessToken(accessToken)) {
                call.disconnected = true
                call.handler.post { listener.onConnectFailure(call, CallException(Voice.INVALID_TOKEN, "Invalid access token")) }
            } else {
                call.handler.post { listener.onRinging(call) }
                call.handler.post { if (!call.disconnected) listener.onConnected(call) }
            }
            return call
        }

        private fun newSid() = "CA" + UUID.randomUUID().toString().replace("-", "")
    }
}
