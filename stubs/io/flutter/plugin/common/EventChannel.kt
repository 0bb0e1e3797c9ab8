// Stand-in for the Flutter engine's io.flutter.plugin.common (not served): called members only.
package io.flutter.plugin.common

/**
 * The Dart side starts and stops the stream with the calls "listen" and "cancel" (as
 * [method, arguments] lists); each event then goes back on the same channel, encoded alone.
 */
class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    private val codec = StandardMessageCodec()

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMessage(message) as List<*>
                when (call[0]) {
                    "listen" -> it.onListen(call[1], object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, codec.encodeMessage(event), null)
                    })
                    "cancel" -> it.onCancel(call[1])
                }
                reply.reply(codec.encodeMessage(listOf(null)))
            }
        })
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)
    }
}
