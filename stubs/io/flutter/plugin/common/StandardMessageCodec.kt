// Stand-in for the Flutter engine's io.flutter.plugin.common (not served): called members only.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Binary encoding of null, Boolean, Int, Long, Double, String, List and Map: a type byte, then
 * the value in little-endian order; sizes are four-byte counts. Subclasses add their own types
 * from tag 128 on by overriding [readValueOfType] and [writeValue].
 */
open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.wrap(stream.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val value = readValue(message.order(ByteOrder.LITTLE_ENDIAN))
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> stream.write(NULL.toInt())
            true -> stream.write(TRUE.toInt())
            false -> stream.write(FALSE.toInt())
            is Int -> { stream.write(INT.toInt()); writeBytes(stream, value.toLong(), 4) }
            is Long -> { stream.write(LONG.toInt()); writeBytes(stream, value, 8) }
            is Double -> { stream.write(DOUBLE.toInt()); writeBytes(stream, value.toRawBits(), 8) }
            is String -> {
                val bytes = value.toByteArray(Charsets.UTF_8)
                // Sizes here are always four bytes, unlike Flutter's codec, which writes a size
                // under 254 in one byte, so these bytes differ from Flutter's.
                stream.write(STRING.toInt()); writeBytes(stream, bytes.size.toLong(), 4); stream.write(bytes)
            }
            is List<*> -> {
                stream.write(LIST.toInt()); writeBytes(stream, value.size.toLong(), 4)
                value.forEach { writeValue(stream, it) }
            }
            is Map<*, *> -> {
                stream.write(MAP.toInt()); writeBytes(stream, value.size.toLong(), 4)
                value.forEach { (k, v) -> writeValue(stream, k); writeValue(stream, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    protected open fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    /**
     * Flutter's codec also decodes typed arrays and big integers; here their tags fall to the else
     * branch and throw.
     */
    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.int
        LONG -> buffer.long
        // No padding to an eight-byte boundary comes before a double, as it does in Flutter's
        // codec.
        DOUBLE -> buffer.double
        STRING -> ByteArray(buffer.int).also { buffer.get(it) }.toString(Charsets.UTF_8)
        LIST -> ArrayList<Any?>().apply { repeat(buffer.int) { add(readValue(buffer)) } }
        MAP -> HashMap<Any?, Any?>().apply { repeat(buffer.int) { put(readValue(buffer), readValue(buffer)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    private fun writeBytes(stream: ByteArrayOutputStream, value: Long, count: Int) {
        for (i in 0 until count) stream.write((value shr (8 * i)).toInt() and 0xFF)
    }

    private companion object {
        const val NULL: Byte = 0
        const val TRUE: Byte = 1
        const val FALSE: Byte = 2
        const val INT: Byte = 3
        const val LONG: Byte = 4
        const val DOUBLE: Byte = 6
        const val STRING: Byte = 7
        const val LIST: Byte = 12
        const val MAP: Byte = 13
    }
}
