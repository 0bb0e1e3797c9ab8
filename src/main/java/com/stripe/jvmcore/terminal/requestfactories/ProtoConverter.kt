/*
 * Converts routing priorities between SDK and proto models by writing one as JSON through a shared
 * Moshi and reading it back as the other, so both must use matching JSON names.
 */
package com.stripe.jvmcore.terminal.requestfactories

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.wire.WireJsonAdapterFactory
import com.stripe.proto.model.rest.PaymentMethodOptions
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.RoutingPriority

internal object ProtoConverter {
    /**
     * Wire's factory also writes identity (default) values, keeping them in the JSON; unknown
     * PaymentIntentStatus names decode to null rather than throwing.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(WireJsonAdapterFactory(writeIdentityValues = true))
        .add(
            PaymentIntentStatus::class.java,
            EnumJsonAdapter.create(PaymentIntentStatus::class.java)
                .withUnknownFallback(null)
                .nullSafe()
        ).build()

    // Converts between model types by a JSON round trip.
    private fun <Input : Any, Output : Any> convert(input: Input, outputType: Class<Output>): Output {
        val inputJson = moshi.adapter(input.javaClass).toJson(input)
        // Throws NullPointerException if the JSON decodes to null.
        return moshi.adapter(outputType).fromJson(inputJson)!!
    }

    fun RoutingPriority.toProtoPriority() = convert(this, PaymentMethodOptions.RoutingPriority::class.java)
    fun PaymentMethodOptions.RoutingPriority.toSdkPriority() = convert(this, RoutingPriority::class.java)
}
