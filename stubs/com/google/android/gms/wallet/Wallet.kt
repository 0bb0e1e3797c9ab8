// Stand-in for Google Pay's wallet API (Google Play services, not served; a billing service):
// called members only. The client only keeps the options it was built with.
package com.google.android.gms.wallet

import android.content.Context

object Wallet {
    fun getPaymentsClient(context: Context, options: WalletOptions) = PaymentsClient(options)

    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }
}

class PaymentsClient internal constructor(val options: Wallet.WalletOptions)

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}
