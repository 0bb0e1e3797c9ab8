package com.norvilin

import android.os.Looper
import com.norvilin.twilio_voice.CallIdStore
import com.norvilin.twilio_voice.EventEmitter
import com.norvilin.twilio_voice.PluginHandler
import com.norvilin.twilio_voice.RingtonePlayer
import com.norvilin.twilio_voice.twilio_android.AudioSwitchManager
import com.norvilin.twilio_voice.twilio_android.NotificationHolder
import com.stripe.stripeterminal.Terminal
import io.flutter.plugin.common.InProcessMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Dart side of a Flutter engine over the in-process messenger: sends encoded messages,
 * lets the main looper run, and returns the decoded reply (null also when none came).
 */
class DartSide {
    val messenger = InProcessMessenger()
    private val standard = StandardMessageCodec()

    fun send(channel: String, message: Any?, codec: MessageCodec<Any?> = standard): Any? {
        val replies = mutableListOf<Any?>()
        messenger.dart.send(channel, codec.encodeMessage(message)) { replies += codec.decodeMessage(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return replies.singleOrNull()
    }

    /** A method call: the reply is [result], [code, message, details], or null if not implemented. */
    fun invoke(channel: String, method: String, arguments: Any? = null) =
        send(channel, listOf(method, arguments)) as List<*>?

    fun answer(channel: String, codec: MessageCodec<Any?>, answer: (Any?) -> Any?) {
        messenger.dart.setMessageHandler(channel) { message, reply ->
            reply.reply(codec.encodeMessage(answer(codec.decodeMessage(message))))
        }
    }

    /** Starts listening on an event channel; the list fills as events come. */
    fun listen(channel: String): List<Any?> {
        val events = mutableListOf<Any?>()
        answer(channel, standard) { events += it; null }
        invoke(channel, "listen")
        return events
    }

    companion object {
        /** The plugins keep process-wide singletons; each test starts from none. */
        fun resetSingletons() {
            listOf(PluginHandler::class.java, EventEmitter::class.java, AudioSwitchManager::class.java,
                RingtonePlayer::class.java, Terminal::class.java).forEach {
                it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            }
            CallIdStore.callId = null
            NotificationHolder.notification = null
        }
    }
}
