/*
 * Extends the standard Flutter message codec so that CollectConfiguration, DiscoverConfig and
 * StripeReader can cross the channel. Each is written as a one-byte tag followed by its toList()
 * form, and read back by matching the tag and passing the decoded list to fromList.
 */
package com.norvilin.payments.ghl_payments_android.stripe

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object PaymentsMessageCodec : StandardMessageCodec() {
    /**
     * A tagged value whose payload does not decode to a list yields null rather than an exception,
     * and unknown tags fall through to the standard codec.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            128.toByte() -> {
                return (readValue(buffer) as? List<Any>)?.let { CollectConfiguration.fromList(it) }
            }
            129.toByte() -> {
                return (readValue(buffer) as? List<Any?>)?.let { DiscoverConfig.fromList(it) }
            }
            130.toByte() -> {
                return (readValue(buffer) as? List<Any?>)?.let { StripeReader.fromList(it) }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is CollectConfiguration -> {
                stream.write(128)
                writeValue(stream, value.toList())
            }
            is DiscoverConfig -> {
                stream.write(129)
                writeValue(stream, value.toList())
            }
            is StripeReader -> {
                stream.write(130)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
