/*
 * Extends Flutter's standard codec so that StripeReader values travel as the tag byte 128 followed
 * by their field list, and leaves every other value to the base codec.
 */
package com.norvilin.payments.ghl_payments_android.stripe

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object StripeMessageCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            128.toByte() -> {
                // A payload under tag 128 that does not decode to a list yields null rather than a
                // reader.
                return (readValue(buffer) as? List<Any?>)?.let {
                    StripeReader.fromList(it)
                }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
        when (value) {
            is StripeReader -> {
                stream.write(128)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
