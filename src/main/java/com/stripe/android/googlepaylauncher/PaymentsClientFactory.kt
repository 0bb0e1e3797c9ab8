package com.stripe.android.googlepaylauncher

import android.content.Context
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import javax.inject.Inject

/**
 * Factory class for constructing a [PaymentsClient]
 */
class PaymentsClientFactory @Inject constructor(
    private val context: Context
) {
    /**
     * Constructs an instance of [PaymentsClient] using the specified
     * [GooglePayEnvironment].
     */
    fun create(environment: GooglePayEnvironment): PaymentsClient {
        // The environment is fixed when the client is built, so another GooglePayEnvironment needs
        // a new call to create.
        return Wallet.getPaymentsClient(
            context,
            Wallet.WalletOptions.Builder().setEnvironment(environment.value).build()
        )
    }
}
