// Stand-in for the Flutter engine's io.flutter.plugin.common (not served): called members only.
package io.flutter.plugin.common

/** Sends and receives messages of [codec] on one named channel of [messenger]. */
class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>
) {
    fun send(message: T, callback: Reply<T>?) {
        messenger.send(name, codec.encodeMessage(message)) { callback?.reply(codec.decodeMessage(it)) }
    }

    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMessage(codec.decodeMessage(message)) { answer -> reply.reply(codec.encodeMessage(answer)) }
            }
        })
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T)
    }
}
