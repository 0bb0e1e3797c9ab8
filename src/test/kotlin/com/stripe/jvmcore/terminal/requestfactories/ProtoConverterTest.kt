package com.stripe.jvmcore.terminal.requestfactories

import com.stripe.proto.model.rest.PaymentMethodOptions
import com.stripe.stripeterminal.external.models.RoutingPriority
import org.junit.Assert.assertEquals
import org.junit.Test

class ProtoConverterTest {
    @Test
    fun convertsEachRoutingPriorityBothWays() = with(ProtoConverter) {
        for (sdk in RoutingPriority.entries) {
            val proto = sdk.toProtoPriority()
            assertEquals(PaymentMethodOptions.RoutingPriority.valueOf(sdk.name), proto)
            assertEquals(sdk, proto.toSdkPriority())
        }
    }
}
