// Stand-in for the Flutter engine's io.flutter.plugin.common (not served): called members only.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
    fun encodeMessage(message: T): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T
}
