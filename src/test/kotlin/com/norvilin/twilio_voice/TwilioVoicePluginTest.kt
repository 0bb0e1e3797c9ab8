package com.norvilin.twilio_voice

import android.app.Activity
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.media.SoundPool
import android.net.Uri
import android.os.Looper
import com.norvilin.DartSide
import com.norvilin.twilio_voice.twilio_android.InboundCallService
import com.norvilin.twilio_voice.twilio_android.MicService
import com.norvilin.twilio_voice.twilio_android.NotificationHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** twilio_voice as Flutter drives it: method calls on `twilio_voice`, events on `twilio_voice/call`. */
@RunWith(RobolectricTestRunner::class)
class TwilioVoicePluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart = DartSide()
    private lateinit var activity: Activity
    private lateinit var events: List<Any?>

    /** Calls ring over the lock screen: Robolectric's unlocked keyguard rejects a null dismiss callback. */
    @Before
    fun attach() {
        DartSide.resetSingletons()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = TwilioVoicePlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, dart.messenger.platform))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        events = dart.listen("twilio_voice/call")
    }

    private fun call(method: String, arguments: Any? = null) = dart.invoke("twilio_voice", method, arguments)

    private fun makeCall(options: Map<String, Any> = mapOf("to" to "+15551230000", "icon" to "logo_small", "accessToken" to TOKEN)) =
        call("makeCall", mapOf("connectOptions" to options))

    private fun callEvents() = events.map { (it as Map<*, *>)["name"] }.filter { it != "audioDeviceUpdate" }

    @Test
    fun makeCall_ringsThenConnects() {
        val sid = makeCall()!![0] as String
        assertEquals(listOf("ringing", "connected"), callEvents())
        assertEquals(sid, ((events.last() as Map<*, *>)["data"] as Map<*, *>)["callId"])
        assertEquals(R.drawable.logo_small, NotificationHolder.notification!!.smallIcon.resId)
    }

    @Test
    fun makeCall_withoutTo_isRefused() {
        assertEquals("REQUIRED_CONNECT_PARAMS_MISSING", makeCall(mapOf("icon" to "logo_small", "accessToken" to TOKEN))!![0])
        assertEquals(emptyList<Any?>(), callEvents())
    }

    @Test
    fun makeCall_withABadToken_failsAndLeavesNoCall() {
        makeCall(mapOf("to" to "+15551230000", "icon" to "logo_small", "accessToken" to "not-a-jwt"))
        assertEquals(listOf("connectionFailed"), callEvents())
        assertEquals(listOf(false), call("toggleMute"))
    }

    @Test
    fun toggleMute_andGetMuteState() {
        makeCall()
        assertEquals(listOf(true), call("toggleMute"))
        assertEquals(listOf(true), call("getMuteState"))
        assertEquals(listOf(false), call("toggleMute"))
        assertEquals(listOf(false), call("getMuteState"))
    }

    @Test
    fun toggleHold_andGetHoldState() {
        makeCall()
        assertEquals(listOf(true), call("toggleHold"))
        assertEquals(listOf(true), call("getHoldState"))
        assertEquals(listOf(false), call("getMuteState"))
        assertEquals(listOf(false), call("toggleHold"))
        assertEquals(listOf(false), call("getHoldState"))
    }

    @Test
    fun pressKey_sendsTheDigit() {
        makeCall()
        assertEquals(listOf(true), call("pressKey", mapOf("digit" to "5")))
    }

    @Test
    fun endCall_repliesTheCallIdAndDisconnects() {
        val sid = makeCall()!![0]
        assertEquals(listOf(sid), call("endCall"))
        assertEquals("disconnected", callEvents().last())
        assertEquals(listOf(null), call("endCall"))
    }

    @Test
    fun audioRouting_listsSwitchesAndReportsDevices() {
        makeCall()
        assertEquals(listOf("earpiece", "speaker"), (call("getAvailableAudioDevices")!![0] as List<*>).map { (it as Map<*, *>)["type"] })
        assertEquals(listOf(null), call("switchAudioToDevice", mapOf("type" to "speaker")))
        val speaker = mapOf("name" to "Speakerphone", "type" to "speaker")
        assertEquals(listOf(speaker), call("getCurrentAudioDevice"))
        assertEquals(speaker, (events.last() as Map<*, *>)["data"])
        assertEquals(listOf(null), call("switchAudio"))
        assertEquals("earpiece", (call("getCurrentAudioDevice")!![0] as Map<*, *>)["type"])
    }

    @Test
    fun registerAndUnregisterToken() {
        val tokens = mapOf("accessToken" to TOKEN, "deviceToken" to "fcm-token")
        assertEquals(listOf(true), call("registerToken", tokens))
        assertEquals(listOf(true), call("unregisterToken", tokens))
        assertEquals("REQUIRED_PARAMS_MISSING", call("registerToken", mapOf("accessToken" to TOKEN))!![0])
        val refused = call("registerToken", mapOf("accessToken" to "not-a-jwt", "deviceToken" to "fcm-token"))!!
        assertEquals("TOKEN_REGISTRATION_FAILED", refused[0])
        assertEquals(20101, (refused[2] as Map<*, *>)["code"])
    }

    @Test
    fun handleMessage_incomingCall_postsTheNotification() {
        assertEquals(listOf(true), call("handleMessage", mapOf("remoteMessage" to INVITE + ("app_name" to "Acme"))))
        assertEquals("Acme", CallIdStore.callId)
        val intent = shadowOf(app).nextStartedService
        assertEquals("ACTION_INCOMING_CALL", intent.action)
        val service = Robolectric.buildService(InboundCallService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(listOf("Decline", "Answer"), notification.actions.map { it.title.toString() })
    }

    @Test
    fun handleMessage_cancel_removesTheNotification() {
        call("handleMessage", mapOf("remoteMessage" to INVITE))
        val service = Robolectric.buildService(InboundCallService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        val cancel = mapOf("twi_message_type" to "twilio.voice.cancel", "twi_call_sid" to "CA123")
        assertEquals(listOf(true), call("handleMessage", mapOf("remoteMessage" to cancel)))
        val intent = shadowOf(app).nextStartedService
        assertEquals("ACTION_CANCEL_CALL", intent.action)
        service.onStartCommand(intent, 0, 2)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun handleMessage_otherPayload_isNotTwilios() {
        assertEquals(listOf(false), call("handleMessage", mapOf("remoteMessage" to mapOf("title" to "Hello"))))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun initialIntent_answersTheLaunchDataUntilReset() {
        activity.intent.data = Uri.parse("tel:+15551230000")
        assertEquals(listOf("tel:+15551230000"), call("getInitialIntent"))
        assertEquals(listOf(true), call("resetInitialIntent"))
        assertEquals(listOf(null), call("getInitialIntent"))
    }

    @Test
    fun micService_runsInTheForegroundWithTheCallsNotification() {
        makeCall()
        val intent = shadowOf(app).nextStartedService
        assertEquals(MicService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(MicService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(NotificationHolder.notification, shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun ringtonePlayer_playsTheLoopOnceLoadedAndTheOneShot() {
        val player = RingtonePlayer.getInstance(app)!!
        val pool = RingtonePlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(player) as SoundPool
        player.playLoop()
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.incoming))
        shadowOf(pool).notifyResourceLoaded(R.raw.incoming, true)
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.incoming))
        player.stop()
        player.playOneShot()
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.outgoing))
    }

    private companion object {
        const val TOKEN = "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJhbGljZSJ9.c2lnbmF0dXJl"
        val INVITE = mapOf(
            "twi_message_type" to "twilio.voice.call", "twi_call_sid" to "CA123", "twi_from" to "+15551230000",
            "twi_to" to "client:alice", "twi_bridge_token" to "bt", "twi_params" to "subscriber_name=Jane%20Doe",
        )
    }
}
