/*
 * Copies a Stripe Terminal Reader's serial number, simulated flag, location id and label into a
 * StripeReader.
 */
package com.norvilin.payments.ghl_payments_android.stripe

import com.stripe.stripeterminal.external.models.Reader

fun Reader.toStripeReader() : StripeReader {
    return StripeReader(
        this.serialNumber,
        this.isSimulated,
        this.location?.id,
        this.label
    )
}
