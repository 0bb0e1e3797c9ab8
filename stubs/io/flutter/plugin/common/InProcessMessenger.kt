// Stand-in for the Flutter engine's messenger (not served): both ends live in this process.
package io.flutter.plugin.common

import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import java.nio.ByteBuffer

/**
 * Two ends, [platform] for the plugins and [dart] for whoever plays the Dart side. A message sent
 * on one end goes to the handler that the other end registered for that channel; with none, the
 * reply is null, as Flutter answers a channel that nobody listens on.
 */
class InProcessMessenger {
    private val platformHandlers = HashMap<String, BinaryMessageHandler>()
    private val dartHandlers = HashMap<String, BinaryMessageHandler>()
    val platform: BinaryMessenger = End(platformHandlers, dartHandlers)
    val dart: BinaryMessenger = End(dartHandlers, platformHandlers)

    private class End(
        private val own: MutableMap<String, BinaryMessageHandler>,
        private val peer: Map<String, BinaryMessageHandler>
    ) : BinaryMessenger {
        override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
            val handler = peer[channel]
            if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
        }

        override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
            if (handler == null) own.remove(channel) else own[channel] = handler
        }
    }
}
