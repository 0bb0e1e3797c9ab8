/*
 * Holds the skip-tipping flag for payment collection and converts it to and from a one-element
 * list for message passing.
 */
package com.norvilin.payments.ghl_payments_android.stripe

data class CollectConfiguration (
    val skipTipping: Boolean
) {
    companion object {
        fun fromList(list: List<Any?>): CollectConfiguration {
            val skipTipping = list[0] as Boolean
            return CollectConfiguration(skipTipping)
        }
    }
    fun toList(): List<Any?> {
        return listOf<Any?>(
            skipTipping,
        )
    }
}
