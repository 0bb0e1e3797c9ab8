package com.norvilin.payments.ghl_payments_android.stripe

import android.util.Log

/**
 * Details is an empty string, not null.
 */
fun connectionError(channelName: String): FlutterError {
    return FlutterError(
        "channel-error",
        "Unable to establish connection on channel: '$channelName'.",
        ""
    )
}
/**
 * Converts an instance of [Throwable] to a [List] of parameters that can
 * be sent through [MessageChannel].
 */
private fun exceptionToList(exception: Throwable): List<Any?> {
    // A FlutterError keeps its own code, message and details. Any other throwable is reported
    // under its simple class name, with the cause and stack trace in details.
    return when (exception) {
        is FlutterError ->
            listOf(
                exception.code,
                exception.message,
                exception.details
            )
        else ->
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
            )
    }
}
/**
 * Converts the provided exception into a [List] that can be sent to the Flutter client.
 */
fun errorToList(exception: Throwable): List<Any?> {
    return exceptionToList(exception)
}
/**
 * Wraps the provided result into a single-element [List] that can be sent to the Flutter client.
 */
fun resultToList(result: Any?): List<Any?> {
    // Always a one-item list, so a null result still sends a reply.
    return listOf(result)
}
