/*
 * Describes a terminal reader and converts it to and from a four-element list in the fixed order
 * serialNumber, simulated, locationId, label, which fromList and toList must both keep.
 */
package com.norvilin.payments.ghl_payments_android.stripe

data class StripeReader (
    val serialNumber: String?,
    val simulated: Boolean,
    val locationId: String?,
    val label: String?
) {
    companion object {
        fun fromList(list: List<Any?>): StripeReader {
            val serialNumber = list[0] as String?
            val simulated = list[1] as Boolean
            val locationId = list[2] as String?
            val label = list[3] as String?
            return StripeReader(serialNumber, simulated, locationId, label)
        }
    }
    fun toList(): List<Any?> {
        return listOf<Any?>(
            serialNumber,
            simulated,
            locationId,
            label,
        )
    }
}
