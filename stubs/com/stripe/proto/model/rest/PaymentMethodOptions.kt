// Stand-in for Stripe's REST proto model (not served): the routing priority alone, under the
// same JSON names as the SDK's.
package com.stripe.proto.model.rest

class PaymentMethodOptions {
    enum class RoutingPriority { DOMESTIC, INTERNATIONAL }
}
