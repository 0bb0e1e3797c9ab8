/*
 * Holds reader-discovery settings and flattens them to a three-element list, storing the discovery
 * method by its raw integer, and fromList reads the same positions back.
 */
package com.norvilin.payments.ghl_payments_android.stripe

data class DiscoverConfig (
    val discoveryMethod: DiscoveryMethod,
    val simulated: Boolean,
    val locationId: String?
) {
    companion object {
        fun fromList(list: List<Any?>): DiscoverConfig {
            // A raw value that fromRaw maps to null throws a NullPointerException here instead of
            // producing a config.
            val discoveryMethod = DiscoveryMethod.fromRaw((list[0] as Int))!!
            val simulated = list[1] as Boolean
            val locationId = list[2] as String?
            return DiscoverConfig(discoveryMethod, simulated, locationId)
        }
    }
    fun toList(): List<Any?> {
        return listOf<Any?>(
            discoveryMethod.raw,
            simulated,
            locationId,
        )
    }
}
