// Stand-in for the Flutter engine's io.flutter.plugin.common (not served): called members only.
package io.flutter.plugin.common

import java.nio.ByteBuffer

/** Carries encoded messages between the platform side and the Dart side, one channel name each. */
interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }
}
