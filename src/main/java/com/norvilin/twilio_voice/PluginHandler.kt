/*
 * Routes Flutter method-channel calls to the Twilio Voice SDK, a shared AudioSwitch and a
 * CallSessionController. attachActivity has to run first: it fetches the AudioSwitch, starts it so
 * that device changes go to Dart as "audioDeviceUpdate" events through eventEmitter, and builds
 * twilioManager, and most branches of onMethodCall rely on those lateinit fields. Push payloads
 * pass through Voice.handleMessage and become intents to InboundCallService. Token registration is
 * answered later by listener objects. An optional callBack runs after mute, hold and speaker
 * toggles.
 */
package com.norvilin.twilio_voice

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.norvilin.twilio_voice.twilio_android.AudioSwitchManager
import com.norvilin.twilio_voice.twilio_android.CallSessionController
import com.norvilin.twilio_voice.twilio_android.InboundCallService
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The private constructor means instances come only from getInstance, which keeps a single handler
 * in the companion object.
 */
class PluginHandler private constructor(private val appContext: Context) : MethodChannel.MethodCallHandler {

    companion object {
        private var instance: PluginHandler? = null

        /**
         * Creates the handler on the first call only; later calls return the same object and
         * ignore their argument, so appContext stays the context from the first call.
         */
        fun getInstance(applicationContext: Context): PluginHandler {
            if (instance == null) {
                instance = PluginHandler(applicationContext)
            }
            return instance!!
        }
    }

    val eventEmitter = EventEmitter.getInstance()
    /**
     * Holds the token from the most recent makeCall; nothing else assigns it.
     */
    private lateinit var accessToken: String
    /**
     * Set through setCallBack and run after toggleMute, toggleHold and switchAudio, but only when
     * it is non-null.
     */
    private var callBack: (() -> Unit)? = null
    /**
     * Assigned in attachActivity; any branch that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var audioSwitch: AudioSwitch
    private var activity: Activity? = null
    /**
     * Assigned by attachActivity or by setTwilioManager.
     */
    lateinit var twilioManager: CallSessionController

    /**
     * Maps a type name from Dart to the first available device of that class. first throws
     * NoSuchElementException when no such device is available. Any other name gives the list's
     * first entry, e.g. "usb" with [Earpiece, Speakerphone] yields Earpiece.
     */
    private fun findAudioDevice(device: String): AudioDevice = when (device) {
        "speaker" -> audioSwitch.availableAudioDevices.first { it is AudioDevice.Speakerphone }
        "earpiece" -> audioSwitch.availableAudioDevices.first { it is AudioDevice.Earpiece}
        "headset" -> audioSwitch.availableAudioDevices.first { it is AudioDevice.WiredHeadset }
        "bluetooth" -> audioSwitch.availableAudioDevices.first { it is AudioDevice.BluetoothHeadset}
        else -> audioSwitch.availableAudioDevices[0]
    }

    /**
     * Produces the "type" strings sent to Dart, matching the names findAudioDevice accepts; any
     * other AudioDevice subtype reports "unknown".
     */
    private fun audioDeviceType(audioDevice: AudioDevice): String = when (audioDevice) {
        is AudioDevice.Earpiece -> "earpiece"
        is AudioDevice.Speakerphone -> "speaker"
        is AudioDevice.WiredHeadset -> "headset"
        is AudioDevice.BluetoothHeadset -> "bluetooth"
        else -> "unknown"
    }

    /**
     * Hands a cancelled invite to InboundCallService as an intent extra, together with the
     * notification ID that the service is given.
     */
    private fun startCancelCallService(
        cancelledCallInvite: CancelledCallInvite?,
        notificationId: Int
    ) {
        val intent = Intent(appContext, InboundCallService::class.java)
        intent.action = "ACTION_CANCEL_CALL"
        intent.putExtra("CANCELLED_CALL_INVITE", cancelledCallInvite)
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId)
        appContext.startService(intent)
    }


    /**
     * Hands a new invite to InboundCallService under ACTION_INCOMING_CALL along with its
     * notification ID.
     */
    private fun startIncomingCallService(callInvite: CallInvite, notificationId: Int) {
        val intent = Intent(appContext, InboundCallService::class.java)
        intent.action = "ACTION_INCOMING_CALL"
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId)
        intent.putExtra("INCOMING_CALL_INVITE", callInvite)
        appContext.startService(intent)
    }

    /**
     * Passes a push payload from Dart to Voice.handleMessage, which parses it and calls
     * onCallInvite or onCancelledCallInvite. The reply is the boolean that handleMessage returns,
     * so Dart learns whether the payload was a Twilio Voice message; an invalid payload is also
     * logged.
     */
    private fun handleIncomingMessage(call: MethodCall, result: MethodChannel.Result) {
        val incomingMessage = call.arguments as HashMap<String, Any>
        val remoteMessage = incomingMessage["remoteMessage"] as Map<String, String>
        // Stores the payload's "app_name" entry in CallIdStore before dispatch; the stored value
        // is null when that key is absent.
        CallIdStore.callId = remoteMessage["app_name"]
        val valid: Boolean = Voice.handleMessage(appContext, remoteMessage, object : MessageListener {
            override fun onCallInvite(callInvite: CallInvite) {
                // The ID comes from the millisecond clock cut down to an Int, so it varies from
                // invite to invite but can be negative.
                val notificationId = System.currentTimeMillis().toInt()
                startIncomingCallService(callInvite, notificationId)
            }

            override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?) {
                val notificationId = System.currentTimeMillis().toInt()
                startCancelCallService(cancelledCallInvite, notificationId)
            }
        })
        if (!valid) {
            Log.e(
                "Twillio Voice",
                "The message was not a valid Twilio Voice SDK payload: $remoteMessage"
            )
        }
        result.success(valid)
    }


    /**
     * getIdentifier returns 0 when the app package has no drawable with that name; a null context
     * throws at the !!.
     */
    private fun hasDrawable(context: Context?, resId: String?): Boolean {
        return context!!.resources.getIdentifier(
            resId,
            "drawable", context.packageName
        ) != 0
    }

    /**
     * Shared by registration and unregistration. Both "accessToken" and "deviceToken" must be
     * present, or the call is answered at once with REQUIRED_PARAMS_MISSING.
     */
    private fun handleTokenRegistration(call: MethodCall, result: MethodChannel.Result, isRegistering: Boolean) {
        val accessToken = call.argument<String>("accessToken")
        val fcmToken = call.argument<String>("deviceToken")
        if (accessToken != null && fcmToken != null) {
            if (isRegistering) registerToken(accessToken, fcmToken, result) else unregisterToken(accessToken, fcmToken, result)
        } else {
            result.error(
                "REQUIRED_PARAMS_MISSING",
                "Could not retrieve the required params from the arguments.",
                null
            )
        }
    }

    /**
     * Registers the FCM device token with Twilio Voice; the reply is sent later by
     * RegisterTokenListener, not here.
     */
    private fun registerToken(accessToken: String, fcmToken: String, result: MethodChannel.Result) {
        Voice.register(
            accessToken,
            Voice.RegistrationChannel.FCM,
            fcmToken,
            RegisterTokenListener(
                result,
                this
            )
        )
    }

    /**
     * The listener gets the device list and the selected device. Each non-null selection is
     * forwarded as a name/type event, and callbacks with nothing selected send nothing.
     */
    private fun startAudioSwitch() {
        audioSwitch.start { _, audioDevice ->
            if (audioDevice != null) {
                eventEmitter.sendEvent(
                    "audioDeviceUpdate",
                    mapOf("name" to audioDevice.name, "type" to audioDeviceType(audioDevice))
                )
            }
        }
    }

    /**
     * Unregisters the token with Twilio Voice; the reply is sent later by UnregisterTokenListener.
     */
    private fun unregisterToken(accessToken: String, fcmToken: String, result: MethodChannel.Result) {
        Voice.unregister(
            accessToken,
            Voice.RegistrationChannel.FCM,
            fcmToken,
            UnregisterTokenListener(
                result,
                this
            )
        )
    }

    /**
     * Releases the audio route and stops device monitoring. Any exception is swallowed, including
     * the one thrown when attachActivity has never run.
     */
    fun stopAudio() {
        try {
            audioSwitch.deactivate()
            audioSwitch.stop()
        } catch (e: Exception) {
        }
    }

    /**
     * Has to run before any audio or call method, because it initializes audioSwitch and
     * twilioManager. Attaching again replaces twilioManager with a controller bound to the new
     * activity.
     */
    fun attachActivity(activity: Activity) {
        this.activity = activity

        // Obtain the AudioSwitch from the shared AudioSwitchManager
        audioSwitch = AudioSwitchManager.getInstance().getAudioSwitch(activity.applicationContext)
        startAudioSwitch()

        val notificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The activity fills two constructor parameters, and the controller shares this handler's
        // audioSwitch and eventEmitter.
        twilioManager = CallSessionController(
            activity,
            activity,
            audioSwitch,
            notificationManager,
            eventEmitter
        )
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // getInitialIntent replies with the launching intent's data URI as a string, or null when
        // no activity is attached or the intent has no data. resetInitialIntent clears that data,
        // so later reads give null.
        when (call.method) {
            "getInitialIntent" -> result.success(activity?.intent?.data?.toString())
            "resetInitialIntent" -> {
                activity?.intent?.data = null
                result.success(true)
            }
            "makeCall" -> {
                try {
                    // restart audioSwitch and clear the selected device
                    audioSwitch.stop()
                    startAudioSwitch()
                    // With no explicit selection AudioSwitch chooses the route itself, so a device
                    // picked during an earlier call does not carry over.
                    audioSwitch.selectDevice(null)

                    // A missing key or wrong type in these casts, including a null "icon", ends in
                    // the outer catch. So does any exception from connect. All of these are
                    // reported as REQUIRED_CONNECT_PARAMS_MISSING.
                    val options = call.arguments as HashMap<String, Any>
                    val connectOptions =
                        options["connectOptions"] as HashMap<String, Any>

                    // only set the default icon if the drawable exists.
                    if (hasDrawable(appContext, connectOptions["icon"] as String)) {
                        twilioManager.defaultIcon = connectOptions["icon"] as String
                    }
                    accessToken = connectOptions["accessToken"] as String
                    val to = connectOptions["to"] as String
                    // Deactivating and then activating reapplies the route for the current
                    // selection. An IllegalStateException from this step is ignored, and the call
                    // still proceeds.
                    try {
                        audioSwitch.deactivate()
                        audioSwitch.activate()
                    } catch (e: IllegalStateException) {
                    }
                    // Replies with whatever connect returns. "params" is optional, and a value
                    // that is not a map becomes null through the safe cast.
                    return result.success(
                        twilioManager.connect(
                            to,
                            accessToken,
                            connectOptions["params"] as? HashMap<String, String>
                        )
                    )
                } catch (e: Exception) {
                    return result.error(
                        "REQUIRED_CONNECT_PARAMS_MISSING",
                        "Could not retrieve the required params from the arguments.",
                        null
                    )
                }
            }
            "toggleMute" -> {
                result.success(twilioManager.toggleMute())
                if (callBack != null) callBack!!.invoke()
                return
            }
            "pressKey" -> {
                val digit = call.argument<String>("digit") as String
                twilioManager.sendDigit(digit)
                result.success(true);
                return
            }
            "toggleHold" -> {
                result.success(twilioManager.toggleHold())
                if (callBack != null) callBack!!.invoke()
                return

            }
            "switchAudio" -> {
                // Toggles the speakerphone. If it is selected, the explicit choice is cleared and
                // AudioSwitch picks the route. Otherwise the speakerphone is selected when
                // available, e.g. earpiece selected and speaker listed gives speaker. The route is
                // reactivated only on that second path.
                val audioDevice = audioSwitch.selectedAudioDevice
                if (audioDevice is AudioDevice.Speakerphone) {
                    audioSwitch.selectDevice(null)
                } else {
                    val speakerphone =
                        audioSwitch.availableAudioDevices.firstOrNull { device ->
                            device is AudioDevice.Speakerphone
                        }
                    if (speakerphone != null) {
                        audioSwitch.selectDevice(speakerphone)
                    }
                    try {
                        audioSwitch.deactivate()
                        audioSwitch.activate()
                    } catch (e: IllegalStateException) {
                    }
                }
                if (callBack != null) callBack!!.invoke()
                result.success(null)
                return


            }
            "switchAudioToDevice" -> {
                // An unrecognised type falls back to the first available device. A recognised type
                // with no matching device throws inside findAudioDevice before any reply.
                val device = call.argument<String>("type") as String
                val audioDevice: AudioDevice = findAudioDevice(device)
                audioSwitch.selectDevice(audioDevice)
                try {
                    audioSwitch.deactivate()
                    audioSwitch.activate()
                } catch (e: IllegalStateException) {
                }
                result.success(null)
                return
            }
            "endCall" -> {
                // Releases the audio route, then ends the call and replies with its ID.
                audioSwitch.deactivate()
                result.success(twilioManager.disconnect())
                return
            }
            "getAvailableAudioDevices" -> {
                // Each device becomes a name/type map, kept in AudioSwitch's list order.
                val returnVal = ArrayList<Map<String, String>>()
                audioSwitch.availableAudioDevices.forEach { device ->
                    returnVal.add(mapOf("name" to device.name, "type" to audioDeviceType(device)))
                }
                result.success(returnVal)
                return
            }
            "getCurrentAudioDevice" -> {
                // Null when AudioSwitch currently has no selected device.
                val audioDevice = audioSwitch.selectedAudioDevice
                if (audioDevice != null) {
                    result.success(
                        mapOf(
                            "name" to audioDevice.name,
                            "type" to audioDeviceType(audioDevice)
                        )
                    )
                } else result.success(null)
                return
            }
            "getHoldState" -> {
                result.success(twilioManager.isOnHold())
                return
            }
            "getMuteState" -> {
                result.success(twilioManager.isMuted())
                return
            }
            "handleMessage" -> {
                handleIncomingMessage(call, result)
                return
            }
            "registerToken" -> {
                handleTokenRegistration(call, result, true)
                return
            }
            "unregisterToken" -> {
                handleTokenRegistration(call, result, false)
                return
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Replaces any earlier callback; only one is kept.
     */
    fun setCallBack(callBack: () -> Unit) {
        this.callBack = callBack
    }

    /**
     * The public lateinit property twilioManager already generates a JVM setter named
     * setTwilioManager, so this method needs a distinct JVM name to avoid a signature clash.
     */
    @JvmName("setTwilioManager1")
    fun setTwilioManager(twilioManager: CallSessionController) {
        this.twilioManager = twilioManager
    }
}
