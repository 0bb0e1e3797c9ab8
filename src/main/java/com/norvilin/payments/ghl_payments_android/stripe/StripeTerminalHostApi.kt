/*
 * Wires each StripeTerminalHostApi method to its own Flutter BasicMessageChannel, so that calls
 * arriving from Dart are decoded, passed to the api implementation and answered through the
 * channel's reply. setUp builds one channel per method under a shared name prefix, and all of them
 * use the same codec. Passing a null api removes every handler instead. Arguments arrive as a
 * positional list that each handler casts in the order the Dart side sends them. Asynchronous
 * methods reply from their callback, turning a failed Result into errorToList output and a
 * successful one into resultToList output, while fetchConnectedReader replies at once.
 */
package com.norvilin.payments.ghl_payments_android.stripe

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Host API implemented on the platform side, handling messages sent from Flutter.
 */
interface StripeTerminalHostApi {
    /** Returns the currently connected reader, if any. */
    fun fetchConnectedReader(): StripeReader?
    /** Discovers terminal readers. */
    fun discoverReaders(config: DiscoverConfig, callback: (Result<Unit>) -> Unit)
    /** Collects a payment method. */
    fun collectPaymentMethod(clientSecret: String, collectConfiguration: CollectConfiguration, callback: (Result<String>) -> Unit)
    /** Connects to a selected stripe reader. */
    fun connectLocalMobileReader(readerSerialNumber: String, locationId: String, tosAcceptancePermitted: Boolean?, callback: (Result<Boolean>) -> Unit)
    /** Disconnects from connected stripe reader */
    fun disconnectFromReader(callback: (Result<Boolean>) -> Unit)
    /** Get stripe reader connection status */
    fun connectionStatus(callback: (Result<ReaderConnectionStatus>) -> Unit)

    companion object {
        /** The codec used by StripeTerminalHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            // The codec is the PaymentsMessageCodec object, created on first access. Every channel
            // below uses it, so it must decode DiscoverConfig and CollectConfiguration arguments
            // and encode StripeReader replies.
            PaymentsMessageCodec
        }
        /** Sets up an instance of `StripeTerminalHostApi` to handle messages through the `binaryMessenger`. */
        fun setUp(binaryMessenger: BinaryMessenger, api: StripeTerminalHostApi?, messageChannelSuffix: String = "") {
            // An empty suffix leaves channel names unchanged. A suffix such as "a" appends ".a",
            // giving for example
            // "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.fetchConnectedReader.a".
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                // Each run block scopes one channel, whose name combines the fixed prefix, the
                // method name and the optional suffix.
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.fetchConnectedReader$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> = try {
                            // The synchronous result is wrapped in a one-element list, which holds
                            // null when no reader is connected; any thrown Throwable is sent back
                            // through errorToList instead.
                            listOf(api.fetchConnectedReader())
                        } catch (exception: Throwable) {
                            errorToList(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // With no api, clearing the handler unregisters this channel.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.discoverReaders$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val configArg = args[0] as DiscoverConfig
                        // The reply is sent only when the api invokes this callback, so the Dart
                        // call stays pending until then.
                        api.discoverReaders(configArg) { result: Result<Unit> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(errorToList(error))
                            } else {
                                // Discovery returns Unit, so success is reported as a null result.
                                reply.reply(resultToList(null))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.collectPaymentMethod$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val clientSecretArg = args[0] as String
                        val collectConfigurationArg = args[1] as CollectConfiguration
                        // As with discovery, the reply waits for the callback, and on success it
                        // carries the String the api passes back.
                        api.collectPaymentMethod(clientSecretArg, collectConfigurationArg) { result: Result<String> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(errorToList(error))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(resultToList(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.connectLocalMobileReader$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val readerSerialNumberArg = args[0] as String
                        val locationIdArg = args[1] as String
                        // The third argument may be null, so the cast keeps Boolean? and passes
                        // null through to the api unchanged.
                        val tosAcceptancePermittedArg = args[2] as Boolean?
                        api.connectLocalMobileReader(readerSerialNumberArg, locationIdArg, tosAcceptancePermittedArg) { result: Result<Boolean> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(errorToList(error))
                            } else {
                                // A successful connect replies with the Boolean the api reports.
                                val data = result.getOrNull()
                                reply.reply(resultToList(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.disconnectFromReader$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    // Disconnect takes no arguments, so the message body is ignored.
                    channel.setMessageHandler { _, reply ->
                        api.disconnectFromReader { result: Result<Boolean> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(errorToList(error))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(resultToList(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.connectionStatus$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        api.connectionStatus { result: Result<ReaderConnectionStatus> ->
                            val error = result.exceptionOrNull()
                            if (error != null) {
                                reply.reply(errorToList(error))
                            } else {
                                val data = result.getOrNull()
                                // The status is sent as its raw value; a success whose value is
                                // null throws at the !! here.
                                reply.reply(resultToList(data!!.raw))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
