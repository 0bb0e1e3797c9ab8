package com.stripe.android.googlepaylauncher

import com.google.android.gms.wallet.WalletConstants

/** The Google Pay environment, as the wallet's constant. */
enum class GooglePayEnvironment(val value: Int) {
    Production(WalletConstants.ENVIRONMENT_PRODUCTION),
    Test(WalletConstants.ENVIRONMENT_TEST)
}
