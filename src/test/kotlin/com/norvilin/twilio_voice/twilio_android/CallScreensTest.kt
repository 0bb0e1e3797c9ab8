package com.norvilin.twilio_voice.twilio_android

import android.app.KeyguardManager
import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.norvilin.DartSide
import com.norvilin.twilio_voice.CallIdStore
import com.norvilin.twilio_voice.R
import com.norvilin.twilio_voice.RingtonePlayer
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice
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
import java.time.Duration

/** The call screens, opened by the intents that the incoming-call notification's actions carry. */
@RunWith(RobolectricTestRunner::class)
class CallScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The screen opens over the lock screen. (Robolectric's unlocked KeyguardManager calls the
     * dismiss callback that the code leaves null, where Android checks for null.)
     */
    @Before
    fun reset() {
        DartSide.resetSingletons()
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    }

    private fun invite(): CallInvite {
        var invite: CallInvite? = null
        val payload = mapOf(
            "twi_message_type" to "twilio.voice.call", "twi_call_sid" to "CA123", "twi_from" to "+15551230000",
            "twi_to" to "client:alice", "twi_bridge_token" to "bt", "twi_params" to "subscriber_name=Jane%20Doe",
        )
        Voice.handleMessage(context, payload, object : MessageListener {
            override fun onCallInvite(callInvite: CallInvite) { invite = callInvite }
            override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?) {}
        })
        return invite!!
    }

    private fun launch(action: String): InboundCallActivity {
        val intent = Intent(context, InboundCallActivity::class.java).setAction(action)
            .putExtra("INCOMING_CALL_INVITE", invite()).putExtra("INCOMING_CALL_NOTIFICATION_ID", 42)
        return Robolectric.buildActivity(InboundCallActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun InboundCallActivity.screen() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun InboundCallActivity.view(id: Int): View = screen().requireView().requireViewById(id)

    private fun InboundCallActivity.calls() = ViewModelProvider(this).get(CallViewModel::class.java)

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /** The drawable resource and the tint colour of one of an ActionIcon's images. */
    private fun View.image(id: Int) = requireViewById<ImageView>(id).let {
        shadowOf(it.drawable).createdFromResId to it.imageTintList?.defaultColor
    }

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    private fun ringtone(field: String): Any? = RingtonePlayer::class.java.getDeclaredField(field)
        .apply { isAccessible = true }.get(RingtonePlayer.getInstance(context))

    /** Finishes loading the ring, as SoundPool would, and gives the loops played. */
    private fun loadRing() = shadowOf(ringtone("soundPool") as SoundPool).run {
        notifyResourceLoaded(R.raw.incoming, true)
        getResourcePlaybacks(R.raw.incoming).map { it.loop }
    }

    @Test
    fun accept_acceptsTheInviteAndShowsTheInCallScreenWithTheCallerName() {
        val activity = launch("ACTION_ACCEPT")
        assertTrue(activity.screen() is OnGoingCallFragment)
        assertEquals(emptyList<Int>(), loadRing())
        assertTrue(activity.calls().hasActiveCall())
        assertEquals("Jane Doe", activity.screen().requireView().text(R.id.callerName))
    }

    @Test
    fun incomingCall_showsTheCallerAndTheTitleOnlyWhenACallIdIsSet() {
        CallIdStore.callId = "Acme"
        val titled = launch("ACTION_INCOMING_CALL")
        assertTrue(titled.screen() is IncomingCallFragment)
        assertEquals("Jane Doe", titled.screen().requireView().text(R.id.callerNameText))
        assertEquals(View.VISIBLE, titled.view(R.id.callTitle).visibility)
        assertEquals("Acme voice call", titled.screen().requireView().text(R.id.callTitle))

        CallIdStore.callId = null
        assertEquals(View.GONE, launch("ACTION_INCOMING_CALL").view(R.id.callTitle).visibility)
    }

    @Test
    fun reject_whenHeld_rejectsAndFinishes_butNotOnAShortTap() {
        val activity = launch("ACTION_INCOMING_CALL")
        assertEquals(listOf(-1), loadRing())
        val reject = activity.view(R.id.rejectButton)
        val longPress = ViewConfiguration.getLongPressTimeout().toLong()

        reject.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        reject.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
        idle(longPress + 300)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(context).nextStoppedService)

        reject.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        idle(longPress)
        assertEquals(InboundCallService::class.java.name, shadowOf(context).nextStoppedService?.component?.className)
        assertEquals(false, ringtone("isPlaying"))
        assertFalse(activity.isFinishing)
        idle(200)
        assertTrue(activity.isFinishing)
    }

    private fun touch(action: Int): MotionEvent {
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, action, 1f, 1f, 0)
    }

    @Test
    fun mute_mutesAndShowsTheMuteState() {
        val activity = launch("ACTION_ACCEPT")
        val mute = activity.view(R.id.muteButton)
        assertEquals(R.drawable.mute to color(R.color.icon_inactive), mute.image(R.id.iconImage))

        mute.performClick()
        assertTrue(activity.calls().isMuted())
        assertFalse(activity.calls().isOnHold())
        assertEquals(R.drawable.mute to color(R.color.icon_active), mute.image(R.id.iconImage))
        assertEquals(R.drawable.active_background, mute.image(R.id.backgroundImage).first)

        mute.performClick()
        assertFalse(activity.calls().isMuted())
        assertEquals(R.drawable.mute to color(R.color.icon_inactive), mute.image(R.id.iconImage))
        assertEquals(R.drawable.inactive_background, mute.image(R.id.backgroundImage).first)
    }

    @Test
    fun hold_holdsAndShowsTheHoldState() {
        val activity = launch("ACTION_ACCEPT")
        val hold = activity.view(R.id.holdButton)
        assertEquals(R.drawable.hold, hold.image(R.id.iconImage).first)

        hold.performClick()
        assertTrue(activity.calls().isOnHold())
        assertFalse(activity.calls().isMuted())
        assertEquals(R.drawable.hold_active, hold.image(R.id.iconImage).first)

        hold.performClick()
        assertFalse(activity.calls().isOnHold())
        assertEquals(R.drawable.hold, hold.image(R.id.iconImage).first)
    }

    @Test
    fun keypad_showsTheKeyboardAndAppendsTheKeysPressed() {
        val activity = launch("ACTION_ACCEPT")
        val keyboard = activity.view(R.id.keyboard)
        assertEquals(View.GONE, keyboard.visibility)

        activity.view(R.id.keypadButton).performClick()
        assertEquals(View.VISIBLE, keyboard.visibility)
        listOf(R.id.key5, R.id.key11, R.id.key12).forEach { keyboard.requireViewById<View>(it).performClick() }
        assertEquals("50#", keyboard.text(R.id.display))
    }

    @Test
    fun endCall_endsTheCallAndFinishes() {
        val activity = launch("ACTION_ACCEPT")
        activity.view(R.id.endCallButton).performClick()
        assertFalse(activity.calls().hasActiveCall())
        idle()
        assertFalse(activity.isFinishing)
        idle(200)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun back_isIgnoredDuringACall_andFinishesWithout() {
        val inCall = launch("ACTION_ACCEPT")
        inCall.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertFalse(inCall.isFinishing)
        assertTrue(inCall.screen() is OnGoingCallFragment)

        val ringing = launch("ACTION_INCOMING_CALL")
        ringing.onBackPressedDispatcher.onBackPressed()
        idle(200)
        assertTrue(ringing.isFinishing)
    }
}
