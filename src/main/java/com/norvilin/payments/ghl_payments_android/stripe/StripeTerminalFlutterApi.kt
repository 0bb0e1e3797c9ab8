/*
 * Sends calls from Kotlin to the Flutter side over basic message channels and reports each reply
 * through a Result callback. Every call builds its channel name from a fixed prefix, the method
 * name and an optional suffix, encodes arguments with the shared StripeMessageCodec, and passes
 * the reply to a private handler. A list reply longer than one element becomes a FlutterError; a
 * non-list reply becomes a connection error.
 */
package com.norvilin.payments.ghl_payments_android.stripe

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Generated class from Pigeon that represents Flutter messages that can be called from Kotlin.
 */
@Suppress("UNCHECKED_CAST")
class StripeTerminalFlutterApi(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = ""
) {
  companion object {
    /** The codec used by StripeTerminalFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      StripeMessageCodec
    }
    private fun handleFetchConnectionTokenResponse(callback: (Result<String>) -> Unit,
        channelName: String,
        binaryMessengerResponse: Any?) {
      if (binaryMessengerResponse is List<*>) {
        if (binaryMessengerResponse.size > 1) {
          val code: String = binaryMessengerResponse[0] as String
          val message: String = binaryMessengerResponse[1] as String
          val errorDetails = binaryMessengerResponse[2] as String?
          callback(Result.failure(FlutterError(code, message, errorDetails)))
        } else if (binaryMessengerResponse[0] == null) {
          callback(Result.failure(FlutterError("null-error", "Flutter api returned null value for non-null return value.", "") ))
        } else {
          val output = binaryMessengerResponse[0] as String
          callback(Result.success(output))
        }
      } else {
        callback(Result.failure(connectionError(channelName)))
      }
    }
    private fun handleOnReadersDiscoveredResponse(callback: (Result<Unit>) -> Unit,
        channelName: String,
        binaryMessengerResponse: Any?) {
      if (binaryMessengerResponse is List<*>) {
        if (binaryMessengerResponse.size > 1) {
          val code: String = binaryMessengerResponse[0] as String
          val message: String = binaryMessengerResponse[1] as String
          val errorDetails = binaryMessengerResponse[2] as String?
          callback(Result.failure(FlutterError(code, message, errorDetails)))
        } else {
          // A reply list of one element or fewer counts as success, since nothing is returned.
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(connectionError(channelName)))
      }
    }
  }
  fun fetchConnectionToken(callback: (Result<String>) -> Unit)
  {
    // For suffix "a" the channel name ends with "fetchConnectionToken.a"; an empty suffix adds
    // nothing.
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.ghl_payments.StripeTerminalFlutterApi.fetchConnectionToken$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // The token request carries no arguments, so null is sent as the message.
    channel.send(null) {
      handleFetchConnectionTokenResponse(callback, channelName, it)
    }
  }
  fun onReadersDiscovered(readersArg: List<StripeReader>, callback: (Result<Unit>) -> Unit)
  {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.ghl_payments.StripeTerminalFlutterApi.onReadersDiscovered$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // Arguments travel as a list, so the reader list is wrapped as its single element.
    channel.send(listOf(readersArg)) {
      handleOnReadersDiscoveredResponse(callback, channelName, it)
    }
  }
}
