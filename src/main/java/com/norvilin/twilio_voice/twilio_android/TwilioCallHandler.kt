/*
 * Drives one Twilio Voice call at a time for an activity: it places outgoing calls, accepts
 * invites, and routes every event of one shared Call.Listener into EventEmitter events,
 * AudioSwitch routing, the MicService and the lock screen. activeCall is the shared state: connect
 * and acceptInvite set it, onConnected sets it again, and disconnect, onConnectFailure and
 * onDisconnected clear it. The listener clears it only when the event belongs to that same call.
 * The onNavigateNext and onError callbacks stored by acceptInvite are the ones the listener
 * invokes later, so they must be set before events arrive. Mute, hold and DTMF requests act only
 * while a call is held.
 */
package com.norvilin.twilio_voice.twilio_android

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.norvilin.twilio_voice.EventEmitter
import com.norvilin.twilio_voice.RingtonePlayer
import com.twilio.audioswitch.AudioSwitch
import com.twilio.voice.AcceptOptions
import com.twilio.voice.AudioCodec
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.ConnectOptions
import com.twilio.voice.OpusCodec
import com.twilio.voice.PcmuCodec
import com.twilio.voice.Voice

class TwilioCallHandler(
    private val context: Context,
    private val activity: Activity,
    private val audioSwitch: AudioSwitch,
    private val eventEmitter: EventEmitter
) {
    /**
     * Null means no call; mute, hold and digit requests then do nothing and the state getters
     * report false.
     */
    private var activeCall: Call? = null
    private var onError: ((String?) -> Unit)? = null
    private var onNavigateNext: (() -> Unit)? = null
    /**
     * Persists across connect calls: each connect merges its data into this map, so a key from an
     * earlier call is sent again unless overwritten; e.g. {"to":"a"} and then {"x":"1"} sends both
     * to and x.
     */
    private var callParams: HashMap<String, String> = HashMap()

    /**
     * Fallback flags applied in unlockScreenForCall on devices below Android 8.1, where the
     * activity methods for showing over the lock screen are not available.
     */
    private val windowFlags: Int =
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON

    /**
     * One listener instance serves both accepted and outgoing calls, so its callbacks read the
     * shared fields rather than per-call state.
     */
    private val callListener: Call.Listener = createCallListener()

    /**
     * Opus first, PCMU second, is the preferred codec order passed to both accept and connect.
     */
    private fun buildCodecs(): ArrayList<AudioCodec> = arrayListOf(OpusCodec(), PcmuCodec())

    /**
     * Turns warnings into the strings used in callQualityUpdates events, e.g. {WARN_HIGH_RTT,
     * WARN_LOW_MOS} gives {"high-rtt", "low-mos"}. Being a HashSet, the result has no fixed order.
     * The when is an expression over an enum, so it must cover every warning value to compile.
     */
    private fun mapWarningNames(warnings: Set<Call.CallQualityWarning>): Set<String> {
        val mapped = HashSet<String>()
        for (warning in warnings) {
            mapped.add(
                when (warning) {
                    Call.CallQualityWarning.WARN_HIGH_JITTER -> "high-jitter"
                    Call.CallQualityWarning.WARN_HIGH_PACKET_LOSS -> "high-packets-lost-fraction"
                    Call.CallQualityWarning.WARN_LOW_MOS -> "low-mos"
                    Call.CallQualityWarning.WARN_HIGH_RTT -> "high-rtt"
                    Call.CallQualityWarning.WARN_CONSTANT_AUDIO_IN_LEVEL -> "constant-audio-input-level"
                }
            )
        }
        return mapped
    }

    private fun createCallListener(): Call.Listener {
        return object : Call.Listener {
            override fun onRinging(call: Call) {
                // Activation errors are swallowed so the screen still wakes and the ringing event
                // is still sent.
                try {
                    audioSwitch.activate()
                } catch (_: Exception) {}
                unlockScreenForCall()
                val payload = HashMap<String, Any>()
                call.sid?.let { payload["callId"] = it }
                eventEmitter.sendEvent("ringing", payload, null)
            }

            override fun onCallQualityWarningsChanged(
                call: Call,
                currentWarnings: Set<Call.CallQualityWarning>,
                previousWarnings: Set<Call.CallQualityWarning>
            ) {
                // An update that clears every warning sends no event, so receivers only ever get
                // non-empty warning lists.
                if (currentWarnings.isEmpty()) return
                val payload = HashMap<String, Any>()
                call.sid?.let { payload["callId"] = it }
                payload["warnings"] = mapWarningNames(currentWarnings).toList()
                try {
                    eventEmitter.sendEvent("callQualityUpdates", payload, null)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            override fun onConnectFailure(call: Call, callException: CallException) {
                // Compared with the current call, so a failure reported for an older call does not
                // clear a newer one.
                if (activeCall == call) activeCall = null
                stopMicService()
                audioSwitch.selectDevice(null)
                // For example, error code 31000 with message "x" gives "Call Error:31000, x".
                val message = String.format("Call Error:%d, %s", callException.errorCode, callException.message)
                val payload = HashMap<String, Any>()
                payload["status"] = "connect_failure"
                payload["message"] = message
                call.sid?.let { payload["callId"] = it }
                audioSwitch.deactivate()
                onError?.invoke(callException.localizedMessage)
                eventEmitter.sendEvent("connectionFailed", payload, callException)
            }

            override fun onReconnecting(call: Call, callException: CallException) {
                val payload = HashMap<String, Any>()
                call.sid?.let { payload["callId"] = it }
                eventEmitter.sendEvent("reconnecting", payload, null)
            }

            override fun onReconnected(call: Call) {
                val payload = HashMap<String, Any>()
                call.sid?.let { payload["callId"] = it }
                // A reconnect calls onNavigateNext just as a first connect does.
                onNavigateNext?.invoke()
                eventEmitter.sendEvent("reconnected", payload, null)
            }

            override fun onConnected(call: Call) {
                unlockScreenForCall()
                try {
                    audioSwitch.activate()
                } catch (_: Exception) {}
                // Stored here as well, so later mute, hold and disconnect requests reach the call
                // that actually connected.
                activeCall = call
                val callId = call.sid
                val from = call.from
                val payload = HashMap<String, Any>()
                payload["status"] = "connected"
                callId?.let {
                    payload["callId"] = it
                    payload["sid"] = it
                }
                from?.let { payload["from"] = it }
                onNavigateNext?.invoke()
                eventEmitter.sendEvent("connected", payload, null)
            }

            override fun onDisconnected(call: Call, callException: CallException?) {
                if (activeCall == call) activeCall = null
                stopMicService()
                val payload = HashMap<String, Any>()
                callException?.let {
                    payload["message"] = String.format("Call Error: %d %s", it.errorCode, it.message)
                }
                payload["status"] = "disconnected"
                call.sid?.let { payload["callId"] = it }
                // Routing is released, then AudioSwitch is deactivated and stopped, in that order,
                // before the callbacks and the event run.
                audioSwitch.selectDevice(null)
                audioSwitch.deactivate()
                audioSwitch.stop()
                // onError receives null on a normal hang-up and the exception message otherwise.
                onError?.invoke(if (callException != null) callException.localizedMessage else null)
                eventEmitter.sendEvent("disconnected", payload, callException)
                RingtonePlayer.getInstance(context)?.release()
                scheduleActivityFinish()
            }
        }
    }

    /**
     * Only an InboundCallActivity is finished; the finish is posted 200 ms later on the main
     * looper, so it runs after this callback has returned.
     */
    private fun scheduleActivityFinish() {
        if (activity !is InboundCallActivity) return
        Handler(Looper.getMainLooper()).postDelayed({
            activity.finishAndRemoveTask()
        }, 200)
    }

    /**
     * The callbacks are stored before accepting so that listener events fired by this call can
     * reach them.
     */
    fun acceptInvite(callInvite: CallInvite, onNavigateNext: () -> Unit, onError: (String?) -> Unit) {
        this.onNavigateNext = onNavigateNext
        this.onError = onError
        // A failed accept is logged and reported to onError. activeCall keeps its previous value.
        try {
            activeCall = callInvite.accept(
                context,
                AcceptOptions.Builder().preferAudioCodecs(buildCodecs()).build(),
                callListener
            )
        } catch (exception: Exception) {
            Log.d(TwilioCallHandler::class.java.name, "Fail to accept")
            onError(exception.localizedMessage)
        }
    }

    /**
     * Returns the SID of the ended call, or null when none was active. activeCall is cleared at
     * once, so the later onDisconnected for this call finds nothing left to clear.
     */
    fun disconnect(): String? {
        val call = activeCall
        return if (call != null) {
            val sid = call.sid
            call.disconnect()
            activeCall = null
            audioSwitch.selectDevice(null)
            sid
        } else {
            null
        }
    }

    fun isOnHold(): Boolean {
        return activeCall?.isOnHold ?: false
    }

    /**
     * Returns the new call's SID, or null when Voice.connect or the SID is null.
     */
    fun connect(accessToken: String, data: HashMap<String, String>?): String? {
        data?.forEach { (key, value) -> callParams[key] = value }
        val connectOptions = ConnectOptions.Builder(accessToken)
            .params(callParams)
            .preferAudioCodecs(buildCodecs())
            .build()
        val call = Voice.connect(context, connectOptions, callListener)
        activeCall = call
        return call?.sid
    }

    fun hasActiveCall(): Boolean = activeCall != null

    fun sendDigits(digit: String) {
        activeCall?.sendDigits(digit)
    }

    fun toggleMute(): Boolean {
        // The event is sent before the state changes, and even when there is no active call.
        eventEmitter.sendEvent("callActionsStatusChanges", emptyMap<String, Any>())
        val call = activeCall
        return if (call != null) {
            // Returns the state read after the change; for example, an unmuted call gets
            // mute(true) and the method returns true.
            call.mute(!call.isMuted)
            call.isMuted
        } else {
            false
        }
    }

    fun isMuted(): Boolean = activeCall?.isMuted ?: false

    /**
     * Starts MicService, ignoring failures, then lets the activity show over the lock screen, turn
     * the screen on and ask to dismiss the keyguard.
     */
    fun unlockScreenForCall() {
        try {
            MicService.start(context)
        } catch (_: Exception) {}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } else {
            activity.window.addFlags(windowFlags)
        }
        val keyguardManager = ContextCompat.getSystemService(context, KeyguardManager::class.java)
        keyguardManager?.requestDismissKeyguard(activity, null)
    }

    fun stopMicService() {
        MicService.stop(context)
    }

    fun toggleHold(): Boolean {
        eventEmitter.sendEvent("callActionsStatusChanges", emptyMap<String, Any>())
        val call = activeCall
        return if (call != null) {
            // Works like toggleMute: a call that is not on hold gets hold(true) and the method
            // returns true.
            call.hold(!call.isOnHold)
            call.isOnHold
        } else {
            false
        }
    }

    /**
     * The remaining getters expose the stored callbacks and collaborators as they are, which may
     * be null for the callbacks before acceptInvite runs.
     */
    fun getNavigateNextCallback(): (() -> Unit)? = onNavigateNext

    fun getErrorCallback(): ((String?) -> Unit)? = onError

    fun getAudioSwitch(): AudioSwitch = audioSwitch

    fun getEventEmitter(): EventEmitter = eventEmitter
}
