// Stand-in for the Flutter engine's io.flutter.plugin.common (not served): called members only.
package io.flutter.plugin.common

/**
 * A call arrives as the list [method, arguments] in StandardMessageCodec. The reply is [result]
 * on success, [code, message, details] on error, and null when the method is not implemented.
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    private val codec = StandardMessageCodec()

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMessage(message) as List<*>
                it.onMethodCall(MethodCall(call[0] as String, call[1]), object : Result {
                    override fun success(result: Any?) = reply.reply(codec.encodeMessage(listOf(result)))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(codec.encodeMessage(listOf(errorCode, errorMessage, errorDetails)))
                    override fun notImplemented() = reply.reply(null)
                })
            }
        })
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
